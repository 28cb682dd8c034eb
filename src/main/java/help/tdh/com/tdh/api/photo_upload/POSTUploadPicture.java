/*
 * Uploads a bitmap as a JPEG in a multipart POST and hands the parsed server reply to a listener.
 * The constructor stores the context and listener in static fields, which requestAddPicture and
 * the Volley callbacks read later. requestAddPicture checks the bitmap, shows a blocking progress
 * dialog, checks connectivity, and then queues the request. getByteData compresses the bitmap only
 * when Volley asks for the body. The offline, success and error paths each dismiss the dialog and
 * call the listener, passing null when no reply was parsed.
 */
package help.tdh.com.tdh.api.photo_upload;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import help.tdh.com.tdh.R;
import help.tdh.com.tdh.api.volley.NetworkConstants;
import help.tdh.com.tdh.api.volley.VolleyMultipartRequest;
import help.tdh.com.tdh.api.volley.VolleySingleton;
import help.tdh.com.tdh.util.SharedPreferenceManager;
import help.tdh.com.tdh.util.Utilities;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class POSTUploadPicture {

    /**
     * These are static, so all instances share them; creating a second instance replaces both for
     * any request still waiting on a callback.
     */
    public static Context context;
    public static UploadPictureListener listener;

    public POSTUploadPicture(Context context, UploadPictureListener listener) {
        POSTUploadPicture.context = context;
        POSTUploadPicture.listener = listener;
    }

    public void requestAddPicture(Bitmap bitmapPic) {
        // A null bitmap only shows a toast: no dialog appears and the listener is not called.
        if (bitmapPic == null) {
            Toast.makeText(context, context.getResources().getString(R.string.could_not_load_image), Toast.LENGTH_LONG).show();
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(context.getString(R.string.uploading_profile_picture));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The dialog is already showing at this point, so this branch has to dismiss it before it
        // reports null to the listener.
        if (!Utilities.isConnectionAvailable(context)) {
            progressDialog.dismiss();
            listener.onProfilePictureUploaded(null);
            return;
        }

        String url = NetworkConstants.proPicUploadUrl();
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {

                        progressDialog.dismiss();
                        Toast.makeText(context, context.getResources().getString(R.string.image_uploaded), Toast.LENGTH_LONG).show();
                        Log.d("help.tdh.com.tdh", "Upload Picture: " + response.data.toString());
                        // The body bytes are decoded with the platform default charset, and Gson
                        // maps them onto the message and profile_picture_url fields.
                        UploadPictureResponse uploadPictureResponse = new Gson().fromJson(new String(response.data), UploadPictureResponse.class);
                        listener.onProfilePictureUploaded(uploadPictureResponse);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // The listener gets null here just as in the offline case, so it cannot
                        // tell the two failures apart.
                        listener.onProfilePictureUploaded(null);
                        Log.d("help.tdh.com.tdh", "Error: " + error.toString());
                        Toast.makeText(context, context.getResources().getString(R.string.could_not_upload_image), Toast.LENGTH_LONG).show();
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The auth headers come from SharedPreferenceManager on every send of this
                // request.
                return SharedPreferenceManager.getAuthForMultipart(context);
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // the current time serves as the file name
                long imagename = System.currentTimeMillis();
                // There is a single part, keyed photo and declared image/jpeg, and its bytes are
                // produced here, when the body is built, not when requestAddPicture runs.
                params.put("photo", new DataPart(imagename + ".jpg", getFileDataFromDrawable(bitmapPic), "image/jpeg"));

                return params;
            }
        };

        // The arguments are an initial timeout of 0 ms, at most 1 retry, and the default backoff
        // multiplier.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley delivers the response and error callbacks on the main thread by default, which is
        // where the dialog and toasts are touched.
        VolleySingleton.getInstance(context).getRequestQueue().add(multipartRequest);
    }

    /*
     * Returns the bitmap as a byte[] array to send to the server,
     * using JPEG compression with 50% quality
     * */
    private byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Quality runs from 0 to 100, and the whole compressed JPEG is held in memory before it is
        // returned.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

}

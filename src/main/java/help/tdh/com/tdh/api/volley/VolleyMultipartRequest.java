/*
 * Builds a multipart/form-data Volley request body from the DataPart map that a subclass returns
 * from getByteData. getBodyContentType and getBody share one boundary string, fixed when the
 * request object is created, so the header and the body agree. Parsing hands the NetworkResponse
 * through unchanged, with cache headers from HttpHeaderParser, and deliverResponse passes it to
 * the listener given to the constructor.
 */
package help.tdh.com.tdh.api.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A Volley request whose body is multipart/form-data: one file part for each entry of
 * getByteData(). The raw NetworkResponse goes to the listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    /**
     * The boundary is made from the creation time in milliseconds, and under the multipart format
     * it must not occur inside any part's bytes.
     */
    private final String boundary = "tdh-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    /**
     * The file parts to send, by part name. Subclasses supply them.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // With a null or empty map the body is only the closing delimiter line.
        Map<String, DataPart> parts = getByteData();
        if (parts != null) {
            for (Map.Entry<String, DataPart> part : parts.entrySet()) {
                // Each part is a delimiter line, then headers naming the map key as the field and
                // DataPart.fileName as the file name, a blank line, the raw bytes and a CRLF. For
                // key "photo" and file "a.jpg" the header line reads Content-Disposition:
                // form-data; name="photo"; filename="a.jpg".
                write(body, "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + part.getKey()
                        + "\"; filename=\"" + part.getValue().fileName + "\"\r\n"
                        + "Content-Type: " + part.getValue().type + "\r\n\r\n");
                body.write(part.getValue().content, 0, part.getValue().content.length);
                write(body, "\r\n");
            }
        }
        // The closing delimiter carries two trailing dashes and is written even when there are no
        // parts.
        write(body, "--" + boundary + "--\r\n");
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        // Header text is encoded as UTF-8, so non-ASCII names take more than one byte each.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    /**
     * One file part: its file name, bytes and content type.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }
    }
}

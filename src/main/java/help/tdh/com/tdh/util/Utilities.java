package help.tdh.com.tdh.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import help.tdh.com.tdh.R;

/**
 * Connection and permission checks, calls and text messages, and the exit dialog shared by the
 * screens.
 */
public class Utilities {

    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True when every one of the given permissions is granted.
     */
    public static boolean ifNecessaryPermissionExists(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void callHelpLine(Context context, String number) {
        makeCall(context, number);
    }

    /**
     * Dials the number at once; the caller has checked CALL_PHONE.
     */
    public static void makeCall(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
    }

    public static void sendSMS(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)));
    }

    /**
     * Opens the messaging screen to the stored help-line number with the help message filled in.
     */
    public static void sendSMSToHelpLine(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("smsto:" + SharedPreferenceManager.getHelpLineNumberInPreference(context)));
        intent.putExtra("sms_body", Constants.HELP_MSG_CONTENT);
        context.startActivity(intent);
    }

    /**
     * Tells the user that the screen has nothing to show and closes it when they confirm.
     */
    public static void showExitApplicationDialogue(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.could_not_load_data)
                .setCancelable(false)
                .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }
}

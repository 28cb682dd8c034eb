package help.tdh.com.tdh.util.file;

import android.Manifest;
import android.content.Context;

import help.tdh.com.tdh.util.Utilities;

/**
 * Checks the permissions needed to take or pick a picture.
 */
public class DocumentPicker {

    public static boolean ifNecessaryPermissionExists(Context context) {
        return Utilities.ifNecessaryPermissionExists(context,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE});
    }
}

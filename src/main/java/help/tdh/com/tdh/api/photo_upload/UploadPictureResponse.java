/*
 * Gson target for the upload reply, whose field names must match the JSON keys exactly.
 */
package help.tdh.com.tdh.api.photo_upload;

import java.io.Serializable;

public class UploadPictureResponse implements Serializable {
    public String message, profile_picture_url;
}

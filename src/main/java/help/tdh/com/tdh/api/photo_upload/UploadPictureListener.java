/*
 * Callback that receives the parsed upload reply, or null when the upload did not succeed.
 */
package help.tdh.com.tdh.api.photo_upload;

public interface UploadPictureListener {
    void onProfilePictureUploaded(UploadPictureResponse uploadPictureResponse);
}

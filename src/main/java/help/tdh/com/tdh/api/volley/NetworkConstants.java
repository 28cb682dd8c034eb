package help.tdh.com.tdh.api.volley;

public class NetworkConstants {

    private final static String BASE_URL = "https://cms.api-host.example/api/v1/";

    /**
     * Appends the profile-picture path to BASE_URL. The upload is POSTed to it.
     */
    public static String proPicUploadUrl() {
        return BASE_URL + "user/profile/update_profile_picture";
    }
}

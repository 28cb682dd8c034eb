/*
 * Reads and writes the login tokens, role, token type and help line number as strings in the app's
 * preferences, each under its own key. Setters use apply, which updates the in-memory values at
 * once and writes to disk in the background. Getters return null for a key that was never stored.
 * getAuthForMultipart joins the stored token type and access token into one authorization header
 * value, so both must be stored first, normally from a login result.
 */
package help.tdh.com.tdh.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * All values live in one private preferences file named ApplicationTag.
 */
public class SharedPreferenceManager {
    public static final String ApplicationTag = "TDHApplication";

    /**
     * Key names inside the preferences file; TEAM_NAME has no accessor here.
     */
    public static final String ACCESS_TOKEN = "ACCESS_TOKEN";
    public static final String REFRESH_TOKEN = "REFRESH_TOKEN";
    public static final String ROLE = "ROLE";
    public static final String TOKEN_TYPE = "TOKEN_TYPE";
    public static final String HELP_LINE_NUMBER = "HELP_LINE_NUMBER";
    public static final String TEAM_NAME = "TEAM_NAME";
    /**
     * HTTP header name used as the map key in getAuthForMultipart.
     */
    private static final String API_AUTH_TOKEN_KEY = "Authorization";

    /**
     * Overwrites any earlier token; a null token removes the key.
     */
    public static void setTokenInPreference(Context context, String token) {
        context.getSharedPreferences(ApplicationTag, Context.MODE_PRIVATE).edit().putString(ACCESS_TOKEN, token).apply();
    }

    /**
     * Returns null both when no token was saved and after clearTokens.
     */
    public static String getTokenFromPreference(Context context) {
        return context.getSharedPreferences(ApplicationTag, Context.MODE_PRIVATE).getString(ACCESS_TOKEN, null);
    }

    public static void setRefreshTokenInPreference(Context context, String refreshToken) {
        context.getSharedPreferences(ApplicationTag, Context.MODE_PRIVATE).edit().putString(REFRESH_TOKEN, refreshToken).apply();
    }

    public static String getRefreshTokenFromPreference(Context context) {
        return context.getSharedPreferences(ApplicationTag, Context.MODE_PRIVATE).getString(REFRESH_TOKEN, null);
    }

    public static void setMemberRoleInPreference(Context context, String role) {
        context.getSharedPreferences(ApplicationTag, Context.MODE_PRIVATE).edit().putString(ROLE, role).apply();
    }

    public static String getMemberRoleFromPreference(Context context) {
        return context.getSharedPreferences(ApplicationTag, Context.MODE_PRIVATE).getString(ROLE, null);
    }

    public static void setTokenTypeInPreference(Context context, String tokenType) {
        context.getSharedPreferences(ApplicationTag, Context.MODE_PRIVATE).edit().putString(TOKEN_TYPE, tokenType).apply();
    }

    public static String getTokenTypeFromPreference(Context context) {
        return context.getSharedPreferences(ApplicationTag, Context.MODE_PRIVATE).getString(TOKEN_TYPE, null);
    }

    public static void setHelpLineNumberInPreference(Context context, String helpLineNumber) {
        context.getSharedPreferences(ApplicationTag, Context.MODE_PRIVATE).edit().putString(HELP_LINE_NUMBER, helpLineNumber).apply();
    }

    /**
     * Reads the help line number, returning null if none was stored.
     */
    public static String getHelpLineNumberInPreference(Context context) {
        return context.getSharedPreferences(ApplicationTag, Context.MODE_PRIVATE).getString(HELP_LINE_NUMBER, null);
    }

    /**
     * Putting null removes each key, so the access token, token type and refresh token read back
     * as null afterwards. Role and help line number are left in place.
     */
    public static void clearTokens(Context applicationContext){
        setTokenInPreference(applicationContext,null);
        setTokenTypeInPreference(applicationContext,null);
        setRefreshTokenInPreference(applicationContext, null);
    }

    /**
     * Returns a new map on each call with one entry. For example, type "Bearer" and token "abc"
     * give Authorization mapped to "Bearer abc". When neither value is stored, string
     * concatenation turns each null into "null", giving "null null".
     */
    public static Map<String, String> getAuthForMultipart(Context applicationContext){
        Map<String,String> requestMap = new HashMap<String,String>();
        String userAccessToken = getTokenFromPreference(applicationContext);
        requestMap.put(API_AUTH_TOKEN_KEY, getTokenTypeFromPreference(applicationContext)+" "+userAccessToken);
        return requestMap;
    }
}

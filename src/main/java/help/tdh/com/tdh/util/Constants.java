/*
 * Gathers app-wide values: the server base address, endpoint paths, HTTP status codes, command
 * identifiers and a help message text. Endpoint paths are relative strings, and one path with an
 * id in the middle is built by a method. Nothing here holds state; every member is a static
 * constant except that one builder.
 */
package help.tdh.com.tdh.util;

public class Constants {
    /**
     * Every URL_ path below has no leading slash, and this base ends with one, so joining the two
     * gives exactly one separator.
     */
    public static final String BASE_URL = "https://server.example/api/v1/";
    /**
     * Compile-time flag, currently off.
     */
    public static final boolean DEBUG = false;
    public static final String ApplicationPackage = "help.tdh.com.tdh";
    /**
     * Short label prefixes, each ending in a colon and space so a value can follow directly.
     */
    public static final String GET_URL = "GET_URL: ";
    public static final String DELETE_URL = "DELETE_URL: ";
    public static final String GET_REQUEST = "GET_RESULT: ";
    public static final String RESULT = "Result";
    public static final String ERROR = "ERROR";
    /**
     * Endpoint paths, some of which share a prefix such as "member" or "user".
     */
    public static final String URL_LOGIN = "login";
    public static final String URL_GET_CM_PROFILE = "mobilizer/profile";
    public static final String URL_LOG_OUT = "logout";
    public static final String URL_GET_PROFILE = "user/profile";
    public static final String URL_GET_ORGANIZATION_DETAILS_BY_ID = "service_providers";
    public static final String URL_GET_MEMBER_BY_ID = "member";
    public static final String URL_GET_ORGANIZATION_CATEGORIES = "categories";
    public static final String URL_GET_TEAM_MEMBERS = "member/members_list";
    public static final String URL_GET_BLOG = "blogs";
    public static final String URL_CHANGE_PASSWORD = "user/change_password";
    public static final String URL_GET_ALL_TEAMS = "member/other_teams";

    /**
     * Puts the category id between two fixed segments. For example, id 3 gives
     * "categories/3/service_providers".
     */
    public static String getOrganizationListByCategoryURL(int organizationCategoryId){
        return "categories/"+organizationCategoryId+"/service_providers";
    }

    /**
     * Standard HTTP status numbers, listed under readable names.
     */
    public static final int HTTP_RESPONSE_STATUS_PROCESSING = 102;
    public static final int HTTP_RESPONSE_STATUS_OK = 200;
    public static final int HTTP_RESPONSE_STATUS_ACCEPTED = 202;
    public static final int HTTP_RESPONSE_STATUS_PAYMENT_REQUIRED = 402;
    public static final int HTTP_RESPONSE_STATUS_BAD_REQUEST = 400;
    public static final int HTTP_RESPONSE_STATUS_UNAUTHORIZED = 401;
    public static final int HTTP_RESPONSE_STATUS_NOT_FOUND = 404;
    public static final int HTTP_RESPONSE_STATUS_NOT_ACCEPTABLE = 406;
    public static final int HTTP_RESPONSE_STATUS_INTERNAL_ERROR = 500;

    /**
     * Command identifiers whose values equal their own constant names, so two commands share a
     * value only if their names are the same.
     */
    public static final String COMMAND_LOGIN = "COMMAND_LOGIN";
    public static final String COMMAND_LOG_OUT = "COMMAND_LOG_OUT";
    public static final String COMMAND_GET_CM_PROFILE = "COMMAND_GET_CM_PROFILE";
    public static final String COMMAND_GET_MEMBER_PROFILE = "COMMAND_GET_MEMBER_PROFILE";
    public static final String COMMAND_GET_ORGANIZATIONS_BY_CATEGORY_NAME = "COMMAND_GET_ORGANIZATIONS_BY_CATEGORY_NAME";
    public static final String COMMAND_CHANGE_PASSWORD = "COMMAND_CHANGE_PASSWORD";
    public static final String COMMAND_GET_ALL_TEAMS = "COMMAND_GET_ALL_TEAMS";
    public static final String COMMAND_GET_ORGANIZATION_CATEGORIES = "COMMAND_GET_ORGANIZATION_CATEGORIES";
    public static final String COMMAND_GET_ORGANIZATION_DETAILS_BY_ID = "COMMAND_GET_ORGANIZATION_DETAILS_BY_ID";
    public static final String COMMAND_GET_MEMBER_BY_ID = "COMMAND_GET_MEMBER_BY_ID";
    public static final String COMMAND_GET_BLOG = "COMMAND_GET_BLOG";
    public static final String COMMAND_GET_TEAM_MEMBERS = "COMMAND_GET_TEAM_MEMBERS";
    public static final String COMMAND_GET_BLOG_BY_ID = "COMMAND_GET_BLOG_BY_ID";

    /**
     * Fixed text of the emergency help message.
     */
    public static final String HELP_MSG_CONTENT = "Please HELP!!! This is an emergency.";
}

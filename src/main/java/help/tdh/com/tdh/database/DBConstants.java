package help.tdh.com.tdh.database;

import android.net.Uri;

public class DBConstants {

    /**
     * Hard-codes the app package's default database directory, so it points elsewhere if the
     * application id differs from help.tdh.com.tdh.
     */
    public static final String DB_PATH = "/data/data/" + "help.tdh.com.tdh" + "/databases/";

    /**
     * In the categories table, the name column is created with KEY_ORGANIZATION_CATEGORY
     * ("category"), while the minimal table uses KEY_ORGANIZATION_CATEGORY_NAME ("category_name").
     */
    public static final String DB_TABLE_ORGANIZATION_CATEGORIES = "organization_categories";
    public static final String KEY_ORGANIZATION_CATEGORY_ID = "id";
    public static final String KEY_ORGANIZATION_CATEGORY_NAME = "category_name";
    public static final String KEY_ORGANIZATION_PRIORITY = "priority";

    public static final String DB_TABLE_ORGANIZATION_MINIMAL = "organization_minimal";
    /**
     * This is the same string as the category id and service id keys, so a join across these
     * tables needs table-qualified column names.
     */
    public static final String KEY_ORGANIZATION_ID = "id";
    /**
     * This column exists only in the organization_details table.
     */
    public static final String KEY_ORGANIZATION_PROJECT_ID = "project_id";
    public static final String KEY_ORGANIZATION_NAME = "name";
    public static final String KEY_ORGANIZATION_CATEGORY = "category";

    public static final String DB_TABLE_ORGANIZATION_DETAILS = "organization_details";
    /**
     * The column carries the same name as its table and holds the full details as JSON text.
     */
    public static final String KEY_ORGANIZATION_DETAILS_JSON = "organization_details";

    /**
     * In the schema, the lead columns are required and the mentor columns have defaults.
     */
    public static final String DB_TABLE_TEAMS = "teams";
    public static final String KEY_TEAM_ID = "id";
    public static final String KEY_TEAM_NAME = "team_name";
    public static final String KEY_TEAM_LEAD_ID = "team_lead_id";
    public static final String KEY_TEAM_LEAD_NAME = "team_lead_name";
    public static final String KEY_TEAM_LEAD_MOBILE = "team_lead_mobile";
    public static final String KEY_TEAM_MENTOR_ID = "team_mentor_id";
    public static final String KEY_TEAM_MENTOR_NAME = "team_mentor_name";
    public static final String KEY_TEAM_MENTOR_MOBILE = "team_mentor_mobile";

    public static final String DB_TABLE_TEAM_LEAD = "team_lead";
    /**
     * The member keys are shared by three tables: team_members_list, team_members_details and
     * team_lead. Only team_lead uses all of them.
     */
    public static final String KEY_MEMBER_ID = "member_id";
    public static final String KEY_MEMBER_NAME = "member_name";
    public static final String KEY_MEMBER_MOBILE = "member_mobile";
    public static final String KEY_MEMBER_EMAIL = "member_email";
    public static final String KEY_MEMBER_PROFILE_PIC = "member_profile_pic";
    public static final String KEY_MEMBER_ADDRESS_LINE_1 = "address_line_one";
    public static final String KEY_MEMBER_ADDRESS_LINE_2 = "address_line_two";
    public static final String KEY_MEMBER_HOUSE_NO = "address_house_no";
    public static final String KEY_MEMBER_ROAD_NO = "address_road_no";
    public static final String KEY_MEMBER_BLOCK = "address_block";
    public static final String KEY_MEMBER_AREA = "address_area";
    public static final String KEY_MEMBER_POLICE_STATION = "member_police_station";
    public static final String KEY_MEMBER_POST_OFFICE = "member_post_office";
    public static final String KEY_MEMBER_POSTAL_CODE = "member_postal_code";
    public static final String KEY_MEMBER_DISTRICT = "member_district";
    public static final String KEY_MEMBER_COUNTRY = "country";
    public static final String KEY_MEMBER_STATUS = "member_status";
    /**
     * The key is named as an id, yet the column is declared as text.
     */
    public static final String KEY_MEMBER_TYPE_ID = "member_type";
    public static final String KEY_MEMBER_DOB = "member_dob";
    public static final String KEY_MEMBER_FATHER_NAME = "father_name";
    public static final String KEY_MEMBER_MOTHER_NAME = "mother_name";
    public static final String KEY_MEMBER_CREATED_AT = "member_created_at";
    public static final String KEY_MEMBER_UPDATED_AT = "member_updated_at";

    /**
     * The table strings differ from the constant names: "team_members_list" and
     * "team_members_details".
     */
    public static final String DB_TABLE_TEAM_MEMBERS_MINIMAL = "team_members_list";
    public static final String DB_TABLE_TEAM_MEMBERS_DETAILS = "team_members_details";

    public static final String DB_TABLE_BLOG = "blog";
    /**
     * This is an alias of KEY_ORGANIZATION_ID, so changing that key also renames the id column of
     * both blog tables.
     */
    public static final String KEY_BLOG_ID = KEY_ORGANIZATION_ID;
    public static final String KEY_BLOG_CREATE_TIME = "created_at";
    public static final String KEY_BLOG_UPDATE_TIME = "updated_at";
    /**
     * This column exists only in blog_details; the blog table has no deleted_at column.
     */
    public static final String KEY_BLOG_DELETE_TIME = "deleted_at";
    public static final String KEY_BLOG_TITLE = "title";
    public static final String KEY_BLOG_IMAGE = "image";

    public static final String DB_TABLE_BLOG_DETAILS = "blog_details";
    public static final String KEY_BLOG_CONTENT = "content";

    public static final String DB_TABLE_ORGANIZATION_SERVICES = "organization_services";
    /**
     * These keys repeat the organization "id" and "name" strings.
     */
    public static final String KEY_SERVICE_ID = "id";
    public static final String KEY_SERVICE_NAME = "name";
    /**
     * The rate is stored as text, not as a number.
     */
    public static final String KEY_SERVICE_RATE = "rate";
    public static final String KEY_SERVICE_ORGANIZATION_ID = "organization_id";

    /**
     * Resolves to "DataBaseOpenHelper".
     */
    public static final String TAG = DataBaseOpenHelper.class.getSimpleName();
    public static final String DB_TDH = "tdhDatabase";

    /**
     * These URIs are plain identifiers built from the table constants, so renaming a table
     * constant also changes its URI.
     */
    public static final Uri DB_TABLE_ORGANIZATION_CATEGORIES_URI = Uri
            .parse("sqlite://" + "help.tdh.com.tdh"
                    + "/" + DBConstants.DB_TABLE_ORGANIZATION_CATEGORIES);

    public static final Uri DB_TABLE_ORGANIZATION_MINIMAL_URI = Uri
            .parse("sqlite://" + "help.tdh.com.tdh"
                    + "/" + DBConstants.DB_TABLE_ORGANIZATION_MINIMAL);

    /**
     * Despite its name, this URI points at the minimal list table, team_members_list.
     */
    public static final Uri DB_TABLE_TEAM_MEMBERS_URI = Uri
            .parse("sqlite://" + "help.tdh.com.tdh"
                    + "/" + DBConstants.DB_TABLE_TEAM_MEMBERS_MINIMAL);

    public static final Uri DB_TABLE_TEAM_MEMBER_DETAILS_URI = Uri
            .parse("sqlite://" + "help.tdh.com.tdh"
                    + "/" + DBConstants.DB_TABLE_TEAM_MEMBERS_DETAILS);

    /**
     * This URI points at the teams table.
     */
    public static final Uri DB_TABLE_ALL_TEAMS_URI = Uri
            .parse("sqlite://" + "help.tdh.com.tdh"
                    + "/" + DBConstants.DB_TABLE_TEAMS);

    public static final Uri DB_TABLE_ORGANIZATION_DETAILS_URI = Uri
            .parse("sqlite://" + "help.tdh.com.tdh"
                    + "/" + DBConstants.DB_TABLE_ORGANIZATION_DETAILS);

    public static final Uri DB_TABLE_TEAM_LEAD_URI = Uri
            .parse("sqlite://" + "help.tdh.com.tdh"
                    + "/" + DBConstants.DB_TABLE_TEAM_LEAD);

    public static final Uri DB_TABLE_BLOG_URI = Uri
            .parse("sqlite://" + "help.tdh.com.tdh"
                    + "/" + DBConstants.DB_TABLE_BLOG);

    public static final Uri DB_TABLE_BLOG_DETAILS_URI = Uri
            .parse("sqlite://" + "help.tdh.com.tdh"
                    + "/" + DBConstants.DB_TABLE_BLOG_DETAILS);

    public static final Uri DB_TABLE_ORGANIZATION_SERVICES_URI = Uri
            .parse("sqlite://" + "help.tdh.com.tdh"
                    + "/" + DBConstants.DB_TABLE_ORGANIZATION_SERVICES);
}

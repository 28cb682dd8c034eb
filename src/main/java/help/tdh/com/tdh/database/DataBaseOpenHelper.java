/*
 * Builds and rebuilds the app's SQLite schema of ten tables, using names from DBConstants.
 * onCreate and createAllTables run the same ten create calls in the same order, so a new table has
 * to be added to both. Every create uses "if not exists", so it never changes an existing table;
 * column changes reach devices only through onUpgrade, which drops every known table, including
 * several older names, and then recreates them empty. No foreign keys are declared, so the drop
 * and create order does not matter.
 */
package help.tdh.com.tdh.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DataBaseOpenHelper extends SQLiteOpenHelper {

    private final int newVersion;
    private final String name;

    public DataBaseOpenHelper(Context context, String name, int version) {
        // The null cursor factory gives default cursors; SQLiteOpenHelper rejects a version below
        // 1 and opens the file only on the first getReadableDatabase or getWritableDatabase call.
        super(context, name, null, version);
        newVersion = version;
        this.name = name;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createOrganizationCategoriesTable(db);
        createOrganizationMinimalTable(db);
        createOrganizationDetailsTable(db);
        createTeamMembersMinimalTable(db);
        createTeamMemberDetailsTable(db);
        createTeamsTable(db);
        createTeamLeadTable(db);
        createBlogTable(db);
        createBlogDetailsTable(db);
        createOrganizationServices(db);
    }

    private void createOrganizationCategoriesTable(SQLiteDatabase db) {
        // Category ids are the primary key, and the category column is unique, so inserting the
        // same category twice raises a constraint error unless a conflict strategy is passed.
        db.execSQL("create table if not exists " + DBConstants.DB_TABLE_ORGANIZATION_CATEGORIES
                + "(" +
                DBConstants.KEY_ORGANIZATION_CATEGORY_ID + " integer primary key not null, " +
                DBConstants.KEY_ORGANIZATION_CATEGORY + " text unique not null, " +
                DBConstants.KEY_ORGANIZATION_PRIORITY + " integer not null" +
                ")");
    }

    private void createOrganizationMinimalTable(SQLiteDatabase db) {
        // This table has no primary key; the id is only unique, so rows also carry SQLite's
        // implicit rowid.
        db.execSQL("create table if not exists " + DBConstants.DB_TABLE_ORGANIZATION_MINIMAL
                + "(" +
                DBConstants.KEY_ORGANIZATION_ID + " integer unique not null, " +
                DBConstants.KEY_ORGANIZATION_NAME + " text not null, " +
                DBConstants.KEY_ORGANIZATION_CATEGORY_NAME + " text not null " +
                ")");
    }

    private void createOrganizationDetailsTable(SQLiteDatabase db) {
        // Both the project id and the JSON column are required, so an insert missing either one
        // fails.
        db.execSQL("create table if not exists " + DBConstants.DB_TABLE_ORGANIZATION_DETAILS
                + "("
                + DBConstants.KEY_ORGANIZATION_ID + " integer unique not null, "
                + DBConstants.KEY_ORGANIZATION_PROJECT_ID + " integer not null, "
                + DBConstants.KEY_ORGANIZATION_NAME + " text not null, "
                + DBConstants.KEY_ORGANIZATION_DETAILS_JSON + " text not null"
                + ")");
    }

    private void createBlogTable(SQLiteDatabase db) {
        // An "integer primary key" column becomes the rowid alias in SQLite; only the title is
        // required.
        db.execSQL("create table if not exists " + DBConstants.DB_TABLE_BLOG
                + "("
                + DBConstants.KEY_BLOG_ID + " integer primary key not null, "
                + DBConstants.KEY_BLOG_TITLE + " text not null, "
                + DBConstants.KEY_BLOG_IMAGE + " text, "
                + DBConstants.KEY_BLOG_CREATE_TIME + " text, "
                + DBConstants.KEY_BLOG_UPDATE_TIME + " text "
                + ")");
    }

    private void createBlogDetailsTable(SQLiteDatabase db) {
        // This holds the blog columns plus content and deleted_at, all nullable except the id and
        // title.
        db.execSQL("create table if not exists " + DBConstants.DB_TABLE_BLOG_DETAILS
                + "("
                + DBConstants.KEY_BLOG_ID + " integer primary key not null, "
                + DBConstants.KEY_BLOG_TITLE + " text not null, "
                + DBConstants.KEY_BLOG_IMAGE + " text, "
                + DBConstants.KEY_BLOG_CONTENT + " text, "
                + DBConstants.KEY_BLOG_DELETE_TIME + " text, "
                + DBConstants.KEY_BLOG_CREATE_TIME + " text, "
                + DBConstants.KEY_BLOG_UPDATE_TIME + " text "
                + ")");
    }

    private void createOrganizationServices(SQLiteDatabase db) {
        // The organization id is required, but no foreign key links it to the organization tables.
        db.execSQL("create table if not exists " + DBConstants.DB_TABLE_ORGANIZATION_SERVICES
                + "("
                + DBConstants.KEY_SERVICE_ID + " integer primary key not null, "
                + DBConstants.KEY_SERVICE_NAME + " text not null, "
                + DBConstants.KEY_SERVICE_RATE + " text, "
                + DBConstants.KEY_SERVICE_ORGANIZATION_ID + " integer not null"
                + ")");
    }

    private void createTeamMembersMinimalTable(SQLiteDatabase db) {
        // The name and mobile are required, while the email and picture may be null.
        db.execSQL("create table if not exists " + DBConstants.DB_TABLE_TEAM_MEMBERS_MINIMAL
                + "("
                + DBConstants.KEY_MEMBER_ID + " integer primary key not null, "
                + DBConstants.KEY_MEMBER_NAME + " text not null, "
                + DBConstants.KEY_MEMBER_MOBILE + " text not null, "
                + DBConstants.KEY_MEMBER_EMAIL + " text, "
                + DBConstants.KEY_MEMBER_PROFILE_PIC + " text "
                + ")");
    }

    private void createTeamMemberDetailsTable(SQLiteDatabase db) {
        // This table adds only the two address lines to the list columns; the other address keys
        // appear only in team_lead.
        db.execSQL("create table if not exists " + DBConstants.DB_TABLE_TEAM_MEMBERS_DETAILS
                + "("
                + DBConstants.KEY_MEMBER_ID + " integer primary key not null, "
                + DBConstants.KEY_MEMBER_NAME + " text not null, "
                + DBConstants.KEY_MEMBER_MOBILE + " text not null, "
                + DBConstants.KEY_MEMBER_EMAIL + " text, "
                + DBConstants.KEY_MEMBER_PROFILE_PIC + " text, "
                + DBConstants.KEY_MEMBER_ADDRESS_LINE_1 + " text, "
                + DBConstants.KEY_MEMBER_ADDRESS_LINE_2 + " text "
                + ")");
    }

    private void createTeamsTable(SQLiteDatabase db) {
        // If an insert omits the mentor fields, the mentor id becomes 0 and the mentor name and
        // mobile become null.
        db.execSQL("create table if not exists " + DBConstants.DB_TABLE_TEAMS
                + "("
                + DBConstants.KEY_TEAM_ID + " integer primary key not null, "
                + DBConstants.KEY_TEAM_NAME + " text not null, "
                + DBConstants.KEY_TEAM_LEAD_ID + " integer not null, "
                + DBConstants.KEY_TEAM_LEAD_MOBILE + " text not null, "
                + DBConstants.KEY_TEAM_LEAD_NAME + " text not null, "
                + DBConstants.KEY_TEAM_MENTOR_ID + " integer default 0,"
                + DBConstants.KEY_TEAM_MENTOR_MOBILE + " text default null,"
                + DBConstants.KEY_TEAM_MENTOR_NAME + " text default null"
                + ")");
    }

    private void createTeamLeadTable(SQLiteDatabase db) {
        // This is the widest member table and uses all 23 member keys; member_created_at is the
        // only required column besides the id, name and mobile.
        db.execSQL("create table if not exists " + DBConstants.DB_TABLE_TEAM_LEAD
                + "("
                + DBConstants.KEY_MEMBER_ID + " integer primary key not null, "
                + DBConstants.KEY_MEMBER_NAME + " text not null, "
                + DBConstants.KEY_MEMBER_MOBILE + " text not null, "
                + DBConstants.KEY_MEMBER_EMAIL + " text, "
                + DBConstants.KEY_MEMBER_FATHER_NAME + " text, "
                + DBConstants.KEY_MEMBER_MOTHER_NAME + " text, "
                + DBConstants.KEY_MEMBER_COUNTRY + " text, "
                + DBConstants.KEY_MEMBER_ADDRESS_LINE_1 + " text, "
                + DBConstants.KEY_MEMBER_ADDRESS_LINE_2 + " text, "
                + DBConstants.KEY_MEMBER_HOUSE_NO + " text, "
                + DBConstants.KEY_MEMBER_ROAD_NO + " text, "
                + DBConstants.KEY_MEMBER_BLOCK + " text, "
                + DBConstants.KEY_MEMBER_AREA + " text, "
                + DBConstants.KEY_MEMBER_POSTAL_CODE + " text, "
                + DBConstants.KEY_MEMBER_POLICE_STATION + " text, "
                + DBConstants.KEY_MEMBER_POST_OFFICE + " text, "
                + DBConstants.KEY_MEMBER_DISTRICT + " text, "
                + DBConstants.KEY_MEMBER_TYPE_ID + " text, "
                + DBConstants.KEY_MEMBER_STATUS + " text, "
                + DBConstants.KEY_MEMBER_CREATED_AT + " text not null, "
                + DBConstants.KEY_MEMBER_UPDATED_AT + " text, "
                + DBConstants.KEY_MEMBER_PROFILE_PIC + " text, "
                + DBConstants.KEY_MEMBER_DOB + " text"
                + ")");
    }

    /**
     * DROP TABLE IF EXISTS ignores absent tables, so the repeated names and the older names
     * (organization_minimal_with_block_address, organization, team_members) cause no errors. The
     * second block covers all ten current tables.
     */
    public void deleteAllTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + DBConstants.DB_TABLE_ORGANIZATION_CATEGORIES);
        db.execSQL("DROP TABLE IF EXISTS " + DBConstants.DB_TABLE_ORGANIZATION_MINIMAL);
        db.execSQL("DROP TABLE IF EXISTS " + "organization_minimal_with_block_address");
        db.execSQL("DROP TABLE IF EXISTS " + "organization");
        db.execSQL("DROP TABLE IF EXISTS " + DBConstants.DB_TABLE_BLOG);
        db.execSQL("DROP TABLE IF EXISTS " + DBConstants.DB_TABLE_ORGANIZATION_SERVICES);
        db.execSQL("DROP TABLE IF EXISTS " + "team_members");
        db.execSQL("DROP TABLE IF EXISTS " + "teams");
        db.execSQL("DROP TABLE IF EXISTS " + "team_lead");

        db.execSQL("DROP TABLE IF EXISTS " + DBConstants.DB_TABLE_ORGANIZATION_CATEGORIES);
        db.execSQL("DROP TABLE IF EXISTS " + DBConstants.DB_TABLE_ORGANIZATION_MINIMAL);
        db.execSQL("DROP TABLE IF EXISTS " + DBConstants.DB_TABLE_ORGANIZATION_DETAILS);
        db.execSQL("DROP TABLE IF EXISTS " + DBConstants.DB_TABLE_BLOG);
        db.execSQL("DROP TABLE IF EXISTS " + DBConstants.DB_TABLE_BLOG_DETAILS);
        db.execSQL("DROP TABLE IF EXISTS " + DBConstants.DB_TABLE_ORGANIZATION_SERVICES);
        db.execSQL("DROP TABLE IF EXISTS " + DBConstants.DB_TABLE_TEAM_MEMBERS_MINIMAL);
        db.execSQL("DROP TABLE IF EXISTS " + DBConstants.DB_TABLE_TEAM_MEMBERS_DETAILS);
        db.execSQL("DROP TABLE IF EXISTS " + DBConstants.DB_TABLE_TEAMS);
        db.execSQL("DROP TABLE IF EXISTS " + DBConstants.DB_TABLE_TEAM_LEAD);
    }

    /**
     * This mirrors onCreate; "if not exists" makes it do nothing for tables that already exist.
     */
    public void createAllTables(SQLiteDatabase db) {
        createOrganizationCategoriesTable(db);
        createOrganizationMinimalTable(db);
        createOrganizationDetailsTable(db);
        createTeamMembersMinimalTable(db);
        createTeamMemberDetailsTable(db);
        createTeamsTable(db);
        createTeamLeadTable(db);
        createBlogTable(db);
        createBlogDetailsTable(db);
        createOrganizationServices(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls onUpgrade only when the requested version is higher. For example,
        // going from version 3 to 4 drops every table and recreates them, so all stored rows are
        // lost.
        if (newVersion > oldVersion) {
            deleteAllTables(db);
            createAllTables(db);
        }
    }
}

/*
 * Keeps a local SQLite cache of data fetched from the server: organization categories,
 * organizations and their services, teams, team members, the team lead profile and blog entries. A
 * single shared instance holds a static open helper. Each create method writes one response's rows
 * in a transaction with replace-on-conflict, then sends a change notification on that table's
 * content URI so observing cursors reload. The get methods run raw queries and return open cursors
 * that the caller must close, or null if the query throws. getInstance must run before any other
 * method, since every method uses the static helper it sets.
 */
package help.tdh.com.tdh.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import help.tdh.com.tdh.model.blog.Blog;
import help.tdh.com.tdh.model.blog.BlogDetailsResponse;
import help.tdh.com.tdh.model.blog.GetBlogListResponse;
import help.tdh.com.tdh.model.member.GetUserProfileResponse;
import help.tdh.com.tdh.model.member.MemberListResponse;
import help.tdh.com.tdh.model.member.MemberMinimal;
import help.tdh.com.tdh.model.member.TeamMemberDetailsResponse;
import help.tdh.com.tdh.model.organization.OrganizationCategoriesResponse;
import help.tdh.com.tdh.model.organization.OrganizationCategory;
import help.tdh.com.tdh.model.organization.OrganizationCategoryMapper;
import help.tdh.com.tdh.model.organization.OrganizationMinimal;
import help.tdh.com.tdh.model.services.ServiceOfOrganization;
import help.tdh.com.tdh.model.team.TeamMinimal;

import java.util.List;

public class DataHelper {
    /**
     * Handed to DataBaseOpenHelper as the schema version each time getInstance builds the helper.
     */
    private static final int DATABASE_VERSION = 17;
    private final Context context;
    /**
     * Shared singleton. closeDbOpenHelper clears it, so the next getInstance builds a fresh one.
     */
    private static DataHelper instance;

    /**
     * Static so every method can reach it without a context. It is set together with instance on
     * the first getInstance call and is not cleared by closeDbOpenHelper, which only closes it.
     */
    private static DataBaseOpenHelper dOpenHelper;

    private DataHelper(Context context) {
        // Holding the application context means the singleton does not keep an activity alive. The
        // context is used only to reach the content resolver for notifications.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads racing on the first call cannot build two instances. Only the
     * first call's context is used and later ones are ignored. The helper receives the context as
     * passed, while the instance keeps its application context.
     */
    public static synchronized DataHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DataHelper(context);
            dOpenHelper = new DataBaseOpenHelper(context, DBConstants.DB_TDH, DATABASE_VERSION);
        }
        return instance;
    }

    /**
     * Closes the helper's open database and drops the singleton. The next getInstance builds a new
     * instance and a new helper.
     */
    public void closeDbOpenHelper() {
        if (dOpenHelper != null) {
            dOpenHelper.close();
        }
        instance = null;
    }

    public void createOrganizationCategories(OrganizationCategoriesResponse organizationCategoriesResponse) {
        // A null response, null list or empty list returns early, with no transaction and no
        // notification.
        if (organizationCategoriesResponse == null
                || organizationCategoriesResponse.data == null
                || organizationCategoriesResponse.data.isEmpty()) {
            return;
        }

        // The first call may create or upgrade the schema through the helper.
        SQLiteDatabase db = dOpenHelper.getWritableDatabase();
        // One transaction covers the whole list, so the rows become visible together and are
        // committed in one write rather than one per insert.
        db.beginTransaction();
        try {
            for (OrganizationCategory category : organizationCategoriesResponse.data) {
                ContentValues values = new ContentValues();
                values.put("id", category.id);
                values.put("category", category.category);
                // Priority is computed from the category name at write time and is the sort key
                // for getOrganizationCategories, which orders by it ascending.
                values.put("priority", OrganizationCategoryMapper.getOrganizationPriority(category.category));
                // CONFLICT_REPLACE removes a row that clashes on a unique or primary key and
                // inserts this one. Fetching the same ids again therefore updates them rather than
                // failing.
                db.insertWithOnConflict("organization_categories", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception ex) {
            // The exception ends the loop, but rows inserted before it stay in the transaction.
            ex.printStackTrace();
        }

        // Reached whether or not the loop threw, so the transaction is committed with whatever
        // rows were written.
        db.setTransactionSuccessful();
        db.endTransaction();
        // Sent after the commit, so observers that reload on this URI see the new rows. A cursor
        // linked through SQLiteCursorLoader.registerContentObserver has its content marked
        // changed.
        context.getContentResolver().notifyChange(DBConstants.DB_TABLE_ORGANIZATION_CATEGORIES_URI, null);
    }

    public void createOrganizationMinimals(List<OrganizationMinimal> minimals, String categoryName) {
        if (minimals == null || minimals.isEmpty()) {
            return;
        }

        SQLiteDatabase db = dOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (OrganizationMinimal organizationMinimal : minimals) {
                ContentValues values = new ContentValues();
                // Every row gets the same categoryName, which is the key
                // getOrganizationMinimalListByCategoryName filters on. A null categoryName stores
                // SQL NULL, which that query's equality test never matches.
                values.put("category_name", categoryName);
                values.put("id", organizationMinimal.id);
                values.put("name", organizationMinimal.name);
                db.insertWithOnConflict("organization_minimal", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        context.getContentResolver().notifyChange(DBConstants.DB_TABLE_ORGANIZATION_MINIMAL_URI, null);
    }

    public void createServicesOfOrganization(List<ServiceOfOrganization> services) {
        if (services == null || services.isEmpty()) {
            return;
        }

        SQLiteDatabase db = dOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ServiceOfOrganization service : services) {
                ContentValues values = new ContentValues();
                values.put("id", service.id);
                values.put("name", service.name);
                values.put("rate", service.rate);
                // Links each service to its organization; getServicesByOrganizationId reads
                // services back by this column.
                values.put("organization_id", service.organizationId);
                db.insertWithOnConflict("organization_services", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        context.getContentResolver().notifyChange(DBConstants.DB_TABLE_ORGANIZATION_SERVICES_URI, null);
    }

    public void createTeamMember(TeamMemberDetailsResponse memberDetailsResponse) {
        // Only the response and its data are checked, and exactly one member row is written.
        if (memberDetailsResponse == null || memberDetailsResponse.data == null) {
            return;
        }

        SQLiteDatabase db = dOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("member_id", memberDetailsResponse.data.id);
            values.put("member_name", memberDetailsResponse.data.name);
            values.put("member_mobile", memberDetailsResponse.data.mobile);
            values.put("member_email", memberDetailsResponse.data.email);
            values.put("member_profile_pic", memberDetailsResponse.data.profile_picture_url);
            values.put("address_line_one", memberDetailsResponse.data.address_line_1);
            values.put("address_line_two", memberDetailsResponse.data.address_line_2);
            // Replaces a stored row for the same member on a key conflict. The row is read back by
            // getMemberDetailsByMemberId.
            db.insertWithOnConflict("team_members_details", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        context.getContentResolver().notifyChange(DBConstants.DB_TABLE_TEAM_MEMBER_DETAILS_URI, null);
    }

    public void createTeamMembers(MemberListResponse memberListResponse) {
        if (memberListResponse == null || memberListResponse.data == null || memberListResponse.data.isEmpty()) {
            return;
        }

        SQLiteDatabase db = dOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (MemberMinimal member : memberListResponse.data) {
                ContentValues values = new ContentValues();
                values.put("member_id", member.id);
                values.put("member_name", member.name);
                values.put("member_mobile", member.mobile);
                values.put("member_email", member.email);
                values.put("member_profile_pic", member.profilePictureUrl);
                // Feeds team_members_list, which getTeamMembers returns whole.
                db.insertWithOnConflict("team_members_list", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        context.getContentResolver().notifyChange(DBConstants.DB_TABLE_TEAM_MEMBERS_URI, null);
    }

    public void createTeams(List<TeamMinimal> teams) {
        if (teams == null || teams.isEmpty()) {
            return;
        }

        SQLiteDatabase db = dOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (TeamMinimal team : teams) {
                ContentValues values = new ContentValues();
                values.put("id", team.id);
                values.put("team_name", team.name);
                // Lead and mentor details are stored flat on the team row, so getAllTeams needs no
                // join.
                values.put("team_lead_id", team.teamLeadId);
                values.put("team_lead_mobile", team.teamLeadMobile);
                values.put("team_lead_name", team.teamLeadName);
                values.put("team_mentor_id", team.mentorId);
                values.put("team_mentor_mobile", team.mentorMobile);
                values.put("team_mentor_name", team.mentorName);
                db.insertWithOnConflict("teams", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        context.getContentResolver().notifyChange(DBConstants.DB_TABLE_ALL_TEAMS_URI, null);
    }

    public void createBlogEntries(GetBlogListResponse blogListResponse) {
        if (blogListResponse == null || blogListResponse.data == null || blogListResponse.data.isEmpty()) {
            return;
        }

        SQLiteDatabase db = dOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Blog blog : blogListResponse.data) {
                ContentValues values = new ContentValues();
                values.put("id", blog.id);
                values.put("image", blog.imageUrl);
                values.put("title", blog.title);
                // Timestamps are stored as received. getAllBlog orders by id, not by these
                // columns.
                values.put("created_at", blog.createdAt);
                values.put("updated_at", blog.updatedAt);
                db.insertWithOnConflict("blog", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        context.getContentResolver().notifyChange(DBConstants.DB_TABLE_BLOG_URI, null);
    }

    public void createBlogDetails(BlogDetailsResponse blogDetailsResponse) {
        if (blogDetailsResponse == null || blogDetailsResponse.data == null) {
            return;
        }

        SQLiteDatabase db = dOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("id", blogDetailsResponse.data.id);
            values.put("title", blogDetailsResponse.data.title);
            values.put("image", blogDetailsResponse.data.imageUrl);
            values.put("content", blogDetailsResponse.data.content);
            values.put("deleted_at", blogDetailsResponse.data.deletedAt);
            values.put("created_at", blogDetailsResponse.data.createdAt);
            values.put("updated_at", blogDetailsResponse.data.updatedAt);
            // Kept in a table separate from blog, so list entries and full details are cached and
            // refreshed independently. Both getBlogDetailsByBlogId and getBlogDetailsById read
            // this table.
            db.insertWithOnConflict("blog_details", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        context.getContentResolver().notifyChange(DBConstants.DB_TABLE_BLOG_DETAILS_URI, null);
    }

    public void createTeamLead(GetUserProfileResponse teamLead) {
        // Only the response itself is checked. If data or data.profile is null, the first field
        // read throws inside the try and nothing is inserted. The empty transaction is still
        // committed and the notification still sent.
        if (teamLead == null) {
            return;
        }

        SQLiteDatabase db = dOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("member_id", teamLead.data.id);
            values.put("member_name", teamLead.data.name);
            values.put("member_mobile", teamLead.data.mobile);
            values.put("member_email", teamLead.data.email);
            // From here on, values come from the nested profile object rather than from data.
            values.put("father_name", teamLead.data.profile.father_name);
            values.put("mother_name", teamLead.data.profile.mother_name);
            values.put("country", teamLead.data.profile.country);
            values.put("address_line_one", teamLead.data.profile.address_line_1);
            values.put("address_line_two", teamLead.data.profile.address_line_2);
            values.put("address_house_no", teamLead.data.profile.house_no);
            values.put("address_road_no", teamLead.data.profile.line_road);
            values.put("address_block", teamLead.data.profile.block);
            values.put("address_area", teamLead.data.profile.moholla_area);
            values.put("member_postal_code", teamLead.data.profile.postal_code);
            values.put("member_police_station", teamLead.data.profile.police_station);
            values.put("member_post_office", teamLead.data.profile.post_office);
            values.put("member_district", teamLead.data.profile.district);
            values.put("member_profile_pic", teamLead.data.profile.profile_picture_url);
            values.put("member_dob", teamLead.data.profile.date_of_birth);
            values.put("member_type", teamLead.data.userTypeId);
            values.put("member_created_at", teamLead.data.createdAt);
            values.put("member_updated_at", teamLead.data.updatedAt);
            values.put("member_status", teamLead.data.status);
            // Read back whole by getUserProfile. updateTeamLeadImage later rewrites this row's
            // picture column, matching on member_id.
            db.insertWithOnConflict("team_lead", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        context.getContentResolver().notifyChange(DBConstants.DB_TABLE_TEAM_LEAD_URI, null);
    }

    /**
     * Stores the organization details as one string column next to the id, name and project id.
     * Only organizationDetails is null-checked; a null projectId stores SQL NULL.
     */
    public void createOrganization(String organizationDetails, Long projectId, String name, int organizationId) {
        if (organizationDetails == null) {
            return;
        }

        SQLiteDatabase db = dOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            // getOrganizationDetailsById queries by organizationId, not by anything inside the
            // details string.
            values.put("id", organizationId);
            values.put("name", name);
            values.put("project_id", projectId);
            values.put("organization_details", organizationDetails);
            db.insertWithOnConflict("organization_details", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        context.getContentResolver().notifyChange(DBConstants.DB_TABLE_ORGANIZATION_DETAILS_URI, null);
    }

    /**
     * Returns the categories in ascending priority, as stored by createOrganizationCategories. The
     * caller owns the cursor and must close it.
     */
    public Cursor getOrganizationCategories() {
        try {
            SQLiteDatabase db = dOpenHelper.getReadableDatabase();
            String SQL_RAW_QUERY = "SELECT * FROM organization_categories ORDER BY priority ASC";
            Cursor cursor = db.rawQuery(SQL_RAW_QUERY, null);
            if (cursor != null) {
                // getCount makes the cursor run its query and fill its first window now, on the
                // calling thread, rather than at the caller's first access. The other getters do
                // the same.
                cursor.getCount();
            }
            return cursor;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached only if opening the database or running the query throws, so callers must handle
        // null.
        return null;
    }

    /**
     * Returns the id of the first row whose category equals the name, or -1 when there is no match
     * or the query fails. For example, with no stored rows moveToFirst returns false and getInt
     * throws; the catch prints the exception and -1 is returned. A null name is bound as the text
     * "null".
     */
    public int getOrganizationCategoryIdByCategoryName(String categoryName) {
        try {
            SQLiteDatabase db = dOpenHelper.getReadableDatabase();
            String SQL_RAW_QUERY = "SELECT * FROM organization_categories WHERE category=?";
            Cursor cursor = db.rawQuery(SQL_RAW_QUERY, new String[]{String.valueOf(categoryName)});
            if (cursor == null) {
                return -1;
            }
            try {
                cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex("id"));
            } finally {
                // Closed here because only the int leaves this method, unlike the getters that
                // return a Cursor.
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }


    public Cursor getTeamMembers() {
        try {
            SQLiteDatabase db = dOpenHelper.getReadableDatabase();
            String SQL_RAW_QUERY = "SELECT * FROM team_members_list";
            Cursor cursor = db.rawQuery(SQL_RAW_QUERY, null);
            if (cursor != null) {
                cursor.getCount();
            }
            return cursor;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public Cursor getAllTeams() {
        try {
            SQLiteDatabase db = dOpenHelper.getReadableDatabase();
            String SQL_RAW_QUERY = "SELECT * FROM teams";
            Cursor cursor = db.rawQuery(SQL_RAW_QUERY, null);
            if (cursor != null) {
                cursor.getCount();
            }
            return cursor;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The int is concatenated into the SQL; for example, 7 gives "... WHERE organization_id = 7".
     * With no matching services the cursor is empty rather than null.
     */
    public Cursor getServicesByOrganizationId(int organizationId) {
        try {
            SQLiteDatabase db = dOpenHelper.getReadableDatabase();
            String SQL_RAW_QUERY = "SELECT * FROM organization_services" +
                    " WHERE organization_id = " + organizationId;
            Cursor cursor = db.rawQuery(SQL_RAW_QUERY, null);
            if (cursor != null) {
                cursor.getCount();
            }
            return cursor;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns every team_lead row. Only createTeamLead fills this table.
     */
    public Cursor getUserProfile() {
        try {
            SQLiteDatabase db = dOpenHelper.getReadableDatabase();
            String SQL_RAW_QUERY = "SELECT * FROM team_lead";
            Cursor cursor = db.rawQuery(SQL_RAW_QUERY, null);
            if (cursor != null) {
                cursor.getCount();
            }
            return cursor;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads rows written by createTeamMember. An empty cursor, not null, means no details are
     * cached for that id.
     */
    public Cursor getMemberDetailsByMemberId(int memberId) {
        try {
            SQLiteDatabase db = dOpenHelper.getReadableDatabase();
            String SQL_RAW_QUERY = "SELECT * FROM team_members_details" +
                    " WHERE member_id = " + memberId;
            Cursor cursor = db.rawQuery(SQL_RAW_QUERY, null);
            if (cursor != null) {
                cursor.getCount();
            }
            return cursor;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Runs the same query as getBlogDetailsById and returns the blog_details rows for the id.
     */
    public Cursor getBlogDetailsByBlogId(int blogId) {
        try {
            SQLiteDatabase db = dOpenHelper.getReadableDatabase();
            String SQL_RAW_QUERY = "SELECT * FROM blog_details" +
                    " WHERE id = " + blogId;
            Cursor cursor = db.rawQuery(SQL_RAW_QUERY, null);
            if (cursor != null) {
                cursor.getCount();
            }
            return cursor;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The name is bound as an argument. A null name becomes the text "null" through String.valueOf
     * and matches only a row stored with that text.
     */
    public Cursor getOrganizationMinimalListByCategoryName(String categoryName) {
        try {
            SQLiteDatabase db = dOpenHelper.getReadableDatabase();
            String SQL_RAW_QUERY = "SELECT * FROM organization_minimal" +
                    " WHERE category_name = ?";
            Cursor cursor = db.rawQuery(SQL_RAW_QUERY, new String[]{String.valueOf(categoryName)});
            if (cursor != null) {
                cursor.getCount();
            }
            return cursor;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns rows written by createOrganization for this id; the cursor is empty if none is
     * cached.
     */
    public Cursor getOrganizationDetailsById(int id) {
        try {
            SQLiteDatabase db = dOpenHelper.getReadableDatabase();
            String SQL_RAW_QUERY = "SELECT * FROM organization_details" +
                    " WHERE id = " + id;
            Cursor cursor = db.rawQuery(SQL_RAW_QUERY, null);
            if (cursor != null) {
                cursor.getCount();
            }
            return cursor;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public Cursor getBlogDetailsById(int id) {
        try {
            SQLiteDatabase db = dOpenHelper.getReadableDatabase();
            String SQL_RAW_QUERY = "SELECT * FROM blog_details" +
                    " WHERE id = " + id;
            Cursor cursor = db.rawQuery(SQL_RAW_QUERY, null);
            if (cursor != null) {
                cursor.getCount();
            }
            return cursor;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Orders rows by descending id. The caller closes the cursor.
     */
    public Cursor getAllBlog() {
        try {
            SQLiteDatabase db = dOpenHelper.getReadableDatabase();
            String SQL_RAW_QUERY = "SELECT * FROM blog ORDER BY id DESC";
            Cursor cursor = db.rawQuery(SQL_RAW_QUERY, null);
            if (cursor != null) {
                cursor.getCount();
            }
            return cursor;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Empties organization_categories without sending a change notification. Observers of the
     * categories URI are not told until a later createOrganizationCategories call notifies.
     */
    public void deleteAllOrganizationCategories() {
        try {
            SQLiteDatabase db = dOpenHelper.getReadableDatabase();
            String SQL_DELETE_QUERY = "DELETE FROM organization_categories";
            db.execSQL(SQL_DELETE_QUERY);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both values are bound as arguments. A null URL passes through String.valueOf and is stored
     * as the text "null". No change notification is sent.
     */
    public void updateTeamLeadImage(long id, String profilePictureUrl) {
        try {
            SQLiteDatabase db = dOpenHelper.getReadableDatabase();
            String PROFILE_PICTURE_UPDATE_QUERY = "UPDATE team_lead SET member_profile_pic = ? WHERE member_id = ?";
            db.execSQL(PROFILE_PICTURE_UPDATE_QUERY, new Object[]{String.valueOf(profilePictureUrl), id});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

/*
 * Shows a two-column dashboard of organization categories read from the local database by a cursor
 * loader, with a drawer whose header shows the stored user profile. Each time the loader finishes,
 * the adapter gets the cursor and the categories are fetched from the server. If the server count
 * differs from the local count, the table is replaced, and the content observer on the cursor
 * makes the loader run again. On every resume it fetches the member profile and a second profile
 * whose mobile number becomes the help line. All network replies, logout included, reach one
 * listener that routes them by command.
 */
package help.tdh.com.tdh.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import help.tdh.com.tdh.R;
import help.tdh.com.tdh.adapter.OrganizationDashboardAdapter;
import help.tdh.com.tdh.api.GenericHttpResponse;
import help.tdh.com.tdh.api.HttpRequestGetAsyncTask;
import help.tdh.com.tdh.api.HttpRequestPostAsyncTask;
import help.tdh.com.tdh.api.HttpResponseListener;
import help.tdh.com.tdh.customview.SpacesItemDecoration;
import help.tdh.com.tdh.database.DBConstants;
import help.tdh.com.tdh.database.DataHelper;
import help.tdh.com.tdh.database.SQLiteCursorLoader;
import help.tdh.com.tdh.model.member.GetCMProfileResponse;
import help.tdh.com.tdh.model.member.GetUserProfileResponse;
import help.tdh.com.tdh.model.organization.OrganizationCategoriesResponse;
import help.tdh.com.tdh.util.Constants;
import help.tdh.com.tdh.util.SharedPreferenceManager;
import help.tdh.com.tdh.util.Utilities;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        LoaderManager.LoaderCallbacks<Cursor>, HttpResponseListener {

    /**
     * Request code that ties requestAndroidPermissionForCall to the matching branch in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CALL_PERMISSION = 1001;

    private ProgressDialog mProgressDialog;
    private GridLayoutManager mLayoutManager;

    /**
     * Each task field is non-null while its request is pending. The request methods return early
     * while it is set, and httpResponseReceiver sets it back to null, so each request has at most
     * one copy in flight.
     */
    private HttpRequestGetAsyncTask mGetOrganizationCategoriesTask = null;
    private HttpRequestGetAsyncTask mGetMemberProfileTask = null;
    private HttpRequestGetAsyncTask getCMProfileTask = null;
    private HttpRequestPostAsyncTask mLogoutTask = null;
    private OrganizationCategoriesResponse organizationCategoriesResponse;
    private GetUserProfileResponse mMemberProfileResponse;

    private GetCMProfileResponse getCMProfileResponse;

    /**
     * Loader id shared by initLoader in onCreate and destroyLoader in onDestroy.
     */
    private static final int ORGANIZATION_CATEGORY_QUERY_LOADER = 0;
    private RecyclerView mRecyclerView;
    private FloatingActionButton mFabCall, mFabSms;
    /**
     * Filled from the member_id column by setDrawerViews; the column is read with getInt and
     * widened to long.
     */
    private long mMemberId;

    private TextView mNavMemberNameTextView;
    private TextView mNavMemberMobileTextView;
    private ImageView mNavImageView;

    private OrganizationDashboardAdapter mOrganizationDashboardAdapter;
    /**
     * Row count of the last category cursor, written on the loader's background thread. At zero, a
     * sync shows the progress dialog. A server list whose size differs from this count replaces
     * the local table.
     */
    private int mOrganizationCategoryCount = 0;// Content count

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Views and the adapter must exist before the loader starts, because onLoadFinished hands
        // its cursor straight to the adapter.
        initializeDrawerAndToolbar();
        initializeViews();
        setButtonActions();
        setDrawerViews();
        // forceLoad runs the first query immediately; later reloads come from the content observer
        // registered inside the loader.
        getSupportLoaderManager().initLoader(ORGANIZATION_CATEGORY_QUERY_LOADER, null, this).forceLoad();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both requests are issued on every resume, but each returns early while its earlier
        // request is still pending.
        getTeamLeadInfo();
        getCMInfo();
    }

    @Override
    protected void onDestroy() {
        //closing Cursor loaders
        getSupportLoaderManager().destroyLoader(ORGANIZATION_CATEGORY_QUERY_LOADER);
        // mProgressDialog is created in onCreate, so it is non-null here; it is dismissed so no
        // dialog stays attached to the destroyed activity.
        mProgressDialog.dismiss();
        super.onDestroy();
    }

    private void initializeDrawerAndToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle opens and closes the drawer from the toolbar icon, and syncState makes the
        // icon match the drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // Header views are looked up once here and filled later by setDrawerViews, both at start
        // and after a profile refresh.
        mNavImageView = navigationView.getHeaderView(0).findViewById(R.id.nav_image);
        mNavMemberNameTextView = navigationView.getHeaderView(0).findViewById(R.id.member_name);
        mNavMemberMobileTextView = navigationView.getHeaderView(0).findViewById(R.id.member_mobile);
        navigationView.setNavigationItemSelectedListener(this);
    }

    private void initializeViews() {
        // One dialog is shared by category sync and logout; logOut changes its message before
        // showing it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setCancelable(false);

        mFabCall = findViewById(R.id.fab_call);
        mFabSms = findViewById(R.id.fab_sms);

        mRecyclerView = findViewById(R.id.list_organization_menu);
        int mNoOfColumns = 2;

        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing_recyclerview);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(spacingInPixels));

        mLayoutManager = new GridLayoutManager(this, mNoOfColumns);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter starts with no cursor; onLoadFinished supplies one.
        mOrganizationDashboardAdapter = new OrganizationDashboardAdapter(this, null);
        mRecyclerView.setAdapter(mOrganizationDashboardAdapter);
    }

    private void setButtonActions() {
        mFabCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {

                // If CALL_PHONE is already granted, the stored help line is dialled at once.
                // Otherwise permission is requested, and the call is placed from
                // onRequestPermissionsResult once it is granted.
                String[] CALL_PERMISSIONS =
                        {Manifest.permission.CALL_PHONE};

                if (Utilities.ifNecessaryPermissionExists(HomeActivity.this, CALL_PERMISSIONS)) {
                    Utilities.callHelpLine(HomeActivity.this, SharedPreferenceManager.getHelpLineNumberInPreference(HomeActivity.this));
                } else {
                    requestAndroidPermissionForCall();
                }
            }
        });
        mFabSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                Utilities.sendSMSToHelpLine(HomeActivity.this);
            }
        });
    }

    private void setDrawerViews() {
        // Copies the first row of the stored profile into the header and mMemberId. A null or
        // empty cursor leaves the header as it was, and any non-null cursor is closed afterwards.
        Cursor cursor = DataHelper.getInstance(this).getUserProfile();
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            mMemberId =cursor.getInt(cursor.getColumnIndex("member_id"));
            mNavMemberNameTextView.setText(cursor.getString(cursor.getColumnIndex("member_name")));
            mNavMemberMobileTextView.setText(cursor.getString(cursor.getColumnIndex("member_mobile")));
            // Glide loads the picture from the row's member_profile_pic value, showing the profile
            // icon as placeholder while it loads.
            Glide.with(this)
                    .load(cursor.getString(cursor.getColumnIndex("member_profile_pic")))
                    .placeholder(R.drawable.ic_profile)
                    .centerCrop().dontAnimate()
                    .into(mNavImageView);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Writes the fetched profile to the database and then rereads it, so the drawer shows what was
     * stored.
     */
    private void updateTeamLeadInfoAndRefreshViews(GetUserProfileResponse mMemberProfileResponse) {
        DataHelper.getInstance(this).createTeamLead(mMemberProfileResponse);
        setDrawerViews();
    }

    /**
     * Check and ask for the permissions required
     */
    private void requestAndroidPermissionForCall() {
        String[] PERMISSIONS = {
                Manifest.permission.CALL_PHONE,
        };

        // Only permissions not yet granted are requested; if all are granted, no dialog appears
        // and nothing happens.
        List<String> permissionsThatNeedRequest = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsThatNeedRequest.add(permission);
            }
        }
        if (!permissionsThatNeedRequest.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsThatNeedRequest.toArray(
                    new String[permissionsThatNeedRequest.size()]), REQUEST_CALL_PERMISSION);
        }
    }

    private void getTeamLeadInfo() {
        if (mGetMemberProfileTask != null) {
            return;
        }
        // The last argument is passed as exitOnFailure; false keeps a failed profile fetch from
        // showing the exit dialog.
        mGetMemberProfileTask = new HttpRequestGetAsyncTask(Constants.COMMAND_GET_MEMBER_PROFILE,
                "https://backend.example/api/v1/user/profile", this, false);
        // The listener is set before execution so the reply is routed to httpResponseReceiver.
        mGetMemberProfileTask.mHttpResponseListener = this;
        mGetMemberProfileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void getCMInfo() {
        if (getCMProfileTask != null) {
            return;
        }
        getCMProfileTask = new HttpRequestGetAsyncTask(Constants.COMMAND_GET_CM_PROFILE,
                "https://backend.example/api/v1/mobilizer/profile", this, false);
        getCMProfileTask.mHttpResponseListener = this;
        getCMProfileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Taps while a logout is pending are ignored. The dialog stays until the reply arrives, and
     * only an OK reply clears tokens and leaves this screen.
     */
    private void logOut() {
        if (mLogoutTask != null) {
            return;
        }
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(getString(R.string.logging_out));
            mProgressDialog.show();
        }
        mLogoutTask = new HttpRequestPostAsyncTask(Constants.COMMAND_LOG_OUT,
                "https://backend.example/api/v1/logout", null, HomeActivity.this, false);
        mLogoutTask.mHttpResponseListener = this;
        mLogoutTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * onLoadFinished passes true only when the local table is empty, so the exit dialog is offered
     * only when there is nothing cached to show. Example: on a first launch with 0 rows, the
     * dialog shows and a failure offers exit. With 8 cached rows, the sync runs silently and a
     * failure is ignored.
     */
    private void syncOrganizationCategories(boolean exitOnFailure) {
        if (mGetOrganizationCategoriesTask != null) {
            return;
        }
        if (mOrganizationCategoryCount == 0) {
            mProgressDialog.show();
        }
        mGetOrganizationCategoriesTask = new HttpRequestGetAsyncTask
                (Constants.COMMAND_GET_ORGANIZATION_CATEGORIES, "https://backend.example/api/v1/categories", this, exitOnFailure);
        mGetOrganizationCategoriesTask.mHttpResponseListener = this;
        mGetOrganizationCategoriesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // loadInBackground runs off the main thread. The observer on the categories URI reloads
        // the cursor when the table changes, for example after a sync replaces it, which calls
        // onLoadFinished again.
        return new SQLiteCursorLoader(this) {
            @Override
            public Cursor loadInBackground() {
                Cursor cursor = DataHelper.getInstance(HomeActivity.this).getOrganizationCategories();
                if (cursor != null) {
                    mOrganizationCategoryCount = cursor.getCount();
                    registerContentObserver(cursor, DBConstants.DB_TABLE_ORGANIZATION_CATEGORIES_URI);
                }
                return cursor;
            }
        };
    }

    /**
     * Called when the cursor is updated; populates the organization category list
     * and syncs the categories with the server.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, @Nullable Cursor cursor) {
        // Every finished load, reloads included, starts another sync. Example: 0 local rows and 6
        // from the server replace the table; the reload counts 6, and the next sync finds 6 equal
        // to 6 and writes nothing, so the cycle stops.
        populateOrganizationCategoryList(cursor);
        syncOrganizationCategories(cursor.getCount() == 0);
    }

    private void populateOrganizationCategoryList(@Nullable Cursor cursor) {
        mOrganizationDashboardAdapter.refreshOrganizationCategoryList(cursor);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with the drawer closed does it leave the
        // activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_team_members) {
            startActivity(new Intent(this, TeamMembersActivity.class));
        } else if (id == R.id.nav_profile) {
            startActivity(new Intent(this, ProfileActivity.class));
        } else if (id == R.id.nav_blog) {
            startActivity(new Intent(this, BlogListActivity.class));
        } else if (id == R.id.nav_teams) {
            startActivity(new Intent(this, OtherTeamsActivity.class));
        } else if (id == R.id.change_password) {
            startActivity(new Intent(this, ChangePasswordActivity.class));
        } else if (id == R.id.logout) {
            logOut();
        }
        // The drawer closes after any item, logout included; returning true marks the selection as
        // handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void httpResponseReceiver(GenericHttpResponse response, boolean exitOnFailure) {
        // Any dialog is dismissed before routing, whichever request replied.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // A null response, 500 or 404 is treated as a failure and nothing is parsed. A null
        // response does not say which request failed, so every task is cleared and each request
        // can be sent again. The exit dialog shows only when the request asked for it through
        // exitOnFailure.
        if (response == null || response.getStatus() == Constants.HTTP_RESPONSE_STATUS_INTERNAL_ERROR
                || response.getStatus() == Constants.HTTP_RESPONSE_STATUS_NOT_FOUND) {
            mGetOrganizationCategoriesTask = null;
            mGetMemberProfileTask = null;
            getCMProfileTask = null;
            mLogoutTask = null;
            if (exitOnFailure) {
                Utilities.showExitApplicationDialogue(this);
            }
            return;
        }
        // LOWER_CASE_WITH_UNDERSCORES maps underscore JSON keys to camel-case model fields.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        if (response.getApiCommand().equals(Constants.COMMAND_GET_ORGANIZATION_CATEGORIES)) {
            if (response.getStatus() == Constants.HTTP_RESPONSE_STATUS_OK) {
                try {
                    organizationCategoriesResponse = gson.fromJson(response.getJsonString(), OrganizationCategoriesResponse.class);
                    // Replacement depends on the count alone. Example: 5 local and 5 remote rows
                    // leave the table untouched. 5 and 6 delete everything and insert the 6, which
                    // fires the observer and reloads the grid.
                    if (mOrganizationCategoryCount != organizationCategoriesResponse.data.size()) {
                        DataHelper.getInstance(this).deleteAllOrganizationCategories();
                        DataHelper.getInstance(this).createOrganizationCategories(organizationCategoriesResponse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Cleared after any reply to this command, OK or not, so the next load can sync again.
            mGetOrganizationCategoriesTask = null;
        } else if (response.getApiCommand().equals(Constants.COMMAND_GET_MEMBER_PROFILE)) {
            if (response.getStatus() == Constants.HTTP_RESPONSE_STATUS_OK) {
                try {
                    mMemberProfileResponse = gson.fromJson(response.getJsonString(), GetUserProfileResponse.class);
                    updateTeamLeadInfoAndRefreshViews(mMemberProfileResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mGetMemberProfileTask = null;
        }else if (response.getApiCommand().equals(Constants.COMMAND_GET_CM_PROFILE)) {
            if (response.getStatus() == Constants.HTTP_RESPONSE_STATUS_OK) {
                try {
                    getCMProfileResponse = gson.fromJson(response.getJsonString(), GetCMProfileResponse.class);
                    // This stored number is what the call button and the post-permission call both
                    // read.
                    SharedPreferenceManager.setHelpLineNumberInPreference(HomeActivity.this,getCMProfileResponse.data.mobile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            getCMProfileTask = null;
        }
        else if (response.getApiCommand().equals(Constants.COMMAND_LOG_OUT)) {
            if (response.getStatus() == Constants.HTTP_RESPONSE_STATUS_OK) {
                try {
                    // Tokens are cleared before opening LoginActivity, so its startup check finds
                    // no token and stays on the login form. The flags clear the task so Back
                    // cannot return here.
                    SharedPreferenceManager.clearTokens(this);
                    Intent intent = new Intent(HomeActivity.this,
                            LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Any other status that was not treated as a failure keeps the session and only
                // shows a toast.
                Toast.makeText(this, R.string.logout_failed, Toast.LENGTH_LONG).show();
            }
            mLogoutTask = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CALL_PERMISSION: {
                // Permission results are matched by index. The call is placed only when CALL_PHONE
                // comes back granted; a denial or an empty result does nothing.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    if (permission.equals(Manifest.permission.CALL_PHONE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Utilities.callHelpLine(HomeActivity.this, SharedPreferenceManager.getHelpLineNumberInPreference(HomeActivity.this));
                    }
                }
            }
        }
    }
}

/*
 * Lists team members from the local database and refreshes them once from the server per activity
 * instance. A cursor loader queries the members table and feeds the adapter; after the first load
 * result one GET request starts, and its handler parses the response and writes the list into the
 * database. teamMembersCount, set on the loader thread, decides whether a blocking progress dialog
 * covers that request. The adapter asks for a call through requestPermissionForCall, which keeps
 * the number and requests CALL_PHONE if missing; a grant places the call.
 */
package help.tdh.com.tdh.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import help.tdh.com.tdh.R;
import help.tdh.com.tdh.adapter.TeamMembersListByTeamIdAdapter;
import help.tdh.com.tdh.api.GenericHttpResponse;
import help.tdh.com.tdh.api.HttpRequestGetAsyncTask;
import help.tdh.com.tdh.api.HttpResponseListener;
import help.tdh.com.tdh.database.DBConstants;
import help.tdh.com.tdh.database.DataHelper;
import help.tdh.com.tdh.database.SQLiteCursorLoader;
import help.tdh.com.tdh.model.member.MemberListResponse;
import help.tdh.com.tdh.util.Constants;
import help.tdh.com.tdh.util.AndroidPermissionRequestReceiver;
import help.tdh.com.tdh.util.Utilities;

import java.util.ArrayList;
import java.util.List;

public class TeamMembersActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, HttpResponseListener, AndroidPermissionRequestReceiver {

    /**
     * Request code matched in onRequestPermissionsResult to place the pending call.
     */
    private static final int REQUEST_CALL_PERMISSION = 1001;

    private TeamMembersListByTeamIdAdapter teamMembersListByTeamIdAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView teamMembersRecyclerView;
    private ProgressDialog mProgressDialog;
    private TextView emptyListTextView;
    private final int TEAM_MEMBERS_LIST_BY_TEAM_ID_QUERY_LOADER = 0;
    /**
     * Non-null while a request is in flight; syncTeamMembersByTeamId uses it to avoid starting a
     * second one.
     */
    private HttpRequestGetAsyncTask getTeamMembersByTeamIdTask = null;
    private MemberListResponse getTeamMembersResponse;

    /**
     * Row count from the latest query, written on the loader's background thread.
     */
    private int teamMembersCount = 0;
    /**
     * Set before the request starts, so only the first onLoadFinished triggers a sync.
     */
    private boolean dataSyncedOnce = false;
    /**
     * Number kept from requestPermissionForCall until the permission result arrives.
     */
    private String contactPersonNumber = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_members);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initializeViews();
        getSupportLoaderManager().initLoader(TEAM_MEMBERS_LIST_BY_TEAM_ID_QUERY_LOADER, null, this).forceLoad();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Stops the loader and cancels any request still running before the dialog is dismissed.
        getSupportLoaderManager().destroyLoader(TEAM_MEMBERS_LIST_BY_TEAM_ID_QUERY_LOADER);
        if (getTeamMembersByTeamIdTask != null) {
            getTeamMembersByTeamIdTask.cancel(true);
        }
        mProgressDialog.dismiss();

        super.onDestroy();
    }


    private void initializeViews() {
        mProgressDialog = new ProgressDialog(TeamMembersActivity.this);
        mProgressDialog.setMessage(getString(R.string.loading));
        // Not cancelable, so it stays up until httpResponseReceiver dismisses it.
        mProgressDialog.setCancelable(false);
        emptyListTextView = findViewById(R.id.empty_list_text);
        teamMembersRecyclerView = findViewById(R.id.list_team_members);
        layoutManager = new LinearLayoutManager(this);
        teamMembersRecyclerView.setLayoutManager(layoutManager);
        // Starts without a cursor; rows arrive later through refreshTeamMembersList.
        teamMembersListByTeamIdAdapter = new TeamMembersListByTeamIdAdapter(this, null, this);
        teamMembersRecyclerView.setAdapter(teamMembersListByTeamIdAdapter);
    }


    private void syncTeamMembersByTeamId() {
        // A request already in flight makes this call do nothing.
        if (getTeamMembersByTeamIdTask != null) {
            return;
        }

        dataSyncedOnce = true;

        // The dialog appears only when the local table had no rows; with cached rows the list
        // stays usable while refreshing.
        if (teamMembersCount == 0) {
            mProgressDialog.show();
        }

        getTeamMembersByTeamIdTask = new HttpRequestGetAsyncTask(Constants.COMMAND_GET_TEAM_MEMBERS, "https://cms.example/api/v1/member/members_list", TeamMembersActivity.this, false);
        getTeamMembersByTeamIdTask.mHttpResponseListener = this;
        // The thread pool executor keeps this request from queuing behind other AsyncTasks on the
        // default serial executor.
        getTeamMembersByTeamIdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new SQLiteCursorLoader(this) {
            @Override
            public Cursor loadInBackground() {
                final Cursor cursor = DataHelper.getInstance(TeamMembersActivity.this).getTeamMembers();
                if (cursor != null) {
                    // Runs off the main thread; the count is read later on the main thread by
                    // syncTeamMembersByTeamId.
                    teamMembersCount = cursor.getCount();
                    registerContentObserver(cursor, DBConstants.DB_TABLE_TEAM_MEMBERS_URI);
                }
                return cursor;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The empty-list text is only ever hidden here, so it stays hidden once any rows have
        // appeared.
        if (data != null && data.getCount() > 0) {
            emptyListTextView.setVisibility(View.GONE);
        }

        populateTeamMembersList(data);

        // The sync follows the first local load, so cached rows are shown before the network call.
        if (!dataSyncedOnce) {
            syncTeamMembersByTeamId();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void populateTeamMembersList(Cursor data) {
        teamMembersListByTeamIdAdapter.refreshTeamMembersList(data);
    }

    @Override
    public void httpResponseReceiver(GenericHttpResponse result, boolean exitOnFailure) {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        // On null, internal-error or not-found results the task reference is cleared so a later
        // sync can run; no message is shown.
        if (result == null || result.getStatus() == Constants.HTTP_RESPONSE_STATUS_INTERNAL_ERROR
                || result.getStatus() == Constants.HTTP_RESPONSE_STATUS_NOT_FOUND) {
            getTeamMembersByTeamIdTask = null;
            return;
        }

        // Maps snake_case JSON keys to camelCase field names, so a key member_name would fill a
        // field memberName.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();


        // Only the team members command is handled; for any other command the task reference stays
        // set.
        if (result.getApiCommand().equals(Constants.COMMAND_GET_TEAM_MEMBERS)) {

            if (result.getStatus() == Constants.HTTP_RESPONSE_STATUS_OK) {
                try {
                    getTeamMembersResponse = gson.fromJson(result.getJsonString(), MemberListResponse.class);

                    // A non-empty response hides the empty-list text before the database write
                    // happens.
                    if (getTeamMembersResponse.data.size() > 0) {
                        emptyListTextView.setVisibility(View.GONE);
                    }

                    // Parsing or storage failures are printed and the list keeps its earlier rows.
                    DataHelper.getInstance(TeamMembersActivity.this).createTeamMembers(getTeamMembersResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Cleared for every status of this command, so another sync is allowed afterwards.
            getTeamMembersByTeamIdTask = null;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CALL_PERMISSION) {
            // Places the call for each granted CALL_PHONE entry; a denial does nothing.
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.CALL_PHONE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    Utilities.makeCall(TeamMembersActivity.this, contactPersonNumber);
                }
            }
        }
    }


    @Override
    public void requestPermissionForCall(String contactPersonNumber) {
        this.contactPersonNumber = contactPersonNumber;

        List<String> permissionsList = new ArrayList<>();

        String[] NECESSARY_PERMISSIONS = new String[]{Manifest.permission.CALL_PHONE};

        for (String permission : NECESSARY_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
            }
        }

        // When CALL_PHONE is already granted nothing is requested and no call is placed here.
        if (!permissionsList.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CALL_PERMISSION);
        }
    }
}

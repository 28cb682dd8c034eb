/*
 * Shows the user's other teams from a local database table and refreshes that table from the
 * backend once per activity instance. onCreate starts the cursor loader. Each finished load hands
 * the cursor to the adapter, and the first load also starts the HTTP sync. The sync response is
 * parsed with Gson and written to the teams table. The activity also receives call requests from
 * the adapter. It asks for the CALL_PHONE permission and places the call once the permission is
 * granted.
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
import help.tdh.com.tdh.adapter.AllTeamsAdapter;
import help.tdh.com.tdh.api.GenericHttpResponse;
import help.tdh.com.tdh.api.HttpRequestGetAsyncTask;
import help.tdh.com.tdh.api.HttpResponseListener;
import help.tdh.com.tdh.database.DBConstants;
import help.tdh.com.tdh.database.DataHelper;
import help.tdh.com.tdh.database.SQLiteCursorLoader;
import help.tdh.com.tdh.model.team.GetAllTeamsResponse;
import help.tdh.com.tdh.util.Constants;
import help.tdh.com.tdh.util.AndroidPermissionRequestReceiver;
import help.tdh.com.tdh.util.Utilities;

import java.util.ArrayList;
import java.util.List;

public class OtherTeamsActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, HttpResponseListener, AndroidPermissionRequestReceiver {

    /**
     * Loader id, unique only within this activity's LoaderManager.
     */
    private final int OTHER_TEAM_LIST_QUERY_LOADER = 0;
    private static final int REQUEST_CALL_PERMISSION = 1001;
    private GetAllTeamsResponse getAllTeamsResponse;
    private AllTeamsAdapter allTeamsAdapter;

    private RecyclerView allTeamsRecyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private TextView emptyListTextView;

    private ProgressDialog mProgressDialog;
    private HttpRequestGetAsyncTask getAllTeamsTask = null;
    private int teamsCount = 0;
    /**
     * Set when a sync starts, not when it succeeds, so a failed request is not retried by later
     * loads of this activity.
     */
    private boolean dataSyncedOnce = false;
    /**
     * Holds the number between requestPermissionForCall and the permission result callback, which
     * has no other way to learn it.
     */
    private String contactPersonNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_other_teams);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initializeViews();
        // Started in onCreate rather than onResume, so the database is queried once per activity
        // unless the content observer reloads it.
        getSupportLoaderManager().initLoader(OTHER_TEAM_LIST_QUERY_LOADER, null, this).forceLoad();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        getSupportLoaderManager().destroyLoader(OTHER_TEAM_LIST_QUERY_LOADER);
        if (getAllTeamsTask != null) {
            getAllTeamsTask.cancel(true);
        }
        // The dialog is always created in initializeViews during onCreate, so it exists here.
        mProgressDialog.dismiss();
        super.onDestroy();
    }

    private void initializeViews(){
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setCancelable(false);

        emptyListTextView = findViewById(R.id.empty_list_text);

        allTeamsRecyclerView = findViewById(R.id.list_teams);
        layoutManager = new LinearLayoutManager(this);
        allTeamsRecyclerView.setLayoutManager(layoutManager);
        // The third argument is this activity, which implements AndroidPermissionRequestReceiver.
        allTeamsAdapter = new AllTeamsAdapter(this, null,this);
        allTeamsRecyclerView.setAdapter(allTeamsAdapter);
    }

    private void syncAllTeams(){
        if(getAllTeamsTask != null){
            return;
        }
        dataSyncedOnce = true;
        // The blocking dialog appears only when the local teams table was empty at the last load.
        if(teamsCount == 0) {
            mProgressDialog.show();
        }
        getAllTeamsTask = new HttpRequestGetAsyncTask(Constants.COMMAND_GET_ALL_TEAMS,
                "https://backend.example/api/v1/member/other_teams",
                this, false);
        getAllTeamsTask.mHttpResponseListener = this;
        getAllTeamsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new SQLiteCursorLoader(this) {
            @Override
            public Cursor loadInBackground() {

                Cursor data = DataHelper.getInstance(OtherTeamsActivity.this).getAllTeams();
                if (data != null) {
                    // The count feeds the progress-dialog check. The observer watches the
                    // all-teams table URI, so the loader is tied to changes on it.
                    teamsCount = data.getCount();
                    registerContentObserver(data, DBConstants.DB_TABLE_ALL_TEAMS_URI);
                }
                return data;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if(data != null && data.getCount() > 0){
            emptyListTextView.setVisibility(View.GONE);
        }
        populateAllTeamsList(data);
        // Only the first finished load triggers a sync; loads after the sync has started just
        // refresh the adapter.
        if(!dataSyncedOnce) {
            syncAllTeams();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void populateAllTeamsList(Cursor cursor){
        // The adapter receives the cursor itself rather than a copied list.
        allTeamsAdapter.refreshAllTeamsList(cursor);
    }

    @Override
    public void httpResponseReceiver(GenericHttpResponse result, boolean exitOnFailure) {
        if(mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }

        // A null result or an error status clears the task field and skips parsing; because
        // dataSyncedOnce is already true, no further sync follows.
        if(result==null||result.getStatus() == Constants.HTTP_RESPONSE_STATUS_INTERNAL_ERROR
                ||result.getStatus() == Constants.HTTP_RESPONSE_STATUS_NOT_FOUND){
            getAllTeamsTask = null;
            return;
        }

        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        if(result.getApiCommand().equals(Constants.COMMAND_GET_ALL_TEAMS)){
            if (result.getStatus() == Constants.HTTP_RESPONSE_STATUS_OK) {

                try {
                    getAllTeamsResponse = gson.fromJson(result.getJsonString(), GetAllTeamsResponse.class);
                    if (getAllTeamsResponse.data.size() > 0) {
                        emptyListTextView.setVisibility(View.GONE);
                    }

                    // Every successful response is written to the teams table, with no count
                    // comparison.
                    DataHelper.getInstance(this).createTeams(getAllTeamsResponse.data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reset only when the response carries the all-teams command.
            getAllTeamsTask = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case REQUEST_CALL_PERMISSION: {
                // Walks permissions and grantResults by matching index. If the arrays are empty,
                // for example when the request was interrupted, no call is placed.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];

                    if (permission.equals(Manifest.permission.CALL_PHONE)) {
                        // Check for granted
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            // Calls the number saved by the most recent requestPermissionForCall.
                            Utilities.makeCall(this, contactPersonNumber);
                        }
                    }
                }
                return;
            }
        }
    }

    @Override
    public void requestPermissionForCall(String number) {
        // Saves the number first, because the permission result arrives in a separate callback.
        contactPersonNumber = number;
        final String[] permissions = { Manifest.permission.CALL_PHONE };
        List<String> permissionsToRequest = new ArrayList<>();

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                // permission is not granted.
                permissionsToRequest.add(permission);
            }
        }
        // A request is made only when CALL_PHONE is not yet granted; when it is already granted,
        // this method requests nothing.
        if (!permissionsToRequest.isEmpty()) {
            ActivityCompat.requestPermissions(
                    this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                    REQUEST_CALL_PERMISSION);
        }
    }
}

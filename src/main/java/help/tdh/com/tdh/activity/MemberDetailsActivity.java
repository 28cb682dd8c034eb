/*
 * Shows one team member's details from the local database and refreshes them from a remote API.
 * onCreate reads the name and id from the intent extras, then starts a cursor loader that queries
 * the database on a background thread and watches the team members table. Each finished load fills
 * the views from a new query and starts a GET request for the same id. A successful response is
 * parsed with Gson, written to the database, and the views are filled again. The request task
 * field makes sure only one request runs at a time, and a progress dialog blocks the screen only
 * while no local row exists.
 */
package help.tdh.com.tdh.activity;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.makeramen.roundedimageview.RoundedImageView;

import help.tdh.com.tdh.R;
import help.tdh.com.tdh.api.GenericHttpResponse;
import help.tdh.com.tdh.api.HttpRequestGetAsyncTask;
import help.tdh.com.tdh.api.HttpResponseListener;
import help.tdh.com.tdh.customview.CircleTransform;
import help.tdh.com.tdh.database.DBConstants;
import help.tdh.com.tdh.database.DataHelper;
import help.tdh.com.tdh.database.SQLiteCursorLoader;
import help.tdh.com.tdh.model.member.TeamMemberDetailsResponse;
import help.tdh.com.tdh.util.Constants;
import help.tdh.com.tdh.util.Utilities;

public class MemberDetailsActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        HttpResponseListener {

    /**
     * Holds the last successfully parsed server response.
     */
    private TeamMemberDetailsResponse teamMemberDetailsResponse;
    /**
     * Non-null while a request is running; syncTeamMemberDetails returns early when it is set, and
     * httpResponseReceiver clears it on failure or after handling the member command.
     */
    private HttpRequestGetAsyncTask getTeamMemberByIdTask = null;
    public static final String MEMBER_NAME = "MEMBER_NAME";
    public static final String MEMBER_ID = "MEMBER_ID";
    private String memberName;
    private int memberId;
    private String profilePictureUrl;
    private final int MEMBER_DETAILS_BY_MEMBER_ID_QUERY_LOADER = 0;
    /**
     * Row count from the last background query; written in loadInBackground and read in
     * syncTeamMemberDetails to decide whether to show the progress dialog.
     */
    private int teamMemberDetailsCount = 0;

    private TextView memberNameTextView;
    private TextView memberMobileNumberTextView;
    private TextView memberEmailTextView;
    private TextView memberAddress1TextView;
    private TextView memberAddress2TextView;
    private RoundedImageView profilePictureImageView;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_member_details);
        // getExtras() must be non-null here; if MEMBER_ID is absent, Bundle.getInt returns 0 and
        // that id is queried.
        memberName = getIntent().getExtras().getString(MEMBER_NAME);
        memberId = getIntent().getExtras().getInt(MEMBER_ID);

        setTitle(memberName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initializeViews();
        // forceLoad makes the loader run its query now rather than waiting for a content change.
        getSupportLoaderManager().initLoader(
                MEMBER_DETAILS_BY_MEMBER_ID_QUERY_LOADER, null, this).forceLoad();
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
        getSupportLoaderManager().destroyLoader(MEMBER_DETAILS_BY_MEMBER_ID_QUERY_LOADER);
        // The dialog is created in initializeViews during onCreate, so it exists by the time the
        // activity is destroyed.
        mProgressDialog.dismiss();
        super.onDestroy();
    }

    private void initializeViews() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.loading));
        // Not cancelable, so it stays up until httpResponseReceiver or onDestroy dismisses it.
        mProgressDialog.setCancelable(false);

        memberNameTextView = findViewById(R.id.team_member_name);
        memberMobileNumberTextView = findViewById(R.id.team_member_mobile);
        profilePictureImageView = findViewById(R.id.profile_picture);
        memberEmailTextView = findViewById(R.id.team_member_email);
        memberAddress1TextView = findViewById(R.id.team_member_address1);
        memberAddress2TextView = findViewById(R.id.team_member_address2);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new SQLiteCursorLoader(this) {
            @Override
            public Cursor loadInBackground() {
                // Runs off the main thread; the observer on the team members URI makes later
                // database writes reload the cursor and call onLoadFinished again.
                Cursor cursor = DataHelper.getInstance(MemberDetailsActivity.this)
                        .getMemberDetailsByMemberId(memberId);
                if (cursor != null) {
                    teamMemberDetailsCount = cursor.getCount();
                    registerContentObserver(cursor, DBConstants.DB_TABLE_TEAM_MEMBERS_URI);
                }
                return cursor;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The stored copy shows at once. The exit dialog is offered only when nothing is stored
        // locally for this member, so a failed request never strands an empty screen.
        populateMemberDetails();
        syncTeamMemberDetails(data.getCount() == 0);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void populateMemberDetails() {
        memberNameTextView.setText(memberName);
        // Queries again instead of using the loader's cursor, and closes it at the end; only the
        // first row is read, so with two rows for the id the first is shown.
        Cursor cursor  = DataHelper.getInstance(this).getMemberDetailsByMemberId(memberId);
        if(cursor != null && cursor.getCount() >= 1) {
            try {
                cursor.moveToFirst();
                profilePictureUrl = cursor.getString(
                        cursor.getColumnIndex("member_profile_pic"));
                memberMobileNumberTextView.setText(cursor.getString(cursor.
                        getColumnIndex("member_mobile")));
                String memberEmail = cursor.getString(cursor.
                        getColumnIndex("member_email"));
                String addressLine1 = cursor.getString(cursor.
                        getColumnIndex("address_line_one"));
                // A null email or first address line hides its view; nothing in this method makes
                // a hidden view visible again.
                if(memberEmail != null) {
                    memberEmailTextView.setText(memberEmail);
                } else {
                    memberEmailTextView.setVisibility(View.GONE);
                }

                if(addressLine1 != null) {
                    memberAddress1TextView.setText(addressLine1);
                } else {
                    memberAddress1TextView.setVisibility(View.GONE);
                }

                memberAddress2TextView.setText(cursor.getString(cursor.
                        getColumnIndex("address_line_two")));

                // Glide loads the URL into a circle-cropped image and shows the profile icon while
                // loading and when loading fails.
                Glide.with(this).load(profilePictureUrl)
                        .placeholder(R.drawable.ic_profile)
                        .error(R.drawable.ic_profile)
                        .dontAnimate()
                        .transform(new CircleTransform(this))
                        .into(profilePictureImageView);
            } catch (Exception e) {
                // Any exception while reading, such as getColumnIndex returning -1 for a missing
                // column, is printed, and the remaining fields keep their previous values.
                e.printStackTrace();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    private void syncTeamMemberDetails(boolean exitOnFailure) {
        if (getTeamMemberByIdTask != null) {
            return;
        }
        // The dialog appears only when the last background query found zero rows; with one stored
        // row the request runs silently.
        if(teamMemberDetailsCount == 0) {
            mProgressDialog.show();
        }
        String memberByIdUrl = "https://api.example/api/v1/member/" + memberId;
        getTeamMemberByIdTask = new HttpRequestGetAsyncTask(Constants.COMMAND_GET_MEMBER_BY_ID,
                memberByIdUrl, MemberDetailsActivity.this, exitOnFailure);
        // The listener is set before execution so the result has a receiver.
        getTeamMemberByIdTask.mHttpResponseListener = this;
        // Uses the thread pool instead of the default serial executor, so this request does not
        // wait behind other AsyncTasks.
        getTeamMemberByIdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void updateTeamMemberDetailsTableAndRefreshViews(TeamMemberDetailsResponse response) {
        //Update the database.
        DataHelper.getInstance(MemberDetailsActivity.this).createTeamMember(response);
        // Refills the views from the row that was just written rather than from the response
        // object.
        populateMemberDetails();
    }

    @Override
    public void httpResponseReceiver(GenericHttpResponse result, boolean exitOnFailure) {
        if(mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // A null result, an internal error or a not-found status counts as failure: the guard is
        // cleared so a later load can retry, and the exit dialog appears only when the flag is
        // true.
        if (result == null || (result.getStatus() == Constants.HTTP_RESPONSE_STATUS_INTERNAL_ERROR
                || result.getStatus() == Constants.HTTP_RESPONSE_STATUS_NOT_FOUND)) {
            getTeamMemberByIdTask = null;
            if(exitOnFailure) {
                Utilities.showExitApplicationDialogue(this);
            }

            return;
        }

        Gson gson = new GsonBuilder().create();

        // For any other command the guard stays set, which blocks further requests from
        // syncTeamMemberDetails.
        if (result.getApiCommand().equals(Constants.COMMAND_GET_MEMBER_BY_ID)) {
            // A non-OK status for this command updates nothing; a parse or database error is
            // printed, and in both cases the guard is still cleared below.
            if (result.getStatus() == Constants.HTTP_RESPONSE_STATUS_OK) {
                try {
                    teamMemberDetailsResponse = gson.fromJson(
                            result.getJsonString(),TeamMemberDetailsResponse.class);
                    updateTeamMemberDetailsTableAndRefreshViews(teamMemberDetailsResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Task can be run again
            getTeamMemberByIdTask = null;
        }
    }
}

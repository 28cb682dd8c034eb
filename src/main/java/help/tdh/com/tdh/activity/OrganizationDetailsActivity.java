/*
 * Shows one organization's details and services, reading a cached copy from the local database
 * first and then refreshing it from the network. onCreate reads the id and name from the intent
 * and builds the views. It then starts two cursor loaders, one for the stored details JSON and one
 * for the stored services. When the details loader finishes, the UI is filled from the cursor and
 * a GET request is started. A response that differs from the stored JSON is parsed and written
 * back through DataHelper. The call buttons dial the stored numbers, or first request CALL_PHONE
 * with a request code that later selects which number to dial.
 */
package help.tdh.com.tdh.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import help.tdh.com.tdh.adapter.ServicesOfOrganizationAdapter;
import help.tdh.com.tdh.api.GenericHttpResponse;
import help.tdh.com.tdh.api.HttpRequestGetAsyncTask;
import help.tdh.com.tdh.api.HttpResponseListener;
import help.tdh.com.tdh.database.DBConstants;
import help.tdh.com.tdh.database.DataHelper;
import help.tdh.com.tdh.database.SQLiteCursorLoader;
import help.tdh.com.tdh.model.organization.OrganizationDetailsByIdResponse;
import help.tdh.com.tdh.util.Constants;
import help.tdh.com.tdh.util.Utilities;
import help.tdh.com.tdh.util.stringbuilder.AddressUtil;
import help.tdh.com.tdh.util.stringbuilder.ContactPersonBuilderUtil;
import help.tdh.com.tdh.util.stringbuilder.GenericUIStringBuilderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both loader callbacks and HttpResponseListener, so cached cursors and the network
 * result arrive through methods of this one activity.
 */
public class OrganizationDetailsActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, HttpResponseListener {

    /**
     * Intent extra keys, read once in onCreate; a missing id falls back to 0 there.
     */
    public static final String ORGANIZATION_ID = "ORGANIZATION_ID";
    public static final String ORGANIZATION_NAME = "ORGANIZATION_NAME";
    /**
     * The two request codes let onRequestPermissionsResult tell which button asked for the
     * permission: 1001 dials the contact person, 1002 the alternate.
     */
    private static final int REQUEST_CALL_PERMISSION_CONTACT_PERSON = 1001;
    private static final int REQUEST_CALL_PERMISSION_ALTERNATE_CONTACT_PERSON = 1002;
    /**
     * Loader ids; onCreateLoader, onLoadFinished and onDestroy all branch on these two values.
     */
    private final int ORGANIZATION_DETAILS_QUERY_LOADER = 0;
    private final int ORGANIZATION_SERVICES_QUERY_LOADER = 1;
    private int organizationId;
    private String organizationName;
    private OrganizationDetailsByIdResponse organizationDetailsByIdResponse;
    private TextView contactPersonTextView;
    private TextView alternateContactPersonTextView;
    private TextView addressTextView;
    private TextView headOfficeAddressTextView;
    private TextView officeHoursTextView;
    private ImageView callContactPerson;
    private ImageView callAlternateContactPerson;
    private ProgressDialog mProgressDialog;
    private LinearLayout addressLayout;
    private RelativeLayout contactPersonLayout;
    private RelativeLayout alternateContactPersonLayout;
    private LinearLayout headOfficeAddressLayout;
    private LinearLayout officeHoursLayout;
    private RecyclerView servicesRecyclerView;
    private LinearLayout servicesLayout;
    private RecyclerView.LayoutManager layoutManager;
    private ServicesOfOrganizationAdapter servicesOfOrganizationAdapter;
    /**
     * Non-null while a fetch is in flight. syncOrganizationDetailsById returns early while it is
     * set, so only one request runs at a time; httpResponseReceiver clears it.
     */
    private HttpRequestGetAsyncTask getOrganizationDetailsByIdTask = null;
    /**
     * Set on the loader's background thread when a cached details row exists, and only ever set to
     * true. Once true, later syncs run without the blocking progress dialog.
     */
    private boolean organizationDetailsSavedAlready = false;
    /**
     * Raw JSON last read from the database, compared with each network response to skip unchanged
     * data. It starts empty, so any non-empty response counts as new when nothing was cached.
     */
    private String organizationDetailsJson = "";
    /**
     * Numbers dialed by the call buttons, filled from the parsed details; they stay empty until a
     * cached row with a cell number has been shown.
     */
    private String contactPersonNumber = "";
    private String alternateContactPersonNumber = "";
    /**
     * Updated only when the services cursor has rows, so a later empty result leaves the earlier
     * count in place; onLoadFinished uses it to show or hide the services section.
     */
    private int savedOrganizationServiceCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_details);

        // An intent without the id extra yields 0, and that 0 is then used for both database
        // queries and the request.
        organizationId = getIntent().getIntExtra(ORGANIZATION_ID, 0);
        organizationName = getIntent().getStringExtra(ORGANIZATION_NAME);
        setTitle(organizationName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initializeViews();
        setButtonActions();
        // forceLoad starts each background query at once after initLoader registers the loader;
        // both loaders use this activity as their callbacks.
        getSupportLoaderManager().initLoader(ORGANIZATION_DETAILS_QUERY_LOADER, null, this).forceLoad();//for drawing the org. details
        getSupportLoaderManager().initLoader(ORGANIZATION_SERVICES_QUERY_LOADER, null, this).forceLoad();//for drawing the org. services
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_organization, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.menu_directions) {
            // Directions need parsed details, which exist only after a cached row or a changed
            // network response was parsed; before that the tap is consumed and nothing happens.
            if (organizationDetailsByIdResponse != null) {
                if (organizationDetailsByIdResponse.data != null) {
                    openDirectionsToMap(organizationDetailsByIdResponse.data.latitude, organizationDetailsByIdResponse.data.longitude);
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Loaders are torn down and any in-flight request is cancelled with interruption, so no
        // work for this activity keeps running after it is gone.
        getSupportLoaderManager().destroyLoader(ORGANIZATION_DETAILS_QUERY_LOADER);
        getSupportLoaderManager().destroyLoader(ORGANIZATION_SERVICES_QUERY_LOADER);
        if (getOrganizationDetailsByIdTask != null) {
            getOrganizationDetailsByIdTask.cancel(true);
        }
        // Dismissing here keeps a dialog that is still showing from outliving its window when the
        // activity is destroyed mid-fetch.
        mProgressDialog.dismiss();
        super.onDestroy();
    }

    private void initializeViews() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.loading));
        // The dialog cannot be dismissed by the user, so it blocks the screen until
        // httpResponseReceiver dismisses it. It is shown only when nothing was cached.
        mProgressDialog.setCancelable(false);
        contactPersonLayout = findViewById(R.id.contact_person_layout);
        contactPersonTextView = findViewById(R.id.contact_person_name_number);
        alternateContactPersonLayout = findViewById(R.id.alternate_contact_person_layout);
        alternateContactPersonTextView = findViewById(R.id.alternate_contact_person_name_number);
        addressLayout = findViewById(R.id.address_layout);
        addressTextView = findViewById(R.id.address);
        headOfficeAddressLayout = findViewById(R.id.head_office_address_layout);
        headOfficeAddressTextView = findViewById(R.id.head_office_address);
        officeHoursLayout = findViewById(R.id.office_hours_layout);
        officeHoursTextView = findViewById(R.id.office_hours);
        callAlternateContactPerson = findViewById(R.id.call_alternate_contact_person);
        callContactPerson = findViewById(R.id.call_contact_person);
        servicesLayout = findViewById(R.id.services_layout);
        servicesRecyclerView = findViewById(R.id.services_list);
        layoutManager = new LinearLayoutManager(this);
        servicesRecyclerView.setLayoutManager(layoutManager);
        // The adapter starts with no cursor; populateServicesOfOrganization hands it one when the
        // services loader finishes.
        servicesOfOrganizationAdapter = new ServicesOfOrganizationAdapter(this, null);
        servicesRecyclerView.setAdapter(servicesOfOrganizationAdapter);
    }

    /**
     * Both listeners follow the same pattern: dial the stored number if CALL_PHONE is already
     * held, otherwise request it. The boolean passed to the request picks the request code and so
     * the number dialed after a grant.
     */
    public void setButtonActions() {
        callContactPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utilities.ifNecessaryPermissionExists(OrganizationDetailsActivity.this, new String[]{Manifest.permission.CALL_PHONE})) {
                    Utilities.makeCall(OrganizationDetailsActivity.this, contactPersonNumber);
                } else {
                    requestAndroidPermissionForCall(true);
                }


            }
        });
        callAlternateContactPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utilities.ifNecessaryPermissionExists(OrganizationDetailsActivity.this, new String[]{Manifest.permission.CALL_PHONE})) {
                    Utilities.makeCall(OrganizationDetailsActivity.this, alternateContactPersonNumber);
                } else {
                    requestAndroidPermissionForCall(false);
                }
            }
        });

    }

    /**
     * Builds the list of permissions still missing. The request code chosen below depends on the
     * flag passed in.
     */
    private void requestAndroidPermissionForCall(boolean firstContactPersonNum) {
        String[] permissions = new String[]{Manifest.permission.CALL_PHONE};
        List<String> permissionsNeeded = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(permission);
            }
        }

        // onRequestPermissionsResult uses the request code to decide which stored number to dial.
        if (!permissionsNeeded.isEmpty() && firstContactPersonNum) {
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), REQUEST_CALL_PERMISSION_CONTACT_PERSON);
        } else {
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), REQUEST_CALL_PERMISSION_ALTERNATE_CONTACT_PERSON);
        }
    }

    private void openDirectionsToMap(String latitude, String longitude) {

        // Coordinates come in as strings straight from the parsed details. If either is null, a
        // toast is shown instead of opening the map.
        if (latitude != null && longitude != null) {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?f=d&daddr= " + latitude + "," + longitude));
            // The intent is aimed at the maps app's component explicitly rather than letting the
            // system choose a handler for the view URI.
            intent.setComponent(new ComponentName("com.google.android.apps.maps",
                    "com.google.android.maps.MapsActivity"));
            startActivity(intent);
        } else {
            Toast.makeText(this, getString(R.string.location_not_set), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // The anonymous loader captures the id passed to onCreateLoader, so one class serves both
        // queries. Its flag and count writes happen on the background thread, before
        // onLoadFinished reads them on the main thread.
        return new SQLiteCursorLoader(this) {
            @Override
            public Cursor loadInBackground() {
                Cursor tempCursor = null;
                DataHelper dataHelper = DataHelper.getInstance(OrganizationDetailsActivity.this);

                if (id == ORGANIZATION_DETAILS_QUERY_LOADER) {
                    tempCursor = dataHelper.getOrganizationDetailsById(organizationId);
                    if (tempCursor != null) {
                        if (tempCursor.getCount() > 0) {
                            organizationDetailsSavedAlready = true;
                        }
                        // Registering a content observer on the table's URI lets a later
                        // notification on that URI trigger a reload of this cursor.
                        registerContentObserver(tempCursor, DBConstants.DB_TABLE_ORGANIZATION_DETAILS_URI);
                    }

                } else if (id == ORGANIZATION_SERVICES_QUERY_LOADER) {
                    tempCursor = dataHelper.getServicesByOrganizationId(organizationId);
                    if (tempCursor != null) {
                        if (tempCursor.getCount() > 0) {
                            savedOrganizationServiceCount = tempCursor.getCount();
                        }
                        registerContentObserver(tempCursor, DBConstants.DB_TABLE_ORGANIZATION_SERVICES_URI);
                    }

                }
                return tempCursor;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // This runs on every finish of the details loader, reloads included. If saving a changed
        // response makes the loader reload, a second sync starts. That response then equals the
        // JSON just re-read by populateOrganizationDetails, nothing is written again, and the
        // cycle stops.
        if (loader.getId() == ORGANIZATION_DETAILS_QUERY_LOADER) {
            populateOrganizationDetails(cursor);
            syncOrganizationDetailsById(organizationId);
        } else if (loader.getId() == ORGANIZATION_SERVICES_QUERY_LOADER) {
            // The section's visibility follows the count captured in loadInBackground, not the
            // cursor passed in here.
            if (savedOrganizationServiceCount > 0) {
                servicesLayout.setVisibility(View.VISIBLE);
            } else {
                servicesLayout.setVisibility(View.GONE);
            }
            populateServicesOfOrganization(cursor);

        }

    }

    /**
     * Reads only the first row's organization_details column. The lower-case-with-underscores
     * naming policy maps JSON keys onto camelCase fields, so "cell_phone_contact_person" fills
     * cellPhoneContactPerson. A null or empty cursor changes nothing on screen. Any exception
     * while parsing or building strings is printed, and the sections not yet updated keep their
     * earlier state.
     */
    private void populateOrganizationDetails(Cursor cursor) {
        String address, headOfficeAddress, contactPerson, alternateContactPerson, officeHours;
        if (cursor != null && cursor.getCount() >= 1) {
            try {
                cursor.moveToFirst();
                //get json string and convert to object
                organizationDetailsJson = cursor.getString(cursor.getColumnIndex("organization_details"));
                Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
                organizationDetailsByIdResponse = gson.fromJson(organizationDetailsJson, OrganizationDetailsByIdResponse.class);
                address = AddressUtil.processOrganizationAddress(this, organizationDetailsByIdResponse);
                headOfficeAddress = AddressUtil.processOrganizationHeadOfficeAddress(this, organizationDetailsByIdResponse);
                contactPerson = ContactPersonBuilderUtil.processContactPerson(this, organizationDetailsByIdResponse);
                alternateContactPerson = ContactPersonBuilderUtil.processAlternateContactPerson(this, organizationDetailsByIdResponse);
                officeHours = GenericUIStringBuilderUtil.processOfficeHoursAndHoliday(this, organizationDetailsByIdResponse);
                // Each load hides the sections it has no data for and shows the others again, so a
                // section that was empty in an earlier load comes back when a reload has data.
                if (address == null || address.isEmpty()) {
                    addressLayout.setVisibility(View.GONE);
                } else {
                    addressLayout.setVisibility(View.VISIBLE);
                    addressTextView.setText(address);
                }
                if (headOfficeAddress == null || headOfficeAddress.isEmpty()) {
                    headOfficeAddressLayout.setVisibility(View.GONE);
                } else {
                    headOfficeAddressLayout.setVisibility(View.VISIBLE);
                    headOfficeAddressTextView.setText(headOfficeAddress);

                }
                if (contactPerson == null || contactPerson.isEmpty()) {
                    contactPersonLayout.setVisibility(View.GONE);
                } else {
                    contactPersonLayout.setVisibility(View.VISIBLE);
                    contactPersonTextView.setText(contactPerson);
                    // The contact line can show without a call icon when no cell number is
                    // present. In that case the previously stored number is left as it was.
                    if (organizationDetailsByIdResponse.data.cellPhoneContactPerson == null) {
                        callContactPerson.setVisibility(View.GONE);
                    } else {
                        callContactPerson.setVisibility(View.VISIBLE);
                        contactPersonNumber = organizationDetailsByIdResponse.data.cellPhoneContactPerson;
                    }
                }

                if (alternateContactPerson == null || alternateContactPerson.isEmpty()) {
                    alternateContactPersonLayout.setVisibility(View.GONE);
                } else {
                    alternateContactPersonLayout.setVisibility(View.VISIBLE);
                    alternateContactPersonTextView.setText(alternateContactPerson);
                    if (organizationDetailsByIdResponse.data.cellPhoneContactPersonAlternate == null) {
                        callAlternateContactPerson.setVisibility(View.GONE);
                    } else {
                        callAlternateContactPerson.setVisibility(View.VISIBLE);
                        alternateContactPersonNumber = organizationDetailsByIdResponse.data.cellPhoneContactPersonAlternate;
                    }
                }
                if (officeHours == null || officeHours.isEmpty()) {
                    officeHoursLayout.setVisibility(View.GONE);
                } else {
                    officeHoursLayout.setVisibility(View.VISIBLE);
                    officeHoursTextView.setText(officeHours);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    private void populateServicesOfOrganization(Cursor cursor) {
        servicesOfOrganizationAdapter.refreshServicesList(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Skips when a request is already running. The organization id becomes the last path segment,
     * so id 42 requests provider 42. Running on the thread pool executor lets this task proceed
     * alongside other AsyncTasks instead of queuing behind them on the default serial executor.
     */
    private void syncOrganizationDetailsById(int organizationId) {
        if (getOrganizationDetailsByIdTask != null) {
            return;
        }
        if (!organizationDetailsSavedAlready) {
            mProgressDialog.show();
        }
        String url = "https://cms.api.example/api/v1/service_providers/" + organizationId;
        getOrganizationDetailsByIdTask = new HttpRequestGetAsyncTask(Constants.COMMAND_GET_ORGANIZATION_DETAILS_BY_ID, url, this, false);
        getOrganizationDetailsByIdTask.mHttpResponseListener = this;
        getOrganizationDetailsByIdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void httpResponseReceiver(GenericHttpResponse result, boolean exitOnFailure) {
        // The dialog is closed before anything else, whatever the outcome, so a failed request
        // never leaves the screen blocked.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // A null result, an internal error or a not-found status clears the task so a later load
        // can retry. The cached details on screen stay as they were.
        if (result == null || (result.getStatus() == Constants.HTTP_RESPONSE_STATUS_INTERNAL_ERROR
                || result.getStatus() == Constants.HTTP_RESPONSE_STATUS_NOT_FOUND)) {
            getOrganizationDetailsByIdTask = null;
            return;
        }
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        // The task reference is cleared only for this command's responses; a result carrying
        // another command leaves it set, and further syncs keep returning early.
        if (result.getApiCommand().equals(Constants.COMMAND_GET_ORGANIZATION_DETAILS_BY_ID)) {
            if (result.getStatus() == Constants.HTTP_RESPONSE_STATUS_OK) {
                try {
                    //if the response differs from the stored copy we will update UI, else we will do nothing.
                    if (!result.getJsonString().equals(organizationDetailsJson)) {
                        organizationDetailsByIdResponse = gson.fromJson(result.getJsonString(), OrganizationDetailsByIdResponse.class);
                        //save organization details
                        DataHelper.getInstance(OrganizationDetailsActivity.this).createOrganization(result.getJsonString(), organizationDetailsByIdResponse.data.projectId, organizationName, organizationId);
                        //save services of organization
                        DataHelper.getInstance(OrganizationDetailsActivity.this).createServicesOfOrganization(organizationDetailsByIdResponse.data.services);

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            getOrganizationDetailsByIdTask = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CALL_PERMISSION_CONTACT_PERSON) {
            for (int j = 0; j < permissions.length; j++) {
                String permission = permissions[j];
                int result = grantResults[j];
                if (permission.equals(Manifest.permission.CALL_PHONE)) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        Utilities.makeCall(this, contactPersonNumber);
                    }
                }
            }
        } else if (requestCode == REQUEST_CALL_PERMISSION_ALTERNATE_CONTACT_PERSON) {
            for (int j = 0; j < permissions.length; j++) {
                String permission = permissions[j];
                int result = grantResults[j];
                if (permission.equals(Manifest.permission.CALL_PHONE)) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        Utilities.makeCall(this, alternateContactPersonNumber);
                    }
                }
            }
        }
    }
}

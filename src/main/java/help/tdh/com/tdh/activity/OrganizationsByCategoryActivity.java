/*
 * Lists the organizations of one category. The list comes first from the local database and is
 * then refreshed from the backend. onCreate turns the intent extra into a capitalized category
 * name and sets the title from it. Each onResume forces the cursor loader to query the database.
 * Each finished load fills the in-memory list and starts an HTTP sync unless one is already
 * running. The sync response is parsed with Gson and written back to the database. The search box
 * filters the in-memory list without touching the database.
 */
package help.tdh.com.tdh.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import help.tdh.com.tdh.R;
import help.tdh.com.tdh.adapter.OrganizationListByCategoryNameAdapter;
import help.tdh.com.tdh.api.GenericHttpResponse;
import help.tdh.com.tdh.api.HttpRequestGetAsyncTask;
import help.tdh.com.tdh.api.HttpResponseListener;
import help.tdh.com.tdh.database.DBConstants;
import help.tdh.com.tdh.database.DataHelper;
import help.tdh.com.tdh.database.SQLiteCursorLoader;
import help.tdh.com.tdh.model.organization.OrganizationCategoryMapper;
import help.tdh.com.tdh.model.organization.OrganizationItem;
import help.tdh.com.tdh.model.organization.OrganizationListByCategoryNameResponse;
import help.tdh.com.tdh.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class OrganizationsByCategoryActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        HttpResponseListener, SearchView.OnQueryTextListener {

    /**
     * Intent extra key for the category name; callers must supply a non-empty value, because
     * onCreate calls substring on it.
     */
    public static final String ORGANIZATION_CATEGORY = "ORGANIZATION_CATEGORY";
    private final int ORGANIZATION_LIST_BY_CATEGORY_QUERY_LOADER = 0;

    private OrganizationListByCategoryNameResponse organizationListByCategoryNameResponse;
    private OrganizationListByCategoryNameAdapter organizationListByCategoryNameAdapter;

    private List<OrganizationItem> organizationItems;
    private List<OrganizationItem> searchedItems;
    private String organizationCategory;

    private RecyclerView organizationRecyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private TextView emptyListTextView;

    private ProgressDialog mProgressDialog;
    private HttpRequestGetAsyncTask getOrganizationListByCategoryTask = null;
    /**
     * Row count from the last database load. It is written on the loader's background thread and
     * read on the main thread. The main thread uses it to decide whether to show the progress
     * dialog and whether the server data needs writing.
     */
    private int organizationCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_organization_list_by_category);

        organizationItems = new ArrayList<>();
        searchedItems = new ArrayList<>();

        Intent intent = getIntent();

        organizationCategory = intent.getStringExtra(ORGANIZATION_CATEGORY);
        // Normalizes the extra to an initial capital with the rest lower case, e.g. "HEALTH" or
        // "health" both become "Health". Both the title lookup and the database queries use this
        // form.
        organizationCategory = organizationCategory.substring(0, 1).toUpperCase()
                + organizationCategory.substring(1).toLowerCase();
        String organizationCategoryName = OrganizationCategoryMapper.getOrganizationCategoryName(this, organizationCategory);
        setTitle(organizationCategoryName);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initializeViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initLoader reuses an existing loader with this id, so forceLoad is what makes every
        // resume query the database again.
        getSupportLoaderManager().initLoader(ORGANIZATION_LIST_BY_CATEGORY_QUERY_LOADER, null, this).forceLoad();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView =
                (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.menu_title_search));
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_search:
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        getSupportLoaderManager().destroyLoader(ORGANIZATION_LIST_BY_CATEGORY_QUERY_LOADER);
        if (getOrganizationListByCategoryTask != null) {
            getOrganizationListByCategoryTask.cancel(true);
        }
        // Safe to call here only because initializeViews always creates the dialog during
        // onCreate.
        mProgressDialog.dismiss();
        super.onDestroy();
    }

    private void initializeViews(){
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setCancelable(false);

        emptyListTextView = findViewById(R.id.empty_list_text);

        organizationRecyclerView = findViewById(R.id.list_organization);
        layoutManager = new LinearLayoutManager(this);
        organizationRecyclerView.setLayoutManager(layoutManager);
        // The adapter starts with no data; populateOrganizationList supplies rows once the loader
        // finishes.
        organizationListByCategoryNameAdapter = new OrganizationListByCategoryNameAdapter(this, null);
        organizationRecyclerView.setAdapter(organizationListByCategoryNameAdapter);
    }

    private void syncOrganizationsByCategoryName(){
        // Prevents overlapping requests only. The field is cleared when a response is handled, so
        // a later load starts a fresh sync.
        if(getOrganizationListByCategoryTask != null){
            return;
        }
        // The blocking dialog appears only when the local table had no rows for this category;
        // otherwise cached rows stay visible while the sync runs.
        if(organizationCount == 0) {
            mProgressDialog.show();
        }
        // The backend URL needs the numeric category id, which is looked up from the normalized
        // category name.
        int organizationCategoryID = DataHelper.getInstance(this).getOrganizationCategoryIdByCategoryName(organizationCategory);
        String url = "https://backend.example/api/v1/"+
                Constants.getOrganizationListByCategoryURL(organizationCategoryID);
        // The command constant is carried into the response, where httpResponseReceiver matches on
        // it.
        getOrganizationListByCategoryTask = new HttpRequestGetAsyncTask(Constants.COMMAND_GET_ORGANIZATIONS_BY_CATEGORY_NAME,
                url, this, false);
        getOrganizationListByCategoryTask.mHttpResponseListener = this;
        getOrganizationListByCategoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        return new SQLiteCursorLoader(this) {
            @Override
            public Cursor loadInBackground() {
                Cursor data = DataHelper.getInstance(OrganizationsByCategoryActivity.this).getOrganizationMinimalListByCategoryName(organizationCategory);
                if (data != null) {
                    // Records the count for the sync logic and watches the minimal-organization
                    // table URI, so the loader is tied to changes on that table.
                    organizationCount = data.getCount();
                    registerContentObserver(data, DBConstants.DB_TABLE_ORGANIZATION_MINIMAL_URI);
                }
                return data;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // This only ever hides the empty-list text; nothing in this class shows it again.
        if(data != null && data.getCount() > 0){
            emptyListTextView.setVisibility(View.GONE);
        }
        populateOrganizationList(data);

        // Runs after every finished load, so a database write from the sync can be followed by
        // another load and another sync.
        syncOrganizationsByCategoryName();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void populateOrganizationList(Cursor cursor){
        if(cursor != null) {
            // Rebuilds the full list on each load so that searches always filter the latest rows;
            // reads the "id" and "name" columns of each row.
            organizationItems = new ArrayList<>();
            while (cursor.moveToNext()) {
                OrganizationItem item = new OrganizationItem(
                        cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("name")));
                organizationItems.add(item);
            }
            updateList(organizationItems);
        }
    }

    private void updateList(List<OrganizationItem> searchedOrganizationItems){
        organizationListByCategoryNameAdapter.refreshOrganizationList(searchedOrganizationItems);
    }

    @Override
    public void httpResponseReceiver(GenericHttpResponse result, boolean exitOnFailure) {
        if(mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }

        // A null result or an internal-error or not-found status ends the request without parsing.
        // The task field is cleared so the next load can retry.
        if(result==null||result.getStatus() == Constants.HTTP_RESPONSE_STATUS_INTERNAL_ERROR
                ||result.getStatus() == Constants.HTTP_RESPONSE_STATUS_NOT_FOUND){
            getOrganizationListByCategoryTask = null;
            return;
        }

        // LOWER_CASE_WITH_UNDERSCORES maps JSON keys such as "category_id" onto Java fields such
        // as categoryId.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        if(result.getApiCommand().equals(Constants.COMMAND_GET_ORGANIZATIONS_BY_CATEGORY_NAME)){
            if (result.getStatus() == Constants.HTTP_RESPONSE_STATUS_OK) {

                try {
                    organizationListByCategoryNameResponse = gson.fromJson(result.getJsonString(), OrganizationListByCategoryNameResponse.class);
                    if (organizationListByCategoryNameResponse.data.size() > 0) {
                        emptyListTextView.setVisibility(View.GONE);
                    }
                    // Writes only when the server count differs from the local count. For example,
                    // 12 rows locally and 12 from the server skip the write even if names changed.
                    if(organizationCount != organizationListByCategoryNameResponse.data.size()) {
                        DataHelper.getInstance(this).createOrganizationMinimals(organizationListByCategoryNameResponse.data, organizationCategory);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Cleared only when the command matches; a response for any other command leaves the
            // task field set.
            getOrganizationListByCategoryTask = null;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Case-insensitive substring match on the name, e.g. "care" matches "Child Care Centre".
        // An empty query matches every item because contains("") is true.
        searchedItems = new ArrayList<>();
        for(OrganizationItem organizationItem : organizationItems){
            if(organizationItem.name.toLowerCase().contains(query.toLowerCase())){
                searchedItems.add(organizationItem);
            }
        }
        updateList(searchedItems);
        // Returning false lets the SearchView carry out its default submit handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Same filter as on submit, re-run on every keystroke against the full list from the last
        // load.
        searchedItems = new ArrayList<>();
        for(OrganizationItem organizationItem : organizationItems){
            if(organizationItem.name.toLowerCase().contains(newText.toLowerCase())){
                searchedItems.add(organizationItem);
            }
        }
        updateList(searchedItems);
        return false;
    }
}

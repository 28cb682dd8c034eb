/*
 * Shows the blog list from the local database and tops it up from the server. A cursor loader
 * queries all posts in the background. onLoadFinished records how many rows are cached, starts one
 * GET request through syncBlog and hands the cursor to the adapter. httpResponseReceiver parses
 * the reply and writes the entries through DataHelper only when the server returns more posts than
 * are cached. The progress dialog is shown only while nothing is cached, and a running request is
 * cancelled in onDestroy.
 */
package help.tdh.com.tdh.activity;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import help.tdh.com.tdh.R;
import help.tdh.com.tdh.adapter.BlogListAdapter;
import help.tdh.com.tdh.api.GenericHttpResponse;
import help.tdh.com.tdh.api.HttpRequestGetAsyncTask;
import help.tdh.com.tdh.api.HttpResponseListener;
import help.tdh.com.tdh.database.DBConstants;
import help.tdh.com.tdh.database.DataHelper;
import help.tdh.com.tdh.database.SQLiteCursorLoader;
import help.tdh.com.tdh.model.blog.GetBlogListResponse;
import help.tdh.com.tdh.util.Constants;

public class BlogListActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, HttpResponseListener {

    private ProgressDialog mProgressDialog;

    private TextView emptyListTextView;
    private RecyclerView blogListRecyclerView;
    private RecyclerView.LayoutManager layoutManager;

    private BlogListAdapter blogListAdapter;

    private final int BLOG_LIST_QUERY_LOADER = 0; //Ensure to use this constant as loader id in this class

    private HttpRequestGetAsyncTask getBlogListTask = null;
    private GetBlogListResponse getBlogListResponse;
    /**
     * Rows in the last loaded cursor. It stays 0 until a non-empty cursor arrives and is compared
     * with the size of the server's list.
     */
    private int blogNumberCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blog_list);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initializeViews();

        // forceLoad makes the loader run its query right away.
        getSupportLoaderManager().initLoader(BLOG_LIST_QUERY_LOADER, null, this).forceLoad();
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
        getSupportLoaderManager().destroyLoader(BLOG_LIST_QUERY_LOADER);
        // cancel(true) also interrupts the worker thread if the request is still running.
        if (getBlogListTask != null) {
            getBlogListTask.cancel(true);
        }
        mProgressDialog.dismiss();
        super.onDestroy();
    }

    private void initializeViews() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setCancelable(false);


        emptyListTextView = findViewById(R.id.empty_list_text);

        blogListRecyclerView = findViewById(R.id.list_blog);
        layoutManager = new LinearLayoutManager(this);
        blogListRecyclerView.setLayoutManager(layoutManager);
        // Starts with no cursor; populateBlogList fills it once the loader delivers.
        blogListAdapter = new BlogListAdapter(this, null);
        blogListRecyclerView.setAdapter(blogListAdapter);

    }

    private void syncBlog() {
        // onLoadFinished calls this on every delivery; the check keeps one request in flight until
        // the response clears the field.
        if (getBlogListTask != null) {
            return;
        }

        if (blogNumberCount == 0) {
            mProgressDialog.show();
        }

        // The false flag is handed back as exitOnFailure, which this class's receiver ignores.
        getBlogListTask = new HttpRequestGetAsyncTask(
                Constants.COMMAND_GET_BLOG,
                "https://cms.blogservice.example/api/v1/blogs",
                this,
                false);

        getBlogListTask.mHttpResponseListener = this;

        getBlogListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        return new SQLiteCursorLoader(this) {
            @Override
            public Cursor loadInBackground() {
                Cursor cursor = DataHelper.getInstance(BlogListActivity.this).getAllBlog();
                //To get notification when there are changes in DB_TABLE_BLOG table
                if (cursor != null) {
                    registerContentObserver(cursor, DBConstants.DB_TABLE_BLOG_URI);
                }
                return cursor;
            }
        };

    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {

        // A null or empty cursor leaves the empty-list text as it was and the count at 0, so
        // syncBlog shows the progress dialog.
        if(cursor != null && cursor.getCount() > 0){
            emptyListTextView.setVisibility(View.GONE);
            blogNumberCount = cursor.getCount();
        }
        // Sync starts before the adapter refresh; the count must already be set so that the dialog
        // decision uses it.
        syncBlog();
        populateBlogList(cursor);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    private void populateBlogList(Cursor cursor){
        blogListAdapter.refreshBlogList(cursor);
    }

    @Override
    public void httpResponseReceiver(GenericHttpResponse result, boolean exitOnFailure) {

        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        // On null, internal error or not found the field is cleared so a later load can retry;
        // nothing is shown to the user.
        if (result == null || result.getStatus() == Constants.HTTP_RESPONSE_STATUS_INTERNAL_ERROR
                || result.getStatus() == Constants.HTTP_RESPONSE_STATUS_NOT_FOUND) {
            getBlogListTask = null;
            return;
        }

        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();

        if (result.getApiCommand().equals(Constants.COMMAND_GET_BLOG)) {

            if (result.getStatus() == Constants.HTTP_RESPONSE_STATUS_OK) {
                try {
                    getBlogListResponse = gson.fromJson(result.getJsonString(), GetBlogListResponse.class);

                    // Entries are written only when the reply is longer than the cache. With 3
                    // cached and 5 returned they are written; with 5 and 5, or an empty reply,
                    // nothing is written.
                    if(getBlogListResponse.data.size() > 0){
                        emptyListTextView.setVisibility(View.GONE);
                        if(blogNumberCount < getBlogListResponse.data.size())
                            DataHelper.getInstance(this).createBlogEntries(getBlogListResponse);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Also reached after a parse exception is printed, so the field is cleared either way.
            getBlogListTask = null;
        }
    }


}

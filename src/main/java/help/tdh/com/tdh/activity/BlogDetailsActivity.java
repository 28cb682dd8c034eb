/*
 * Shows one blog post, first from the local database and then refreshed from the server. onCreate
 * reads the id and title from the intent extras and starts a cursor loader. When the loader
 * finishes, populateBlogDetails fills the title, HTML body and image from a new query by id, and
 * syncBlogDetails starts one GET request. The reply reaches httpResponseReceiver, which parses it,
 * stores it through DataHelper and repaints the views from the database. blogDetailsCount, set by
 * the loader, decides whether a blocking progress dialog is shown while the request runs.
 */
package help.tdh.com.tdh.activity;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.bumptech.glide.Glide;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import help.tdh.com.tdh.R;
import help.tdh.com.tdh.api.GenericHttpResponse;
import help.tdh.com.tdh.api.HttpRequestGetAsyncTask;
import help.tdh.com.tdh.api.HttpResponseListener;
import help.tdh.com.tdh.database.DBConstants;
import help.tdh.com.tdh.database.DataHelper;
import help.tdh.com.tdh.database.SQLiteCursorLoader;
import help.tdh.com.tdh.model.blog.BlogDetailsResponse;
import help.tdh.com.tdh.util.Constants;
import help.tdh.com.tdh.util.Utilities;

@SuppressWarnings("ConstantConditions")
public class BlogDetailsActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, HttpResponseListener {
    private ProgressDialog mProgressDialog;
    private HttpRequestGetAsyncTask getBlogByIdTask = null;
    /**
     * The same id is passed to initLoader in onCreate and to destroyLoader in onDestroy, so both
     * act on the one loader.
     */
    private final int BLOG_DETAILS_BY_BLOG_ID_QUERY_LOADER = 0; //Ensure to use this constant as loader id in this class
    private BlogDetailsResponse blogDetailsResponse;
    /**
     * Row count from the last background query. Zero makes syncBlogDetails show the progress
     * dialog, since there is nothing cached to look at in the meantime.
     */
    private int blogDetailsCount = 0;
    private int blogId;
    private String blogTitle;
    private String blogImageUrl;

    private TextView blogTitleTextView;
    private TextView blogContentTextView;
    private ImageView blogImageView;

    public static final String BLOG_ID = "BLOG_ID";
    public static final String BLOG_TITLE = "BLOG_TITLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blog_details);

        // getExtras() is dereferenced directly, so the extras must be present; a missing BLOG_ID
        // reads as 0.
        blogId = getIntent().getExtras().getInt(BLOG_ID);
        blogTitle = getIntent().getExtras().getString(BLOG_TITLE);
        setTitle(blogTitle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before the loader starts, because onLoadFinished and httpResponseReceiver use
        // the progress dialog and text views it creates.
        initializeViews();

        // forceLoad makes the loader run its background query right away.
        getSupportLoaderManager().initLoader(BLOG_DETAILS_BY_BLOG_ID_QUERY_LOADER, null, this).forceLoad();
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
        getSupportLoaderManager().destroyLoader(BLOG_DETAILS_BY_BLOG_ID_QUERY_LOADER);
        // The dialog is dismissed before the window goes away. It is always created in
        // initializeViews, so it is non-null here.
        mProgressDialog.dismiss();
        super.onDestroy();
    }

    private void initializeViews() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setCancelable(false);

        blogTitleTextView = findViewById(R.id.blog_details_title);
        blogContentTextView = findViewById(R.id.blog_details_content);
        blogImageView = findViewById(R.id.blog_details_image);

    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        return new SQLiteCursorLoader(this) {
            @Override
            public Cursor loadInBackground() {
                // Runs on the loader's worker thread; the count is saved for syncBlogDetails.
                Cursor cursor = DataHelper.getInstance(BlogDetailsActivity.this).getBlogDetailsById(blogId);
                //To get notification when there are changes in DB_TABLE_BLOG table
                if (cursor != null) {
                    blogDetailsCount = cursor.getCount();
                    registerContentObserver(cursor, DBConstants.DB_TABLE_BLOG_URI);
                }
                return cursor;
            }
        };
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // The cached copy shows at once. An empty cursor means nothing is cached for this id, so a
        // failed fetch offers to exit because there is nothing to show.
        populateBlogDetails();
        // Example: with no cached row the count is 0, so exitOnFailure is true. With one cached
        // row it is false, and a failed fetch leaves the cached copy on screen.
        boolean exitOnFailure = cursor.getCount() ==0;
        syncBlogDetails(exitOnFailure);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }

    private void populateBlogDetails(){
        // Queries by id again rather than using the loader's cursor, so it can also run after the
        // server copy is written; this cursor is closed at the end.
        Cursor cursor = DataHelper.getInstance(this).getBlogDetailsById(blogId);
        if(cursor != null && cursor.getCount() >= 1) {
            // A missing column gives index -1 and getString throws. Any such exception is printed
            // and the views keep their previous content, while the close below still runs.
            try {
                cursor.moveToFirst();
                String blogTitle = cursor.getString(cursor.getColumnIndex("title"));
                String blogImageUrl = cursor.getString(cursor.getColumnIndex("image"));
                blogTitleTextView.setText(blogTitle);

                // From API 24 the compact mode with paragraph line breaks is used; older versions
                // use the one-argument form. The styled text keeps its links clickable.
                CharSequence content = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                        Html.fromHtml(cursor.getString(cursor.getColumnIndex("content")), Html.FROM_HTML_MODE_COMPACT|
                                Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH) :
                        Html.fromHtml(cursor.getString(cursor.getColumnIndex("content")));
                blogContentTextView.setText(content);
                blogContentTextView.setClickable(true);
                // Without a movement method, the links in the styled text would not respond to
                // taps.
                blogContentTextView.setMovementMethod(LinkMovementMethod.getInstance());

                // The same drawable is the placeholder while loading and the image on a load
                // error; dontAnimate shows the result without a transition.
                Glide.with(this)
                        .load(blogImageUrl)
                        .placeholder(R.drawable.no_image_blog)
                        .centerCrop()
                        .error(R.drawable.no_image_blog)
                        .dontAnimate()
                        .into(blogImageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    private void syncBlogDetails(boolean exitOnFailure) {
        // Allows one request at a time; the field is cleared in httpResponseReceiver when a
        // response is handled.
        if (getBlogByIdTask != null) {
            return;
        }

        if(blogDetailsCount == 0) {
            mProgressDialog.show();
        }

        getBlogByIdTask = new HttpRequestGetAsyncTask(
                Constants.COMMAND_GET_BLOG_BY_ID,
                "https://cms.blogservice.example/api/v1/blogs/" + blogId,
                this,
                exitOnFailure);

        getBlogByIdTask.mHttpResponseListener = this;

        // The thread pool executor lets this request run alongside other AsyncTasks rather than
        // waiting in the default serial queue.
        getBlogByIdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void updateBlogDetailsTableAndRefreshViews(BlogDetailsResponse blogDetailsResponse){
        DataHelper.getInstance(this).createBlogDetails(blogDetailsResponse);
        populateBlogDetails();
    }

    @Override
    public void httpResponseReceiver(GenericHttpResponse result, boolean exitOnFailure) {

        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        // On null, internal error or not found the request is over, so the field is cleared to
        // allow a later retry. The exit dialog appears only when nothing was cached.
        if (result == null || result.getStatus() == Constants.HTTP_RESPONSE_STATUS_INTERNAL_ERROR
                || result.getStatus() == Constants.HTTP_RESPONSE_STATUS_NOT_FOUND) {
            getBlogByIdTask = null;
            if(exitOnFailure)
                Utilities.showExitApplicationDialogue(this);
            return;
        }

        // Underscored naming maps a JSON key such as image_url onto a Java field named imageUrl.
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();

        // Only an OK result is parsed and saved; other statuses just clear the task. A parse or
        // database exception is printed and leaves the screen as it was.
        if (result.getApiCommand().equals(Constants.COMMAND_GET_BLOG_BY_ID)) {

            if (result.getStatus() == Constants.HTTP_RESPONSE_STATUS_OK) {
                try {
                    blogDetailsResponse = gson.fromJson(result.getJsonString(), BlogDetailsResponse.class);
                    updateBlogDetailsTableAndRefreshViews(blogDetailsResponse);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            getBlogByIdTask = null;
        }
    }
}

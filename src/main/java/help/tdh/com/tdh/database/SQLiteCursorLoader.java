/*
 * Base loader that runs a subclass's cursor query off the UI thread and keeps the last result
 * cached for the UI. The Loader lifecycle calls drive it: onStartLoading hands back the cached
 * cursor or forces a load, deliverResult swaps in the new cursor and closes the old one, and
 * onReset and onCanceled close cursors that no one will receive. registerContentObserver ties a
 * loaded cursor to a content URI, so a notifyChange such as those sent by DataHelper's create
 * methods marks the content changed and triggers a reload. The query fields are only stored and
 * dumped; loadInBackground decides how to use them.
 */
package help.tdh.com.tdh.database;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Arrays;

public abstract class SQLiteCursorLoader extends AsyncTaskLoader<Cursor> {
    private Cursor mCursor;
    /**
     * Loader's ForceLoadContentObserver. On a change it calls onContentChanged, which reloads at
     * once if the loader is started and otherwise sets the flag that onStartLoading reads through
     * takeContentChanged.
     */
    private final Loader<Cursor>.ForceLoadContentObserver mObserver = new ForceLoadContentObserver();
    private Uri mUri;
    private String[] mProjection;
    private String mSelection;
    private String[] mSelectionArgs;
    private String mSortOrder;


    /**
     * Registers content observer for cascade updating
     */
    public void registerContentObserver(Cursor cursor, Uri uri) {
        // Applies to the cursor built in loadInBackground. Both steps are needed: the observer
        // reacts to changes, and the notification URI lets the resolver's notifyChange on that URI
        // reach the cursor.
        cursor.registerContentObserver( mObserver );
        cursor.setNotificationUri(getContext().getContentResolver(), uri );
    }

    /* Runs on the UI thread */
    @Override
    public void deliverResult( Cursor cursor) {
        try {
            // After a reset nothing will consume the cursor, so it is closed here.
            if (isReset()) {
                // An async query came in while the loader is stopped
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }

            Cursor oldCursor = mCursor;
            // Cached even while stopped, so onStartLoading can deliver it again without a new
            // query.
            mCursor = cursor;

            if (isStarted()) {
                super.deliverResult(cursor);
            }

            // The old cursor is closed only after the new one is delivered. It is not closed when
            // it is the same object, as happens when onStartLoading delivers the cached cursor
            // again.
            if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
                oldCursor.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public SQLiteCursorLoader( Context context ) {
        super( context );
    }

    public SQLiteCursorLoader( Context context, Uri uri, String[] projection,
                               String selection, String[] selectionArgs, String sortOrder ) {
        super( context );
        mUri = uri;
        mProjection = projection;
        mSelection = selection;
        mSelectionArgs = selectionArgs;
        mSortOrder = sortOrder;
    }

    @Override
    protected void onStartLoading() {
        if ( mCursor != null ) {
            deliverResult( mCursor );
        }
        // Reloads when a change arrived while stopped or nothing is cached; otherwise the cursor
        // just delivered stands.
        if ( takeContentChanged() || mCursor == null ) {
            forceLoad();
        }
    }

    // Must be called from the UI thread
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }


    @Override
    public void onCanceled( Cursor cursor ) {
        // A cancelled load's cursor is never delivered, so this method is the last to hold it.
        if ( cursor != null && ! cursor.isClosed() ) {
            cursor.close();
        }
    }


    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // After a reset the cached cursor is closed and dropped. Because mCursor is then null, the
        // next start queries afresh.
        if ( mCursor != null && ! mCursor.isClosed() ) {
            mCursor.close();
        }
        mCursor = null;
    }

    public Uri getUri() {
        return mUri;
    }

    public void setUri( Uri uri ) {
        mUri = uri;
    }

    public String[] getProjection() {
        return mProjection;
    }

    public void setProjection( String[] projection ) {
        mProjection = projection;
    }

    public String getSelection() {
        return mSelection;
    }

    public void setSelection( String selection ) {
        mSelection = selection;
    }

    public String[] getSelectionArgs() {
        return mSelectionArgs;
    }

    public void setSelectionArgs( String[] selectionArgs ) {
        mSelectionArgs = selectionArgs;
    }

    public String getSortOrder() {
        return mSortOrder;
    }

    public void setSortOrder( String sortOrder ) {
        mSortOrder = sortOrder;
    }

    @Override
    public void dump( String prefix, FileDescriptor fd, PrintWriter writer, String[] args ) {
        super.dump( prefix, fd, writer, args );
        writer.print( prefix );
        writer.print( "mUri=" );
        writer.println( mUri );
        writer.print( prefix );
        writer.print( "mProjection=" );
        writer.println( Arrays.toString( mProjection ) );
        writer.print( prefix );
        writer.print( "mSelection=" );
        writer.println( mSelection );
        writer.print( prefix );
        writer.print( "mSelectionArgs=" );
        writer.println( Arrays.toString( mSelectionArgs ) );
        writer.print( prefix );
        writer.print( "mSortOrder=" );
        writer.println( mSortOrder );
        writer.print( prefix );
        writer.print( "mCursor=" );
        writer.println( mCursor );
    }

    @Override
    public abstract Cursor loadInBackground();

    private class CursorLoaderContentObserver extends ContentObserver {
        public CursorLoaderContentObserver() {
            super( new Handler() );
        }

        @Override
        public void onChange( boolean selfChange ) {
            onContentChanged();
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }
    }
}

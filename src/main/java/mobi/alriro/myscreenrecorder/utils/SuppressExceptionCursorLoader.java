/*
 * A cursor loader that runs a content-resolver query on a background thread, delivers the
 * resulting cursor, and reloads when that cursor's content changes. Query failures are printed and
 * turned into a null result instead of being thrown. A cancellation signal created under the
 * object lock lets cancelLoadInBackground abort a running query. The loader keeps exactly one
 * cached cursor: a new result replaces it, and the old one is closed after the new one has been
 * delivered.
 */
package mobi.alriro.myscreenrecorder.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.content.ContentResolverCompat;
import androidx.core.os.CancellationSignal;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

public class SuppressExceptionCursorLoader extends AsyncTaskLoader<Cursor> {

    /**
     * This observer is registered on each loaded cursor, so a change to the underlying data forces
     * a new load.
     */
    final Loader.ForceLoadContentObserver forceLoadObserver = new Loader.ForceLoadContentObserver();

    Uri uri;
    String[] projection;
    String selection;
    String[] selectionArgs;
    String sortOrder;

    Cursor cursor;
    CancellationSignal cancellationSignal;

    public SuppressExceptionCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context);
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }

    @Override
    public void cancelLoadInBackground() {
        super.cancelLoadInBackground();

        // This lock is shared with loadInBackground, which creates and clears the signal under the
        // same monitor, so the cancel never races with a signal being swapped.
        synchronized (this) {
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
            }
        }
    }

    @Override
    public void onCanceled(Cursor cursor) {
        // A result that finishes after its load was cancelled is never delivered, so it is closed
        // here.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();

        // The load is stopped before the cached cursor is closed, so a query still in flight does
        // not deliver into a reset loader.
        onStopLoading();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        cursor = null;
    }

    @Override
    protected void onStartLoading() {
        // A cached cursor is handed over at once; a new query runs only when the content has
        // changed or nothing is cached yet.
        if (cursor != null) {
            deliverResult(cursor);
        }

        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void deliverResult(Cursor data) {
        if (isReset()) {
            // An async query came in while the loader is stopped
            if (data != null) {
                data.close();
            }

            return;
        }

        // The new cursor is stored and delivered before the old one is closed, and the old one is
        // skipped when it is the same object as the new one.
        Cursor oldCursor = cursor;
        cursor = data;

        if (isStarted()) {
            super.deliverResult(data);
        }

        if (oldCursor != null && oldCursor != data && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    public Cursor loadInBackground() {
        synchronized (this) {
            // A cancel that arrived before the query began ends the load without touching the
            // resolver.
            if (isLoadInBackgroundCanceled()) {
                return null;
            }

            cancellationSignal = new CancellationSignal();
        }

        try {
            Cursor cursor = ContentResolverCompat.query(getContext().getContentResolver(), uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
            if (null != cursor) {
                try {
                    cursor.getCount();// ensure the cursor window is filled
                    cursor.registerContentObserver(forceLoadObserver);
                } catch (RuntimeException e) {
                    cursor.close();
                    cursor = null;
                }
            }
            return cursor;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // The signal is cleared in every outcome, so a later cancel cannot reach a finished
            // query.
            synchronized (this) {
                cancellationSignal = null;
            }
        }
        return null;
    }
}

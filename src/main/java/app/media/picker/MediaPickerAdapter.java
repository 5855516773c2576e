/*
 * Cursor-backed adapter that shows a grid of media thumbnails, each with share and delete buttons.
 * newView inflates a square cell one third of the screen wide and stores its ItemViewHolder both
 * in the view's tag and in a holders list. bindView reads the row's Uri as a video or an image
 * according to viewType, resets the thumbnail and asks the shared BitmapCache for the bitmap. The
 * bitmap arrives through a callback that setBitmapIfMatches applies only if the holder still shows
 * that Uri. Button taps pass the row's Uri to the ItemActionListener, and releaseHolders recycles
 * every thumbnail created.
 */
package app.media.picker;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.RelativeLayout;

import app.recorder.support.BitmapCache;

import util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import cursor.MediaCursorUtils;

import mobi.alriro.myscreenrecorder.widgets.CircleImageView;

import image.ImageRecycler;

import vn.tungdx.mediapicker.MediaOptions;

@SuppressWarnings("deprecation")
public class MediaPickerAdapter extends CursorAdapter implements
        AbsListView.RecyclerListener {
    private int pendingCount = 0;
    private ItemActionListener listener;
    private int viewType;
    private RelativeLayout.LayoutParams itemParams;
    private AbsListView.LayoutParams gridItemParams;
    private BitmapCache imageLoader;
    private int columnCount = 0;
    private MediaOptions mediaOptions;
    private Handler mainHandler = new Handler();
    private List<ItemViewHolder> holders;
    private List itemList;

    /**
     * A reused row view can be rebound to another Uri before its load finishes. Comparing against
     * holder.uri drops such stale results, and a recycled bitmap is never set.
     */
    private static void setBitmapIfMatches(ItemViewHolder holder, Uri uri, Bitmap bitmap) {
        if (null != holder.uri && holder.uri.equals(uri) &&
                null != bitmap && !bitmap.isRecycled()) {
            holder.thumbView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ItemViewHolder holder = (ItemViewHolder) view.getTag();

        Uri uri;
        if (viewType == 1) {
            uri = MediaCursorUtils.getVideoUri(cursor);
        } else { // any other type is read as an image
            uri = MediaCursorUtils.getImageUri(cursor);
        }

        // With the cache enabled, the old bitmap is only detached from the view; otherwise the
        // view goes to ImageRecycler to be recycled.
        if (imageLoader.isEnabled()) {
            holder.thumbView.setImageBitmap(null);
        } else {
            ImageRecycler.recycle(holder.thumbView);
        }
        // A fixed drawable resource fills the cell until the load callback replaces it.
        holder.thumbView.setImageResource(2131231208);

        // Every bind asks again, since the image was just cleared; a cached bitmap comes back at
        // once.
        holder.uri = uri;
        boolean requested = imageLoader.loadBitmap(context, uri, bitmap -> setBitmapIfMatches(holder, uri, bitmap));
        // A true result cleared the full cache and loaded nothing, so notifyDataSetChanged binds
        // the rows again, which asks for them anew.
        if (requested) {
            notifyDataSetChanged();
        }

        // Listeners are replaced on every bind, so a tap reports the Uri of the row bound at that
        // moment. The listener is checked at tap time, so taps before setListener do nothing.
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (listener != null) {
                    listener.clickShare(uri);
                }
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (listener != null) {
                    listener.clickDel(uri);
                }
            }
        });

    }

    /**
     * newView adds each holder and nothing else removes them, so this reaches every thumbnail
     * created since the last call.
     */
    public void releaseHolders() {
        for (ItemViewHolder holder : holders) {
            ImageRecycler.recycle(holder.thumbView);
        }
        this.holders.clear();
    }

    public void setViewType(int type) {
        this.viewType = type;
    }

    public MediaPickerAdapter(Context context, Cursor c, int flags,
                              int viewType, int columnCount, MediaOptions mediaOptions) {
        this(context, c, flags, null, viewType, columnCount, mediaOptions);
    }

    public MediaPickerAdapter(Context context, Cursor c, int flags, List itemList, int viewType, int columnCount, MediaOptions mediaOptions) {
        super(context, c, flags);
        this.viewType = viewType;
        this.mediaOptions = mediaOptions;
        // The cell width ignores columnCount: a 1080 px wide screen gives 360 x 360 px cells.
        int itemWidth = DensityUtil.getScreenWidth(context) / 3;
        itemParams = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
        this.columnCount = columnCount;
        gridItemParams = new AbsListView.LayoutParams(itemWidth, itemWidth);
        // All adapters share one cache instance.
        imageLoader = BitmapCache.getInstance();
        holders = new ArrayList<ItemViewHolder>();
        this.itemList = itemList;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ItemViewHolder holder;
        holder = new ItemViewHolder();

        View layout = View.inflate(context, 2131558515, null);
        // 2 dp of padding on each side separates neighbouring cells, and the same 2 dp is the
        // thumbnail's clip radius.
        int padding = DensityUtil.dp2px(context, 2);
        layout.setPadding(padding, padding, padding, padding);
        holder.thumbView = layout.findViewById(2131362819);
        holder.thumbView.setClipOutLines(true);
        holder.thumbView.setClipRadius(DensityUtil.dp2px(context, 2));
        holder.deleteButton = layout.findViewById(2131362032);
        holder.shareButton = layout.findViewById(2131362033);
        RelativeLayout.LayoutParams rs = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        holder.thumbView.setLayoutParams(rs);
        layout.setLayoutParams(gridItemParams);

        // bindView gets the holder for a reused view back from this tag.
        layout.setTag(holder);

        holders.add(holder);

        return layout;
    }

    public class ItemViewHolder {
        CircleImageView thumbView;
        View deleteButton;
        View shareButton;
        /**
         * Uri the row was last bound to; setBitmapIfMatches compares each loaded result against
         * it.
         */
        Uri uri;
    }


    public interface ItemActionListener {
        void clickShare(Uri uri);

        void clickDel(Uri uri);
    }

    public void setListener(ItemActionListener itemActionListener) {
        this.listener = itemActionListener;
    }
}

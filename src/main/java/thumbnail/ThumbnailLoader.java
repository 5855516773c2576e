package thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import bitmap.BitmapLoader;

/**
 * Video thumbnails for list rows, made on a background thread and kept in memory by path.
 */
public class ThumbnailLoader {

    public interface ThumbnailListener {
        /**
         * isAvantBind is true when the thumbnail came from memory, during the call to
         * loadThumbnail; false when it arrives later, on the main thread.
         */
        void onThumbnailLoaded(Bitmap bitmap, boolean isAvantBind);
    }

    private static final int THUMBNAIL_SIZE = 320;
    private static ThumbnailLoader instance;

    private final LruCache<String, Bitmap> cache;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ThumbnailLoader() {
        // An eighth of the heap, counted in bytes.
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static synchronized ThumbnailLoader getInstance() {
        if (instance == null) {
            instance = new ThumbnailLoader();
        }
        return instance;
    }

    /**
     * A failed thumbnail is not kept, and the listener then gets null.
     */
    public void loadThumbnail(Context context, String path, ThumbnailListener listener) {
        Bitmap cached = cache.get(path);
        if (cached != null && !cached.isRecycled()) {
            listener.onThumbnailLoaded(cached, true);
            return;
        }
        executor.execute(() -> {
            Bitmap bitmap = ThumbnailUtil.createThumbnail(path, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
            if (bitmap != null) {
                cache.put(path, bitmap);
            }
            mainHandler.post(() -> listener.onThumbnailLoaded(bitmap, false));
        });
    }

    /**
     * A picture decoded with its longer side at most size. Blocks.
     */
    public static Bitmap loadBitmap(Context context, Uri uri, int size) {
        return BitmapLoader.load(context, uri, size);
    }
}

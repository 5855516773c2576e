/*
 * Builds thumbnail load data for MediaStore video Uris. A load is built only when two checks pass:
 * the requested size counts as thumbnail size, and VideoDecoder.TARGET_FRAME is set to -1. Factory
 * keeps the Context it is given, and each loader stores that context's application context. The
 * Object overloads cast to Uri and delegate to the typed methods.
 */
package app.loader;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.resource.bitmap.VideoDecoder;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;
import com.bumptech.glide.load.data.mediastore.ThumbFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

/**
 * Loader for MediaStore Uris.
 *
 * Only loads when {@link VideoDecoder#TARGET_FRAME} is set to -1.
 */
public class MediaStoreUriLoader implements ModelLoader {
    /**
     * Holding the application context keeps a loader from retaining a shorter-lived context such
     * as an activity.
     */
    private final Context appContext;

    public MediaStoreUriLoader(Context context) {
        this.appContext = context.getApplicationContext();
    }

    private boolean isSizeUnknown(Options options) {
        Long frameTimeMicros = (Long) options.get(VideoDecoder.TARGET_FRAME);
        // The null check must come before the comparison, because unboxing a null Long would
        // throw; an unset frame gives false.
        return frameTimeMicros != null && frameTimeMicros == -1;
    }

    public boolean handles(Uri model) {
        return MediaStoreUtil.isMediaStoreVideoUri(model);
    }

    public ModelLoader.LoadData buildLoadData(Uri model, int width, int height, Options options) {
        // Returning null declines the load. A request above thumbnail size, or one with
        // TARGET_FRAME at 0, gets null, so another loader must handle it.
        if (!MediaStoreUtil.isThumbnailSize(width, height) || !isSizeUnknown(options))
            return null;
        // The cache key is the Uri alone, so the requested width and height do not change it.
        return new ModelLoader.LoadData(new ObjectKey(model), ThumbFetcher
                .buildVideoFetcher(appContext, model));
    }


    @Override
    public boolean handles(Object model) {
        // A model that is not a Uri throws ClassCastException.
        return handles((Uri)model);
    }

    @Override
    public ModelLoader.LoadData buildLoadData(Object model, int width, int height, Options options) {
        return buildLoadData((Uri)model, width, height, options);
    }

    /**
     * Stores the context unchanged; the conversion to the application context happens in the
     * MediaStoreUriLoader constructor.
     */
    public static class Factory implements ModelLoaderFactory {
        private final Context context;

        /**
         * Creates a factory whose loaders use the given {@link Context}.
         *
         * @param context Any {@link Context} implementation.
         */
        public Factory(Context context) {
            this.context = context;
        }

        @Override
        public void teardown() {
            // Do nothing.
        }

        @Override
        public ModelLoader build(MultiModelLoaderFactory multiFactory) {
            return new MediaStoreUriLoader(context);
        }
    }
}

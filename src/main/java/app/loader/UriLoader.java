/*
 * Builds thumbnail load data for MediaStore image Uris, using ThumbFetcher's image fetcher. Unlike
 * the video loader, it has no option check; only the requested size decides. Factory passes its
 * context to each loader, which keeps only the application context. The Object overloads cast to
 * Uri and delegate to the typed methods.
 */
package app.loader;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;
import com.bumptech.glide.load.data.mediastore.ThumbFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

/**
 * Builds thumbnail loads only for Uris where MediaStoreUtil.isMediaStoreImageUri returns true.
 */
public class UriLoader implements ModelLoader {
    private final Context appContext;

    public UriLoader(Context appContext) {
        // getApplicationContext is called on the argument, so a null context throws here.
        this.appContext = appContext.getApplicationContext();
    }

    /**
     * Returns true if this loader can load the given Uri.
     */
    public boolean handles(Uri model) {
        return MediaStoreUtil.isMediaStoreImageUri(model);
    }

    public ModelLoader.LoadData buildLoadData(Uri model, int width, int height, Options options) {
        // Sizes that are not thumbnail-sized yield null, which declines the load and leaves it to
        // other loaders.
        if (!MediaStoreUtil.isThumbnailSize(width, height)) return null;
        // Keyed by the Uri only, so one image requested at two thumbnail sizes shares one key.
        return new ModelLoader.LoadData(new ObjectKey(model), ThumbFetcher
                .buildImageFetcher(appContext, model));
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

    public static class Factory implements ModelLoaderFactory {
        private final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @Override
        public void teardown() {
            // Do nothing.
        }

        @Override
        public ModelLoader build(MultiModelLoaderFactory multiFactory) {
            return new UriLoader(context);
        }
    }
}

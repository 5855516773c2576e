/*
 * Turns GlideUrl models into Glide load data that fetches over HTTP through HttpUrlFetcher. Every
 * loader built by one Factory shares that factory's ModelCache, so equal URLs resolve to a single
 * cached GlideUrl instance. The Object overloads cast to GlideUrl and delegate to the typed
 * methods. buildTypedLoadData first swaps the model for its cached twin, then reads the TIMEOUT
 * option for the fetcher.
 */
package app.loader;

import com.bumptech.glide.load.data.HttpUrlFetcher;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

/**
 * A simple model loader for loading data for {@link GlideUrl} objects.
 * This loader handles the actual network fetches.
 */
public class HttpUrlLoader implements ModelLoader {
    /**
     * Per-request timeout option; when a request's Options do not set it, Glide returns the
     * default of 2500, so the unboxing in buildTypedLoadData gets a value.
     */
    public static final Option TIMEOUT = Option.memory("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);

    /**
     * May be null; buildTypedLoadData then skips deduplication and uses the model as given.
     */
    private final ModelCache modelCache;

    public HttpUrlLoader(ModelCache modelCache) {
        this.modelCache = modelCache;
    }

    /**
     * The default factory for {@link HttpUrlLoader}s.
     */
    public static class Factory implements ModelLoaderFactory {
        /**
         * Created once per factory, so all loaders this factory builds share the same cache
         * entries.
         */
        private final ModelCache modelCache = new ModelCache(500L);

        @Override
        public void teardown() {
            // Do nothing.
        }

        @Override
        public ModelLoader build(MultiModelLoaderFactory multiFactory) {
            return new HttpUrlLoader(modelCache);
        }
    }

    /**
     * Accepts every model.
     */
    public boolean handles(GlideUrl model) {
        return true;
    }

    public ModelLoader.LoadData buildTypedLoadData(GlideUrl model, int width, int height, Options options) {
        // Reuse an equal model that is already cached, or cache this one.
        if (modelCache != null) {
            // Width and height are fixed at 0, so one URL maps to one entry no matter what size is
            // requested.
            GlideUrl result = (GlideUrl) modelCache.get(model, 0, 0);
            if (result == null) {
                modelCache.put(model, 0, 0, model);
            } else {
                model = result;
            }
        }

        int timeout = (Integer) options.get(TIMEOUT);
        return new ModelLoader.LoadData(model, new HttpUrlFetcher(model, timeout));
    }


    @Override
    public boolean handles(Object model) {
        // A model that is not a GlideUrl throws ClassCastException here rather than returning
        // false.
        return handles((GlideUrl) model);
    }

    @Override
    public ModelLoader.LoadData buildLoadData(Object model, int width, int height, Options options) {
        return buildTypedLoadData((GlideUrl) model, width, height, options);
    }
}

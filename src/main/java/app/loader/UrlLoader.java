/*
 * Adapts java.net.URL models by wrapping each one in a GlideUrl. The wrapped model is handed to a
 * GlideUrl-to-InputStream loader, which the Factory obtains from the MultiModelLoaderFactory when
 * it builds this loader. This class does no fetching or caching of its own. Its handles method
 * accepts every URL.
 */
package app.loader;

import java.io.InputStream;
import java.net.URL;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

/**
 * An {@link ModelLoader} for translating arbitrary {@link URL}s into
 * {@link java.io.InputStream}s using an underlying loader for
 * {@link GlideUrl}s.
 */
public class UrlLoader  implements ModelLoader {
    private final ModelLoader urlLoader;

    public UrlLoader(ModelLoader urlLoader) {
        this.urlLoader = urlLoader;
    }

    /**
     * Accepts every URL.
     */
    public boolean handles(URL model) {
        return true;
    }

    public ModelLoader.LoadData buildLoadData(URL model, int width, int height, Options options) {
        // A new GlideUrl is made on each call; the delegate decides whether that model can be
        // loaded and what key it gets.
        return urlLoader.buildLoadData(new GlideUrl(model), width, height, options);
    }

    @Override
    public boolean handles(Object model) {
        // A model that is not a URL throws ClassCastException.
        return handles((URL)model);
    }

    @Override
    public ModelLoader.LoadData buildLoadData(Object model, int width, int height, Options options) {
        return buildLoadData((URL)model, width, height, options);
    }

    /**
     * The default factory for {@link UrlLoader}s.
     */
    public static class Factory implements ModelLoaderFactory {
        @Override
        public void teardown() {
            // Do nothing.
        }

        @Override
        public ModelLoader build(MultiModelLoaderFactory multiFactory) {
            // The delegate is looked up at build time, so whichever GlideUrl-to-InputStream loader
            // is registered then is the one used.
            return new UrlLoader(multiFactory.build(GlideUrl.class, InputStream.class));
        }
    }
}

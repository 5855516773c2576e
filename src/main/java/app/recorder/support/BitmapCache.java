/*
 * Loads bitmaps by Uri off the main thread and hands them to a listener through a Handler, keeping
 * loaded bitmaps in a map keyed by the Uri string. On a miss or a recycled entry, loadBitmap
 * starts a thread that loads through BitmapLoader, stores the result and posts it; on a hit the
 * cached bitmap is posted directly. Once the map holds more than maxEntries, the whole map is
 * recycled and emptied instead of loading. The application's device class raises maxEntries to 256
 * or disables caching, and when disabled every request loads afresh and nothing is stored.
 */
package app.recorder.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import bitmap.BitmapLoadListener;
import bitmap.BitmapLoader;
import util.DensityUtil;

import java.util.LinkedHashMap;

import mobi.alriro.myscreenrecorder.application.MyScreenRecorderApplication;

public class BitmapCache {
    private static BitmapCache instance;

    private int maxEntries = 128;

    private boolean enabled = true;

    private final LinkedHashMap cache;

    private int cacheSize;

    private Handler handler;

    private BitmapCache(){
        // A Handler made without a Looper uses the looper of the calling thread, here whichever
        // thread first calls getInstance, and all listener callbacks are posted to it.
        handler = new Handler();
        cache = new LinkedHashMap();
        cacheSize = computeMaxSize();
        Log.d("tag", "size:" + cacheSize);

        if(MyScreenRecorderApplication.isMediumPhone){
            maxEntries = 256;
        }else if(MyScreenRecorderApplication.isLowPhone){
            enabled = false;
        }
    }

    /**
     * Half the screen width in pixels is the size passed to BitmapLoader; a 1080-pixel-wide screen
     * gives 540.
     */
    private int computeMaxSize() {
        return DensityUtil.getScreenWidth(MyScreenRecorderApplication.context)/2;
    }

    public static BitmapCache getInstance(){
        if(instance == null){
            instance = new BitmapCache();
        }
        return instance;
    }

    /**
     * Recycling frees the memory of each bitmap, so a caller still holding one ends up with a
     * recycled bitmap, which loadBitmap treats as a miss.
     */
    public void clearCache(){
        synchronized (cache){
            for(Object v:cache.values()){
                Bitmap b = (Bitmap) v;
                if(b != null && !b.isRecycled()){
                    b.recycle();
                }
            }
            cache.clear();
        }
    }

    // Returns true when the cache was full and got cleared instead of loading.
    public synchronized boolean loadBitmap(final Context context, final Uri res, final BitmapLoadListener listener){

        if(enabled){
            final Bitmap mapInCache;
            synchronized (cache){
                // The test is strictly greater, so with the default of 128 the clear happens on
                // the request made while 129 entries are stored; that request gets no listener
                // callback.
                if(cache.size() > maxEntries){
                    // clearCache takes the same monitor again, which works because Java locks are
                    // reentrant.
                    clearCache();
                    return true;
                }
                mapInCache = (Bitmap) cache.get(res.toString());
            }
            if(mapInCache == null || mapInCache.isRecycled()){
                new Thread(){
                    public void run(){
                        final Bitmap realBitmap = BitmapLoader.load(context, res, cacheSize);
                        synchronized (cache){
                            // Two concurrent misses for the same Uri both load, and the later put
                            // replaces the earlier bitmap.
                            cache.put(res.toString(), realBitmap);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onBitmapLoaded(realBitmap);
                            }
                        });
                    }
                }.start();
            }else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBitmapLoaded(mapInCache);
                    }
                });
            }
        }else{
            new Thread(){
                public void run(){
                    final Bitmap realBitmap = BitmapLoader.load(context, res, cacheSize);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onBitmapLoaded(realBitmap);
                        }
                    });
                }
            }.start();
        }
        return false;
    }
    public boolean isEnabled(){
        return enabled;
    }
}

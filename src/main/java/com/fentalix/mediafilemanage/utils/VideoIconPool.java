/*
 * Loads video thumbnails into list ImageViews through three tiers: an in-memory map of small
 * crops, PNG files in two per-user folders under the app's files directory, and finally a frame
 * taken from the video itself. Each getBitmap call starts a short thread that checks the memory
 * map, hides the view, then hands a worker task to a five-thread pool that either decodes the
 * cached PNG or extracts, scales, crops, saves and caches a new one. Tasks are registered per view
 * and position in futures so that a newer request or stop() can flag the older one to exit. The
 * view's tag_first_id2 holds the current task's string, and showBitmap on the handler thread drops
 * any result whose tag no longer matches. release() swaps out both maps and recycles the cached
 * bitmaps, while the isStop and releasing flags are polled between steps so that running work
 * bails out early.
 */
package com.fentalix.mediafilemanage.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.fentalix.mediafilemanage.R;

import app.player.GlobalConfig;

import util.DensityUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import video.VideoFrameUtil;

/**
 * 视频缩略图管理:get到缩略图后，优先从本地缓存区域寻找缩略图，如果没有，则尝试从本地进行缩略
 */
public class VideoIconPool
{
    /**
     * Shared instance, created lazily by getSingleton.
     */
    private static VideoIconPool pool;
    /**
     * Memory cache of small crops keyed by getFileKey. It is read and written under the lock on
     * this instance, and putCache relies on its insertion order for eviction. release() replaces
     * it with a new map.
     */
    private LinkedHashMap<String, Bitmap> cacheMap;
    /**
     * Running worker tasks keyed by the ImageView's toString followed by the list position. A new
     * request for the same key flags the previous task to exit before replacing it. Access is
     * synchronized on the map object itself.
     */
    private LinkedHashMap<String, MyRunnable> futures;
    private ExecutorService executorService;
    private Handler handler;
    /**
     * Holds the cropped thumbnails that are sized to the ImageView.
     */
    private String thumbnailCachePath;
    /**
     * Holds the larger scaled frames produced by getScreenVideoThumbnail, named like the small
     * files.
     */
    private String cachePath;
    /**
     * Set by release and cleared by getSingleton. getBitmap and its dispatch thread return early
     * at each check while it is set.
     */
    private boolean isStop;
    /**
     * True only while release() runs. putCache and task registration skip their work while it is
     * set.
     */
    private boolean releasing;
    /**
     * Memory-cache size that triggers eviction in putCache; 70 in debug mode.
     */
    private int poolSize = 128;

    /**
     * Joins the readable file name to the digest in getFileKey.
     */
    private String nameSeparator = "&=&";

    /**
     * 获取到bitmap后，需要更新的UI，比如显示图片
     */
    public interface OnBitmapCropListener {
        /**
         * Runs on the handler thread in place of setImageBitmap, so the receiver decides how to
         * display the bitmap.
         */
        void onBitmapLoadFinish(Bitmap last);
    }

    /**
     * 将获取到的视频宽高，传出去
     */
    public interface OnGetVideoWidthAndHeightListener {
        /**
         * Receives the pixel size of the scaled frame bitmap, either freshly extracted or decoded
         * from the large PNG, posted through the handler.
         */
        void onVideoWidthAndHeight(int width, int height);
    }

    public VideoIconPool(){
        if (GlobalConfig.debugMode)
            poolSize = 70;
        cacheMap = new LinkedHashMap<>();
        futures = new LinkedHashMap<>();
        // The no-argument Handler binds to the constructing thread's Looper, so the first
        // getSingleton call must come from a Looper thread, normally the main thread, for the UI
        // posts to land there.
        handler = new Handler();
        // Worker tasks run on these five threads; each getBitmap dispatch thread is separate from
        // this pool.
        executorService = Executors.newFixedThreadPool(5);
        // Both folders are per user and created up front, so later FileOutputStream calls find
        // their parent directory.
        thumbnailCachePath = GlobalConfig.context.getFilesDir() + File.separator + GlobalConfig.userName + File.separator + "ThumbnailCacheFolder";//小缩略图
        cachePath = GlobalConfig.context.getFilesDir() + File.separator + GlobalConfig.userName + File.separator + "CutThumbnailCacheFolder";//全图

        //如果没有这个图片存储路径，则创建
        File thumbnailFolderFile = new File(thumbnailCachePath);
        if (!thumbnailFolderFile.exists()) {
            thumbnailFolderFile.mkdirs();
        }
        //如果没有这个图片存储路径，则创建
        File cacheFolderFile = new File(cachePath);
        if (!cacheFolderFile.exists()) {
            cacheFolderFile.mkdirs();
        }
    }

    public static VideoIconPool getSingleton() {
        if (pool == null) {
            pool = new VideoIconPool();
        }
        // Every call re-enables loading, undoing a previous release().
        pool.isStop = false;
        return pool;
    }

    /**
     * 清除SD卡中缩略图缓存，此方法需要在后台线程中执行！！
     */
    public synchronized void clearDiskCache() {
        // Only files directly inside the two folders are removed, not the folders themselves. The
        // memory map is left as is.
        deleteCache(thumbnailCachePath);
        deleteCache(cachePath);
    }

    /**
     * 获取大图在本地中的缓存区域
     * @param path
     * @return
     */
    public String getBigBitmapCachePath(String path)
    {
        // Produces the same path as getCacheBigThumbnailPath, for example "/x/clip.mp4" becomes
        // cachePath/"clip&=&<digest>.png".
        String key = getFileKey(path);
        return cachePath + File.separator + key + ".png";
    }

    public void getBitmap(final String path, final ImageView iv, final int position, final boolean isBigBitmap) {
        getBitmap(path, iv, position, isBigBitmap, null, null);
    }

    /**
     * 获取缓存的大缩略图，如果不存在，返回null
     * @param path
     */
    public Bitmap getCacheBigThumbnailBitmap(String path){
        // Returns null if the file is missing or cannot be decoded.
        return getLocalBitmap(new File(getCacheBigThumbnailPath(path)));
    }

    /**
     * 获取缓存的大缩略图path路径，不管是否文件是否已经存在
     * @param path
     */
    public String getCacheBigThumbnailPath(String path) {
        String fileKey = getFileKey(path);
        return cachePath + File.separator + fileKey + ".png";
    }

    /**
     * 文件的大小
     *
     * @param file
     * @return
     */
    public long getFileSize(File file) {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // The size is read from available() on a freshly opened stream. It stays 0 when
                // the file is missing or opening fails, which getScreenVideoThumbnail treats as
                // "skip".
                size = fis.available();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return size;
    }

    /**
     * 读取图片
     *
     * @param file
     */
    public Bitmap getLocalBitmap(File file) {
        Bitmap bitmap = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fis); ///把流转化为Bitmap图片
            fis.close();
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 获取视频的缩略图,如果bitmap被回收，则为null
    public Bitmap getVideoThumbnail(String videoPath, int kind) {
        Bitmap bitmap = null;

        try {
            // kind is passed straight to ThumbnailUtils. Any exception, a null result or a
            // recycled bitmap all end in null.
            bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        return null;
    }

    /**
     * 应用退出时应该尽可能将bitmap回收
     */
    public void release() {
        // The flags are raised before the swap so concurrent loaders stop at their next check.
        isStop = true;
        releasing = true;
        //获取两个map的引用
        LinkedHashMap<String, Bitmap> cModels;
        LinkedHashMap<String, MyRunnable> fModels;
        // The swap happens under the same lock as putCache and the cache lookup in getBitmap, so
        // those see either the old map or the new one. The old maps are emptied outside the lock.
        synchronized (this) {
            cModels = cacheMap;
            fModels = futures;
            //新建
            cacheMap = new LinkedHashMap<>();
            futures = new LinkedHashMap<>();
        }
        //再清空
        if (fModels != null) {
            synchronized (fModels) {
                // Only references are dropped here; tasks already running are not flagged to exit.
                fModels.clear();
            }
        }
        if (cModels != null) {
            for (Map.Entry<String, Bitmap> entry : cModels.entrySet()) {
                Bitmap bitmap = entry.getValue();
                if (bitmap != null && !bitmap.isRecycled()) {
                    // showBitmap checks isRecycled again on the handler thread, so posts still
                    // queued with these bitmaps are skipped.
                    bitmap.recycle();
                }
            }
            cModels.clear();
        }
        releasing = false;
    }

    /**
     * 将bitmap存储在本地小缩略图缓存区域
     */
    public void saveBitmapToLocal(Bitmap mBitmap, String fileName) {
        // Writes into thumbnailCachePath under the given name, replacing any existing file. Null
        // or recycled bitmaps write nothing.
        if (mBitmap == null) {
            return;
        }
        if (mBitmap.isRecycled()) {
            return;
        }
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(new File(thumbnailCachePath + File.separator + fileName)));
            mBitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);//80表示百分之八十质量，如果是100，表示不损失图片质量
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止异步获取缩略图的过程：比如我们在滑动过程中
     *
     * @param iv
     */
    public void stop(ImageView iv) {
        // The position comes from tag_first_id, which the caller must have set. The key built here
        // matches the one getBitmap registers. Flagging only takes effect at the task's next
        // isExit check.
        if (futures == null || iv == null) return;
        if (iv.getTag(R.id.tag_first_id) == null) return;
        if (releasing) return;
        int position = (int) iv.getTag(R.id.tag_first_id);
        LinkedHashMap<String, MyRunnable> mFutures = futures;
        MyRunnable runnable;
        synchronized (mFutures) {
            runnable = mFutures.get(iv.toString() + "" + position);
        }
        if (runnable != null) {
            runnable.setExit(true);
        }
    }

    /**
     * Returns a bitmap only when the view shows a BitmapDrawable; any other drawable gives null.
     */
    private Bitmap getBitmap(ImageView iv) {
        Drawable drawable1 = iv.getDrawable();
        if (drawable1 == null) return null;
        if (!(drawable1 instanceof BitmapDrawable))
            return null;
        return ((BitmapDrawable) drawable1).getBitmap();
    }

    /**
     * Example: "/sdcard/Movies/clip.mp4" becomes "clip&=&" followed by the digest of the full
     * path, so same-named files in different folders stay distinct. ".hidden" has its dot at index
     * 0, so the whole name is kept.
     */
    private String getFileKey(String path) {
        File file = new File(path);
        String fileName = MD5Util.getMD5String(path);
        int index = file.getName().lastIndexOf(".");
        if (index > 0)
            fileName = file.getName().substring(0,index)+nameSeparator+fileName;
        else
            fileName = file.getName()+nameSeparator+fileName;
        return fileName;
    }

    private void setShowAnimToView(View view) {
        if (view != null) {
            // The previous animation is cleared first so it does not linger on a reused view.
            Animation animation = AnimationUtils.loadAnimation(GlobalConfig.context, R.anim.show_video_icon_anim);
            view.clearAnimation();
            view.setAnimation(animation);
        }
    }

    /**
     * 在主线程更新UI，只有tag与当前任务一致时才显示
     */
    private void showBitmap(final Bitmap bitmap, final ImageView imageView, final String tag, final OnBitmapCropListener listener) {
        // The check runs on the handler thread. The tag holds the string of the latest task
        // started for this view, or "" after a memory hit, so results from replaced tasks are
        // dropped. With no view, the bitmap is recycled because nothing will show it.
        handler.post(() -> {
            if (bitmap == null || bitmap.isRecycled()) return;
            if (imageView != null) {
                if (imageView.getTag(R.id.tag_first_id2).equals(tag)) {
                    if (listener != null)
                        listener.onBitmapLoadFinish(bitmap);
                     else {
                        if (!bitmap.isRecycled()) {
                            imageView.setImageBitmap(bitmap);
                        }
                        if (imageView.getVisibility() != View.VISIBLE) {
                            setShowAnimToView(imageView);
                            imageView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {//那么我们自己来回收
                bitmap.recycle();
            }
        });
    }

    /**
     * 在主线程显示内存缓存中的bitmap
     */
    private void showBitmap(final Bitmap bitmap, final ImageView imageView, final OnBitmapCropListener listener) {
        // Used for memory hits without a tag check. The caller sets the tag to "" first, so any
        // earlier task's result is rejected.
        handler.post(() -> {
            if (imageView == null || bitmap == null || bitmap.isRecycled()) return;
            if (listener != null)
                listener.onBitmapLoadFinish(bitmap);
            else {
                if (!bitmap.isRecycled()) {
                    imageView.setImageBitmap(bitmap);
                }
                if (imageView.getVisibility() != View.VISIBLE) {
                    setShowAnimToView(imageView);
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Synchronized on this, the same lock used by the lookup in getBitmap and by the swap in
     * release().
     */
    private synchronized void putCache(final Bitmap bitmap, final String filePath) {
        // releasing is rechecked between steps, so a release that starts mid-eviction abandons the
        // insert.
        if (releasing) return;

        //删除早期数据,这里只能同步删除
        LinkedHashMap<String, Bitmap> mCacheMap = cacheMap;
        // Entries are kept in insertion order, so the first keys are the oldest. The loop takes at
        // most three keys (indexes 0, 1 and 2). With poolSize 128 and 128 entries, three are
        // removed, then the new one is added, leaving 126. A removed bitmap may still be shown in
        // a cell, so it is left to the garbage collector, not recycled.
        if (mCacheMap.size() >= poolSize) {
            Iterator<Map.Entry<String, Bitmap>> it = mCacheMap.entrySet().iterator();
            List<String> keys = new ArrayList<>();
            int index = 0;
            while (!releasing && it.hasNext()) {
                keys.add(it.next().getKey());
                if (index > 1) break;
                index++;
                if (releasing) return;
            }
            for (Object oldKey : keys) {
                if (releasing) return;
                mCacheMap.remove(oldKey);
            }
        }
        if (releasing) return;
        mCacheMap.put(filePath, bitmap);
    }

    /**
     * 删除指定文件夹内所有文件
     *
     * @param path 文件夹完整绝对路径
     */
    private void deleteCache(String path) {
        // listFiles returns null when the folder is missing or not a directory, and nothing is
        // deleted. Subfolders are not descended into.
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file != null) {
                try {
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void getBitmap(final String path, final ImageView iv, final int position, final boolean isBigBitmap, final OnGetVideoWidthAndHeightListener listener) {
        getBitmap(path, iv, position, isBigBitmap, null, listener);
    }

    public void getBitmap(final String path, final ImageView iv, final int position, final boolean isBigBitmap, final OnBitmapCropListener listener) {
        getBitmap(path, iv, position, isBigBitmap, listener, null);
    }

    /**
     * The method returns at once; all work happens on a new thread and then on the executor. The
     * view must stay valid until the posted UI updates run.
     */
    public void getBitmap(final String path, final ImageView iv, final int position, final boolean isBigBitmap, final OnBitmapCropListener listener, final OnGetVideoWidthAndHeightListener widthListener) {
        if (isStop) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isStop) return;//放在最开始，快速滑动列表的时候，我们就能在第一时间结束

                // The same key names the memory entry and both disk files.
                String fileKey = getFileKey(path);

                // Large requests never read or fill the memory map.
                if (!isBigBitmap) {//大图不处理缓存内存
                    //内存缓存中查找是否存在这个key
                    if (releasing) return;
                    Bitmap cachedBitmap;
                    synchronized (VideoIconPool.this) {
                        cachedBitmap = cacheMap.get(fileKey);
                    }
                    if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                        // Setting the tag to "" invalidates any in-flight task for this view, so
                        // its later result cannot overwrite the cached one.
                        iv.setTag(R.id.tag_first_id2, "");
                        showBitmap(cachedBitmap, iv, listener);
                        // For size reporting, the large PNG is decoded just to read its dimensions
                        // and then recycled. Nothing is reported if that file is missing or empty.
                        if (widthListener != null) {
                            //查找本地大图，获取视频宽高
                            File file = new File(cachePath + File.separator + fileKey + ".png");
                            Bitmap bitmap = null;
                            if (file.exists()) {
                                if (file.length() > 0) {
                                    bitmap = getLocalBitmap(file);
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        callWidthListener(widthListener, bitmap.getWidth(), bitmap.getHeight());
                                        bitmap.recycle();
                                        bitmap = null;
                                    }
                                }
                            }
                        }
                        return;
                    }
                }

                //内存缓存中没有这个bitmap：先隐藏ImageView，再判断是否停止，并结束原先的线程
                handler.post(() -> {
                    if (isStop)
                        return;
                    iv.setVisibility(View.INVISIBLE);
                });
                if (isStop)
                    return;

                File file;
                // Large requests look in cachePath; small ones look in thumbnailCachePath.
                if (isBigBitmap) {
                    file = new File(cachePath + File.separator + fileKey + ".png");
                } else {
                    file = new File(thumbnailCachePath + File.separator + fileKey + ".png");
                }

                if (isStop)
                    return;

                //如果缩略图大小有问题，则删除本地存储文件，
                //重新获取
                if (!file.exists() || file.length() <= 0) {
                    if (file.exists()) {
                        file.delete();
                    }
                    if (executorService == null) return;
                    LinkedHashMap<String, MyRunnable> mFutures = futures;
                    MyRunnable future;
                    synchronized (mFutures) {
                        // An older task for the same view and position is flagged to exit before
                        // its replacement is built.
                        future = mFutures.get(iv.toString() + position);
                    }
                    if (future != null) future.setExit(true);
                    future = new MyRunnable() {
                        boolean isExit = false;

                        @Override
                        public void run() {
                            if (isExit) return;
                            Bitmap localVideoThumbnail;
                            localVideoThumbnail = getScreenVideoThumbnail(path);
                            if (localVideoThumbnail == null) return;
                            if (localVideoThumbnail.isRecycled()) return;
                            if (isExit) return;
                            // Before layout, the measured size is 0, so both sides fall back to a
                            // third of the screen width.
                            int width = iv.getMeasuredWidth();
                            int height = iv.getMeasuredHeight();
                            if (width <= 0) {
                                width = DensityUtil.getScreenWidth(GlobalConfig.context) / 3;
                            }
                            if (height <= 0) {
                                height = DensityUtil.getScreenWidth(GlobalConfig.context) / 3;
                            }
                            if (isExit)
                                return;
                            //根据传入的imageView的宽高切割出小图
                            if (localVideoThumbnail.getWidth() >= localVideoThumbnail.getHeight()) {
                                width = (int) (width * ((float) localVideoThumbnail.getWidth() / localVideoThumbnail.getHeight()));
                            } else {
                                height = (int) (width * ((float) localVideoThumbnail.getHeight() / localVideoThumbnail.getWidth()));
                            }
                            if (isExit) {
                                releaseBitmaps(localVideoThumbnail);
                                return;
                            }
                            // Reports the scaled frame's size, not the crop's.
                            if (widthListener != null) {
                                callWidthListener(widthListener, localVideoThumbnail.getWidth(), localVideoThumbnail.getHeight());
                            }
                            //存储大图
                            BufferedOutputStream bos = null;
                            try {
                                // The scaled frame is saved to cachePath under the small file's
                                // name, so small requests also leave a large copy for later size
                                // lookups and large requests.
                                bos = new BufferedOutputStream(new FileOutputStream(new File(cachePath + File.separator + file.getName())));
                                localVideoThumbnail.compress(Bitmap.CompressFormat.PNG, 80, bos);//80表示百分之八十质量，如果是100，表示不损失图片质量
                                bos.flush();
                                bos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (isExit) return;
                            // The crop is made for every request; even large requests store it in
                            // memory and in the small-thumbnail folder below.
                            Bitmap bitmap = ThumbnailUtils.extractThumbnail(localVideoThumbnail, width, height, 0);
                            if (isExit) {
                                releaseBitmaps(bitmap, localVideoThumbnail);
                                return;
                            }
                            // Matches the tag set on the view before execute, so this result is
                            // shown only if no newer task has retagged the view.
                            String tag = this.toString();
                            if (isExit) {
                                releaseBitmaps(bitmap, localVideoThumbnail);
                                return;
                            }
                            // Large requests display the whole scaled frame; small ones display
                            // the crop.
                            if (isBigBitmap) {
                                showBitmap(localVideoThumbnail, iv, tag, listener);
                            } else {
                                showBitmap(bitmap, iv, tag, listener);
                            }
                            if (isExit) return;
                            putCache(bitmap, fileKey);
                            if (isExit) return;
                            saveBitmapToLocal(bitmap, file.getName());
                        }

                        @Override
                        public void setExit(boolean isExit) {
                            this.isExit = isExit;
                        }
                    };
                    // The tag is set before execute, so the task's own result always finds its tag
                    // unless a newer request replaces it.
                    iv.setTag(R.id.tag_first_id2, future.toString());
                    executorService.execute(future);

                    if (releasing) return;
                    synchronized (mFutures) {
                        // Registration happens after execute; if release() began in between, the
                        // task runs unregistered and stop() cannot reach it.
                        mFutures.put(iv.toString() + position, future);
                    }
                } else {
                    // A non-empty cache file exists, so the task only decodes it without cropping.
                    if (executorService == null) return;
                    if (releasing) return;
                    LinkedHashMap<String, MyRunnable> mFutures = futures;
                    if (mFutures == null) return;
                    MyRunnable future;
                    synchronized (mFutures) {
                        future = mFutures.get(iv.toString() + position);
                    }
                    if (future != null)
                        future.setExit(true);
                    future = new MyRunnable() {

                        boolean isExit = false;

                        @Override
                        public void run() {
                            if (isExit)
                                return;

                            Bitmap localBitmap = getLocalBitmap(file);
                            if (localBitmap == null) return;
                            if (localBitmap.isRecycled()) return;
                            if (isExit) return;
                            String tag = this.toString();
                            showBitmap(localBitmap, iv, tag, listener);
                            if (isExit)
                                return;
                            // A small decode goes into the memory map and its size comes from the
                            // large PNG. A large decode is not cached and reports its own size.
                            if (!isBigBitmap) {
                                //如果是大图，则不存内存
                                putCache(localBitmap, fileKey);
                                //查找本地大图，获取视频宽高
                                if (widthListener != null) {
                                    File bigFile = new File(cachePath + File.separator + fileKey + ".png");
                                    Bitmap bitmap = null;
                                    if (bigFile.exists()) {
                                        if (bigFile.length() > 0) {
                                            bitmap = getLocalBitmap(bigFile);
                                            if (bitmap != null && !bitmap.isRecycled()) {
                                                callWidthListener(widthListener, bitmap.getWidth(), bitmap.getHeight());
                                                bitmap.recycle();
                                                bitmap = null;
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (widthListener != null) {
                                    callWidthListener(widthListener, localBitmap.getWidth(), localBitmap.getHeight());
                                }
                            }
                            localBitmap = null;
                        }

                        @Override
                        public void setExit(boolean isExit) {
                            this.isExit = isExit;
                        }
                    };
                    iv.setTag(R.id.tag_first_id2, future.toString());
                    executorService.execute(future);
                    if (releasing) return;
                    synchronized (mFutures) {
                        mFutures.put(iv.toString() + position, future);
                    }
                }
            }
        }).start();
    }

    /**
     * Null or already recycled entries are skipped; recycled slots are set to null in the passed
     * array.
     */
    private void releaseBitmaps(Bitmap... bitmaps) {
        for (int i = 0; i < bitmaps.length; i++) {
            Bitmap bitmap = bitmaps[i];
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmaps[i].recycle();
                bitmaps[i] = null;
            }
        }
    }

    private void callWidthListener(final OnGetVideoWidthAndHeightListener listener, final int width, final int height) {
        // Posting ensures the listener always runs on the handler thread, even when called from a
        // worker.
        handler.post(() -> listener.onVideoWidthAndHeight(width, height));
    }

    /**
     * 截取视频第一帧
     *
     * @param path
     */
    private Bitmap getScreenVideoThumbnail(String path) {
        //如果这个文件大小为0，那么我们跳过解析
        if (getFileSize(new File(path)) == 0)
            return null;
        //取第一帧
        Bitmap bitmap = VideoFrameUtil.extractFrame(path, 1);
        // Returns null for an empty file or when no frame could be extracted.
        if (bitmap == null || bitmap.isRecycled())
            return null;
        try {
            int width;
            if (bitmap.getWidth() >= bitmap.getHeight()) {
                // Example: a 1080px-wide screen at density 3 makes 28dp = 84px, so a landscape
                // target is (1080-84)*0.7 = 697. A 1920x1080 frame then gets height 697*1080/1920
                // = 392. Portrait frames subtract 112dp instead.
                width = (int) ((DensityUtil.getScreenWidth(GlobalConfig.context) - DensityUtil.dp2px(GlobalConfig.context,28)) * 0.7f);
            } else {
                width = (int) ((DensityUtil.getScreenWidth(GlobalConfig.context) - DensityUtil.dp2px(GlobalConfig.context,112)) * 0.7f);
            }
            int height = (int) (width * ((float) bitmap.getHeight() / bitmap.getWidth()));
            // With options 0 the source frame is not recycled by extractThumbnail.
            Bitmap ThumbnailBitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, 0);
            return ThumbnailBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

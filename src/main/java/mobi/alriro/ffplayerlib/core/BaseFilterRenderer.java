/*
 * Base for renderers that filter decoded video bitmaps on the GPU and paint overlays from a
 * VideoProject timeline at the current playTime. filterBitmapAsync and filterBitmapWithPart each
 * run a filter on a new worker thread and wait on that thread object for up to 3000 ms, returning
 * the unfiltered source if nothing comes back. updateFilterPart instead picks the filter for the
 * timeline part that covers playTime and reports it to the PlayerListener. A FilterPartHandler is
 * created lazily once the timeline has filter parts. timeline must be set before the filter-part
 * methods or drawOverlays run.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

import app.player.GlobalConfig;
import app.filter.swirl.SwirlFilterPart;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.FilterPartHandler;
import mobi.alriro.ffplayerlib.player.PlayerListener;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.lib.filter.gpu.AsyncGpuFliterUtil;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.blend.GPUImageAddMatBlendFilter;
import mobi.alriro.lib.filter.gpu.effect.FilterTimeChangeListener;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;

public abstract class BaseFilterRenderer implements Renderable {

    /**
     * This is the single filter used by filterBitmapWithPart, which reassigns it from the active
     * timeline part.
     */
    protected GPUImageFilter filter;
    protected GPUImageFilterGroup filterGroup;
    protected GPUImageAddMatBlendFilter blendFilter;
    /**
     * Handed to blendFilter before each group pass in filterBitmapAsync.
     */
    protected Bitmap cachedBitmap;
    protected Bitmap blendBitmap;
    protected VideoProject timeline;
    protected double playTime = 0.0;
    private Rect srcRect = new Rect();
    private RectF dstRect = new RectF();
    protected int canvasWidth, canvasHeight;
    protected FilterPartHandler partHandler;
    /**
     * The worker writes this inside the workerThread monitor, and the caller reads it after wait
     * returns.
     */
    Bitmap resultBitmap;
    /**
     * The worker thread object is also the monitor for wait and notify, and a new one is created
     * on each filter call.
     */
    Thread workerThread;

    /**
     * Stores the group and pushes it to the listener, if one is set, so the listener is told of
     * every group change made here.
     */
    protected void setFilterGroup(GPUImageFilterGroup group) {
        this.filterGroup = group;
        if (listener != null) {
            listener.changeFilterGroup(group);
        }
    }

    /**
     * Draws frame parts, then touch-animation parts, then video stickers active at playTime, so
     * later layers cover earlier ones. Bitmap filtering and anti-aliasing are switched on for
     * these draws, and the draw filter is cleared at the end.
     */
    protected void drawOverlays(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        List<MaterialCopy> frames = timeline.getFrameParts();
        if (frames != null && frames.size() > 0) {
            for (MaterialCopy frame : frames) {
                // The frame-part list may also hold touch-animation parts, and each kind is drawn
                // through its own method.
                if (frame instanceof FramePart) {
                    // playTime is truncated to a long for the part checks, so 1234.9 is tested as
                    // 1234.
                    if (frame.contains((long) playTime)) {
                        ((FramePart) frame).draw(canvas, (long) playTime);
                    }
                } else {
                    if (frame instanceof AbsTouchAnimPart && frame.contains((long) playTime)) {
                        ((AbsTouchAnimPart) frame).onDraw(canvas, (long) playTime);
                    }
                }
            }
        }

        List<MaterialCopy> anims = timeline.getTouchAnimParts();
        if (anims != null && anims.size() > 0) {
            for (MaterialCopy anim : anims) {
                if (anim instanceof AbsTouchAnimPart && anim.contains((long) playTime)) {
                    ((AbsTouchAnimPart) anim).onDraw(canvas, (long) playTime);
                }
            }
        }
        //视频贴图
        List<VideoSticker> videoStickers = timeline.getVideoStickers();
        if (videoStickers != null && videoStickers.size() > 0) {
            for (VideoSticker videoSticker : videoStickers) {
                // The sticker range check is inclusive at both ends and uses the untruncated
                // playTime.
                if (videoSticker.getStartTime() <= playTime && playTime <= videoSticker.getEndTime()) {
                    videoSticker.drawInBitmapCanvas(canvas, (long) playTime);
                }
            }
        }

        timeline.getOverlay();
        canvas.setDrawFilter(null);
    }

    /**
     * Crops the bitmap to the canvas aspect ratio around its centre, then stretches the crop to
     * fill the canvas. For example, a 1000x1000 bitmap on a 1080x1920 canvas gives scale1 = 1.0
     * and scale2 ≈ 1.778. So width = (int)(1000/1.778) = 562 and left = 219, which keeps columns
     * 219 to 781 at full height.
     */
    protected void drawBitmapCentered(Canvas canvas, Bitmap bitmap) {
        // 获取 Bitmap 的宽度和高度
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // 计算宽高比
        float scale1 = (float) h / (float) w;
        float scale2 = (float) canvas.getHeight() / (float) canvas.getWidth();

        int left = 0;
        int top = 0;

        int width = w;
        int height = h;

        if (scale1 > scale2) {
            // 比例不一样，宽度不变，调整高度，裁剪一部分
            height = (int) (w * scale2);
            top = (h - height) / 2;
        } else {
            // 比例不一样，高度不变，调整宽度，裁剪一部分
            width = (int) (h / scale2);
            left = (w - width) / 2;
        }

        // 设置裁剪后的 Bitmap 的矩形框
        srcRect.set(left, top, left + width, top + height);

        // 设置显示的 Bitmap 的矩形框
        dstRect.set(0, 0, canvas.getWidth(), canvas.getHeight());

        // 在画布上绘制裁剪后的 Bitmap
        canvas.drawBitmap(bitmap, srcRect, dstRect, null);
    }



    /**
     * Returns the source at once when no filter group is set. When a filtered bitmap comes back
     * and reset is true, the source is recycled, so the caller must not use it again.
     */
    protected Bitmap filterBitmapAsync(Bitmap source, boolean reset) {
        resultBitmap = null;
        if (filterGroup == null) {
            return source;
        }
        if (blendFilter != null) {
            // The blend filter takes the current cachedBitmap before the pass, so that bitmap must
            // be ready before this call.
            blendFilter.setBitmap(cachedBitmap);
        }
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap result = null;
                // A missing or recycled source, or no group, gives a null result after a short
                // sleep. The caller treats a null result as "use the source".
                if (source == null || source.isRecycled() || filterGroup == null) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    result = AsyncGpuFliterUtil.filter(source, filterGroup, false);
                }
                synchronized (workerThread) {
                    resultBitmap = result;
                    workerThread.notify();
                }
            }
        });
        // The caller takes the monitor before starting the worker, and wait releases it, so the
        // worker's notify cannot fire before the caller is waiting. If no result arrives within
        // 3000 ms, the source is returned.
        synchronized (workerThread) {
            workerThread.start();
            try {
                workerThread.wait(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (resultBitmap == null) {
                resultBitmap = source;
            } else if (reset && source != null && !source.isRecycled()) {
                source.recycle();
            }
            return resultBitmap;
        }
    }

    /**
     * Filters the source with the filter for the timeline part that covers playTime. If there is
     * no handler or no active part, the worker is never started and the source comes back
     * untouched.
     */
    protected Bitmap filterBitmapWithPart(Bitmap source, boolean reset) {
        resultBitmap = null;
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap result = null;
                if (filter != null) {
                    result = AsyncGpuFliterUtil.filter(source, filter, false);
                } else {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                synchronized (workerThread) {
                    resultBitmap = result;
                    workerThread.notify();
                }
            }
        });
        synchronized (workerThread) {

            // The handler is created lazily, only once the timeline holds at least one filter
            // part.
            if (partHandler == null && timeline.getFilterPartCount() > 0) {
                partHandler = new FilterPartHandler(timeline, GlobalConfig.context);
            }

            if (partHandler != null) {
                partHandler.setCanvasHeight(canvasHeight);
            }
            if (partHandler != null) {
                partHandler.playTime((long) playTime);
                FilterPart part = partHandler.getNowFilterPart();
                if (part != null) {
                    boolean flag = false;

                    // If the handler's current filter is a group containing a
                    // FilterTimeChangeListener, that group instance is used as it is. Otherwise an
                    // animated part is prepared, moved to playTime and supplies its own filter.
                    // Any other part gets a new filter from the factory for its type.
                    if (partHandler.getNowFilter() instanceof GPUImageFilterGroup) {

                        GPUImageFilterGroup filterList = (GPUImageFilterGroup) partHandler.getNowFilter();
                        for (GPUImageFilter gpuImageFilter : filterList.getFilters()) {
                            if (gpuImageFilter instanceof FilterTimeChangeListener) {
                                flag = true;
                                break;
                            }
                        }
                    }
                    if (flag) {
                        filter = partHandler.getNowFilter();
                    } else {
                        if (part instanceof AnimatedFilterPart) {
                            AnimatedFilterPart animatedFilterPart = (AnimatedFilterPart) part;
                            animatedFilterPart.prepare();
                            animatedFilterPart.updateTime((long) playTime);
                            filter = animatedFilterPart.getFilter();
                        } else {
                            filter = GPUFilterFactory.createFilterForType(GlobalConfig.context, part.getFilterType());
                        }

                    }
                    // The worker is started while the monitor is held, so its notify cannot come
                    // before the wait. The same 3000 ms fallback to the source applies as in
                    // filterBitmapAsync.
                    workerThread.start();
                    try {
                        workerThread.wait(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (resultBitmap == null) {
                        resultBitmap = source;
                    } else if (reset && source != null && !source.isRecycled()) {
                        source.recycle();
                    }
                    return resultBitmap;

                }

            }
        }
        return source;
    }

    /**
     * Tells the listener which filter applies at playTime. Outside all parts, it reports the
     * current filter field on every call and clears currentPart. On entering a different part, it
     * picks a filter by the same rules as filterBitmapWithPart and reports it once. The chosen
     * filter goes only to the listener and is not stored in filter.
     */
    protected void updateFilterPart() {
        if (partHandler == null && timeline.getFilterPartCount() > 0) {
            partHandler = new FilterPartHandler(timeline, GlobalConfig.context);
        }
        if (partHandler != null) {
            partHandler.setCanvasHeight(canvasHeight);
        }
        GPUImageFilter newFilter;
        if (partHandler != null) {
            partHandler.playTime((long) playTime);
            FilterPart part = partHandler.getNowFilterPart();

            if (part == null) {
                if (listener != null) {
                    listener.changeFilter(filter);
                }
                currentPart = null;

            } else {
                // Parts are compared by identity, so a part counts as new only when the handler
                // returns a different object.
                if (currentPart != part) {
                    // entered a new filter part
                    if (part instanceof SwirlFilterPart) {
                        ((SwirlFilterPart) part).applyFlip(1);
                    }
                    boolean flag = false;

                    if (partHandler.getNowFilter() instanceof GPUImageFilterGroup) {

                        GPUImageFilterGroup filterList = (GPUImageFilterGroup) partHandler.getNowFilter();
                        for (GPUImageFilter gpuImageFilter : filterList.getFilters()) {
                            if (gpuImageFilter instanceof FilterTimeChangeListener) {
                                flag = true;
                                break;
                            }
                        }
                    }
                    if (flag) {
                        newFilter = partHandler.getNowFilter();
                    } else {
                        if (part instanceof AnimatedFilterPart) {
                            AnimatedFilterPart animatedFilterPart = (AnimatedFilterPart) part;
                            animatedFilterPart.prepare();
                            animatedFilterPart.updateTime((long) playTime);
                            newFilter = animatedFilterPart.getFilter();
                        } else {
                            newFilter = GPUFilterFactory.createFilterForType(GlobalConfig.context, part.getFilterType());
                        }
                    }
                    if (listener != null) {
                        listener.changeFilter(newFilter);
                    }
                    currentPart = part;
                }
            }
        }
    }

    /**
     * The part that updateFilterPart last reported, which is null while playTime is outside all
     * filter parts.
     */
    FilterPart currentPart;
    protected PlayerListener listener;
}

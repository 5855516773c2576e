/*
 * Draws a strip of video frame thumbnails across the track and keeps the frame loader supplied
 * with tasks for them. The strip is cut into tiles of the configured thumbnail width. Each tile
 * covers a span of media time derived from that width, the scale factor and the track's
 * pixel-to-time conversion. Tile times start at startOffset rounded down to a whole tile and are
 * clamped to the source's last whole tile. getThumbnails finds or creates a frame task for each
 * tile near the visible range and submits undecoded ones for loading, repainting when loading
 * finishes; draw looks up tasks by time and paints whatever bitmaps exist. Both handle only tiles
 * within three thumbnail widths of the visible range, and image media always use time 0.
 */
package track.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.media.VideoMediaPart;

import biz.renvania.ffplayerlibx.medias.base.MediaPart2;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.materialtracks.BitmapCache;
import biz.renvania.materialtracks.FrameLoader;
import biz.renvania.materialtracks.TrackResources;
import biz.renvania.materialtracks.tracks.TrackItem;
import biz.renvania.materialtracks.tracks.VideoTrackPart;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ThumbnailTrack extends BaseTrack {
    private FrameLoader thumbCache;//缩略图
    private BitmapCache tileConfig;
    private String mediaPath;
    private Paint paint;
    protected Rect srcRect;
    protected RectF destRect;
    /**
     * startOffset sets the first tile's time. Together with endOffset it also bounds the search in
     * nearest mode.
     */
    private long startOffset;//媒体内起始时间
    private long endOffset;//媒体内结束时间
    /**
     * Multiplies each tile's time span: at 0.5, a tile whose width converts to 2000 ms covers 1000
     * ms.
     */
    private float scale = 1;//缩放,默认100%
    private MediaPart2 mediaPart;
    /**
     * When true, draw picks the first suitable task from the path's task list instead of an
     * exact-time lookup.
     */
    private boolean nearestMode = false;

    public ThumbnailTrack(TrackItem track) {
        super(track);
        MediaPart2 mediaPart = track.getPart().getMediaPart();
        // Without a media part, mediaPath stays null, so draw paints only the background and
        // getThumbnails returns null.
        if (mediaPart != null) {
            this.mediaPath = mediaPart.getMediaPath().getPath();
            this.mediaPart = mediaPart;
        }
        this.destRect = new RectF();
        this.srcRect = new Rect();
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(Color.parseColor("#6E6E6E"));//背景颜色
        this.tileConfig = BitmapCache.getInstance();
        this.thumbCache = FrameLoader.getInstance();
    }

    @Override
    public void refresh() {

    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    public void draw(Canvas canvas) {
        // The background is filled only while the paint is fully opaque.
        if (this.paint.getAlpha() == 255) {
            canvas.drawColor(Color.parseColor("#1b1b1b"));
        }

        int width = this.tileConfig.getThumbWidth();
        int tileLeft = (int) this.bounds.left;
        float rightEdge = tileLeft + this.bounds.width();
        // Example: 120 px tiles, no video converter, 60 px per second and scale 1 give 2000 ms. A
        // zero result falls back to 100 ms so the divisions below never divide by zero.
        long tileTime = (long) (scale * pxToTime(width));
        if (tileTime == 0) {
            tileTime = 100;
        }
        // One tile more than fits in the track width: 1000 / 120 = 8, giving 9 tiles.
        int len = ((int) (track.getTrackWidth() / width)) + 1;
        float visibleStart = this.track.getVisibleStart();
        float visibleEnd = this.track.getVisibleEnd();
        // Rounds startOffset down to a whole tile: 4500 with 2000 ms tiles gives 4000.
        long firstTileTime = tileTime * (this.startOffset / tileTime);

        Bitmap bitmap = null;
        if (this.mediaPath != null) {
            if (this.mediaPart != null && this.mediaPart.getMediaPath() != null) {
                List pathTasks = this.thumbCache.findTasksForPath(this.mediaPath);
                long frameTime = 0;
                // The source time rounded down to a whole tile. With no source it is 0, so every
                // frame time clamps to 0.
                long lastTileTime = this.mediaPart.getMediaSource() != null ? (this.mediaPart.getMediaSource().getSourceTime() / tileTime) * tileTime : 0L;

                for (int i = 0; i < len; i++) {
                    // Tiles more than three widths outside the visible range are skipped, but
                    // tileLeft still advances below.
                    if (visibleStart - (width * 3) <= tileLeft && tileLeft <= visibleEnd + (width * 3)) {
                        MediaPath.MediaType mediaType = this.mediaPart.getMediaPath().getMediaType();
                        // With the numbers above, tile 2 maps to 2 * 2000 + 4000 = 8000 ms before
                        // clamping.
                        frameTime = (i * tileTime) + firstTileTime;
                        if (frameTime > lastTileTime) {
                            frameTime = lastTileTime;
                        }
                        if (mediaType == MediaPath.MediaType.IMAGE) {
                            frameTime = 0;
                        }
                        FrameLoader.FrameTask frameTask;
                        if (this.nearestMode) {
                            frameTask = findNearestThumbnail(pathTasks, frameTime);
                        } else {
                            frameTask = this.thumbCache.findTask(this.mediaPath, frameTime);
                        }
                        // Both branches draw. bitmap carries over from the last tile that had one,
                        // and until a bitmap has been found it is null and drawThumbnail returns.
                        if (frameTask != null) {
                            Bitmap frameBitmap = frameTask.bitmap;
                            // 无可用位图时沿用上一张缩略图
                            if (frameBitmap != null && !frameBitmap.isRecycled()) {
                                bitmap = frameBitmap;
                            }

                            drawThumbnail(canvas, bitmap, tileLeft, width, rightEdge);
                        } else {
                            drawThumbnail(canvas, bitmap, tileLeft, width, rightEdge);
                        }
                    }

                    tileLeft += width;
                }
            }
        }
    }

    protected void drawThumbnail(Canvas canvas, Bitmap bitmap, float left, float tileWidth, float rightEdge) {
        if (bitmap == null) {
            return;
        }

        // Locks on the bitmap and checks for recycling inside the lock before using it.
        synchronized (bitmap) {
            // 计算垂直位置：缩略图高度相对轨道高度居中
            float thumb = TrackResources.getThumbHeight();
            // Centres the thumbnail on the track: a thumb height of 80 and a track height of 60
            // draw it 10 px above bounds.top.
            float verticalOffset = (thumb - this.track.getTrackHeight()) / 2;
            float drawTop = this.bounds.top - verticalOffset;
            if (!bitmap.isRecycled()) {
                // A tile crossing rightEdge is cropped to the remaining width. left=900,
                // tileWidth=120, rightEdge=960 draws 60 px. A tile starting at or past the edge is skipped.
                if (left + tileWidth > rightEdge) {
                    float visibleWidth = rightEdge - left;
                    if (0.0f < visibleWidth && visibleWidth <= tileWidth) {
                        // The source rect takes the bitmap's left part, so the tile is cut rather
                        // than squeezed.
                        this.srcRect.set(0, 0, (int) visibleWidth, bitmap.getHeight());
                        this.destRect.set(left, drawTop, visibleWidth + left, bitmap.getHeight() + drawTop);
                        canvas.drawBitmap(bitmap, this.srcRect, this.destRect, this.paint);
                    }
                } else {
                    // Drawn at the bitmap's own size; it is not scaled to tileWidth.
                    canvas.drawBitmap(bitmap, left, drawTop, this.paint);
                }
            }
        }
    }

    protected long pxToTime(double px) {
        // 转换器为 VideoTrackPart.TimeConverter 时使用其换算
        if (this.track.getTimePixConvert() instanceof VideoTrackPart.TimeConverter) {
            return ((VideoTrackPart.TimeConverter) this.track.getTimePixConvert()).pixToTime2(px);
        } else {
            // Fallback conversion: 120 px at 60 px per second gives 2000 ms.
            return (long) ((px / this.track.getPxTimeScale()) * 1000.0d);
        }
    }

    private FrameLoader.FrameTask findNearestThumbnail(List tasks, long time) {
        // Positions count 5-second slots: a startOffset of 12000 ms gives 2.4, truncated to 2.
        long startPosition = (long) ((this.startOffset / 1000.0d) / 5.0d);
        long endPosition = (long) ((this.endOffset / 1000.0d) / 5.0d);
        Iterator it = tasks.iterator();
        while (it.hasNext()) {
            FrameLoader.FrameTask frameTask = (FrameLoader.FrameTask) it.next();
            long position = frameTask.position;
            // Returns the first task in list order whose slot lies within the offsets' slots and
            // is not earlier than the requested time's slot. If none qualifies, it falls back to
            // an exact lookup at startOffset.
            if (startPosition <= position && position <= endPosition && position >= (time / 1000) / 5) {
                return frameTask;
            }
        }
        return this.thumbCache.findTask(this.mediaPath, this.startOffset);
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }

    public void setNearestMode(boolean nearestMode) {
        this.nearestMode = nearestMode;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    private void loadThumbnail(FrameLoader.FrameTask frameTask, BitmapCache.BitmapProvider bitmapProvider) {
        this.thumbCache.loadFrame(frameTask, bitmapProvider);
        // getThumbnails sets ready when it submits a task. Clearing it here lets the next
        // getThumbnails submit the task again if its bitmap is still null.
        frameTask.ready = false;
        // 加载完成后通知轨道刷新缩略图
        final TrackItem.TrackRepainter repainter = this.track.getAnimRepeater();
        // When the loader reports completion, the track repaints its thumbnails through its
        // repainter, if it has one.
        this.thumbCache.setFinishListener(new FrameLoader.FinishListener() {
            @Override
            public void onFinish() {
                if (repainter != null) {
                    repainter.thumbnailUpdate();
                }
            }
        });
    }

    /**
     * 获取当前可见范围内的缩略图任务：没有的创建并登记，未加载的提交解码，位图已回收的从结果中移除。
     */
    public synchronized List getThumbnails() {

        // Returns null without a media part or path. Returns an empty list when the track is
        // hidden.
        if (this.mediaPart != null && this.mediaPart.getMediaPath() != null) {
            ArrayList arrayList = new ArrayList();
            if (this.track.isVisible() && this.mediaPath != null) {
                // 计算可见范围（像素坐标）
                float visibleStartPx = this.track.getVisibleStart();
                float visibleEndPx = this.track.getVisibleEnd();

                // Returns null when the visible range lies wholly left or right of the track.
                if (visibleEndPx < this.track.getLeftValue()) {
                    return null;
                }
                if (visibleStartPx > this.track.getRightValue()) {
                    return null;
                }

                int thumbWidth = this.tileConfig.getThumbWidth();// 获得宽度
                int bitmapLeft = (int) this.bounds.left;//获取起始位置

                long thumbDurationMs = this.mediaPart.getDuration();
                long tileTimeMs = (long) (scale * pxToTime(thumbWidth));
                // A zero tile time yields an empty list; there is no 100 ms fallback here as in
                // draw.
                if (tileTimeMs == 0) {
                    return arrayList;
                }
                // The tile count comes from the media duration, not the track width as in draw:
                // 10000 / 2000 + 1 = 6.
                int len = (int) (thumbDurationMs / tileTimeMs) + 1;

                long cutoffTime = (this.startOffset / tileTimeMs) * tileTimeMs;//向下取整
                long maxTime = 0;
                if (this.mediaPart.getMediaSource() != null) {
                    maxTime = (this.mediaPart.getMediaSource().getSourceTime() / tileTimeMs) * tileTimeMs;//向下取整
                }

                for (int i = 0; i < len; i++) {
                    long effectiveTime = i * tileTimeMs + cutoffTime;
                    // 可见范围两侧各扩展 3 个缩略图宽度，提前加载
                    float margin = thumbWidth * 3;
                    float p = bitmapLeft;
                    if (visibleStartPx - margin <= p && p <= margin + visibleEndPx) {
                        MediaPath.MediaType mediaType = this.mediaPart.getMediaPath().getMediaType();
                        if (effectiveTime > maxTime) {
                            effectiveTime = maxTime;
                        }
                        // 静态图片统一取 0 时刻的帧
                        if (mediaType == MediaPath.MediaType.IMAGE) {
                            effectiveTime = 0;
                        }
                        FrameLoader.FrameTask task = this.thumbCache.findTask(this.mediaPath, effectiveTime);
                        if (task == null) {
                            // The position is the 5-second slot: 8000 ms becomes 8 whole seconds,
                            // 8 / 5 = 1.6, rounded to 2.
                            task = new FrameLoader.FrameTask(this.mediaPath, Math.round((effectiveTime / 1000) / 5.0f));
                            this.thumbCache.addTask(task);
                        }
                        arrayList.add(task);
                    }
                    bitmapLeft += thumbWidth;
                }

                // Iterates a copy so entries can be removed from arrayList during the loop.
                List copyList = new ArrayList(arrayList);
                for (Object obj : copyList) {
                    FrameLoader.FrameTask frameTask = (FrameLoader.FrameTask) obj;
                    // Only tasks from a VideoMediaPart source with no bitmap and not yet submitted
                    // are decoded. The provider callback hands the result to loadThumbnail.
                    if (frameTask.bitmap == null && !frameTask.ready && (this.mediaPart.getSourcePart() instanceof VideoMediaPart)) {
                        frameTask.ready = true;
                        this.tileConfig.loadBitmap((VideoMediaPart) this.mediaPart.getSourcePart(), frameTask.position, bitmapProvider -> loadThumbnail(frameTask, bitmapProvider));
                    } else {
                        Bitmap bitmap = frameTask.bitmap;
                        // Tasks whose bitmap has been recycled are dropped from the returned list;
                        // tasks with live bitmaps stay.
                        if (bitmap != null && bitmap.isRecycled()) {
                            arrayList.remove(frameTask);
                        }
                    }
                }
            }

            return arrayList;
        }
        return null;
    }
}

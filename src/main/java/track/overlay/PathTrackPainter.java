/*
 * Draws an audio waveform as a filled path on a track. The constructor requests the source media's
 * waveform from the shared cache; the callback then reaches completeLoad. completeLoad reads the
 * samples, builds a base path laid out at a fixed 100 px per second, notifies the listener, and
 * asks the track's repainter to run updateTransform. updateTransform scales that base path
 * horizontally to the track's current pixels per second, shifts it to the bounds, and caches the
 * result in scaledPath, which draw paints. cancel sets a flag checked at each stage; once it is
 * set, the paths are dropped and draw paints nothing.
 */
package track.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.player.GlobalConfig;
import util.DensityUtil;

import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.medias.base.MediaPart2;
import biz.renvania.materialtracks.WaveformCache;
import biz.renvania.materialtracks.tracks.TrackItem;

import java.util.List;

/**
 * 音频波形。
 */
public class PathTrackPainter extends BaseTrack {
    private long endTime;// 结束时间
    /**
     * Maximum waveform height in pixels: a sample whose level equals sampleScale rises this far
     * above baseY.
     */
    private float itemWidth;// 波形最大高度
    private MediaPart2 mediaSource;
    private Path basePath;
    private List<WaveformCache.Sample> points;// 波点
    protected Paint paint;
    /**
     * Start time in ms. updateTransform subtracts its pixel position from bounds.left, so with
     * plain px-per-second conversion the sample at this time lands on the left edge.
     */
    private long startTime;// 开始时间
    private WaveformCache pathCache;
    /**
     * Divisor for sample levels. It is replaced by the cache entry's max once samples load.
     */
    private double sampleScale = 75.0d;
    /**
     * Pixels per second used to lay out basePath. updateTransform scales by pxTimeScale /
     * baseScale, so 250 px per second gives a factor of 2.5.
     */
    private double baseScale = 100.0d;
    private float baseY;// 基线Y
    /**
     * scaleX, offsetX and offsetY hold the last applied transform; they let updateTransform skip
     * rebuilding when nothing changed.
     */
    private float scaleX = 1f;
    private float offsetX, offsetY;
    private Path scaledPath;
    /**
     * Only cancel writes this, and nothing resets it.
     */
    private boolean cancelled = false;

    public void cancel() {
        cancelled = true;
    }

    /** 按当前时间缩放和轨道位置对波形路径做变换，结果存入 scaledPath。 */
    private void updateTransform() {
        if (cancelled) {
            scaledPath = null;
            return;
        }
        if (this.basePath != null) {
            float scale = (float) (track.getPxTimeScale() / this.baseScale);
            // Ratios below 0.00001 or above 10000, including zero and negatives, fall back to 1.
            if (0.00001d > scale || scale > 10000f) {
                scale = 1.0f;
            }

            float offX = (float) (this.bounds.left - timeToPixel(startTime));
            float offY = this.bounds.top;
            // Offsets that are NaN or beyond ten million pixels are replaced by 0.
            if (Float.isNaN(offX) || Math.abs(offX) > 10000000) {
                offX = 0f;
            }
            if (Float.isNaN(offY) || Math.abs(offY) > 10000000) {
                offY = 0f;
            }
            // Rebuilds when missing or on a change. basePath is copied so the untransformed
            // original stays available for later scales.
            if (scaledPath == null || scale != scaleX || offX != offsetX || offY != offsetY) {
                scaleX = scale;
                offsetX = offX;
                offsetY = offY;

                Path cp = new Path(this.basePath);
                Matrix matrix = new Matrix();
                matrix.setScale(scaleX, 1);
                matrix.postTranslate(offsetX, offsetY);
                cp.transform(matrix);
                // Re-checked after the transform, so a cancel that arrives meanwhile stops the
                // copy from being published.
                if (cancelled) {
                    scaledPath = null;
                    return;
                }
                this.scaledPath = cp;
            }
        }
    }

    /**
     * 读取波形数据并生成路径，完成后通知监听器，并在主线程更新变换后重绘。
     */
    private void completeLoad(FinishListener listener, String filePath) {
        if (cancelled) {
            basePath = null;
            return;
        }
        // Cancellation is checked both before and after parsing and building, so a cancelled
        // painter keeps no basePath.
        loadPoints(filePath);// 解提取点
        buildPath();// 生成波形路径
        if (cancelled) {
            basePath = null;
            return;
        }
        if (listener != null) {
            listener.onFinish();
        }

        // With no repainter, scaledPath stays unset until the next setBounds triggers refresh.
        TrackItem.TrackRepainter repainter = track.getAnimRepeater();
        if (repainter != null) {
            repainter.runInMainAndRepaint(() -> {
                updateTransform();
            });
        }
    }

    /**
     * 波形加载完成监听。
     */
    public interface FinishListener {
        void onFinish();
    }

    public PathTrackPainter(TrackItem track, float baseY) {
        this(track, baseY, null);
    }

    public PathTrackPainter(TrackItem track, float baseY, FinishListener finishListener) {
        super(track);
        this.baseY = baseY;
        // init must run before loadData, because loadData uses the pathCache that init assigns.
        init();
        loadData(finishListener);
    }

    @Override
    protected void refresh() {
        updateTransform();
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);

        this.paint.setAlpha(alpha);

    }

    public void draw(Canvas canvas) {
        if (cancelled) {
            return;
        }
        // Read once into a local so the null check and the draw use the same path.
        Path drawPath = this.scaledPath;
        if (drawPath == null) {
            return;
        }


        canvas.drawPath(drawPath, this.paint);
    }


    protected void init() {
        // Replaces the rect created by BaseTrack before any bounds have been set.
        this.bounds = new RectF();
        this.pathCache = WaveformCache.getInstance();
        this.paint = new Paint();
        this.paint.setColor(Color.parseColor("#466186"));
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setStrokeWidth(1.0f);
        this.paint.setAntiAlias(true);
        // Sets the maximum waveform height to 22 dp.
        this.itemWidth = DensityUtil.dpToPx(GlobalConfig.context, 22.0f);
    }


    protected void loadData(FinishListener finishListener) {
        Material material = this.track.getPart();
        // Without a material or media part no waveform is requested, so no path is ever built.
        if (material == null || material.getMediaPart() == null) {
            return;
        }
        MediaPart2 part = material.getMediaPart().getSourcePart();
        // buildPath and loadPoints both do nothing while this is null.
        this.mediaSource = part;

        this.pathCache.requestWaveform(
                part.getMediaSource(),
                new PathLoadCallback(this, finishListener));
    }

    /**
     * 供回调调用：驱动 painter 完成波形加载。
     */
    public static void dispatchLoad(PathTrackPainter painter, FinishListener finishListener, String path) {
        painter.completeLoad(finishListener, path);
    }

    public void setColor(int color) {
        this.paint.setColor(color);
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    protected double timeToPixel(double time) {
        if (this.track.getTimePixConvert() != null) {
            return this.track.getTimePixConvert().timeToPix(time);
        }
        return time / 1000.0d * this.track.getPxTimeScale();
    }

    protected double scaleTime(double time, double pxPerSecond) {
        // The same formula as timeToPixel, but with an explicit rate: 2000 ms at baseScale 100
        // gives 200 px.
        return time / 1000.0d * pxPerSecond;
    }

    public void loadPoints(String filePath) {
        WaveformCache pathCache = WaveformCache.getInstance();
        // Samples are read only when the cache reports the path ready. A missing entry or an empty
        // sample list leaves earlier points and scale unchanged.
        if (this.mediaSource != null && pathCache.isReady(filePath)) {
            WaveformCache.Entry waveformData = pathCache.findEntry(filePath);
            if (waveformData == null || waveformData.getSamples() == null || waveformData.getSamples().size() <= 0) {
                return;
            }
            this.points = waveformData.getSamples();
            // Levels equal to the entry's max reach the full itemWidth.
            this.sampleScale = waveformData.getMax();
        }
    }

    public void buildPath() {
        List<WaveformCache.Sample> list = this.points;
        if (list == null || list.size() < 1 || this.mediaSource == null) {
            return;
        }

        Path path = new Path();
        PointF start = new PointF(0.0f, this.baseY);
        PointF point = new PointF();
        path.moveTo(start.x, start.y);
        for (WaveformCache.Sample sample : points) {
            long time = (long) sample.time;
            // Example: level 30, sampleScale 75 and itemWidth 66 give 26.4, truncated to 26 px
            // above baseY.
            int height = (int) (((sample.level) / this.sampleScale) * this.itemWidth);
            point.set(
                    (float) scaleTime(time, this.baseScale),
                    this.baseY - height);
            path.lineTo(point.x, point.y);

            // Cancelling mid-loop returns without storing the partial path.
            if (cancelled) {
                return;
            }
        }

        // Drops to the baseline at the last sample's x, then returns to the origin, closing the
        // filled shape.
        path.lineTo(point.x, start.y);

        path.lineTo(start.x, start.y);
        path.close();

        this.basePath = path;
    }
}

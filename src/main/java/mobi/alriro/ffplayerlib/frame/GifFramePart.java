package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.support.rastermill.FrameSequenceHolder;

import java.io.File;

/**
 * An animated WebP frame overlay stretched over the view. The frames cycle by the time since the
 * start, at the first frame's delay. The path is a file on storage when one exists there, else an
 * asset; it is read on the first draw, since the path may be set after construction. A path that
 * cannot be read draws nothing.
 */
public class GifFramePart extends FramePart {

    protected final Context context;
    private FrameSequenceHolder holder;
    private Bitmap frame;
    private int frameIndex = -1;
    private boolean unreadable;
    protected final RectF dst = new RectF();

    public GifFramePart(int density, Context context, String path, long startTime, long endTime,
                        int viewWidth, int viewHeight) {
        super(density, startTime, endTime, viewWidth, viewHeight);
        this.context = context;
        this.path = path;
    }

    @Override
    public void setPath(String path) {
        if (path != null && !path.equals(this.path)) {
            release();
        }
        super.setPath(path);
    }

    /**
     * The frame shown at t, or null when the path cannot be read.
     */
    protected Bitmap frameAt(long t) {
        if (holder == null && !unreadable && path != null) {
            FrameSequenceHolder h = new File(path).exists()
                    ? new FrameSequenceHolder(context, path, "webp") : new FrameSequenceHolder(context, path);
            unreadable = !h.createFrameSequence();
            if (!unreadable) {
                holder = h;
                frame = Bitmap.createBitmap(h.getWidth(), h.getHeight(), Bitmap.Config.ARGB_8888);
            }
        }
        if (holder == null) {
            return null;
        }
        int index = (int) (t / Math.max(1, holder.getWaitGifFrameTime()) % holder.getFrameCount());
        if (index != frameIndex) {
            holder.getFrame(frame, index);
            frameIndex = index;
        }
        return frame;
    }

    @Override
    protected void onDraw(Canvas canvas, float w, float h, long t) {
        Bitmap bitmap = frameAt(t);
        if (bitmap != null) {
            dst.set(0, 0, w, h);
            canvas.drawBitmap(bitmap, null, dst, paint);
        }
    }

    /**
     * The copy reads the path again rather than sharing this part's decoder.
     */
    @Override
    public FramePart cloneCopy() {
        GifFramePart copy = (GifFramePart) super.cloneCopy();
        copy.holder = null;
        copy.frame = null;
        copy.frameIndex = -1;
        return copy;
    }

    @Override
    public void release() {
        if (holder != null) {
            holder.release();
            frame.recycle();
        }
        holder = null;
        frame = null;
        frameIndex = -1;
        unreadable = false;
    }
}

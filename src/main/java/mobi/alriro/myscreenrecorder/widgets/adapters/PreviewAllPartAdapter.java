/*
 * Shows the whole project as one row of frameSampleCount thumbnails between a start pad and an end
 * pad, sharing the slots among the project's parts in proportion to their length. segments holds
 * each part's slot count in project order. renderThumb walks segments to find which part a
 * thumbnail index falls in and which slot within that part. When that part comes from a different
 * VideoSource, switchVideo swaps currentVideo and reallocates pixelBuffer and frameBitmap to its
 * frame size. Renders run one at a time on a single-thread executor and reach the main thread
 * through handler; release sets released and frees the bitmaps.
 */
package mobi.alriro.myscreenrecorder.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.view.image.IgnoreRecycleImageView;

import image.ImageRecycler;

public class PreviewAllPartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private VideoProject project;
    private List thumbHolders;
    private int frameSampleCount = 8;
    private VideoSource currentVideo;
    private VideoPart currentPart;
    private Bitmap frameBitmap;
    private int thumbWidth = 40;
    private int thumbHeight = 50;
    private int fillWidth;
    private ExecutorService executor;
    private Handler handler = new Handler();
    private byte[] pixelBuffer;
    private boolean released;
    /**
     * When true, adds 40dp to the end pad. It is private and only ever assigned false, in the
     * constructor.
     */
    private boolean hasTrailingPad;
    /**
     * Wrapped with Collections.synchronizedList. Iterating such a list still requires holding its
     * lock, as renderThumb does.
     */
    private List segments = Collections.synchronizedList(new ArrayList());

    public PreviewAllPartAdapter(Context context, VideoProject project) {
        this.context = context;
        this.project = project;
        long projectDuration = project.getDuration();
        List parts = project.getVideoParts();
        for (Object o : parts) {
            VideoPart part = (VideoPart) o;
            // The part's share of the project duration times frameSampleCount; the 10.0 and 10d
            // cancel out. A quotient of 0.25 with 8 slots gives round(2.0) = 2. Rounded counts
            // need not add up to frameSampleCount: three quotients of 1/3 give 3 each, 9 in all.
            double t = (part.getLengthInTime() / projectDuration) * 10.0 * frameSampleCount / 10d;
            PartSegment item = new PartSegment();
            item.part = part;
            item.frameCount = (int) Math.round(t);
            segments.add(item);
        }
        thumbWidth = DensityUtil.dp2px(context, thumbWidth);
        thumbHeight = DensityUtil.dp2px(context, thumbHeight);
        thumbHolders = new ArrayList();
        fillWidth = DensityUtil.getScreenWidth(context) / 2;
        hasTrailingPad = false;
        executor = Executors.newSingleThreadExecutor();
    }

    private synchronized Bitmap renderThumb(int index) {
        // Tính toán part chứa frame dựa trên index trong tổng timeline
        if (released)
            return null;
        PartSegment segment;
        int remain;
        int offset = 0;
        int frameInPart = 0;
        int partSlots = frameSampleCount;
        synchronized (segments) {
            // offset is the running slot total, and the first segment whose total exceeds index
            // holds it. With counts 3 and 5, index 4 passes 3 and stops at 8, giving remain 4,
            // frameInPart 1 and partSlots 5, which is the second slot of the second part.
            for (Object o1 : segments) {
                segment = (PartSegment) o1;
                offset = offset + segment.frameCount;
                if (index < offset) {
                    VideoSource video = segment.part.getVideoSource();
                    // switchVideo runs while both the segments lock and this adapter's lock are
                    // held.
                    if (currentVideo != video) {
                        switchVideo(video);
                    }
                    remain = offset - index;
                    currentPart = segment.part;
                    frameInPart = segment.frameCount - remain;
                    partSlots = segment.frameCount;
                    break;
                }
            }
        }
        // currentPart is null only until an index first matches a segment. An index past every
        // segment keeps the previous currentPart, with frameInPart 0 and partSlots equal to
        // frameSampleCount.
        if (currentPart == null)
            return null;
        if (released)
            return null;
        Bitmap bitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.RGB_565);
        // Rounded: 240 frames over the part's 8 slots gives 30, so slot k of the part reads frame
        // start + 30·k.
        int step = Math.round((float) (currentPart.getFrameLength()) / partSlots);
        Canvas canvas = new Canvas(bitmap);
        Matrix matrix = new Matrix();
        float screenRatio = (float) thumbWidth / thumbHeight;
        if (released) {
            if (!bitmap.isRecycled())
                bitmap.recycle();
            return null;
        }
        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            int frameWidth = frameBitmap.getWidth();
            int frameHeight = frameBitmap.getHeight();
            // Each VideoSource supplies its own grabber. Without one, no thumbnail is produced.
            VideoGrabber localFrameGrabber = currentVideo.getGrabber();
            if (localFrameGrabber == null)
                return null;
            int r = localFrameGrabber.getVideoRotate();
            if (r == 90 || r == 270) {
                frameWidth = frameBitmap.getHeight();
                frameHeight = frameBitmap.getWidth();
            }
            float ratio = frameWidth / (float) frameHeight;
            float scale = 1.0f;
            // A frame narrower than the thumbnail fits the width, using thumbHeight as the target
            // when rotated. Otherwise it fits the height and is cropped around the centre.
            if (screenRatio > ratio) {
                int targetWidth = thumbWidth;
                if (r == 90 || r == 270)
                    targetWidth = thumbHeight;
                scale = targetWidth / (float) frameWidth;
            } else {
                scale = thumbHeight / (float) frameHeight;
            }
            matrix.setScale(scale, scale);
            matrix.postRotate(r, thumbWidth / 2, thumbHeight / 2);
            matrix.postTranslate(((float) thumbWidth - frameWidth * scale) / 2.0f, ((float) thumbHeight - frameHeight * scale) / 2.0f);
            // Seeks to the sampled frame: the part's start plus step × the slot within the part.
            localFrameGrabber.setFrameNumber(currentPart.getStartFrameIndex() + step * frameInPart);
            if (released) {
                if (!bitmap.isRecycled())
                    bitmap.recycle();
                return null;
            }
            // switchVideo sized pixelBuffer to this source's width × height × 2 bytes.
            localFrameGrabber.readFrameToArray(pixelBuffer);
            if (released) {
                if (!bitmap.isRecycled())
                    bitmap.recycle();
                return null;
            }
            ByteBuffer buffer = ByteBuffer.wrap(pixelBuffer);
            frameBitmap.copyPixelsFromBuffer(buffer);
            if (frameBitmap != null)
                canvas.drawBitmap(frameBitmap, matrix, null);
            matrix.postTranslate(thumbWidth, 0f);
        }
        return bitmap;
    }

    /**
     * Rewinds the old grabber to frame 0 before switching. A source that reports no size gets a
     * 100×100 frameBitmap.
     */
    private void switchVideo(VideoSource item) {
        if (currentVideo != null && currentVideo.getGrabber() != null) {
            currentVideo.getGrabber().setFrameNumber(0);
        }
        currentVideo = item;
        int frameW = currentVideo.getWidth();
        int frameH = currentVideo.getHeight();
        // Uses two bytes per RGB_565 pixel, matching the frameBitmap created below.
        pixelBuffer = new byte[frameW * frameH * 2];
        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
        if (frameW > 0 && frameH > 0)
            frameBitmap = Bitmap.createBitmap(frameW, frameH, Bitmap.Config.RGB_565);
        else
            frameBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);
    }

    public int getFillWidth() {
        return fillWidth;
    }

    /**
     * Thumbnail width times the number of slots, without the pads. For example, 8 × 120px = 960px.
     */
    public int getTotalWidth() {
        return thumbWidth * frameSampleCount;
    }

    @Override
    public int getItemCount() {
        return frameSampleCount + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for the start pad, 2 for a thumbnail and 3 for the end pad. onCreateViewHolder
        // maps these to the three holder classes.
        if (position == 0) {
            return 1;
        } else if (position == getItemCount() - 1) {
            return 3;
        } else {
            return 2;
        }
    }

    /**
     * Rebuilds segments for the new count with the same rounding as the constructor. No change
     * notification is sent here.
     */
    public void setFrameSampleCount(int count) {
        frameSampleCount = count;
        long projectDuration = project.getDuration();
        segments.clear();
        List parts = project.getVideoParts();
        for (Object p : parts) {
            VideoPart part = (VideoPart) p;
            double t = (part.getLengthInTime() / projectDuration) * 10.0 * frameSampleCount / 10d;
            PartSegment s = new PartSegment();
            s.part = part;
            s.frameCount = (int) Math.round(t);
            segments.add(s);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof StartHolder) {
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(getFillWidth(), thumbHeight);
            holder.itemView.setLayoutParams(params);
        } else if (holder instanceof ThumbHolder) {
            final ImageView thumb = (ImageView) (holder.itemView);
            // Clears the reused view's old bitmap before the new render is queued.
            ImageRecycler.recycle(thumb);
            thumb.setLayoutParams(new RecyclerView.LayoutParams(thumbWidth, thumbHeight));
            if (executor != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the worker thread. The index position - 1 skips the start pad.
                        final Bitmap bitmap = renderThumb(position - 1);
                        if (bitmap == null)
                            return;
                        // Always scales to half the slot size, for example 60×75px for a 120×150px
                        // slot. The full render is recycled on the main thread after it has been
                        // replaced.
                        final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, thumbWidth / 2, thumbHeight / 2, true);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                thumb.setImageBitmap(scaled);
                                bitmap.recycle();
                            }
                        });
                    }
                });
            }
        } else {
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(getFillWidth() + DensityUtil.dp2px(context, hasTrailingPad ? 40 : 0), thumbHeight);
            holder.itemView.setLayoutParams(params);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View v = new View(context);
            StartHolder s = new StartHolder(v);
            return s;
        } else if (viewType == 2) {
            View v = new IgnoreRecycleImageView(context);
            v.setBackgroundResource(2131689654);
            ThumbHolder s = new ThumbHolder(v);
            thumbHolders.add(s);
            return s;
        } else {
            View v = new View(context);
            EndHolder s = new EndHolder(v);
            return s;
        }
    }

    /**
     * Not synchronized as a whole. released is set at once so queued renders return null, while
     * frameBitmap is freed under the adapter lock, after any running renderThumb has returned.
     */
    public void release() {
        released = true;
        for (ThumbHolder holder : (List<ThumbHolder>) thumbHolders) {
            if (holder.itemView instanceof ImageView)
                ImageRecycler.recycle((ImageView) holder.itemView);
        }
        thumbHolders.clear();
        synchronized (this) {
            if (frameBitmap != null) {
                if (!frameBitmap.isRecycled()) {
                    frameBitmap.recycle();
                    frameBitmap = null;
                }
            }
        }
        // Nulling executor stops later binds from queuing renders.
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    public class StartHolder extends RecyclerView.ViewHolder {
        public StartHolder(View itemView) {
            super(itemView);
        }
    }

    public class EndHolder extends RecyclerView.ViewHolder {
        public EndHolder(View itemView) {
            super(itemView);
        }
    }

    public class ThumbHolder extends RecyclerView.ViewHolder {
        public ThumbHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One part's entry in segments: the part and the number of thumbnail slots it gets.
     */
    public class PartSegment {
        public VideoPart part;
        public int frameCount;
    }
}

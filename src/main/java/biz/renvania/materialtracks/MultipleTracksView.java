/*
 * Keeps the timeline's tracks in three lists: the main video row, the audio and mixed rows, and
 * overlay tracks that are still fading out. It draws all of them in one pass, shifted by a top
 * margin, and then draws the cursor. Every track is built through setUp, which hands it the shared
 * repainter and the current pixel-per-time scale. Fades advance one frame at a time on the main
 * thread through postFrame until 300 ms have passed. The top margin, the cursor and the add-video
 * button are hooks that return defaults here for subclasses to fill.
 */
package biz.renvania.materialtracks;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.material.TextMaterial;
import app.material.TextureMaterial;
import app.media.VideoMediaPart;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.medias.base.MediaPart2;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.materialtracks.tracks.AudioTrack;
import biz.renvania.materialtracks.tracks.ClipTrack;
import biz.renvania.materialtracks.tracks.ImageTrack;
import biz.renvania.materialtracks.tracks.TextTrack;
import biz.renvania.materialtracks.tracks.TrackItem;
import biz.renvania.materialtracks.tracks.VideoTrackPart;
import material.AudioMaterial;
import snap.SnapHelper;

/**
 * Timeline of several rows: the main video row (videoTracks), the rows of mixed and audio
 * materials (audioTracks, laid out by rowHandler) and a row of animation buttons that cross-fades
 * with the add-video button. The material listeners of this package fill it.
 */
public class MultipleTracksView extends View {

    public enum HeightMode {
        NORMAL, SMALL
    }

    /**
     * The main row in display order; addTrackAt keeps at most one track per material, compared by
     * identity.
     */
    protected final List<VideoTrackPart> videoTracks = new ArrayList<>();
    protected final List<TrackItem> audioTracks = new ArrayList<>();
    /**
     * Holds video tracks removed with animation while they fade; being last in getAllTrackList,
     * they draw over the other rows.
     */
    protected final List<TrackItem> overlayTracks = new ArrayList<>();
    protected final TrackRows rowHandler = new TrackRows();
    protected final TrackRows animRowController = new TrackRows();
    protected AddVideoButton addVideoButton;
    protected Material materialRoot;
    protected Material rootMaterialContainer;
    protected SnapHelper scrollConverter;
    /**
     * Read only by setUp, so a new value reaches tracks made after the change.
     */
    protected float tracksPxTimeScale = 100;
    /**
     * Reset to null when its video track is removed.
     */
    protected TrackItem movingTrack;
    /**
     * The selected track; setSelectStreamer deselects the previous one before replacing it.
     */
    protected TrackItem selectStreamer;
    protected boolean showAnimRow;

    /**
     * Each callback only asks for a redraw (postInvalidate may be called from any thread);
     * runInMainAndRepaint defers the runnable to the next frame first.
     */
    private final TrackItem.TrackRepainter repainter = new TrackItem.TrackRepainter() {
        @Override
        public void invalidate() {
            postInvalidate();
        }

        @Override
        public void thumbnailUpdate() {
            postInvalidate();
        }

        @Override
        public void runInMainAndRepaint(Runnable runnable) {
            postFrame(runnable);
        }
    };

    public MultipleTracksView(Context context) {
        super(context);
        // Called from the constructor, so an override runs before the subclass's own field
        // initialisers.
        addVideoButton = createAnimController();
    }

    public MultipleTracksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addVideoButton = createAnimController();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The translate is undone before drawCursor, so the top margin moves only the tracks and
        // not the cursor.
        canvas.save();
        canvas.translate(0, updateTopMargin());
        for (TrackItem track : getAllTrackList()) {
            track.draw(canvas);
        }
        canvas.restore();
        drawCursor(canvas);
    }

    public List<TrackItem> getAllTrackList() {
        // A fresh list on each call, so callers may change it without touching the fields.
        List<TrackItem> list = new ArrayList<>(videoTracks);
        list.addAll(audioTracks);
        list.addAll(overlayTracks);
        return list;
    }

    protected float updateTopMargin() {
        return 0;
    }

    protected void drawCursor(Canvas canvas) {
    }

    protected AddVideoButton createAnimController() {
        return null;
    }

    protected void startMoveTrack(VideoTrackPart videoPart, float velocity) {
        movingTrack = videoPart;
    }

    public void startDragTrack(TrackItem touchTrack) {
        movingTrack = touchTrack;
    }

    public void setSelectStreamer(TrackItem selectStreamer) {
        // Passing the track that is already selected keeps it selected; passing null clears the
        // selection.
        if (this.selectStreamer != null && this.selectStreamer != selectStreamer) {
            this.selectStreamer.setSelect(false);
        }
        this.selectStreamer = selectStreamer;
        postInvalidate();
    }

    public void showAnimRow(boolean show) {
        showAnimRow = show;
        // The row is marked visible even when hiding, so it stays drawn while FadeAnimRunnable
        // fades it over 300 ms from this start time.
        animRowController.setVisible(true);
        postFrame(new FadeAnimRunnable(this, 300, System.currentTimeMillis()));
    }

    /**
     * Runs on the main thread at the next frame and repaints.
     */
    protected void postFrame(Runnable runnable) {
        // postOnAnimation runs the step on the main thread, so plain invalidate is enough here.
        postOnAnimation(() -> {
            runnable.run();
            invalidate();
        });
    }

    /**
     * Quadratic ease in and out of b to b + c over d.
     */
    protected double easeFade(double t, double b, double c, double d) {
        // For b=0, c=255, d=300: t=75 becomes 0.5, giving 255/2*0.25≈31.9; t=150 becomes 1, taking
        // the second branch with t=0, giving 127.5; t=300 becomes 2, then 1, giving 255.
        t /= d / 2;
        if (t < 1) {
            return c / 2 * t * t + b;
        }
        t--;
        return -c / 2 * (t * (t - 2) - 1) + b;
    }

    /**
     * Fades a track in or out over 300 ms; a faded-out track is taken off its row at the end.
     */
    protected void animateTrackAlpha(TrackItem track, boolean show, boolean add) {
        long start = System.currentTimeMillis();
        postFrame(new Runnable() {
            @Override
            public void run() {
                // Clamped so that the last step lands exactly on full alpha (or 0 for a fade out),
                // which also ends the loop.
                double t = Math.min(300, System.currentTimeMillis() - start);
                int alpha = (int) easeFade(t, 0, 255, 300);
                track.setAlpha(show ? alpha : 255 - alpha);
                if (t < 300) {
                    // Reposts itself each frame until the 300 ms have passed.
                    postFrame(this);
                } else if (!show) {
                    // Removed from every list the track might be in, since removing an absent
                    // track does nothing.
                    audioTracks.remove(track);
                    overlayTracks.remove(track);
                    rowHandler.removeRow(track);
                }
            }
        });
    }

    protected TrackItem createTrack(Material part) {
        // Only audio materials get a track here; any other material yields null.
        if (part.getMainMaterial() instanceof AudioMaterial) {
            return createAudioTrack(part);
        }
        return null;
    }

    protected boolean isVideoMaterial(Material material) {
        // A material without a media part counts as neither video nor a dynamic texture.
        MediaPart2 part = material.getMainMaterial().getMediaPart();
        return part != null && part.getSourcePart() instanceof VideoMediaPart;
    }

    protected boolean isDynamicTexture(Material material) {
        MediaPart2 part = material.getMainMaterial().getMediaPart();
        return part != null && (part.getMediaType() == MediaPath.MediaType.GIF
                || part.getMediaType() == MediaPath.MediaType.WEBP);
    }

    protected TrackItem createVideoTrack(Material material) {
        return setUp(new ClipTrack(), material);
    }

    protected TrackItem createTextTrack(Material material) {
        return material.getMainMaterial() instanceof TextMaterial ? setUp(new TextTrack(), material) : null;
    }

    protected TrackItem createDynamicTextureTrack(Material material) {
        return setUp(new ImageTrack(), material);
    }

    /**
     * An audio track for sound; a still picture in a mixed row is shown like a sticker.
     */
    protected TrackItem createAudioTrack(Material material) {
        if (material.getMainMaterial() instanceof TextureMaterial) {
            return setUp(new ImageTrack(), material);
        }
        return setUp(new AudioTrack(), material);
    }

    private <T extends TrackItem> T setUp(T track, Material material) {
        // The repainter, scale and material are all set before update runs, which comes last.
        track.setAnimRepeater(repainter);
        track.setPxTimeScale(tracksPxTimeScale);
        track.setPart(material);
        track.update();
        return track;
    }

    public VideoTrackPart addTrackAt(int index, Material material, boolean animate) {
        // Adding a material that already has a video track returns null and changes nothing.
        for (VideoTrackPart track : videoTracks) {
            if (track.getPart() == material) {
                return null;
            }
        }
        VideoTrackPart track = setUp(new VideoTrackPart(), material);
        // The index is clamped into 0..size: with three tracks, 7 appends at 3 and -1 inserts at
        // 0.
        videoTracks.add(Math.max(0, Math.min(index, videoTracks.size())), track);
        if (animate) {
            // Starts fully transparent and fades in; without animation the track is opaque at
            // once.
            track.setAlpha(0);
            animateTrackAlpha(track, true, true);
        } else {
            track.setAlpha(255);
        }
        postInvalidate();
        return track;
    }

    /**
     * keepTransitions leaves the transition buttons of the neighbours as they are.
     */
    public void removeTrack(int index, boolean keepTransitions, boolean animate) {
        // An out-of-range index is ignored.
        if (index < 0 || index >= videoTracks.size()) {
            return;
        }
        VideoTrackPart track = videoTracks.remove(index);
        if (track == movingTrack) {
            movingTrack = null;
        }
        if (animate) {
            // Moved to overlayTracks so it still draws while fading; animateTrackAlpha drops it at
            // the end.
            overlayTracks.add(track);
            animateTrackAlpha(track, false, false);
        }
        if (!keepTransitions) {
            // Every remaining video track is updated, not only the neighbours.
            for (VideoTrackPart other : videoTracks) {
                other.update();
            }
        }
        postInvalidate();
    }

    public void removeTrackAt(int index, boolean animate) {
        removeTrack(index, false, animate);
    }

    public void removeTrackByMaterial(Material material, boolean animate) {
        // Searches a copy of audioTracks only, and handles just the first track whose material
        // matches, by identity.
        for (TrackItem track : new ArrayList<>(audioTracks)) {
            if (track.getPart() == material) {
                if (track == selectStreamer) {
                    setSelectStreamer(null);
                }
                if (animate) {
                    // In the animated path the track stays in audioTracks and its row until the
                    // fade ends.
                    animateTrackAlpha(track, false, false);
                } else {
                    audioTracks.remove(track);
                    rowHandler.removeRow(track);
                    postInvalidate();
                }
                return;
            }
        }
    }

    /**
     * Tracks in rows, in the order added; hidden or faded as one.
     */
    protected static class TrackRows {
        /**
         * Row order is insertion order; insertRow needs an index in 0..size.
         */
        private final List<TrackItem> rows = new ArrayList<>();
        private boolean visible = true;

        public void addRow(TrackItem track) {
            rows.add(track);
        }

        public void insertRow(int index, TrackItem track) {
            rows.add(index, track);
        }

        public void removeRow(TrackItem track) {
            // Removes by equality, the first match only; a track not in the rows is ignored.
            rows.remove(track);
        }

        public List<TrackItem> getRows() {
            return rows;
        }

        public void setAlpha(int alpha) {
            for (TrackItem track : rows) {
                track.setAlpha(alpha);
            }
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public boolean isVisible() {
            return visible;
        }
    }
}

/*
 * Draws one clip on the timeline as a strip of thumbnails clipped to a rounded rectangle, with a
 * keyframe widget drawn on top. update() reads the part's start and end times, the source trim
 * points from the media part and the speed from a PlaySpeedDecor. From these it sets the pixel
 * location, the drag stop limits and the time scale, then lays the track out again. Dragging an
 * edge thumb moves one edge of location, and onPostLRThumb then shifts the trim point on that
 * side. trimStart, trimEnd and speed are passed to the thumbnail track whenever updateClipPath
 * runs.
 */
package biz.renvania.materialtracks.tracks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import app.sync.ActionFinder;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import app.decor.PlaySpeedDecor;
import biz.renvania.ffplayerlibx.medias.base.MediaPart2;
import track.overlay.KeyframeTrack;
import track.overlay.ThumbnailTrack;

public class ClipTrack extends MaterialTrack {

    /**
     * Set in update() to trackWidth divided by the part duration over 1000. For example, a width
     * of 300 and a duration of 6,000,000 give 300 / 6000 = 0.05.
     */
    protected float pxTimeScale = 1;
    private MediaPart2 mediaPart;
    /**
     * These are source-time trim points taken from mediaPart in update(), and they are rewritten
     * while an edge thumb is dragged.
     */
    private long trimStart;
    private long trimEnd;
    /**
     * Stays at its previous value (initially 1) unless update() finds a PlaySpeedDecor on the
     * part.
     */
    private float speed = 1;
    private ThumbnailTrack thumbnailTrack;

    /**
     * Set by postLeftThumb/postRightThumb just before onPostLRThumb, which reads it to pick the
     * trim point to move; it is not reset after the drag.
     */
    protected ThumbSide dragSide = ThumbSide.NONE;

    private Paint maskPaint;
    /**
     * Starts empty and is replaced only when the rectangle it is built from has a positive width
     * and height.
     */
    private Path clipPath = new Path();


    public ClipTrack() {
        maskPaint = new Paint();
        maskPaint.setColor(Color.parseColor("#1f000000"));
        trackPaint.setColor(Color.parseColor("#B1C68E"));
    }

    /**
     * Does nothing until setPart has created thumbnailTrack. When trackRect is empty, the old clip
     * path is kept, but the trim points, speed and bounds are still pushed to the thumbnails.
     * Corners become square when either side is shorter than cornerRadius, e.g. a width of 10 with
     * a radius of 12.
     */
    private void updateClipPath() {
        if (thumbnailTrack != null) {
            if (trackRect.width() > 0 && trackRect.height() > 0) {
                Path p = new Path();

                float radius = cornerRadius;
                if (trackRect.width() < cornerRadius || trackRect.height() < cornerRadius) {
                    radius = 0;
                }
                p.addRoundRect(trackRect, (int) radius, (int) radius, Path.Direction.CW);
                clipPath = p;
            }
            thumbnailTrack.setStartOffset(trimStart);
            thumbnailTrack.setEndOffset(trimEnd);
            thumbnailTrack.setScale(speed);
            thumbnailTrack.setBounds(trackRect);
        }
    }

    @Override
    public void changeEndTime(long endUs) {
        if (part == null) {
            return;
        }

        long sUs = part.getStartTime();

        long currUs = endUs;
        // Only the distance is checked. For example, start 1,000,000, minTimeSpan 100,000 and
        // endUs 1,050,000 differ by 50,000, so the end becomes 1,100,000.
        if (Math.abs(currUs - sUs) < minTimeSpan) {
            currUs = sUs + minTimeSpan;
        }
        part.setEndTime(currUs);
        updateThumbRects();
    }

    @Override
    public void changeStartTime(long startUs) {
        if (part == null) {
            return;
        }
        long eUs = part.getEndTime();
        long currUs = startUs;
        // This mirrors changeEndTime: a start within minTimeSpan of the end, on either side,
        // becomes end - minTimeSpan.
        if (Math.abs(eUs - currUs) < minTimeSpan) {
            currUs = eUs - minTimeSpan;
        }
        part.setStartTime(currUs);

        updateThumbRects();
    }

    @Override
    protected void drawBody(Canvas canvas) {
        // The save/restore pair keeps the clip from reaching drawOverlay.
        int checkPoint = canvas.save();

        // While dragging, the thumbnails take movePaint's alpha; otherwise they take trackPaint's
        // alpha.
        if (dragging) {
            thumbnailTrack.setAlpha(movePaint.getAlpha());
        } else {
            thumbnailTrack.setAlpha(trackPaint.getAlpha());
        }

        // The clip is applied only when trackRect is non-empty, matching the condition under which
        // clipPath is rebuilt.
        if (trackRect.width() > 0 && trackRect.height() > 0) {
            canvas.clipPath(clipPath);
        }

        if (thumbnailTrack != null) {
            thumbnailTrack.draw(canvas);
        }

        canvas.restoreToCount(checkPoint);
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
        // listener is the KeyframeTrack added in setPart, faded with fadePaint's alpha.
        if (listener != null) {
            listener.setAlpha(fadePaint.getAlpha());
            listener.draw(canvas);
        }
    }

    @Override
    public float getPxTimeScale() {
        return pxTimeScale;
    }


    @Override
    protected void refreshLayout() {
        super.refreshLayout();
        // Runs after the base refresh, so the clip path and thumbnail bounds follow trackRect as
        // it stands then.
        updateClipPath();
    }

    @Override
    protected void moveTopTo(float mv) {
        super.moveTopTo(mv);
        updateClipPath();
    }


    enum ThumbSide {NONE, LEFT, RIGHT}

    protected void onPostLRThumb() {
        // Recomputes totalTime from the new location width, then refreshes the layout before
        // comparing that width with trackRect.
        totalTime = pix2time(trackWidth = location.width());
        refreshLayout();

        // When the location width exceeds trackRect, the dragged side's trim point is recomputed
        // and thumbnails are requested. Otherwise the clip is rebuilt from location itself and the
        // thumb rects are updated.
        if (trackWidth > trackRect.width()) {
            // Move the trim point on the side being dragged
            if (dragSide == ThumbSide.LEFT) {
                // Keeps trimEnd fixed. Example: trimEnd 10,000,000, totalTime 4,000,000, speed 2
                // gives trimStart 2,000,000.
                trimStart = (long) (trimEnd - totalTime * speed);
            } else if (dragSide == ThumbSide.RIGHT) {
                // Keeps trimStart fixed. For example, trimStart 1,000,000, totalTime 4,000,000 and
                // speed 1.5 give trimEnd 7,000,000.
                trimEnd = (long) (trimStart + totalTime * speed);
            }

            if (thumbnailTrack != null) {
                thumbnailTrack.getThumbnails();
            }
        } else {
            // Uses the same square-corner rule as updateClipPath, but applies it to location.
            innerRect.set(location);
            if (innerRect.width() > 0 && innerRect.height() > 0) {
                Path p = new Path();

                float radius = cornerRadius;
                if (innerRect.width() < cornerRadius || innerRect.height() < cornerRadius) {
                    radius = 0;
                }
                p.addRoundRect(innerRect, (int) radius, (int) radius, Path.Direction.CW);
                clipPath = p;
            }

            updateThumbRects();
        }
    }

    @Override
    public void postLeftThumb(float dx) {
        // A stop limit of -1 disables the first check. Otherwise the candidate left edge must lie
        // in [leftStopX, location.right). A rightward drag is also refused if it leaves less than
        // minTrackWidth; e.g. left 100, right 200, min 40 and dx 70 give 170 > 160, so the edge
        // stops.
        float l = location.left + dx;
        if (leftStopX != -1
                && !(leftStopX <= l && l < location.right)) {
            if (thumbMoveListener != null) {
                thumbMoveListener.onStopLeftThumb();
            }
            return;
        }
        if (dx > 0) {
            if (l > location.right - minTrackWidth) {
                if (thumbMoveListener != null) {
                    thumbMoveListener.onStopLeftThumb();
                }
                return;
            }
        }
        location.left += dx;
        dragSide = ThumbSide.LEFT;
        onPostLRThumb();

        if (thumbMoveListener != null) {
            thumbMoveListener.onLeftThumb(dx);
        }

    }

    @Override
    public void postRightThumb(float dx) {
        // This mirrors postLeftThumb. For example, right 200, left 100, min 40 and dx -70 give r =
        // 130 < 140, so onStopRightThumb fires and location is unchanged.
        float r = location.right + dx;
        if (rightStopX != -1
                && !(rightStopX >= r && r > location.left)) {
            if (thumbMoveListener != null) {
                thumbMoveListener.onStopRightThumb();
            }
            return;
        }
        if (dx < 0) {
            if (r < location.left + minTrackWidth) {
                if (thumbMoveListener != null) {
                    thumbMoveListener.onStopRightThumb();
                }
                return;
            }
        }
        location.right += dx;
        dragSide = ThumbSide.RIGHT;
        onPostLRThumb();

        if (thumbMoveListener != null) {
            thumbMoveListener.onRightThumb(dx);
        }

    }

    @Override
    public void setPart(Material part) {
        // mediaPart is read only when the material has a media part.
        super.setPart(part);
        if (part.getMediaPart() != null) {
            // Assumes getSourcePart() returns a MediaPart2, otherwise the cast throws
            // ClassCastException. Without a media part the previous mediaPart is kept.
            this.mediaPart = (MediaPart2) part.getMediaPart().getSourcePart();
        }

        // A fresh thumbnail track replaces any earlier one on every call, while the keyframe track
        // is created only once.
        if (thumbnailTrack != null) {
            removeTrackWidget(thumbnailTrack);
        }
        thumbnailTrack = new ThumbnailTrack(this);
        addTrackWidget(thumbnailTrack);

        if (listener == null) {
            listener = new KeyframeTrack(this);
            addTrackWidget(listener);
        }

    }

    @Override
    public void setTopMobile(float mv) {
        super.setTopMobile(mv);
    }


    @Override
    public void update() {
        if (part != null) {
            // Edge positions come from the part's times through time2pix, and totalTime and
            // trackWidth are kept consistent with them.
            float left = (float) time2pix(part.getStartTime());//起始时间
            float right = (float) time2pix(part.getEndTime());//结束时间
            location.left = left;
            location.right = right;
            totalTime = part.getEndTime() - part.getStartTime();
            trackWidth = location.width();

        }

        if (mediaPart != null) {
            trimStart = mediaPart.getStartSourceTime();//开始裁剪点
            trimEnd = mediaPart.getEndSourceTime();//结束裁剪点
        }

        if (part != null) {
            PlaySpeedDecor speedDecor = (PlaySpeedDecor) new ActionFinder(PlaySpeedDecor.class, part).find();//换速Actor对象
            if (speedDecor != null) {
                speed = speedDecor.getSpeedMultiple();
            }
            pxTimeScale = (float) (trackWidth / (part.getDuration() / 1000.0));

        }

        // Images and clips without a media part get no drag limits; -1 turns off the stop checks
        // in the thumb handlers.
        if (mediaPart == null || mediaPart.getMediaType() == MediaPath.MediaType.IMAGE) {
            leftStopX = -1;
            rightStopX = -1;
        } else {
            // The limit is the part start minus the trimmed head scaled by speed. For example,
            // start 5,000,000, trimStart 2,000,000 and speed 2 give 4,000,000.
            leftStopX = (float) time2pix((long) Math.round(part.getStartTime() - trimStart / speed));
            // This is the source time left after trimEnd. For example, a source of 12,000,000 with
            // trimEnd 10,000,000 leaves 2,000,000, which adds 1,000,000 to the end at speed 2.
            long tailSpace = mediaPart.getMediaSource().getSourceTime() - trimEnd;
            rightStopX = (float) time2pix((long) Math.round(part.getEndTime() + tailSpace / speed));

        }

        // Runs last so the clip path and thumbnails use every value set above.
        refreshLayout();
    }

}

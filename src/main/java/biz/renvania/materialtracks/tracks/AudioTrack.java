/*
 * Draws an audio clip on the timeline: a rounded, clipped body holding the waveform painter, an
 * icon chosen by the material class, the audio name, and a fade-in marker in the overlay. update()
 * reads the part's timeline start and end, the media's source window and any play-speed decor.
 * From these it derives the clip's pixel position, the drag limits leftStopX and rightStopX, and
 * the pixels-per-second scale, then calls refreshLayout(). Dragging a thumb moves an edge of
 * location. onPostLRThumb() then turns the new width back into time and moves the dragged end of
 * the source window, scaled by speed. syncMediaTimes() passes the window to the waveform painter.
 */
package biz.renvania.materialtracks.tracks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.medias.base.MediaPart2;
import biz.renvania.materialtracks.R;
import biz.renvania.materialtracks.TrackResources;
import util.DensityUtil;
import app.decor.PlaySpeedDecor;
import app.sync.ActionFinder;
import track.overlay.PathTrackPainter;
import audio.AudioMediaPart;
import audio.AudioEffectMaterial;
import audio.ExtractedAudioMaterial;
import audio.RecorderAudioMaterial;

public class AudioTrack extends MaterialTrack {

    /**
     * Media part of the current material, set only when it is an AudioMediaPart; it is
     * null-checked before the fade icon, source-time and drag-limit steps use it.
     */
    protected AudioMediaPart audioMedia;

    /**
     * Waveform painter created in setPart; it gets the source window and trackRect in
     * syncMediaTimes and the alpha in setAlpha.
     */
    protected PathTrackPainter waveWidget;
    int iconLeftMargin = 0;
    int iconBottomMargin = 0;
    int iconSpacing = 0;
    int textMargin = 0;
    int labelOffset = 0;
    protected String label;
    /**
     * Start and end of the played window inside the source audio; copied from audioMedia in
     * update() and moved by thumb drags in onPostLRThumb().
     */
    private long mediaStartTime, mediaEndTime;
    /**
     * Play-speed multiple taken from a PlaySpeedDecor on the part; stays 1 when none is found, and
     * converts timeline spans to source spans.
     */
    private float speed = 1;
    /**
     * Side of the last accepted thumb drag; onPostLRThumb uses it to choose which end of the
     * source window to move.
     */
    protected DragState dragState = DragState.NONE;
    /**
     * Last value passed to setAlpha, reapplied to every icon and to the label on each drawBody.
     */
    private int alpha = 255;

    /**
     * Pixels per second of timeline, recomputed in update().
     */
    protected float pxTimeScale = 1;

    private Drawable fadeIcon;

    protected Paint backgroundPaint;
    private Paint handlePaint;
    protected Paint textPaint;
    protected Drawable musicIcon;
    protected Drawable recordingIcon;
    protected Drawable extractIcon;
    protected Drawable effectIcon;
    protected Path clipPath;/*用于裁剪的路径*/
    protected RectF clipRect;/*用于裁剪的矩形*/
    protected Rect iconRect;/*用于画图标*/
    //    音乐图标宽高
    protected int musicIconWidth;
    protected int iconHeight;
    protected int recordingIconWidth;
    protected int extractIconWidth;
    protected int effectIconWidth;

    enum DragState {
        NONE, LEFT, RIGHT
    }

    public AudioTrack() {
        // Shortest span a clip may have, in the same units as the part's start and end times;
        // changeStartTime and changeEndTime clamp to it.
        minTimeSpan = 100;

        trackPaint.setColor(Color.parseColor("#1E2D40"));
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#1E2D40"));
        // Half-transparent fill, 125 of 255, for the track background.
        backgroundPaint.setAlpha(125);
        backgroundPaint.setStyle(Paint.Style.FILL);
        handlePaint = new Paint();
        handlePaint.setColor(0xFFEEEEEE);
        handlePaint.setStyle(Paint.Style.FILL);

        // These three dp values place the fade icon in drawFadeIcon.
        iconLeftMargin = DensityUtil.dp2px(context, 7);
        iconBottomMargin = DensityUtil.dp2px(context, 4);
        iconSpacing = DensityUtil.dp2px(context, 3.5f);
        textMargin = DensityUtil.dp2px(context, 13);

        labelOffset = DensityUtil.dp2px(context, 17);
        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#ffffff"));
        textPaint.setTextSize(DensityUtil.dp2px(context, 11));
        textPaint.setTypeface(TrackResources.typeface);

        musicIcon = context.getResources().getDrawable(R.mipmap.img_audio_music);
        recordingIcon = context.getResources().getDrawable(R.mipmap.img_audio_recording);
        extractIcon = context.getResources().getDrawable(R.mipmap.img_audio_extract);
        effectIcon = context.getResources().getDrawable(R.mipmap.img_audio_effect);

        clipPath = new Path();
        clipRect = new RectF();
        iconRect = new Rect();
        // Every type icon is drawn 12dp wide and 12dp high.
        musicIconWidth = DensityUtil.dp2px(context, 12);
        iconHeight = DensityUtil.dp2px(context, 12);
        recordingIconWidth = DensityUtil.dp2px(context, 12);
        extractIconWidth = DensityUtil.dp2px(context, 12);
        effectIconWidth = DensityUtil.dp2px(context, 12);

        fadeIcon = context.getResources().getDrawable(R.mipmap.img_audio_fade);

    }

    /**
     * Draws the fade marker only when the media has a positive fade-in duration, the clip is wider
     * than 50dp and the track is not small. Its top sits iconBottomMargin + iconSpacing above
     * trackRect.bottom. With 4dp and 3.5dp that is 7.5dp above the bottom, so the 5dp-high icon
     * ends 2.5dp above it.
     */
    private void drawFadeIcon(Canvas canvas) {
        if (audioMedia == null) {
            return;
        }

        /*渐显时长*/
        long fadeInDuration = audioMedia.getFadeInDuration();
        if (fadeInDuration > 0 && location.width() > DensityUtil.dp2px(context, 50) && !isSmall) {
            int iconW = DensityUtil.dp2px(context, 8);
            int iconH = DensityUtil.dp2px(context, 5);
            Rect iconRect = new Rect((int) trackRect.left + iconLeftMargin, (int) trackRect.bottom - (iconBottomMargin + iconSpacing), (int) trackRect.left + iconLeftMargin + iconW, (int) trackRect.bottom - (iconBottomMargin + iconSpacing) + iconH);
            fadeIcon.setBounds(iconRect);
            fadeIcon.draw(canvas);
        }
    }

    /**
     * Does nothing until setPart has created a painter; it is called from refreshLayout, so every
     * layout pass keeps the waveform in step with the window.
     */
    private void syncMediaTimes() {
        if (waveWidget != null) {
            waveWidget.setStartTime(mediaStartTime);
            waveWidget.setEndTime(mediaEndTime);
            waveWidget.setBounds(trackRect);
        }

    }

    @Override
    public void changeEndTime(long endTime) {
        if (part == null) {
            return;
        }
        long startTime = part.getStartTime();
        if (Math.abs(endTime - startTime) < minTimeSpan) {
            endTime = startTime + minTimeSpan;
        }
        part.setEndTime(endTime);

        MediaPart2 mediaPart = part.getMediaPart();
        if (mediaPart == null) {
            return;
        }

        // The source window keeps its start and is resized to the main material's duration; then
        // the thumb rectangles are rebuilt.
        mediaPart.setSourceTimes(mediaPart.getStartSourceTime(), mediaPart.getStartSourceTime() + part.getMainMaterial().getDuration());
        updateThumbRects();
    }

    @Override
    public void changeStartTime(long startTime) {

        if (part == null) {
            return;
        }
        long endTime = part.getEndTime();
        if (Math.abs(endTime - startTime) < minTimeSpan) {
            startTime = endTime - minTimeSpan;
        }

        part.setStartTime(startTime);
        MediaPart2 mediaPart = part.getMediaPart();
        if (mediaPart == null) {
            return;
        }
        mediaPart.setSourceTimes(mediaPart.getEndSourceTime() - part.getMainMaterial().getDuration(), mediaPart.getEndSourceTime());

        updateThumbRects();
    }

    @Override
    protected void drawBody(Canvas canvas) {
        // The saved state is restored at the end, so the clip set below affects only the body
        // drawing.
        int saveCount = canvas.save();

        if (location.width() > 0 && location.height() > 0) {


            // The rounded clip path is rebuilt only when the centre of location has changed, so a
            // new Path is not allocated on every frame.
            if (clipRect.centerX() != location.centerX() || clipRect.centerY() != location.centerY() && cornerRadius > 0) {
                clipRect.set(location);

                Path path = new Path();
                path.addRoundRect(clipRect, (int) cornerRadius, (int) cornerRadius, Path.Direction.CCW);
                path.close();

                clipPath = path;
            }
            if (clipRect.width() > 0 && clipRect.height() > 0) {
                canvas.clipPath(clipPath);
            }
        }

        if(waveWidget!=null)waveWidget.draw(canvas);

        // The icon x includes leftClipOffset so it moves with the left clip; the icon is centred
        // in the height of location.
        float x = trackRect.left + DensityUtil.dp2px(context,7) + leftClipOffset;
        float y = trackRect.top + (location.height() - iconHeight) / 2;

        recordingIcon.setAlpha(alpha);
        extractIcon.setAlpha(alpha);
        effectIcon.setAlpha(alpha);
        musicIcon.setAlpha(alpha);

        // The icon follows the part's material class; a part that is none of the three special
        // types gets the music icon.
        if (part instanceof RecorderAudioMaterial) {
            iconRect.set((int) x, (int) y, (int) x + recordingIconWidth, (int) y + iconHeight);
            recordingIcon.setBounds(iconRect);
            recordingIcon.draw(canvas);
        } else if (part instanceof ExtractedAudioMaterial) {
            iconRect.set((int) x, (int) y, (int) x + extractIconWidth, (int) y + iconHeight);
            extractIcon.setBounds(iconRect);
            extractIcon.draw(canvas);
        } else if (part instanceof AudioEffectMaterial) {
            iconRect.set((int) x, (int) y, (int) x + effectIconWidth, (int) y + effectIconWidth);
            effectIcon.setBounds(iconRect);
            effectIcon.draw(canvas);
        } else {
            iconRect.set((int) x, (int) y, (int) x + musicIconWidth, (int) y + iconHeight);
            musicIcon.setBounds(iconRect);
            musicIcon.draw(canvas);
        }
        /**
         * 画标签
         */
        if (label != null) {
            Rect rect = new Rect();
            textPaint.getTextBounds(label, 0, label.length(), rect);
            // Offsetting by the text bounds places the glyph box, not the baseline, 27dp from the
            // left. It is centred vertically and then moved 2dp lower.
            float tx = trackRect.left + leftClipOffset - rect.left + DensityUtil.dp2px(context,27);
            float ty = trackRect.top + (location.height() - rect.height()) / 2 - rect.top + DensityUtil.dp2px(context,2);
            textPaint.setAlpha(alpha);
            canvas.drawText(label, tx, ty, textPaint);
        }

        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void drawOverlay(Canvas canvas) {

        // The fade marker is drawn above the body, then the listener draws its own overlay if one
        // is set.
        drawFadeIcon(canvas);
        if(listener!=null)listener.draw(canvas);
    }

    @Override
    public float getPxTimeScale() {
        return pxTimeScale;
    }

    @Override
    protected void refreshLayout() {
        super.refreshLayout();
        // After the base layout, the waveform painter receives the new trackRect and source
        // window.
        syncMediaTimes();
    }


    /**
     * 拖完左右两个块的操作
     * 有可能是改长度，或者只是移动
     */
    protected void onPostLRThumb() {
        // Timeline length from the new pixel width; the source plays speed times as fast. Example:
        // if the width maps to 3000, the speed is 2 and mediaEndTime is 8000, a left drag sets
        // mediaStartTime to 2000.
        totalTime = pix2time(trackWidth = location.width());
        // When the new width exceeds the current trackRect width, the dragged end of the source
        // window moves; otherwise innerRect just takes the new location.
        if (trackWidth > trackRect.width()) {
            if (dragState == DragState.LEFT) {
                mediaStartTime = (long) (mediaEndTime - totalTime * speed);
            } else if (dragState == DragState.RIGHT) {
                mediaEndTime = (long) (mediaStartTime + totalTime * speed);
            }
        } else {
            innerRect.set(location);
        }
        // refreshLayout pushes the updated window to the waveform before the thumb rectangles are
        // rebuilt.
        refreshLayout();
        updateThumbRects();
    }

    @Override
    public void postLeftThumb(float dis) {
        // The move is accepted only if the new left edge stays at or right of leftStopX, where the
        // source audio would begin, and left of the right edge. A rejected move tells the listener
        // to stop.
        if (leftStopX <= location.left + dis && location.left + dis < location.right) {
            location.left += dis;
            dragState = DragState.LEFT;
            onPostLRThumb();

            if (thumbMoveListener != null) {
                thumbMoveListener.onLeftThumb(dis);
            }

        } else {
            if (thumbMoveListener != null) {
                thumbMoveListener.onStopLeftThumb();
            }
        }
    }

    @Override
    public void postRightThumb(float dis) {
        // The same check for the right edge: it may not pass rightStopX, where the source audio
        // runs out, nor cross the left edge.
        if (rightStopX >= location.right + dis && location.right + dis > location.left) {
            location.right += dis;
            dragState = DragState.RIGHT;
            onPostLRThumb();

            if (thumbMoveListener != null) {
                thumbMoveListener.onRightThumb(dis);
            }
        } else {
            if (thumbMoveListener != null) {
                thumbMoveListener.onStopRightThumb();
            }
        }
    }

    /**
     * Cancels the waveform painter's work if a painter exists.
     */
    public void clearWidget() {
        if (waveWidget != null) {
            waveWidget.cancel();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha goes to the base class, the handle and text paints, and the waveform; the stored
        // copy is applied to the icons in drawBody.
        super.setAlpha(alpha);
        handlePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        this.alpha = alpha;
        if (waveWidget != null) {
            waveWidget.setAlpha(alpha);
        }
    }

    /**
     * 设置material
     */
    @Override
    public void setPart(Material material) {
        super.setPart(material);
        // Only audio media gets a label and a waveform painter sized to trackHeight and registered
        // as a track widget; each call creates and adds a new painter.
        if (material.getMediaPart() instanceof AudioMediaPart) {
            audioMedia = (AudioMediaPart) material.getMediaPart();
            label = audioMedia.getAudioName();
            waveWidget = new PathTrackPainter(this, trackHeight);
            waveWidget.setColor(Color.parseColor("#374D6C"));
            addTrackWidget(waveWidget);

        }
    }

    @Override
    public void update() {
        if (part != null) {
            if (part.getMediaPart() instanceof AudioMediaPart) {
                audioMedia = (AudioMediaPart) part.getMediaPart();
                label = audioMedia.getAudioName();
            }
            // Timeline start and end are converted to pixels to place the clip.
            float left = (float) time2pix(part.getStartTime());
            float right = (float) time2pix(part.getEndTime());

            location.left = left;
            location.right = right;

            totalTime = part.getEndTime() - part.getStartTime();
            trackWidth = location.width();
        }

        if (audioMedia != null) {
            mediaStartTime = audioMedia.getStartSourceTime();
            mediaEndTime = audioMedia.getEndSourceTime();
        }

        if(part!=null) {
            // Speed comes from the PlaySpeedDecor found on the part; without one the previous
            // speed is kept.
            ActionFinder playSpeedDecorActionFinder = new ActionFinder(PlaySpeedDecor.class, part);
            PlaySpeedDecor playSpeedDecor = (PlaySpeedDecor) playSpeedDecorActionFinder.find();
            if (playSpeedDecor != null) {
                speed = playSpeedDecor.getSpeedMultiple();
            }
            if (audioMedia != null) {
                // Source time before mediaStartTime, divided by speed, is how far left the clip
                // can grow. Start 5000, mediaStartTime 2000 and speed 2 give a limit at timeline
                // 4000.
                leftStopX = (float) time2pix((long) Math.round(part.getStartTime() - mediaStartTime / speed));

                // Source left after mediaEndTime, scaled the same way, sets the right limit. A
                // source time of 10000, mediaEndTime 8000, end 9000 and speed 2 give 10000.
                long rightRemain = audioMedia.getMediaSource().getSourceTime() - mediaEndTime;
                rightStopX = (float) time2pix((long) Math.round(part.getEndTime() + rightRemain / speed));
            }

            // A 600px track whose duration is 3000 gives 600 / 3.0 = 200.
            pxTimeScale = (float) (trackWidth / (part.getDuration() / 1000.0));
        }
        refreshLayout();

    }

}

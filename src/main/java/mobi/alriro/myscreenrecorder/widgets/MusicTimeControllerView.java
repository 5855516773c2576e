/*
 * Draws a horizontal bar between two draggable thumbs, with small tick marks at a fixed spacing
 * and a label cut down to fit between the thumbs. A press on a thumb sets touchState, and the
 * following move events clamp that thumb between its padding limit and a gap of two thumb widths
 * from the other thumb. After every move and every position setter, trackWidth is recomputed as
 * the gap between the thumbs. Each redraw reports both thumb positions to the DragListener as
 * fractions of the measured width, so onMeasure must have run for those fractions to be finite.
 */
package mobi.alriro.myscreenrecorder.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.DensityUtil;

import mobi.alriro.ffplayerlib.core.AudioTrack;

public class MusicTimeControllerView extends View {
    // measured content width
    private float width;
    // measured content height
    private float height;
    // vertical centre of the bar, used for the lower edges
    private float bottomY;
    // vertical centre of the bar
    private float centerY;

    // x position of the left thumb
    private float leftThumbX;
    // x position of the right thumb
    private float rightThumbX;
    // smallest x the left thumb may reach
    private float leftPadding;
    // largest x the right thumb may reach, 0 means the view width
    private float rightPadding;

    /**
     * Gap between the thumbs in pixels, kept equal to rightThumbX - leftThumbX by the setters and
     * touch moves; drawTicks and drawMusicName both read it.
     */
    private float trackWidth;

    private String musicName;
    private Typeface typeface;

    // ui component
    private Paint trackPaint;
    private Paint thumbPaint;
    private Paint tickPaint;
    private Paint textPaint;

    private Path upperTickPath;
    private Path lowerTickPath;


    private Drawable leftDrawable;
    private Drawable rightDrawable;
    private Drawable leftSelectedDrawable;
    private Drawable rightSelectedDrawable;

    /**
     * 0 is no drag, 1 the bar body, 2 the left thumb and 3 the right thumb; ACTION_DOWN sets it
     * and ACTION_MOVE moves a thumb only for 2 or 3.
     */
    private int touchState = 0;
    private float cornerRadius;
    private int activeColor;
    private int secondColor;
    private int textColor;

    private float textSize;
    /**
     * Spacing between tick marks in pixels; drawTicks divides trackWidth by it, so it has to be
     * positive.
     */
    private float musicWidth;
    private float thumbWidth;
    private float thumbHeight;

    private DragListener dragListener;

    private AudioTrack addMusicPart;

    private String path;

    private boolean selected;

    @Override
    public boolean isSelected () {
        return selected;
    }

    @Override
    public void setSelected (boolean selected) {
        this.selected = selected;
        invalidateView();
    }

    public float getBarWidth () {
        return trackWidth;
    }

    public String getPath () {
        return path;
    }

    public void setPath (String path) {
        this.path = path;
    }

    public float getmWidth () {
        return width;
    }

    public float getmLeftThumbX () {
        return leftThumbX;
    }

    /**
     * Not clamped to the padding or to the right thumb; a value past rightThumbX makes trackWidth
     * negative.
     */
    public void setmLeftThumbX (float mLeftThumbX) {
        this.leftThumbX = mLeftThumbX;
        trackWidth = rightThumbX - leftThumbX;
        invalidateView();
    }

    public float getmRightThumbX () {
        return rightThumbX;
    }

    public void setmRightThumbX (float mRightThumbX) {
        this.rightThumbX = mRightThumbX;
        trackWidth = rightThumbX - leftThumbX;
        invalidateView();
    }

    public float getmLeftPadding () {
        return leftPadding;
    }

    public void setmLeftPadding (float mLeftPadding) {
        this.leftPadding = mLeftPadding;
        invalidateView();
    }

    public float getmRightPadding () {
        return rightPadding;
    }

    /**
     * Zero acts as a sentinel, and the right-thumb clamp in onTouchEvent then uses the measured
     * width instead.
     */
    public void setmRightPadding (float mRightPadding) {
        this.rightPadding = mRightPadding;
        invalidateView();
    }

    public float getmThumbWidth () {
        return thumbWidth;
    }

    public AudioTrack getAddMusicPart () {
        return addMusicPart;
    }

    public void setAddMusicPart (AudioTrack addMusicPart) {
        this.addMusicPart = addMusicPart;
    }

    /**
     * Both moved callbacks receive thumb x divided by the measured width and fire on every redraw,
     * not only during drags; onTouch fires on a press on the bar body and onPlay on every finger
     * lift.
     */
    public interface DragListener {
        void onLeftThumbMoved (float position);

        void onRightThumbMoved (float position);

        void onPlay ();

        void onTouch ();
    }

    public MusicTimeControllerView (@NonNull Context context) {
        this(context, null);
    }

    public MusicTimeControllerView (@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setOnDragTouchListener (DragListener dragLinstener) {
        this.dragListener = dragLinstener;
    }

    public MusicTimeControllerView (@NonNull Context context, @Nullable AttributeSet attrs,
                                    @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.upperTickPath = new Path();
        this.lowerTickPath = new Path();
        // Clearing this flag guarantees onDraw is called for this view.
        this.setWillNotDraw(false);


        this.trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        this.activeColor = Color.parseColor("#ccffcd00");
        this.secondColor = Color.parseColor("#FFE052");

        this.textColor = Color.WHITE;
        this.musicName = "Music";

        this.trackPaint.setColor(activeColor);
        this.thumbPaint.setColor(secondColor);
        this.textPaint.setColor(textColor);
        this.tickPaint.setColor(Color.parseColor("#363636"));

        // Bar length and tick spacing both start at one fifth of the screen width, so a new view
        // shows one tick at the right end of the bar (floor(1) = 1).
        this.trackWidth = DensityUtil.getScreenWidth(context) / 5;

        this.musicWidth = trackWidth;
        this.thumbHeight = DensityUtil.dip2px(context, 50);
        this.typeface = Typeface.DEFAULT;
        this.thumbWidth = DensityUtil.dip2px(context, 12);
        this.textSize = DensityUtil.dip2px(context, 12);
        this.textPaint.setTypeface(typeface);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        this.cornerRadius = DensityUtil.dip2px(context, 2);

        this.leftThumbX = 0;
        this.rightThumbX = leftThumbX + trackWidth;
    }

    /**
     * The track and name are drawn first so the thumbs paint over the bar ends and any text
     * beneath them.
     */
    @Override
    protected void onDraw (Canvas canvas) {
        // draw  full bar
        drawTrack(canvas);
        // draw music  name
        drawMusicName(canvas);
        // draw left  music  thumb
        drawLeftThumb(canvas);
        // draw right music  thumb
        drawRightThumb(canvas);
    }

    private void drawTrack (Canvas canvas) {
        // The bar runs from the left thumb to the right thumb, thumbHeight tall and centred on
        // centerY (after measuring, bottomY equals centerY).
        RectF trackRect = new RectF(leftThumbX, centerY - thumbHeight / 2, rightThumbX,
                (bottomY + thumbHeight / 2));
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, trackPaint);

        drawTicks(canvas);
    }

    /**
     * The left thumb covers the first thumbWidth pixels inside the bar, starting at leftThumbX.
     */
    private void drawLeftThumb (Canvas canvas) {
        if (!selected) {
            leftDrawable.setBounds((int) leftThumbX, (int) (centerY - thumbHeight / 2),
                    (int) ( leftThumbX + thumbWidth), (int) (centerY + thumbHeight / 2));
            leftDrawable.draw(canvas);
        } else {
            leftSelectedDrawable.setBounds((int) leftThumbX, (int) (centerY - thumbHeight / 2),
                    (int) ( leftThumbX + thumbWidth), (int) (centerY + thumbHeight / 2));
            leftSelectedDrawable.draw(canvas);
        }
        if (dragListener != null) {
            // Before onMeasure, width is 0 and this fraction is infinite or NaN.
            dragListener.onLeftThumbMoved(leftThumbX / width);
        }
    }

    /**
     * The right thumb covers the last thumbWidth pixels inside the bar, ending at rightThumbX.
     */
    private void drawRightThumb (Canvas canvas) {
        if (!selected) {
            rightDrawable.setBounds((int) (rightThumbX - thumbWidth ),
                    (int) (bottomY - thumbHeight / 2), (int) rightThumbX,
                    (int) (centerY + thumbHeight / 2));
            rightDrawable.draw(canvas);
        } else {
            rightSelectedDrawable.setBounds((int) (rightThumbX - thumbWidth ),
                    (int) (bottomY - thumbHeight / 2), (int) rightThumbX,
                    (int) (centerY + thumbHeight / 2));
            rightSelectedDrawable.draw(canvas);
        }

        if (dragListener != null) {
            dragListener.onRightThumbMoved(rightThumbX / width);
        }
    }

    /**
     * At each multiple of musicWidth from the left thumb, draws one triangle pointing down from
     * the top edge and one pointing up from the bottom edge, each 4 dp wide and 2 dp deep.
     * Example: trackWidth 500 and musicWidth 216 give floor(2.31) = 2 ticks, at leftThumbX + 216
     * and leftThumbX + 432.
     */
    private void drawTicks (Canvas canvas) {
        float ticks = (float) Math.floor(trackWidth / musicWidth);

        // All tick paths go into this full-canvas offscreen layer, which restoreToCount composites
        // back once the loop ends.
        int count = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null,
                Canvas.ALL_SAVE_FLAG);

        if (ticks != 0) {
            for (int i = 1; i <= ticks; i++) {
                upperTickPath.reset();
                upperTickPath.moveTo(musicWidth * i - DensityUtil.dip2px(getContext(), 2) + leftThumbX,
                        height / 2 - thumbHeight / 2 );
                upperTickPath.lineTo(musicWidth * i + leftThumbX,
                        height / 2 - thumbHeight / 2 + DensityUtil.dip2px(getContext(), 2));
                upperTickPath.lineTo(
                        musicWidth * i + DensityUtil.dip2px(getContext(), 2) + leftThumbX,
                        height / 2 - thumbHeight / 2 );
                upperTickPath.close();

                canvas.drawPath(upperTickPath, tickPaint);

                lowerTickPath.reset();
                lowerTickPath.moveTo(musicWidth * i - DensityUtil.dip2px(getContext(), 2) + leftThumbX,
                        height / 2 + thumbHeight / 2 );
                lowerTickPath.lineTo(musicWidth * i + leftThumbX,
                        height / 2 + thumbHeight / 2 - DensityUtil.dip2px(getContext(), 2));
                lowerTickPath.lineTo(
                        musicWidth * i + DensityUtil.dip2px(getContext(), 2) + leftThumbX,
                        height / 2 + thumbHeight / 2 );
                lowerTickPath.close();

                canvas.drawPath(lowerTickPath, tickPaint);
            }
        }
        canvas.restoreToCount(count);
    }

    private void drawMusicName (Canvas canvas) {
        Rect boundsName = new Rect();
        // Example: a name measuring 120 px over 10 characters averages 12 px per character; with a
        // 100 px bar and 12 px thumbs the room is 76 px, so overWidth = floor(44 / 12) = 3 and 7
        // characters are drawn. The estimate uses the average character width, so the cut text can
        // still be slightly wider than the room.
        textPaint.getTextBounds(musicName, 0, musicName.length(), boundsName);
        // number of characters that do not fit between the thumbs
        int overWidth = musicName.isEmpty() ? 0 : (int) Math.floor(
                (boundsName.width() - (getBarWidth() - thumbWidth * 2)) / (boundsName.width()
                        / musicName.length()));

        if (  overWidth > 0) {
            if ( overWidth < musicName.length()) {
                // The label is centred horizontally between the thumbs, and its baseline sits half
                // the text height below the middle of the view.
                canvas.drawText(musicName, 0, musicName.length() - overWidth, (rightThumbX - leftThumbX) / 2 + leftThumbX,
                        height / 2 +  boundsName.height() / 2, textPaint);
            } else {
                // When overWidth reaches the name length, nothing fits and an empty range is
                // drawn.
                canvas.drawText(musicName, 0, 0, (rightThumbX - leftThumbX) / 2 + leftThumbX,
                        height / 2 +  boundsName.height() / 2, textPaint);
            }
        } else {
            canvas.drawText(musicName, 0, musicName.length(), (rightThumbX - leftThumbX) / 2 + leftThumbX,
                    height / 2 +  boundsName.height() / 2, textPaint);
        }
    }

    /**
     * After the chained assignments, height holds the full content height and both centerY and
     * bottomY hold half of it. The thumb positions are not refitted to the new width.
     */
    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        centerY = height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingBottom() - getPaddingTop();
        bottomY = centerY=height / 2;

    }

    /**
     * Returns true only for ACTION_DOWN on a thumb and for ACTION_MOVE. When a press returns
     * false, Android stops sending that gesture's later events here, so dragging works only when
     * the press starts on a thumb.
     */
    @Override
    public boolean onTouchEvent (MotionEvent event) {
        boolean handled = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The body rectangle leaves out both thumb areas, so it never overlaps the thumb
                // tests. Because it is tested first, a press inside it never starts a drag.
                if (hitTestCenter(event)) {
                    this.touchState = 1;
                    if (dragListener != null) {
                        dragListener.onTouch();
                    }
                    // a touch on the bar body is not consumed
                    handled = false;
                } else if (hitTestLeftThumb(event)) {
                    this.touchState = 2;
                } else if (hitTestRightThumb(event)) {
                    this.touchState = 3;
                } else {
                    this.touchState = 0;
                    handled = false;
                }
                invalidateView();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: leftPadding 0, rightThumbX 400, thumbWidth 36; the left thumb can reach
                // at most 328, which keeps a 72 px gap between the thumbs.
                if (this.touchState == 2) {
                    if (event.getX() <= leftPadding) {
                        leftThumbX = leftPadding;
                    } else if (event.getX()
                            >= rightThumbX - 2 * thumbWidth) {
                        leftThumbX = rightThumbX - 2 * thumbWidth;
                    } else {
                        leftThumbX = event.getX();
                    }
                } else if (this.touchState == 3) {
                    if (event.getX() <= leftThumbX + 2 * thumbWidth) {
                        rightThumbX = leftThumbX + 2 * thumbWidth;
                    } else if (event.getX() >= (rightPadding == 0 ? width : rightPadding)) {
                        rightThumbX = rightPadding == 0 ? width : rightPadding;
                    } else {
                        rightThumbX = event.getX();
                    }
                }
                // Also runs for touchState 0 or 1; the thumbs have not moved then, so the value
                // stays the same.
                trackWidth = rightThumbX - leftThumbX;
                invalidateView();
                break;
            // Fires on every lift that reaches this view, including the end of a thumb drag.
            case MotionEvent.ACTION_UP:
                if (dragListener != null) {
                    dragListener.onPlay();
                }
                invalidateView();
                handled = false;
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    private boolean hitTestCenter (MotionEvent event) {
        RectF rect = new RectF(leftThumbX + thumbWidth, height / 2 - thumbHeight / 2,
                rightThumbX - thumbWidth, height / 2 + thumbHeight / 2);
        return rect.contains(event.getX(), event.getY());
    }

    private boolean hitTestLeftThumb (MotionEvent event) {
        RectF rect = new RectF(leftThumbX , centerY - thumbHeight / 2,
                leftThumbX + thumbWidth ,bottomY + thumbHeight / 2 );
        return rect.contains(event.getX(), event.getY());
    }

    private boolean hitTestRightThumb (MotionEvent event) {
        RectF rect = new RectF(rightThumbX - thumbWidth , bottomY - thumbHeight / 2,
                rightThumbX, bottomY + thumbHeight / 2);
        return rect.contains(event.getX(), event.getY());
    }

    /**
     * Unlike hitTestCenter, this area includes both thumbs.
     */
    public boolean hitTestTrack(MotionEvent event){
        RectF rect = new RectF(leftThumbX, centerY - thumbHeight / 2, rightThumbX,
                bottomY + thumbHeight / 2);
        return rect.contains(event.getX(), event.getY());
    }

    /**
     * Keeps the left thumb fixed and moves the right thumb; the new end is not clamped to the
     * width or to the padding.
     */
    public void setBarWidth (float lenght) {
        trackWidth = lenght;
        rightThumbX = leftThumbX + lenght;
        invalidateView();
    }

    public void setMusicName (String name) {
        this.musicName = name;
        invalidateView();
    }

    public void setMusicWidth (float width) {
        this.musicWidth = width;
        invalidateView();
    }

    /**
     * invalidate() may only be called on the UI thread, while postInvalidate() queues the redraw
     * from any other thread, so every setter here can be called from a background thread.
     */
    public void invalidateView () {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }
}

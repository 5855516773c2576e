/*
 * Draws and hit-tests the add-transition icon placed at the right end of a track item's clip.
 * layout places the icon rectangle from the clip's right edge and looks in the parent material for
 * a VideoTransitionMaterial that spans the clip's end. When one is found, the icon shifts left and
 * shows the added state. draw then centres the icon vertically in the track, picks one of four
 * drawables from that overlap flag and the track's selection, and sets dividerBounds, which
 * hitTest uses. Buttons sort by the end time of their clip.
 */
package biz.renvania.materialtracks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import app.material.VideoTransitionMaterial;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.materialtracks.tracks.TrackItem;

public class TransitionButton implements Comparable {
    protected int alpha = 255;
    protected boolean added;
    protected boolean selected = false;
    protected Paint paint;
    protected Context context;
    protected Drawable addIcon;
    protected Drawable addedIcon;
    protected Drawable addPressedIcon;
    protected Drawable addedPressedIcon;
    protected RectF bounds;
    boolean overlapping = false;
    protected TrackItem track;
    protected int iconWidth;
    protected int iconSize;
    protected int iconTop;
    protected float iconSpacing;
    protected RectF dividerBounds;
    protected Rect boundsRect;
    protected float offset;

    public TransitionButton(TrackItem track) {
        this.track = track;
        context = TrackResources.context;
        bounds = new RectF();
        dividerBounds = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        addIcon = context.getResources().getDrawable(R.mipmap.img_transition_add);
        addedIcon = context.getResources().getDrawable(R.mipmap.img_transition_added);
        addPressedIcon = context.getResources().getDrawable(R.mipmap.img_transition_add_pressed);
        addedPressedIcon = context.getResources().getDrawable(R.mipmap.img_transition_added_pressed);
        iconSize = (int) context.getResources().getDimension(R.dimen.track_video_trans_size);
        // The width equals iconSize after rounding, so the icon is square.
        iconWidth = Math.round(1f * iconSize);
        iconTop = (int) context.getResources().getDimension(R.dimen.track_video_trans_top);
        iconSpacing = context.getResources().getDimension(R.dimen.track_video_trans_space);
        boundsRect = new Rect();
    }

    /**
     * Returns the difference of the two end times cast to int, negative when this clip ends first,
     * and 0 when this button has no track.
     */
    public int compareEndTime(TransitionButton another) {
        if (track == null) {
            return 0;
        }
        return (int) (track.getPart().getEndTime() - another.track.getPart().getEndTime());
    }

    public void draw(Canvas canvas) {
        // added is updated only in the unselected branches, so while the button is selected it
        // keeps its previous value.
        selected = track.isSelectButton();
        Drawable drawable;
        if (overlapping) {
            if (selected) {
                drawable = addedPressedIcon;
            } else {
                drawable = addedIcon;
                added = true;
            }
        } else {
            if (selected) {
                drawable = addPressedIcon;
            } else {
                drawable = addIcon;
                added = false;
            }
        }

        // Top of an iconSize-tall icon centred in the track. layout sets bounds.bottom to
        // iconSize, so the rectangle is exactly iconSize high.
        float y = track.getTopValue() + track.getTrackHeight() / 2f - iconSize / 2f;
        boundsRect.set(Math.round(bounds.left), Math.round(y),
                Math.round(bounds.right), Math.round(y + bounds.bottom));
        // The hit area is a strip iconSpacing wide, centred on the icon and spanning the full
        // track height, so taps above or below the icon still count.
        dividerBounds.set(boundsRect.centerX() - iconSpacing / 2, track.getTopValue(),
                boundsRect.centerX() + iconSpacing / 2, track.getBottomValue());
        drawable.setBounds(boundsRect);
        drawable.setAlpha(paint.getAlpha());

        drawable.draw(canvas);
    }

    public TrackItem getTrack() {
        return track;
    }

    @Override
    public int compareTo(Object o) {
        return compareEndTime((TransitionButton) o);
    }

    /**
     * dividerBounds is set only in draw, so hits use the last drawn position, and a fully
     * transparent button never hits. Coordinates are truncated to int before the test.
     */
    public boolean hitTest(float x, float y) {
        if (paint.getAlpha() > 0) {
            return dividerBounds.contains((int) x, (int) y);
        }
        return false;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
        paint.setAlpha(alpha);
    }

    /**
     * Starts from the clip's right edge and looks for a transition sibling that starts after this
     * clip and contains the point half its own duration before this clip's end. For example, a
     * clip ending at 10,000 with a 1,000-long transition tests 9,500. Only the first such sibling
     * counts.
     */
    public void layout(MultipleTracksView.HeightMode heightMode, float offset) {
        this.offset = offset;
        float x = track.getRightValue();
        Material part = track.getPart();
        Material parent = part.getParent();

        overlapping = false;
        if (parent != null) {
            for (int i = 0; i < parent.getMaterialSize(); i++) {
                Material material = parent.getMaterial(i);
                if (material instanceof VideoTransitionMaterial) {
                    if (material.getStartTime() > part.getStartTime()) {
                        if (material.contains(part.getEndTime() - material.getDuration() / 2)) {
                            x = x - iconSpacing;
                            overlapping = true;
                            break;
                        }
                    }
                }
            }
        }
        // Centres the icon in an iconSpacing-wide slot that starts at x; for example, a spacing of
        // 40 and an icon width of 24 give left = x + 8. Vertical placement is left to draw.
        float left = x + (iconSpacing - iconWidth) / 2;
        bounds.set(left, 0, left + iconWidth, iconSize);
    }
}

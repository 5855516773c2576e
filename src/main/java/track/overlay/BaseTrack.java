/*
 * Base for track overlays, holding the owning track and a bounds rectangle that subclasses rebuild
 * in refresh.
 */
package track.overlay;

import android.graphics.RectF;

import biz.renvania.materialtracks.tracks.TrackItem;

public abstract class BaseTrack {
    protected TrackItem track;
    protected RectF bounds;

    public BaseTrack(TrackItem track) {
        this.track = track;
        this.bounds = new RectF();
    }

    protected abstract void refresh();

    public void setAlpha(int alpha) {
    }

    public void setBounds(RectF bounds) {
        // RectF.set copies the values into the existing rect, so the caller's rect is not kept.
        this.bounds.set(bounds);
        refresh();
    }
}

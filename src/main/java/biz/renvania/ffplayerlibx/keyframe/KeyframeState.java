package biz.renvania.ffplayerlibx.keyframe;

import java.io.Serializable;

/**
 * The values of one material at one keyframe time. Between this keyframe and the next one set by
 * {@link #setToState}, {@link #getAnimState} gives the values interpolated at a play time.
 */
public abstract class KeyframeState implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    protected long timestamp;

    /**
     * The next keyframe's state; only kept while rendering.
     */
    protected transient KeyframeState toState;

    public void iniState(long timestamp) {
        this.timestamp = timestamp;
    }

    public void move(long dx) {
        timestamp += dx;
    }

    public void setToState(KeyframeState toState) {
        this.toState = toState;
    }

    /**
     * A new state between this one and the to state, in the proportion the play time reaches
     * between their two times (held at either end). This state itself when there is no to state
     * of the same kind.
     */
    public KeyframeState getAnimState(long time) {
        if (toState == null || toState.getClass() != getClass()) {
            return this;
        }
        long span = toState.timestamp - timestamp;
        float fraction = span <= 0 ? 1f : Math.max(0f, Math.min(1f, (time - timestamp) / (float) span));
        KeyframeState state = interpolate(toState, fraction);
        state.timestamp = time;
        return state;
    }

    /**
     * A new state at the given fraction (0..1) of the way from this state to the given one, of the
     * same class.
     */
    protected abstract KeyframeState interpolate(KeyframeState to, float fraction);

    @Override
    public KeyframeState clone() {
        try {
            KeyframeState state = (KeyframeState) super.clone();
            state.toState = null;
            return state;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    protected static float lerp(float from, float to, float fraction) {
        return from + (to - from) * fraction;
    }

    protected static int lerp(int from, int to, float fraction) {
        return Math.round(from + (to - from) * fraction);
    }

    /**
     * Each ARGB channel on its own.
     */
    protected static int lerpColor(int from, int to, float fraction) {
        int color = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            color |= (lerp((from >>> shift) & 0xff, (to >>> shift) & 0xff, fraction) & 0xff) << shift;
        }
        return color;
    }
}

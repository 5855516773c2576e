/*
 * Forwards the mode, precise, ended, reverse, mute and locked reads and writes to a replaceable
 * target PlayOptions, so several holders can share one set of options. With no target set, each of
 * these calls falls back to the inherited fields. Play time is not forwarded: getPlayTime and
 * setPlayTime use this object's own field unless a subclass overrides them.
 */
package biz.renvania.ffplayerlibx;

public class DelegatingPlayOptions extends PlayOptions {

    private PlayOptions target;

    public DelegatingPlayOptions() {
        super();
    }

    @Override
    public synchronized PlayMode getMode() {
        return target != null ? target.getMode() : super.getMode();
    }

    @Override
    public synchronized boolean isPrecise() {
        return target != null ? target.isPrecise() : super.isPrecise();
    }

    @Override
    public boolean isEnded() {
        return target != null ? target.isEnded() : super.isEnded();
    }

    @Override
    public synchronized boolean isReverse() {
        return target != null ? target.isReverse() : super.isReverse();
    }

    @Override
    public synchronized boolean isMute() {
        return target != null ? target.isMute() : super.isMute();
    }

    public synchronized boolean isLocked() {
        return target != null ? target.isLocked() : super.isLocked();
    }

    /**
     * Returns the target's result rather than this wrapper, so a chained call like
     * setPrecise(true).setMute(true) continues on the target.
     */
    @Override
    public synchronized PlayOptions setPrecise(boolean precise) {
        return target != null ? target.setPrecise(precise) : super.setPrecise(precise);
    }

    @Override
    public synchronized PlayOptions setReverse(boolean reverse) {
        return target != null ? target.setReverse(reverse) : super.setReverse(reverse);
    }

    @Override
    public synchronized PlayOptions setMute(boolean mute) {
        return target != null ? target.setMute(mute) : super.setMute(mute);
    }

    @Override
    public synchronized PlayOptions setMode(PlayMode mode) {
        return target != null ? target.setMode(mode) : super.setMode(mode);
    }

    @Override
    public synchronized PlayOptions setLocked(boolean locked) {
        return target != null ? target.setLocked(locked) : super.setLocked(locked);
    }

    /**
     * The copy shares the same target instead of copying it, so changes made through either
     * wrapper reach the same options.
     */
    @Override
    public DelegatingPlayOptions clone() {
        DelegatingPlayOptions cloned = new DelegatingPlayOptions();
        cloned.setTarget(target);
        return cloned;
    }

    public synchronized PlayOptions getTarget() {
        return target;
    }

    @Override
    public String toString() {
        return target != null ? String.valueOf(target) : super.toString();
    }

    /**
     * Values set while no target was present stay in the inherited fields and are not passed on to
     * a new target.
     */
    public synchronized void setTarget(PlayOptions target) {
        this.target = target;
    }
}

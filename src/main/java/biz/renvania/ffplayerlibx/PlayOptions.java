/*
 * Mutable bundle of playback settings: frame or audio mode, play time, and the reverse, precise,
 * mute, ended and locked flags. Its setters return this for chaining. The setters and isLocked are
 * synchronized, while the other getters are not.
 */
package biz.renvania.ffplayerlibx;

public class PlayOptions implements Cloneable {

    /**
     * 播放模式：帧播放，音频播放
     */
    private PlayMode mode;

    /**
     * 播放时间
     */
    private long playTime;

    private boolean ended;

    /**
     * 是否反序播放
     */
    private boolean reverse;

    /**
     * 是否精确播放
     */
    private boolean precise;
    /**
     * 是否静音
     */
    private boolean mute;

    private boolean locked;

    /**
     * New options start at play time 0 in FRAME mode with every flag false.
     */
    public PlayOptions() {
        playTime = 0;
        mode = PlayMode.FRAME;
    }

    /**
     * The copy carries play time, mode, reverse, precise and mute; ended and locked are not copied
     * and start false.
     */
    @Override
    public PlayOptions clone() {
        PlayOptions options = new PlayOptions();
        options.playTime = playTime;
        options.mode = mode;
        options.reverse = reverse;
        options.precise = precise;
        options.mute = mute;
        return options;
    }

    public PlayMode getMode() {
        return mode;
    }

    public long getPlayTime() {
        return playTime;
    }

    public boolean isPrecise() {
        return precise;
    }

    public boolean isEnded() {
        return ended;
    }

    public boolean isReverse() {
        return reverse;
    }

    public boolean isMute() {
        return mute;
    }

    public synchronized boolean isLocked() {
        return locked;
    }

    public synchronized PlayOptions setPrecise(boolean precise) {
        this.precise = precise;
        return this;
    }

    public synchronized PlayOptions setReverse(boolean reverse) {
        this.reverse = reverse;
        return this;
    }

    public synchronized PlayOptions setMute(boolean mute) {
        this.mute = mute;
        return this;
    }

    public synchronized PlayOptions setMode(PlayMode mode) {
        this.mode = mode;
        return this;
    }

    /**
     * Play time is stored as given; DelegatingPlayOptions leaves it unforwarded and
     * MappedPlayOptions ignores this setter.
     */
    public synchronized PlayOptions setPlayTime(long playTime) {
        this.playTime = playTime;
        return this;
    }

    public synchronized PlayOptions setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }

    @Override
    public String toString() {
        // Only the play time appears in the text, e.g. "playTime=1500".
        return "playTime=" + playTime;
    }

    /**
     * Values for the mode field; FRAME is the default.
     */
    public enum PlayMode {
        FRAME,
        AUDIO
    }
}

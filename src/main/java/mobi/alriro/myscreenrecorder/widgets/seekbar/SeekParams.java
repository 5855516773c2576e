package mobi.alriro.myscreenrecorder.widgets.seekbar;

/**
 * The state of an IndicatorSeekBar when its progress changes.
 */
public class SeekParams {
    public IndicatorSeekBar seekBar;
    public int progress;
    public float progressFloat;
    /** False when the progress was set in code. */
    public boolean fromUser;
    /** The tick the thumb is closest to. */
    public int thumbPosition;
    /** The text of that tick, or null when the bar has none. */
    public String tickText;

    SeekParams(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}

package mobi.alriro.myscreenrecorder.widgets.seekbar;

/**
 * Told of an IndicatorSeekBar's progress, and of the start and end of each drag.
 */
public interface OnSeekChangeListener {
    /** Every change of the progress, by a drag or in code. */
    void onSeeking(SeekParams seekParams);

    void onStartTracking(IndicatorSeekBar seekBar);

    /** The finger is up; the progress has moved to the nearest tick. */
    void onStopTracking(IndicatorSeekBar seekBar);
}

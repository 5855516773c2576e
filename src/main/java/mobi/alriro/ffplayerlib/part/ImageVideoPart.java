/*
 * A video part over a still-image source whose frame range is set to three seconds' worth of
 * frames, with the end time worked out again from that length.
 */
package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.core.ImageVideoSource;
import mobi.alriro.ffplayerlib.mementos.ImageVideoPartMemento;
import mobi.alriro.ffplayerlib.mementos.VideoPartMemento;

/**
 * A picture shown as a video part; it lasts three seconds until trimmed.
 */
public class ImageVideoPart extends VideoPart {

    public ImageVideoPart(ImageVideoSource source) {
        super(source);
        // At a source rate of 25 frames a second, this gives 75 frames.
        endFrameIndex = Math.round(3 * source.getFrameRate());
        endTime = startTime + (long) getLengthInTime();
    }

    @Override
    protected MediaPart instanceCopy() {
        return new ImageVideoPart((ImageVideoSource) videoSource);
    }

    @Override
    protected VideoPartMemento instanceMemento() {
        return new ImageVideoPartMemento();
    }
}

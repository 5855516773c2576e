/*
 * Wraps one AudioGrabber per opened file and exposes it as an AudioDecoder. setPath releases any
 * earlier grabber and starts a new one. Every other method checks for a grabber first and, when
 * none is open, answers with empty values: null samples, a count of 0, 44100 Hz and play state -2.
 * Volume and speed change the grabber only when the new value differs, then rebuild its filter
 * graph.
 */
package mobi.alriro.ffplayerlib.core;

/**
 * An audio file opened through an AudioGrabber. Volume, speed and fades go to the grabber's
 * filter graph and take effect from the next decoded samples.
 */
public class AudioSource implements AudioDecoder {

    public String path;
    private String name;
    private AudioGrabber grabber;

    public void setPath(String path) {
        // Releasing first means that switching files never leaves two grabbers decoding.
        release();
        this.path = path;
        grabber = new AudioGrabber(path);
        grabber.start();
    }

    public String getPath() {
        return path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public AudioGrabber getGrabber() {
        return grabber;
    }

    /**
     * Length in ms; 0 when no file is open.
     */
    public long getDuration() {
        // The grabber's length is divided by 1000 to give ms, so 12,500,000 becomes 12,500.
        return grabber != null ? grabber.getLengthInTime() / 1000 : 0;
    }

    public void seekTo(long time) {
        if (grabber != null)
            grabber.setTimestamp(time);
    }

    public void setVolume(float volume) {
        if (grabber != null && grabber.getVolume() != volume) {
            grabber.setVolume(volume);
            grabber.configureFilters();
        }
    }

    public void setSpeed(float speed) {
        if (grabber != null && grabber.getSpeed() != speed) {
            grabber.setAudioSpeed(speed);
            grabber.configureFilters();
        }
    }

    /**
     * Fade times in ms of the file.
     */
    public void setFades(float fadeInStart, float fadeIn, float fadeOutStart, float fadeOut) {
        // Fades always rebuild the graph, with no check for an unchanged value as volume and speed
        // have.
        if (grabber != null) {
            grabber.setFadeInTime(fadeInStart, fadeIn);
            grabber.setFadeOutTime(fadeOutStart, fadeOut);
            grabber.configureFilters();
        }
    }

    @Override
    public byte[] readSamples(int sampleCount) {
        return grabber != null ? grabber.readSampleFromFifo(sampleCount) : null;
    }

    @Override
    public int getSampleCount() {
        return grabber != null ? grabber.getReadFifoSampleSize() : 0;
    }

    @Override
    public int getSampleRate() {
        return grabber != null ? grabber.getSampleRate() : 44100;
    }

    @Override
    public int getPlayState() {
        return grabber != null ? grabber.getReadSampleFifoFlag() : -2;
    }

    public void release() {
        // The field is cleared before the grabber is released, so calls made from then on take the
        // no-grabber branches.
        AudioGrabber g = grabber;
        grabber = null;
        if (g != null)
            g.release();
    }
}

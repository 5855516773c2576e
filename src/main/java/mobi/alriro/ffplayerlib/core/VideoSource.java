package mobi.alriro.ffplayerlib.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A video file of the older engine. A VideoGrabber reads its facts (size, rate, frames,
 * rotation); the sound comes from a mix track that plays the file's own audio together with the
 * audio sources attached for the time being (music, recordings). Subclasses decide how frames
 * are decoded.
 */
public abstract class VideoSource implements AudioDecoder {

    protected String path;
    protected VideoGrabber videoGrabber;
    private VideoGrabber previewGrabber;
    protected AudioGrabber audioGrabber;
    protected AudioGrabber mixTrack;
    protected final List<AudioSource> audioSources = new ArrayList<>();
    protected int width, height, lineSize, rotate, frameCount;
    protected float frameRate = 30f;
    protected long duration = -1;
    protected float playSpeed = 1f;
    protected boolean highResolution;
    protected int startFrame;

    public void setPath(String path) {
        this.path = path;
        videoGrabber = new VideoGrabber(path);
        videoGrabber.start();
        width = videoGrabber.getImageWidth();
        height = videoGrabber.getImageHeight();
        lineSize = videoGrabber.getLineSizeWidth();
        rotate = videoGrabber.getVideoRotate();
        double fps = videoGrabber.getFrameRate();
        if (fps > 0)
            frameRate = (float) fps;
        frameCount = videoGrabber.getLengthInFrames();
        long us = videoGrabber.getLengthInTime();
        duration = us > 0 ? us / 1000 : -1;
        audioGrabber = new AudioGrabber(path);
        if (audioGrabber.getHandle() == 0) {
            audioGrabber.release();
            audioGrabber = null;
        } else {
            audioGrabber.start();
        }
    }

    public String getPath() {
        return path;
    }

    public void setHighResolution(boolean highResolution) {
        this.highResolution = highResolution;
    }

    public VideoGrabber getVideoInfo() {
        return videoGrabber;
    }

    public VideoGrabber getVideoGrabber() {
        return videoGrabber;
    }

    public VideoGrabber getGrabber() {
        return videoGrabber;
    }

    /**
     * A grabber of its own for thumbnails, so they never move the playing position.
     */
    public synchronized VideoGrabber getPreviewInfo() {
        if (previewGrabber == null && path != null) {
            previewGrabber = new VideoGrabber(path);
            previewGrabber.start();
        }
        return previewGrabber;
    }

    public VideoGrabber getPreviewSource() {
        return getPreviewInfo();
    }

    public AudioGrabber getAudioInfo() {
        return audioGrabber;
    }

    public int getVideoWidth() {
        return width;
    }

    public int getVideoHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Bytes between two rows of the Y plane.
     */
    public int getYuvLineSize() {
        return lineSize;
    }

    public int getStride() {
        return lineSize;
    }

    public int getVideoRotate() {
        return rotate;
    }

    public int getOrientation() {
        return rotate;
    }

    public int getOriRotate() {
        return rotate;
    }

    /**
     * Width over height as shown, that is after the rotation of the file.
     */
    public float getScale() {
        if (width <= 0 || height <= 0)
            return 1f;
        return rotate == 90 || rotate == 270 ? (float) height / width : (float) width / height;
    }

    public float getFrameRate() {
        return frameRate;
    }

    /**
     * Milliseconds per frame.
     */
    public double getFrameDuration() {
        return 1000.0 / frameRate;
    }

    public int getFrameCount() {
        return frameCount;
    }

    /**
     * Length in ms, -1 when unknown.
     */
    public long getDuration() {
        return duration;
    }

    public float getSpeed() {
        return playSpeed;
    }

    public void setPlaySpeed(float speed) {
        playSpeed = speed;
        if (audioGrabber != null && audioGrabber.getSpeed() != speed) {
            audioGrabber.setAudioSpeed(speed);
            audioGrabber.configureFilters();
        }
    }

    public int getAudioStreamIndex() {
        return audioGrabber != null ? 1 : -1;
    }

    public int getAudioSampleRate() {
        return getSampleRate();
    }

    /**
     * Makes the mix track ready for reading.
     */
    public void prepare() {
        if (mixTrack == null) {
            mixTrack = new AudioGrabber("track");
            mixTrack.start();
        }
        prepareAudioMix();
    }

    public void setStartFrame(int frame) {
        startFrame = frame;
    }

    public synchronized List<AudioSource> getAudioSources() {
        return new ArrayList<>(audioSources);
    }

    public synchronized void addAudioSource(AudioSource source) {
        if (!audioSources.contains(source))
            audioSources.add(source);
    }

    public synchronized void removeAudioSource(AudioSource source) {
        audioSources.remove(source);
    }

    /**
     * The mix track is set to play the file's own audio and every attached source.
     */
    public synchronized void prepareAudioMix() {
        if (mixTrack == null) {
            prepare();
            return;
        }
        mixTrack.clearMixGrabber();
        if (audioGrabber != null)
            mixTrack.addMixGrabber(audioGrabber);
        for (AudioSource s : audioSources) {
            if (s.getGrabber() != null)
                mixTrack.addMixGrabber(s.getGrabber());
        }
        mixTrack.configureFilters();
    }

    /**
     * The mix clock restarts from the current position.
     */
    public void restartAudio() {
        if (mixTrack != null)
            mixTrack.resetSysReadSamplesTime();
    }

    /**
     * Samples decoded ahead are dropped: the file's audio is sought to where the mix has got to.
     */
    public void clearAudioBuffer() {
        if (audioGrabber != null && mixTrack != null)
            audioGrabber.setTimestamp((long) mixTrack.getNowPlayTime());
    }

    /**
     * The audio moves to the time of the given frame of the file.
     */
    public void seekAudioFrame(int frame) {
        long time = Math.round(frame * getFrameDuration());
        if (audioGrabber != null)
            audioGrabber.setTimestamp(time);
        if (mixTrack != null)
            mixTrack.setTimestamp(time);
    }

    public void seekToFrame(int frame) {
        seekVideoFrame(frame);
        seekAudioFrame(frame);
    }

    @Override
    public byte[] readSamples(int sampleCount) {
        if (mixTrack == null)
            prepare();
        return mixTrack.readSampleFromFifo(sampleCount);
    }

    @Override
    public int getSampleCount() {
        return mixTrack != null ? mixTrack.getReadFifoSampleSize() : 0;
    }

    @Override
    public int getSampleRate() {
        return mixTrack != null ? mixTrack.getSampleRate() : 44100;
    }

    @Override
    public synchronized int getPlayState() {
        if (audioGrabber == null && audioSources.isEmpty())
            return -2;
        return mixTrack != null ? mixTrack.getReadSampleFifoFlag() : 0;
    }

    public abstract void seekVideoFrame(int frame);

    /**
     * The next frame as Y, U and V planes (Y rows getYuvLineSize() bytes apart).
     */
    public abstract void readYuvFrame(byte[][] yuv);

    public void readFrame(byte[][] yuv) {
        readYuvFrame(yuv);
    }

    /**
     * Decoding starts again from the first frame.
     */
    public void resetDecoder() {
        seekVideoFrame(0);
    }

    public synchronized void release() {
        if (videoGrabber != null)
            videoGrabber.release();
        if (previewGrabber != null)
            previewGrabber.release();
        if (audioGrabber != null)
            audioGrabber.release();
        if (mixTrack != null)
            mixTrack.release();
        videoGrabber = previewGrabber = null;
        audioGrabber = mixTrack = null;
    }
}

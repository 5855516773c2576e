/*
 * Wraps an AudioGrabber that decodes one audio file and offers its samples, play time, speed,
 * volume and fades to the shared AudioDecodeExecutor mix. onSourceChanged opens and starts the
 * grabber and derives the source length, sample rate, channels and the per-frame interval kept in
 * progress. onRelease drops the grabber, after which getNowPlayTime falls back to lastTime and
 * getSamples returns null. computeFrameTimeLoose moves the grabber only when its own play time
 * drifts too far from the requested one.
 */
package app.media.pool;

import android.util.Log;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.base.MediaSource;
import biz.renvania.ffplayerlibx.player.AudioDecodeExecutor;

import mobi.alriro.ffplayerlib.core.AudioGrabber;
import source.LoadableSource;

public class AudioSource extends MediaSource implements LoadableSource {

    protected AudioGrabber grabber;
    /**
     * Raised by a changed setting, a new source or a release, and lowered only by clearDirty.
     */
    protected boolean dirty = false;
    protected boolean debug = false;
    protected int sampleRate;
    protected int channels;

    protected AudioSource() {
    }

    public boolean isDirty() {
        return dirty;
    }

    public void clearDirty() {
        this.dirty = false;
    }

    public AudioGrabber getGrabber() {
        return grabber;
    }

    public double getNowPlayTime() {
        if (grabber != null) {
            return grabber.getNowPlayTime();
        }
        return lastTime;
    }

    public byte[] getSamples() {
        if (grabber != null) {
            return grabber.readSample();
        }
        return null;
    }

    public void setSpeed(float v) {
        if (grabber != null) {
            float oldSpeed = grabber.getSpeed();
            // The speed is applied on every call, but dirty is raised only when the exact float
            // differs from the grabber's previous speed.
            grabber.setAudioSpeed(v);
            if (oldSpeed != v) {
                dirty = true;
                if (debug)
                    Log.i("FFAudioSource", " change  setAudioSpeed ");
            }
        }
    }

    public void setVolume(float v) {
        if (grabber != null) {
            float oldVolume = grabber.getVolume();
            grabber.setVolume(v);
            if (oldVolume != v) {
                dirty = true;
                if (debug)
                    Log.i("FFAudioSource", " change  setAudioVolume ");
            }
        }
    }

    public void setFadeIn(float startFadeInTime, float fadeInTime) {
        if (grabber != null) {

            float oldFadeInTime = grabber.getFadeInTime();

            // Unlike setSpeed and setVolume, the grabber is touched only when the start or the
            // length differs, so repeating the same fade does nothing.
            if (grabber.getStartFadeInTime() != startFadeInTime || oldFadeInTime != fadeInTime) {
                grabber.setFadeInTime(startFadeInTime, fadeInTime);
                dirty = true;

                if (debug)
                    Log.i("FFAudioSource", " change  setFadeInTime startFadeInTime " + startFadeInTime + " fadeInTime " + fadeInTime);
            }
        }
    }

    public void setFadeOut(float startFadeOutTime, float fadeOutTime) {
        if (grabber != null) {
            float oldFadeOutTime = grabber.getFadeOutTime();
            if (grabber.getStartFadeOutTime() != startFadeOutTime || oldFadeOutTime != fadeOutTime) {
                grabber.setFadeOutTime( startFadeOutTime, fadeOutTime);
                dirty = true;
                if (debug)
                    Log.i("FFAudioSource", " change  setFadeOutTime ");
            }
        }
    }

    /**
     * Joins the project's mix track. The player's audio read thread and the export load the sound
     * of each part playing at an audio time and unload it once the part has ended, so a trimmed
     * sound stops where its part ends.
     */
    @Override
    public void load() {
        AudioDecodeExecutor.getAudioDecodeExecutor().addPlaySource(this);
    }

    @Override
    public void unload() {
        AudioDecodeExecutor.getAudioDecodeExecutor().delPlaySource(this);
    }

    @Override
    protected void onSourceChanged(MediaPath mediaPath) {
        grabber = new AudioGrabber(mediaPath.getPath());
        grabber.start();
        dirty = true;
        if (debug) {
            Log.i("FFAudioSource", " mAudioGrabber  start " + grabber.getHandle());
        }

        sourceTime = grabber.getLengthInTime() / 1000;
        sampleRate = grabber.getOriSampleRate();
        channels = grabber.getChannels();
        // progress is 1000 divided by sampleRate / frameSize: at 44100 Hz with a frame size of
        // 1024 that is 1000 / 43.07, about 23.2.
        progress = 1000 / ((double) sampleRate / grabber.getFrameSize());

        // A frame size of 0 makes the divisor infinite and progress 0, so a fixed 23 is used
        // instead.
        if (progress == 0) {
            progress = 23;
        }
    }

    @Override
    protected void onRelease() {
        dirty = true;
        // The field is cleared before the old grabber is released, so later calls to the getters
        // and setters see null and skip it.
        AudioGrabber oldGrabber = grabber;
        grabber = null;
        if (oldGrabber != null) {
            if (debug) {
                Log.i("FFAudioSource", " ff audio source release " + oldGrabber.getHandle());
            }
            oldGrabber.release();
        }
    }

    @Override
    protected long computeFrameTime(PlayOptions playOptions) {
        // The strict frame time is one frame interval ahead of the play time: play time 1000 with
        // progress 23.2 gives 1023.
        return (long) (playOptions.getPlayTime() + progress);
    }

    @Override
    protected long computeFrameTimeLoose(PlayOptions playOptions) {
        long time = playOptions.getPlayTime();
        if (grabber != null && time < grabber.getLengthInTime()) {
            // 这里是一个差不多的时间
            final long syncTolerance = (long) (progress * 2);
            // 这里是loose模式下 应该保持的偏差
            final long tolerance = sourceTime / 2 < syncTolerance ? sourceTime / 2 : syncTolerance;

            // With progress 23.2 the sync tolerance is 46; with sourceTime 30000 half is 15000, so
            // 46 is used. Asked for 5000 while the grabber reports 4900, the gap of 100 exceeds 46
            // and the grabber is moved to 5000.
            if (Math.abs(time - getNowPlayTime()) > tolerance && grabber != null) {

                // 在这里我们只是做了一个 setTimestamp 操作
                grabber.setTimestamp(time);
            }
        }
        return time;
    }
}

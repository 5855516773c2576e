/*
 * Routes PCM audio to one shared output device and, separately, to an optional subscriber.
 * iniTrack must come first: it sets the FFAudioSource whose buffer size and sample rate configure
 * the AudioDevice, and add/delPlaySource do nothing until that track exists. asyWriteSamples
 * queues each device write on its own thread under deviceLock. release takes the same lock before
 * closing the device, and checkAudioDeviceValid rebuilds a device afterwards. pushRun runs other
 * work on a second thread.
 */
package biz.renvania.ffplayerlibx.player;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.core.AudioDevice;

import app.media.pool.AudioSource;
import app.media.pool.FFAudioSource;

public class AudioDecodeExecutor {

    public interface AudioWriteSubscribe {
        void writeSamples(byte[] bytes, int bufferSize);
    }

    /**
     * Created by the first getAudioDecodeExecutor call and returned by every later one.
     */
    private static AudioDecodeExecutor videoDecodeExecutor;

    private FFAudioSource trackAudioSource;

    private AudioDevice audioDevice;

    private final Object deviceLock = new Object();


    private AudioWriteSubscribe audioWriteSubscribe;


    private boolean isPlayAudio = true;

    /**
     * Each executor has a single thread, so its tasks run one at a time in queue order. Device
     * writes and pushRun tasks never wait on each other.
     */
    private Executor executor;
    private Executor writeAudioExecutor;

    private AudioDecodeExecutor() {
        executor = Executors.newSingleThreadExecutor();
        writeAudioExecutor = Executors.newSingleThreadExecutor();
    }

    public static AudioDecodeExecutor getAudioDecodeExecutor() {
        if (videoDecodeExecutor == null) {
            videoDecodeExecutor = new AudioDecodeExecutor();
        }
        return videoDecodeExecutor;
    }


    public synchronized void addPlaySource(AudioSource audioSource) {
        if (trackAudioSource != null) {
            trackAudioSource.addMixSource(audioSource);
        }

    }

    public synchronized void asyWriteSamples(byte[] pcmBuffers) {
        if (pcmBuffers != null) {
            // While playback is off or no device exists, samples are dropped rather than queued.
            if (!isPlayAudio || audioDevice == null) {
                return;
            }
            writeAudioExecutor.execute(() -> {
                // The device is read again inside the lock because release may close it and set it
                // to null after this task was queued. The lock also keeps close from running in
                // the middle of a write.
                synchronized (deviceLock) {
                    AudioDevice device = audioDevice;
                    if (device != null) {
                        device.write(pcmBuffers);
                    }
                }
            });
        }
    }

    public void checkAudioDeviceValid(){
        // Does nothing if a device already exists or if iniTrack has not set a track.
        if (audioDevice==null){
            if (trackAudioSource != null) {
                audioDevice = new AudioDevice(trackAudioSource.getBufferSize(),trackAudioSource.getOutputSampleRate());
            }
        }
    }

    public synchronized void delPlaySource(AudioSource audioSource) {
        if (trackAudioSource != null) {
            trackAudioSource.removeMixSource(audioSource);
        }
    }

    public AudioWriteSubscribe getAudioWriteSubscribe() {
        return audioWriteSubscribe;
    }

    public void iniTrack(FFAudioSource track) {
        trackAudioSource = track;
        audioDevice = new AudioDevice(track.getBufferSize(),track.getOutputSampleRate());
    }

    public boolean isPlayAudio() {
        return isPlayAudio;
    }

    /**
     * Calls the subscriber on the caller's thread and ignores isPlayAudio.
     */
    public void publishAudioSamples(byte[] pcmBuffers, int bufferSize) {
        if (audioWriteSubscribe != null) {
            audioWriteSubscribe.writeSamples(pcmBuffers, bufferSize);
        }
    }

    public synchronized void pushRun(Runnable runnable) {
       executor.execute(runnable);
    }

    public void release() {
        synchronized (deviceLock) {
            AudioDevice devicePlayer = audioDevice;
            audioDevice = null;
            if (devicePlayer != null) {
                try {
                    devicePlayer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    public void setAudioWriteSubscriber(AudioWriteSubscribe audioWriteSubscribe1) {
        audioWriteSubscribe = audioWriteSubscribe1;
    }

    public void setPlayAudio(boolean playAudio) {
        isPlayAudio = playAudio;
    }
}

package mobi.alriro.ffplayerlib.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the mix track's PCM (16-bit stereo) through a streaming AudioTrack. bufferSize is in
 * sample frames, as the track reads them.
 */
public class AudioDevice {

    private final AudioTrack track;

    public AudioDevice(int bufferSize, int sampleRate) {
        int minSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, bufferSize * 4), AudioTrack.MODE_STREAM);
        track.play();
    }

    /**
     * Blocks until the device has taken the whole buffer.
     */
    public void write(byte[] pcm) {
        track.write(pcm, 0, pcm.length);
    }

    public void close() {
        track.stop();
        track.release();
    }
}

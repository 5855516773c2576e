package mobi.alriro.ffplayerlib.core;

/**
 * Something that hands out decoded PCM (16-bit stereo) in chunks.
 */
public interface AudioDecoder {

    /**
     * The next chunk of at most sampleCount samples, or null when none is ready.
     */
    byte[] readSamples(int sampleCount);

    /**
     * Samples in the chunk last read.
     */
    int getSampleCount();

    int getSampleRate();

    /**
     * 0 while samples come, -1 at the end of the audio, -2 when there is no audio at all.
     */
    int getPlayState();
}

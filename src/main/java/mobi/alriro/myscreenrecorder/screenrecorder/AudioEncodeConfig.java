/*
 * Holds an audio bitrate and sample rate with the channel count fixed at one, and builds from them
 * an AAC-LC MediaFormat with bitrate, channel count and a fixed channel mask value set.
 */
package mobi.alriro.myscreenrecorder.screenrecorder;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

public class AudioEncodeConfig {
    int bitrate;
    int sampleRate;
    int channelCount;

    public AudioEncodeConfig(int bitrate, int sampleRate) {
        this.bitrate = bitrate;
        this.sampleRate = sampleRate;
        // No constructor takes a channel count, so every format built here is single-channel.
        this.channelCount = 1;
    }

    MediaFormat createMediaFormat() {
        MediaFormat mediaFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, this.sampleRate, this.channelCount);
        mediaFormat.setInteger("aac-profile", MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        mediaFormat.setInteger("channel-mask", 16);
        mediaFormat.setInteger("bitrate", this.bitrate);
        mediaFormat.setInteger("channel-count", this.channelCount);
        return mediaFormat;
    }
}

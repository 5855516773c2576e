/*
 * Receives decoded PCM from the audio decode executor and forwards it to the recorder's encoder at
 * the recorder's running audioPosition; writes are dropped when there is no encoder or recording
 * has stopped.
 */
package recorder;

import biz.renvania.ffplayerlibx.player.AudioDecodeExecutor;

class AudioSampleForwarder implements AudioDecodeExecutor.AudioWriteSubscribe {

    private final VideoRecorder recorder;

    final byte[] silence = new byte[4096];

    AudioSampleForwarder(VideoRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void writeSamples(byte[] temp, int byteNum) {

        if (recorder.encoder == null) {
            return;
        }

        if (!recorder.running) {
            return;
        }

        if (temp == null) {
            temp = silence;
        }

        recorder.encoder.writeAudio(temp, recorder.audioPosition);
        // Advances by byteNum times a fixed factor, even when silence replaced a null buffer.
        recorder.audioPosition += byteNum * 22.675736961451246;
    }
}

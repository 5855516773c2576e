/*
 * Drives a native video encoder. The constructor sends the output path and frame size to native
 * code, and the setters pass encoding options through unchanged. Video frames are pushed as YUV
 * byte arrays with timestamps, and audio is taken from an attached AudioGrabber through its
 * handle.
 */
package mobi.alriro.ffplayerlib.core;

public class FFmpegFrameRecorder {
    static {
        // The FFmpeg libraries load before ffplayer, which supplies this class's native methods.
        System.loadLibrary("avutil");
        System.loadLibrary("swscale");
        System.loadLibrary("swresample");
        System.loadLibrary("avcodec");
        System.loadLibrary("avformat");
        System.loadLibrary("avfilter");
        System.loadLibrary("ffplayer");
    }


    private native void jniSetVideoPath(String path);
    public FFmpegFrameRecorder(String path,int width,int height){
        jniSetVideoPath(path);
        jniSetImageWidth(width);
        jniSetImageHeight(height);

    }

    private native void jniSetImageWidth(int width);
    private native void jniSetImageHeight(int height);
    private native void jniSetFrameRate(double frameRate);
    private native void jniSetVideoQuality(double videoQuality);
    private native void jniSetAudioQuality(double audioQuality);
    private native void jniSetVideoBitrate(int bitrate);
    private native void jniSetAudioGrabber(int handle);
    private native void jniStartUnsafe();
    private native void jniStop();
    private native void jniSetSampleRate(int rate);
    private native void jniRecordAudioFromAudioGrabber();
    private  native boolean jniRecordImageTimestamp(byte[] yuv,long timestamp);

    public void stopRecording(){
        jniStop();
    }
    public void setFrameRate(double frameRate){
        jniSetFrameRate(frameRate);
    }

    public void setVideoQuality(double videoQuality){
        jniSetVideoQuality(videoQuality);
    }
    public void setAudioQuality(double audioQuality){
        jniSetAudioQuality(audioQuality);
    }
    /**
     * Only the grabber's handle is passed on. A released grabber gives 0, and a null grabber
     * throws NullPointerException.
     */
    public void setAudioGrabber(AudioGrabber grabber){
        jniSetAudioGrabber(grabber.getHandle());
    }
    public void setVideoBitrate(int videoBitrate){
        jniSetVideoBitrate(videoBitrate);
    }
    public void startRecording(){
        jniStartUnsafe();
    }

    public void setSampleRate(int sampleRate){
        jniSetSampleRate(sampleRate);
    }

    public void recordAudioFromAudioGrabber(){
        jniRecordAudioFromAudioGrabber();
    }

    /**
     * A false result from the native call becomes an IllegalStateException, so the caller learns
     * of a frame that failed to record.
     */
    public void recordImageTimestamp(byte[] yuv,long timestamp){
        if (!jniRecordImageTimestamp(yuv,timestamp)) {
            throw new IllegalStateException("Recording of the frame failed");
        }
    }
}

/*
 * Wraps a native audio decoder and mixer object that is addressed by an int handle, which the
 * constructor obtains. Each public method is synchronized and checks the released flag first. Once
 * release has run, a method returns a neutral value (0, -1, false or null) and does not touch the
 * native object. Other grabbers are attached for mixing by passing their handles to the native
 * side, and FFmpegFrameRecorder takes the handle through getHandle.
 */
package mobi.alriro.ffplayerlib.core;

import java.util.List;

public class AudioGrabber {

    static {
        // The FFmpeg libraries load before ffplayer, the library that supplies this class's native
        // methods.
        System.loadLibrary("avutil");
        System.loadLibrary("swscale");
        System.loadLibrary("swresample");
        System.loadLibrary("avcodec");
        System.loadLibrary("avformat");
        System.loadLibrary("avfilter");
        System.loadLibrary("ffplayer");
    }

    /**
     * The opaque native id stays in this field after release, so only the released flag marks it
     * as dead.
     */
    private int handle;
    private boolean released;

    public AudioGrabber(String path){
        // The literal "track" creates a native object without a source path. Any other string,
        // null included, is passed on as a media path.
        if("track".equals(path)){
            handle = jniCreateTrack();
        }else {
            handle = jniCreateDefault(path);
        }
    }



    public synchronized int getChannels(){
        if(released){
            return 0;
        }
        return jniGetAudioChannels(handle);
    }

    public synchronized  int getFrameSize(){
        if(released){
            return 0;
        }
        return jniGetAudioFrameSize(handle);
    }

    public synchronized void configureFilters(){
        if(released){
            return ;
        }
        jniConfigureFilters(handle);
    }

    public synchronized float getSpeed(){
        if(released){
            return 0;
        }
        return jniGetAudioSpeed(handle);
    }

    /**
     * This returns 0 after release, so a mixer or recorder that is given this grabber receives 0
     * instead of the old handle.
     */
    public synchronized  int getHandle(){
        if(released){
            return 0;
        }
        return handle;
    }

    public synchronized float getFadeInTime(){
        if(released){
            return 0;
        }
        return jniGetFadeInTime(handle);
    }

    public synchronized float getFadeOutTime(){
        if(released){
            return 0;
        }
        return jniGetFadeOutTime(handle);
    }

    public synchronized  int getLengthInSamples(){
        if(released){
            return 0;
        }
        return jniGetLengthInSamples(handle);
    }

    public synchronized long  getLengthInTime(){
        if(released){
            return 0;
        }
        return jniGetLengthInTime(handle);
    }

    public synchronized double  getNowPlayTime(){
        if(released){
            return 0;
        }
        return jniGetNowPlayTime(handle);
    }


    public synchronized  int getOriSampleRate(){
        if(released){
            return 0;
        }
        return jniGetOriSampleRate(handle);
    }

    /**
     * These two FIFO queries return -1 after release, while the other queries return 0. Callers
     * that check for release here must test for -1.
     */
    public synchronized int getReadFifoSampleSize(){
        if(released){
            return -1;
        }
        return jniGetReadFifoSampleSize(handle);
    }

    public synchronized int getReadSampleFifoFlag(){
        if(released){
            return -1;
        }
        return jniGetReadSampleFifoFlag(handle);
    }

    public synchronized int getSampleRate(){
        if(released){
            return 0;
        }
        return jniGetSampleRate(handle);
    }

    public synchronized float getStartFadeInTime(){
        if(released){
            return 0;
        }
        return jniGetStartFadeInTime(handle);
    }

    public synchronized float getStartFadeOutTime(){
        if(released){
            return 0;
        }
        return jniGetStartFadeOutTime(handle);
    }

    public synchronized float getVolume(){
        if(released){
            return 0;
        }
        return jniGetVolume(handle);
    }




    /**
     * This returns null after release; otherwise the array comes straight from the native read.
     */
    public synchronized byte[] readSample(){
        if(released){
            return null;
        }
        return jniReadSample(handle);
    }

    public synchronized  byte[] readSampleFromFifo(final int size){
        if(released){
            return null;
        }
        return jniReadSampleFromFifo(handle,size);
    }

    /**
     * Only the first call frees the native object. The flag is then set, so every later call to
     * any method returns before reaching native code.
     */
    public synchronized void release(){
        if(!released){
            jniRelease(handle);
        }
        released = true;
    }

    public synchronized void resetSysReadSamplesTime(){
        if(released){
            return ;
        }
        jniResetSysReadSamplesTime(handle);
    }

    public synchronized void setAudioSpeed(float speed){
        if(!released){
            jniSetAudioSpeed(handle,speed);
        }
    }

    public synchronized void setFadeInTime(float fadeInTime,float fadeInDuration){
        if(!released){
            jniSetFadeInTime(handle,fadeInTime,fadeInDuration);
        }
    }

    public synchronized void setFadeOutTime(float fadeInTime,float fadeInDuration){
        if(!released){
            jniSetFadeOutTime(handle,fadeInTime,fadeInDuration);
        }
    }

    public synchronized void setPlayAudioTime(final  long now){
        if(released){
            return ;
        }
        jniSetPlayAudioTime(handle,now);
    }

    public synchronized void setTimestamp(long timestamp) {
        if(released){
            return ;
        }
        jniSetTimestamp(handle,timestamp);
    }

    public synchronized void setVolume(float volume){
        if(released){
            return ;
        }
        jniSetVolume(handle,volume);
    }

    /**
     * start delegates to startPlayback, which checks released again. Both methods lock this
     * object, and the reentrant monitor lets the nested call go ahead.
     */
    public synchronized void start() {
        if(released){
            return ;
        }
        startPlayback();
    }

    public synchronized void startPlayback() {
        if(released){
            return ;
        }
        jniStartUnsafe(handle);
    }


    private native int jniCreateDefault(String videoPath);
    private native int jniCreateTrack();

    private native int jniGetAudioChannels(int handle);
    private native int jniGetAudioFrameSize(int handle);
    private native void jniConfigureFilters(int handle);
    private native float jniGetAudioSpeed(int handle);
    private native float jniGetFadeInTime(int handle);
    private native float jniGetFadeOutTime(int handle);
    private native int jniGetLengthInSamples(int handle);
    private native long jniGetLengthInTime(int handle);
    private native double jniGetNowPlayTime(int handle);
    private native int jniGetOriSampleRate(int handle);
    private native int jniGetReadFifoSampleSize(int handle);
    private native int jniGetReadSampleFifoFlag(int handle);
    private native int jniGetSampleRate(int handle);
    private native float jniGetStartFadeInTime(int handle);
    private native float jniGetStartFadeOutTime(int handle);
    private native float jniGetVolume(int handle);
    private native byte[] jniReadSample(int handle);
    private native byte[] jniReadSampleFromFifo(int handle,int size);
    private native void jniRelease(int handle);
    private native void jniResetSysReadSamplesTime(int handle);
    private native void jniSetAudioSpeed(int handle,float speed);
    private native void jniSetFadeInTime(int handle,float fadeInTime,float fadeInDuration);
    private native void jniSetFadeOutTime(int handle,float fadeInTime,float fadeInDuration);
    private native boolean jniSetPlayAudioTime(int handle,long currentTime);
    private native void jniSetTimestamp(int handle,long timestamp);
    private native void jniSetVolume(int handle,float volume);
    private native void jniStartUnsafe(int handle);


    private int lastIndex = -1;

    /**
     * Registers another grabber's handle with this grabber's native mixer, and a null argument is
     * ignored. If the other grabber has already been released, its getHandle returns 0, and 0 is
     * what gets passed.
     */
    public synchronized void addMixGrabber(AudioGrabber audioGrabber) {
        if(released){
            return ;
        }
        if(audioGrabber!=null){
            jniAddMixGrabber(handle,audioGrabber.getHandle());
        }
    }

    public synchronized void clearMixGrabber() {
        if(released){
            return ;
        }
        jniClearMixGrabber(handle);
    }


    /**
     * Builds an array of handles in list order and asks native code to compare it with the mix
     * set. A null entry leaves 0 in its slot. For example, the list [a, null, b] sends {ha, 0, hb}
     * with size 3. An empty list is sent as a null array with size 0, and a null list returns
     * false without calling native code.
     */
    public synchronized boolean compareMixAudios(List<AudioGrabber> amixAudios) {
        if(released){
            return false;
        }
        if(amixAudios!=null){
            if(amixAudios.size()>0){
                int[] handles = new int[amixAudios.size()];
                for(int i =0;i<amixAudios.size();i++){
                    if(amixAudios.get(i)!=null){
                        handles[i] = amixAudios.get(i).getHandle();
                    }
                }
                return jniComparisonMixAudios(handle,handles,amixAudios.size());
            }else {
                return jniComparisonMixAudios(handle,null,0);
            }
        }
        return false;
    }

    private native void jniAddMixGrabber(int handle,int audiohandle);
    private native void jniClearMixGrabber(int handle);
    private native boolean jniComparisonMixAudios(int handle,int[] handles,int size);



}

/*
 * Wraps a native video decoder addressed by an int handle from jniCreateDefault. It offers
 * seeking, frame reads into buffers the caller owns, and stream details such as size, frame rate
 * and rotation. Apart from getHandle and doNothing, each method is synchronized and returns 0 or
 * -1, or does nothing, once release has run. getHandle is unsynchronized and keeps returning the
 * old handle after release, unlike AudioGrabber.getHandle.
 */
package mobi.alriro.ffplayerlib.core;

public class VideoGrabber{
    static {
        System.loadLibrary("avutil");
        System.loadLibrary("swscale");
        System.loadLibrary("swresample");
        System.loadLibrary("avcodec");
        System.loadLibrary("avformat");
        System.loadLibrary("avfilter");
        System.loadLibrary("ffplayer");
    }

    private native int jniCreateDefault(String path);
    private native void jniStartUnsafe(int handle);
    private native void jniRelease(int handle);
    private native void jniSkipFrame(int handle);
    private native long jniGetLengthInTime(int handle);
    private native int jniGetLengthInFrames(int handle);
    private native long jniGetPlayPTS(int handle);
    private native void jniSetTimestamp(int handle,long mis);
    private native void jniSetFrameNumber(int handle,int frameNumber);
    private native int jniGetLineSizeWidth(int handle);
    private native int jniGetImageWidth(int handle);
    private native int jniGetImageHeight(int handle);
    private native double jniGetFrameRate(int handle);
    private native void jniReadFrameToArray(int handle,byte[] buffer);
    private native void jniReadFrameYUV(int handle,byte[][] bytes);
    private native int jniGetVideoRotate(int handle);

    /**
     * The native id from creation, which stays in this field after release. Only the released flag
     * marks it as dead.
     */
    private int handle;
    private boolean released;

    public VideoGrabber(String path){
        handle = jniCreateDefault(path);
    }
    public int getHandle(){
        return handle;
    }

    /**
     * Only the first call frees the native object. The flag then makes every later guarded call
     * return early.
     */
    public synchronized void release(){
        if(!released){
            jniRelease(handle);
        }
        released = true;
    }

    public synchronized void skipFrame(){
        if(released){
            return ;
        }
        jniSkipFrame(handle);
    }
    public synchronized long getLengthInTime(){
        if(released){
            return 0;
        }
        return jniGetLengthInTime(handle);
    }
    public synchronized int getLengthInFrames(){
        if(released){
            return 0;
        }
        return jniGetLengthInFrames(handle);
    }

    /**
     * 获取当前播放时间戳
     */
    public synchronized long getPlayPts(){
        // After release this returns -1 rather than 0, which keeps it apart from a timestamp of
        // zero.
        if(released){
            return -1;
        }
        return jniGetPlayPTS(handle);
    }
    public synchronized void setTimestamp(long mis){
        if(released){
            return ;
        }
        jniSetTimestamp(handle,mis);
    }
    public synchronized void setFrameNumber(int frameNumber){
        if(released) {
            return;
        }
        jniSetFrameNumber(handle,frameNumber);
    }
    public synchronized int getLineSizeWidth(){
        if(released){
            return 0;
        }
        return jniGetLineSizeWidth(handle);
    }
    public synchronized int getImageWidth(){
        if(released){
            return 0;
        }
        return jniGetImageWidth(handle);
    }
    public synchronized int getImageHeight(){
        if(released){
            return 0;
        }
        return jniGetImageHeight(handle);
    }
    public synchronized double getFrameRate(){
        if(released){
            return 0;
        }
        return jniGetFrameRate(handle);
    }
    /**
     * Native code fills the caller's buffer in place, and nothing is read after release.
     */
    public synchronized void readFrameToArray(byte[] buffer){
        if(released){
            return ;
        }
        jniReadFrameToArray(handle,buffer);
    }

    public synchronized void readFrameYuv(byte[][] bytes){
        if(released){
            return ;
        }
        // A null array skips the read. Anything thrown by the native read, Errors included, is
        // passed on to the caller, as the arrays may then be unfilled or partly filled.
        if(bytes!=null){
            try {
                jniReadFrameYUV(handle,bytes);
            }catch(Throwable e){
                // errors from the native frame read reach the caller
                throw e;
            }
        }
    }

    public synchronized int  getVideoRotate(){
        if(released){
            return 0;
        }
        return jniGetVideoRotate(handle);
    }

    public void doNothing(){

    }

    /**
     * Delegates to startUnsafe, which checks released again. The reentrant monitor lets the nested
     * synchronized call go ahead.
     */
    public synchronized void start() {
        if(released){
            return ;
        }
        startUnsafe();
    }

    public synchronized void startUnsafe(){
        if(released){
            return ;
        }
        jniStartUnsafe(handle);
    }
}

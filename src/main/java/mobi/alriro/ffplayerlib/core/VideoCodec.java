/*
 * Renders the video parts of a VideoProject frame by frame into bitmaps and mixes their audio into
 * PCM chunks, passing both through a one-slot queue to a MediaEncoder that writes the output file.
 * Construction computes a canvas size rounded to multiples of 16, rewinds and resets the sources
 * and builds the encoder. startCoding then runs a feed thread that prepares the encoder, starts
 * the coding thread and drains the queue until an end frame arrives, after which finish rewinds
 * the sources and reports. The coding thread walks the parts in order, switches between texture
 * decoding and YUV upload, plays head transitions against the previous part, and tops up audio
 * every 300 frames and at each part's end. Both threads share running and failed, so cancelCoding
 * or a failed write stops frame production and finish then deletes the partial file.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.part.VideoPartFilters;
import mobi.alriro.ffplayerlib.player.PlayerListener;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageYUV420PFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageTransitionFilter;
import mobi.alriro.lib.filter.gpu.util.ReusablePixelBuffer;

public class VideoCodec extends BaseFilterRenderer {

    private SurfaceTexture surfaceTexture;
    private int textureId;

    CodingListener codingListener;

    /**
     * One queued item for the feed thread. Type 1 carries a rendered bitmap stamped in
     * milliseconds, and type 2 carries PCM bytes stamped in microseconds of the audio clock. The
     * default type 3 means a frame whose type is never set ends the feed loop.
     */
    public static class CodingFrame {

        public Bitmap bitmap;
        public byte[] data;
        public double timestamp;
        public int type=3;//1:画面 2:音频 3:结束 4:重置音频
    }

    private VideoSource currentSource;
    private VideoPart currentVideoPart;
    private boolean sourceChanged;
    private Handler handler=new Handler();
    private GPUImageYUV420PFilter yuvFilter;
    private GPUImageRenderer renderer;

    private long startFrame;
    /**
     * Milliseconds between frames. setup derives it from the first source's frame rate, and
     * codeVideo replaces it with each part's frame wait time, where it advances both video clocks.
     */
    private double frameDuration;
    private Canvas canvas;
    /**
     * Written by the coding thread, the feed thread and cancelCoding, and read by the frame loop,
     * the audio sync loop and finish.
     */
    private volatile boolean running;
    /**
     * Set by the coding thread when codeVideo throws, and by the feed thread on its first failed
     * video or audio write.
     */
    private volatile boolean failed;
    private ReusablePixelBuffer pixelBuffer=null;
    private float frameRate;
    /**
     * True while the current source decodes into a surface texture; false selects the YUV upload
     * path through yuvBuffers.
     */
    private boolean useTexture=true;
    /**
     * Y, U and V planes sized from yuvWidth and yuvHeight by allocYuvBuffers; startTransition
     * reads into them as well.
     */
    private byte[][] yuvBuffers;
    private int yuvWidth,yuvHeight;//保存每一帧的图片的大小
    /**
     * Audio clock in microseconds: the stamp of the next audio chunk, advanced by queueAudio and
     * queueSilence and moved to each part's start in codeVideo.
     */
    private long timestampUs=0;
    /**
     * Encoder sample rate, which queueSilence also uses to advance the audio clock.
     */
    private int sampleRate=0;
    private MediaEncoder encoder;
    /**
     * Part whose tail still feeds a head transition. While it is non-null and transitions are
     * aligned, switchSource leaves the outgoing source alone; it is cleared once the transition's
     * duration has passed.
     */
    private VideoPart previousPart=null;
    private BlockingQueue<CodingFrame> frameQueue;

    public VideoCodec(VideoProject project) {
        timeline=project;
        setup();
        // With capacity 1, each put blocks until the feed thread has taken the previous item, so
        // the coding thread is never more than one queued item ahead of the encoder.
        frameQueue=new LinkedBlockingDeque<>(1);
    }
    private VideoSource lastSource=null;
    private void setup(){
        timeline.createOutputFile();
        yuvFilter=new GPUImageYUV420PFilter(GLES20.GL_TEXTURE5,GLES20.GL_TEXTURE6,GLES20.GL_TEXTURE7,5,6,7);

        currentVideoPart=timeline.getVideoPart(0);
        FrameSize frameSize=timeline.getResolution();
        float radio=timeline.getVideoScale();
        // The short side of the target resolution is kept, and the other side is scaled by the
        // video scale. For example, a short side of 720 at scale 1.5 gives a 1080 by 720 canvas,
        // and scale 0.75 gives 720 by 960.
        if(radio>1){
            canvasWidth=(int)(frameSize.shortSide*radio);
            canvasHeight=frameSize.shortSide;
        }else {
            canvasHeight=(int)(frameSize.shortSide/radio);
            canvasWidth=frameSize.shortSide;
        }
        // Each side that is not already a multiple of 16 is rounded to the nearest one. For 1080
        // that is 67.5 blocks, which Math.round makes 68, so the side becomes 1088. A side can
        // grow by up to 8 pixels or shrink by up to 7.
        if(canvasWidth%16>0) {
            int round=Math.round((float)canvasWidth/16);
            canvasWidth=round*16;
        }
        if(canvasHeight%16>0) {
            int round=Math.round((float)canvasHeight/16);
            canvasHeight=round*16;
        }

        // Each distinct source is collected once, by equals, so a source shared by several parts
        // is rewound and reset only once.
        List<VideoSource> videos=new ArrayList<>();//所有的运用的视频源
        for(VideoPart part:timeline.getVideoParts()){
            int index=videos.indexOf(part.getVideoSource());
            if(index<0){
                videos.add(part.getVideoSource());
            }
        }
        // sampleRate starts at 44100 and is overwritten by every source that has an audio stream,
        // so the last such source in order of first use sets the encoder's rate.
        sampleRate=44100;
        for(VideoSource source:videos){
            source.seekVideoFrame(0);
            source.seekAudioFrame(0);
            if(useTexture&&(source instanceof SurfaceVideoSource)) {//使用纹理,并且是SurfaceSource
                SurfaceVideoSource surfaceSource = (SurfaceVideoSource) source;
                surfaceSource.seekToFrame(0, true);
                surfaceSource.releaseSurface();
            }
            if(source instanceof ArgbVideoSource) {
                source.resetDecoder();
            }
            if(source.getAudioStreamIndex()!=-1)
                sampleRate=source.getSampleRate();
        }
        // Animated filter parts are held still for the whole run; finish turns their animation
        // back on.
        List<FilterPart> thisFilterPart=timeline.getFilterParts();
        if(thisFilterPart!=null) {//关闭动画
            for (FilterPart part : thisFilterPart) {
                if (part instanceof AnimatedFilterPart) {
                    ((AnimatedFilterPart) part).setDisableAnimation(true);
                }
            }
        }
        currentSource=currentVideoPart.getVideoSource();
        frameRate=currentSource.getFrameRate();
        // For example, 30 fps gives 33.33 ms.
        frameDuration=1000.0/frameRate;
        long decodeFrames=timeline.getFrameCount();
        startFrame= Math.round(decodeFrames *frameDuration);
        int thread_count=timeline.getThreadCount();
        Log.i("MyData"," quality "+thread_count);
        // The encoder's data size is the canvas pixel count times the project's thread count, for
        // example 1280 × 720 × 2 = 1,843,200.
        int data_size = canvasWidth * canvasHeight * thread_count;
        // Here the source is already current, so switchSource skips the rewind but still runs its
        // reset branch, because previousPart is null. updatePlayerSize checks listener for null
        // because listener is assigned in codeVideo.
        switchSource(currentSource);
        updatePlayerSize();
        setFilterGroup(timeline.getVideoPart(0).getVideoPartFilters().getVideoFilter());
        // The frame rate is rounded to whole frames per second for the encoder, so 29.97 becomes
        // 30.
        encoder=new AndroidMediaEncoder(canvasWidth,canvasHeight,Math.round(frameRate),sampleRate,data_size);
    }
    /**
     * Reads 1024-sample chunks, queues each at the current audio clock and advances the clock by
     * the samples actually read. At 44100 Hz, 1024 samples add 23219.95 µs, and the compound
     * assignment truncates the sum to a whole microsecond. Reading continues only while the play
     * state is outside 3, 1, 4 and -1. A null read in state -2 queues one chunk of silence, and a
     * null read in any other state returns at once. The result is false only when the final state
     * is 4.
     */
    private boolean queueAudio(AudioDecoder audio) throws InterruptedException {
        while (true){
            byte[] data=audio.readSamples(1024);
            if(data!=null){
                CodingFrame frame=new CodingFrame();
                frame.type=2;
                frame.data=data;
                frame.timestamp=timestampUs;
                frameQueue.put(frame);
                int samples=audio.getSampleCount();
                timestampUs+=samples*(1000000.0/audio.getSampleRate());
                int state =audio.getPlayState();
                if(state!=3&&state!=1&&state!=4&&state!=-1){
                    continue;
                }
            }else if(audio.getPlayState()==-2){
                queueSilence();
            }
            return audio.getPlayState()!=4;
        }
    }
    private void queueSilence() {
        // The clock moves on by 1024 samples while 4096 zero bytes (1024 16-bit stereo samples)
        // are queued. An interrupted put() is swallowed, and the clock still advances.
        byte[] data=new byte[4096];
        CodingFrame frame=new CodingFrame();
        frame.type=2;
        frame.data=data;
        frame.timestamp=timestampUs;
        try {
            frameQueue.put(frame);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // 1024 samples advance the clock at the encoder's sample rate, for example about 23220 µs
        // at 44100 Hz.
        timestampUs+=1024*(1000000.0/sampleRate);//按编码器采样率计算的时长
    }
    /**
     * The pixel buffer is destroyed before the renderer's surface and rebuilt at the same canvas
     * size around the same renderer and listener, with useTexture left false for the YUV path.
     */
    private void resetCodec(){
        // Reached from the create-texture callback in codeVideo when binding the surface texture
        // fails, moving rendering to the YUV path.
        useTexture=false;
        releasePixelBuffer();
        renderer.deleteImage();
        renderer.releaseSurfaceTexture();
        if(currentSource instanceof SurfaceVideoSource) {
            ((SurfaceVideoSource) currentSource).releaseSurface();
        }
        // The planes are sized from the yuvWidth and yuvHeight set by the last switchSource.
        allocYuvBuffers();
        pixelBuffer = new ReusablePixelBuffer(canvasWidth, canvasHeight);
        pixelBuffer.setRenderer(renderer);
    }
    /**
     * The outgoing source is rewound when it differs from newSource. It is also reset (a surface
     * source is rewound and released, an ARGB decoder is reset) unless transitions are aligned and
     * previousPart still holds a running head transition; in that case it is left as it is for the
     * transition.
     */
    private void switchSource(VideoSource newSource){
        VideoSource oldSource=currentSource;
        if(currentSource!=null) {
            if (currentSource != newSource) {
                currentSource.seekVideoFrame(0);
            }
        }
        if(currentSource!=null) {
            if(!timeline.isTransitionAligned()) {
                if (currentSource instanceof SurfaceVideoSource) {
                    ((SurfaceVideoSource) currentSource).seekToFrame(0, false);
                    ((SurfaceVideoSource) currentSource).releaseSurface();
                } else if (currentSource instanceof ArgbVideoSource) {
                    currentSource.resetDecoder();
                }
            }else if(previousPart==null){
                if(currentSource instanceof SurfaceVideoSource) {
                    ((SurfaceVideoSource) currentSource).seekToFrame(0, false);
                    ((SurfaceVideoSource) currentSource).releaseSurface();
                }else if(currentSource instanceof ArgbVideoSource){
                    currentSource.resetDecoder();
                }
            }
        }
        currentSource = newSource;
        // The new source's frame size feeds allocYuvBuffers and the setYuvData calls.
        yuvWidth =currentSource.getVideoWidth();
        yuvHeight =currentSource.getVideoHeight();


        // useTexture follows the source type. When coming from an ARGB source, which used the YUV
        // path, the listener is switched back to texture input.
        if(currentSource instanceof SurfaceVideoSource){
            useTexture=true;
            if(oldSource instanceof ArgbVideoSource){
                listener.useTextureInput();
            }
        }else{
            useTexture =false;
        }
        // Because useTexture was just set to match the type, this reduces to non-surface sources.
        if(!useTexture||!(currentSource instanceof SurfaceVideoSource)) {//不用纹理时按yuv渲染
            allocYuvBuffers();
        }
    }

    private Thread codingThread;
    /**
     * Any exception out of codeVideo marks the run failed and stopped and queues an end frame.
     * Without that frame the feed thread would block in take instead of reaching finish.
     */
    private void startCodingThread() {
        running=true;
        codingThread=new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
                try {
                    codeVideo();
                }catch (Exception e){
                    e.printStackTrace();
                    failed=true;
                    running=false;
                    CodingFrame frame = new CodingFrame();
                    frame.type = 3;
                    try {
                        frameQueue.put(frame);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
            }
        },"VideoCodeingThread");
        codingThread.setPriority(Thread.MAX_PRIORITY);
        codingThread.start();
    }

    /**
     * onError is posted to the handler created at construction, so it runs on that handler's
     * thread rather than on the feed thread.
     */
    private void postError(){
        if(codingListener!=null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    codingListener.onError();
                }
            });
        }
    }

    /**
     * Queues audio until the audio clock passes time, given in ms of play time. Because the test
     * is timestampUs/1000 <= time, a target of 10000 stops only at 10,001,000 µs. Each pass
     * attaches the audio parts covering the clock, applies volume and speed, seeks them and the
     * video part to the clock and reads one burst with queueAudio. The loop also ends when running
     * drops or after 20 passes in a row that leave the clock unmoved.
     */
    private void syncAudioToTime(long time) throws InterruptedException {
        int tryTimes=0;
        while (running&&timestampUs/1000<=time&&tryTimes<20){
            long lastTime=timestampUs;
            // Starts as the source's attached audio sources. Each one that a covering part still
            // claims is taken out, and any source left over is detached in the loop below.
            List<AudioSource> needRemoveAudio= currentSource.getAudioSources();
            for(int a=0;a<timeline.getAudioPartCount();a++){
                AudioPart audioPart= timeline.getAudioPart(a);
                if(audioPart ==null)continue;
                if (audioPart.contains(timestampUs/1000)) {//包含
                    audioPart.syncAudioVolume();
                    audioPart.syncAudioSpeed();
                    audioPart.syncMainMaxAudio(currentVideoPart);
                    AudioSource audioSource = audioPart.getAudioSource();
                    if(needRemoveAudio.contains(audioSource)){
                        needRemoveAudio.remove(audioSource);
                    }else {
                        currentSource.addAudioSource(audioSource);
                    }
                }
            }
            for(AudioSource removeSource:needRemoveAudio){
                currentSource.removeAudioSource(removeSource);
            }

            currentVideoPart.syncAudioVolume();
            currentVideoPart.syncAudioSpeed();

            currentSource.prepareAudioMix();

            for(int a=0;a<timeline.getAudioPartCount();a++){
                AudioPart audioPart= timeline.getAudioPart(a);
                if(audioPart ==null)continue;
                if (audioPart.contains(timestampUs/1000)) {//包含

                    audioPart.seekAudioByTime(timestampUs / 1000);
                }
            }
            currentVideoPart.seekAudioByTime(timestampUs/1000);

            // Audio is restarted whenever the source differs from the one used in the previous
            // sync.
            if(currentSource !=lastSource){
                currentSource.restartAudio();
            }
            lastSource =currentSource;
            // A status change clears and restarts the source's audio here, on the coding thread,
            // before more audio is read from it.
            if(currentVideoPart.checkAudioStatusChanges()){//状态有改变
                currentSource.clearAudioBuffer();
                currentSource.restartAudio();
            }

            queueAudio(currentSource);
            // tryTimes counts consecutive stalled passes only. Any advance resets it, so a source
            // that keeps advancing is given more passes, while one that stops advancing gives up
            // after 20.
            if(lastTime==timestampUs){//进度没有改变
                tryTimes++;
            }else{
                tryTimes=0;
            }
        }
    }

    /**
     * Passes the current source's frame size, the canvas size, both rotations and the mirror and
     * flip flags to the player listener.
     */
    private void updatePlayerSize() {
        if(listener!=null) {
            listener.setVideoSize(currentSource.getVideoWidth(), currentSource.getVideoHeight(), canvasWidth, canvasHeight,
                    currentVideoPart.getVideoSource().getVideoRotate(),currentVideoPart.getRotate(),
                    currentVideoPart.isMirror(),currentVideoPart.isFlip());
        }
    }

    /**
     * Runs on the coding thread. It builds the renderer, pixel buffer and listener, renders each
     * part's frames in order into cachedBitmap, queues them with audio in between, then releases
     * GL objects and queues an end frame, whether the run completed or running was cleared.
     */
    private void codeVideo(){

        if(codingListener!=null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    codingListener.start();
                }
            });
        }
        playTime=0;

        timestampUs=0;
        // Video clock in milliseconds for frame stamps; unlike timestampUs, it is never moved back
        // between parts.
        double timestampCurrent=0;

        pixelBuffer = new ReusablePixelBuffer(canvasWidth, canvasHeight);
        renderer=new GPUImageRenderer(new GPUImageNoFilter());
        // Each surface texture the renderer reports is stored, and a surface source is bound to it
        // and seeked to the current part's start frame. A failed bind switches the codec to YUV
        // rendering through resetCodec.
        renderer.setCreateTextureListener(new GPUImageRenderer.CreateTextureListener() {
            @Override
            public void onCreate(int tId, SurfaceTexture st) {
                textureId = tId;
                surfaceTexture = st;
                if(currentSource instanceof SurfaceVideoSource) {
                    SurfaceVideoSource source = (SurfaceVideoSource) currentSource;
                    boolean success = source.bindSurfaceTexture(surfaceTexture, textureId);
                    if (success){
                        source.seekToFrame(currentVideoPart.getStartFrameIndex(), false);
                    } else {
                        resetCodec(); //绑定纹理失败, 改用yuv渲染
                    }
                }

            }
        });

        listener =new PlayerListener(renderer, true, new PlayerListener.FilterListener() {
            @Override
            public void onFilterChanged(GPUImageFilter filter) {
                renderer.setFilter(filter);
            }
        });
        pixelBuffer.setRenderer(renderer);
        // The first layout uses the part's own video size; later changes go through
        // updatePlayerSize, which uses the source's size.
        int videoWidth=currentVideoPart.getVideoWidth();
        int videoHeight=currentVideoPart.getVideoHeight();
        if(timeline.getBackground() instanceof BlurBackgroundRes){
            listener.setBlurBackground(true);//背景是模糊

        }else {
            listener.setBlurBackground(false);
            listener.setBackgroundBitmap(timeline.getBackground().getLocalImageBitmap());

        }
        listener.setVideoSize(videoWidth,videoHeight,canvasWidth,canvasHeight,
                currentVideoPart.getVideoSource().getVideoRotate()
                ,currentVideoPart.getRotate(),currentVideoPart.isMirror(),currentVideoPart.isFlip());
        // A surface texture is created, texture input is selected and one pass is rendered before
        // the part loop starts.
        renderer.createSurfaceTexture();
        listener.useTextureInput();
        pixelBuffer.renderInBuffer();



        int frameCurrent=0;
        for(VideoPart videoPart:timeline.getVideoParts()){
            // On the first pass this is part 0 from setup; it is compared below for rotate, flip
            // and mirror changes.
            VideoPart lastPart=currentVideoPart;//可能为null

            currentVideoPart=videoPart;
            int index=timeline.indexOfVideoPart(videoPart);
            // For a part with a head transition, the part before it becomes previousPart unless
            // one is already pending. Its end transition, if there is one, is started so the first
            // frames can blend both parts.
            if(index>0){
                VideoPart part=timeline.getVideoPart(index-1);
                if(currentVideoPart.getHeadTransition()!=null&&previousPart==null){
                    previousPart=part;
                    Transition transition=previousPart.getEndTransition();
                    if(transition!=null){//头中间的添加转场
                        startTransition(transition,previousPart);
                    }
                }
            }

            // A different source triggers a full switch and a new surface texture. With the same
            // source, a change of rotate, flip or mirror from the last part releases the surface,
            // updates the player size and creates a new surface texture.
            if(currentSource!=currentVideoPart.getVideoSource()) {
                switchSource(currentVideoPart.getVideoSource());
                sourceChanged = true;
                updatePlayerSize();//更新播放信息
                if (useTexture) {
                    renderer.createSurfaceTexture();
                }
            }else if(useTexture){
                Log.i("MyData","codeing 4 ");
                if(lastPart!=null&&(lastPart.getRotate()!= currentVideoPart.getRotate()|| lastPart.isFlip()!= currentVideoPart.isFlip()
                || lastPart.isMirror()!= currentVideoPart.isMirror())){
                    if(currentSource instanceof  SurfaceVideoSource){
                        ((SurfaceVideoSource)currentSource).releaseSurface();
                    }
                    updatePlayerSize();//更新播放信息
                    renderer.createSurfaceTexture();
                }
            }
            // Crop and video transforms are applied and one frame is force-rendered before the
            // part's filter group is set and decoding begins.
            listener.setCropTransform(currentVideoPart.getScaleCrop(),
                    currentVideoPart.getTranslateXCrop(),currentVideoPart.getTranslateYCrop(),
                    currentVideoPart.getRotateZCrop(),currentVideoPart.getRotateXCrop(),
                    currentVideoPart.getRotateYCrop());
            listener.setVideoTransform(
                    currentVideoPart.getTranslateXVideo(),currentVideoPart.getTranslateYVideo(),
                    currentVideoPart.getScaleVideo(),currentVideoPart.getRotateVideo());
            listener.updateCropMatrix();
            listener.updateVideoMatrix();
            listener.setForceRender(true);
            pixelBuffer.renderInBuffer();
            listener.setForceRender(false);
            setFilterGroup(currentVideoPart.getVideoPartFilters().getVideoFilter());//滤镜

            // For example, a wait time of 40 ms advances both clocks by 40 per frame in the
            // finally block.
            frameDuration=currentVideoPart.getFrameWaitTime();//帧间隔

            currentSource.seekVideoFrame(videoPart.getStartFrameIndex());
            currentSource.seekAudioFrame(videoPart.getStartFrameIndex());
            // Surface sources seek to their start frame and render through the callback. The very
            // first part gets six extra passes before its frame 0.
            if(useTexture){
                if(currentSource instanceof SurfaceVideoSource){
                    ((SurfaceVideoSource)currentSource).seekAndRender(currentVideoPart.getStartFrameIndex(), true,
                            new SurfaceVideoSource.RenderCallback() {
                        @Override
                        public void onRender() {
                            pixelBuffer.renderInBuffer();
                        }
                    });
                    if (frameCurrent == 0) {//第一帧前多渲染几次
                        for (int a = 0; a < 6; a++) {
                            pixelBuffer.renderInBuffer();
                        }
                    }
                }

            }
            // decodeFrames is the project's total frame count and is used only for progress.
            // frameTime is the part's start in ms, and the audio clock moves to the same point, so
            // playTime 5000 gives 5,000,000 µs.
            int decodeFrames=timeline.getFrameCount();
            int videoFrames=currentVideoPart.getFrameLength();
            long frameTime=(long)playTime;
            timestampUs= Math.round(playTime * 1000);
            for(int a=0;a<videoFrames;a++) {
                if(!running)break;
                try {
                    if(useTexture&&(currentSource instanceof SurfaceVideoSource)){
                        ((SurfaceVideoSource)currentSource).decodeFrame(videoPart.getStartFrameIndex()+a);
                        // useTexture is read again after decoding. If it has turned false,
                        // continue skips the rest of this frame, but the finally block still
                        // advances the counters.
                        if(!useTexture){
                            continue;
                        }
                    }
                    // The YUV path reads one frame into the planes and hands them to the listener
                    // with the source's line size and frame size.
                    if(!useTexture) {
                            if(yuvBuffers!=null) {
                                currentSource.readYuvFrame(yuvBuffers);

                                ByteBuffer yBuffer = ByteBuffer.wrap(yuvBuffers[0]);//yuv数据交给渲染
                                ByteBuffer uBuffer = ByteBuffer.wrap(yuvBuffers[1]);
                                ByteBuffer vBuffer = ByteBuffer.wrap(yuvBuffers[2]);
                                listener.setYuvData(new ByteBuffer[]{yBuffer, uBuffer, vBuffer},
                                        currentSource.getYuvLineSize(), yuvWidth, yuvHeight);
                            }
                    }
                    Transition headTransition=currentVideoPart.getHeadTransition();
                    // Milliseconds since the part began, so frame 12 at 40 ms gives 480. Below the
                    // head transition's duration, the previous part decodes its end index plus a,
                    // and the transition time follows along. At or past that duration, the
                    // transition is released once and the previous surface is freed if it belongs
                    // to another source.
                    long currentDuration=Math.round(currentVideoPart.getFrameWaitTime()*a);
                    if(headTransition!=null){
                        if(currentDuration<headTransition.getDuration()){//小于转场
                            if(previousPart!=null){
                                VideoSource previousSource=previousPart.getVideoSource();
                                if(previousSource instanceof SurfaceVideoSource){
                                    ((SurfaceVideoSource)previousSource).decodeFrame(previousPart.getEndFrameIndex()+a);
                                }
                                setTransitionTime((long)(currentVideoPart.getFrameWaitTime()*a));
                            }
                        }else {//进度大于转场
                            if(previousPart!=null){
                                releaseTransition(headTransition);
                                VideoSource previousSource=previousPart.getVideoSource();
                                if(currentSource!=previousSource){
                                    if(previousSource instanceof SurfaceVideoSource){
                                        ((SurfaceVideoSource)previousSource).releaseSurface();
                                    }

                                }
                                previousPart=null;
                            }

                        }
                    }
                    // Parts with animators recompute their crop and video transforms at this
                    // frame's time before the frame is drawn.
                    if(videoPart.isUseAnimators()){
                        currentVideoPart.setCurrentPlayTime((long) (currentVideoPart.getFrameWaitTime()*a));
                        listener.setCropTransform(currentVideoPart.getScaleCrop(),
                                currentVideoPart.getTranslateXCrop(), currentVideoPart.getTranslateYCrop(),
                                currentVideoPart.getRotateZCrop(), currentVideoPart.getRotateXCrop(),
                                currentVideoPart.getRotateYCrop());
                        listener.setVideoTransform(
                                currentVideoPart.getTranslateXVideo(), currentVideoPart.getTranslateYVideo(),
                                currentVideoPart.getScaleVideo(), currentVideoPart.getRotateVideo());
                        listener.updateCropMatrix();
                        listener.updateVideoMatrix();


                    }

                    updateFilterPart();
                    updateFrameBitmap();
                    // The same cachedBitmap object is queued each time unless it had to be
                    // recreated, stamped with the video clock in ms.
                    CodingFrame frame=new CodingFrame();
                    frame.type=1;
                    frame.bitmap=cachedBitmap;
                    frame.timestamp=timestampCurrent;
                    frameQueue.put(frame);
                    // Audio is topped up on the first frame and then every 300 frames, up to this
                    // frame's time. At 40 ms per frame, frame 300 syncs to frameTime + 12,000 ms.
                    if(a%300==0) {//同步音频
                        syncAudioToTime(Math.round(frameTime+currentVideoPart.getFrameWaitTime()*a));
                    }

                    // Progress is given in thousandths of the whole project, so frame 150 of 600
                    // reports 250.
                    if(codingListener!=null){
                        final int finalFrameCurrent = frameCurrent;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                codingListener.codingProgress(Math.round((((float) finalFrameCurrent) / decodeFrames) * 1000));
                            }
                        });
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }finally {
                    // This runs even when the frame threw or was skipped, so later frames keep
                    // their time slots: at 40 ms they are stamped 0, 40, 80 and so on.
                    frameCurrent++;
                    timestampCurrent+=frameDuration;
                    playTime+=frameDuration;

                }

            }

            // The audio is filled up to the end of the part before the next part moves the audio
            // clock to its own start.
            try {
                syncAudioToTime(Math.round((double)frameTime+currentVideoPart.getLengthInTime()));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Cleanup and the end frame follow both a completed run and a cleared running flag, so the
        // feed thread leaves its loop and calls finish.
        releasePixelBuffer();
        releasePlayer();
        try {

            CodingFrame frame = new CodingFrame();
            frame.type = 3;

            frameQueue.put(frame);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


    }

    /**
     * Allocates a full-size Y plane and quarter-size U and V planes. 1920 by 1080 gives 2,073,600
     * bytes for Y and 518,400 bytes each for U and V, and an area of 25 gives 6-byte chroma planes
     * after rounding.
     */
    private void allocYuvBuffers(){
        if(yuvBuffers !=null){
            yuvBuffers =null;
        }
       yuvBuffers=new byte[3][];
       yuvBuffers[0]=new byte[yuvWidth*yuvHeight];
       yuvBuffers[1]=new byte[Math.round((float)(yuvWidth*yuvHeight)/4)];
       yuvBuffers[2]=new byte[Math.round((float)(yuvWidth*yuvHeight)/4)];

    }
    /**
     * Releases the renderer's image and surface texture, then the listener. listener is
     * dereferenced without a check, as it is set by the time codeVideo reaches this call.
     */
    private void releasePlayer() {
        if(renderer!=null) {
            renderer.deleteImage();
            renderer.releaseSurfaceTexture();
        }
        listener.releaseImage();
        listener.release();
    }

    /**
     * The field is nulled after destroy, so a second call does nothing; resetCodec calls this
     * before building a replacement buffer.
     */
    private void releasePixelBuffer(){

        if(pixelBuffer !=null){
            pixelBuffer.destroy();
            pixelBuffer =null;
        }
    }

    /**
     * 渲染出一帧 到cachedBitmap 上
     */
    private void updateFrameBitmap(){
        // The bitmap is created lazily at canvas size in ARGB_8888, the same pixel count as the
        // pixel buffer, so copyPixelsFromBuffer receives one whole frame.
        if(cachedBitmap==null||cachedBitmap.isRecycled()){
            cachedBitmap=Bitmap.createBitmap(canvasWidth,canvasHeight, Bitmap.Config.ARGB_8888);
        }
        // Rendering, the pixel copy and overlay drawing happen under the bitmap's lock, with a new
        // Canvas wrapping the reused bitmap each time.
        synchronized (cachedBitmap){
            IntBuffer buffer = pixelBuffer.renderInBuffer();
            cachedBitmap.copyPixelsFromBuffer(buffer);
            canvas=new Canvas(cachedBitmap);
            drawOverlays(canvas);
        }
    }


    /**
     * Ends a head transition. The filter's save state returns to 0, the renderer drops the
     * transition and its source surface texture, and one pass is rendered without them.
     */
    public void releaseTransition(Transition transition){
        GPUImageTransitionFilter filter=transition.getTransitionFilter();
        filter.setSaveState(0);
        renderer.releaseTransition();
        renderer.releaseFromSurfaceTexture();
        pixelBuffer.renderInBuffer();
    }

    /**
     * The time is the ms elapsed in the current part; it is passed on only while the renderer
     * holds a transition filter.
     */
    public void setTransitionTime(long time){
        GPUImageTransitionFilter transitionFilter=renderer.getTransitionFilter();
        if (transitionFilter!=null)
            transitionFilter.setTime(time);
    }

        /**
         * Queues a type-4 item so the feed thread clears and restarts the current source's audio
         * in order with the items already queued; it blocks while the slot is full.
         */
        public void sendSeekMessage(){
        CodingFrame frame=new CodingFrame();
        frame.type=4;

            try {
                frameQueue.put(frame);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


    /**
     * Runs on the feed thread after the end frame. It closes the encoder, rewinds each distinct
     * source and the first audio part of each music track, releases a surface source still in use
     * and re-enables filter animations before reporting.
     */
    public void finish() {
        encoder.finish();
        if(encoder!=null){
            encoder =null;
        }
        List<VideoSource> videos=new ArrayList<>();//所有的运用的视频源
        for(VideoPart part:timeline.getVideoParts()){
            int index=videos.indexOf(part.getVideoSource());
            if(index<0){
                videos.add(part.getVideoSource());
            }
        }
        for(VideoSource source:videos){
            source.seekVideoFrame(0);
            source.seekAudioFrame(0);
        }
        if(useTexture&&(currentSource instanceof SurfaceVideoSource)) {
            ((SurfaceVideoSource) currentSource).seekToFrame(0, false);
            ((SurfaceVideoSource) currentSource).releaseSurface();
        }
        List<FilterPart> thisFilterPart=timeline.getFilterParts();
        if(thisFilterPart!=null) {//恢复动画
            for (FilterPart part : thisFilterPart) {
                if (part instanceof AnimatedFilterPart) {
                    ((AnimatedFilterPart) part).setDisableAnimation(false);
                }
            }
        }
        if(timeline.getMusicPartCount()>0){
            for(AudioTrack track:timeline.getMusicParts()) {
                if(track.getAudioParts()!=null&&track.getAudioParts().size()>0) {
                    AudioPart part =(AudioPart) track.getAudioParts().get(0);
                    part.getAudioSource().seekTo(0L);
                }
            }
        }
        // If coding was stopped by cancelCoding() or by a failure, the partial output file is
        // deleted, and after a failure onError is posted. Otherwise stop() is posted 3 s later.
        if(!running){
            String videoFile=timeline.getSaveVideoPath();
            File f=new File(videoFile);
            if(f.exists()){
                f.delete();
            }
            if(failed){
                postError();
            }
        }else{
            //转码结束
            if(codingListener!=null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        codingListener.stop();
                    }
                },3000);
            }
        }
        running=false;
    }

    /**
     * Prepares the outgoing part for a head transition. A cloned listener builds that part's
     * filters into its own group, and an ARGB source contributes one YUV frame. The renderer then
     * gets the transition filter, set to save state 1, together with that group. When transitions
     * are aligned, the current surface texture and its id also serve as the transition's input,
     * and two render passes follow.
     */
    public void startTransition(Transition transition, VideoPart part) {
        PlayerListener thisListener=listener.clone();

        VideoPartFilters videoPartFilters=part.getVideoPartFilters();
        videoPartFilters.buildFilters();
        thisListener.setVideoFilter(videoPartFilters.getVideoFilter());
        thisListener.buildFilterGroup();

        GPUImageFilterGroup preFilterGroup=thisListener.getFilterGroup();

        VideoSource previousSource=part.getVideoSource();
        if(previousSource instanceof ArgbVideoSource){//按照yuv渲染
            ArgbVideoSource argbVideoSource=((ArgbVideoSource) previousSource);
            argbVideoSource.readYuvFrame(yuvBuffers);
            ByteBuffer yBuffer = ByteBuffer.wrap(yuvBuffers[0]);//yuv数据交给渲染
            ByteBuffer uBuffer = ByteBuffer.wrap(yuvBuffers[1]);
            ByteBuffer vBuffer = ByteBuffer.wrap(yuvBuffers[2]);
            thisListener.setYuvData(new ByteBuffer[]{yBuffer, uBuffer, vBuffer},
                    argbVideoSource.getVideoWidth(), argbVideoSource.getVideoWidth(), argbVideoSource.getVideoHeight());
        }
        GPUImageTransitionFilter filter=transition.getTransitionFilter();
        filter.setSaveState(1);
        renderer.setTransition(filter,preFilterGroup);

        if(timeline.isTransitionAligned()){
            renderer.setTransTextureId(textureId);
            renderer.setTransSurfaceTexture(surfaceTexture);
        }

        pixelBuffer.renderInBuffer();
        pixelBuffer.renderInBuffer();
    }

    /**
     * Only clears running. The frame loop stops at its next check and the audio sync loop ends,
     * but codeVideo still queues the end frame. finish then deletes the partial output without
     * posting an error.
     */
    @Override
    public void cancelCoding(){
        running=false;
    }

    private Thread feedThread;
    /**
     * The feed thread prepares the encoder for the save path and only then starts the coding
     * thread. If preparation fails, the encoders are released, onError is posted after 300 ms and
     * no coding thread runs. Otherwise it takes items until an end frame arrives and calls finish;
     * an interrupt returns without calling finish.
     */
    @Override
    public void startCoding(final CodingListener listener){
        codingListener=listener;
        feedThread=new Thread(new Runnable() {
            // Each flag lets its failure branch run once, for the first failed video write and the
            // first failed audio write.
            boolean flagFirst =false;
            boolean flagSecond=false;
            @Override
            public void run() {
                if(!encoder.prepare(timeline.getSaveVideoPath())){//准备编码器
                    encoder.releaseEncoders();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError();
                        }
                    },300);

                    return;
                }
                startCodingThread();
                long dataTime=0;
                while (true){
                    try {
                        CodingFrame frame=frameQueue.take();
                        if(frame.type==3){
                            break;
                        }
                        if(frame.type==1){
                            // dataTime is the ms stamp of the last video frame taken, whether or
                            // not its encoding succeeds.
                            dataTime =(long)frame.timestamp;
                            if(!encoder.encodeFrame(frame.bitmap,(long)frame.timestamp)){
                                if(!flagFirst){
                                    //画面写入失败
                                    flagFirst=true;
                                    failed=true;
                                    running=false;
                                }
                                frame.bitmap=null;
                            }
                        }else if(frame.type==2){
                            if(frame.data!=null) {
                                // Longer chunks keep only their first 4096 bytes; the rest is
                                // dropped.
                                if(frame.data.length>4096){//超长截断
                                    frame.data=Arrays.copyOf(frame.data,4096);
                                }
                                // Audio is written only when its stamp in ms is below the last
                                // video frame's stamp. With dataTime 400, a chunk at 399,500 µs is
                                // written and one at 400,000 µs is not.
                                if(frame.timestamp/1000.0<dataTime){
                                    if(!encoder.writeAudioSamples(frame.data,(long)frame.timestamp)){
                                        if(!flagSecond) {
                                            //音频写入失败
                                            flagSecond=true;
                                            failed=true;
                                            running=false;
                                        }
                                    }
                                }
                            }
                        }else if(frame.type==4){
                            // The reset runs on the feed thread under the encoder's lock, after
                            // every item queued before it has been handled.
                            synchronized (encoder){
                                currentSource.clearAudioBuffer();
                                currentSource.restartAudio();
                            }

                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                finish();
            }

        });
        feedThread.setPriority(Thread.MAX_PRIORITY);
        feedThread.start();
    }


}

/*
 * Reverses a clip's frames, and optionally its audio, and feeds them to a subclass that encodes
 * them. The constructor turns the part's frame indices into start and end times and prepares
 * native video reversal into cache files. It also prepares native audio reversal when audio is
 * kept. startCoding() works out output and view sizes, frame rate, audio speed and the progress
 * total, then calls initPipeline() and startProcessing(). startProcessing() runs the subclass's
 * render and encode steps on one background thread, in the order set by ReverseMode and AudioMode,
 * then finishEncoding() and releaseSources(). Listener callbacks go through mainHandler, and every
 * native method except stopReleaseing() is synchronized on the instance.
 */
package mobi.alriro.ffplayerlib.tools;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;

import java.util.List;

import app.player.GlobalConfig;
import mobi.alriro.ffplayerlib.core.AudioSource;
import mobi.alriro.ffplayerlib.core.AudioTrack;
import mobi.alriro.ffplayerlib.core.CodingListener;
import mobi.alriro.ffplayerlib.core.FrameSize;
import mobi.alriro.ffplayerlib.core.Renderable;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.filter.gpu.AsyncGpuFliterUtil;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.util.PixelBuffer;
import mobi.alriro.lib.filter.gpu.util.Rotation;

public abstract class VideoReverse implements Renderable {
    /**
     * new Handler() binds to the Looper of the thread that runs the constructor, so that thread
     * needs one; start, progress and stop callbacks run there.
     */
    protected Handler mainHandler;

    //app层的主要数据
    protected VideoProject project;
    protected VideoPart videoPart;
    protected VideoSource videoSource;
    protected AudioTrack audioTrack;
    //倒序的模式
    protected ReverseMode reverseMode;

    //视频的宽高
    protected int sourceWidth, sourceHeight, sourceStride;
    //输出视频大小
    protected int outputWidth, outputHeight, viewWidth, viewHeight;
    //视频输出帧率
    protected int frameRate;
    //视频帧间隔时间
    protected double frameDuration;
    //音频是否禁用
    protected boolean audioDisabled = false;
    //音频的处理方式
    protected AudioMode audioMode = AudioMode.REVERSE;
    //音频的速度，用来倍数处理原音频
    protected float audioSpeed = 1f;


    //需要监听进度，反馈给用户
    protected CodingListener listener;
    /**
     * totalFrameCount is fixed in startCoding(); processedFrameCount is raised by subclass loops,
     * and their ratio drives reportProgress().
     */
    protected long totalFrameCount, processedFrameCount;
    //这里主要时音频的处理
    protected double audioTimeRatio;

    //时间戳
    protected long videoTimestamp;
    /**
     * Output timestamps for video and audio packets, both starting at 0 and advanced separately.
     */
    protected long audioTimestamp;

    //记录视频开始结束时间
    protected long startTime, endTime;

    public VideoReverse(final VideoProject project, final VideoPart part, AudioTrack audioTrack) {

        videoTimestamp = 0;
        audioTimestamp = 0;

        totalFrameCount = 0;
        processedFrameCount = 0;
        mainHandler = new Handler();

        this.project = project;
        reverseMode = project.getReverseMode();
        audioMode = project.getReverseType();
        videoPart = part;
        videoSource = videoPart.getVideoSource();

        double frame_time = videoSource.getFrameDuration();
        // Times are frame index times frame duration, truncated; index 30 at 33.37 gives 1001, in
        // the units getFrameDuration() uses.
        startTime = (long) (part.getStartFrameIndex() * frame_time);
        endTime = (long) (part.getEndFrameIndex() * frame_time);
        createVideoReverse(startTime, endTime);
        // The millisecond suffix gives each run its own cache path unless two runs start in the
        // same millisecond.
        prepareVideo(videoSource.getVideoInfo().getHandle(),
                GlobalConfig.context.getCacheDir().getAbsolutePath() + "/video_reverse" + System.currentTimeMillis());

        // A duration of -1 disables audio whatever reverse type the project asks for.
        if (videoSource.getDuration() == -1) {
            audioDisabled = true;
            audioMode = AudioMode.NONE;
        }
        //判断是否禁用音频
        if (audioMode == AudioMode.NONE)
            audioDisabled = true;

        // Source audio is prepared at the part's speed multiple whenever audio is kept, including
        // ADD_MUSIC.
        if (audioMode != AudioMode.NONE) {
            //音频的预处理（视频的原始音频）
            videoSource.setPlaySpeed(videoPart.getPlaySpeedMultiple());
            videoSource.prepare();
            prepareAudio(videoSource.getAudioInfo().getHandle(),
                    GlobalConfig.context.getCacheDir().getAbsolutePath() + "/audio_reverse" + System.currentTimeMillis());

        }
        //音频如果需要的话来处理
        this.audioTrack = audioTrack;

    }

    /**
     * Scales the source uniformly so its width fits outputWidth, swapping axes for sources
     * rotated 90 or 270, then rounds each side down to even. Example: 1920x1080 at orientation 0
     * with outputWidth 720 gives scale 0.375, so 720x405 becomes 720x404. The same source at
     * orientation 90 gives scale 0.667, so 720x1280. Needs outputWidth from startCoding().
     */
    private void computeViewSize() {
        int videoWidth = outputWidth;
        int videoHeight = sourceWidth;
        if (videoSource.getOrientation() % 180 != 0) {
            videoHeight = sourceHeight;
        }

        Matrix matrix = new Matrix();
        float scale = videoWidth / (float) videoHeight;
        matrix.postScale(scale, scale);
        float[] values = new float[4];
        values[0] = 0;
        values[1] = 0;
        values[2] = sourceWidth;
        values[3] = sourceHeight;
        matrix.mapPoints(values);
        if (videoSource.getOrientation() % 180 != 0) {
            viewWidth = (int) values[3];
            viewHeight = (int) values[2];
        } else {
            viewWidth = (int) values[2];
            viewHeight = (int) values[3];
        }
        if (viewWidth % 2 == 1) {
            viewWidth -= 1;
        }
        if (viewHeight % 2 == 1) {
            viewHeight -= 1;
        }

    }

    @Override
    public void startCoding(CodingListener listener) {
        this.listener = listener;
        project.createOutputFile();
        sourceWidth = videoSource.getWidth();
        sourceHeight = videoSource.getHeight();
        sourceStride = videoSource.getStride();

        outputWidth = sourceWidth;
        outputHeight = sourceHeight;
        FrameSize outSize = project.getResolution();
        float sizeScale = videoPart.getVideoSource().getScale();
        // A scale above 1 puts the short side on the height, so shortSide 540 at scale 1.778 gives
        // 960 x 540; otherwise shortSide is the width and the height is shortSide / scale.
        if (sizeScale > 1) {
            outputWidth = (int) (outSize.shortSide * sizeScale);
            outputHeight = (int) (outSize.shortSide);
        } else {
            outputWidth = (int) (outSize.shortSide);
            outputHeight = (int) (outSize.shortSide / sizeScale);
        }
        //设置16的倍数
        if (outputWidth % 16 > 0) {
            outputWidth = Math.round((float) outputWidth / 16) * 16;
        }
        if (outputHeight % 16 > 0) {
            outputHeight = Math.round((float) outputHeight / 16) * 16;
        }

        // Rounded to the nearest whole rate, so 29.97 fps gives 30.
        frameRate = (int) (videoSource.getFrameRate() + 0.5f);
        frameDuration = videoSource.getFrameDuration();
        // Needs at least one audio part; only the first part's source sets audioTimeRatio and
        // audioSpeed.
        if (audioTrack != null) {
            AudioPart activePart = (AudioPart) audioTrack.getAudioParts().get(0);
            AudioSource audioSource = activePart.getAudioSource();
            audioSource.getSampleRate();
            audioTimeRatio = audioSource.getSampleCount() / audioSource.getSampleRate();
            double timeRatio = ((double) videoSource.getFrameCount() / (double) audioSource.getSampleCount());
            // audioSpeed is sampleRate * frameCount / sampleCount / speed; it scales frame length
            // into the pump count of encodeSourceAudio() and the progress total.
            audioSpeed = (float) (audioSource.getSampleRate() * timeRatio / videoSource.getSpeed());
        } else if (audioMode != AudioMode.NONE && videoSource.getDuration() > 0) {
            audioTimeRatio = videoSource.getFrameCount() / videoSource.getDuration();
            audioSpeed = (float) videoSource.getDuration() / videoSource.getSpeed();
        }

        //统计帧数给UI显示
        if (reverseMode == ReverseMode.REVERSE) {
            totalFrameCount += videoPart.getFrameLength();
            if (audioMode == AudioMode.REVERSE) {
                totalFrameCount += (videoPart.getFrameLength() * audioSpeed);
            } else if (audioMode == AudioMode.ADD_MUSIC) {
                // ADD_MUSIC reads the track length, so audioTrack must be non-null in that mode.
                totalFrameCount += audioTrack.getLength();
            }
        } else {
            totalFrameCount += videoPart.getFrameLength() * 2;
            if (audioMode == AudioMode.REVERSE) {
                totalFrameCount += (videoPart.getFrameLength() * audioSpeed * 2);
            } else if (audioMode == AudioMode.ADD_MUSIC) {
                totalFrameCount += audioTrack.getLength();
            }
        }

        // Runs after the output size is set, because it needs outputWidth; initPipeline() then
        // allocates buffers and the encoder from all of these sizes.
        computeViewSize();

        initPipeline();

        // Returns at once; the work continues on the thread this starts.
        startProcessing();
    }

    /**
     * 初始化全部的推流和编码的器件
     */
    protected abstract void initPipeline();

    /* Native methods: */
    protected synchronized native void createVideoReverse(long startTime, long endTime);

    /**
     * Being synchronized, these native calls never run at the same time on one instance.
     */
    protected synchronized native byte[] getOutAudioReverse(int buflen);

    protected synchronized native int getReadFifoSampleSize();

    protected synchronized native int getOutReverseFrame(byte[][] yuv_frame);

    protected synchronized native int videoReverse();

    protected synchronized native int audioReverse();

    protected synchronized native void prepareAudio(int fildAddress, String output_path);

    protected synchronized native void prepareVideo(int fildAddress, String output_path);

    protected synchronized native void deleteTempFiles();

    protected synchronized native int getReadSampleFifoFlag();

    //停止并且释放
    protected native void stopReleaseing();

    /**
     * Each step returns only when its loop ends, so steps never overlap and packets reach the
     * subclass in the order of this switch.
     */
    protected void startProcessing() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.start();
                        }
                    });

                //视频的处理方式
                switch (reverseMode) {
                    case REVERSE:
                        //仅做倒序的处理
                        renderReversedFrames();
                        // In REVERSE mode the reversed audio follows all reversed video, and with
                        // AudioMode NONE no audio is produced.
                        if (audioMode == AudioMode.REVERSE) {
                            encodeReversedAudio();
                        } else if (audioMode == AudioMode.ADD_MUSIC) {
                            encodeMusic();
                        }
                        break;
                    case REVERSE_ORIGINAL:
                        //先倒序后原版
                        if (audioMode == AudioMode.ADD_MUSIC) {
                            renderReversedFrames();
                            renderSourceFrames();
                            encodeMusic();
                        } else if (audioMode == AudioMode.REVERSE) {
                            renderReversedFrames();
                            encodeReversedAudio();
                            renderSourceFrames();
                            encodeSourceAudio();
                        } else if (audioMode == AudioMode.NONE) {
                            renderReversedFrames();
                            renderSourceFrames();
                        }
                        break;
                    case ORIGINAL_REVERSE:
                        //原版先，倒序后
                        if (audioMode == AudioMode.ADD_MUSIC) {
                            renderSourceFrames();
                            renderReversedFrames();
                            encodeMusic();
                        } else if (audioMode == AudioMode.REVERSE) {
                            renderSourceFrames();
                            encodeSourceAudio();
                            renderReversedFrames();
                            encodeReversedAudio();
                        } else if (audioMode == AudioMode.NONE) {
                            renderSourceFrames();
                            renderReversedFrames();
                        }
                        break;
                    // Nothing is rendered, but finishEncoding() and releaseSources() still run.
                    case NONE:
                        break;
                }
                // Also runs after a cancel, when finishEncoding() returns without queuing an end
                // marker.
                finishEncoding();

                releaseSources();
            }
        }).start();
    }

    /**
     * 渲染处理原始数据的帧
     */
    protected abstract void renderSourceFrames();

    /**
     * 编码原始数据的音频
     */
    protected abstract void encodeSourceAudio();

    /**
     * 渲染处理倒序后的数据帧
     */
    protected abstract void renderReversedFrames();

    /**
     * 对倒序后的音频进行编码
     */
    protected abstract void encodeReversedAudio();

    /**
     * 结束编码过程
     */
    protected abstract void finishEncoding();

    /**
     * 对加入音乐进行编码
     */
    protected abstract void encodeMusic();

    /**
     * Releases the part's video source only if no video part in the project holds the same source
     * object, and releases the first audio part's source when a track is set.
     */
    private void releaseSources() {
        //播放器和音乐的释放
        if ((project != null) && (videoPart != null)) {
            VideoSource videoSource = videoPart.getVideoSource();
            boolean flag = true;
            for (Object part : project.getVideoParts()) {
                if (videoSource == ((VideoPart) part).getVideoSource()) {
                    flag = false;
                    break;
                }
            }
            if (flag)
                videoSource.release();
        }
        if (audioTrack != null) {
            AudioPart audioPart = (AudioPart) audioTrack.getAudioParts().get(0);
            AudioSource source = audioPart.getAudioSource();
            source.release();
        }
    }

    /**
     * Posts progress in thousandths, reading the counters when the post runs: 450 of 900 gives
     * 500. With a total of 0, the float division gives NaN or infinity, which Math.round turns
     * into 0 or Integer.MAX_VALUE.
     */
    protected void reportProgress() {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.codingProgress(
                            Math.round(1000.0f * ((float) processedFrameCount / totalFrameCount)));
                }
            });
        }
    }

    /**
     * listener.stop() runs on the main handler 3000 ms after the call.
     */
    protected void scheduleStop() {
        if (listener != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.stop();
                }
            }, 3000);
        }
    }

    /**
     * 这里是把 YUV渲染为位图
     */
    public Bitmap renderFilterToBitmap(GPUImageFilter filter, int width, int height) {
        // Renders the filter offscreen into a width x height PixelBuffer and reads the result back
        // as a bitmap; any exception yields null, and the renderer image and buffer are freed in
        // every case.
        PixelBuffer buffer = null;
        GPUImageRenderer renderer = null;
        Bitmap bitmap = null;
        try {
            // Rotation is applied to the filter and, for a group, to each child filter.
            AsyncGpuFliterUtil.filterSetRotation(filter);
            if (filter instanceof GPUImageFilterGroup) {
                List<GPUImageFilter> filters = ((GPUImageFilterGroup) filter).getFilters();
                for (int i = 0; i < filters.size(); i++) {
                    AsyncGpuFliterUtil.filterSetRotation(filters.get(i));
                }
            }
            renderer = new GPUImageRenderer(filter);
            // 270 and 180 have their own rotations. Any other non-zero orientation is treated
            // as 90.
            if (videoSource.getOrientation() == 270) {
                renderer.setRotation(Rotation.ROTATION_270, true, false);
            } else if (videoSource.getOrientation() == 180) {
                renderer.setRotation(Rotation.ROTATION_180, false, true);
            } else if (videoSource.getOrientation() != 0) {
                renderer.setRotation(Rotation.ROTATION_90, true, false);
            } else {
                renderer.setRotation(Rotation.NORMAL, false, true);
            }
            buffer = new PixelBuffer(width, height);
            buffer.setRenderer(renderer);
            bitmap = buffer.getBitmap();
        } catch (Exception e) {

        } finally {
            try {
                if (renderer != null) {
                    renderer.deleteImage();
                }
                if (buffer != null) {
                    buffer.destroy();
                }
            } catch (Throwable e) {

            }
            // Cleanup errors are caught just above, so a bitmap that was rendered is still
            // returned.
            if (bitmap != null) {
                return bitmap;
            }
        }
        return null;
    }

    /**
     * NONE makes startProcessing() render nothing before finishing.
     */
    public enum ReverseMode {
        NONE,
        REVERSE,    //仅做倒序的处理
        REVERSE_ORIGINAL,    //先倒序后原版
        ORIGINAL_REVERSE    //原版先，倒序后
    }

    //音频的处理方式
    public enum AudioMode {
        NONE,
        REVERSE,    //倒序视频原始音频变调
        ADD_MUSIC    //增加音乐
    }

}

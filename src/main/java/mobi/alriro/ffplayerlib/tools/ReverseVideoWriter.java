/*
 * Encodes a reversed, and optionally also original-order, clip as packets on a one-slot queue that
 * a single writer thread passes to an AndroidMediaEncoder. VideoReverse drives the producer steps.
 * Video packets come from uploading YUV planes to a GPU filter, rendering them to a bitmap and
 * drawing that bitmap onto an output-sized canvas. Audio packets come from decoder reads or native
 * reverse reads, and each kind carries its own running timestamp. Because the queue holds one
 * packet, every put waits until the writer has taken the previous one. The shared running flag
 * stops all loops, and both an end marker and cancelCoding() lead into release().
 */
package mobi.alriro.ffplayerlib.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES30;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import mobi.alriro.ffplayerlib.core.AndroidMediaEncoder;
import mobi.alriro.ffplayerlib.core.AudioDecoder;
import mobi.alriro.ffplayerlib.core.AudioSource;
import mobi.alriro.ffplayerlib.core.AudioTrack;
import mobi.alriro.ffplayerlib.core.MediaEncoder;
import mobi.alriro.ffplayerlib.core.VideoCodec;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.filter.gpu.normal.GPUImageYUV420PFilter;
import mobi.alriro.lib.filter.gpu.util.Rotation;

public class ReverseVideoWriter extends VideoReverse {

    /**
     * Created in initPipeline() before the writer thread starts; release() swaps it to null, so
     * finish() is called on it at most once.
     */
    private MediaEncoder encoder;

    /**
     * Reused for every frame; each rendered frame rebuilds its textures from yuvPlanes.
     */
    private GPUImageYUV420PFilter yuvFilter;
    /**
     * Y, U and V buffers sized in initPipeline() and overwritten in place by each readFrame or
     * getOutReverseFrame call, so a frame must be uploaded before the next read.
     */
    private byte[][] yuvPlanes;
    /**
     * Fraction of a microsecond not yet added to audioTimestamp, shared by the decoder path and
     * the reverse audio path so the carry survives between them.
     */
    private double audioTimestampRemainder;
    /**
     * Kept so cancelCoding() can interrupt a writer blocked in take().
     */
    private Thread writerThread;

    /**
     * Cleared by cancelCoding(), release() and a failed encoder prepare; every producer and writer
     * loop stops once it is false.
     */
    volatile boolean running = true;
    /**
     * With capacity 1, producers block in put() until the writer has taken the previous packet, so
     * rendering can run at most one packet ahead of encoding.
     */
    private BlockingQueue packetQueue = new LinkedBlockingDeque(1);

    public ReverseVideoWriter(final VideoProject project, final VideoPart part, AudioTrack audioTrack) {
        super(project, part, audioTrack);
    }

    /**
     * Queues 1024-sample reads until the decoder returns null, running clears, or the play state
     * is 3, 1 or -1; returns the audio time pushed, in microseconds, which encodeMusic() uses to
     * advance its positions.
     */
    private long pumpAudioPackets(AudioDecoder decoder) throws InterruptedException {

        long processed = 0;
        while (running) {

            byte[] samples = decoder.readSamples(1024);

            if (samples == null)
                break;

            // type 2: audio samples
            VideoCodec.CodingFrame packet = new VideoCodec.CodingFrame();
            packet.type = 2;
            packet.data = samples;
            packet.timestamp = audioTimestamp;

            //加入需要编码的帧
            packetQueue.put(packet);

            // Chunk length in microseconds from the decoder's own rate and count, not from
            // samples.length; with getSampleCount() 1024 at 44100 Hz this is 23,219.95.
            double deltaTime = (1000000.0 / decoder.getSampleRate()) * decoder.getSampleCount();

            // Only whole microseconds are added each step; the fraction left over is carried into
            // the next step so the total does not fall behind.
            double exactTime = deltaTime + audioTimestampRemainder;
            audioTimestamp += (long) exactTime;
            audioTimestampRemainder = exactTime - (long) exactTime;
            // The compound add narrows to long on each step, so 23,219.95 adds 23,219 here, while
            // audioTimestamp keeps the fraction through the remainder.
            processed += deltaTime;

            // Checked after queuing, so the chunk read just before a stop state is still encoded.
            int status = decoder.getPlayState();
            if (status == 3
                    || status == 1
                    || status == -1)
                break;
        }

        return processed;
    }

    /**
     * Prepares the encoder on the writer thread, then takes packets until running clears or an end
     * marker arrives, sending bitmaps to encodeFrame and audio bytes to writeAudioSamples at each
     * packet's timestamp.
     */
    private void startWriterThread() {
        writerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Read once into locals; if initPipeline() has not yet set the encoder, the thread
                // exits without preparing.
                MediaEncoder encoder = ReverseVideoWriter.this.encoder;
                VideoProject project = ReverseVideoWriter.this.project;
                if (encoder == null || project == null)
                    return;

                boolean samplesFailed = false, frameFailed = false;

                encoder.setOutputUri(project.getOutputUri());
                // On a failed prepare, clearing running stops the producer loops, and clearing the
                // queue frees a producer blocked in put() so the processing thread can finish.
                if (!encoder.prepare(project.getSaveVideoPath())) {
                    encoder.releaseEncoders();
                    running = false;
                    packetQueue.clear();
                    return;
                }

                while (running) {
                    try {
                        // take() blocks while the queue is empty; an interrupt from cancelCoding()
                        // lands in the catch, and the loop then sees running false and ends.
                        VideoCodec.CodingFrame packet = (VideoCodec.CodingFrame) packetQueue.take();
                        // type 3: end of stream, 1: video frame, 2: audio samples
                        if (packet.type == 3) {
                            // release() runs here with running still true, so the output file is
                            // kept and the stop callback is scheduled.
                            release();
                            break;
                        }

                        if (packet.type == 1) {
                            if (!encoder.encodeFrame(packet.bitmap, (long) packet.timestamp))
                                frameFailed = true;

                        } else if (packet.type == 2) {

                            if (packet.data == null)
                                continue;
                            //音频大于4096就进行截断处理
                            if (packet.data.length > 4096) {
                                // Bytes past 4096 are dropped rather than sent in a later packet,
                                // and the packet keeps its timestamp.
                                packet.data = Arrays.copyOf(packet.data, 4096);
                            }

                            if (!encoder.writeAudioSamples(packet.data, (long) packet.timestamp))
                                samplesFailed = true;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        writerThread.start();
    }

    @Override
    public void cancelCoding() {
        // Cleared before release() so release() takes the deleting branch and every producer and
        // writer loop stops.
        running = false;
        //停止底层编码资源
        stopReleaseing();
        release();
        Thread writer = writerThread;
        // Wakes a writer blocked in take() so it rechecks running and exits.
        if (writer != null)
            writer.interrupt();
    }

    //下面是从底层获取视频音频数据，进行推流编码
    @Override
    public void finishEncoding() {
        Log.i("MyData", " end codeing  ");
        // Once running is cleared the writer leaves without taking more packets, so no end marker.
        if (!running)
            return;
        // Type 3 end marker; the queue is FIFO, so the writer takes it after every packet queued
        // before it.
        VideoCodec.CodingFrame packet = new VideoCodec.CodingFrame();
        packet.type = 3;
        try {
            packetQueue.put(packet);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void encodeMusic() {
        //加入新的音乐
        long musicStartTime = 0;
        // musicStartTime is not reset between parts, so it tracks position on the whole track,
        // while sourceStartTime restarts at each part's own start.
        for (AudioPart audioPart : (List<AudioPart>) audioTrack.getAudioParts()) {

            AudioSource source = audioPart.getAudioSource();
            long sourceStartTime = audioPart.getStartTime();
            source.seekTo(sourceStartTime);

            //开始音乐轨道的时间
            while (running && audioPart.containsByFrame(sourceStartTime)
                    && audioTrack.contains(musicStartTime)) {
                //开始编码合成音轨
                try {
                    // processed is in microseconds; dividing by 1000 advances both positions, so
                    // 92,879 adds 92 and the remainder under 1000 is dropped.
                    long processed = pumpAudioPackets(source);
                    sourceStartTime += processed / 1000;
                    musicStartTime += processed / 1000;

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Counted once per pump call, not per chunk queued.
                processedFrameCount++;
                reportProgress();
            }
        }
    }

    @Override
    public void encodeSourceAudio() {
        //加入视频原声音频
        //设置一个标记的时间，判断结束
        int audioPlaySum = (int) (videoPart.getFrameLength() * audioSpeed);//音频需要播放的次数
        int aPlayCount = 0;//当前已经播放的次数
        // Seeks to the part's first frame, as renderSourceFrames() also does, so each pass starts
        // from the part start whichever ran before.
        videoSource.seekToFrame(videoPart.getStartFrameIndex());
        videoSource.setStartFrame(videoPart.getStartFrameIndex());
        try {
            while (running && aPlayCount < audioPlaySum) {
                pumpAudioPackets(videoSource);
                aPlayCount++;
                processedFrameCount++;
                reportProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void renderSourceFrames() {
        int rnderCount = 0;//渲染的数量
        int rnderSum = videoPart.getFrameLength();//需要渲染帧的总数量
        ByteBuffer u = null, v = null;
        videoSource.seekToFrame(videoPart.getStartFrameIndex());
        videoSource.setStartFrame(videoPart.getStartFrameIndex());
        while (running && rnderCount < rnderSum) {
            try {
                videoSource.readFrame(yuvPlanes);
                ByteBuffer yBbuffer = ByteBuffer.wrap(yuvPlanes[0]);
                u = ByteBuffer.wrap(yuvPlanes[1]);
                v = ByteBuffer.wrap(yuvPlanes[2]);
                // The filter is fixed at 90 degrees here, while renderFilterToBitmap() sets the
                // renderer's rotation from the source orientation.
                yuvFilter.setRotation(Rotation.ROTATION_90, false, false);
                yuvFilter.buildTextures(yBbuffer, u, v, sourceStride, sourceWidth, sourceHeight);
                //当前帧渲染之后的bitmap
                Bitmap bmp = renderFilterToBitmap(yuvFilter, viewWidth, viewHeight);
                Bitmap outputBitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(outputBitmap);
                // Drawn unscaled at the origin, so output area outside the view size keeps the new
                // bitmap's transparent pixels.
                if (bmp != null)
                    canvas.drawBitmap(bmp, 0, 0, null);

                VideoCodec.CodingFrame packet = new VideoCodec.CodingFrame();
                packet.type = 1;
                packet.bitmap = outputBitmap;
                packet.timestamp = videoTimestamp;
                // Each frame advances the video clock by the part's frame wait time, independent
                // of the audio clock.
                videoTimestamp += videoPart.getFrameWaitTime();

                rnderCount++;
                processedFrameCount++;

                try {
                    packetQueue.put(packet);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                reportProgress();

            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    @Override
    protected void initPipeline() {
        // 4:2:0 layout with U and V each a quarter of Y; stride 1920 and height 1080 give
        // 2,073,600 bytes for Y and 518,400 each for U and V.
        yuvPlanes = new byte[3][];
        yuvPlanes[0] = new byte[sourceStride * sourceHeight];
        yuvPlanes[1] = new byte[Math.round((float) (sourceStride * sourceHeight) / 4)];
        yuvPlanes[2] = new byte[Math.round((float) (sourceStride * sourceHeight) / 4)];

        int audioSampleRate = videoSource.getAudioSampleRate();

        if (audioDisabled)
            audioSampleRate = -1;

        //这里进行编码的预设处理，推流的准备工作
        int threadCount = project.getThreadCount();
        int inFrameRate = frameRate;
        encoder = new AndroidMediaEncoder(
                outputWidth, outputHeight, Math.round(inFrameRate), audioSampleRate,
                sourceWidth * sourceHeight * threadCount);

        yuvFilter = new GPUImageYUV420PFilter(GLES30.GL_TEXTURE5, GLES30.GL_TEXTURE6, GLES30.GL_TEXTURE7, 5, 6, 7);
        //这里需要开一个写的线程，处理生成chunk

        startWriterThread();
    }

    @Override
    public void encodeReversedAudio() {
        // Each nonzero audioReverse() result yields a batch read out through getOutAudioReverse();
        // the loop ends when it returns 0 or running clears.
        while (running && audioReverse() != 0) {

            while (running) {
                // end turns false only when a read returns null while the fifo flag is -1, which
                // is the only way back to audioReverse(); a flag of 3 just restarts the read loop.
                boolean end = true;
                while (running) {
                    byte[] samples = getOutAudioReverse(1024);
                    if (samples != null) {

                        //接下来是封装从底层获取的一帧数据，方便进行编码
                        VideoCodec.CodingFrame packet = new VideoCodec.CodingFrame();
                        packet.type = 2;
                        packet.data = samples;
                        packet.timestamp = audioTimestamp;

                        try {
                            //加入需要编码的帧
                            packetQueue.put(packet);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        int size = getReadFifoSampleSize();
                        // Samples read converted to microseconds at the source rate: 1024 at 48000
                        // Hz adds 21,333, and the fraction left over is carried into the next step.
                        double deltaTime = size * (1000000.0 / videoSource.getAudioSampleRate());
                        double exactTime = deltaTime + audioTimestampRemainder;
                        audioTimestamp += (long) exactTime;
                        audioTimestampRemainder = exactTime - (long) exactTime;
                        processedFrameCount++;
                        reportProgress();

                    } else {
                        if (getReadSampleFifoFlag() == -1) {
                            end = false;
                            break;
                        }
                    }
                    int status = getReadSampleFifoFlag();
                    if (status == 3 || status == -1)
                        break;

                }

                if (!end) {
                    break;
                }
            }
        }
    }

    @Override
    public void renderReversedFrames() {

        //先判断比较是否需要绘制这一个帧
        while (running) {
            // Zero ends rendering; any other result means a batch is ready to drain with
            // getOutReverseFrame().
            int v = videoReverse();
            if (v == 0) {//就是没有是图像的翻转
                break;
            } else {
                while (running) {
                    //buff是yuv三路数据
                    int size = getOutReverseFrame(yuvPlanes);
                    // A zero size means the batch is drained, so the outer loop calls
                    // videoReverse() again.
                    if (size == 0) {
                        break;
                    }
                    ByteBuffer yBbuffer = ByteBuffer.wrap(yuvPlanes[0]);
                    ByteBuffer u = ByteBuffer.wrap(yuvPlanes[1]);
                    ByteBuffer v1 = ByteBuffer.wrap(yuvPlanes[2]);
                    yuvFilter.setRotation(Rotation.ROTATION_90, false, false);

                    yuvFilter.buildTextures(yBbuffer, u, v1, sourceStride, sourceWidth, sourceHeight);
                    //当前帧渲染之后的bitmap
                    Bitmap bmp = renderFilterToBitmap(yuvFilter, viewWidth, viewHeight);
                    Bitmap outputBitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(outputBitmap);
                    if (bmp != null)
                        canvas.drawBitmap(bmp, 0, 0, null);
                    //这个outputBitmap活动的是逆序的位图

                    VideoCodec.CodingFrame packet = new VideoCodec.CodingFrame();
                    packet.type = 1;
                    packet.bitmap = outputBitmap;
                    packet.timestamp = videoTimestamp;
                    videoTimestamp += videoPart.getFrameWaitTime();

                    // Progress is counted before the blocking put here, unlike in
                    // renderSourceFrames().
                    processedFrameCount++;
                    reportProgress();

                    try {
                        packetQueue.put(packet);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    //释放编码的全部资源
    public void release() {

        // Nulling the field first means a second call, such as cancelCoding() after the end
        // marker, does not finish the encoder again.
        MediaEncoder encoder = this.encoder;
        this.encoder = null;
        if (encoder != null) {
            encoder.finish();
        }

        Log.i("MyData", " onRelease ");
        // If running is still true, the end marker was reached normally. cancelCoding() clears it first,
        // so a cancelled run deletes the partial output and the native temp files.
        if (!running) {
            String filePath = project.getSaveVideoPath();
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            deleteTempFiles();
        } else {
            if (listener != null) {
                scheduleStop();
            }
        }

        // Cleared in both branches so every loop still running stops after release.
        running = false;
    }
}

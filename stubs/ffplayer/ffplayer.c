/*
 * Stand-in for the app's native library "ffplayer" (not in the tree): the JNI methods of
 * mobi.alriro.ffplayerlib.core.VideoGrabber, AudioGrabber and FFmepgCmdLine that the Java code
 * calls, written on Debian's FFmpeg libraries. The build compiles it to libffplayer.so.
 *
 * Grabbers are known to Java by an int handle, an index in a table (0 is never a handle).
 * Units as the Java callers use them: lengths in microseconds; seeks, the last frame's pts and the
 * audio clock in milliseconds; fades in milliseconds of the source. Frames for thumbnails are
 * RGB 565 (width * height * 2 bytes, what Bitmap.Config.RGB_565 copies in); YUV frames are I420
 * planes whose Y rows are getLineSizeWidth() bytes apart. PCM is signed 16-bit little-endian,
 * interleaved stereo at 44100 Hz.
 * Not here: FFmpegFrameRecorder (no Java caller) and VideoReverse (only the old ShareActivity,
 * which nothing starts, reaches it), jniSetPlayAudioTime and jniComparisonMixAudios (no caller).
 */
#include <jni.h>
#include <fcntl.h>
#include <math.h>
#include <pthread.h>
#include <spawn.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>
#include <libavcodec/avcodec.h>
#include <libavfilter/buffersink.h>
#include <libavfilter/buffersrc.h>
#include <libavformat/avformat.h>
#include <libavutil/audio_fifo.h>
#include <libavutil/display.h>
#include <libswscale/swscale.h>

#define OUT_RATE 44100
#define OUT_CH 2
#define SLOTS 1024
#define MAXMIX 64
#define FN(cls, name) JNICALL Java_mobi_alriro_ffplayerlib_core_##cls##_##name

extern char **environ;

static void *slots[SLOTS];
static int nextSlot = 1;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* Handles go round the table, so a released one is not given out again soon. */
static int put(void *p) {
    int h = 0;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < SLOTS - 1 && !h; i++, nextSlot = nextSlot % (SLOTS - 1) + 1)
        if (!slots[nextSlot]) { slots[nextSlot] = p; h = nextSlot; }
    pthread_mutex_unlock(&lock);
    return h;
}

/* Each grabber starts with its kind, so a handle of the other kind finds nothing. */
enum { VIDEO_KIND = 1, AUDIO_KIND };
static void *get(int h, int kind) {
    void *p = h > 0 && h < SLOTS ? slots[h] : NULL;
    return p && *(int *) p == kind ? p : NULL;
}

static int openStream(JNIEnv *e, jstring jpath, enum AVMediaType type, AVFormatContext **fmt,
                      AVCodecContext **dec) {
    const AVCodec *codec;
    int i = -1;
    if (!jpath) return -1;
    const char *path = (*e)->GetStringUTFChars(e, jpath, NULL);
    int r = avformat_open_input(fmt, path, NULL, NULL);
    (*e)->ReleaseStringUTFChars(e, jpath, path);
    if (r < 0) return -1;
    if (avformat_find_stream_info(*fmt, NULL) >= 0
        && (i = av_find_best_stream(*fmt, type, -1, -1, &codec, 0)) >= 0) {
        *dec = avcodec_alloc_context3(codec);
        avcodec_parameters_to_context(*dec, (*fmt)->streams[i]->codecpar);
        (*dec)->pkt_timebase = (*fmt)->streams[i]->time_base;
        if (avcodec_open2(*dec, codec, NULL) >= 0) return i;
        avcodec_free_context(dec);
    }
    avformat_close_input(fmt);
    return -1;
}

/* Next frame of stream idx into frame: 1, or 0 at the end. */
static int decode(AVFormatContext *fmt, AVCodecContext *dec, int idx, AVPacket *pkt, AVFrame *frame) {
    for (;;) {
        int r = avcodec_receive_frame(dec, frame);
        if (r == 0) return 1;
        if (r != AVERROR(EAGAIN)) return 0;
        if (av_read_frame(fmt, pkt) < 0) {
            avcodec_send_packet(dec, NULL);
            continue;
        }
        if (pkt->stream_index == idx) avcodec_send_packet(dec, pkt);
        av_packet_unref(pkt);
    }
}

static int64_t startOf(AVStream *st) { return st->start_time == AV_NOPTS_VALUE ? 0 : st->start_time; }

static int64_t lengthUs(AVFormatContext *fmt, AVStream *st) {
    if (st->duration > 0) return av_rescale_q(st->duration, st->time_base, AV_TIME_BASE_Q);
    return fmt->duration > 0 ? fmt->duration : 0;
}

/* ---------------------------------------------------------------- VideoGrabber */

typedef struct {
    int kind;
    AVFormatContext *fmt;
    AVCodecContext *dec;
    AVStream *st;
    AVPacket *pkt;
    AVFrame *frame;
    struct SwsContext *toYuv, *toRgb;
    uint8_t *buf;
    int held;    /* frame holds the frame a seek stopped at, given out by the next read */
    int64_t pts; /* ms of the last decoded frame, -1 before any */
    double fps;
    int w, h;    /* frames are given out at the stream's size */
} Video;

#define VIDEO Video *v = get(h, VIDEO_KIND); if (!v) return

static int lineSize(Video *v) { return FFALIGN(v->w, 16); }

static int nextFrame(Video *v) {
    if (v->held) {
        v->held = 0;
        return 1;
    }
    if (!decode(v->fmt, v->dec, v->st->index, v->pkt, v->frame)) return 0;
    v->pts = av_rescale_q(v->frame->best_effort_timestamp - startOf(v->st), v->st->time_base, (AVRational){1, 1000});
    return 1;
}

/* Seeks to the key frame before ms and decodes up to the frame shown at ms. */
static void seekVideo(Video *v, int64_t ms) {
    int64_t ts = av_rescale_q(ms, (AVRational){1, 1000}, v->st->time_base) + startOf(v->st);
    av_seek_frame(v->fmt, v->st->index, ts, AVSEEK_FLAG_BACKWARD);
    avcodec_flush_buffers(v->dec);
    v->held = 0;
    while (nextFrame(v))
        if (v->pts + 500 / v->fps >= ms) {
            v->held = 1;
            break;
        }
}

JNIEXPORT jint FN(VideoGrabber, jniCreateDefault)(JNIEnv *e, jobject o, jstring path) {
    Video *v = av_mallocz(sizeof(Video));
    v->kind = VIDEO_KIND;
    int i = openStream(e, path, AVMEDIA_TYPE_VIDEO, &v->fmt, &v->dec);
    if (i < 0) {
        av_free(v);
        return 0;
    }
    v->st = v->fmt->streams[i];
    v->pkt = av_packet_alloc();
    v->frame = av_frame_alloc();
    v->pts = -1;
    v->w = v->dec->width;
    v->h = v->dec->height;
    v->fps = av_q2d(av_guess_frame_rate(v->fmt, v->st, NULL));
    if (v->fps <= 0) v->fps = 25;
    return put(v);
}

/* The decoder is opened by jniCreateDefault: nothing is left to start. */
JNIEXPORT void FN(VideoGrabber, jniStartUnsafe)(JNIEnv *e, jobject o, jint h) {}

JNIEXPORT void FN(VideoGrabber, jniRelease)(JNIEnv *e, jobject o, jint h) {
    VIDEO;
    slots[h] = NULL;
    sws_freeContext(v->toYuv);
    sws_freeContext(v->toRgb);
    av_free(v->buf);
    av_frame_free(&v->frame);
    av_packet_free(&v->pkt);
    avcodec_free_context(&v->dec);
    avformat_close_input(&v->fmt);
    av_free(v);
}

JNIEXPORT void FN(VideoGrabber, jniSkipFrame)(JNIEnv *e, jobject o, jint h) { VIDEO; nextFrame(v); }
JNIEXPORT jlong FN(VideoGrabber, jniGetLengthInTime)(JNIEnv *e, jobject o, jint h) { VIDEO 0; return lengthUs(v->fmt, v->st); }
JNIEXPORT jlong FN(VideoGrabber, jniGetPlayPTS)(JNIEnv *e, jobject o, jint h) { VIDEO -1; return v->pts; }
JNIEXPORT jint FN(VideoGrabber, jniGetLineSizeWidth)(JNIEnv *e, jobject o, jint h) { VIDEO 0; return lineSize(v); }
JNIEXPORT jint FN(VideoGrabber, jniGetImageWidth)(JNIEnv *e, jobject o, jint h) { VIDEO 0; return v->w; }
JNIEXPORT jint FN(VideoGrabber, jniGetImageHeight)(JNIEnv *e, jobject o, jint h) { VIDEO 0; return v->h; }
JNIEXPORT jdouble FN(VideoGrabber, jniGetFrameRate)(JNIEnv *e, jobject o, jint h) { VIDEO 0; return v->fps; }
JNIEXPORT void FN(VideoGrabber, jniSetTimestamp)(JNIEnv *e, jobject o, jint h, jlong ms) { VIDEO; seekVideo(v, ms); }
JNIEXPORT void FN(VideoGrabber, jniSetFrameNumber)(JNIEnv *e, jobject o, jint h, jint n) { VIDEO; seekVideo(v, llround(n * 1000 / v->fps)); }

JNIEXPORT jint FN(VideoGrabber, jniGetLengthInFrames)(JNIEnv *e, jobject o, jint h) {
    VIDEO 0;
    return v->st->nb_frames > 0 ? v->st->nb_frames : llround(lengthUs(v->fmt, v->st) / 1e6 * v->fps);
}

JNIEXPORT jint FN(VideoGrabber, jniGetVideoRotate)(JNIEnv *e, jobject o, jint h) {
    VIDEO 0;
    const uint8_t *m;
#if LIBAVFORMAT_VERSION_MAJOR >= 61
    const AVPacketSideData *sd = av_packet_side_data_get(v->st->codecpar->coded_side_data,
            v->st->codecpar->nb_coded_side_data, AV_PKT_DATA_DISPLAYMATRIX);
    m = sd ? sd->data : NULL;
#else
    m = av_stream_get_side_data(v->st, AV_PKT_DATA_DISPLAYMATRIX, NULL);
#endif
    AVDictionaryEntry *tag = av_dict_get(v->st->metadata, "rotate", NULL, 0);
    int r = tag ? atoi(tag->value) : m ? (int) lrint(-av_display_rotation_get((const int32_t *) m)) : 0;
    return (r % 360 + 360) % 360;
}

/* Decodes the next frame and converts it to fmt in v->buf, planes at dst with the given strides. */
static int convert(Video *v, struct SwsContext **sws, enum AVPixelFormat fmt, uint8_t **dst, int *stride) {
    int w = v->w, ht = v->h, ls = lineSize(v);
    if (!nextFrame(v)) return 0;
    if (!v->buf) v->buf = av_mallocz((size_t) ls * ht * 2 + ls * 2);
    *sws = sws_getCachedContext(*sws, v->frame->width, v->frame->height, (enum AVPixelFormat) v->frame->format, w, ht, fmt,
                                SWS_BILINEAR, NULL, NULL, NULL);
    dst[0] = v->buf;
    dst[1] = dst[0] + ls * ht;
    dst[2] = dst[1] + ls / 2 * ((ht + 1) / 2);
    sws_scale(*sws, (const uint8_t *const *) v->frame->data, v->frame->linesize, 0, v->frame->height, dst, stride);
    return 1;
}

static void copyOut(JNIEnv *e, jbyteArray a, const uint8_t *p, int n) {
    if (!a) return;
    int len = (*e)->GetArrayLength(e, a);
    (*e)->SetByteArrayRegion(e, a, 0, len < n ? len : n, (const jbyte *) p);
}

JNIEXPORT void FN(VideoGrabber, jniReadFrameToArray)(JNIEnv *e, jobject o, jint h, jbyteArray out) {
    VIDEO;
    uint8_t *dst[4];
    int stride[4] = {v->w * 2};
    if (convert(v, &v->toRgb, AV_PIX_FMT_RGB565LE, dst, stride)) copyOut(e, out, dst[0], stride[0] * v->h);
}

JNIEXPORT void FN(VideoGrabber, jniReadFrameYUV)(JNIEnv *e, jobject o, jint h, jobjectArray planes) {
    VIDEO;
    uint8_t *dst[4];
    int ls = lineSize(v), ht = v->h, stride[4] = {ls, ls / 2, ls / 2};
    if (!convert(v, &v->toYuv, AV_PIX_FMT_YUV420P, dst, stride)) return;
    for (int i = 0; i < 3; i++) {
        jbyteArray a = (*e)->GetObjectArrayElement(e, planes, i);
        copyOut(e, a, dst[i], i ? ls / 2 * ((ht + 1) / 2) : ls * ht);
        (*e)->DeleteLocalRef(e, a);
    }
}

/* ---------------------------------------------------------------- AudioGrabber */

/* A file grabber decodes through its filter graph (fades, volume, speed, then s16 stereo 44100)
 * into its fifo. The track ("track" in Java) has no file: it mixes its grabbers' fifos. */
typedef struct {
    int kind;
    AVFormatContext *fmt; /* NULL for the track */
    AVCodecContext *dec;
    AVStream *st;
    AVPacket *pkt;
    AVFrame *frame, *out;
    AVFilterGraph *graph; /* built at the next frame when NULL */
    AVFilterContext *src, *sink;
    AVAudioFifo *fifo;
    int eof, lastRead, flag, nmix, mix[MAXMIX];
    int64_t nextPts, played;
    double clock, base;
    float speed, volume, fadeInStart, fadeIn, fadeOutStart, fadeOut;
} Audio;

static pthread_mutex_t audioLock = PTHREAD_MUTEX_INITIALIZER;
#define AUDIO pthread_mutex_lock(&audioLock); Audio *a = get(h, AUDIO_KIND); if (a)
#define DONE pthread_mutex_unlock(&audioLock)

static Audio *newAudio(void) {
    Audio *a = av_mallocz(sizeof(Audio));
    a->kind = AUDIO_KIND;
    a->fifo = av_audio_fifo_alloc(AV_SAMPLE_FMT_S16, OUT_CH, 4096);
    a->speed = a->volume = 1;
    return a;
}

/* Filter chain from the grabber's settings; numbers are written as integers (ms, /1000). */
static int buildGraph(Audio *a, AVFrame *f) {
    char args[256], layout[64], chain[512];
    int n = 0;
    AVChannelLayout cl;
    if (f->ch_layout.order == AV_CHANNEL_ORDER_UNSPEC) av_channel_layout_default(&cl, f->ch_layout.nb_channels);
    else av_channel_layout_copy(&cl, &f->ch_layout);
    av_channel_layout_describe(&cl, layout, sizeof layout);
    av_channel_layout_uninit(&cl);
    snprintf(args, sizeof args, "time_base=1/%d:sample_rate=%d:sample_fmt=%s:channel_layout=%s",
             f->sample_rate, f->sample_rate, av_get_sample_fmt_name(f->format), layout);
    if (a->fadeIn > 0)
        n += snprintf(chain + n, sizeof chain - n, "afade=t=in:st=%ldms:d=%ldms,", lrintf(a->fadeInStart), lrintf(a->fadeIn));
    if (a->fadeOut > 0)
        n += snprintf(chain + n, sizeof chain - n, "afade=t=out:st=%ldms:d=%ldms,", lrintf(a->fadeOutStart), lrintf(a->fadeOut));
    n += snprintf(chain + n, sizeof chain - n, "volume=%ld/1000,", lrintf(a->volume * 1000));
    if (f->ch_layout.nb_channels == 1) n += snprintf(chain + n, sizeof chain - n, "pan=stereo|c0=c0|c1=c0,");
    float s = a->speed;
    for (; s > 0 && s < 0.5f; s *= 2) n += snprintf(chain + n, sizeof chain - n, "atempo=0.5,");
    if (s > 0 && s != 1) n += snprintf(chain + n, sizeof chain - n, "atempo=%ld/1000,", lrintf(s * 1000));
    snprintf(chain + n, sizeof chain - n, "aformat=sample_fmts=s16:sample_rates=%d:channel_layouts=stereo", OUT_RATE);

    AVFilterInOut *in = avfilter_inout_alloc(), *out = avfilter_inout_alloc();
    a->graph = avfilter_graph_alloc();
    int r = avfilter_graph_create_filter(&a->src, avfilter_get_by_name("abuffer"), "in", args, NULL, a->graph);
    if (r >= 0) r = avfilter_graph_create_filter(&a->sink, avfilter_get_by_name("abuffersink"), "out", NULL, NULL, a->graph);
    out->name = av_strdup("in");
    out->filter_ctx = a->src;
    in->name = av_strdup("out");
    in->filter_ctx = a->sink;
    if (r >= 0) r = avfilter_graph_parse_ptr(a->graph, chain, &in, &out, NULL);
    if (r >= 0) r = avfilter_graph_config(a->graph, NULL);
    avfilter_inout_free(&in);
    avfilter_inout_free(&out);
    if (r < 0) avfilter_graph_free(&a->graph);
    return r;
}

/* Decodes one frame of a file grabber through its graph into its fifo; 0 once at the end. */
static int pull(Audio *a) {
    if (!a->fmt || a->eof) return 0;
    AVFrame *f = a->frame;
    if (decode(a->fmt, a->dec, a->st->index, a->pkt, f)) {
        if (!a->graph && buildGraph(a, f) < 0) {
            av_frame_unref(f);
            return !(a->eof = 1);
        }
        if (f->best_effort_timestamp != AV_NOPTS_VALUE)
            a->nextPts = av_rescale_q(f->best_effort_timestamp - startOf(a->st), a->st->time_base, (AVRational){1, f->sample_rate});
        f->pts = a->nextPts;
        a->nextPts += f->nb_samples;
        a->clock = a->nextPts * 1000.0 / f->sample_rate;
        if (av_buffersrc_add_frame(a->src, f) < 0) av_frame_unref(f);
    } else {
        a->eof = 1;
        if (!a->graph) return 0;
        if (av_buffersrc_add_frame(a->src, NULL) < 0) return 0;
    }
    while (av_buffersink_get_frame(a->sink, a->out) >= 0) {
        av_audio_fifo_write(a->fifo, (void **) a->out->extended_data, a->out->nb_samples);
        av_frame_unref(a->out);
    }
    return 1;
}

/* Up to n samples: a file grabber's own, or for the track the sum of its grabbers'. */
static jbyteArray readPcm(JNIEnv *e, Audio *a, int n) {
    if (n <= 0) return NULL;
    int got = 0, *sum = av_calloc(n * OUT_CH, sizeof(int));
    int16_t *buf = av_malloc(n * OUT_CH * 2);
    for (int i = a->fmt ? -1 : 0; i < (a->fmt ? 0 : a->nmix); i++) {
        Audio *m = i < 0 ? a : get(a->mix[i], AUDIO_KIND);
        if (!m || !m->fmt) continue;
        while (av_audio_fifo_size(m->fifo) < n && pull(m));
        int k = av_audio_fifo_read(m->fifo, (void **) &buf, n);
        for (int j = 0; j < k * OUT_CH; j++) sum[j] += buf[j];
        if (k > got) got = k;
    }
    for (int j = 0; j < got * OUT_CH; j++) buf[j] = av_clip_int16(sum[j]);
    a->lastRead = got;
    a->flag = got ? 0 : -1;
    if (!a->fmt) {
        a->played += got;
        a->clock = a->base + a->played * 1000.0 / OUT_RATE;
    }
    jbyteArray r = NULL;
    if (got) {
        r = (*e)->NewByteArray(e, got * OUT_CH * 2);
        (*e)->SetByteArrayRegion(e, r, 0, got * OUT_CH * 2, (const jbyte *) buf);
    }
    av_free(sum);
    av_free(buf);
    return r;
}

JNIEXPORT jint FN(AudioGrabber, jniCreateDefault)(JNIEnv *e, jobject o, jstring path) {
    Audio *a = newAudio();
    int i = openStream(e, path, AVMEDIA_TYPE_AUDIO, &a->fmt, &a->dec);
    if (i < 0) {
        av_audio_fifo_free(a->fifo);
        av_free(a);
        return 0;
    }
    a->st = a->fmt->streams[i];
    a->pkt = av_packet_alloc();
    a->frame = av_frame_alloc();
    a->out = av_frame_alloc();
    return put(a);
}

JNIEXPORT jint FN(AudioGrabber, jniCreateTrack)(JNIEnv *e, jobject o) { return put(newAudio()); }

/* The decoder is opened at creation: nothing is left to start. */
JNIEXPORT void FN(AudioGrabber, jniStartUnsafe)(JNIEnv *e, jobject o, jint h) {}

JNIEXPORT void FN(AudioGrabber, jniRelease)(JNIEnv *e, jobject o, jint h) {
    AUDIO {
        slots[h] = NULL;
        avfilter_graph_free(&a->graph);
        av_audio_fifo_free(a->fifo);
        av_frame_free(&a->frame);
        av_frame_free(&a->out);
        av_packet_free(&a->pkt);
        avcodec_free_context(&a->dec);
        avformat_close_input(&a->fmt);
        av_free(a);
    }
    DONE;
}

#define AGET(name, type, expr) JNIEXPORT type FN(AudioGrabber, name)(JNIEnv *e, jobject o, jint h) \
    { type r = 0; AUDIO r = (expr); DONE; return r; }
#define ASET(name, stmt, ...) JNIEXPORT void FN(AudioGrabber, name)(JNIEnv *e, jobject o, jint h, __VA_ARGS__) \
    { AUDIO { stmt; } DONE; }

AGET(jniGetAudioChannels, jint, OUT_CH)
AGET(jniGetSampleRate, jint, OUT_RATE)
AGET(jniGetOriSampleRate, jint, a->dec ? a->dec->sample_rate : OUT_RATE)
AGET(jniGetAudioFrameSize, jint, a->dec ? a->dec->frame_size : 0)
AGET(jniGetLengthInTime, jlong, a->fmt ? lengthUs(a->fmt, a->st) : 0)
AGET(jniGetLengthInSamples, jint, a->fmt ? av_rescale(lengthUs(a->fmt, a->st), a->dec->sample_rate, AV_TIME_BASE) : 0)
AGET(jniGetNowPlayTime, jdouble, a->clock)
AGET(jniGetReadFifoSampleSize, jint, a->lastRead)
AGET(jniGetReadSampleFifoFlag, jint, a->flag)
AGET(jniGetAudioSpeed, jfloat, a->speed)
AGET(jniGetVolume, jfloat, a->volume)
AGET(jniGetFadeInTime, jfloat, a->fadeIn)
AGET(jniGetStartFadeInTime, jfloat, a->fadeInStart)
AGET(jniGetFadeOutTime, jfloat, a->fadeOut)
AGET(jniGetStartFadeOutTime, jfloat, a->fadeOutStart)
AGET(jniReadSample, jbyteArray, readPcm(e, a, 1024))
/* Speed, volume and fades take effect when the graph is built again (jniConfigureFilters). */
ASET(jniSetAudioSpeed, a->speed = x, jfloat x)
ASET(jniSetVolume, a->volume = x, jfloat x)
ASET(jniSetFadeInTime, a->fadeInStart = x; a->fadeIn = y, jfloat x, jfloat y)
ASET(jniSetFadeOutTime, a->fadeOutStart = x; a->fadeOut = y, jfloat x, jfloat y)

JNIEXPORT jbyteArray FN(AudioGrabber, jniReadSampleFromFifo)(JNIEnv *e, jobject o, jint h, jint size) {
    jbyteArray r = NULL;
    AUDIO r = readPcm(e, a, size);
    DONE;
    return r;
}

/* A file grabber seeks and drops what it had decoded; the track sets its clock. */
JNIEXPORT void FN(AudioGrabber, jniSetTimestamp)(JNIEnv *e, jobject o, jint h, jlong ms) {
    AUDIO {
        a->clock = a->base = ms;
        a->played = 0;
        if (a->fmt) {
            av_seek_frame(a->fmt, a->st->index, av_rescale_q(ms, (AVRational){1, 1000}, a->st->time_base) + startOf(a->st),
                          AVSEEK_FLAG_BACKWARD);
            avcodec_flush_buffers(a->dec);
            avfilter_graph_free(&a->graph);
            av_audio_fifo_reset(a->fifo);
            a->eof = 0;
            a->nextPts = av_rescale(ms, a->dec->sample_rate, 1000);
        }
    }
    DONE;
}

/* The track counts the samples it reads from its current clock on. */
JNIEXPORT void FN(AudioGrabber, jniResetSysReadSamplesTime)(JNIEnv *e, jobject o, jint h) {
    AUDIO {
        a->base = a->clock;
        a->played = 0;
    }
    DONE;
}

/* Graphs are built again, with the current settings, at the next decoded frame; for the track,
 * those of all its grabbers. */
JNIEXPORT void FN(AudioGrabber, jniConfigureFilters)(JNIEnv *e, jobject o, jint h) {
    AUDIO {
        for (int i = a->fmt ? -1 : 0; i < (a->fmt ? 0 : a->nmix); i++) {
            Audio *m = i < 0 ? a : get(a->mix[i], AUDIO_KIND);
            if (m && m->fmt && !m->eof) avfilter_graph_free(&m->graph);
        }
    }
    DONE;
}

JNIEXPORT void FN(AudioGrabber, jniAddMixGrabber)(JNIEnv *e, jobject o, jint h, jint other) {
    AUDIO if (a->nmix < MAXMIX) a->mix[a->nmix++] = other;
    DONE;
}

JNIEXPORT void FN(AudioGrabber, jniClearMixGrabber)(JNIEnv *e, jobject o, jint h) {
    AUDIO a->nmix = 0;
    DONE;
}

/* ---------------------------------------------------------------- FFmepgCmdLine */

/* Runs the command line with Debian's ffmpeg (words split at blanks, input from /dev/null) and
 * returns its exit code, -1 if it could not run. */
JNIEXPORT jint JNICALL Java_mobi_alriro_ffplayerlib_core_FFmepgCmdLine_runCommand(JNIEnv *e, jclass c, jstring cmd) {
    if (!cmd) return -1;
    const char *s = (*e)->GetStringUTFChars(e, cmd, NULL);
    char *line = strdup(s), *argv[256], *save;
    (*e)->ReleaseStringUTFChars(e, cmd, s);
    int n = 0, status = -1;
    for (char *t = strtok_r(line, " \t\n", &save); t && n < 255; t = strtok_r(NULL, " \t\n", &save)) argv[n++] = t;
    argv[n] = NULL;
    posix_spawn_file_actions_t fa;
    posix_spawn_file_actions_init(&fa);
    posix_spawn_file_actions_addopen(&fa, 0, "/dev/null", O_RDONLY, 0);
    pid_t pid;
    if (n && posix_spawnp(&pid, argv[0], &fa, NULL, argv, environ) == 0 && waitpid(pid, &status, 0) == pid)
        status = WIFEXITED(status) ? WEXITSTATUS(status) : -1;
    else
        status = -1;
    posix_spawn_file_actions_destroy(&fa);
    free(line);
    return status;
}

/*
 * Holds an editing project and lets the whole project be saved to a ProjectMemento and rebuilt
 * from one. The project is made of ordered video parts on a timeline, lists of pictures, filters,
 * music, audio, touch animations, frames and stickers, and export settings. createMemento copies
 * the settings and walks each saved list under that list's lock. restoreFromMemento sets the
 * settings and then rebuilds the lists in a fixed order, reusing existing video, audio and sticker
 * objects that a memento matches and releasing sources or stickers left unused. updateTimeline
 * keeps video part start and end times back to back, after first relinking transitions between
 * neighbours through needsTransition. refreshFollowParts attaches filters, stickers and touch
 * animations to the video part covering their start time, so video parts have to be in place
 * before those lists are restored.
 */
package mobi.alriro.ffplayerlib.core;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import app.PlayerApp;
import util.DensityUtil;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.mementos.AddMusicPartMemento;
import mobi.alriro.ffplayerlib.mementos.AudioEffectPartMemento;
import mobi.alriro.ffplayerlib.mementos.AudioPartMemento;
import mobi.alriro.ffplayerlib.mementos.BackgroundMemento;
import mobi.alriro.ffplayerlib.mementos.ExtractedAudioPartMemento;
import mobi.alriro.ffplayerlib.mementos.FilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.FramePartMemento;
import mobi.alriro.ffplayerlib.mementos.ImageVideoPartMemento;
import mobi.alriro.ffplayerlib.mementos.MultipleFilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.PicPartMemento;
import mobi.alriro.ffplayerlib.mementos.ProjectMemento;
import mobi.alriro.ffplayerlib.mementos.RecorderAudioPartMemento;
import mobi.alriro.ffplayerlib.mementos.SpotlightFilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.TouchAnimPartMemento;
import mobi.alriro.ffplayerlib.mementos.VideoPartMemento;
import mobi.alriro.ffplayerlib.mementos.VideoStickerMemento;
import mobi.alriro.ffplayerlib.part.AudioEffectPart;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.ExtractedAudioPart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.MediaPart;
import mobi.alriro.ffplayerlib.part.PicPart;
import mobi.alriro.ffplayerlib.part.RecorderAudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.tools.VideoReverse;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

/**
 * Implements ObjectOriginator: createMemento and restoreFromMemento are the save and load pair,
 * and getOriginatorMark identifies the project by the creation time taken in the constructor.
 */
public class VideoProject implements ObjectOriginator {

    /**
     * Content Uri of the MediaStore row that createOutputFile inserts on API 30 and later; the
     * older storage branch leaves it as it was.
     */
    private Uri outputUri;
    /**
     * Written as the DURATION value of the MediaStore row in createOutputFile; width and height
     * are written only on the API 30 and later branch.
     */
    private long outputDuration;
    private int outputWidth;
    private int outputHeight;
    /**
     * Optional; createMemento saves it only when it is set, and restoreFromMemento replaces it
     * only when the memento carries one.
     */
    private BackgroundRes background;
    /**
     * VideoPart objects in playback order; updateTimeline keeps each part's start equal to the
     * previous part's end, with the first part starting at 0.
     */
    private List videoParts;
    private List pendingParts;
    /**
     * Copy-on-write list, so getDuration and getFrameCount can iterate it without taking its lock;
     * in slideshow mode only these pictures count toward duration and frames.
     */
    private List picParts;
    private List filterParts;
    /**
     * AudioTrack objects; createMemento does not write them, and restoreMusicParts turns saved
     * tracks into AudioParts in audioParts instead of refilling this list.
     */
    private List musicParts;
    private List audioParts;
    private List touchAnimParts;
    /**
     * Mixes FramePart and AbsTouchAnimPart items; the two kinds are saved to separate memento
     * lists.
     */
    private List frameParts;
    private List videoStickers;
    /**
     * Milliseconds per frame, used by getFrameIndexAt in slideshow mode; it is set only from a
     * memento.
     */
    private double frameWaitTime;
    private FrameSize resolution = FrameSize.DPI_1080;
    /**
     * Starts at -1 until a value is set or restored, and is passed to the memento unchanged.
     */
    private float videoScale = -1;
    private boolean canvasScaleFollowVideo = true;
    /**
     * Path of the exported video; createOutputFile fills it in and the memento saves it.
     */
    protected String saveVideoPath = "";
    private Rotation2 rotation = Rotation2.ROTATE_0;

    private boolean useVignette;


    private boolean bgMirror = false;

    private float videoVolume = 1.0f;
    private float musicVolume = 1.0f;


    private int threadCount;


    private int frameRate;
    private boolean slideshow;

    private boolean exporting;
    private boolean autoLayout = true;
    private boolean followEnabled = true;
    /**
     * When true, the project's own touch-animation list is neither saved nor restored; touch
     * animations held in frameParts are unaffected.
     */
    private boolean shouldSkipTouchAnim = false;

    private int audioBitrate;

    /**
     * Passed through to every setEndTransition call in relinkTransitions.
     */
    private boolean transitionAligned;
    /**
     * Any mode other than NONE sends getDuration down the video-part branch; the two combined
     * forward-and-reverse modes double the length there.
     */
    private VideoReverse.ReverseMode reverseMode;
    private VideoReverse.AudioMode reverseType;

    private boolean prepared;
    private int currentIndex;
    private int pausedFrame;
    private int trimStart;
    private int trimEnd;
    private long createdAt;
    /**
     * Formatter used by formatTime; it is set to UTC so that a millisecond count formats as
     * elapsed time rather than local clock time.
     */
    private SimpleDateFormat timeFormat;


    /**
     * Starts an empty, non-slideshow project with no reversing and no current part, and records
     * the creation time that serves as the originator mark.
     */
    public VideoProject() {
        slideshow = false;
        audioBitrate = 128000;
        threadCount = 6;
        videoParts = new ArrayList<>();
        pendingParts = new ArrayList<>();
        picParts = new CopyOnWriteArrayList<>();
        filterParts = new ArrayList<>();
        musicParts = new ArrayList<>();
        audioParts = new ArrayList<>();
        touchAnimParts = new ArrayList<>();
        frameParts = new ArrayList<>();
        videoStickers = new ArrayList<>();
        reverseMode = VideoReverse.ReverseMode.NONE;
        reverseType = VideoReverse.AudioMode.REVERSE;
        prepared = false;
        pausedFrame = 0;
        currentIndex = -1;
        useVignette = false;
        // In UTC, "HH:mm:ss" renders 75000 ms as "00:01:15"; updateTimeFormat may later swap the
        // pattern for "mm:ss".
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        createdAt = System.currentTimeMillis();

    }

    /**
     * Turns each saved music track into AudioParts appended to audioParts, skipping tracks whose
     * file is gone. Sources are shared by path within this call only. The list is not cleared
     * first, and restoreAudioParts, which runs next, keeps these parts only when its memento list
     * is null or an audio memento matches them.
     */
    private void restoreMusicParts(ProjectMemento memento) {
        List<AddMusicPartMemento> addMusicPartMementos = memento.getAddMusicPartMementos();
        List sources = new ArrayList<>();
        synchronized (this.audioParts) {
            if (addMusicPartMementos.size() > 0) {
                for (AddMusicPartMemento musicMemento : addMusicPartMementos) {
                    String audioPath = musicMemento.getAudioPartMemento().getAuidoPath();
                    if (!new File(audioPath).exists())
                        continue;
                    AudioSource source = null;
                    // Reuses the AudioSource already made for the same path in this call, so
                    // several tracks on one file share one source.
                    for (Iterator it = sources.iterator(); it.hasNext(); ) {
                        AudioSource as = (AudioSource) it.next();
                        if (audioPath.equals(as.path)) {
                            source = as;
                            break;
                        }
                    }
                    if (source == null) {
                        source = new AudioSource();
                        source.setPath(audioPath);
                        sources.add(source);
                    }
                    // The AudioTrack is used only to read the restored start, end and length; it
                    // is not added to musicParts.
                    AudioTrack track = new AudioTrack(new AudioPart(source));
                    track.restoreFromMemento(musicMemento);
                    long startTime = track.getStartTime();
                    long endTime = track.getEndTime();
                    long trackLength = track.getDuration();
                    long sourceLength = source.getDuration();
                    if (sourceLength < trackLength) {
                        // the source is repeated until it covers the whole track
                        long repeatCount = (trackLength + sourceLength - 1L) / sourceLength;
                        // When the source is shorter than the track, the source is split into
                        // back-to-back parts that each play it from zero. For a 30000 ms source
                        // and a track from 5000 to 75000 ms, repeatCount is 70000 / 30000 rounded up = 3,
                        // giving 5000–35000, 35000–65000 and 65000–75000.
                        for (int i = 0; i < repeatCount; i++) {
                            // Each repeat starts one source length later, and nextStart is clamped
                            // to endTime so that the last piece stops at the end of the track.
                            long partStart = startTime + i * sourceLength;
                            long nextStart = (i + 1) * sourceLength + startTime;
                            long partEnd = nextStart > endTime ? endTime : nextStart;
                            AudioPart ap = new AudioPart(source, partStart, partEnd);
                            // Every piece plays the source from 0 for its own length, so the
                            // clamped last piece (10000 ms in the example) uses only the first
                            // 10000 ms of the source.
                            ap.setStartSourceTime(0L);
                            ap.setEndSourceTime((long) ap.getLengthInTime());
                            this.audioParts.add(ap);
                        }
                    } else {
                        // When the source is at least as long as the track, one part covers the
                        // track's span and plays the source from 0.
                        AudioPart ap = new AudioPart(source, startTime, endTime);
                        ap.setStartSourceTime(0L);
                        ap.setEndSourceTime((long) ap.getLengthInTime());
                        this.audioParts.add(ap);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds audioParts from the saved audio mementos; a null memento list leaves audioParts
     * untouched. If parts are already present, it reuses each part a memento matches, creates the
     * rest, replaces the list and releases sources that no remaining part uses. If none are
     * present, it creates and appends a part for each memento whose file exists.
     */
    private void restoreAudioParts(ProjectMemento memento) {
        List<AudioPartMemento> audioPartMementos = memento.getAudioPartMementos();
        if (audioPartMementos == null)
            return;
        synchronized (this.audioParts) {
            if (this.audioParts.size() > 0) {
                List sources = new ArrayList<>();
                List restored = new ArrayList<>();
                // Collects the distinct sources of the current parts, so new parts on the same
                // file can reuse them and unreferenced ones can be released below.
                for (AudioPart ap : (List<AudioPart>) this.audioParts) {
                    if (!sources.contains(ap.getAudioSource()))
                        sources.add(ap.getAudioSource());
                }
                for (AudioPartMemento audioMemento : audioPartMementos) {
                    AudioPart existing = null;
                    // The first part the memento matches is reused and restored in place, so the
                    // same object stays in the list.
                    for (AudioPart ap : (List<AudioPart>) this.audioParts) {
                        if (audioMemento.contains(ap)) {
                            existing = ap;
                            break;
                        }
                    }
                    if (existing != null) {
                        restored.add(existing);
                        existing.restoreFromMemento(audioMemento);
                    } else {
                        String audioPath = audioMemento.getAuidoPath();
                        if (!new File(audioPath).exists())
                            continue;
                        AudioSource source = null;
                        for (AudioSource as : (List<AudioSource>) sources) {
                            if (as.path.equals(audioPath)) {
                                source = as;
                                break;
                            }
                        }
                        // A source created here is not put into sources, so a later memento with
                        // the same new path gets a source of its own.
                        if (source == null)
                            source = createAudioSource(audioPath);
                        AudioPart ap;
                        // The part class follows the memento class, matching the type checks in
                        // createMemento, so a recorder, extracted or effect part comes back as the
                        // same kind.
                        if (audioMemento instanceof RecorderAudioPartMemento) {
                            ap = new RecorderAudioPart(source);
                        } else if (audioMemento instanceof ExtractedAudioPartMemento) {
                            ap = new ExtractedAudioPart(source);
                        } else if (audioMemento instanceof AudioEffectPartMemento) {
                            ap = new AudioEffectPart(source);
                        } else {
                            ap = new AudioPart(source);
                        }
                        ap.restoreFromMemento(audioMemento);
                        restored.add(ap);
                    }
                }
                // The enclosing block already holds this lock; Java monitors are re-entrant, so
                // the nesting does not block.
                synchronized (this.audioParts) {
                    this.audioParts.clear();
                    this.audioParts.addAll(restored);
                    // Release step example: old parts A and B are on source S1 and C is on S2; if
                    // the mementos match only A and B, S2 is released. Sources created in this
                    // call are not in sources, so this step never releases them.
                    List usedSources = new ArrayList<>();
                    for (AudioPart ap : (List<AudioPart>) this.audioParts) {
                        if (!usedSources.contains(ap.getAudioSource()))
                            usedSources.add(ap.getAudioSource());
                    }
                    List unusedSources = new ArrayList<>();
                    for (AudioSource as : (List<AudioSource>) sources) {
                        if (!usedSources.contains(as))
                            unusedSources.add(as);
                    }
                    for (AudioSource as : (List<AudioSource>) unusedSources) {
                        as.release();
                    }
                }
            } else {
                // Path for an empty list: each memento whose file exists becomes a new part,
                // appended in memento order.
                List sources = new ArrayList<>();
                synchronized (this.audioParts) {
                    if (audioPartMementos.size() > 0) {
                        for (AudioPartMemento audioMemento : audioPartMementos) {
                            String audioPath = audioMemento.getAuidoPath();
                            if (!new File(audioPath).exists())
                                continue;
                            AudioSource source = null;
                            for (AudioSource as : (List<AudioSource>) sources) {
                                if (audioPath.equals(as.path)) {
                                    source = as;
                                    break;
                                }
                            }
                            if (source == null)
                                source = createAudioSource(audioPath);
                            AudioPart ap;
                            if (audioMemento instanceof RecorderAudioPartMemento) {
                                ap = new RecorderAudioPart(source);
                            } else if (audioMemento instanceof ExtractedAudioPartMemento) {
                                ap = new ExtractedAudioPart(source);
                            } else if (audioMemento instanceof AudioEffectPartMemento) {
                                ap = new AudioEffectPart(source);
                            } else {
                                ap = new AudioPart(source);
                            }
                            ap.restoreFromMemento(audioMemento);
                            this.audioParts.add(ap);
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces filterParts with new filters built from the mementos, without reusing or releasing
     * the old ones; a null memento list leaves filterParts unchanged.
     */
    private void restoreFilterParts(ProjectMemento memento) {
        synchronized (this.filterParts) {
            List<FilterPartMemento> filterPartMementos = memento.getFilterPartMementos();
            if (filterPartMementos != null) {
                List restored = new ArrayList<>();
                for (FilterPartMemento filterMemento : filterPartMementos) {
                    // Spotlight and multiple-filter mementos are checked first; any other memento
                    // becomes a plain FilterPart.
                    if (filterMemento instanceof SpotlightFilterPartMemento) {
                        // The NOFILTER type and zero times are placeholders that
                        // restoreFromMemento overwrites; the project itself is handed to the part.
                        SpotlightFilterPart sfp = new SpotlightFilterPart(GPUFilterType.NOFILTER, 0L, 0L, this);
                        sfp.restoreFromMemento(filterMemento);
                        restored.add(sfp);
                        continue;
                    }
                    if (filterMemento instanceof MultipleFilterPartMemento) {
                        MultipleFilterPart mfp = new MultipleFilterPart();
                        mfp.restoreFromMemento(filterMemento);
                        restored.add(mfp);
                        continue;
                    }
                    FilterPart fp = new FilterPart();
                    fp.restoreFromMemento(filterMemento);
                    restored.add(fp);
                }
                this.filterParts.clear();
                this.filterParts.addAll(restored);
                // Re-attaches each filter to the video part covering its start time, which only
                // works once restoreVideoParts has run.
                for (MaterialCopy part : (List<MaterialCopy>) this.filterParts) {
                    refreshFollowParts(part);
                }
            }
        }
    }

    /**
     * Releases every old frame item, then rebuilds frameParts with all frames first and all frame
     * touch animations after them, so any interleaved order from before saving is lost. A null
     * frame list leaves frameParts untouched.
     */
    private void restoreFrameParts(ProjectMemento memento) {
        List<FramePartMemento> framePartMementos = memento.getFramePartMementos();
        if (framePartMementos != null) {
            List<TouchAnimPartMemento> frameTouchAnimPartMementos = memento.getFrameTouchAnimPartMementos();
            synchronized (this.frameParts) {
                if (this.frameParts.size() > 0) {
                    for (MaterialCopy part : (List<MaterialCopy>) this.frameParts) {
                        if (part instanceof FramePart)
                            ((FramePart) part).release();
                        if (part instanceof AbsTouchAnimPart)
                            ((AbsTouchAnimPart) part).release();
                    }
                }
                this.frameParts.clear();
                for (FramePartMemento frameMemento : framePartMementos) {
                    // The factory can return null for a type it does not build; such mementos are
                    // dropped, and the touch-animation loop below drops its unbuildable ones the
                    // same way.
                    FramePart fp = FramePart.CreateFramePartFromType(frameMemento.getFramePartType());
                    if (fp != null) {
                        fp.restoreFromMemento(frameMemento);
                        this.frameParts.add(fp);
                    }
                }
                for (TouchAnimPartMemento touchMemento : frameTouchAnimPartMementos) {
                    AbsTouchAnimPart tp = AbsTouchAnimPart.CreateTouchAnimPartFromType(PlayerApp.context,
                            touchMemento.getTouchStickerAnimType());
                    if (tp != null) {
                        tp.restoreFromMemento(touchMemento);
                        this.frameParts.add(tp);
                    }
                }
                for (MaterialCopy part : (List<MaterialCopy>) this.frameParts) {
                    refreshFollowParts(part);
                }
            }
        }
    }

    /**
     * Releases and removes every picture even when the memento list is null, so in that case the
     * project ends with no pictures, unlike the filter and frame restores.
     */
    private void restorePicParts(ProjectMemento memento) {
        synchronized (this.picParts) {
            List<PicPartMemento> picPartMementos = memento.getPicPartMementos();
            if (this.picParts.size() > 0) {
                for (PicPart pp : (List<PicPart>) this.picParts) {
                    pp.release();
                }
            }
            this.picParts.clear();
            if (picPartMementos != null) {
                for (PicPartMemento picMemento : picPartMementos) {
                    // A placeholder length of 0 that restoreFromMemento replaces.
                    PicPart pp = new PicPart(0L);
                    pp.restoreFromMemento(picMemento);
                    this.picParts.add(pp);
                }
            }
        }
    }

    private boolean isFileExists(String path) {
        if (path != null && !"".equals(path)) {
            if (path.contains("file://")) {
                String filePath = path.substring(7, path.length());
                if (new File(filePath).exists())
                    return true;
            } else if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Releases and replaces the project's own touch animations; a null list leaves them as they
     * are. Attachment to video parts happens after the list lock is released.
     */
    private void restoreTouchAnimParts(ProjectMemento memento) {
        List<TouchAnimPartMemento> touchAnimPartMementos = memento.getTouchAnimPartMementos();
        if (touchAnimPartMementos != null) {
            synchronized (this.touchAnimParts) {
                if (this.touchAnimParts.size() > 0) {
                    for (MaterialCopy part : (List<MaterialCopy>) this.touchAnimParts) {
                        if (part instanceof AbsTouchAnimPart)
                            ((AbsTouchAnimPart) part).release();
                    }
                }
                this.touchAnimParts.clear();
                for (TouchAnimPartMemento touchMemento : touchAnimPartMementos) {
                    AbsTouchAnimPart tp = AbsTouchAnimPart.CreateTouchAnimPartFromType(PlayerApp.context,
                            touchMemento.getTouchStickerAnimType());
                    if (tp != null) {
                        tp.restoreFromMemento(touchMemento);
                        this.touchAnimParts.add(tp);
                    }
                }
            }
            for (MaterialCopy part : (List<MaterialCopy>) this.touchAnimParts) {
                refreshFollowParts(part);
            }
        }
    }

    /**
     * Makes neighbouring parts agree on transitions. The first part loses any head transition. For
     * each later pair, the previous part's end transition becomes this part's head transition when
     * needsTransition allows it; otherwise both are cleared.
     */
    private void relinkTransitions() {
        for (int i = 0; i < this.videoParts.size(); i++) {
            VideoPart vp = (VideoPart) this.videoParts.get(i);
            if (i > 0) {
                VideoPart prev = (VideoPart) this.videoParts.get(i - 1);
                if (needsTransition(vp)) {
                    VideoTransition headTransition = vp.getHeadTransition();
                    if (headTransition != null)
                        prev.setEndTransition(headTransition, transitionAligned);
                    else
                        prev.setEndTransition(null, transitionAligned);
                } else {
                    // When the pair is too short or lacks transitions, both sides of the join are
                    // cleared, so neither part keeps half of a transition.
                    prev.setEndTransition(null, transitionAligned);
                    vp.setHeadTransition(null);
                }
            } else {
                vp.setHeadTransition(null);
            }
        }
    }

    /**
     * Applies the audio reuse scheme to video. An existing part that a memento matches is restored
     * in place, other mementos are built from their source file, the list is replaced, and sources
     * no longer used are released. Mementos whose file is missing are dropped. Both branches end
     * by recomputing the timeline.
     */
    private void restoreVideoParts(ProjectMemento memento) {
        synchronized (this.videoParts) {
            if (this.videoParts.size() > 0) {
                List sources = new ArrayList<>();
                List restored = new ArrayList<>();
                for (VideoPart vp : (List<VideoPart>) this.videoParts) {
                    if (!sources.contains(vp.getVideoSource()))
                        sources.add(vp.getVideoSource());
                }
                for (VideoPartMemento videoMemento : memento.getVideoPartMementos()) {
                    VideoPart existing = null;
                    for (VideoPart vp : (List<VideoPart>) this.videoParts) {
                        if (videoMemento.contains(vp)) {
                            existing = vp;
                            break;
                        }
                    }
                    if (existing != null) {
                        restored.add(existing);
                        existing.restoreFromMemento(videoMemento);
                    } else {
                        String videoSourcePath = videoMemento.getVideoSourcePath();
                        if (!isFileExists(videoSourcePath))
                            continue;
                        VideoSource source = null;
                        for (VideoSource vs : (List<VideoSource>) sources) {
                            if (vs.getPath().equals(videoSourcePath)) {
                                source = vs;
                                break;
                            }
                        }
                        if (source == null) {
                            // An image memento gets an ImageVideoSource, which is kept only if it
                            // yields an image; otherwise no source is set and the memento is
                            // skipped.
                            if (videoMemento instanceof ImageVideoPartMemento) {
                                ImageVideoSource imageSource = new ImageVideoSource();
                                imageSource.setPath(videoSourcePath);
                                if (imageSource.getImage() != null) {
                                    sources.add(imageSource);
                                    source = imageSource;
                                }
                            } else {
                                source = new FfmpegVideoSource();
                                // High-resolution decoding is chosen when
                                // DensityUtil.getScreenWidth reports 1080 or more.
                                source.setHighResolution(DensityUtil.getScreenWidth(PlayerApp.context) >= 1080);
                                source.setPath(videoSourcePath);
                                sources.add(source);
                            }
                        }
                        if (source != null) {
                            VideoPart vp;
                            if (videoMemento instanceof ImageVideoPartMemento)
                                vp = new ImageVideoPart((ImageVideoSource) source);
                            else
                                vp = new VideoPart(source);
                            vp.restoreFromMemento(videoMemento);
                            restored.add(vp);
                        }
                    }
                }
                // Existing parts that no memento matched are dropped here; their sources are
                // released below unless a kept part shares them.
                this.videoParts.clear();
                this.videoParts.addAll(restored);
                List usedSources = new ArrayList<>();
                for (VideoPart vp : (List<VideoPart>) this.videoParts) {
                    if (usedSources.indexOf(vp.getVideoSource()) < 0)
                        usedSources.add(vp.getVideoSource());
                }
                List unusedSources = new ArrayList<>();
                for (VideoSource vs : (List<VideoSource>) sources) {
                    if (!usedSources.contains(vs))
                        unusedSources.add(vs);
                }
                for (VideoSource vs : (List<VideoSource>) unusedSources) {
                    vs.release();
                }
            } else {
                // With no parts yet, every memento is built fresh. Sources made here are recorded,
                // so mementos on the same file share one source.
                List<VideoPartMemento> videoPartMementos = memento.getVideoPartMementos();
                List sources = new ArrayList<>();
                if (videoPartMementos.size() > 0) {
                    for (VideoPartMemento videoMemento : videoPartMementos) {
                        String videoSourcePath = videoMemento.getVideoSourcePath();
                        if (!isFileExists(videoSourcePath))
                            continue;
                        VideoSource source = null;
                        for (VideoSource vs : (List<VideoSource>) sources) {
                            if (videoSourcePath.equals(vs.getPath())) {
                                source = vs;
                                break;
                            }
                        }
                        if (source == null) {
                            if (videoMemento instanceof ImageVideoPartMemento) {
                                ImageVideoSource imageSource = new ImageVideoSource();
                                imageSource.setPath(videoSourcePath);
                                if (imageSource.getImage() != null) {
                                    sources.add(imageSource);
                                    source = imageSource;
                                }
                            } else {
                                source = new FfmpegVideoSource();
                                source.setHighResolution(DensityUtil.getScreenWidth(PlayerApp.context) >= 1080);
                                source.setPath(videoSourcePath);
                                sources.add(source);
                            }
                        }
                        if (source != null) {
                            VideoPart vp;
                            if (videoMemento instanceof ImageVideoPartMemento)
                                vp = new ImageVideoPart((ImageVideoSource) source);
                            else
                                vp = new VideoPart(source);
                            vp.restoreFromMemento(videoMemento);
                            this.videoParts.add(vp);
                        }
                    }
                }
            }
            // Recomputes all start and end times and relinks transitions; updateTimeline takes the
            // videoParts lock again, which the re-entrant monitor allows.
            updateTimeline(0);
        }
    }

    /**
     * Names the source after the file name without its extension. For "/music/song.mp3", nameStart
     * is 7 and extIndex is 11, giving "song". A path with no dot, or whose last dot comes before
     * the last slash, gets no name.
     */
    private AudioSource createAudioSource(String path) {
        AudioSource source = new AudioSource();
        source.setPath(path);
        int nameStart = path.lastIndexOf("/") + 1;
        int extIndex = path.lastIndexOf(".");
        if (nameStart < extIndex && nameStart < path.length() && extIndex < path.length())
            source.setName(path.substring(nameStart, extIndex));
        return source;
    }

    // parts with a head transition get their own copy of a video source shared with an earlier part
    private void cloneSharedVideoSources() {
        List seenSources = new ArrayList<>();
        for (VideoPart vp : (List<VideoPart>) this.videoParts) {
            // Example: parts A and B both use source S and B has a head transition, so A keeps S
            // and B gets a clone. Only FfmpegVideoSource instances are cloned; image sources stay
            // shared.
            if (vp.getHeadTransition() != null && seenSources.contains(vp.getVideoSource())) {
                VideoSource source = vp.getVideoSource();
                if (source instanceof FfmpegVideoSource)
                    vp.replaceVideoSource(((FfmpegVideoSource) source).clone());
            }
            // Each part's source is recorded whether or not it was just replaced.
            seenSources.add(vp.getVideoSource());
        }
    }

    /**
     * Rebuilds videoStickers from the mementos, reusing a sticker that a memento matches and
     * creating the rest. Stickers that no memento kept are released after the list is swapped.
     * Every sticker is then re-attached to the video part covering its start.
     */
    private void restoreVideoStickers(ProjectMemento memento) {
        List<VideoStickerMemento> videoStickerMementos = memento.getVideoStickerMementos();
        synchronized (this.videoStickers) {
            if (this.videoStickers.size() > 0) {
                List restored = new ArrayList<>();
                for (VideoStickerMemento stickerMemento : videoStickerMementos) {
                    VideoSticker sticker = null;
                    // There is no break, so if several stickers match one memento, the last one
                    // wins.
                    for (VideoSticker s : (List<VideoSticker>) this.videoStickers) {
                        if (stickerMemento.contains(s))
                            sticker = s;
                    }
                    if (sticker == null)
                        sticker = stickerMemento.createVideoSticker();
                    if (sticker != null) {
                        sticker.restoreFromMemento(stickerMemento);
                        restored.add(sticker);
                    }
                }
                List removed = new ArrayList<>();
                for (VideoSticker s : (List<VideoSticker>) this.videoStickers) {
                    if (!restored.contains(s))
                        removed.add(s);
                }
                // The list is swapped before the release, so it never holds a released sticker.
                this.videoStickers.clear();
                this.videoStickers.addAll(restored);
                for (VideoSticker s : (List<VideoSticker>) removed) {
                    s.release();
                }
            } else {
                for (VideoStickerMemento stickerMemento : videoStickerMementos) {
                    // Null mementos are skipped on this path, and a sticker that the memento
                    // cannot create is left out.
                    if (stickerMemento != null) {
                        VideoSticker sticker = stickerMemento.createVideoSticker();
                        if (sticker != null) {
                            sticker.restoreFromMemento(stickerMemento);
                            this.videoStickers.add(sticker);
                        }
                    }
                }
            }
            for (MaterialCopy part : (List<MaterialCopy>) this.videoStickers) {
                refreshFollowParts(part);
            }
        }
    }

    public int getThreadCount() {
        return this.threadCount;
    }

    public List getFrameParts() {
        return this.frameParts;
    }

    public boolean isUseVignette() {
        return this.useVignette;
    }

    /**
     * Returns null when index is at least the size. There is no lower bound check, so a negative
     * index reaches List.get, which throws IndexOutOfBoundsException.
     */
    public AudioTrack getMusicPart(int index) {
        if (this.musicParts != null && this.musicParts.size() > index)
            return (AudioTrack) this.musicParts.get(index);
        return null;
    }

    public List<AudioTrack> getMusicParts() {
        return this.musicParts;
    }

    public int getMusicPartCount() {
        return this.musicParts != null ? this.musicParts.size() : 0;
    }

    public float getMusicVolume() {
        return this.musicVolume;
    }

    public int getFrameRate() {
        return this.frameRate;
    }

    public FrameSize getResolution() {
        return this.resolution;
    }

    public VideoReverse.ReverseMode getReverseMode() {
        return this.reverseMode;
    }

    public List getTouchAnimParts() {
        return this.touchAnimParts;
    }

    public String getSaveVideoPath() {
        return this.saveVideoPath;
    }

    public Uri getOutputUri() {
        return this.outputUri;
    }

    /**
     * Returns null for any index outside 0 to size minus one.
     */
    public VideoPart getVideoPart(int index) {
        if (this.videoParts != null && this.videoParts.size() > index && index >= 0)
            return (VideoPart) this.videoParts.get(index);
        return null;
    }

    /**
     * Synchronized on the project, which is a different monitor from the list lock used by the
     * restore and edit methods; it returns the live list.
     */
    public synchronized List<VideoPart> getVideoParts() {
        return this.videoParts;
    }

    public int getVideoPartCount() {
        return this.videoParts != null ? this.videoParts.size() : 0;
    }

    public Rotation2 getRotation() {
        return this.rotation;
    }

    public float getVideoScale() {
        return this.videoScale;
    }

    public List<VideoSticker> getVideoStickers() {
        return this.videoStickers;
    }

    public float getVideoVolume() {
        return this.videoVolume;
    }

    public Overlay getOverlay() {
        return null;
    }

    public int indexOfVideoPart(VideoPart vp) {
        return this.videoParts.indexOf(vp);
    }

    public boolean isBgMirror() {
        return this.bgMirror;
    }

    public boolean isTransitionAligned() {
        return this.transitionAligned;
    }

    /**
     * DateFormat.format treats a Number as milliseconds since the epoch, so with the UTC pattern
     * 75000.0 gives "01:15" or "00:01:15", and fractions of a millisecond are dropped.
     */
    public String formatTime(double time) {
        return this.timeFormat.format(Double.valueOf(time));
    }

    /**
     * Chooses "HH:mm:ss" only when the project is longer than 3600 seconds, because "mm:ss" would
     * wrap at each hour. For example, 5400000 ms is 5400 s and formats as "01:30:00". Shorter
     * projects use "mm:ss".
     */
    public void updateTimeFormat() {
        long outTime = this.getDuration() / 1000L;
        if (outTime > 3600L) {
            this.timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            this.timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        } else {
            this.timeFormat = new SimpleDateFormat("mm:ss", Locale.US);
            this.timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        }
    }

    /**
     * Lays video parts end to end from index start, using the preceding part's end time as the
     * first start; an out-of-range start recomputes from 0. Example: part 0 ends at 3000 and parts
     * 1 and 2 last 2000 and 4000, so updateTimeline(1) gives 3000–5000 and 5000–9000. Transitions
     * are relinked first, outside the list lock.
     */
    public void updateTimeline(int start) {
        relinkTransitions();
        synchronized (this.videoParts) {
            if (start < 0 || start >= this.videoParts.size())
                start = 0;
            long time;
            if (start == 0)
                time = 0;
            else {
                VideoPart vp = (VideoPart) this.videoParts.get(start - 1);
                time = vp.getEndTime();
            }
            for (int i = start; i < this.videoParts.size(); i++) {
                VideoPart vp = (VideoPart) this.videoParts.get(i);
                vp.setStartTime(time);
                // The compound assignment casts the sum back to long.
                time += vp.getLengthInTime();
                vp.setEndTime(time);
            }
        }
    }

    /**
     * A null part, or one not in the list (index -1), makes updateTimeline start from 0.
     */
    public void updateTimelineFrom(VideoPart vp) {
        this.updateTimeline(vp != null ? this.videoParts.indexOf(vp) : 0);
    }

    public void addFilterPart(FilterPart fp) {
        synchronized (this.filterParts) {
            this.filterParts.add(fp);
        }
    }

    /**
     * Detaches the item from every video part, then re-attaches it to each part whose contains
     * check accepts its start time. Media parts are ignored, and so is everything when
     * followEnabled is false.
     */
    public void refreshFollowParts(MaterialCopy part) {
        if (!this.followEnabled || part == null || part instanceof MediaPart)
            return;

        for (Iterator it = videoParts.iterator(); it.hasNext(); ) {
            VideoPart vp = (VideoPart) it.next();
            vp.delFollowPart(part);
            if (vp.contains(part.getStartTime()))
                vp.addFollowPart(part);
        }
    }

    public void addMusicPart(AudioTrack ap) {
        synchronized (this.musicParts) {
            this.musicParts.add(ap);
        }
    }

    public void clearTouchAnimPart(AbsTouchAnimPart tp) {

    }

    /**
     * A null part or an index outside 0 to size is not inserted, but the timeline is still
     * recomputed, from 0, because the part is not found.
     */
    public void insertVideoPart(int index, VideoPart vp) {
        if (vp != null && index >= 0 && index <= this.videoParts.size())
            this.videoParts.add(index, vp);

        this.updateTimelineFrom(vp);
    }

    /**
     * The part is appended last, so the timeline update only places the new part after the
     * previous part's end.
     */
    public void addVideoPart(VideoPart vp) {
        synchronized (this.videoParts) {
            this.videoParts.add(vp);
        }
        this.updateTimelineFrom(vp);
    }

    @Override
    public long getOriginatorMark() {
        return this.createdAt;
    }

    /**
     * Stores the settings, the current total duration and the video, picture, filter, audio,
     * sticker, touch-animation and frame lists in list order, each under its own lock. musicParts,
     * resolution, rotation and reverse settings are not stored.
     */
    @Override
    public ProjectMemento createMemento() {
        ProjectMemento memento = new ProjectMemento();
        memento.setBgMirrorFlag(this.isBgMirror());
        memento.setCanvasScaleFollowVideo(this.canvasScaleFollowVideo);
        memento.setUseVignette(this.isUseVignette());
        memento.setVideoScale(videoScale);
        memento.setDuration(this.getDuration());
        memento.setSaveVideoPath(this.saveVideoPath);
        memento.setFrameWaitTime(frameWaitTime);
        memento.setMusicVolume(this.musicVolume);
        memento.setVideoVolume(this.videoVolume);
        memento.setSlideshow(this.slideshow);

        if (this.background != null)
            memento.setBackgroundMemento((BackgroundMemento) this.background.createMemento());

        synchronized (this.videoParts) {
            // The add runs in the loop's update clause, and the body is an empty statement.
            for (Iterator it = this.videoParts.iterator(); it.hasNext(); memento.addVideoPartMemento(((VideoPart) it.next()).createMemento()))
                ;
        }

        synchronized (this.picParts) {
            for (Iterator it = this.picParts.iterator(); it.hasNext(); memento.addPicPartMemento(((PicPart) it.next()).createMemento()))
                ;
        }

        synchronized (this.filterParts) {
            for (Iterator it = this.filterParts.iterator(); it.hasNext(); memento.addFilterPartMemento(((FilterPart) it.next()).createMemento()))
                ;
        }


        synchronized (this.audioParts) {
            for (Iterator it = this.audioParts.iterator(); it.hasNext(); ) {
                AudioPart ap = (AudioPart) it.next();
                // Each subclass is checked before the plain AudioPart case; restoreAudioParts
                // later picks the part class from the memento class.
                if (ap instanceof RecorderAudioPart) {
                    memento.addAudioPartMemento(((RecorderAudioPart) ap).createMemento());
                } else if (ap instanceof ExtractedAudioPart) {
                    memento.addAudioPartMemento(((ExtractedAudioPart) ap).createMemento());
                } else if (ap instanceof AudioEffectPart) {
                    memento.addAudioPartMemento(((AudioEffectPart) ap).createMemento());
                } else {
                    memento.addAudioPartMemento(ap.createMemento());
                }
            }
        }

        synchronized (this.videoStickers) {
            for (Iterator it = this.videoStickers.iterator(); it.hasNext(); ) {
                VideoSticker s = (VideoSticker) it.next();
                if (s != null)
                    memento.addVideoStickerMemento(s.createMemento());
            }
        }

        if (!this.shouldSkipTouchAnim) {
            synchronized (this.touchAnimParts) {
                for (Iterator it = this.touchAnimParts.iterator(); it.hasNext(); ) {
                    MaterialCopy part = (MaterialCopy) it.next();
                    if (part instanceof AbsTouchAnimPart) {
                        memento.addTouchAnimPartMementos(
                                ((AbsTouchAnimPart) part).createMemento());
                    }
                }
            }
        }
        synchronized (this.frameParts) {
            for (Iterator it = this.frameParts.iterator(); it.hasNext(); ) {
                MaterialCopy part = (MaterialCopy) it.next();
                // Frames and frame touch animations go to two separate memento lists, and
                // restoreFrameParts puts all frames back before all touch animations.
                if (part instanceof FramePart)
                    memento.addFramePartMemento(((FramePart) part).createMemento());
                else if (part instanceof AbsTouchAnimPart)
                    memento.addFrameTouchAnimPartMementos(((AbsTouchAnimPart) part).createMemento());
            }
        }

        return memento;
    }

    /**
     * Names the export "video_" followed by the local time in yyyy_MM_dd_HH_mm_ss and ".mp4", then
     * registers it with MediaStore by one of two routes depending on the API level.
     */
    public void createOutputFile() {
        SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
        final String videoName = "video_" + mTimeFormat.format(new Date(System.currentTimeMillis())) + ".mp4";
        //插入到相册
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and later, a MediaStore row is inserted under Movies/PlayerApp.filePath
            // and its Uri is kept in outputUri. saveVideoPath is the matching absolute path, built
            // by string concatenation rather than read back from the row.
            Uri external = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            ContentValues values = new ContentValues();
            // The Images.Media column constants are the shared MediaColumns names, so they also
            // apply to the video collection.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/" + PlayerApp.filePath);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, videoName);
            values.put(MediaStore.Images.Media.DURATION, outputDuration);
            values.put(MediaStore.Images.Media.MIME_TYPE, "video/mp4");
            // IS_PENDING set to 0 makes the row visible at once.
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            values.put(MediaStore.Video.Media.WIDTH, outputWidth);
            values.put(MediaStore.Video.Media.HEIGHT, outputHeight);
            outputUri = PlayerApp.context.getContentResolver().insert(external, values);
            saveVideoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/" + PlayerApp.filePath + "/" + videoName;
        } else {
            // On older versions the target directory is PlayerApp.fileName when it is set,
            // otherwise external storage plus PlayerApp.filePath; the directory is created if
            // missing and an empty file is made in it.
            File dir = Environment.getExternalStorageDirectory();
            String dirName;
            if (PlayerApp.fileName != null && !PlayerApp.fileName.equals("")) {
                dirName = PlayerApp.fileName;
            } else {
                dirName = dir.getAbsolutePath() + "/" + PlayerApp.filePath;
            }
            String finfoFolder = "" + dirName;
            String outfile = dirName + "/" + videoName;
            File saveFielf = new File(finfoFolder);
            if (!saveFielf.exists()) {
                saveFielf.mkdirs();
            }
            File finalfile = new File(outfile);
            // A failure here is only printed, and saveVideoPath is set either way.
            try {
                finalfile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            saveVideoPath = outfile;

            try {
                ContentValues videoValue = new ContentValues();
                // Registers the file path in the DATA column so MediaStore indexes it; insert
                // errors are printed and ignored.
                videoValue.put(MediaStore.Video.Media.DATA, outfile);
                videoValue.put(MediaStore.Video.Media.DURATION, outputDuration);
                videoValue.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");

                PlayerApp.context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoValue);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns this so calls can be chained, as with setResolution and setRotation.
     */
    public VideoProject setBackground(BackgroundRes res) {
        this.background = res;
        return this;
    }

    public void removeFilterPart(FilterPart fp) {
        synchronized (this.filterParts) {
            this.filterParts.remove(fp);
        }
    }

    public void setBgMirror(boolean bgMirror) {
        this.bgMirror = bgMirror;
    }

    /**
     * Removes by position through List.remove(int); removeMusicPartOf removes by object.
     */
    public void removeMusicPart(int index) {
        synchronized (this.musicParts) {
            this.musicParts.remove(index);
        }
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public void removeMusicPartOf(AudioTrack ap) {
        synchronized (this.musicParts) {
            this.musicParts.remove(ap);
        }
    }

    public void setMusicVolume(float musicVolume) {
        this.musicVolume = musicVolume;
    }

    /**
     * The index is read before removal so the timeline restarts at the slot the next part moves
     * into. For example, removing index 1 of three parts re-lays the former part 2 from part 0's
     * end. Removing the last part, or one not in the list, leaves an index outside the list and
     * causes a full recompute from 0.
     */
    public void removeVideoPart(VideoPart vp) {
        synchronized (this.videoParts) {
            int index = this.videoParts.indexOf(vp);
            this.videoParts.remove(vp);
            this.updateTimeline(index);
        }
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public VideoReverse.AudioMode getReverseType() {
        return this.reverseType;
    }

    public VideoProject setResolution(FrameSize resolution) {
        this.resolution = resolution;
        return this;
    }

    /**
     * Same bounds behaviour as getMusicPart: null past the end, and no lower bound check.
     */
    public AudioPart getAudioPart(int index) {
        if (this.audioParts != null && this.audioParts.size() > index)
            return (AudioPart) this.audioParts.get(index);
        return null;
    }

    public VideoProject setRotation(Rotation2 rotation) {
        this.rotation = rotation;
        return this;
    }

    public int getAudioPartCount() {
        return this.audioParts != null ? this.audioParts.size() : 0;
    }

    public void setVideoScale(float videoScale) {
        this.videoScale = videoScale;
    }

    /**
     * Ignores anything but a ProjectMemento. The settings are copied first, and the background is
     * replaced only when the memento has one. The lists are then rebuilt with video parts first,
     * because the filter, sticker, touch-animation and frame restores attach items to video parts.
     */
    @Override
    public void restoreFromMemento(ObjectMemento memento) {

        if (!(memento instanceof ProjectMemento))
            return;

        ProjectMemento projectMemento = (ProjectMemento) memento;
        this.bgMirror = projectMemento.isBgMirrorFlag();
        this.canvasScaleFollowVideo = projectMemento.isCanvasScaleFollowVideo();
        this.musicVolume = projectMemento.getMusicVolume();
        this.videoVolume = projectMemento.getVideoVolume();
        this.useVignette = projectMemento.isUseVignette();
        this.videoScale = projectMemento.getVideoScale();
        this.saveVideoPath = projectMemento.getSaveVideoPath();
        this.slideshow = projectMemento.isSlideshow();
        this.frameWaitTime = projectMemento.getFrameWaitTime();
        BackgroundMemento backgroundMemento;
        if (projectMemento.getBackgroundMemento() != null) {
            backgroundMemento = projectMemento.getBackgroundMemento();
            this.background = backgroundMemento.createBackgroundRes();
            // The new background gets the app context before its state is restored.
            this.background.setContext(PlayerApp.context);
            this.background.restoreFromMemento(backgroundMemento);
        }
        this.restoreVideoParts(projectMemento);
        this.restorePicParts(projectMemento);
        this.restoreFilterParts(projectMemento);
        this.restoreMusicParts(projectMemento);
        this.restoreAudioParts(projectMemento);
        this.restoreVideoStickers(projectMemento);
        if (!this.shouldSkipTouchAnim) {
            this.restoreTouchAnimParts(projectMemento);
        }
        this.restoreFrameParts(projectMemento);
        // Runs last because it inspects head transitions, which restoreVideoParts has just
        // relinked.
        this.cloneSharedVideoSources();
    }

    public BackgroundRes getBackground() {
        return this.background;
    }


    public void setVideoVolume(float videoVolume) {
        this.videoVolume = videoVolume;
    }

    public FilterPart getFilterPart(int index) {
        if (this.filterParts != null && this.filterParts.size() > index && index >= 0)
            return (FilterPart) this.filterParts.get(index);
        return null;
    }

    public void setOverlay(Overlay overlay) {
    }

    public List getFilterParts() {
        return this.filterParts;
    }

    /**
     * Decides whether the join before vp may carry a transition, with lengths in milliseconds. It
     * is true when both sides already have the transition and each lasts at least 1100 ms, or when
     * both last at least 2200 ms regardless of transitions. Example: 1500 and 1500 with
     * transitions gives true, 2000 and 2000 without gives false, and 2500 and 2500 gives true. The
     * first part, or a part not in the list, gives false.
     */
    public boolean needsTransition(VideoPart vp) {
        int index = this.indexOfVideoPart(vp);
        if (index > 0) {
            VideoPart prev = this.getVideoPart(index - 1);
            return prev.getEndTransition() != null && prev.getLengthInTime() >= 1100.0D && vp.getHeadTransition() != null && vp.getLengthInTime() >= 1100.0D ? true : prev.getLengthInTime() >= 2200.0D && vp.getLengthInTime() >= 2200.0D;
        } else {
            return false;
        }
    }

    public int getFilterPartCount() {
        return this.filterParts != null ? this.filterParts.size() : 0;
    }

    /**
     * Slideshow projects sum picture lengths. Otherwise video lengths are summed and doubled for
     * ORIGINAL_REVERSE and REVERSE_ORIGINAL. Example: three 4000 ms parts give 12000, or 24000 in
     * one of those two modes; other reverse modes keep 12000.
     */
    public long getDuration() {
        if (this.slideshow) {
            long length = 0L;
            PicPart pp;
            for (Iterator it = this.picParts.iterator(); it.hasNext(); length += pp.getLengthInTime()) {
                pp = (PicPart) it.next();
            }
            return length;
        } else if (this.reverseMode != VideoReverse.ReverseMode.NONE) {
            long length = 0L;
            // Each step casts the running sum back to long, dropping fractional milliseconds one
            // part at a time.
            for (Iterator it = this.videoParts.iterator(); it.hasNext(); length = (long) (length + ((VideoPart) it.next()).getLengthInTime())) {
            }
            return this.reverseMode != VideoReverse.ReverseMode.ORIGINAL_REVERSE && this.reverseMode != VideoReverse.ReverseMode.REVERSE_ORIGINAL ? length : length * 2L;
        } else {
            long length = 0L;
            for (Iterator it = this.videoParts.iterator(); it.hasNext(); length = (long) (length + ((VideoPart) it.next()).getLengthInTime())) {
            }
            return length;
        }
    }

    /**
     * Sums the frames of pictures in slideshow mode and of video parts otherwise; unlike
     * getDuration, the reverse mode does not change it.
     */
    public int getFrameCount() {
        int count = 0;
        if (this.slideshow) {
            PicPart pp;
            for (Iterator it = this.picParts.iterator(); it.hasNext(); count += pp.getFrameLength()) {
                pp = (PicPart) it.next();
            }
        } else {
            VideoPart vp;
            for (Iterator it = this.videoParts.iterator(); it.hasNext(); count += vp.getFrameLength()) {
                vp = (VideoPart) it.next();
            }
        }
        return count;
    }

    /**
     * Maps a time in ms to a global frame index. In video mode it finds the part whose span holds
     * the time, turns the offset into that part into frames using the part's frame wait time with
     * rounding, and adds all frames of earlier parts. Example: parts of 2000 ms (60 frames) and
     * 3000 ms at 33.3 ms per frame; time 2500 gives offset 500, 500/33.3 rounds to 15, and the
     * index is 75. A time at or past the end returns the total frame count.
     */
    public int getFrameIndexAt(long time) {
        int index;
        if (!this.slideshow) {
            index = 0;
            long count = 0;
            Iterator it = this.getVideoParts().iterator();

            while (it.hasNext()) {
                VideoPart vm = (VideoPart) it.next();
                count = (long) ((double) (count) + vm.getLengthInTime());
                if (count > time) {
                    double waitTime = vm.getFrameWaitTime();
                    double offset = (double) (time - (count - vm.getLengthInTime()));
                    return (int) Math.round(offset / waitTime) + index;
                }
                index += vm.getFrameLength();
            }
            return index;
        }
        // Slideshow mode divides by the project's frame wait time and truncates, so 1000 ms at 40
        // ms per frame is frame 25.
        index = (int) (time / getFrameWaitTimeValue());
        return index;

    }

    public double getFrameWaitTimeValue() {
        return frameWaitTime;
    }


}

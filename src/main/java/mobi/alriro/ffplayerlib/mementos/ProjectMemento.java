/*
 * Holds a project's saved settings plus one list of part mementos for each kind of part. Through
 * ObjectMemento it is Serializable, so the whole project can be written and read back as one
 * object graph. Every list is final, starts empty and is an ArrayList. The getters return the live
 * lists, so whatever a caller adds through a getter is saved too. The two volumes start at 1. The
 * other settings keep their type's default until a setter runs.
 */
package mobi.alriro.ffplayerlib.mementos;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved state of a VideoProject: its settings and one memento list per kind of part.
 */
public class ProjectMemento extends ObjectMemento {

    private boolean bgMirrorFlag;
    private boolean canvasScaleFollowVideo;
    private boolean useVignette;
    private boolean slideshow;
    /**
     * videoScale stays at 0 until it is set, unlike the two volumes below, which start at 1.
     */
    private float videoScale;
    private float musicVolume = 1f;
    private float videoVolume = 1f;
    private long duration;
    private double frameWaitTime;
    private String saveVideoPath;
    /**
     * This is null until setBackgroundMemento is called.
     */
    private BackgroundMemento backgroundMemento;
    private final List<VideoPartMemento> videoPartMementos = new ArrayList<>();
    private final List<PicPartMemento> picPartMementos = new ArrayList<>();
    private final List<FilterPartMemento> filterPartMementos = new ArrayList<>();
    private final List<AddMusicPartMemento> addMusicPartMementos = new ArrayList<>();
    private final List<AudioPartMemento> audioPartMementos = new ArrayList<>();
    private final List<VideoStickerMemento> videoStickerMementos = new ArrayList<>();
    private final List<TouchAnimPartMemento> touchAnimPartMementos = new ArrayList<>();
    private final List<FramePartMemento> framePartMementos = new ArrayList<>();
    /**
     * This list holds the same memento type as touchAnimPartMementos but is kept apart from it.
     * That way, which of the two lists a touch memento went into survives a save.
     */
    private final List<TouchAnimPartMemento> frameTouchAnimPartMementos = new ArrayList<>();

    public boolean isBgMirrorFlag() { return bgMirrorFlag; }
    public void setBgMirrorFlag(boolean bgMirrorFlag) { this.bgMirrorFlag = bgMirrorFlag; }
    public boolean isCanvasScaleFollowVideo() { return canvasScaleFollowVideo; }
    public void setCanvasScaleFollowVideo(boolean follow) { this.canvasScaleFollowVideo = follow; }
    public boolean isUseVignette() { return useVignette; }
    public void setUseVignette(boolean useVignette) { this.useVignette = useVignette; }
    public boolean isSlideshow() { return slideshow; }
    public void setSlideshow(boolean slideshow) { this.slideshow = slideshow; }
    public float getVideoScale() { return videoScale; }
    public void setVideoScale(float videoScale) { this.videoScale = videoScale; }
    public float getMusicVolume() { return musicVolume; }
    public void setMusicVolume(float musicVolume) { this.musicVolume = musicVolume; }
    public float getVideoVolume() { return videoVolume; }
    public void setVideoVolume(float videoVolume) { this.videoVolume = videoVolume; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public double getFrameWaitTime() { return frameWaitTime; }
    public void setFrameWaitTime(double frameWaitTime) { this.frameWaitTime = frameWaitTime; }
    public String getSaveVideoPath() { return saveVideoPath; }
    public void setSaveVideoPath(String saveVideoPath) { this.saveVideoPath = saveVideoPath; }
    public BackgroundMemento getBackgroundMemento() { return backgroundMemento; }
    public void setBackgroundMemento(BackgroundMemento m) { this.backgroundMemento = m; }

    /**
     * Each getter returns the stored list itself, not a copy.
     */
    public List<VideoPartMemento> getVideoPartMementos() { return videoPartMementos; }
    public void addVideoPartMemento(VideoPartMemento m) { videoPartMementos.add(m); }
    public List<PicPartMemento> getPicPartMementos() { return picPartMementos; }
    public void addPicPartMemento(PicPartMemento m) { picPartMementos.add(m); }
    public List<FilterPartMemento> getFilterPartMementos() { return filterPartMementos; }
    public void addFilterPartMemento(FilterPartMemento m) { filterPartMementos.add(m); }
    /**
     * Add-music mementos have no add method, so callers fill this list through the getter.
     */
    public List<AddMusicPartMemento> getAddMusicPartMementos() { return addMusicPartMementos; }
    public List<AudioPartMemento> getAudioPartMementos() { return audioPartMementos; }
    public void addAudioPartMemento(AudioPartMemento m) { audioPartMementos.add(m); }
    public List<VideoStickerMemento> getVideoStickerMementos() { return videoStickerMementos; }
    public void addVideoStickerMemento(VideoStickerMemento m) { videoStickerMementos.add(m); }
    public List<TouchAnimPartMemento> getTouchAnimPartMementos() { return touchAnimPartMementos; }
    /**
     * Despite its plural name, this adds a single memento.
     */
    public void addTouchAnimPartMementos(TouchAnimPartMemento m) { touchAnimPartMementos.add(m); }
    public List<FramePartMemento> getFramePartMementos() { return framePartMementos; }
    public void addFramePartMemento(FramePartMemento m) { framePartMementos.add(m); }
    public List<TouchAnimPartMemento> getFrameTouchAnimPartMementos() { return frameTouchAnimPartMementos; }
    public void addFrameTouchAnimPartMementos(TouchAnimPartMemento m) { frameTouchAnimPartMementos.add(m); }
}

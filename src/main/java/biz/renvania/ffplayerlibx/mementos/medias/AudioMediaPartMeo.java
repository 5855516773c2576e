/*
 * Memento for an audio clip that records the following on top of what MediaPartXMeo holds:
 * playback speed, the mute state, the volume, the fade-in and fade-out times, and the music author
 * and name. instanceMediaObject builds a new AudioMediaPart from the inherited media path alone.
 * None of the other fields is passed to it, so they stay in this object and are read back through
 * the getters.
 */
package biz.renvania.ffplayerlibx.mementos.medias;

import biz.renvania.ffplayerlibx.medias.base.MediaPart2;

import audio.AudioMediaPart;

/**
 * 音频部件 memento
 */
public class AudioMediaPartMeo extends MediaPartXMeo {

    private static final long serialVersionUID = 1L;

    private float audioSpeed;

    /**
     * 是否静音
     */
    private boolean isMute;

    /**
     * 音频音量大小
     */
    private float audioVolume;

    private long fadeInTime;

    private long fadeOutTime;

    private String musicAuthor;

    private String musicName;


    /**
     * Speed and volume both start at 1.0. Mute starts false and both fade times start at 0. Author
     * and name stay null until they are set.
     */
    public AudioMediaPartMeo() {
        audioSpeed = 1.0f;
        audioVolume = 1f;
    }


    public float getAudioSpeed() {
        return audioSpeed;
    }


    public float getAudioVolume() {
        return audioVolume;
    }



    public long getFadeInTime() {
        return fadeInTime;
    }

    public long getFadeOutTime() {
        return fadeOutTime;
    }


    @Override
    public MediaPart2 instanceMediaObject() {
        return new AudioMediaPart(getMediaPath());
    }

    public boolean isMute() {
        return isMute;
    }


    public void setAudioSpeed(float audioSpeed) {
        this.audioSpeed = audioSpeed;
    }


    public void setAudioVolume(float audioVolume) {
        this.audioVolume = audioVolume;
    }

    public void setFadeInTime(long fadeInTime) {
        this.fadeInTime = fadeInTime;
    }

    public void setFadeOutTime(long fadeOutTime) {
        this.fadeOutTime = fadeOutTime;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }

    public String getMusicAuthor() {
        return musicAuthor;
    }

    public void setMusicAuthor(String musicAuthor) {
        this.musicAuthor = musicAuthor;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }
}

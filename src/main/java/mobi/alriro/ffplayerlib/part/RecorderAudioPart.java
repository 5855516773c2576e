/*
 * An audio part kind that differs from its base only in what it makes: copies are built on the
 * same audio source and mementos are of the recorder kind, so saved parts restore as this type.
 */
package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.core.AudioSource;
import mobi.alriro.ffplayerlib.mementos.AudioPartMemento;
import mobi.alriro.ffplayerlib.mementos.RecorderAudioPartMemento;

/**
 * An audio part that plays a voice recorded over the video.
 */
public class RecorderAudioPart extends AudioPart {

    public RecorderAudioPart(AudioSource audioSource) {
        super(audioSource);
    }

    @Override
    protected MediaPart instanceCopy() {
        // MediaPart.cloneCopy fills this bare copy from a memento and then gives it a fresh mark.
        return new RecorderAudioPart(audioSource);
    }

    @Override
    protected AudioPartMemento instanceMemento() {
        return new RecorderAudioPartMemento();
    }

    @Override
    public RecorderAudioPartMemento createMemento() {
        return (RecorderAudioPartMemento) super.createMemento();
    }
}

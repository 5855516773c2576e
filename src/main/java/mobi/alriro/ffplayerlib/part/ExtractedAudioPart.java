/*
 * An audio part kind that differs from its base only in what it makes: copies are built on the
 * same audio source and mementos are of the extracted kind, so saved parts restore as this type.
 */
package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.core.AudioSource;
import mobi.alriro.ffplayerlib.mementos.AudioPartMemento;
import mobi.alriro.ffplayerlib.mementos.ExtractedAudioPartMemento;

/**
 * An audio part that plays the sound taken out of a video.
 */
public class ExtractedAudioPart extends AudioPart {

    public ExtractedAudioPart(AudioSource audioSource) {
        super(audioSource);
    }

    @Override
    protected MediaPart instanceCopy() {
        // MediaPart.cloneCopy fills this bare copy from a memento and then gives it a fresh mark.
        return new ExtractedAudioPart(audioSource);
    }

    @Override
    protected AudioPartMemento instanceMemento() {
        return new ExtractedAudioPartMemento();
    }

    @Override
    public ExtractedAudioPartMemento createMemento() {
        return (ExtractedAudioPartMemento) super.createMemento();
    }
}

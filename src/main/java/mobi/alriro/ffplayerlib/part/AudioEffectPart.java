/*
 * A sound-effect AudioPart whose copies and mementos keep their own type. instanceCopy and
 * instanceMemento are the hooks that the base class's copy and createMemento go through.
 * createMemento narrows the base result with a cast, which holds because instanceMemento makes an
 * AudioEffectPartMemento.
 */
package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.core.AudioSource;
import mobi.alriro.ffplayerlib.mementos.AudioPartMemento;
import mobi.alriro.ffplayerlib.mementos.AudioEffectPartMemento;

/**
 * An audio part that plays a sound effect.
 */
public class AudioEffectPart extends AudioPart {

    public AudioEffectPart(AudioSource audioSource) {
        super(audioSource);
    }

    @Override
    protected MediaPart instanceCopy() {
        // The copy starts from the source's full length through the one-argument constructor.
        return new AudioEffectPart(audioSource);
    }

    @Override
    protected AudioPartMemento instanceMemento() {
        return new AudioEffectPartMemento();
    }

    @Override
    public AudioEffectPartMemento createMemento() {
        return (AudioEffectPartMemento) super.createMemento();
    }
}

package mobi.alriro.ffplayerlib.mementos;

/**
 * The saved state of a music track: its range on the timeline and the part that plays it.
 */
public class AddMusicPartMemento extends ObjectMemento {
    public long startTime, endTime;
    public String musicName;
    private AudioPartMemento audioPartMemento;

    public AudioPartMemento getAudioPartMemento() {
        return audioPartMemento;
    }

    public void setAudioPartMemento(AudioPartMemento audioPartMemento) {
        this.audioPartMemento = audioPartMemento;
    }
}

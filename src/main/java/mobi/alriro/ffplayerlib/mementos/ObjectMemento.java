package mobi.alriro.ffplayerlib.mementos;

import java.io.Serializable;

/**
 * Base of every saved state. The originator mark ties a memento to the object that created it,
 * so a restore can find that object again and restore it in place.
 */
public abstract class ObjectMemento implements Serializable {

    private static final long serialVersionUID = 1L;

    private long originatorMark;

    public long getOriginatorMark() {
        return originatorMark;
    }

    public void setOriginatorMark(long originatorMark) {
        this.originatorMark = originatorMark;
    }

    /**
     * True when the given object created this memento.
     */
    public boolean contains(ObjectOriginator originator) {
        return originator != null && originator.getOriginatorMark() == originatorMark;
    }
}

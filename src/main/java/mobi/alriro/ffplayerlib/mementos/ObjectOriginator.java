package mobi.alriro.ffplayerlib.mementos;

/**
 * An object that saves its state into an {@link ObjectMemento} and restores it from one.
 */
public interface ObjectOriginator {

    ObjectMemento createMemento();

    void restoreFromMemento(ObjectMemento memento);

    /**
     * The mark written into the mementos this object creates.
     */
    long getOriginatorMark();
}

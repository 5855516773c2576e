/*
 * Keeps a background picture resource and saves or restores its mark, name, image type and file
 * name through a BackgroundMemento. createMemento fills whatever instanceMemento returns, so a
 * subclass can preset fields of the memento it gets.
 */
package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.ffplayerlib.mementos.BackgroundMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.part.MediaPart;
import mobi.alriro.lib.resource.WBImageRes;

/**
 * A picture shown behind the video where the video does not fill the canvas.
 */
public class BackgroundRes extends WBImageRes implements ObjectOriginator {

    /**
     * A new mark on creation; restoreFromMemento replaces it with the saved one so the restored
     * object keeps its identity.
     */
    private long mark = MediaPart.newMark();

    protected BackgroundMemento instanceMemento() {
        return new BackgroundMemento();
    }

    @Override
    public BackgroundMemento createMemento() {
        BackgroundMemento m = instanceMemento();
        m.setOriginatorMark(mark);
        m.name = name;
        m.imageType = imageType;
        m.imageFileName = imageFileName;
        return m;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // A memento of any other type is ignored and leaves the object unchanged.
        if (!(memento instanceof BackgroundMemento))
            return;
        BackgroundMemento m = (BackgroundMemento) memento;
        mark = m.getOriginatorMark();
        name = m.name;
        imageType = m.imageType;
        imageFileName = m.imageFileName;
    }

    @Override
    public long getOriginatorMark() {
        return mark;
    }
}

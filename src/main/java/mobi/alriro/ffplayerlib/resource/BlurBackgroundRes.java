package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.ffplayerlib.mementos.BackgroundMemento;

/**
 * The background made of the video itself, blurred and stretched over the canvas.
 */
public class BlurBackgroundRes extends BackgroundRes {

    @Override
    protected BackgroundMemento instanceMemento() {
        BackgroundMemento m = new BackgroundMemento();
        m.blur = true;
        return m;
    }
}

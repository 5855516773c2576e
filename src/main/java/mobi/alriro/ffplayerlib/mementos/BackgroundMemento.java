package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.lib.resource.WBRes;

/**
 * The saved state of a project background: a picture, or the blurred video itself.
 */
public class BackgroundMemento extends ObjectMemento {
    public boolean blur;
    public String name, imageFileName;
    public WBRes.LocationType imageType;

    public BackgroundRes createBackgroundRes() {
        return blur ? new BlurBackgroundRes() : new BackgroundRes();
    }
}

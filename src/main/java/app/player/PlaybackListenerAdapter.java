/*
 * Supplies empty bodies for five PlaybackListener callbacks. Because the class is abstract,
 * subclasses must still implement playTime, playTimeInPart and stop.
 */
package app.player;

import mobi.alriro.ffplayerlib.part.VideoPart;

public abstract class PlaybackListenerAdapter implements PlaybackListener {

    @Override
    public void start() {

    }

    @Override
    public void playProgress(int time) {

    }

    @Override
    public void updatePartAnims(VideoPart video) {

    }

    @Override
    public void resumePlay() {

    }

    @Override
    public void pause() {

    }

}

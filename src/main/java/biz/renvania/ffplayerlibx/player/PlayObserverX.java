package biz.renvania.ffplayerlibx.player;

import biz.renvania.ffplayerlibx.PlayOptions;

/**
 * Told of each new play time of the player.
 */
public interface PlayObserverX {
    void updateNextTime(PlayOptions playOptions);
}

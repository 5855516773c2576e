/*
 * Declares callbacks for playback start, progress and time updates, per-part timing and
 * animations, resume, pause and stop.
 */
package app.player;

import mobi.alriro.ffplayerlib.part.VideoPart;

public interface PlaybackListener {

    void start();

    void playProgress(int time);

    void playTime(long time, String formatTime);

    void playTimeInPart(int time, double process);

    void updatePartAnims(VideoPart video);

    void resumePlay();

    void pause();

    void stop();

}

/*
 * Plays one audio source at a time through a single reused MediaPlayer. A caller sets a path and
 * then calls prepare, which resets the player, loads the path synchronously and sets the prepared
 * flag. play starts only when that flag is set and nothing is playing, while pause and stop act
 * only during playback.
 */
package app.media.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

public class AudioPlayer {
private MediaPlayer player;
private AssetManager assets;
private String sourcePath = null;
private boolean prepared = false;


public AudioPlayer(Context context) {
        player = new MediaPlayer();
        assets=context.getAssets();
        }

public String getSourcePath(){
        return sourcePath;
        }

public int getDuration(){
        return player.getDuration();
        }

public int getPosition() {
        return player.getCurrentPosition();
        }

public boolean isPlaying(){
        return player.isPlaying();
        }

public void play(){
        if (prepared && !player.isPlaying()) {
        player.start();
        }
        }

public void pause(){
        if(player.isPlaying())
        player.pause();
        }

public void seekTo(long position){
        player.seekTo((int)position);
        }

public void setSourcePath(String p){
        sourcePath = p;
        }

public void prepare(){
        // Reset returns the player to idle so a new data source can be set; clearing prepared
        // first keeps play disabled if loading fails.
        player.reset();
        prepared = false;
        try {
        player.setDataSource(sourcePath);
        player.prepare();
        prepared = true;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
@Override
public void onPrepared(MediaPlayer mp) {
        mp.start();
        }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
                // Rewind so that play() can start the track again.
                mp.seekTo(0);
            }
        });
        }catch (Exception e){
        // Any exception is only printed, and prepared stays false.
        e.printStackTrace();
        }
        }

/**
 * After stop, MediaPlayer needs prepare again before it can start.
 */
public void stop() {
        if(player.isPlaying()) {
        player.stop();
        }
        }
}

/*
 * Manages one MediaPlayer and the Surface it draws on, which arrive separately. setVideoPath drops
 * any old player, builds and prepares a new one on the calling thread, and sets the prepared flag
 * that guards every later call into the player. The Surface comes from the TextureView callbacks:
 * when the texture becomes available it is wrapped and handed to whatever player exists, and when
 * the texture is destroyed it is detached and released. Volume is remembered across players, and
 * destroy() releases both the player and the Surface.
 */
package com.fentalix.mediafilemanage.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays one video with MediaPlayer onto this TextureView.
 */
public class TextureVideoPlayer extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "TextureVideoPlayer";

    public interface OnPlayListener {
        void onPrepared(MediaPlayer mp);

        void OnCompletionListener(MediaPlayer mp);
    }

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private OnPlayListener onPlayListener;
    private boolean prepared;
    /**
     * Posting to the main looper delivers onPrepared only after setVideoPath has returned.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept outside the player so a volume set before any video is opened still reaches the next
     * player.
     */
    private float leftVolume = 1f;
    private float rightVolume = 1f;

    public TextureVideoPlayer(Context context) {
        this(context, null);
    }

    public TextureVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setOnPlayListener(OnPlayListener onPlayListener) {
        this.onPlayListener = onPlayListener;
    }

    /**
     * Opens a file path or a content Uri and prepares it at once, so start() and getDuration()
     * work right away; playback begins at startPosition ms. The prepared callback follows on the
     * main thread, so a listener set just after this call still gets it.
     */
    public void setVideoPath(String path, int startPosition) {
        // Releasing first also clears prepared, so a failed open below leaves no player behind.
        releasePlayer();
        final MediaPlayer player = new MediaPlayer();
        // Stored before prepare so the posted callback can check that this player is still the
        // current one.
        mediaPlayer = player;
        try {
            if (path.contains("://")) {
                player.setDataSource(getContext(), Uri.parse(path));
            } else {
                player.setDataSource(path);
            }
            // The texture may not be ready yet; onSurfaceTextureAvailable attaches the Surface
            // later.
            if (surface != null) {
                player.setSurface(surface);
            }
            player.setVolume(leftVolume, rightVolume);
            player.setOnCompletionListener(mp -> {
                if (onPlayListener != null) {
                    onPlayListener.OnCompletionListener(mp);
                }
            });
            // Blocks until the source is ready and throws on an unreadable one, which the catch
            // turns into no player.
            player.prepare();
            prepared = true;
            // Zero or a negative position starts from the beginning without a seek.
            if (startPosition > 0) {
                player.seekTo(startPosition);
            }
            handler.post(() -> {
                // If another setVideoPath replaced the player before this runs, the stale callback
                // is dropped.
                if (player == mediaPlayer && onPlayListener != null) {
                    onPlayListener.onPrepared(player);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "cannot open " + path, e);
            // Afterwards start() does nothing and the getters return 0.
            releasePlayer();
        }
    }

    public void start() {
        if (prepared) {
            mediaPlayer.start();
        }
    }

    public void play() {
        start();
    }

    public void pause() {
        // pause() on a player that is not playing is skipped.
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Stops playback and goes back to the beginning; start() plays it again from there.
     */
    public void stop() {
        // pause() only acts while playing, so stop() also works on a paused video.
        pause();
        if (prepared) {
            mediaPlayer.seekTo(0);
        }
    }

    public void destroy() {
        releasePlayer();
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(left, right);
        }
    }

    public void seekTo(int msec) {
        if (prepared) {
            mediaPlayer.seekTo(msec);
        }
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getVideoWidth() {
        return prepared ? mediaPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return prepared ? mediaPlayer.getVideoHeight() : 0;
    }

    /**
     * prepared goes false before release so no guarded method reaches a released player.
     */
    private void releasePlayer() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A new Surface is made each time the texture becomes available again.
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            // Detached before the Surface is released so the player never draws to a released
            // Surface.
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}

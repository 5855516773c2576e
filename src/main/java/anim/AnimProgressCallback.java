package anim;

/**
 * Told the progress of a running animation, from 0 towards 1.
 */
public interface AnimProgressCallback {
    void onProgress(float progress);
}

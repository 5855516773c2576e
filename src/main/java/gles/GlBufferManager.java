/*
 * Framebuffer ids released on any thread end up here; the GL thread is recognised only by the name
 * set through setGlThreadName, and trim() must run on that thread.
 */
package gles;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes framebuffers on the GL thread: at once when released there, at the next trim()
 * otherwise.
 */
public class GlBufferManager {
    private static final GlBufferManager instance = new GlBufferManager();

    /**
     * Guarded by the instance lock, which both delete and trim hold.
     */
    private final List<Integer> pending = new ArrayList<>();
    private volatile String glThreadName;

    public static GlBufferManager getInstance() {
        return instance;
    }

    public void setGlThreadName(String name) {
        glThreadName = name;
    }

    public synchronized void delete(int framebufferId) {
        // While no name is set, equals gets null and returns false, so every id is queued.
        if (Thread.currentThread().getName().equals(glThreadName)) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebufferId}, 0);
        } else {
            pending.add(framebufferId);
        }
    }

    public synchronized void trim() {
        for (int id : pending) {
            GLES20.glDeleteFramebuffers(1, new int[]{id}, 0);
        }
        pending.clear();
    }
}

package gl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import gles.GlBufferManager;
import offscreen.GlOffscreenTexture;

/**
 * Reuses framebuffers of the same size between draws. A buffer taken with obtain goes back with
 * recycle; recycle() without a buffer ends a round and frees the buffers that round did not use.
 */
public class FboPool {
    private static final FboPool instance = new FboPool();

    private final List<FrameBuffer> free = new ArrayList<>();
    private final Set<FrameBuffer> used = new HashSet<>();

    public static FboPool getInstance() {
        return instance;
    }

    public synchronized FrameBuffer obtain(int width, int height) {
        FrameBuffer found = null;
        for (FrameBuffer buffer : free) {
            if (buffer.getWidth() == width && buffer.getHeight() == height) {
                found = buffer;
                break;
            }
        }
        if (found != null) {
            free.remove(found);
        } else {
            found = new FrameBuffer(new GlOffscreenTexture(width, height));
        }
        used.add(found);
        return found;
    }

    public synchronized void recycle(FrameBuffer buffer) {
        if (!free.contains(buffer)) {
            free.add(buffer);
        }
    }

    public synchronized void recycle() {
        Iterator<FrameBuffer> it = free.iterator();
        while (it.hasNext()) {
            FrameBuffer buffer = it.next();
            if (!used.contains(buffer)) {
                buffer.release();
                it.remove();
            }
        }
        used.clear();
        GlBufferManager.getInstance().trim();
    }

    /**
     * Frees every idle buffer, and the framebuffers released off the GL thread.
     */
    public synchronized void trim() {
        for (FrameBuffer buffer : free) {
            buffer.release();
        }
        free.clear();
        GlBufferManager.getInstance().trim();
    }

    /**
     * Drops every idle buffer without deleting, for when the GL context is gone.
     */
    public synchronized void cleanup() {
        for (FrameBuffer buffer : free) {
            buffer.invalidate();
        }
        free.clear();
        used.clear();
    }
}

package gles;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import gl.GlTexture;

/**
 * Keeps track of the live textures. A texture released on the GL thread is deleted at once; one
 * released elsewhere (a decoder thread) is deleted by the next trim() on the GL thread.
 */
public class GlResourceManager {
    private static final GlResourceManager instance = new GlResourceManager();

    private final Set<GlTexture> live = Collections.newSetFromMap(new WeakHashMap<GlTexture, Boolean>());
    private final List<Integer> pending = new ArrayList<>();
    private volatile String glThreadName;

    public static GlResourceManager getInstance() {
        return instance;
    }

    public void setGlThreadName(String name) {
        glThreadName = name;
    }

    boolean isGlThread() {
        return Thread.currentThread().getName().equals(glThreadName);
    }

    public synchronized void register(GlTexture texture) {
        live.add(texture);
    }

    public synchronized void delete(GlTexture texture, int... textureIds) {
        live.remove(texture);
        if (isGlThread()) {
            GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
        } else {
            for (int id : textureIds) {
                pending.add(id);
            }
        }
    }

    /**
     * Deletes the textures released off the GL thread. Call on the GL thread.
     */
    public synchronized void trim() {
        if (pending.isEmpty()) {
            return;
        }
        int[] ids = new int[pending.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = pending.get(i);
        }
        GLES20.glDeleteTextures(ids.length, ids, 0);
        pending.clear();
    }

    /**
     * The GL context is gone: every live texture forgets its id, to be made again by init() on
     * the next context, and nothing is deleted.
     */
    public synchronized void flush() {
        for (GlTexture texture : new ArrayList<>(live)) {
            texture.invalidate();
        }
        live.clear();
        pending.clear();
    }
}

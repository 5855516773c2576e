package com.fentalix.mediafilemanage.resource;

import android.content.Context;

import com.fentalix.mediafilemanage.adapter.MediaItemInfoHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

/**
 * 纹理素材资源管理: the "Textures" page of the materials, 54 downloadable pictures.
 */
public class TextureManager implements WBManager {
    private static TextureManager itemManager;

    /**
     * Lazy singleton like TransitionManager; the context is used only by the first call.
     */
    public static TextureManager getInstance(Context context) {
        if (itemManager == null) {
            itemManager = new TextureManager(context);
        }
        return itemManager;
    }

    private List<MediaItemInfoHolder> resList = new ArrayList<>();

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int index) {
        return null;
    }

    @Override
    public WBRes getRes(String uuid) {
        return null;
    }

    /**
     * The live backing list, not a copy.
     */
    public List<MediaItemInfoHolder> getResList() {
        return resList;
    }

    @Override
    public boolean isRes(String uuid) {
        return false;
    }

    /**
     * Items texture_01 to texture_54 in one group. Each is a picture under
     * texture/texture/image/ with its icon under texture/texture/icon/.
     */
    private TextureManager(Context context) {
        for (int i = 1; i <= 54; i++) {
            String id = String.format(Locale.US, "%02d", i);
            resList.add(new MediaItemInfoHolder(context, "texture", "texture_" + id, "Textures", "texture", "/image/texture_" + id + ".jpg", "/icon/texture_icon_" + id + ".jpg"));
        }
    }
}

package com.fentalix.mediafilemanage.resource;

import android.content.Context;

import com.fentalix.mediafilemanage.adapter.MediaItemInfoHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

/**
 * 纯色素材资源管理: the "Color" page of the materials, 40 downloadable colour cards.
 */
public class TextureColorManager implements WBManager {
    private static TextureColorManager itemManager;

    /**
     * Lazy singleton like TransitionManager; the context is used only by the first call.
     */
    public static TextureColorManager getInstance(Context context) {
        if (itemManager == null) {
            itemManager = new TextureColorManager(context);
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
     * Items color_01 to color_40 in one group. Each is a picture under
     * texture/color/image/ with its icon under texture/color/icon/.
     */
    private TextureColorManager(Context context) {
        for (int i = 1; i <= 40; i++) {
            String id = String.format(Locale.US, "%02d", i);
            resList.add(new MediaItemInfoHolder(context, "texture", "color_" + id, "Color", "color", "/image/color_" + id + ".png", "/icon/color_icon_" + id + ".png"));
        }
    }
}

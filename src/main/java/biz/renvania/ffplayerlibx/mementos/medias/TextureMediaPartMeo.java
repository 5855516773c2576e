/*
 * Memento for a texture media part with no fields of its own; restoring it creates a
 * TextureMediaPart from the inherited media path.
 */
package biz.renvania.ffplayerlibx.mementos.medias;

import biz.renvania.ffplayerlibx.medias.base.MediaPart2;

import parts.TextureMediaPart;

/**
 * 纹理部件
 */
public class TextureMediaPartMeo extends MediaPartXMeo {

    private static final long serialVersionUID = 1L;

    @Override
    public MediaPart2 instanceMediaObject() {
        return new TextureMediaPart(getMediaPath());
    }

}

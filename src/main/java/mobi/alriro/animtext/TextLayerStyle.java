package mobi.alriro.animtext;

import java.io.Serializable;

import mobi.alriro.lib.instatextview.text.TextDrawer;

/**
 * The saved form of a text layer style (StandardTextLayerStyle). Textures are not saved.
 */
public class TextLayerStyle implements Serializable {
    private static final long serialVersionUID = 1L;

    float textSize;
    int textColor;
    int textAlpha = 255;
    float skew;
    TextDrawer.SHADOWALIGN shadowAlign = TextDrawer.SHADOWALIGN.NONE;
    float radiusShadow;
    int dxShadow;
    int dyShadow;
    int shadowColor;
    int borderColor;
    int borderAlpha = 255;
    boolean useBorder;
    float borderWidth;
    float offsetX;
    float offsetY;
    int textSpaceOffset;
    int lineSpaceOffset;
    boolean bold;
    boolean incline;
    boolean dashedLine;
}

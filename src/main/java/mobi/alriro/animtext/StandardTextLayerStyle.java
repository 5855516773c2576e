package mobi.alriro.animtext;

import android.graphics.Bitmap;

import mobi.alriro.lib.instatextview.text.TextDrawer;

/**
 * One extra layer drawn under or over a text: the text again with its own colour, border, shadow
 * and textures, shifted by an offset. Each character gets one copy of it (a CharStyle).
 */
public class StandardTextLayerStyle extends TextLayerStyle {
    private Bitmap texture;
    private Bitmap borderTexture;

    public StandardTextLayerStyle copy() {
        StandardTextLayerStyle copy = new StandardTextLayerStyle();
        copy.onRestoreFromMemento(createMemento());
        copy.texture = texture;
        copy.borderTexture = borderTexture;
        return copy;
    }

    public TextLayerStyle createMemento() {
        TextLayerStyle m = new TextLayerStyle();
        copyValues(this, m);
        return m;
    }

    public void onRestoreFromMemento(TextLayerStyle memento) {
        copyValues(memento, this);
    }

    private static void copyValues(TextLayerStyle from, TextLayerStyle to) {
        to.textSize = from.textSize;
        to.textColor = from.textColor;
        to.textAlpha = from.textAlpha;
        to.skew = from.skew;
        to.shadowAlign = from.shadowAlign;
        to.radiusShadow = from.radiusShadow;
        to.dxShadow = from.dxShadow;
        to.dyShadow = from.dyShadow;
        to.shadowColor = from.shadowColor;
        to.borderColor = from.borderColor;
        to.borderAlpha = from.borderAlpha;
        to.useBorder = from.useBorder;
        to.borderWidth = from.borderWidth;
        to.offsetX = from.offsetX;
        to.offsetY = from.offsetY;
        to.textSpaceOffset = from.textSpaceOffset;
        to.lineSpaceOffset = from.lineSpaceOffset;
        to.bold = from.bold;
        to.incline = from.incline;
        to.dashedLine = from.dashedLine;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public float getSkew() {
        return skew;
    }

    public TextDrawer.SHADOWALIGN getShadowAlign() {
        return shadowAlign;
    }

    public float getRadiusShadow() {
        return radiusShadow;
    }

    public int getDxShadow() {
        return dxShadow;
    }

    public int getDyShadow() {
        return dyShadow;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderAlpha() {
        return borderAlpha;
    }

    public boolean isUseBorder() {
        return useBorder;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public int getTextSpaceOffset() {
        return textSpaceOffset;
    }

    public int getLineSpaceOffset() {
        return lineSpaceOffset;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isIncline() {
        return incline;
    }

    public boolean isDashedLine() {
        return dashedLine;
    }

    public Bitmap getTexture() {
        return texture;
    }

    public Bitmap getBorderTexture() {
        return borderTexture;
    }
}

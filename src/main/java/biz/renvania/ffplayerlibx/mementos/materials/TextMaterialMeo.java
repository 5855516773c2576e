/*
 * Stores every styling choice of a text material as plain values. These cover the text with its
 * size, color and alpha, the font and glyph flags, shadow, border, background, spacing, alignment,
 * texture names, layer styles and curve. Each accessor reads or writes one field directly with no
 * checks, so keeping related fields consistent is left to callers. Several settings are int codes
 * rather than booleans, with class constants giving the codes for background use and text-size
 * fitting. instanceMaterialObject creates a new, default TextMaterial without these values.
 */
package biz.renvania.ffplayerlibx.mementos.materials;

import android.graphics.Color;

import biz.renvania.ffplayerlibx.materials.base.Material;

import java.util.List;

import app.material.TextMaterial;

import mobi.alriro.animtext.TextLayerStyle;
import mobi.alriro.animtext.mementos.AnimTextType;
import mobi.alriro.lib.instatextview.text.TextDrawer.SHADOWALIGN;
import mobi.alriro.lib.instatextview.text.TextDrawer.TEXTALIGN;

public class TextMaterialMeo extends MaterialPartMeo {

    private static final long serialVersionUID = 1L;

    //文字内容
    private CharSequence charSequence;

    //文字大小
    private float textSize;

    //文字颜色
    private int textColor = Color.WHITE;

    //文字透明度
    private int textAlpha = 255;

    //字距
    private float letterSpacing;

    //字体名称
    private String fontName;

    //字形
    //是否加粗
    private boolean bold;
    //是否倾斜
    private boolean incline;
    //是否有下划线
    private boolean underLine;
    //是否有删除线
    private boolean dashedLine;

    //对齐方式
    private TEXTALIGN align = TEXTALIGN.CENTER;

    //阴影大小偏移的X
    private int dxShadow;

    //阴影大小偏移的Y
    private int dyShadow;

    //阴影的半径
    private float radiusShadow;

    //阴影类型
    private SHADOWALIGN shadowAlign = SHADOWALIGN.NONE;

    //阴影颜色
    private int shadowColor = Color.WHITE;

    //文字边线的颜色
    private int borderColor = Color.WHITE;

    //文字边线的透明度
    private int borderAlpha = 255;

    //画布的宽度
    private int canvasWidth = 2000;

    /**
     * isUseBackground starts at this 0 code, and its setter stores any int unchecked; the separate
     * codes 1 and 2 let an explicit false be told apart from the unset 0.
     */
    public static final int IS_USE_BACKGROUND_INVALID = 0;//不用背景
    public static final int IS_USE_BACKGROUND_FALSE = 1;//背景设为false
    public static final int IS_USE_BACKGROUND_TRUE = 2;//背景设为true
    /**
     * IS_USE_BACKGROUND_INVALID 代表无效，
     * IS_USE_BACKGROUND_TRUE 代表true
     * IS_USE_BACKGROUND_FALSE 代表false
     */
    protected int isUseBackground = 0;

    /**
     *是否为镜像的值
     */
    private boolean isMirror;

    /**
     *是否为翻转的值
     */
    private boolean isFlip;

    /**
     * adjustTextSize is an int that starts at this 0 code, and its setter stores any value without
     * checking it against these three codes.
     */
    public static final int ADJUST_TEXT_SIZE_INVALID = 0;//无效，不适合屏幕，也不能平铺
    public static final int ADJUST_TEXT_SIZE_FALSE = 1;//为false，适合屏幕大小（没有调过适合屏幕的字体在改变图层的时候不要调适合大小）
    public static final int ADJUST_TEXT_SIZE_TRUE = 2;//为true，平铺

    public static final int ADJUST_SHAPE_SIZE_INVALID = 0;

    /**
     * ADJUST_TEXT_SIZE_INVALID 代表无效，
     * ADJUST_TEXT_SIZE_FALSE 代表适合屏幕大小
     * ADJUST_TEXT_SIZE_TRUE代表 平铺
     */
    private int adjustTextSize = 0;

    //宽高
    private float width = 0.0f;
    private float height = 0.0f;

    /**
     * adjustShapeWidth and adjustShapeHeight are separate from width and height, start at 0, and
     * change only through their own setters.
     */
    private float adjustShapeWidth  = 0.0f;
    private float adjustShapeHeight  = 0.0f;

    /**
     * 背景颜色
     */
    private int bgColor = 0;

    /**
     * 背景透明度
     */
    private int bgAlpha = 255;

    /**
     * 背景圆角半径
     */
    private int bgRound = 0;

    //背景线宽(仅在空心式才会有)
    private int bgStrokeWidth;

    //bg path斜切的弧度
    private float skew;

    //背景斜纹
    private boolean bgDash;

    /**
     * 行间距
     */
    private int lineSpaceOffset = 0;

    /**
     * 字间距
     */
    private int textSpaceOffset = 0;

    //水平方向上对齐
    private int horTextGravity = 1;

    // 垂直方向上对齐
    private int verTextGravity = 16;

    // 文字背景贴图的名称
    private String textureName;

    /*
     * 标签贴图的名字
     */
    private String labelTextureName;

    /**
     * 描边贴图的名字
     */
    private String borderTextureName;

    /**
     * 标签的偏移X（标签贴图的偏移，不是文字）
     */
    private int offsetX;

    /*
     * 标签的偏移Y（标签贴图的偏移，不是文字）
     */
    private int offsetY;

    /**
     * 描边宽度
     */
    private int borderWidth;

    /**
     * 是否使用贴图填充背景
     */
    private boolean textBackgroundFilling = false;

    //多图层
    private List<TextLayerStyle> textLayerStyles;

    /**
     * 曲线因子
     */
    private float curveValue;

    public TextMaterialMeo() {
    }

    /**
     * Creates a new TextMaterial with its own defaults; none of the values stored here are passed
     * to it by this call.
     */
    @Override
    public Material instanceMaterialObject() {
        return new TextMaterial();
    }

    /**
     * Kept as a CharSequence, so styled text can be stored as well as a plain String; it starts as
     * null.
     */
    public CharSequence getCharSequence() {
        return charSequence;
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * Starts as Color.WHITE, an opaque ARGB int, while textAlpha separately starts at 255; the two
     * are stored independently.
     */
    public int getTextColor() {
        return textColor;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    /**
     * letterSpacing is a float kept apart from the int textSpaceOffset, and each changes only
     * through its own setter.
     */
    public float getLetterSpacing() {
        return letterSpacing;
    }

    public void setCharSequence(CharSequence charSequence) {
        this.charSequence = charSequence;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isIncline() {
        return incline;
    }

    public void setIncline(boolean incline) {
        this.incline = incline;
    }

    public boolean isUnderLine() {
        return underLine;
    }

    public void setUnderLine(boolean underLine) {
        this.underLine = underLine;
    }

    public boolean isDashedLine() {
        return dashedLine;
    }

    public void setDashedLine(boolean dashedLine) {
        this.dashedLine = dashedLine;
    }

    /**
     * Starts as TEXTALIGN.CENTER; passing null to the setter stores null.
     */
    public TEXTALIGN getAlign() {
        return align;
    }

    public void setAlign(TEXTALIGN align) {
        this.align = align;
    }

    public int getDxShadow() {
        return dxShadow;
    }

    public void setDxShadow(int dxShadow) {
        this.dxShadow = dxShadow;
    }

    public int getDyShadow() {
        return dyShadow;
    }

    public void setDyShadow(int dyShadow) {
        this.dyShadow = dyShadow;
    }

    public float getRadiusShadow() {
        return radiusShadow;
    }

    public void setRadiusShadow(float radiusShadow) {
        this.radiusShadow = radiusShadow;
    }

    /**
     * Starts as SHADOWALIGN.NONE, with the shadow offsets and radius at 0 and the shadow color
     * white.
     */
    public SHADOWALIGN getShadowAlign() {
        return shadowAlign;
    }

    public void setShadowAlign(SHADOWALIGN shadowAlign) {
        this.shadowAlign = shadowAlign;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    /**
     * Border color and shadow color both start as white and borderAlpha at 255, each independent
     * of the text color.
     */
    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public int getBorderAlpha() {
        return borderAlpha;
    }

    public void setBorderAlpha(int borderAlpha) {
        this.borderAlpha = borderAlpha;
    }

    /**
     * Returns the raw int code; the field is protected, so subclasses can also write it without
     * this setter.
     */
    public int getIsUseBackground() {
        return isUseBackground;
    }

    public void setIsUseBackground(int isUseBackground) {
        this.isUseBackground = isUseBackground;
    }

    public boolean isMirror() {
        return isMirror;
    }

    /**
     * The parameter is named mirror but the field is isMirror; the mirror and flip flags both
     * start false.
     */
    public void setMirror(boolean mirror) {
        isMirror = mirror;
    }

    public boolean isFlip() {
        return isFlip;
    }

    public void setFlip(boolean flip) {
        isFlip = flip;
    }

    /**
     * Starts at 2000 and is kept as given; nothing here ties it to width or height.
     */
    public int getCanvasWidth() {
        return canvasWidth;
    }

    public void setCanvasWidth(int canvasWidth) {
        this.canvasWidth = canvasWidth;
    }


    /**
     * Overrides the parent's width accessor, so code holding this memento as a MaterialPartMeo
     * reads the text-specific width field, which starts at 0.
     */
    @Override
    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    @Override
    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getAdjustShapeWidth() {
        return adjustShapeWidth;
    }

    public void setAdjustShapeWidth(float adjustWidth) {
        this.adjustShapeWidth = adjustWidth;
    }

    public float getAdjustShapeHeight() {
        return adjustShapeHeight;
    }

    public void setAdjustShapeHeight(float adjustHeight) {
        this.adjustShapeHeight = adjustHeight;
    }

    public int getAdjustTextSize() {
        return adjustTextSize;
    }

    public void setAdjustTextSize(int adjustTextSize) {
        this.adjustTextSize = adjustTextSize;
    }

    /**
     * bgColor starts at 0, the int with every channel zero, while bgAlpha starts at 255 and
     * bgRound at 0; color and alpha are stored apart.
     */
    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getBgAlpha() {
        return bgAlpha;
    }

    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    public int getBgRound() {
        return bgRound;
    }

    public void setBgRound(int bgRound) {
        this.bgRound = bgRound;
    }

    public void setBgStrokeWidth(int bgStrokeWidth) {
        this.bgStrokeWidth = bgStrokeWidth;
    }

    public int getBgStrokeWidth() {
        return bgStrokeWidth;
    }

    public float getCurveValue() {
        return curveValue;
    }

    public void setCurveValue(float curveValue) {
        this.curveValue = curveValue;
    }

    /**
     * The line and text space offsets are ints that start at 0.
     */
    public int getLineSpaceOffset() {
        return lineSpaceOffset;
    }

    public void setLineSpaceOffset(int lineSpaceOffset) {
        this.lineSpaceOffset = lineSpaceOffset;
    }

    public int getTextSpaceOffset() {
        return textSpaceOffset;
    }

    public void setTextSpaceOffset(int textSpaceOffset) {
        this.textSpaceOffset = textSpaceOffset;
    }

    /**
     * The parameter is named textGravity but the value goes into horTextGravity, which starts at
     * 1; verTextGravity starts at 16, and both are stored as raw ints without checks.
     */
    public void setHorTextGravity(int textGravity){
        this.horTextGravity = textGravity;
    }

    public int getHorTextGravity(){
        return horTextGravity;
    }

    public void setVerTextGravity(int verTextGravity) {
        this.verTextGravity = verTextGravity;
    }

    public int getVerTextGravity() {
        return verTextGravity;
    }

    /**
     * The background, label and border texture names all start as null.
     */
    public String getTextureName() {
        return textureName;
    }

    public void setTextureName(String textureName) {
        this.textureName = textureName;
    }

    public String getLabelTextureName() {
        return labelTextureName;
    }

    public void setLabelTextureName(String labelTextureName) {
        this.labelTextureName = labelTextureName;
    }


    public String getBorderTextureName() {
        return borderTextureName;
    }

    public void setBorderTextureName(String borderTextureName) {
        this.borderTextureName = borderTextureName;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    /**
     * Starts false, so by default the background is not filled from a texture.
     */
    public boolean isTextBackgroundFilling() {
        return textBackgroundFilling;
    }

    public void setTextBackgroundFilling(boolean textBackgroundFilling) {
        this.textBackgroundFilling = textBackgroundFilling;
    }

    public List<TextLayerStyle> getTextLayerStyles() {
        return textLayerStyles;
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show through this
     * memento; it starts as null.
     */
    public void setTextLayerStyles(List<TextLayerStyle> textLayerStyles) {
        this.textLayerStyles = textLayerStyles;
    }

    /**
     * setSkew and setBgSkew write the same skew field, so whichever runs last decides what getSkew
     * returns.
     */
    public void setSkew(float skew) {
        this.skew = skew;
    }

    public float getSkew() {
        return skew;
    }

    /**
     * Works the same as setSkew: setSkew(0.2f) followed by setBgSkew(0.5f) leaves getSkew at 0.5.
     */
    public void setBgSkew(float skew) {
        this.skew = skew;
    }

    public void setBgDash(boolean bgDash) {
        this.bgDash = bgDash;
    }

    public boolean isBgDash() {
        return bgDash;
    }

    /**
     * Reads animTextType, which is declared at the end of the class and starts as null.
     */
    public AnimTextType getAnimTextType() {
        return animTextType;
    }

    public void setAnimTextType(AnimTextType animTextType) {
        this.animTextType = animTextType;
    }

    private AnimTextType animTextType;
}

/*
 * Keeps the text and styling state of one timed text item and paints it onto a canvas through two
 * swappable layers: a background shape layer drawn first and a text layer drawn on top. The
 * constructor sets up a bitmap-backed shape whose draw callback is draw, which applies the parent
 * scale, the material's own transform and any mirror or flip before both layers paint under a
 * shared lock. Setters store a value and then ask the text layer to relayout or restyle, or ask
 * the shape layer to restyle; beginBatch and endBatch suspend the text-layer refreshes so many
 * setters can run in a row. Copies and mementos reuse the same setters, so cloning, saving and
 * restoring all pass through one set of fields.
 */
package app.material;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.Gravity;

import app.player.GlobalConfig;
import app.textanim.AnimTextLayer;
import app.textanim.MaterialLayer;
import app.textanim.PaintedLayer;
import app.textanim.RoundRectRenderer;
import app.textanim.TextPathRenderer;
import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.PreviewSizeManager;
import biz.renvania.ffplayerlibx.graphics.utils.Vertex2d;
import biz.renvania.ffplayerlibx.materials.base.CompositeMaterial;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.TextMaterialMeo;
import canvas.CanvasShapeData;
import canvasimpl.BitmapShapeData;
import geometry.MatrixTransform;
import util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.animtext.AnimText;
import mobi.alriro.animtext.StandardTextLayerStyle;
import mobi.alriro.animtext.TextLayerStyle;
import mobi.alriro.lib.instatextview.text.TextDrawer;

/**
 * 文本素材
 */
public class TextMaterial extends CompositeMaterial {
    /**
     * 文本
     */
    protected CharSequence text;

    /**
     * font
     */
    protected Typeface font;
    /**
     * 12dp 换算后的像素值
     */
    protected float density;

    /**
     * 上下文 context
     */
    protected Context context;

    /**
     * 对齐方式，默认是左对齐
     */
    private TextDrawer.TEXTALIGN textAlign = TextDrawer.TEXTALIGN.LEFT;

    /**
     * 水平对齐gravity
     */
    private int horTextGravity = Gravity.CENTER_HORIZONTAL;

    /**
     * 垂直对齐gravity
     */
    private int verTextGravity = Gravity.CENTER_VERTICAL;


    /**
     * 不透明度
     */
    protected float opacity = 1f;

    /**
     * 字体颜色
     */
    protected int textColor = 0xFFFFFFFF;

    /**
     * 阴影颜色
     */
    protected int shadowColor = 0xFF000000;

    /**
     * 边框颜色
     */
    protected int borderColor = 0xFF000000;

    /**
     * 边框宽度
     */
    protected float borderWidth = 0f;

    /**
     * 边框不透明度
     */
    protected int borderAlpha = 0;

    /**
     * 当前播放时间信息
     */
    private PlayOptions playTime = new PlayOptions();
    /**
     * 不透明度
     */
    protected int textAlpha = 255;

    /**
     * 阴影X偏移
     */
    private int dxShadow;
    /**
     * 阴影Y偏移
     */
    private int dyShadow;
    /**
     * 阴影半径
     */
    protected float radiusShadow = 30;

    /**
     * 阴影对齐
     */
    protected TextDrawer.SHADOWALIGN shadowAlign = TextDrawer.SHADOWALIGN.NONE;

    /**
     * 字体
     */
    private String fontName;
    /**
     * 背景色
     */
    protected int bgColor = 0xFF000000;

    /**
     * 背景不透明度
     */
    protected int bgAlpha = 0;

    /**
     * 背景圆角
     */
    protected int bgRound = 0;
    /**
     * 是否使用样式
     */
    private boolean keepStyles = false;

    /**
     * 字体大小
     */
    private float textSize = -1;

    /**
     * 宽度
     */
    private float width = -1;
    /**
     * 高度
     */
    private float height = -1;
    /**
     * 行间距
     */
    private int lineSpaceOffset = 0;

    /**
     * 字间距
     */
    private int textSpaceOffset = 0;

    /**
     * 画布宽度，默认2000
     */
    private int canvasWidth = 2000;
    /**
     * 绘图同步锁
     */
    private final Object lock = new Object();

    /**
     * 文本图层
     */
    private MaterialLayer textStyle;

    /**
     * 形状（背景）图层
     */
    private PaintedLayer shapeStyle;
    /**
     * Starts true and no method here changes it; isEnabled only reports it.
     */
    private boolean enabled = true;

    /**
     * Only updateLayout and updateStyle check this flag; refreshStyle and setText refresh even
     * while it is false, and nesting is not counted, so a single endBatch turns refreshes back on
     * for every caller.
     */
    private boolean batchMode = true;   // 为 false 时处于批量修改中，暂停刷新

    /**
     * Saved in mementos as 2 for true and 1 for false; on restore any value other than 2 becomes
     * false.
     */
    private boolean adjustTextSize = true;  // 调整文本尺寸
    /**
     * -1 means unset; restoring from a memento maps any value at or below zero to -1, so 0 and -5
     * both become -1.
     */
    private float adjustShapeWidth = -1;     // 调整文本矩形大小
    /**
     * Follows the same -1 rule as adjustShapeWidth when read back from a memento.
     */
    private float adjustShapeHeight = -1;     // 调整文本矩形大小

    /**
     * 默认字体文件路径
     */
    private String defaultFontPath = "font/01_arial_bold.ttf";

    /**
     * 水平镜像
     */
    private boolean mirror;

    /**
     * 垂直翻转
     */
    private boolean flip;

    /**
     * 扭曲程度
     */
    protected float skew;

    /**
     * 弧形程度
     */
    private float curveValue;

    /**
     * 文本图层样式（StandardTextLayerStyle）集合
     */
    private List layerStyles = new ArrayList();

    /**
     * 边框是否存在
     */
    protected boolean borderEnabled;
    /**
     * 背景是否存在
     */
    protected boolean bgEnabled;
    /**
     * 背景矩形是否为虚线框
     */
    protected boolean bgDash;
    /**
     * 背景矩形是否为虚线框的线宽
     */
    private int bgStrokeWidth;
    /**
     * X偏移
     */
    private float offsetX;
    /**
     * Y偏移
     */
    private float offsetY;
    /**
     * 文字间隔
     */
    private float letterSpacing;
    /**
     * 是否粗体
     */
    private boolean bold;
    /**
     * 是否倾斜
     */
    private boolean incline;
    /**
     * 是否下划线
     */
    private boolean underLine;
    /**
     * 是否虚线
     */
    private boolean dashedLine;
    /**
     * 是否删除线
     */
    private boolean strikeThrough;
    /**
     * 纹理Bitmap
     */
    private Bitmap textureBitmap;
    /**
     * 描边Bitmap
     */
    private Bitmap borderBitmap;
    /**
     * 背景Bitmap
     */
    private Bitmap labelBitmap;
    /**
     * 文字纹理名称
     */
    private String textureName;
    /**
     * 描边纹理名称
     */
    private String borderTextureName;
    /**
     * 背景纹理名称
     */
    private String labelTextureName;


    public TextMaterial() {

        // Reads the shared application context, so GlobalConfig.context must be set before any
        // TextMaterial is built, including the blank ones made by instanceCloneMaterial.
        context = GlobalConfig.context;
        // Twelve density-independent pixels converted to device pixels; layers can read it back
        // through getDensityValue.
        density = DensityUtil.dp2px(context, 12.0f);

        // The backing bitmap shape takes the current preview size, and its draw callback sends
        // every paint of that shape through draw.
        Point point = PreviewSizeManager.getInstance().getSize();
        shapeData = new BitmapShapeData(point.x, point.y);
        shapeData.setDrawCallback(this::draw);

        // Overrides the -1 field default, so a new material starts at size 150; only a restored
        // memento with size 0 brings back -1.
        textSize = 150f;
        font = Typeface.DEFAULT;
        fontName = "DEFAULT";

        // Both layers receive this material so they can read its fields and lock; the text layer
        // starts as an AnimTextLayer, the renderer that a curve value of 0 selects on restore.
        shapeStyle = new RoundRectRenderer(this);
        textStyle = new AnimTextLayer(this);
    }

    //region 私有函数

    public void draw(Canvas canvas) {
        // The transforms stack in order: parent scale and position, then this material's
        // translate, scale and rotate, then mirror or flip, so the mirror acts in the material's
        // local, already rotated frame; restoreToCount undoes all of them for whatever paints
        // next.
        int saveCount = canvas.save();//保存画布状态	
        applyParentScale(canvas);
        applyTransform(canvas);

        // Mirror and flip scale by -1 about the shape centre, so a 400x100 shape is reflected
        // around (200, 50) and stays in the same place.
        if (mirror) {
            canvas.scale(-1f, 1f, getShapeWidth() / 2f, getShapeHeight() / 2f);
        }
        if (flip) {
            canvas.scale(1f, -1f, getShapeWidth() / 2f, getShapeHeight() / 2f);
        }
        // Both layers paint under the lock that setters and playback updates also take, and the
        // background paints first so the text lands on top of it.
        synchronized (lock) {
            shapeStyle.draw(canvas);
            textStyle.draw(canvas);
        }
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo materialPartMeo) {
        // The base state is restored first; a memento of any other type stops here and leaves the
        // text fields unchanged.
        super.onRestoreFromMemento(materialPartMeo);

        if (!(materialPartMeo instanceof TextMaterialMeo)) {
            return;
        }
        TextMaterialMeo textMaterialMeo = (TextMaterialMeo) materialPartMeo;
        // Assigns the text as stored, without trimming and without the immediate refresh that
        // setText does; the layout refresh comes from updateLayout at the end.
        assignText(textMaterialMeo.getCharSequence());
        float curve = textMaterialMeo.getCurveValue();
        // The curve value picks the text renderer: 0 needs an AnimTextLayer and anything else
        // needs a TextPathRenderer, and a layer already of the right type is kept. So curve 30 on
        // an AnimTextLayer swaps it out, while curve 30 on a TextPathRenderer keeps it. The swap
        // comes before applyMeo because setTextLayerStyles there only reaches an AnimText when the
        // text layer is an AnimTextLayer.
        if (curve == 0 && !(textStyle instanceof AnimTextLayer)) {
            textStyle = new AnimTextLayer(this);
        }
        if (curve != 0 && !(textStyle instanceof TextPathRenderer)) {
            textStyle = new TextPathRenderer(this);
        }
        // applyMeo runs inside its own batch, so the text layer is not refreshed there; animation
        // types are loaded afterwards onto the layers chosen above.
        applyMeo(textMaterialMeo);
        textStyle.loadAnimType(textMaterialMeo);
        shapeStyle.loadAnimType(textMaterialMeo);

        // One layout pass and one shape restyle, run after every field is in place, apply the
        // text-layer refreshes that the batch held back.
        updateLayout();
        refreshStyle();
    }


    @Override
    protected void onUpdatePlayTime(PlayOptions playTime) {
        // Keeps a reference to the options object rather than a copy; layers can read it back
        // through getPlayTime.
        this.playTime = playTime;
        // Alpha for both layers is set inside one lock block, so draw, which takes the same lock,
        // never paints one layer updated and the other not.
        synchronized (lock) {
            textStyle.applyAlpha(playTime);
            shapeStyle.applyAlpha(playTime);
        }
        // The bitmap shape gets the new timestamp only after both layers have their alpha.
        shapeData.updateTimestamp(playTime.getPlayTime());
    }

    /**
     * Nothing to set up here; all initial state comes from the field initialisers and the
     * constructor.
     */
    @Override
    protected void onIniMaterial() {

    }

    @Override
    protected void onAcceptAction(MaterialVisitor materialVisitor) {
        // Double dispatch: the visitor receives its text-specific callback with this material.
        materialVisitor.onTextMaterial(this);
    }


    @Override
    protected Material instanceCloneMaterial() {
        // Returns a fresh material with constructor defaults and its own new layers.
        return new TextMaterial();
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new TextMaterialMeo();
    }

    @Override
    protected void onClone(Material m) {
        // A target of any other type gets only the base copy. Otherwise plain fields are copied
        // first through copyTo, then each layer is copied with the target passed in.
        super.onClone(m);
        if (!(m instanceof TextMaterial)) {
            return;
        }
        TextMaterial currentTextMaterial = (TextMaterial) m;
        copyTo(currentTextMaterial);
        currentTextMaterial.setTextStyle(textStyle.copy(currentTextMaterial));
        currentTextMaterial.setShapeStyle(shapeStyle.copy(currentTextMaterial));

        // copyTo's batch held back the text-layer refreshes, so layout, character styles and the
        // background are refreshed explicitly once the copied layers are attached.
        currentTextMaterial.updateLayout();
        currentTextMaterial.updateStyle();
        currentTextMaterial.refreshStyle();
    }


    @Override
    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {
        // Base fields are written first; only a TextMaterialMeo receives the text data.
        super.onCreateMemento(materialPartMeo);
        if (!(materialPartMeo instanceof TextMaterialMeo)) {
            return;
        }
        TextMaterialMeo textMaterialMeo = (TextMaterialMeo) materialPartMeo;

        // Field values go in first, then each layer writes its animation type into the same
        // memento.
        writeToMeo(textMaterialMeo);
        textStyle.writeAnimType((TextMaterialMeo) materialPartMeo);
        shapeStyle.writeAnimType((TextMaterialMeo) materialPartMeo);
    }


    /**
     * 根据宽高进行缩放矩阵
     *
     * @param canvas
     */
    private void applyParentScale(Canvas canvas) {
        // Without a parent the canvas keeps its own units and no positioning is applied.
        Material parent = getParent();
        if (parent == null) {
            return;
        }

        // Scales parent interior units to canvas pixels; a 1080x1920 canvas over a 540x960
        // interior gives a ratio of 2 on each axis.
        float canvasWidth = canvas.getWidth();
        float canvasHeight = canvas.getHeight();

        float w = parent.getInteriorWidth();
        float h = parent.getInteriorHeight();

        float widthRatio = canvasWidth * 1.0f / w;
        float heightRatio = canvasHeight * 1.0f / h;

        canvas.scale(widthRatio, heightRatio);

        // Vertex 0 is read with its origin at the parent centre and y pointing up, and the
        // translate turns that into a top-left origin with y down. With a 540x960 interior and
        // vertex (-100, 200), the translate is (170, 280) in interior units, which the scale above
        // then doubles.
        Vertex2d vertex = getShape().getVertex(0);
        if (vertex == null) {
            return;
        }
        canvas.translate(w / 2f + vertex.getX(), h / 2f - vertex.getY());
    }

    /**
     * 应用平移、缩放和旋转变换
     *
     * @param canvas
     */
    private void applyTransform(Canvas canvas) {
        // Translation moves the shape first, then scale and rotation both pivot on the shape's own
        // centre, so a 2x scale of a 400x100 shape grows around (200, 50) rather than around its
        // top-left corner.
        MatrixTransform transform = getTransform();
        float[] a = transform.getTranslation();
        float[] b = transform.getScale();
        float c = transform.getRotation();

        canvas.translate(a[0], a[1]);
        canvas.scale(b[0], b[1], getShapeWidth() / 2f, getShapeHeight() / 2f);
        canvas.rotate(c, getShapeWidth() / 2f, getShapeHeight() / 2f);
    }
    //endregion 私有函数

    //region 在界面的显示位置相关函数

    public void refreshShape() {
        // The shape size is recomputed only when there is a parent, because it needs the parent's
        // interior size; listeners are notified in either case.
        Material parent = getParent();
        if (parent != null) {
            float w = parent.getInteriorWidth();
            float h = parent.getInteriorHeight();

            getShape().setSize(getWidth(), getHeight(), w, h);
        }
        notifyUpdateShape();    // 通知形状已更新
    }

    //endregion 在界面的显示位置相关函数

    //region 更新显示
    public void updateLayout() {
        // Skipped while a batch is open; otherwise the text layer rebuilds its layout under the
        // draw lock.
        if (!batchMode) {
            return;
        }
        synchronized (lock) {
            textStyle.refresh();
        }
    }

    public void updateStyle() {
        // Uses the same batch check as updateLayout, but only character styles are rebuilt, not
        // the layout.
        if (!batchMode) {
            return;
        }

        synchronized (lock) {
            textStyle.refreshCharStyles();
        }
    }

    public void refreshStyle() {
        // Has no batch check, so background changes take effect at once, even between beginBatch
        // and endBatch.
        synchronized (lock) {
            shapeStyle.refreshCharStyles();
        }
    }
    //endregion 更新显示


    //region 文字信息

    /**
     * 设置边框颜色
     *
     * @param borderColor
     */
    public void setBorderColor(int borderColor) {
        // Choosing a plain colour drops any border texture name, so anyone restoring both must set
        // the texture name after the colour.
        this.borderColor = borderColor;
        borderTextureName = null;
        updateStyle();
    }

    /**
     * 设置边框不透明度
     *
     * @param borderAlpha
     */
    public void setBorderAlpha(int borderAlpha) {
        this.borderAlpha = borderAlpha;
        updateStyle();
    }

    /**
     * 设置TEXT不透明度
     *
     * @param textAlpha
     */
    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
        updateStyle();
    }

    /**
     * 设置阴影颜色
     *
     * @param shadowColor
     */
    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        updateStyle();
    }

    /**
     * 设置阴影对齐
     *
     * @param shadowAlign
     */
    public void setShadowAlign(TextDrawer.SHADOWALIGN shadowAlign) {
        this.shadowAlign = shadowAlign;
        updateStyle();
    }

    /**
     * 设置阴影X偏移
     *
     * @param dxShadow
     */
    public void setDxShadow(int dxShadow) {
        this.dxShadow = dxShadow;
        updateStyle();
    }

    /**
     * 设置阴影Y偏移
     *
     * @param dyShadow
     */
    public void setDyShadow(int dyShadow) {
        this.dyShadow = dyShadow;
        updateStyle();
    }

    /**
     * 设置阴影半径
     *
     * @param radiusShadow
     */
    public void setRadiusShadow(float radiusShadow) {
        this.radiusShadow = radiusShadow;
        updateStyle();
    }


    /**
     * 设置文本边框宽度
     *
     * @param borderWidth
     */
    public void setBorderWidth(float borderWidth) {
        // Kept as a float here but saved to mementos rounded to an int.
        this.borderWidth = borderWidth;
        updateStyle();
    }

    /**
     * 设置TEXT 颜色
     *
     * @param textColor
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateStyle();
    }

    /**
     * 设置文本对齐方式
     *
     * @param textAlign
     */
    public void setAlign(TextDrawer.TEXTALIGN textAlign) {
        // Alignment goes through updateLayout instead of updateStyle, so it is suppressed inside a
        // batch like the other layout setters.
        this.textAlign = textAlign;

        updateLayout();
    }


    /**
     * 设置font
     *
     * @param font
     */
    public void setFont(Typeface font, String fontName) {
        // The font and its name change together; the name is the part that writeToMeo stores.
        this.font = font;
        this.fontName = fontName;
        updateLayout();
    }

    /**
     * Only stores the name and triggers no refresh.
     */
    public void setTextureName(String textureName) {
        this.textureName = textureName;
    }

    /**
     * 设置内容
     *
     * @param text
     */
    public void setText(CharSequence text) {
        // Null is ignored and the current text stays. Any other input is turned into a String and
        // trimmed, so styled spans are lost and "  hi \n" becomes "hi".
        if (text == null) {
            return;
        }
        // 去掉首尾空白字符
        assignText(String.valueOf(text).trim());
        // This refresh ignores batchMode, so setText relayouts at once even inside a batch.
        synchronized (lock) {
            textStyle.refresh();
        }
    }

    private void assignText(CharSequence trim) {
        // A raw assignment with no trimming and no refresh, used by copyTo and memento restore.
        this.text = trim;
    }

    /**
     * 宽度
     */
    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        // Only stores the value; refreshShape reads it when it resizes the shape.
        this.width = width;
    }

    /**
     * 高度
     */
    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public int getTextSpaceOffset() {
        return textSpaceOffset;
    }

    public void setTextSpaceOffset(int textSpaceOffset) {
        this.textSpaceOffset = textSpaceOffset;
        updateLayout();
    }

    public int getLineSpaceOffset() {
        return lineSpaceOffset;
    }

    public void setLineSpaceOffset(int lineSpaceOffset) {
        this.lineSpaceOffset = lineSpaceOffset;
        updateLayout();
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        // Unlike most setters here, this one triggers no refresh.
        this.textSize = textSize;
    }

    public int getHorTextGravity() {
        return horTextGravity;
    }

    public void setHorTextGravity(int horTextGravity) {
        this.horTextGravity = horTextGravity;
        updateLayout();
    }

    public int getVerTextGravity() {
        return verTextGravity;
    }

    public void setVerTextGravity(int verTextGravity) {
        this.verTextGravity = verTextGravity;
        updateLayout();
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public void setCanvasWidth(int canvasWidth) {
        // Only stores the value, with no refresh.
        this.canvasWidth = canvasWidth;
    }


    /**
     * 字体名称
     */
    public String getFontName() {
        return fontName;
    }


    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        // draw reads this flag on every paint, so no refresh is needed.
        this.mirror = mirror;
    }

    public boolean isFlip() {
        return flip;
    }

    public void setFlip(boolean flip) {
        // draw reads this flag on every paint, so no refresh is needed.
        this.flip = flip;
    }

    public float getCurveValue() {
        return curveValue;
    }

    public void setCurveValue(float curveValue) {
        // Does not switch between AnimTextLayer and TextPathRenderer, which only
        // onRestoreFromMemento does from the curve value; it refreshes the text layout and the
        // background.
        this.curveValue = curveValue;

        updateLayout();
        refreshStyle();
    }

    /**
     * 设置文本图层样式，并逐个加入 AnimText
     */
    public void setTextLayerStyles(List styles) {
        // The list is stored even when it is null, and copyTo and writeToMeo then skip styles
        // entirely.
        this.layerStyles = styles;

        if (styles == null) {
            return;
        }

        // Each element must be a StandardTextLayerStyle or the cast throws. Styles reach the
        // AnimText only when the text layer is an AnimTextLayer and are otherwise just stored.
        // Nothing here clears styles already added to the AnimText.
        for (int i = 0; i < styles.size(); i++) {
            StandardTextLayerStyle layerStyle = (StandardTextLayerStyle) styles.get(i);
            if (getAnimText() != null) {
                getAnimText().addStyleChar(layerStyle);
            }
        }
    }

    /**
     * X偏移
     *
     * @return
     */
    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        // Saved to mementos truncated toward zero, so 12.7 becomes 12 and -3.9 becomes -3.
        this.offsetX = offsetX;
        updateLayout();
    }

    /**
     * Y偏移
     *
     * @return
     */
    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        // Saved truncated to an int in the same way as offsetX.
        this.offsetY = offsetY;
        updateLayout();
    }

    /**
     * 字间距调节
     *
     * @return
     */
    public float getLetterSpacing() {
        return letterSpacing;
    }

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
        updateLayout();
    }

    /**
     * 是否粗体
     *
     * @return
     */
    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        updateStyle();
    }

    /**
     * 是否倾斜
     *
     * @return
     */
    public boolean isIncline() {
        return incline;
    }

    public void setIncline(boolean incline) {
        this.incline = incline;
        updateStyle();
    }

    /**
     * 是否下划线
     *
     * @return
     */
    public boolean isUnderLine() {
        return underLine;
    }

    public void setUnderLine(boolean underLine) {
        this.underLine = underLine;
        // Turning underline on clears dashed line and strike-through; turning it off leaves them
        // as they are.
        if (underLine) {
            dashedLine = false;
            strikeThrough = false;
        }
        updateStyle();
    }

    /**
     * 是否虚线
     *
     * @return
     */
    public boolean isDashedLine() {
        return dashedLine;
    }

    public void setDashedLine(boolean dashedLine) {
        this.dashedLine = dashedLine;
        // Works like setUnderLine, so whichever of the two is switched on last wins; applyMeo
        // calls this after setUnderLine, so a memento with both set comes back as a dashed line.
        if (dashedLine) {
            underLine = false;
            strikeThrough = false;
        }
        updateStyle();
    }

    public Bitmap getTextureBitmap() {
        return textureBitmap;
    }

    public void setTextureBitmap(Bitmap textureBitmap) {
        // Bitmaps are held by reference, and copyTo hands the same Bitmap objects to the copy.
        this.textureBitmap = textureBitmap;
        updateStyle();
    }

    public Bitmap getBorderBitmap() {
        return borderBitmap;
    }

    public void setBorderBitmap(Bitmap borderBitmap) {
        this.borderBitmap = borderBitmap;
        updateStyle();
    }

    public Bitmap getLabelBitmap() {
        return labelBitmap;
    }

    public void setLabelBitmap(Bitmap labelBitmap) {
        this.labelBitmap = labelBitmap;
        updateStyle();
    }

    public String getBorderTextureName() {
        return borderTextureName;
    }

    public void setBorderTextureName(String borderTextureName) {
        this.borderTextureName = borderTextureName;
    }

    public String getLabelTextureName() {
        return labelTextureName;
    }

    public void setLabelTextureName(String labelTextureName) {
        this.labelTextureName = labelTextureName;
    }

    public void setBgEnabled(boolean bgEnabled) {
        // The background belongs to the shape layer's refresh, so this takes effect even inside a
        // batch.
        this.bgEnabled = bgEnabled;
        refreshStyle();
    }

    public boolean isBgEnabled() {
        return bgEnabled;
    }

    public void setBorderEnabled(boolean borderEnabled) {
        // Refreshes character styles, so inside a batch this change waits for the next
        // updateStyle.
        this.borderEnabled = borderEnabled;
        updateStyle();
    }

    public boolean isBorderEnabled() {
        return borderEnabled;
    }
    //endregion 文字信息

    //region BG样式信息

    /**
     * 获取背景色
     *
     * @return
     */
    public int getBgColor() {
        return bgColor;
    }

    /**
     * 设置背景色
     *
     * @param bgColor
     */
    public void setBgColor(int bgColor) {
        // A plain colour drops any label texture name, the same rule setBorderColor applies to
        // borders.
        this.bgColor = bgColor;
        labelTextureName = null;
        refreshStyle();
    }

    /**
     * 获取背景不透明度
     *
     * @return
     */
    public int getBgAlpha() {
        return bgAlpha;
    }

    /**
     * 设置背景不透明度
     *
     * @param bgAlpha
     */
    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
        refreshStyle();
    }

    /**
     * 设置背景圆角
     *
     * @param bgRound
     */
    public void setBgRound(int bgRound) {
        this.bgRound = bgRound;
        refreshStyle();
    }

    public int getBgRound() {
        return bgRound;
    }

    public int getBgStrokeWidth() {
        return bgStrokeWidth;
    }

    public void setBgStrokeWidth(int bgStrokeWidth) {
        this.bgStrokeWidth = bgStrokeWidth;
        refreshStyle();
    }

    public boolean isBgDash() {
        return bgDash;
    }

    public void setBgDash(boolean bgDash) {
        this.bgDash = bgDash;
        // Like every background setter here, this goes through refreshStyle and is not held back
        // by a batch.
        refreshStyle();
    }
    //endregion BG样式信息


    //region 其它样式信息

    public boolean isKeepStyles() {
        return keepStyles;
    }

    public void setKeepStyles(boolean keepStyles) {
        this.keepStyles = keepStyles;
    }
    //endregion 其它样式信息

    //region 辅助功能函数（复制，获取分割）

    /**
     * 克隆--基本属性copy
     *
     * @param target 目标素材
     */
    private void copyTo(TextMaterial target) {
        // Opens a batch on the target so the setters below do not each relayout its text;
        // background setters and setTextLayerStyles still act at once.
        target.beginBatch();

        target.assignText(getText());
        target.setCanvasWidth(getCanvasWidth());
        target.setWidth(getWidth());
        target.setHeight(getHeight());
        target.setVerTextGravity(getVerTextGravity());
        target.setHorTextGravity(getHorTextGravity());
        target.setLineSpaceOffset(getLineSpaceOffset());
        target.setTextSpaceOffset(getTextSpaceOffset());
        target.setTextSize(getTextSize());

        target.setAlign(getTextAlign());
        target.setFont(getFont(), getFontName());

        target.setShadowAlign(getShadowAlign());
        target.setTextColor(getTextColor());
        target.setTextAlpha(getTextAlpha());
        target.setShadowColor(getShadowColor());
        // The border and label texture names are copied further down, after the colours, because
        // setBorderColor and setBgColor clear them.
        target.setBorderColor(getBorderColor());
        target.setRadiusShadow(getRadiusShadow());

        target.setBorderEnabled(isBorderEnabled());
        target.setBgEnabled(bgEnabled);
        // A disabled background is copied as colour 0 rather than the source colour, so a hidden
        // red background arrives as 0.
        target.setBgColor(bgEnabled ? getBgColor() : 0);
        target.setBgAlpha(getBgAlpha());
        target.setBgRound(getBgRound());
        target.setKeepStyles(isKeepStyles());
        target.setBorderAlpha(getBorderAlpha());
        target.setFlip(isFlip());
        target.setMirror(isMirror());
        target.setCurveValue(getCurveValue());
        target.setDxShadow(getDxShadow());
        target.setDyShadow(getDyShadow());
        // setDashedLine runs before setUnderLine here, the reverse of applyMeo, so a source with
        // both set would give an underline in the copy.
        target.setDashedLine(isDashedLine());
        target.setLetterSpacing(getLetterSpacing());
        target.setUnderLine(isUnderLine());
        target.setIncline(isIncline());
        target.setBold(isBold());

        target.setSkew(getSkew());
        target.setBgDash(isBgDash());
        target.setBgStrokeWidth(getBgStrokeWidth());
        target.setOffsetX(getOffsetX());
        target.setOffsetY(getOffsetY());
        target.setBorderWidth(getBorderWidth());

        // Written directly on the target; the two shape adjust values have no setters.
        target.adjustTextSize = adjustTextSize;
        target.adjustShapeWidth = adjustShapeWidth;
        target.adjustShapeHeight = adjustShapeHeight;
        target.setTextureName(getTextureName());
        target.setBorderTextureName(getBorderTextureName());
        target.setLabelTextureName(getLabelTextureName());
        target.setTextureBitmap(getTextureBitmap());
        target.setBorderBitmap(getBorderBitmap());
        target.setLabelBitmap(getLabelBitmap());

        // Each style is copied with copy() into a new list, which the target stores and, when it
        // has an AnimText, also adds there.
        List layerStyles = getLayerStyles();
        if (layerStyles != null) {
            List textLayerStyles = new ArrayList();
            for (int i = 0; i < layerStyles.size(); i++) {
                StandardTextLayerStyle layerStyle = (StandardTextLayerStyle) layerStyles.get(i);
                textLayerStyles.add((layerStyle).copy());
            }
            target.setTextLayerStyles(textLayerStyles);
        }

        // Closing the batch refreshes nothing; onClone follows with the refresh calls.
        target.endBatch();
    }


    /**
     * 从 Memento 恢复属性
     *
     * @param meo memento
     */
    private void applyMeo(TextMaterialMeo meo) {
        float width = meo.getWidth();
        float height = meo.getHeight();
        // The batch stops the text layer from refreshing on every setter below;
        // onRestoreFromMemento refreshes once afterwards.
        beginBatch();
        setWidth(width);
        setHeight(height);
        // A stored gravity of 0 is read as Gravity.CENTER, so an unset gravity comes back centred
        // on that axis.
        setHorTextGravity(meo.getHorTextGravity() == 0 ? Gravity.CENTER : meo.getHorTextGravity());
        setVerTextGravity(meo.getVerTextGravity() == 0 ? Gravity.CENTER : meo.getVerTextGravity());
        setTextSpaceOffset(meo.getTextSpaceOffset());
        setLineSpaceOffset(meo.getLineSpaceOffset());
        // A stored size of 0 becomes -1 rather than a zero-sized font.
        setTextSize(meo.getTextSize() == 0 ? -1f : meo.getTextSize());
        setAlign(meo.getAlign());
        setStartTime(meo.getStartTime());
        setEndTime(meo.getEndTime());

        // A border colour of -1 means no border; writeToMeo only writes the colour when the border
        // is on.
        setBorderEnabled(meo.getBorderColor() != -1);
        setTextColor(meo.getTextColor());
        setTextAlpha(meo.getTextAlpha());
        setShadowColor(meo.getShadowColor());
        setDxShadow(meo.getDxShadow());
        setDyShadow(meo.getDyShadow());
        setRadiusShadow(meo.getRadiusShadow());
        setShadowAlign(meo.getShadowAlign());
        // Colours are restored before the texture names further down, because setBorderColor and
        // setBgColor clear those names.
        setBorderColor(meo.getBorderColor());
        setBgColor(meo.getBgColor());
        setBgAlpha(meo.getBgAlpha());
        setBgRound(meo.getBgRound());
        setBgStrokeWidth(meo.getBgStrokeWidth());
        setBgDash(meo.isBgDash());
        setSkew(meo.getSkew());
        setBorderAlpha(meo.getBorderAlpha());
        setMirror(meo.isMirror());
        setFlip(meo.isFlip());
        setCurveValue(meo.getCurveValue());
        setLetterSpacing(meo.getLetterSpacing());
        setBold(meo.isBold());
        setIncline(meo.isIncline());
        setUnderLine(meo.isUnderLine());
        setDashedLine(meo.isDashedLine());
        setOffsetX(meo.getOffsetX());
        setOffsetY(meo.getOffsetY());
        setBorderWidth(meo.getBorderWidth());

        // 2 means true; 1, 0 or any other value means false.
        setAdjustTextSize(meo.getAdjustTextSize() == 2);
        adjustShapeWidth = meo.getAdjustShapeWidth() <= 0 ? -1 : meo.getAdjustShapeWidth();
        adjustShapeHeight = meo.getAdjustShapeHeight() <= 0 ? -1 : meo.getAdjustShapeHeight();

        // 0 means the flag was never written, so the background is inferred from a non-zero
        // colour; otherwise 2 turns it on and any other value turns it off. With flag 0 and colour
        // 0xFF000000 the background comes back on.
        if (meo.getIsUseBackground() == 0) {
            setBgEnabled(getBgColor() != 0);
        } else {
            setBgEnabled(meo.getIsUseBackground() == 2);
        }

        setTextureName(meo.getTextureName());
        setBorderTextureName(meo.getBorderTextureName());
        setLabelTextureName(meo.getLabelTextureName());

        // Each stored style is rebuilt as a StandardTextLayerStyle from its memento before going
        // through setTextLayerStyles.
        List<TextLayerStyle> textLayerStyles = meo.getTextLayerStyles();
        if (textLayerStyles != null) {
            List layerStyles = new ArrayList(textLayerStyles.size());
            for (int i = 0; i < textLayerStyles.size(); i++) {
                TextLayerStyle layerStyle = textLayerStyles.get(i);
                StandardTextLayerStyle std = new StandardTextLayerStyle();
                std.onRestoreFromMemento(layerStyle);
                layerStyles.add(std);
            }
            setTextLayerStyles(layerStyles);
        }
        // No refresh happens here; the caller runs updateLayout and refreshStyle next.
        endBatch();
    }


    /**
     * 将属性写入 Memento
     *
     * @param meo memento
     */
    private void writeToMeo(TextMaterialMeo meo) {
        meo.setCharSequence(getText());
        meo.setCanvasWidth(getCanvasWidth());

        meo.setShadowAlign(getShadowAlign());
        meo.setAlign(getTextAlign());
        meo.setTextAlpha(getTextAlpha());
        meo.setTextColor(getTextColor());
        meo.setShadowColor(getShadowColor());
        meo.setDxShadow(getDxShadow());
        meo.setDyShadow(getDyShadow());
        meo.setRadiusShadow(getRadiusShadow());

        meo.setWidth(getWidth());
        meo.setHeight(getHeight());
        meo.setHorTextGravity(getHorTextGravity());
        meo.setVerTextGravity(getVerTextGravity());

        meo.setBgColor(getBgColor());
        meo.setBgAlpha(getBgAlpha());
        meo.setBgRound(getBgRound());
        meo.setBgStrokeWidth(getBgStrokeWidth());
        meo.setBgDash(isBgDash());
        meo.setBgSkew(getSkew());

        meo.setTextSpaceOffset(getTextSpaceOffset());
        meo.setLineSpaceOffset(getLineSpaceOffset());

        meo.setTextSize(getTextSize());
        meo.setBorderAlpha(getBorderAlpha());
        meo.setFlip(isFlip());
        meo.setMirror(isMirror());
        meo.setCurveValue(getCurveValue());
        meo.setLetterSpacing(getLetterSpacing());
        meo.setBold(isBold());
        meo.setDashedLine(isDashedLine());
        meo.setUnderLine(isUnderLine());
        meo.setIncline(isIncline());

        // Offsets are truncated and the border width rounded, so an offset of 12.7 is saved as 12
        // and a border of 2.5 as 3.
        meo.setOffsetX((int) getOffsetX());
        meo.setOffsetY((int) getOffsetY());
        meo.setBorderWidth(Math.round(getBorderWidth()));

        // Booleans are written as 2 and 1, which leaves 0 free to mean never written, the case
        // applyMeo checks for the background flag.
        meo.setAdjustTextSize(isAdjustTextSize() ? 2 : 1);
        meo.setAdjustShapeWidth(adjustShapeWidth);
        meo.setAdjustShapeHeight(adjustShapeHeight);
        meo.setIsUseBackground(isBgEnabled() ? 2 : 1);

        // With the border off no colour is written, so the memento keeps whatever border colour it
        // already held.
        if (isBorderEnabled()) {
            meo.setBorderColor(getBorderColor());
        }

        meo.setFontName(getFontName());

        meo.setTextureName(getTextureName());
        meo.setBorderTextureName(getBorderTextureName());
        meo.setLabelTextureName(getLabelTextureName());

        // Each style is stored as its own memento, the form that applyMeo rebuilds from.
        List layerStyles = getLayerStyles();
        if (layerStyles != null) {
            List<TextLayerStyle> textLayerStyles = new ArrayList<>();
            for (int i = 0; i < layerStyles.size(); i++) {
                StandardTextLayerStyle layerStyle = (StandardTextLayerStyle) layerStyles.get(i);
                textLayerStyles.add(layerStyle.createMemento());
            }
            meo.setTextLayerStyles(textLayerStyles);
        }
    }


    /**
     * 克隆
     *
     * @return TextMaterial
     */
    @Override
    public TextMaterial clone() {
        // Narrows the inherited clone result to TextMaterial with a cast.
        return (TextMaterial) super.clone();
    }
    //endregion 辅助功能函数（复制，获取分割）


    //region 透明和动画时间
    @Override
    protected void onMove(long offset) {
        // After the base moves the clip, both layers recompute their timing.
        super.onMove(offset);
        textStyle.updateTiming();
        shapeStyle.updateTiming();
    }

    @Override
    protected void onSetStartTime(long startTime) {
        // Both layers receive the new start time after the base has handled it.
        super.onSetStartTime(startTime);
        textStyle.changeStartTime(startTime);
        shapeStyle.changeStartTime(startTime);
    }

    @Override
    protected void onSetEndTime(long endTime) {
        super.onSetEndTime(endTime);
        // End-time changes reach the layers under the draw lock, so a paint cannot run between the
        // two updates.
        synchronized (lock) {
            textStyle.changeEndTime(endTime);
            shapeStyle.changeEndTime(endTime);
        }
    }

    /**
     * Text materials do not react to changes in material or child counts.
     */
    @Override
    protected void onChangedMaterialsCount() {
    }

    @Override
    protected void onChangedChildCount() {
    }
    //endregion 透明和动画时间

    public AnimText getAnimText() {
        // Returns null whenever the text layer is not an AnimTextLayer, for example after a
        // restore with a non-zero curve picked TextPathRenderer, so callers must check the result.
        return textStyle instanceof AnimTextLayer ? ((AnimTextLayer) textStyle).getAnimText() : null;
    }

    /**
     * 开始批量修改，暂停刷新
     */
    public void beginBatch() {
        // Setting the flag to false is what opens a batch; updateLayout and updateStyle return
        // early until endBatch.
        batchMode = false;
    }


    /**
     * 结束批量修改
     */
    public void endBatch() {
        // Refreshes nothing by itself; callers run updateLayout or updateStyle afterwards to apply
        // the changes held back.
        batchMode = true;
    }

    public boolean isAdjustTextSize() {
        return adjustTextSize;
    }

    public void setAdjustTextSize(boolean adjustTextSize) {
        this.adjustTextSize = adjustTextSize;
    }

    public float getAdjustShapeWidth() {
        return adjustShapeWidth;
    }

    public float getAdjustShapeHeight() {
        return adjustShapeHeight;
    }

    public float getDensityValue() {
        return density;
    }

    public Context getContextValue() {
        return context;
    }

    public CharSequence getText() {
        return text;
    }

    public String getTextureName() {
        return textureName;
    }

    /**
     * 绘图同步锁
     */
    public Object getLock() {
        // The same object that draw, playback alpha updates, end-time changes and layout or style
        // refreshes lock on.
        return lock;
    }

    /**
     * The last options passed to onUpdatePlayTime, or an empty PlayOptions before the first
     * update.
     */
    public PlayOptions getPlayTime() {
        return playTime;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    /**
     * Receives the play timestamp on each onUpdatePlayTime call.
     */
    protected CanvasShapeData shapeData;

    public CanvasShapeData getShapeData() {
        return shapeData;
    }

    /**
     * 扭曲程度
     */
    public float getSkew() {
        return skew;
    }

    public void setSkew(float skew) {
        // Refreshes character styles; writeToMeo saves the value through setBgSkew.
        this.skew = skew;
        updateStyle();
    }


    @Override
    public TextMaterial splitByTime(long clipTime) {
        // Narrows the inherited split result to TextMaterial with a cast.
        return (TextMaterial) super.splitByTime(clipTime);
    }

    public MaterialLayer getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(MaterialLayer textStyle) {
        // Replaces the layer without locking or refreshing; onClone follows it with explicit
        // refresh calls.
        this.textStyle = textStyle;
    }

    public void setShapeStyle(PaintedLayer shapeStyle) {
        this.shapeStyle = shapeStyle;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Typeface getFont() {
        return font;
    }

    public TextDrawer.TEXTALIGN getTextAlign() {
        return textAlign;
    }

    public TextDrawer.SHADOWALIGN getShadowAlign() {
        return shadowAlign;
    }

    public int getTextAlpha() {
        return textAlpha;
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

    public int getTextColor() {
        return textColor;
    }

    public int getBorderAlpha() {
        return borderAlpha;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public List getLayerStyles() {
        return layerStyles;
    }


}

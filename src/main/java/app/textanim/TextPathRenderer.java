/*
 * Lays the material's text along a circular arc whose bend follows the curve value, drawing an
 * optional stroke pass, the fill pass, per-style copies and an optional line under the text.
 * refresh runs the pipeline in order: applyPaints configures the paints, computeArc measures the
 * text and derives a large circle and its angles, buildArcPath bends that circle by the curve
 * value and centres a text-width segment, fitSize grows the material to cover it, and
 * computeOffset places it by gravity. draw then translates by that offset and sets each character
 * on arcPath by its tangent. All stages share state through fields.
 */
package app.textanim;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.text.TextPaint;
import android.view.Gravity;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.mementos.materials.TextMaterialMeo;

import java.util.List;

import app.material.TextMaterial;

import mobi.alriro.animtext.StandardTextLayerStyle;
import mobi.alriro.lib.instatextview.text.TextDrawer;

/**
 * 沿着弧形路径绘制文字的渲染器
 */
public class TextPathRenderer extends MaterialLayer {

    private Matrix matrix;
    /**
     * Added to the material's letter spacing on every paint; Paint letter spacing is in ems.
     */
    private final float baseSpacing = 0.1f; // 基础字间距

    private Path arcPath;
    private Path strokePath;
    private Path textPath;
    private Region clipRegion;

    private PathMeasure pathMeasure;
    private float[] positionCache;
    /**
     * Scratch buffers reused for every character, filled by getPosTan and getTextWidths.
     */
    private float[] tangentCache;
    private float[] charWidthCache;


    //边框画笔
    private TextPaint strokePaint;
    //文字画笔
    private TextPaint fillPaint;

    private RectF arcRect;
    private RectF arcRectAlt; // 替代圆形路径绘制区域

    /**
     * Length of arcPath measured in buildArcPath; drawTextOnPath centres the text with it, and the
     * styled copies keep the same length because they are only offset.
     */
    private float pathLength;
    private float textWidth;
    private PointF centerPoint; // 圆心点
    private float textHeight;

    /**
     * Angles are in degrees, clockwise from the positive x axis as Canvas arcs use them; the Left
     * pair is for the arc on arcRectAlt used when the curve value is zero or negative.
     */
    private float arcStart;
    private float arcStartLeft;
    private float arcSweep;
    private float arcSweepLeft;
    
    /**
     * Amounts per unit of curve value by which buildArcPath shrinks the circle rectangle and
     * widens the sweep.
     */
    private float stepLeft;
    private float stepRight;
    private float stepAngle;

    /**
     * Translation applied at the start of draw; only computeOffset sets these, not the same-named
     * locals in buildArcPath.
     */
    private float offsetY;
    private float offsetX;
    private Rect textBounds;

    /**
     * Bounds of the curved text segment padded by 50 px; only its width and height are used after
     * buildArcPath.
     */
    private Rect shapeBounds;
    private Matrix shaderMatrix;
    private RectF pathBounds;

    private TextPaint borderPaint;
    private Path borderPath;
    /**
     * Scratch paint and path shared by every layer style, so drawStyleText resets all their
     * settings on each call.
     */
    TextPaint styleTextPaint;
    Path styledPath;

    public TextPathRenderer(TextMaterial target) {
        super(target);
        styleTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        styledPath = new Path();
        initPaints();

    }

    /**
     * Makes the material at least as large as the curved shape, never below the adjusted shape
     * size, e.g. shape 300 wide with adjusted width 350 gives 350.
     */
    private void fitSize() {
        float w = shapeBounds.width();
        float h = shapeBounds.height();
        float adjustWidth = Math.max(material.getAdjustShapeWidth(), w);
        float adjustHeight = Math.max(material.getAdjustShapeHeight(), h);
        material.setWidth(adjustWidth);
        material.setHeight(adjustHeight);
    }

    /**
     * With a null bitmap the paint is left as it is; callers clear the shader themselves in that
     * case.
     */
    private  void applyTexture(TextPaint fillPaint, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        String strText = material.getText().toString().trim();
        // Each pass replaces the shader, so the one left on the paint is built from the last
        // character's bounds; an empty trimmed text sets no shader at all.
        for (int i = 0; i < strText.length(); i++) {
            String s = String.valueOf(strText.charAt(i));
                fillPaint.getTextBounds(s, 0, 1, textBounds);
                float textHeight = textBounds.height();
                float bitmapHeight = bitmap.getHeight();
                Shader textShader = new BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
                shaderMatrix.reset();
                // Scales the bitmap so its height matches the glyph height, e.g. glyph 60 px over
                // bitmap 300 px gives 0.2.
                float ratio = textHeight / bitmapHeight;
                shaderMatrix.setScale(ratio, ratio);
                float offset = baselineOffset(fillPaint) -20;
                shaderMatrix.postTranslate(0, offset);
                textShader.setLocalMatrix(shaderMatrix);
                fillPaint.setShader(textShader);
        }
    }

    // 应用填充画笔
    private void applyFillPaint() {
        // 设置纹理
        // 填充画笔参数设置
        fillPaint.setTextSize(material.getTextSize());
        Bitmap textureBitmap = material.getTextureBitmap();
        if (textureBitmap != null) {
            applyTexture(fillPaint, textureBitmap);
        } else {
            fillPaint.setShader(null);
            fillPaint.setColor(material.getTextColor());
        }
        fillPaint.setAlpha(material.getTextAlpha());
        // A radius of 0 removes the shadow layer, so an alignment of NONE turns the shadow off.
        fillPaint.setShadowLayer(material.getShadowAlign() != TextDrawer.SHADOWALIGN.NONE ? material.getRadiusShadow() : 0,
                material.getDxShadow(), material.getDyShadow(), material.getShadowColor());
        fillPaint.setTypeface(material.getFont());
        fillPaint.setLetterSpacing(material.getLetterSpacing() + baseSpacing);

        // -0.25 is the horizontal skew used for the italic look here; the stroke and style paints
        // use the same value so the layers line up.
        fillPaint.setTextSkewX(material.isIncline() ? -0.25f : 0);
        fillPaint.setFakeBoldText(material.isBold());

        fillPaint.setUnderlineText(material.isUnderLine());


    }

    // 应用画笔
    private void applyPaints() {
        applyFillPaint();
        applyStrokePaint();
    }

    // 应用描边画笔
    private void applyStrokePaint() {
        strokePaint.setTextSkewX(material.isIncline() ? -0.25f : 0);
        strokePaint.setFakeBoldText(material.isBold());
        strokePaint.setStrokeWidth(material.getBorderWidth());
        strokePaint.setTextSize(material.getTextSize());


        Bitmap borderBitmap = material.getBorderBitmap();
        if (borderBitmap != null) {
            applyTexture(strokePaint, borderBitmap);
        } else {
            strokePaint.setShader(null);
            strokePaint.setColor(material.getBorderColor());
        }

        strokePaint.setLetterSpacing(material.getLetterSpacing() + baseSpacing);
        strokePaint.setTypeface(material.getFont());
        strokePaint.setAlpha(material.getBorderAlpha());
    }

    // 计算弧形参数
    private void computeArc() {
        // Order matters: the angles and circle need the text width and box from measureTextBox,
        // and updateCircleBounds overwrites arcRect, which measureTextBox had set to the text box.
        measureTextBox();
        float radius = computeArcDistance();
        float arc = computeAngles(radius);
        updateCircleBounds(radius);
        computeSteps(radius, arc);
    }

    /**
     * Changes arcRect, arcRectAlt and the angles in place, so it must follow a fresh computeArc; a
     * second call without one bends the arc again.
     */
    private void buildArcPath() {
        float dx = material.getCurveValue() * stepLeft;
        float dy = material.getCurveValue() * stepRight;
        float da = material.getCurveValue() * stepAngle;

        arcPath.reset();
        // Worked case: r 2600, text width 200 gives arc 4.41°, start 267.8°, sweep -4.41°,
        // stepAngle 3.55; curve 10 makes start 232.3° and sweep -75.4, drawn clockwise as 75.4°
        // and still centred on 270°, the top of the circle.
        if (material.getCurveValue() > 0) {
            arcRect.set(arcRect.left + dx, arcRect.top, arcRect.right - dx, arcRect.bottom - dy * 2);
            arcStart -= da;
            arcSweep -= da * 2;
            arcPath.arcTo(arcRect, arcStart, -arcSweep);
        } else {
            // Here the curve value is not positive, so dx and dy are zero or negative and the
            // upper circle's rectangle shrinks from the sides and top; the arc is centred on 90°,
            // the bottom of that circle, so the text bends the other way.
            arcRectAlt.set(arcRectAlt.left - dx, arcRectAlt.top - dy * 2, arcRectAlt.right + dx, arcRectAlt.bottom);
            arcStartLeft -= da;
            arcSweepLeft -= da * 2;
            arcPath.arcTo(arcRectAlt, arcStartLeft, -arcSweepLeft);
        }
        PathMeasure pathMeasure = new PathMeasure();
        pathMeasure.setPath(arcPath, false);
        pathLength = pathMeasure.getLength();

        textPath.reset();
        // Takes a text-width segment from the middle of the arc, e.g. length 500 and text 200 give
        // the range 150 to 350.
        float offsetPath = (pathLength - textWidth) / 2;
        pathMeasure.getSegment(offsetPath, offsetPath + textWidth, textPath, true);

        textPath.computeBounds(pathBounds, true);
        // The region, clipped to the segment's bounds, gives integer bounds for the curved text
        // line.
        clipRegion.setPath(textPath, new Region((int) pathBounds.left, (int) pathBounds.top, (int) pathBounds.right, (int) pathBounds.bottom));

        shapeBounds = clipRegion.getBounds();
        shapeBounds.set(shapeBounds.left - 50, shapeBounds.top - 50, shapeBounds.right + 50, shapeBounds.bottom + 50);
        // These locals move arcPath so the padded shape's top-left lands at the origin, e.g.
        // bounds (100, 2000, 400, 2200) give offsetX -100 and offsetY -2000.
        float offsetX = shapeBounds.width() / 2f - shapeBounds.centerX();
        float offsetY = shapeBounds.height() / 2f - shapeBounds.centerY();
        arcPath.offset(offsetX, offsetY);
    }

    private void measureTextBox() {
        //计算文字宽高
        String text = material.getText().toString();
        textWidth = fillPaint.measureText(text, 0, material.getText().length());
        textHeight = textHeightOf(fillPaint);

        Rect rect = measureTextBounds();
        // Despite the names, offsetY pads left and right and offsetX pads top and bottom, so the
        // box matches the advance width and full line height, e.g. width 200 over ink 190 adds 5
        // on each side.
        float offsetY = (textWidth - rect.width()) / 2;
        float offsetX = (textHeight - rect.height()) / 2;
        arcRect.set(rect.left - offsetY, rect.top - offsetX, (rect.right + offsetY), rect.bottom + offsetX);

    }

    /**
     * Turns the text width into the angle it covers on a circle of radius w, e.g. 200 / 2600 rad
     * is about 4.41°, centred on 270°, the top of the circle.
     */
    private float computeAngles(float w) {
        //计算文字边框所占角度
        float arc = (float) (textWidth / w * 180.0f / Math.PI);
        //计算文字基线所占角度
        arcStart = 270 - arc / 2;
        arcSweep = -arc;
        arcStartLeft = -arcStart;
        arcSweepLeft = arc;
        return arc;
    }

    // 以文字宽度为周长的圆的直径
    private float halfCircumference() {
        // Example: a text width of 314 gives about 100.
        return (float) (textWidth / Math.PI);
    }

    // 计算圆弧半径
    private float computeArcDistance() {
        // 设置基准点
        // 创建矩形区域的基准点
        PointF rectCenter = new PointF(
                arcRect.left + arcRect.width() / 2,
                arcRect.top + arcRect.height() / 2
        );
        // Despite its name this sums the box's centre y and centre x, so the circle centre sits
        // centre-x plus 2500 below the box centre and the returned radius equals that gap, e.g.
        // centre x 100 gives 2600.
        float diameter = arcRect.centerY() + arcRect.left + arcRect.width() / 2;
        centerPoint.set(rectCenter.x, diameter + 2500);
        // 计算径向距离
        return (float) Math.sqrt(Math.pow(rectCenter.x - centerPoint.x, 2) +
                Math.pow(rectCenter.y - centerPoint.y, 2));


    }

    // 计算调整步长
    private void computeSteps(float r, float arc) {
        // stepLeft and stepRight get the same value: the gap between the circle's diameter 2r and
        // halfCircumference, split into 100 steps.
        float halfCirc = halfCircumference();
        float diff = 2 * r - halfCirc;
        stepLeft = Math.abs(diff) / 100f;
        stepRight = Math.abs(halfCirc - 2 * r) / 100f;
        // One hundredth of the span between the text's arc and 359°.
        stepAngle = (359 - arc) / 100f;
    }

    @Override
    public void draw(Canvas canvas) {
        // The canvas is translated without save/restore, so the offset also applies to anything
        // the caller draws afterwards on this canvas.
        canvas.translate(offsetX, offsetY);
        if (material.isBorderEnabled()) {
            drawTextOnPath(strokePaint, canvas, arcPath);
        }

        drawTextOnPath(fillPaint, canvas, arcPath);
        drawStyles(canvas);
        drawStrokedPath(canvas);
    }

    private void drawStrokedPath(Canvas canvas) {
        // The line reuses fillPaint, so it takes the text's colour or texture, alpha and shadow.
        if (material.isDashedLine()) {
            strokePath.reset();
            PathMeasure pathMeasure = new PathMeasure();
            pathMeasure.setPath(arcPath, false);
            float length = pathMeasure.getLength();
            float offsetPath = (length - textWidth) / 2;
            pathMeasure.getSegment(offsetPath, offsetPath + textWidth, strokePath, true);

            fillPaint.setStyle(Paint.Style.STROKE);
            fillPaint.setStrokeWidth(10);
            canvas.drawPath(strokePath, fillPaint);
            // Restoring FILL matters because fillPaint draws the text again on the next frame.
            fillPaint.setStyle(Paint.Style.FILL);
        }
    }

    private void drawStyles(Canvas canvas) {
        List<StandardTextLayerStyle> layerStyles = material.getLayerStyles();
        // Styles are drawn in list order, each border before its text, so later styles cover
        // earlier ones.
        if (layerStyles == null) {
            return;
        }

        for (int i = 0; i < layerStyles.size(); i++) {
            StandardTextLayerStyle layerStyle = layerStyles.get(i);
            drawStyleBorder(canvas, layerStyle);
            drawStyleText(canvas,layerStyle);
        }
    }

    private void drawStyleText(Canvas canvas, StandardTextLayerStyle layerStyle) {
        styleTextPaint.setTextSize(material.getTextSize());
        styleTextPaint.setLetterSpacing(material.getLetterSpacing() + baseSpacing);
        styleTextPaint.setTextSkewX(material.isIncline() ? -0.25f : 0);
        // Fake bold is dropped while italic is on, unlike the main fill and stroke paints.
        styleTextPaint.setFakeBoldText(material.isBold() && !material.isIncline());


        Bitmap texture = layerStyle.getTexture();
        if (texture != null) {
            applyTexture(styleTextPaint, texture);
        } else {
            styleTextPaint.setShader(null);
            styleTextPaint.setColor(layerStyle.getTextColor());
        }

        if (layerStyle.getShadowAlign() != TextDrawer.SHADOWALIGN.NONE) {

            styleTextPaint.setShadowLayer(layerStyle.getRadiusShadow(), layerStyle.getDxShadow(), layerStyle.getDyShadow(), layerStyle.getShadowColor());

        } else {
            // The shadow is cleared explicitly because styleTextPaint is shared and would
            // otherwise keep the previous style's shadow.
            styleTextPaint.clearShadowLayer();
        }


        styleTextPaint.setTypeface(material.getFont());
        styleTextPaint.setAlpha(layerStyle.getTextAlpha());
        styledPath.reset();
        // Copying arcPath keeps the base path unchanged while each style is drawn at its own
        // offset.
        styledPath.set(arcPath);
        styledPath.offset(layerStyle.getOffsetX(), layerStyle.getOffsetY());
        drawTextOnPath(styleTextPaint, canvas, styledPath);
    }

    // 在路径上绘制文字
    private void drawTextOnPath(TextPaint textPaint, Canvas canvas, Path path) {
        String text = material.getText().toString().trim();
        // Starts where the centred segment in buildArcPath starts, so the glyphs sit on the middle
        // of the arc.
        float currentDistance = (pathLength - textWidth) / 2.0f; // 动态初始距离
        // Shifts the baseline so the glyphs' vertical centre lies on the path, e.g. ascent -40 and
        // descent 10 give +15.
        float yOffset = -baselineOffset(textPaint); // 计算垂直偏移

        pathMeasure.setPath(path, false);

        for (int i = 0; i < text.length(); i++) {
            String charStr = String.valueOf(text.charAt(i));
            textPaint.getTextWidths(charStr, charWidthCache);
            // Advance width of one character, used to step along the path after drawing it.
            float charWidth = charWidthCache[0];

            // 获取路径位置和切线方向
            pathMeasure.getPosTan(currentDistance, positionCache, tangentCache);

            // 计算旋转角度
            float radians = (float) Math.atan2(tangentCache[1], tangentCache[0]);
            float degrees = (float) Math.toDegrees(radians);

            // 应用变换并绘制
            canvas.save();
            canvas.translate(positionCache[0], positionCache[1]);
            canvas.rotate(degrees);
            canvas.drawText(charStr, 0, yOffset, textPaint);
            canvas.restore();

            // 更新下一个字符位置
            currentDistance += charWidth;
        }
    }


    private void drawStyleBorder(Canvas canvas, StandardTextLayerStyle layerStyle) {
        if (!layerStyle.isUseBorder()) {
            return;
        }
        // 设置描边参数
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setTextSkewX(material.isIncline() ? -0.25f : 0);
        borderPaint.setFakeBoldText(material.isBold() && !material.isIncline());
        borderPaint.setTextSize(material.getTextSize());
        borderPaint.setStrokeWidth(layerStyle.getBorderWidth());
        borderPaint.setLetterSpacing(material.getLetterSpacing() + baseSpacing);

        // 应用纹理或颜色
        Bitmap texture = layerStyle.getBorderTexture();
        if (texture != null) {
            applyTexture(borderPaint, texture);
        } else {
            borderPaint.setShader(null); // 重要！防止复用旧Shader
            borderPaint.setColor(layerStyle.getBorderColor());
        }

        // 设置透明度和字体
        borderPaint.setAlpha(layerStyle.getBorderAlpha());
        borderPaint.setTypeface(material.getFont());

        // 复制原始路径并应用偏移
        borderPath.reset();
        borderPath.set(arcPath);
        borderPath.offset(layerStyle.getOffsetX(), layerStyle.getOffsetY());

        // 在路径上绘制文字
        drawTextOnPath(borderPaint, canvas, borderPath);
    }

    /**
     * Midpoint of ascent and descent, usually negative because ascent is above the baseline.
     */
    private float baselineOffset(TextPaint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return (metrics.descent + metrics.ascent) / 2;
    }

    /**
     * Full line height from top to bottom, including extra space past the ascent and descent.
     */
    private float textHeightOf(TextPaint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.bottom - metrics.top;
    }

    /**
     * Ink bounds of the untrimmed text relative to its baseline origin, in a new Rect on each
     * call.
     */
    private Rect measureTextBounds() {
        CharSequence text = material.getText();
        Rect bounds = new Rect();
        fillPaint.getTextBounds(text.toString(), 0, text.length(), bounds);
        return bounds;
    }

    private void initPaints() {
        // 初始化文字画笔
        fillPaint = new TextPaint();
        fillPaint.setAntiAlias(true);

        arcPath = new Path();      // 希望绘制的曲线路径
        textPath = new Path();      // 文字区域路径

        arcRect = new RectF();     // 文字区域包围盒
        arcRectAlt = new RectF();  // 反向弧形的绘制区域
        shapeBounds = new Rect();

        centerPoint = new PointF();


        // The stroke paint is set to STROKE once here; applyStrokePaint never changes its style.
        strokePaint = new TextPaint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);//绘制外边线

        textBounds = new Rect();
        shaderMatrix = new Matrix(); // Shader矩阵


        pathMeasure = new PathMeasure();
        positionCache = new float[2];
        tangentCache = new float[2];
        charWidthCache = new float[1];

        // 应用所有画笔设置
        applyPaints();
        // 计算弧形参数
        computeArc();
        // The objects from here on are not used by applyPaints or computeArc; buildArcPath needs
        // clipRegion and pathBounds, so it can only run once construction is done.
        matrix = new Matrix();

        strokePath = new Path();
        clipRegion = new Region();
        pathBounds = new RectF();

        borderPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        borderPath = new Path();


    }

    /**
     * arcRect becomes the circle of radius r around centerPoint, and arcRectAlt an equal circle
     * directly above that touches it at its top point; with r = centre x + 2500 that point is the
     * text box centre.
     */
    private void updateCircleBounds(float intervalAR) {
        arcRect.set(centerPoint.x - intervalAR, centerPoint.y - intervalAR,
                centerPoint.x + intervalAR, centerPoint.y + intervalAR);
        arcRectAlt.set(centerPoint.x - intervalAR, centerPoint.y - 3 * intervalAR,
                centerPoint.x + intervalAR, centerPoint.y - intervalAR);
    }

    @Override
    public void writeAnimType(TextMaterialMeo textMaterialMeo) {

    }

    @Override
    public void updateTiming() {

    }

    @Override
    public void loadAnimType(TextMaterialMeo textMaterialMeo) {
        // Only the paints and arc fields are rebuilt here; arcPath, size and offsets change only
        // in refresh.
        refreshCharStyles();
    }

    @Override
    public void changeEndTime(long l) {

    }

    @Override
    public void changeStartTime(long l) {

    }

    @Override
    public void applyAlpha(PlayOptions playOptions) {

    }

    @Override
    public void refreshCharStyles() {
        applyPaints();
        computeArc();
    }

    @Override
    public void refresh() {
        // Each step needs the previous one: the path needs fresh arc fields, fitSize needs
        // shapeBounds from the path, and computeOffset needs the size set by fitSize.
        applyPaints();
        computeArc();
        buildArcPath();
        fitSize();
        computeOffset();
        material.refreshShape();
    }

    @Override
    public TextPathRenderer copy(TextMaterial textMaterial) {
        return new TextPathRenderer(textMaterial);
    }

    public void computeOffset() {

        Rect boundsRect = new Rect(0, 0, (int) material.getWidth(), (int) material.getHeight());
        Rect outRect = new Rect();
        int gravity = material.getHorTextGravity() | material.getVerTextGravity();
        // Places a box of the shape's size inside the material by gravity, e.g. a 300×100 shape
        // centred in 400×200 lands at (50, 50); fitSize ensures it fits.
        Gravity.apply(gravity, shapeBounds.width(), shapeBounds.height(), boundsRect, outRect);
        offsetX = outRect.left + material.getOffsetX();
        offsetY = outRect.top + material.getOffsetY();
    }
}

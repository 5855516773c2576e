/*
 * Animates and draws one character of an animated text, plus any number of per-layer styles
 * (CharStyle) for that same character. On each frame the caller is expected to call onPreDraw with
 * the current time: it seeks the attached ValueAnimators to a play time derived from the owning
 * AnimText's start and end times, or asks AnimText to reset the state, and then copies the
 * resulting fields into the Paint. drawShadow, drawTextBorder and drawText each set up a Paint and
 * draw the glyph at x/y plus offsets. Textures replace the fill or border color through setShader,
 * which scales a bitmap to the glyph height.
 */
package mobi.alriro.animtext;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.animtext.mementos.AnimTextType;
import mobi.alriro.lib.instatextview.text.TextDrawer;

import app.player.GlobalConfig;

/**
 * 一个汉字的动画管理类
 */
public class CharAnim {
    /**
     * Owner of this character; onPreDraw reads its startTime/endTime and calls its
     * ini*CharAnimState methods to put this object into its start or default state.
     */
    private AnimText animText;
    private Paint shadowPaint;
    private CharSequence aChar;//一个文字

    /**
     * Colors are ARGB ints; alpha and borderAlpha (0-255) are applied after the color or shader at
     * draw time, so they win over the color's own alpha.
     */
    private int shadowColor = 0, borderColor = Color.WHITE, color, alpha, borderAlpha = 255;
    /**
     * The glyph is drawn at (x + offsetx, y + offsety); offsetSize is added to size for the border
     * and in onPreDraw; a blurRadius above 0 becomes a blur mask of 10 * blurRadius.
     */
    private float size, skew, rotate, x, y, offsetx, offsety, offsetSize, scaleSize, radiusShadow, blurRadius;
    private float scaleX = 1;//文字在X方向放大缩小即字体的宽向拉伸显示
    private TextDrawer.SHADOWALIGN shadowAlign = TextDrawer.SHADOWALIGN.NONE;
    /**
     * Shadow offset in pixels, passed with radiusShadow and shadowColor to Paint.setShadowLayer in
     * drawShadow; the constructor sets both to 8.
     */
    private int dxShadow, dyShadow;
    /**
     * These animators are never started here; onPreDraw seeks each one with setCurrentPlayTime, so
     * the animation follows the supplied clock.
     */
    private List<ValueAnimator> startAnimators;
    private List<ValueAnimator> endAnimators;
    /**
     * Lengths of the entry and exit phases, in the same time unit as the currentTime passed to
     * onPreDraw and the AnimText times.
     */
    private long startAnimDuration, endAnimDuration;
    //文字不同粗体是通过加粗来实现的
    private boolean fakeBoldText;
    private boolean underLine;
    private boolean dashedLine;
    /**
     * Stroke width of the outline; it is only copied into sideTracesPaint by the constructor and
     * by drawTextBorder, so changes show on the next border draw.
     */
    private float sideTracesWidthPX;//描边相关 边框宽度
    /**
     * Stroke-only paint with round caps and joins, so drawing text with it traces an outline
     * around the glyph instead of filling it.
     */
    private Paint sideTracesPaint;
    private Paint paint;
    /**
     * drawTextBorder draws nothing unless this is true.
     */
    private boolean isUseBorder = false;
    private Typeface typeface;
    private boolean foreverLoopAnim;//循环播放的动画，默认为false
    /**
     * Color string parsed with Color.parseColor on every draw; when non-null it replaces color,
     * and a string that parseColor rejects throws IllegalArgumentException.
     */
    private String colorGradual;
    /**
     * When set, drawText fills the glyph through a BitmapShader of this bitmap instead of a solid
     * color; borderTexture does the same for the outline.
     */
    private Bitmap textureBitmap;//文字纹理图片
    private Bitmap borderTexture;

    public List<CharStyle> getStyleList() {
        return styleList;
    }

    /**
     * One CharStyle per call to addStyleChar; each has its own paints, animators and offsets, but
     * shares this CharAnim's x/y position.
     */
    public List<CharStyle> styleList;//不同文字有不同样式
    //为true时每次刷新都将文字初始化为默认状态
    private boolean isDefaultState = false;
    /**
     * Read from GlobalConfig once, when the instance is created.
     */
    private Context context = GlobalConfig.context;

    /**
     * Sets defaults: a 35 px black round-joined outline, and shadow radius 11 with an offset of
     * (8, 8). Both animator lists are created here and are only ever cleared later.
     */
    public CharAnim(CharSequence aChar, AnimText animText) {
        this.aChar = aChar;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Style.FILL);

        startAnimators = new ArrayList<ValueAnimator>();
        endAnimators = new ArrayList<ValueAnimator>();

        this.animText = animText;
        radiusShadow = 11;
        dxShadow = 8;
        dyShadow = 8;
        sideTracesWidthPX = 35;//默认描边宽度
        sideTracesPaint = new Paint();
        sideTracesPaint.setStrokeCap(Cap.ROUND);//设置线帽为圆头
        sideTracesPaint.setStrokeJoin(Join.ROUND);
        sideTracesPaint.setAntiAlias(true);
        sideTracesPaint.setStyle(Style.STROKE);
        sideTracesPaint.setColor(Color.BLACK);
        sideTracesPaint.setStrokeWidth(sideTracesWidthPX);
        styleList = new ArrayList<>();
    }

    /**
     * Only records the animator; it plays when onPreDraw seeks it during the exit phase.
     */
    public void addEndAnim(ValueAnimator a) {
        this.endAnimators.add(a);
    }

    /**
     * Only records the animator; it plays when onPreDraw seeks it during the entry phase.
     */
    public void addStartAnim(ValueAnimator a) {
        this.startAnimators.add(a);
    }


    //根据图层样式添加一个单字样式
    public void addStyleChar(StandardTextLayerStyle style) {
        // Copies one layer style into a new CharStyle for this character; the style is appended,
        // so calling this twice with the same style gives two entries.
        CharStyle charStyle = new CharStyle(aChar);
        charStyle.setTextSize(style.getTextSize());
        charStyle.setTextColor(style.getTextColor());
        charStyle.setTextAlpha(style.getTextAlpha());
        charStyle.setBorderWidth(style.getBorderWidth());
        charStyle.setBorderColor(style.getBorderColor());
        charStyle.setBorderAlpha(style.getBorderAlpha());
        charStyle.setUseBorder(style.isUseBorder());
        charStyle.setShadowAlign(style.getShadowAlign());
        charStyle.setShadowLayer(style.getRadiusShadow(), style.getDxShadow(), style.getDyShadow(), style.getShadowColor());
        charStyle.setOffsetX(style.getOffsetX());
        charStyle.setOffsetY(style.getOffsetY());
        // The typeface comes from this CharAnim, not from the layer style, so setTypeface must be
        // called before this for the style to get it.
        charStyle.setTypeface(getTypeface());
        charStyle.setBoldIncline(style.isBold(), style.isIncline());
        charStyle.setTextSpaceOffset(style.getTextSpaceOffset());
        charStyle.setLineSpaceOffset(style.getLineSpaceOffset());
        styleList.add(charStyle);
    }

    /**
     * The lists are emptied but kept, so the null checks in onPreDraw still pass and an empty list
     * just seeks nothing.
     */
    public void clearAnimators() {
        this.startAnimators.clear();
        this.endAnimators.clear();
    }

    public void clearLayerStyle() {
        styleList.clear();
    }

    /**
     * Draws the glyph once more with a shadow layer on the shared fill paint; with
     * SHADOWALIGN.NONE nothing is drawn.
     */
    public void drawShadow(Canvas canvas) {
        if (shadowAlign == TextDrawer.SHADOWALIGN.NONE)
            return;
        float dx = x + offsetx;
        float dy = y + offsety;
        // Drops any texture shader left over from drawText, so the shadow pass uses the paint
        // color.
        paint.setShader(null);
        // The shadow layer stays on the paint until drawText clears it with a zero-radius layer.
        paint.setShadowLayer(radiusShadow, dxShadow, dyShadow, shadowColor);
        canvas.drawText(aChar, 0, aChar.length(), dx, dy, paint);
    }

    /**
     * Fills the glyph at plain size; unlike drawTextBorder it does not add offsetSize, so a
     * positive offsetSize makes the outline larger than the fill.
     */
    public void drawText(Canvas canvas) {
        float dx = x + offsetx;
        float dy = y + offsety;
        paint.setTextSize(size);
        paint.setStyle(Style.FILL);
        // Clears the shadow set by drawShadow on the same paint, so the fill itself is drawn
        // without a shadow.
        paint.setShadowLayer(0, 0, 0, 0);
        paint.setTypeface(typeface);
        paint.setTextSkewX(skew);
        paint.setFakeBoldText(fakeBoldText);
        // A texture takes priority over color and colorGradual; otherwise colorGradual, when set,
        // overrides color.
        if (textureBitmap != null) {
            setShader(aChar, paint, textureBitmap, dx, dy);
        } else {
            paint.setShader(null);
            paint.setColor(color);
            if (colorGradual != null) {
                paint.setColor(Color.parseColor(colorGradual));
            }
        }
        // Applied after setColor/setShader because setColor also replaces the paint's alpha.
        paint.setAlpha(alpha);
        canvas.drawText(aChar, 0, aChar.length(), dx, dy, paint);
    }

    /**
     * Outlines the glyph with sideTracesPaint; every paint property is reset here, so it does not
     * depend on what onPreDraw or the other draw calls left behind.
     */
    public void drawTextBorder(Canvas canvas) {
        if (isUseBorder) { //有边框样式
            float dx = x + offsetx;
            float dy = y + offsety;
            // Outline size includes offsetSize: with size 60 and offsetSize 4 the outline is laid
            // out at 64.
            sideTracesPaint.setTextSize(size + offsetSize);
            sideTracesPaint.setColor(borderColor);
            sideTracesPaint.setTextSkewX(skew);
            sideTracesPaint.setTextScaleX(scaleX);
            sideTracesPaint.setStrokeWidth(sideTracesWidthPX);
            sideTracesPaint.setFakeBoldText(fakeBoldText);
            sideTracesPaint.setTypeface(typeface);
            if (borderTexture != null) {
                setShader(aChar, sideTracesPaint, borderTexture, dx, dy);
            } else {
                sideTracesPaint.setShader(null);
                sideTracesPaint.setColor(borderColor);
            }
            // Set after color or shader so borderAlpha is not overwritten by setColor.
            sideTracesPaint.setAlpha(borderAlpha);
            // blurRadius is scaled by 10, so 0.5 gives a 5 px blur; at 0 or below the previous
            // mask filter is removed.
            if (blurRadius > 0) {
                sideTracesPaint.setMaskFilter(new BlurMaskFilter(10 * blurRadius, Blur.NORMAL));
            } else {
                sideTracesPaint.setMaskFilter(null);
            }
            canvas.drawText(aChar, 0, aChar.length(), dx, dy, sideTracesPaint);
        }
    }

    public int getAlpha() {
        return alpha;
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public int getBorderAlpha() {
        return borderAlpha;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getColor() {
        return color;
    }

    public String getColorGradual() {
        return colorGradual;
    }

    public int getDxShadow() {
        return dxShadow;
    }

    public int getDyShadow() {
        return dyShadow;
    }

    public long getEndAnimDuration() {
        return endAnimDuration;
    }

    public float getOffsetSize() {
        return offsetSize;
    }

    public float getOffsetx() {
        return offsetx;
    }

    public float getOffsety() {
        return offsety;
    }

    /**
     * This is the same paint that onPreDraw and the draw methods change on every frame, so callers
     * see the current frame's state.
     */
    public Paint getPaint() {
        return paint;
    }

    public float getRadiusShadow() {
        return radiusShadow;
    }

    public float getRotate() {
        return rotate;
    }

    public float getScaleSize() {
        return scaleSize;
    }

    public float getScaleX() {
        return scaleX;
    }

    public TextDrawer.SHADOWALIGN getShadowAlign() {
        return shadowAlign;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public float getSize() {
        return size;
    }

    public long getStartAnimDuration() {
        return startAnimDuration;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public CharSequence getaChar() {
        return aChar;
    }

    public boolean isForeverLoopAnim() {
        return foreverLoopAnim;
    }

    public boolean isUseBorder() {
        return isUseBorder;
    }

    /**
     * Maps the absolute time to a phase: forced default state, entry (seek start animators), far
     * from the end (default state), or exit (seek end animators). Afterwards it copies the fields
     * into the fill paint.
     */
    public void onPreDraw(long currentTime) {
        long animStartTime = animText.startTime;
        long animEndTime = animText.endTime;
        // Elapsed time since the text started, and distance to its end in either direction: with
        // start 1000, end 5000 and current 4800 this gives 3800 and 200.
        long startAnimCurrentTime = currentTime - animStartTime;
        long endAnimCurrentTime = Math.abs(animEndTime - currentTime);
        long textShowTime = animText.getEndTime() - animText.getStartTime();
        // A looping text stays in the entry phase for its whole lifetime; otherwise it stays there
        // only for startAnimDuration after the start.
        if (!foreverLoopAnim) {
            textShowTime = startAnimDuration;
        }
        //用动画的进入和退出周期来绘制该文字的显示状态
        if (isDefaultState) {
            // The default-state flag overrides every time-based branch.
            animText.iniDefaultCharAnimState(this);
        } else if (startAnimators != null && startAnimCurrentTime <= textShowTime) {//开始动画
            // The flag stays true only if every animator was skipped, either because it had not
            // reached its delay or, when looping, because it was outside its window.
            boolean startAnimFinished = true;//默认动画都结束了
            for (ValueAnimator valueAnimator : startAnimators) {
                if (foreverLoopAnim) {
                    long startDelay = valueAnimator.getStartDelay();
                    long duration = valueAnimator.getDuration();
                    // Elapsed time is wrapped into the current loop period, then the delay is
                    // removed: with startAnimDuration 1000, elapsed 2350 and delay 100 this gives
                    // 2350 - 2000 - 100 = 250. This relies on integer division.
                    long currentAnimTime = startAnimCurrentTime - startAnimCurrentTime / startAnimDuration
                            * startAnimDuration - startDelay;
                    // Skipped if the wrapped time falls before the delay or after the animator's
                    // duration, so the property keeps its last value.
                    if (currentAnimTime < 0 || currentAnimTime > duration) {
                        continue;//还未到动画播放时间或者已经结束
                    }
                    valueAnimator.setCurrentPlayTime(currentAnimTime);
                } else {
                    // Without looping the elapsed time is used directly after the delay; values
                    // past the animator's duration are passed to setCurrentPlayTime as they are.
                    long time = startAnimCurrentTime - valueAnimator.getStartDelay();
                    if (time < 0) {
                        continue;
                    }
                    valueAnimator.setCurrentPlayTime(time);
                }
                startAnimFinished = false;//还有动画未结束
            }
            // When no start animator was seeked this frame, AnimText puts the character into its
            // start state.
            if (startAnimFinished) {//没有正在播放的开始动画时，初始化文字的开始动画状态
                animText.iniStartCharAnimState(this);
            }
        } else if (startAnimators != null && endAnimCurrentTime > endAnimDuration) {
            // Because the lists are never null, this branch runs whenever the current time is more
            // than endAnimDuration away from endTime and the entry phase is over, leaving the
            // character in its default state.
            animText.iniDefaultCharAnimState(this);
        } else if (endAnimators != null && endAnimCurrentTime <= endAnimDuration) {//结束动画
            // Exit phase: play time counts up as the end approaches. With endAnimDuration 500, a
            // distance of 200 and a delay of 100, the time is 500 - 200 - 100 = 200.
            for (ValueAnimator valueAnimator : endAnimators) {
                long time = endAnimDuration - endAnimCurrentTime - valueAnimator.getStartDelay();
                if (time < 0) {
                    continue;//还未播放动画
                }
                valueAnimator.setCurrentPlayTime(time);
            }
        }
        // Copies the fields, possibly just changed by the animators or the ini* calls above, into
        // the fill paint for this frame.
        paint.setTextSkewX(skew);
        paint.setFakeBoldText(fakeBoldText);
        paint.setColor(color);
        if (colorGradual != null) {
            paint.setColor(Color.parseColor(colorGradual));
        }
        // Here the fill paint gets size + offsetSize, but drawText sets the size back to plain
        // size before drawing.
        paint.setTextSize(size + offsetSize);
        paint.setAlpha(alpha);
        paint.setTextScaleX(scaleX);
        if (blurRadius > 0) {
            // BlurMaskFilter creation is guarded, so a failure only prints a trace and keeps the
            // previous mask filter.
            try {
                paint.setMaskFilter(new BlurMaskFilter(10 * blurRadius, Blur.NORMAL));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            paint.setMaskFilter(null);
        }
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
    }

    /**
     * Italic is faked with a -0.25 horizontal skew, and bold with fake bold text; the four
     * branches cover every combination of the two flags.
     */
    public void setBoldIncline(boolean bold, boolean incline) {
        if (bold && incline) {
            this.skew = -0.25f;
            fakeBoldText = true;
        } else if (incline) {
            this.skew = -0.25f;
            fakeBoldText = false;
        } else if (bold) {
            this.skew = 0;
            fakeBoldText = true;
        } else {
            this.skew = 0;
            fakeBoldText = false;
        }
    }

    public void setBorderAlpha(int borderAlpha) {
        this.borderAlpha = borderAlpha;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setBorderTexture(Bitmap borderTexture) {
        this.borderTexture = borderTexture;
    }

    /**
     * Stores the width only; drawTextBorder copies it into sideTracesPaint on the next border
     * draw.
     */
    public void setBorderWidth(float borderWidth) {
        this.sideTracesWidthPX = borderWidth;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setColorGradual(String colorGradual) {
        this.colorGradual = colorGradual;
    }

    public void setDefaultState(boolean defaultState) {
        isDefaultState = defaultState;
    }

    public void setDxShadow(int dxShadow) {
        this.dxShadow = dxShadow;
        // Re-passes the current alignment, which setPaintShadowLayer just stores; the shadow
        // values are applied in drawShadow.
        setPaintShadowLayer(shadowAlign);
    }

    public void setDyShadow(int dyShadow) {
        this.dyShadow = dyShadow;
        setPaintShadowLayer(shadowAlign);
    }

    public void setEndAnimDuration(long endAnimDuration) {
        this.endAnimDuration = endAnimDuration;
    }

    public void setForeverLoopAnim(boolean foreverLoopAnim) {
        this.foreverLoopAnim = foreverLoopAnim;
    }

    public void setOffsetSize(float offsetSize) {
        this.offsetSize = offsetSize;
    }

    public void setOffsetx(float offsetx) {
        this.offsetx = offsetx;
    }

    public void setOffsety(float offsety) {
        this.offsety = offsety;
    }

    /**
     * Only records the alignment; NONE makes drawShadow draw nothing.
     */
    public void setPaintShadowLayer(TextDrawer.SHADOWALIGN shadowAlign) {
        this.shadowAlign = shadowAlign;
    }

    public void setRadiusShadow(float radiusShadow) {
        this.radiusShadow = radiusShadow;
        setPaintShadowLayer(shadowAlign);
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public void setScaleSize(float scaleSize) {
        this.scaleSize = scaleSize;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    /**
     * Reused by every setShader call so no Matrix or Rect is allocated per draw; a new
     * BitmapShader is still created each time.
     */
    private final Matrix translateMatrix = new Matrix();
    private final Rect bound = new Rect();

    /**
     * Gives the paint a texture shader sized so the bitmap height matches the glyph height,
     * anchored at the glyph's top-left. It does nothing for a null texture or empty text.
     */
    public void setShader(CharSequence aChar, Paint paint, Bitmap texture, float dx, float dy) {
        if (texture == null) {
            return;
        }
        String text = aChar.toString();
        if (text.length() < 1) {
            return;
        }
        // Only the first character's bounds are measured, so a longer string is textured at the
        // first glyph's height.
        paint.getTextBounds(text, 0, 1, bound);
        float charHeight = bound.height();
        // With a glyph 50 px tall and a 200 px texture, the scale is 0.25.
        float scale = charHeight / texture.getHeight();
        // MIRROR tiling means areas outside the scaled bitmap show reflected copies instead of
        // stretched edge pixels.
        BitmapShader shader = new BitmapShader(texture, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
        translateMatrix.reset();
        translateMatrix.setScale(scale, scale);
        // Scaling is applied before translating, so the offset stays in screen pixels; dy is the
        // baseline, so dy - charHeight is about the glyph's top.
        translateMatrix.postTranslate(dx, dy - charHeight);
        shader.setLocalMatrix(translateMatrix);
        paint.setShader(shader);
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        setPaintShadowLayer(shadowAlign);
    }

    /**
     * Also pushes the size into the fill paint at once; paint is created in the constructor, so
     * the null check is always satisfied after construction.
     */
    public void setSize(float size) {
        this.size = size;
        if (paint != null) {
            paint.setTextSize(size);
        }
    }

    public void setSkew(float skew) {
        this.skew = skew;
    }

    public void setStartAnimDuration(long startAnimDuration) {
        this.startAnimDuration = startAnimDuration;
    }

    public void setTextTexture(Bitmap textMapBitmap) {
        this.textureBitmap = textMapBitmap;
    }

    /**
     * Updates both paints immediately; the draw methods also set the typeface again on every call.
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        paint.setTypeface(typeface);
        sideTracesPaint.setTypeface(typeface);
        setPaintShadowLayer(shadowAlign);
    }

    public void setUseBorder(boolean useBorder) {
        isUseBorder = useBorder;
        setPaintShadowLayer(shadowAlign);
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setaChar(CharSequence aChar) {
        this.aChar = aChar;
    }

    /**
     * 单字样式
     */
    public class CharStyle {

        /**
         * Each style keeps its own fill and stroke paints, so several styles of one character can
         * be drawn with different settings in the same frame.
         */
        AnimTextType animTextType;
        Paint textPaint;
        Paint strokePaint;
        private float blurRadius;

        private Bitmap textureBitmap;
        private Bitmap borderTexture;

        private String colorGradual;

        private long startAnimDuration, endAnimDuration;
        private boolean foreverLoopAnim;

        private List<ValueAnimator> charStyleStartAnimators;
        private List<ValueAnimator> charStyleEndAnimators;
        /**
         * Extra displacement added on top of offsetX/offsetY at every draw, kept apart from the
         * fixed layer offsets.
         */
        float shakeOffsetX, shakeOffsetY;
        private float scaleSize;

        /**
         * Style values copied from a layer style by addStyleChar; the draw methods read them
         * directly instead of the enclosing CharAnim's fields.
         */
        float textSize;
        float borderWidth;
        int borderColor;
        int borderAlpha;
        int shadowColor;
        float radiusShadow;
        float offsetX;
        float offsetY;
        float skew;
        int textSpaceOffset;
        int lineSpaceOffset;
        int textColor;
        int textAlpha;
        boolean incline;
        boolean bold;
        boolean underLine;
        boolean dashedLine;
        boolean isUseBorder;
        private float offsetSize;
        TextDrawer.SHADOWALIGN shadowAlign;
        int dxShadow;
        int dyShadow;

        private Typeface typeface;
        private boolean isDefaultState = false;
        CharSequence aChar;

        /**
         * The stroke width starts from the enclosing CharAnim's sideTracesWidthPX at the time the
         * style is created; later changes there do not reach this paint.
         */
        public CharStyle(CharSequence aChar) {
            isUseBorder = false;
            shadowAlign = TextDrawer.SHADOWALIGN.NONE;
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStrokeCap(Cap.ROUND);//设置线帽为圆头
            strokePaint.setStrokeJoin(Join.ROUND);
            strokePaint.setStyle(Style.STROKE);
            strokePaint.setColor(Color.BLACK);
            strokePaint.setStrokeWidth(sideTracesWidthPX);
            this.aChar = aChar;
            charStyleStartAnimators = new ArrayList<>();
            charStyleEndAnimators = new ArrayList<>();
        }

        public void addEndAnim(ValueAnimator a) {
            this.charStyleEndAnimators.add(a);
        }

        public void addStartAnim(ValueAnimator a) {
            this.charStyleStartAnimators.add(a);
        }

        public void clearAnimators() {
            this.charStyleStartAnimators.clear();
            this.charStyleEndAnimators.clear();
        }

        /**
         * Same as CharAnim.drawShadow, but with this style's shadow values and offsets.
         */
        public void drawShadow(Canvas canvas) {
            if (shadowAlign == TextDrawer.SHADOWALIGN.NONE)
                return;
            // The position comes from the enclosing CharAnim's x/y, so every style of one
            // character moves with it.
            float dx = x + offsetX + shakeOffsetX;
            float dy = y + offsetY + shakeOffsetY;
            textPaint.setShader(null);
            textPaint.setShadowLayer(radiusShadow, dxShadow, dyShadow, shadowColor);
            canvas.drawText(aChar, 0, aChar.length(), dx, dy, textPaint);
        }

        /**
         * Fills the glyph at textSize, without offsetSize, using the same
         * texture-then-gradient-then-color priority as the enclosing class.
         */
        public void drawText(Canvas canvas) {
            float dx = x + offsetX + shakeOffsetX;
            float dy = y + offsetY + shakeOffsetY;
            textPaint.setShadowLayer(0, 0, 0, 0);
            textPaint.setTypeface(typeface);
            textPaint.setTextSize(textSize);
            if (textureBitmap != null) {
                setShader(aChar, textPaint, textureBitmap, dx, dy);
            } else {
                textPaint.setShader(null);
                textPaint.setColor(textColor);
                if (colorGradual != null) {
                    textPaint.setColor(Color.parseColor(colorGradual));
                }
            }
            // Alpha is set after the color for the same reason as in CharAnim.drawText; bold and
            // skew come from this style.
            textPaint.setAlpha(textAlpha);
            textPaint.setFakeBoldText(bold);
            textPaint.setTextSkewX(skew);
            canvas.drawText(aChar, 0, aChar.length(), dx, dy, textPaint);
        }

        /**
         * Outlines the glyph with this style's width, color and alpha. Text scale X and fake bold,
         * however, are read from the enclosing CharAnim.
         */
        public void drawTextBorder(Canvas canvas) {
            if (isUseBorder) { //有边框样式
                float dx = x + offsetX + shakeOffsetX;
                float dy = y + offsetY + shakeOffsetY;
                strokePaint.setTextSize(textSize + offsetSize);
                strokePaint.setTextSkewX(skew);
                strokePaint.setTextScaleX(scaleX);
                strokePaint.setStrokeWidth(borderWidth);
                strokePaint.setFakeBoldText(fakeBoldText);
                strokePaint.setTypeface(typeface);
                if (blurRadius > 0) {
                    // Same 10x blur scaling as the enclosing class, here set before the shader and
                    // color.
                    strokePaint.setMaskFilter(new BlurMaskFilter(10 * blurRadius, Blur.NORMAL));
                } else {
                    strokePaint.setMaskFilter(null);
                }
                if (borderTexture != null) {
                    setShader(aChar, strokePaint, borderTexture, dx, dy);
                } else {
                    strokePaint.setShader(null);
                    strokePaint.setColor(borderColor);
                }
                strokePaint.setAlpha(borderAlpha);
                canvas.drawText(aChar, 0, aChar.length(), dx, dy, strokePaint);
            }
        }

        public float getBlurRadius() {
            return blurRadius;
        }

        public Bitmap getBorderTexture() {
            return borderTexture;
        }

        public String getColorGradual() {
            return colorGradual;
        }

        public long getEndAnimDuration() {
            return endAnimDuration;
        }

        public float getOffsetSize() {
            return offsetSize;
        }

        public float getScaleSize() {
            return scaleSize;
        }

        public float getShakeOffsetX() {
            return shakeOffsetX;
        }

        public float getShakeOffsetY() {
            return shakeOffsetY;
        }

        public long getStartAnimDuration() {
            return startAnimDuration;
        }

        public Paint getTextPaint() {
            return textPaint;
        }

        public Bitmap getTextureBitmap() {
            return textureBitmap;
        }

        public boolean isForeverLoopAnim() {
            return foreverLoopAnim;
        }

        /**
         * Same phase logic as CharAnim.onPreDraw, applied to this style's own animators, durations
         * and loop flag; the style passed in is the one that AnimText resets.
         */
        public void onPreDraw(CharStyle charStyle, long currentTime) {
            long animStartTime = animText.startTime;//整个动画的开始和结束时间
            long animEndTime = animText.endTime;
            long startAnimCurrentTime = currentTime - animStartTime;
            long endAnimCurrentTime = Math.abs(animEndTime - currentTime);
            long textShowTime = animText.getEndTime() - animText.getStartTime();
            if (!foreverLoopAnim) {
                textShowTime = startAnimDuration;
            }
            //用动画的进入和退出周期来绘制该文字的显示状态
            if (isDefaultState) {
                animText.iniDefaultCharAnimState(CharAnim.this, charStyle);
            } else if (charStyleStartAnimators != null && startAnimCurrentTime <= textShowTime) {//开始动画
                boolean startAnimFinished = true;//默认动画都结束了
                for (ValueAnimator valueAnimator : charStyleStartAnimators) {
                    if (foreverLoopAnim) {
                        long startDelay = valueAnimator.getStartDelay();
                        long duration = valueAnimator.getDuration();
                        // Same loop wrap as the enclosing class: elapsed time modulo
                        // startAnimDuration, minus the animator's delay.
                        long currentAnimTime = startAnimCurrentTime - startAnimCurrentTime / startAnimDuration
                                * startAnimDuration - startDelay;
                        if (currentAnimTime < 0 || currentAnimTime > duration) {
                            continue;//还未到动画播放时间或者已经结束
                        }
                        valueAnimator.setCurrentPlayTime(currentAnimTime);
                    } else {
                        long time = startAnimCurrentTime - valueAnimator.getStartDelay();
                        if (time < 0) {
                            continue;
                        }
                        valueAnimator.setCurrentPlayTime(time);
                    }
                    startAnimFinished = false;//还有动画未结束
                }
                // Unlike the enclosing class, finishing the entry phase puts the style into its
                // default state rather than a start state.
                if (startAnimFinished) {//所有开始动画都结束的话，文字就要回到默认状态
                    animText.iniDefaultCharAnimState(CharAnim.this, charStyle);
                }
            } else if (charStyleStartAnimators != null && endAnimCurrentTime > endAnimDuration) {
                animText.iniDefaultCharAnimState(CharAnim.this, charStyle);
            } else if (charStyleEndAnimators != null && endAnimCurrentTime <= endAnimDuration) {//结束动画
                for (ValueAnimator valueAnimator : charStyleEndAnimators) {
                    // Exit play time grows as currentTime nears endTime, offset by each animator's
                    // delay.
                    long time = endAnimDuration - endAnimCurrentTime - valueAnimator.getStartDelay();
                    if (time < 0) {
                        continue;//还未播放动画
                    }
                    valueAnimator.setCurrentPlayTime(time);
                }
            }
            // Fake bold and scale X here are taken from the enclosing CharAnim, while skew and
            // color come from this style.
            textPaint.setTextSkewX(skew);
            textPaint.setFakeBoldText(fakeBoldText);
            textPaint.setColor(textColor);
            if (colorGradual != null) {
                textPaint.setColor(Color.parseColor(colorGradual));
            }
            textPaint.setTextSize(textSize + offsetSize);
            textPaint.setTextScaleX(scaleX);
            if (blurRadius > 0) {
                try {
                    textPaint.setMaskFilter(new BlurMaskFilter(10 * blurRadius, Blur.NORMAL));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                textPaint.setMaskFilter(null);
            }
            // Applied last so setColor above does not override the style's alpha.
            textPaint.setAlpha(textAlpha);
        }

        public void setAnimTextType(AnimTextType animTextType) {
            this.animTextType = animTextType;
        }

        public void setBlurRadius(float blurRadius) {
            this.blurRadius = blurRadius;
        }

        public void setBold(boolean bold) {
            this.bold = bold;
        }

        /**
         * Same mapping as CharAnim.setBoldIncline, but it sets this style's bold flag instead of
         * fakeBoldText.
         */
        public void setBoldIncline(boolean bold, boolean incline) {
            if (bold && incline) {
                this.skew = -0.25f;
                this.bold = true;
            } else if (incline) {
                this.skew = -0.25f;
                this.bold = false;
            } else if (bold) {
                this.skew = 0;
                this.bold = true;
            } else {
                this.skew = 0;
                this.bold = false;
            }
        }

        /**
         * Written to the paint at once; drawTextBorder sets it again after the color, so the
         * stored field is what counts.
         */
        public void setBorderAlpha(int borderAlpha) {
            this.borderAlpha = borderAlpha;
            strokePaint.setAlpha(borderAlpha);
        }

        public void setBorderColor(int borderColor) {
            this.borderColor = borderColor;
        }

        public void setBorderTexture(Bitmap borderTexture) {
            this.borderTexture = borderTexture;
        }

        /**
         * Written to the stroke paint now and again on every border draw.
         */
        public void setBorderWidth(float borderWidth) {
            this.borderWidth = borderWidth;
            strokePaint.setStrokeWidth(borderWidth);
        }

        public void setColorGradual(String colorGradual) {
            this.colorGradual = colorGradual;
        }

        public void setDashedLine(boolean dashedLine) {
            this.dashedLine = dashedLine;
        }

        public void setDefaultState(boolean defaultState) {
            isDefaultState = defaultState;
        }

        public void setEndAnimDuration(long endAnimDuration) {
            this.endAnimDuration = endAnimDuration;
        }

        public void setForeverLoopAnim(boolean foreverLoopAnim) {
            this.foreverLoopAnim = foreverLoopAnim;
        }

        public void setIncline(boolean incline) {
            this.incline = incline;
        }

        public void setLineSpaceOffset(int lineSpaceOffset) {
            this.lineSpaceOffset = lineSpaceOffset;
        }

        public void setOffsetSize(float offsetSize) {
            this.offsetSize = offsetSize;
        }

        public void setOffsetX(float offsetX) {
            this.offsetX = offsetX;
        }

        public void setOffsetY(float offsetY) {
            this.offsetY = offsetY;
        }

        public void setScaleSize(float scaleSize) {
            this.scaleSize = scaleSize;
        }

        public void setShadowAlign(TextDrawer.SHADOWALIGN shadowAlign) {
            this.shadowAlign = shadowAlign;
        }

        /**
         * Stores the shadow values and puts them on the fill paint; drawText clears the layer, and
         * drawShadow applies the stored values again.
         */
        public void setShadowLayer(float radius, int dx, int dy, int color) {
            this.shadowColor = color;
            this.radiusShadow = radius;
            this.dxShadow = dx;
            this.dyShadow = dy;
            textPaint.setShadowLayer(radius, dx, dy, color);
        }

        public void setShakeOffsetX(float offsetX) {
            this.shakeOffsetX = offsetX;
        }

        public void setShakeOffsetY(float offsetY) {
            this.shakeOffsetY = offsetY;
        }

        /**
         * Updates both paints at once; setBoldIncline changes only the field, which the draw
         * methods then copy.
         */
        public void setSkew(float skew) {
            this.skew = skew;
            textPaint.setTextSkewX(skew);
            strokePaint.setTextSkewX(skew);
        }

        public void setStartAnimDuration(long startAnimDuration) {
            this.startAnimDuration = startAnimDuration;
        }

        public void setTextAlpha(int textAlpha) {
            this.textAlpha = textAlpha;
            textPaint.setAlpha(textAlpha);
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        /**
         * Writes to the paint at once; onPreDraw later sets it to textSize + offsetSize, and
         * drawText back to textSize.
         */
        public void setTextSize(float textSize) {
            this.textSize = textSize;
            textPaint.setTextSize(textSize);
        }

        public void setTextSpaceOffset(int textSpaceOffset) {
            this.textSpaceOffset = textSpaceOffset;
        }

        public void setTextureBitmap(Bitmap textureBitmap) {
            this.textureBitmap = textureBitmap;
        }

        /**
         * Updates both paints immediately; drawText and drawTextBorder set it again before each
         * draw.
         */
        public void setTypeface(Typeface typeface) {
            this.typeface = typeface;
            textPaint.setTypeface(typeface);
            strokePaint.setTypeface(typeface);
        }

        public void setUnderLine(boolean underLine) {
            this.underLine = underLine;
        }

        public void setUseBorder(boolean useBorder) {
            isUseBorder = useBorder;
        }
    }
}

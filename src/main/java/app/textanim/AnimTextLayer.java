/*
 * Lays out a text material's string as per-character animations and draws them, with an optional
 * line across or below each text line. Text goes from the material into a LayoutDrawer, which
 * gives a draw rect and a bounds rect for each character. buildCharAnims turns these into CharAnim
 * objects held by the current AnimText, and applyCharStyles then copies the material's paint
 * styles onto them. refreshText may also refit the text size and rewrap lines to a maximum width
 * before layout; rebuildText lays the text out as it stands. After each layout, layoutRect, then
 * the material size, then the draw offset must be recomputed in that order, because each step
 * reads the one before. The animation type is picked by class, mapped to and from a
 * TextMaterialMeo enum, and its timing mirrors the material's start and end.
 */
package app.textanim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextUtils;
import android.view.Gravity;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.mementos.materials.TextMaterialMeo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.material.TextMaterial;

import mobi.alriro.animtext.AnimText;
import mobi.alriro.animtext.Camera3DAnimText;
import mobi.alriro.animtext.CharAnim;
import mobi.alriro.animtext.DefaultAnimText;
import mobi.alriro.animtext.FaderAnimText;
import mobi.alriro.animtext.FallAnimText;
import mobi.alriro.animtext.HorTranAnimText;
import mobi.alriro.animtext.HypercolorAnimText;
import mobi.alriro.animtext.JumpAnimText;
import mobi.alriro.animtext.LeftEntry2AnimText;
import mobi.alriro.animtext.PopUpAnimText;
import mobi.alriro.animtext.RevealAnimText;
import mobi.alriro.animtext.ShakeAnimText;
import mobi.alriro.animtext.SkewAnimText;
import mobi.alriro.animtext.StandardTextLayerStyle;
import mobi.alriro.animtext.VerTranAnimText;
import mobi.alriro.animtext.ZoomAnimText;
import mobi.alriro.animtext.mementos.AnimTextType;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.instatextview.utils.ArabicUtils;

public class AnimTextLayer extends MaterialLayer {
    /**
     * Starts as DefaultAnimText and is replaced by setAnimTextClass; a new instance holds none of
     * the old instance's char anims until buildCharAnims runs again.
     */
    private AnimText animText ;
    /**
     * Null until rebuildText or applyText creates one; refresh uses this null check to choose a
     * full rebuild over refreshText.
     */
    private LayoutDrawer drawer;
    /**
     * Translation applied by draw before drawing; only updateOffset sets these, so they are stale
     * until a layout pass has run.
     */
    private float offsetX, offsetY;
    /**
     * Shared by both outline painters; the 15-pixel stroke width set in the constructor is kept,
     * while color and shader are reset on each draw.
     */
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Content rect of the last drawer layout, replaced by applyDrawerStyle; its width and height
     * size the material, the gravity box and the AnimText.
     */
    private Rect layoutRect = new Rect();

    public AnimTextLayer(TextMaterial material) {
        super(material);
        animText = new DefaultAnimText();
        strokePaint.setStrokeWidth(15);
    }

    /**
     *  刷新文字
     * 更新数据，重新计算 animText 信息，更新工程框大小
     */
    public void refreshText() {
        TextDrawer drawer = getDrawer();
        String text = material.getText().toString();
        if (drawer == null || TextUtils.isEmpty(text)) {
            return;
        }
        // First fits at the current material size; -1 (no parent, or no size fits) is below the
        // minimum, so it also leads to the wrapping branch.
        float size = fitTextSize(text);
        // Example: a fitted size of 52 keeps the text as typed, while 40 means the longest line
        // only fits below 46, so the lines are rewrapped instead.
        if (size >= getMinTextSize()) {
            if (material.isAdjustTextSize()) {
                // Same input as above, so the result matches size; it is stored only when
                // adjust-text-size is on.
                float newSize = fitTextSize(text);
                if (newSize != -1) {
                    material.setTextSize(newSize);
                }
            }
            drawer.setText(text);
        } else {
            // Wraps the material text to the wrap width, then refits the size against the wrapped
            // lines.
            String autoText = getAdjustedText();
            if (material.isAdjustTextSize()) {
                float newSize = fitTextSize(autoText);
                if (newSize != -1) {
                    material.setTextSize(newSize);
                }
            }
            drawer.setText(autoText);
            // Keeps text in step with the drawer so the character list below matches the wrapped
            // string.
            text = autoText;
        }

        // Must run before the rects are read: it pushes the possibly new text size into the
        // drawer, relayouts and refreshes layoutRect.
        applyDrawerStyle();
        Rect[] drawRects = drawer.getDrawTextRects();
        Rect[] boundsRects = drawer.getBoundsTextRects();

        // 用字符刷新layer
        List<CharSequence> charSequences = new ArrayList<>();
        // The positive limit keeps trailing empty lines; the newlines themselves are dropped, so
        // the list holds only each line's characters, paired by index with the drawer rects.
        String[] lines = text.split("\n", text.length());
        for (String line : lines) {
            List<CharSequence> words = Arrays.asList(TextDrawer.StringToArray(line));
            charSequences.addAll(words);
        }
        // 根据layoutRect更新material数据
        updateMaterialSize();
        // 根据当前对齐方式更新当前位置
        updateOffset();
        // 刷新本地material
        material.refreshShape();
        // Built last so initAnimText sees the final layoutRect; applyCharStyles is what later
        // gives these characters the material's paint styles.
        buildCharAnims(drawRects, charSequences, boundsRects);
    }

    private void updateMaterialSize() {
        float newWidth = layoutRect.width();
        float newHeight = layoutRect.height();

        // The material never shrinks below its adjusted shape size; example: a 300x80 layout in a
        // shape adjusted to 400x60 gives 400x80.
        float mWidth = Math.max(material.getAdjustShapeWidth(), newWidth);
        float mHeight = Math.max(material.getAdjustShapeHeight(), newHeight);

        material.setWidth(mWidth);
        material.setHeight(mHeight);
    }

    public void setAnimTextClass(Class<? extends AnimText> cls) {
        // Swapped under the material lock; if reflection fails, the previous animation stays in
        // place.
        synchronized (material.getLock()) {
            try {
                if (cls != null) {
                    // Needs an accessible no-arg constructor.
                    animText = cls.newInstance();
                } else {
                    animText = new DefaultAnimText();
                }
            } catch (InstantiationException exception) {
                exception.printStackTrace();
            } catch (IllegalAccessException exception2) {
                exception2.printStackTrace();
            }
        }
    }

    public AnimText getAnimText() {
        return animText;
    }

    /**
     * 刷新并重建
     */
    public void rebuildText() {
        if (material.getText() == null) {
            return;
        }
        String text = material.getText().toString();
        // A fresh LayoutDrawer with the raw text; unlike refreshText, this path does no size
        // fitting or wrapping.
        setDrawer(new LayoutDrawer(material.getContextValue(), material.getText().toString()));
        applyDrawerStyle();
        Rect[] dst = getDrawer().getDrawTextRects();
        Rect[] src = getDrawer().getBoundsTextRects();

        List<CharSequence> charList = new ArrayList<>();
        String[] lines = text.split("\n", text.length());
        for (String line : lines) {
            List<CharSequence> words = Arrays.asList(TextDrawer.StringToArray(line));
            charList.addAll(words);
        }
        // Here the char anims are built before the material is resized; both orders use the
        // layoutRect already set by applyDrawerStyle.
        buildCharAnims(dst, charList, src);

        updateMaterialSize();
        updateOffset();
        material.refreshShape();
    }

    public void setLayoutRect(Rect rect) {
        this.layoutRect = rect;
    }

    public Rect getLayoutRect() {
        return layoutRect;
    }

    /**
     * Sets up the drawer, style and animation class for the given text and then fits the timing;
     * char anims are not built here, which needs refresh or rebuildText.
     */
    public void applyText(CharSequence text, Class<? extends AnimText> cls) {
        if (material.getText() == null) {
            return;
        }
        setDrawer(new LayoutDrawer(material.getContextValue(), text.toString()));
        applyDrawerStyle();
        setAnimTextClass(cls);
        // Runs after the class swap because the end time comes from the new animation's suggested
        // time.
        adjustDuration(material.getDuration());
    }

    public LayoutDrawer getDrawer() {
        return drawer;
    }

    public void setDrawer(LayoutDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void draw(Canvas canvas) {
        // 先移动到偏移位置
        canvas.translate(offsetX, offsetY);

        getAnimText().setShowAnimDefaultState(false);
        getAnimText().onDraw(canvas, material.getPlayTime().getPlayTime());
        // The translation is left on the canvas, so the outline lines share the characters'
        // origin.
        drawOutline(canvas);
    }

    @Override
    public void changeEndTime(long endTime) {
        if (getAnimText() != null) {
            getAnimText().setEndTime(endTime);
            // Duration is measured from the material start; example: start 2000 and end 7000 give
            // 5000.
            getAnimText().setDuration(endTime - material.getStartTime());
        }
    }

    @Override
    public void changeStartTime(long startTime) {
        if (getAnimText() != null) {
            getAnimText().setStartTime(startTime);
        }
    }

    @Override
    public void refresh() {
        // No drawer means no layout yet, so the full rebuild creates one; both paths can recreate
        // the char anims, which is why styles are reapplied afterwards.
        if (drawer == null)
            rebuildText();
        else
            refreshText();
        applyCharStyles();
    }

    @Override
    public void applyAlpha(PlayOptions playOptions) {
        for (int i = 0; getAnimText() != null && i < getAnimText().getCharSize(); i++) {
            try {
                CharAnim temp = getAnimText().getCharAnimFromIndex(i);
                if (temp != null) {
                    // Text alpha scaled by layer opacity and truncated; example: 255 and 0.5 give
                    // 127. A failure on one character is printed and the rest still run.
                    temp.setAlpha((int) (material.getTextAlpha() * material.getOpacity()));
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void refreshCharStyles() {
        applyCharStyles();
    }

    public void updateOffset() {
        // 根据当前平移和对齐设置，更新当前位置
        Rect absRect = new Rect(0, 0, (int) material.getWidth(), (int) material.getHeight());
        Rect output = new Rect();
        // Gravity.apply places a box the size of the laid-out text inside the material's box;
        // example: material 1000x400, layout 600x200, centered both ways, gives left 200 and top
        // 100.
        Gravity.apply(material.getHorTextGravity() | material.getVerTextGravity(), getLayoutRect().width(), getLayoutRect().height(), absRect, output);

        // User offsets are added on top of the gravity position, so they move the text relative to
        // its alignment.
        offsetX = output.left + material.getOffsetX();
        offsetY = output.top + material.getOffsetY();
    }

    public void adjustDuration(long duration) {
        // Holds the material start time, which is written back unchanged.
        long defaultDuration = material.getStartTime();
        material.setStartTime(defaultDuration);
        // End is start plus the smaller of the span up to duration and the animation's suggested
        // time; example: start 1000, duration 6000, suggested 3000 gives 4000.
        long newEndTime = defaultDuration + (duration - defaultDuration < getAnimText().getSuggestedTime() ? (int) (duration - defaultDuration) : getAnimText().getSuggestedTime());
        // The material end only grows here; otherwise the animation takes the existing material
        // end.
        if (newEndTime > material.getEndTime()) {
            material.setEndTime(newEndTime);
        } else {
            getAnimText().setEndTime(material.getEndTime());
        }
    }

    @Override
    public void loadAnimType(TextMaterialMeo textMeo) {
        // A null type keeps DefaultAnimText; an unlisted enum value sets null, which
        // setAnimTextClass also turns into DefaultAnimText.
        Class<? extends AnimText> cls = DefaultAnimText.class;
        if (textMeo.getAnimTextType() != null) {
            switch (textMeo.getAnimTextType()) {
                case DEFAULT:
                    break;
                case FADER:
                    cls = FaderAnimText.class;
                    break;
                case FALL:
                    cls = FallAnimText.class;
                    break;
                case HOR_TRAN:
                    cls = HorTranAnimText.class;
                    break;
                case JUMP:
                    cls = JumpAnimText.class;
                    break;
                case REVEAL:
                    cls = RevealAnimText.class;
                    break;
                case VER_TRAN:
                    cls = VerTranAnimText.class;
                    break;
                case SKEW:
                    cls = SkewAnimText.class;
                    break;
                case SHAKE:
                    cls = ShakeAnimText.class;
                    break;

                case COLOR:
                    cls = HypercolorAnimText.class;
                    break;
                case POPUP:
                    cls = PopUpAnimText.class;
                    break;
                case CAMERA_3D:
                    cls = Camera3DAnimText.class;
                    break;
                case ZOOM:
                    cls = ZoomAnimText.class;
                    break;
                case LEFT_ENTRY:
                    cls = LeftEntry2AnimText.class;
                    break;
                default:
                    cls = null;
                    break;
            }
        }

        // applyText creates the drawer that getAdjustedText below needs, so this call must come
        // first.
        applyText(textMeo.getCharSequence(), cls);

        // When the stored adjust flag is 0, the material text is replaced by its wrapped form, set
        // between beginBatch and endBatch.
        if (textMeo.getAdjustTextSize() == 0) {
            String s = getAdjustedText();
            material.beginBatch();
            material.setText(s);
            material.endBatch();
        }
    }

    @Override
    public void writeAnimType(TextMaterialMeo textMeo) {
        // The first matching instanceof wins, so the order matters if one of these classes extends
        // another; an unmatched class leaves the stored type unchanged.
        if (getAnimText() instanceof DefaultAnimText) {
            textMeo.setAnimTextType(AnimTextType.DEFAULT);
        } else if (getAnimText() instanceof FaderAnimText) {
            textMeo.setAnimTextType(AnimTextType.FADER);
        } else if (getAnimText() instanceof FallAnimText) {
            textMeo.setAnimTextType(AnimTextType.FALL);
        } else if (getAnimText() instanceof HorTranAnimText) {
            textMeo.setAnimTextType(AnimTextType.HOR_TRAN);
        } else if (getAnimText() instanceof JumpAnimText) {
            textMeo.setAnimTextType(AnimTextType.JUMP);
        } else if (getAnimText() instanceof RevealAnimText) {
            textMeo.setAnimTextType(AnimTextType.REVEAL);
        } else if (getAnimText() instanceof VerTranAnimText) {
            textMeo.setAnimTextType(AnimTextType.VER_TRAN);
        } else if (getAnimText() instanceof PopUpAnimText) {
            textMeo.setAnimTextType(AnimTextType.POPUP);
        } else if (getAnimText() instanceof SkewAnimText) {
            textMeo.setAnimTextType(AnimTextType.SKEW);
        } else if (getAnimText() instanceof HypercolorAnimText) {
            textMeo.setAnimTextType(AnimTextType.COLOR);
        } else if (getAnimText() instanceof ZoomAnimText) {
            textMeo.setAnimTextType(AnimTextType.ZOOM);
        } else if (getAnimText() instanceof Camera3DAnimText) {
            textMeo.setAnimTextType(AnimTextType.CAMERA_3D);
        } else if (getAnimText() instanceof LeftEntry2AnimText) {
            textMeo.setAnimTextType(AnimTextType.LEFT_ENTRY);
        } else if (getAnimText() instanceof ShakeAnimText) {
            textMeo.setAnimTextType(AnimTextType.SHAKE);
        }
    }

    @Override
    public void updateTiming() {
        if (getAnimText() != null) {
            getAnimText().setStartTime(material.getStartTime());
            getAnimText().setEndTime(material.getEndTime());
        }
    }

    @Override
    public AnimTextLayer copy(TextMaterial material) {
        // The copy gets the given material's text but this layer's animation class; its char anims
        // are built only on a later refresh.
        AnimTextLayer newLayer = new AnimTextLayer(material);
        newLayer.applyText(material.getText(), getAnimText().getClass());
        return newLayer;
    }

    /**
     * 按最大宽度对各行文字重新折行
     *
     * @return 折行后的文字，没有 drawer 时返回 null
     */
    public String getAdjustedText() {
        if (getDrawer() == null) {
            return null;
        }
        String text = "" + material.getText();

        float maxWidth = getMaxWidth();
        Paint paint = getDrawer().getPaint();

        float originSize = paint.getTextSize();
        if (material.isAdjustTextSize()) {
            // With adjust-text-size on, wrapping is measured at the minimum size 46 rather than
            // the current one; the original size is restored before returning.
            paint.setTextSize(getMinTextSize());
        }

        // When ArabicUtils.isChina reports false, the text is wrapped by whitespace-separated
        // words; otherwise by single characters.
        boolean isEnglish = !ArabicUtils.isChina(text);
        // The wrap width is the max width, widened when the longest token alone would not fit.
        float minWidth = computeMinWidth(paint, maxWidth, isEnglish);

        // 第一步：将字符串按换行符切开
        String[] lines = text.split("\n", text.length());

        // 第二步：逐行判断宽度
        String result = wrapText(paint, minWidth, lines, isEnglish);
        paint.setTextSize(originSize);
        return result;
    }

    /**
     * @param exactWidth 调整过后的最左和最右宽度
     * @param lines      切过行后的内容
     * @param isEnglish  是否区分句子组成位字符还是单词
     * @return 调整后的文字内容
     */
    private String wrapText(Paint paint, float exactWidth, String[] lines, boolean isEnglish) {
        StringBuilder builder = new StringBuilder();
        // 此次调整的位置
        for (int i = 0; i < lines.length; i++) {
            String rawChineseText = lines[i];
            // A line that already fits is copied whole; overlong lines are rebuilt from tokens,
            // which turns runs of whitespace into single spaces.
            float textWidth = measureWidth(paint, rawChineseText);
            // 当前包含这个字符的行没有超过出限制的宽度
            if (textWidth <= exactWidth) {
                builder.append(rawChineseText);
                // 最后一个不要加上换行符
                if (i != lines.length - 1)
                    builder.append("\n");
                continue;
            }

            CharSequence[] allWord = splitText(isEnglish, rawChineseText);

            // 是否是连续的某行过长
            boolean isContinuous = false;
            float sumWidth = 0;
            // 逐个字符进行判断，超过了范围就折行
            for (int j = 0; j < allWord.length; j++) {
                // English tokens carry a trailing space that counts toward the width. Example with
                // width 100: 'aa ' 40 and 'bbb ' 50 fit (90), 'cc ' 30 overflows at 120, so the
                // space after bbb is removed, a newline is added and cc is retried, giving 'aa
                // bbb' then 'cc '.
                String word = String.valueOf(allWord[j]);
                if (isEnglish)
                    word = word + " ";
                float currentWidth = measureWidth(paint, word);
                sumWidth += currentWidth;
                // 不需要折行
                if (sumWidth <= exactWidth) {
                    // 将文字添加到字符构造器中
                    builder.append(word);
                    isContinuous = false;
                } else {
                    // 当前词如果 这个字符过长的话
                    if (isContinuous) {
                        builder.append(word);
                        isContinuous = false;
                        continue;
                    }
                    if (isEnglish && builder.length() > 0) {
                        // 移除末尾的 " "
                        builder.deleteCharAt(builder.length() - 1);
                    }
                    // 断行操作
                    builder.append("\n");
                    // 重置状态
                    sumWidth = 0;
                    // The same word is retried on the new line through j--. If it still does not
                    // fit right after a break, it is kept whole on that line, which keeps the
                    // retry from repeating forever.
                    isContinuous = true;
                    j--;
                }
            }
            // Separates the original lines; the last one gets no trailing newline, matching the
            // split input.
            if (i != lines.length - 1)
                builder.append("\n");
        }
        return builder.toString();
    }

    /**
     * 英文按空白拆成单词，否则拆成单个字符
     */
    private CharSequence[] splitText(boolean isEnglish, String text) {
        if (isEnglish) {
            // Leading whitespace yields an empty first token, and text made only of whitespace
            // yields no tokens.
            return text.split("\\s+");
        } else {
            return TextDrawer.StringToArray(text);
        }
    }

    /**
     * 根据当前字符串的组成和区域限制宽度确定最小最大值
     *
     * @param paint      画笔，带入相应文字大小后取得
     * @param areaWidth  区域大小
     * @param isEnglish  是否是英文组成（区域文字）
     * @return 确定宽度
     */
    private float computeMinWidth(Paint paint, float areaWidth, boolean isEnglish) {
        float minWidth = areaWidth;
        // Splits the whole material text, not one line, so the longest token anywhere sets the
        // width.
        CharSequence[] allWord = splitText(isEnglish, material.getText().toString());
        if (allWord.length == 0) {
            return minWidth;
        }
        // The longest token is chosen by character count and then measured, so it need not be the
        // widest one.
        float longestWordWidth = measureWidth(paint, allWord[longestIndex(allWord)].toString());
        float wordSplitWidth = paint.measureText(" ");
        // Example: area 1030, token 1100 and a space of 20 give 1121, which exceeds the area, so
        // the width becomes round(1122) = 1122.
        longestWordWidth += wordSplitWidth+1;
        if (areaWidth < longestWordWidth) {
            minWidth = longestWordWidth;
            // 四舍五入之后向上推一位
            minWidth = Math.round(minWidth+1);
        }
        return minWidth;
    }

    /**
     * @return 最长元素的index，长度相同时取最后一个
     */
    private int longestIndex(CharSequence[] wordList) {
        int maxWordLength = 0;
        int index = 0;
        for (int i = 0; i < wordList.length; i++) {
            if (maxWordLength <= wordList[i].length()) {
                index = i;
                maxWordLength = wordList[i].length();
            }
        }
        return index;
    }

    /**
     * 测量宽度
     *
     * @param paint 画笔
     * @param text  字符串
     * @return 找到的宽度
     */
    private float measureWidth(Paint paint, String text) {
        return paint.measureText(text);
    }

    /**
     * 确定当前文字的显示大小
     *
     * @param text 原始字符串
     * @return -1 表示不需要或无法调整
     */
    private float fitTextSize(String text) {
        if (material.getParent() == null) {
            return -1;
        }
        // 逐行调整
        String[] lines = text.split("\n", text.length());
        String maxLine = null;
        for (String line : lines) {
            if (maxLine == null || maxLine.length() < line.length()) {
                maxLine = line;
            }
        }

        if (maxLine == null) {
            return -1;
        }

        // A separate Paint measures at the material's size and font, leaving the drawer's paint
        // untouched.
        Paint paint = new Paint();
        float originSize = material.getTextSize();
        paint.setTextSize(originSize);
        paint.setTypeface(material.getFont());
        float maxWidth = getMaxWidth();

        Rect tempRect = new Rect();
        // getTextBounds gives the inked glyph extent, which can differ from the measureText
        // advance used when wrapping.
        paint.getTextBounds(maxLine, 0, maxLine.length(), tempRect);

        // 最长行的宽度
        float width = tempRect.width();
        // 如果当前最大区域进不去那么
        if (width > maxWidth) {
            for (float i = originSize; i > 0; i--) {
                paint.setTextSize(i);
                paint.getTextBounds(maxLine, 0, maxLine.length(), tempRect);
                width = tempRect.width();
                if (width < maxWidth) {
                    return i;
                }
            }
            return -1;
        }

        // 此行的宽度小于最大宽度
        maxWidth -= 30;
        // 现在这里处于文字的宽度图宽度最为接近的情况下
        if (width < maxWidth) {
            // Sizes of 150 or more never grow, and growth stops at 150; example with max 1030: a
            // line first reaching 1000 at size 80 returns 80.
            if (originSize >= 150) {
                return -1;
            }
            for (float i = originSize; i <= 150; i++) {
                paint.setTextSize(i);
                paint.getTextBounds(maxLine, 0, maxLine.length(), tempRect);
                width = tempRect.width();
                if (width >= maxWidth) {
                    return i;
                }
            }
            if (width < maxWidth)
                return 150;

            return -1;
        } else {
            return -1;
        }
    }

    // 最小尺寸限制
    private int getMinTextSize() {
        return 46;
    }

    /**
     * Without a parent the width is 2000; otherwise it is 50 less than the parent's interior
     * width, e.g. 1080 gives 1030.
     */
    private float getMaxWidth() {
        float maxWidth;
        if (material.getParent() == null) {
            maxWidth = 2000;
        } else {
            maxWidth = material.getParent().getInteriorWidth() - 50f;
        }
        return maxWidth;
    }

    private void applyDrawerStyle() {
        LayoutDrawer dr = getDrawer();
        if (dr != null) {
            dr.setTextAlign(material.getTextAlign());
            dr.setTextSize(material.getTextSize());
            dr.setTypeface(material.getFont());
            dr.setLineSpaceOffset(material.getLineSpaceOffset());
            dr.setTextSpaceOffset(material.getTextSpaceOffset());
            // Comes after all setters so the content rect read next reflects them.
            dr.updateLayout();
            setLayoutRect(dr.getContentRect());
        }
    }

    private void applyCharStyles() {
        // Overwrites each character's paint styles from the material, which is what gives freshly
        // built characters those styles.
        for (int i = 0; getAnimText() != null && i < getAnimText().getCharSize(); i++) {
            CharAnim temp = getAnimText().getCharAnimFromIndex(i);
            temp.setSize(material.getTextSize());
            temp.setAlpha(material.getTextAlpha());
            temp.setColor(material.getTextColor());
            temp.setShadowColor(material.getShadowColor());
            temp.setDxShadow(material.getDxShadow());
            temp.setDyShadow(material.getDyShadow());
            temp.setPaintShadowLayer(material.getShadowAlign());
            temp.setSkew(material.getSkew());
            temp.setRadiusShadow(material.getRadiusShadow());
            temp.setTypeface(material.getFont());
            temp.setBorderColor(material.getBorderColor());
            temp.setBorderAlpha(material.getBorderAlpha());
            temp.setUseBorder(material.isBorderEnabled());
            temp.setBoldIncline(material.isBold(), material.isIncline());
            temp.setBorderWidth(material.getBorderWidth());
            temp.setTextTexture(material.getTextureBitmap());
            temp.setBorderTexture(material.getBorderBitmap());
        }
        List<StandardTextLayerStyle> styles = material.getLayerStyles();
        AnimText animText2 = getAnimText();
        if (styles == null) {
            return;
        }
        for (int i = 0; i < styles.size(); i++) {
            StandardTextLayerStyle style = styles.get(i);
            if (animText2 != null) {
                // Each layer style is passed with its list index; indexOf returns the first equal
                // element's index, so equal styles share one index.
                animText2.updateStyleChar(styles.indexOf(style), style);
            }
        }
    }

    /**
     * top holds the bounds rects and must be at least as long as the shorter of drawRects and
     * charSequence.
     */
    public void buildCharAnims(Rect[] drawRects, List<CharSequence> charSequence, Rect[] top) {
        if (getAnimText() == null) {
            return;
        }
        getAnimText().clearCharAnim();
        List<StandardTextLayerStyle> styles = material.getLayerStyles();
        // One CharAnim per character, up to the shorter of the rect array and the character list;
        // extra entries of either are ignored.
        for (int m = 0; m < drawRects.length && m < charSequence.size(); m++) {
            CharAnim temp = new CharAnim(charSequence.get(m), getAnimText());
            if (styles != null) {
                for (int p = 0; p < styles.size(); p++) {
                    // Each character gets every layer style, in list order.
                    temp.addStyleChar(styles.get(p));
                }
            }
            // Position is the draw rect's top-left relative to the bounds rect's; example: draw
            // left 120 and bounds left 20 give x 100.
            int x = drawRects[m].left - top[m].left;
            int y = drawRects[m].top - top[m].top;
            temp.setX(x);
            temp.setY(y);
            getAnimText().addCharAnim(temp);
        }

        // Initialized with the current layout size only after every character is added.
        getAnimText().initAnimText(getLayoutRect().width(), getLayoutRect().height());
    }

    /**
     * 只在 updateLayout 时才刷新布局数据的 TextDrawer
     */
    public class LayoutDrawer extends TextDrawer {

        public LayoutDrawer(Context context, String text) {
            super(context, text);
        }

        /**
         * A no-op, so calls to updateData from TextDrawer or elsewhere skip layout; being a
         * non-static inner class, each instance also references its AnimTextLayer.
         */
        @Override
        public void updateData() {
            // disable
        }

        public void updateLayout() {
            // The only route in this class to the base layout code.
            super.updateData();
        }
    }

    /****************文字框线**********************/

    /**
     * 文字框线背景
     *
     * @param canvas 画布
     */
    private void drawOutline(Canvas canvas) {
        // Both line styles read the first character's paint, so nothing is drawn without a drawer
        // and at least one character.
        if (drawer == null || getAnimText().getCharSize() == 0) {
            return;
        }
        // Underline takes precedence; if both flags are set, only drawTextureLines runs.
        if (material.isUnderLine()) {
            drawTextureLines(canvas);
        } else if (material.isDashedLine()) {
            drawColorLines(canvas);
        }
    }

    /**
     * 绘制文字框线（颜色）
     *
     * @param canvas 画布
     */
    private void drawColorLines(Canvas canvas) {
        Paint pt = getAnimText().getCharAnimFromIndex(0).getPaint();
        // Clears any shader left by drawTextureLines so the plain color shows.
        strokePaint.setShader(null);
        strokePaint.setColor(pt.getColor());
        strokePaint.setStyle(Paint.Style.STROKE);
        Paint.FontMetrics t = pt.getFontMetrics();
        // Lines sit half a font height plus half the line spacing below each line rect's top;
        // example: ascent -40, descent 10 and spacing 20 give top + 35.
        float fontBase = t.descent - t.ascent;
        Rect[] rects = drawer.getLineRects();
        for (Rect line : rects) {
            canvas.drawLine(line.left, line.top + fontBase / 2 + material.getLineSpaceOffset() / 2, line.right, line.top + fontBase / 2 + material.getLineSpaceOffset() / 2, strokePaint);
        }
    }

    /**
     * 绘制文字框线（纹理）
     *
     * @param canvas 画布
     */
    private void drawTextureLines(Canvas canvas) {
        Paint pt = getAnimText().getCharAnimFromIndex(0).getPaint();
        strokePaint.setColor(pt.getColor());
        strokePaint.setStyle(Paint.Style.STROKE);
        Bitmap texture = material.getTextureBitmap();
        // Reset before the texture check so a previous texture is not reused; with no texture, the
        // material text color replaces the first character's color.
        strokePaint.setShader(null);
        if (texture != null) {
            strokePaint.setShader(new BitmapShader(texture, Shader.TileMode.MIRROR,
                    Shader.TileMode.MIRROR));
        } else {
            strokePaint.setColor(material.getTextColor());
        }
        Paint.FontMetrics t = pt.getFontMetrics();
        float fontBase = t.descent - t.ascent;
        Rect[] rects = drawer.getLineRects();
        for (Rect line : rects) {
            // A full font height plus half the line spacing below each line's top, lower than the
            // color line; example: ascent -40, descent 10 and spacing 20 give top + 60.
            canvas.drawLine(line.left, line.top + fontBase + material.getLineSpaceOffset() / 2, line.right, line.top + fontBase + material.getLineSpaceOffset() / 2, strokePaint);
        }
    }


}

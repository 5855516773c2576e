/*
 * Base class for text effects that draw a string one char at a time. Each char is kept as a
 * CharAnim, which can also hold stacked CharStyle layers. Subclasses supply the animators through
 * build hooks, and reBuilderAnimation calls those hooks for each char and then for each layer of
 * that char, passing the char's index so effects can stagger. onDraw draws all chars in border,
 * shadow and text passes, then draws the layers grouped by layer index in the same passes.
 * initAnimText and setDuration both rebuild every animator.
 */
package mobi.alriro.animtext;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import mobi.alriro.animtext.CharAnim.CharStyle;

/**
 * 动画文字
 */
public abstract class AnimText {
    /**
     * Duration in milliseconds that subclasses read while building animators. Change it through
     * setDuration so the animators are rebuilt with the new value.
     */
    public long time = 1000;
    //文本范围宽度
    protected float width;
    //文本范围高度
    protected float height;
    //逐个文字的信息
    protected List<CharAnim> charAnimList = new CopyOnWriteArrayList<>();

    //显示动画的默认状态
    private boolean isShowAnimDefaultState = false;
    //是否裁剪超出边界的内容
    protected boolean isClip;
    //图层信息
    private Map<Integer, List<CharStyle>> listMap = new HashMap<>();

    //动画开始时间
    protected long startTime;
    //动画结束时间
    protected long endTime;

    /**
     * 初始化一些参数
     *
     * @param width
     * @param height
     */
    public void initAnimText(float width, float height) {
        this.width = width;
        this.height = height;
        // Rebuilding here also rereads the clip flag from isClipAnimText, replacing any value
        // given to setClip earlier.
        reBuilderAnimation();
    }

    /**
     * 添加逐个文字的信息
     *
     * @param charAnim
     */
    public void addCharAnim(CharAnim charAnim) {
        charAnimList.add(charAnim);
    }

    /**
     * 清空逐个文字的信息
     */
    public void clearCharAnim() {
        charAnimList.clear();
    }

    /**
     * 获取逐个文字的信息
     *
     * @param position
     * @return
     */
    public CharAnim getCharAnimFromIndex(int position) {
        // A position at or past the end gives null. reBuilderAnimation only asks for positions
        // below getCharSize.
        if (position < charAnimList.size()) {
            return charAnimList.get(position);
        }
        return null;
    }

    /**
     * 获取逐个文字信息的个数
     *
     * @return
     */
    public int getCharSize() {
        return charAnimList.size();
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    protected abstract void iniDefaultCharAnimState(CharAnim charAnim);

    public boolean isClip() {
        return isClip;
    }

    /**
     * Read at the start of every rebuild and stored in isClip.
     */
    protected abstract boolean isClipAnimText();

    public void setClip(boolean clip) {
        // This value holds only until the next rebuild, which overwrites isClip from
        // isClipAnimText.
        isClip = clip;
    }

    protected abstract void onBuilderEndAnimation(CharAnim charAnim, int index);

    protected abstract void onBuilderStartAnimation(CharAnim charAnim, int index);

    /**
     * 绘制文字动画
     *
     * @param canvas      画布
     * @param currentTime 当前播放时间
     */
    public void onDraw(Canvas canvas, long currentTime) {
        // Works on a copy so every pass below sees the same chars, even if the list changes while
        // drawing.
        List<CharAnim> charAnims = new ArrayList<>(charAnimList);

        // Every char is prepared before any char is drawn, and each pass covers all chars. So all
        // borders sit under all shadows, and all shadows sit under all text.
        for (CharAnim charAnim : charAnims) {
            charAnim.setDefaultState(isShowAnimDefaultState);
            charAnim.onPreDraw(currentTime);
        }
        for (CharAnim charAnim : charAnims) {
            charAnim.drawTextBorder(canvas);
        }
        for (CharAnim charAnim : charAnims) {
            charAnim.drawShadow(canvas);
        }
        for (CharAnim charAnim : charAnims) {
            charAnim.drawText(canvas);
        }

        //初始化图层信息;
        listMap = getIntegerListMap();

        // Layers are drawn in index order starting at 0, so a higher layer covers lower layers and
        // the plain chars drawn above. Keys run from 0 to the map size minus one, which matches
        // how getIntegerListMap fills the map.
        for (int j = 0; j < listMap.size(); j++) {
            List<CharStyle> list = listMap.get(j);
            if (list == null) {
                continue;
            }
            for (CharStyle charStyle : list) {
                charStyle.setDefaultState(isShowAnimDefaultState);
                charStyle.onPreDraw(charStyle, currentTime);
            }
            for (CharStyle charStyle : list) {
                charStyle.drawTextBorder(canvas);
            }
            for (CharStyle charStyle : list) {
                charStyle.drawShadow(canvas);
            }
            for (CharStyle charStyle : list) {
                charStyle.drawText(canvas);
            }


        }
    }


    /**
     * 是否显示正常文字样式
     *
     * @param showAnimDefaultState true表示正常显示文字 false 表示动画之前样式
     */
    public void setShowAnimDefaultState(boolean showAnimDefaultState) {
        // Pushed to each char and layer on every frame, so the change shows on the next onDraw.
        isShowAnimDefaultState = showAnimDefaultState;
    }

    public void reBuilderAnimation() {
        isClip = isClipAnimText();
        // For each char, drop its old animators, set the start state, then add the start and end
        // animators, and do the same for each of its layers. Clearing first keeps repeated
        // rebuilds from piling up animators.
        for (int i = 0; i < getCharSize(); i++) {
            CharAnim charAnim = getCharAnimFromIndex(i);
            charAnim.clearAnimators();
            iniStartCharAnimState(charAnim);
            onBuilderStartAnimation(charAnim, i);
            onBuilderEndAnimation(charAnim, i);
            for (int j = 0; j < charAnim.getStyleList().size(); j++) {
                CharAnim.CharStyle charStyle = charAnim.getStyleList().get(j);
                charStyle.clearAnimators();

                iniStartCharAnimState(charAnim, charStyle);
                onBuilderStartAnimation(charAnim, charStyle, i);
                onBuilderEndAnimation(charAnim, charStyle, i);
            }
        }
    }

    /**
     * Called once per char, right after its animators are cleared and before the start and end
     * hooks.
     */
    protected abstract void iniStartCharAnimState(CharAnim charAnim);

    /**
     * The per-layer hooks below do nothing here. Effects override them to animate CharStyle layers
     * alongside the chars.
     */
    protected void iniDefaultCharAnimState(CharAnim charAnim, CharStyle charStyle) {

    }

    protected void iniStartCharAnimState(CharAnim charAnim, CharStyle charStyle) {

    }

    protected void onBuilderEndAnimation(CharAnim charAnim, CharStyle charStyle, int index) {

    }

    protected void onBuilderStartAnimation(CharAnim charAnim, CharStyle charStyle, int index) {
    }

    public void setDuration(long time) {
        this.time = time;
        // Rebuild so that animators built from time pick up the new value.
        reBuilderAnimation();
    }

    public void clearTextLayer() {
        for (int i = 0; i < charAnimList.size(); i++) {
            CharAnim charAnim = charAnimList.get(i);
            charAnim.clearLayerStyle();
        }
    }

    public void addStyleChar(StandardTextLayerStyle standardTextLayerStyle) {
        //加对应个数的图层;
        for (int i = 0; i < charAnimList.size(); i++) {
            CharAnim charAnim = charAnimList.get(i);
            charAnim.addStyleChar(standardTextLayerStyle);
        }
    }

    public void updateStyleChar(int index, StandardTextLayerStyle standardTextLayerStyle) {
        if (index < 0) {
            return;
        }
        // index is a layer position shared by all chars and must be below each char's layer count.
        // Chars are read from a copy of the list.
        List<CharAnim> charAnimList = new ArrayList<>(this.charAnimList);
        for (int i = 0; i < charAnimList.size(); i++) {
            CharAnim charAnim = charAnimList.get(i);

            List<CharAnim.CharStyle> charStyleList = charAnim.getStyleList();
            if (charStyleList == null || charStyleList.isEmpty()) {
                // Stops the whole loop, not just this char, at the first char that has no layers.
                break;
            }
            CharAnim.CharStyle charStyle = charStyleList.get(index);
            // Size and typeface come from the char itself and everything else from the given
            // style, so a layer keeps its char's font and size.
            float size = charAnim.getSize();
            charStyle.setTextSize(size);

            charStyle.setTextAlpha(standardTextLayerStyle.getTextAlpha());
            charStyle.setTextColor(standardTextLayerStyle.getTextColor());
            charStyle.setSkew(standardTextLayerStyle.getSkew());
            charStyle.setShadowAlign(standardTextLayerStyle.getShadowAlign());
            charStyle.setShadowLayer(
                    standardTextLayerStyle.getRadiusShadow(),
                    standardTextLayerStyle.getDxShadow(),
                    standardTextLayerStyle.getDyShadow(),
                    standardTextLayerStyle.getShadowColor()
            );

            charStyle.setBorderColor(standardTextLayerStyle.getBorderColor());
            charStyle.setBorderAlpha(standardTextLayerStyle.getBorderAlpha());
            charStyle.setUseBorder(standardTextLayerStyle.isUseBorder());
            charStyle.setBorderWidth(standardTextLayerStyle.getBorderWidth());


            charStyle.setTypeface(charAnim.getTypeface());
            charStyle.setOffsetX(standardTextLayerStyle.getOffsetX());
            charStyle.setOffsetY(standardTextLayerStyle.getOffsetY());
            charStyle.setTextSpaceOffset(standardTextLayerStyle.getTextSpaceOffset());
            charStyle.setLineSpaceOffset(standardTextLayerStyle.getLineSpaceOffset());
            charStyle.setBoldIncline(standardTextLayerStyle.isBold(), standardTextLayerStyle.isIncline());

            charStyle.setDashedLine(standardTextLayerStyle.isDashedLine());

            charStyle.setTextureBitmap(standardTextLayerStyle.getTexture());
            charStyle.setBorderTexture(standardTextLayerStyle.getBorderTexture());


        }
    }

    /**
     * 合并每个动画里面的单个样式文字动画;
     *
     * @return
     */
    private Map<Integer, List<CharAnim.CharStyle>> getIntegerListMap() {
        // Regroups the layers from per char to per layer index. For three chars with two layers
        // each, key 0 maps to the first layer of each char and key 1 maps to the second.
        Map<Integer, List<CharStyle>> map = new HashMap<>();
        List<List<CharAnim.CharStyle>> list = new ArrayList<>();
        if (charAnimList == null || charAnimList.isEmpty()) {
            return map;
        }

        for (int i = 0; i < charAnimList.size(); i++) {
            List<CharAnim.CharStyle> charStyleList = charAnimList.get(i).getStyleList();
            if (charStyleList == null || charStyleList.isEmpty()) {
                continue;
            }

            list.add(charStyleList);
        }

        // The layer count comes from the first char, so every char with layers is expected to have
        // at least that many.
        int styleSize = charAnimList.get(0).getStyleList().size();

        for (int i = 0; i < styleSize; i++) {
            List<CharStyle> lists = new ArrayList<>();
            for (int j = 0; j < list.size(); j++) {
                lists.add(list.get(j).get(i));
            }
            map.put(i, lists);
        }

        return map;
    }

    /**
     * Default timing totals that subclasses override with their own values.
     */
    public long getCharStyleStartAnimDuration() {
        return 0;
    }

    public abstract long getStartAnimDuration();

    public long getSuggestedTime() {
        return 3000;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }


    /**
     * Counts layers on the first char only, relying on addStyleChar to keep the counts equal
     * across chars.
     */
    public int getStyleCount() {
        if (charAnimList.size() == 0) {
            return 0;
        }
        CharAnim charAnim = charAnimList.get(0);
        return charAnim.styleList.size();

    }
}

/*
 * Makes the whole text pop. One shared whScale on this object bounces through 0.8, 1.3, 0.8 and
 * 1.2 to 1 while every character fades in, and on exit it swings from 1 through 0.8 and 1.2 to 0.8
 * while every character fades out. Each character and each style adds its own animator on whScale,
 * with identical keyframes and duration, so all of them write the same field. onDraw advances
 * every character, scales the canvas once by whScale, then draws borders, shadows and text for all
 * characters, followed by the style layers from getIntegerListMap. Every duration is animTime,
 * which is half of time capped at 600 ms.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopUpAnimText extends AnimText {

    /**
     * This is written through the "whScale" property by ObjectAnimator via getWhScale and
     * setWhScale, so those names must stay. It is 0 until an animator or the rest state sets it,
     * and scaling by 0 draws nothing.
     */
    private float whScale;

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(255);
        // whScale is shared by all characters, so the rest state of any character resets the whole
        // text to full size.
        whScale = 1f;
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        // The start state keeps full alpha; the fade comes only from the start animator, whose
        // first value is 0.
        charAnim.setAlpha(255);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim,int index) {
        ValueAnimator whAnim = ObjectAnimator.ofFloat(this, "whScale", new float[]{0.8f,1.3f, 0.8f,1.2f,1f});
        // animTime is set in reBuilderAnimation and is at most 600 ms, half the 1200 ms
        // suggestion.
        whAnim.setDuration(animTime);
        ValueAnimator alphaAnim = ObjectAnimator.ofInt(charAnim, "alpha",new int[]{0, 255});
        alphaAnim.setDuration(animTime);

        charAnim.addStartAnim(whAnim);
        charAnim.addStartAnim(alphaAnim);
        charAnim.setStartAnimDuration( animTime);

    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim,int index) {

        // The exit ends at 0.8 rather than 0, so the text shrinks only slightly while the alpha
        // fade carries it out.
        ValueAnimator whAnim = ObjectAnimator.ofFloat(this, "whScale", new float[]{1f,0.8f, 1.2f,0.8f});
        whAnim.setDuration(animTime);
        ValueAnimator alphaAnim = ObjectAnimator.ofInt(charAnim, "alpha",new int[]{255, 0});
        alphaAnim.setDuration(animTime);

        charAnim.addEndAnim(whAnim);
        charAnim.addEndAnim(alphaAnim);
        charAnim.setEndAnimDuration(animTime);

    }

    @Override
    public long getSuggestedTime() {
        return 1200;
    }


    @Override
    public long getStartAnimDuration() {
        return animTime;
    }
    @Override
    public void onDraw(Canvas canvas,long drawTime) {
        for(CharAnim charAnim:charAnimList){
            charAnim.onPreDraw(drawTime);
        }
        // Applied once the characters have set this frame's whScale and before all drawing, so
        // every character and style layer scales together about the text's centre.
        canvas.scale(whScale,whScale,width/2.0f,height/2.0f);
        // Each pass covers every character before the next pass begins, so every border lies under
        // every shadow and every shadow lies under all text.
        for(CharAnim charAnim:charAnimList){
            charAnim.drawTextBorder(canvas);
        }
        for(CharAnim charAnim:charAnimList){
            charAnim.drawShadow(canvas);
        }
        for(CharAnim charAnim:charAnimList){
            charAnim.drawText(canvas);
        }
        // Style layers are drawn after all base characters, with layer 0 first, and each layer
        // keeps the same border, shadow and text order.
        Map<Integer,List<CharAnim.CharStyle>> integerListMap = getIntegerListMap();
        for(int i= 0;i<integerListMap.size();i++){
            List<CharAnim.CharStyle> charStyles = integerListMap.get(i);
            // Keys run from 0 to size-1 without gaps, so this skip only guards against a missing
            // key.
            if(charStyles ==null)
                continue;
            for(CharAnim.CharStyle charAnim:charStyles){
                charAnim.onPreDraw(charAnim,drawTime);
            }
            for(CharAnim.CharStyle charAnim:charStyles){
                charAnim.drawTextBorder(canvas);
            }
            for(CharAnim.CharStyle charAnim:charStyles){
                charAnim.drawShadow(canvas);
            }
            for(CharAnim.CharStyle charAnim:charStyles){
                charAnim.drawText(canvas);
            }
        }

    }


    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim, CharAnim.CharStyle charStyle) {
        charStyle.setTextAlpha(255);
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim, CharAnim.CharStyle charStyle) {
        charStyle.setTextAlpha(255);
    }


    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim,CharAnim.CharStyle charStyle, int index) {
        // The style builders animate the same shared whScale, adding further animators with the
        // same keyframes.
        ValueAnimator whAnim = ObjectAnimator.ofFloat(this, "whScale", new float[]{0.8f,1.3f, 0.8f,1.2f,1f});
        whAnim.setDuration(animTime);
        ValueAnimator alphaAnim = ObjectAnimator.ofInt(charStyle, "textAlpha",new int[]{0, 255});
        alphaAnim.setDuration(animTime);

        charStyle.addStartAnim(whAnim);
        charStyle.addStartAnim(alphaAnim);
        charStyle.setStartAnimDuration( animTime);

    }
    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim,CharAnim.CharStyle charStyle,int index) {

        ValueAnimator whAnim = ObjectAnimator.ofFloat(this, "whScale", new float[]{1f,0.8f, 1.2f,0.8f});
        whAnim.setDuration(animTime);
        ValueAnimator alphaAnim = ObjectAnimator.ofInt(charStyle, "textAlpha",new int[]{255, 0});
        alphaAnim.setDuration(animTime);

        charStyle.addEndAnim(whAnim);
        charStyle.addEndAnim(alphaAnim);
        charStyle.setEndAnimDuration(animTime);

    }



    private long animTime;
    @Override
    public void reBuilderAnimation() {
        // Half of time, capped at half the 1200 ms suggestion: time 2000 gives 600 ms and time 800
        // gives 400 ms.
        animTime = Math.min(time/2, getSuggestedTime()/2);
        // animTime is assigned first, so any animators that the base rebuild creates read the new
        // value.
        super.reBuilderAnimation();
    }

    @Override
    public long getCharStyleStartAnimDuration() {
        return animTime;
    }

    /**
     * Turns per-character style lists into per-layer lists. Key i holds the i-th style of every
     * character that has styles. Layers are counted from the first non-empty style list. Every
     * non-empty list needs at least as many entries as that one, or this throws.
     */
    private Map<Integer, List<CharAnim.CharStyle>> getIntegerListMap() {
        List<List<CharAnim.CharStyle>> runList = new ArrayList<>();

        for(int i=0;i<charAnimList.size();i++) {
            List<CharAnim.CharStyle> styleList = charAnimList.get(i).getStyleList();
            if(styleList==null|| styleList.isEmpty())
                continue;
            runList.add(styleList);
        }

        // The layer count comes from the first non-empty list: with sizes 2 then 3 there are 2
        // layers, and the third style of the second character is not drawn.
        int sumSize = runList.isEmpty() ? 0 : runList.get(0).size();

        Map<Integer, List<CharAnim.CharStyle>> survivorMap = new HashMap<>();

        for(int i=0;i<sumSize;i++) {
            List<CharAnim.CharStyle> charStyles = new ArrayList<>();
            for(int j=0;j<runList.size();j++){
                charStyles.add(runList.get(j).get(i));
            }
            survivorMap.put(i,charStyles);
        }
        return survivorMap;
    }

    public float getWhScale() {
        return whScale;
    }

    public void setWhScale(float whScale) {
        this.whScale = whScale;
    }
}

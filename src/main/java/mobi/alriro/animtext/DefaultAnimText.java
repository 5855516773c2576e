package mobi.alriro.animtext;

/**
 * No animation: the text shows as styled for its whole time.
 */
public class DefaultAnimText extends AnimText {

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
    }

    @Override
    public long getStartAnimDuration() {
        return 0;
    }
}

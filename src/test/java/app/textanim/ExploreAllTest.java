package app.textanim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import app.material.TextMaterial;
import app.player.GlobalConfig;
import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.mementos.materials.TextMaterialMeo;
import mobi.alriro.animtext.mementos.AnimTextType;

@RunWith(RobolectricTestRunner.class)
public class ExploreAllTest {
    static String sig(TextMaterial text, long time) {
        text.updatePlayTime(new PlayOptions().setPlayTime(time));
        Bitmap bitmap = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        text.draw(new Canvas(bitmap));
        int count = 0; long sx = 0;
        for (int x = 0; x < 600; x++) for (int y = 0; y < 300; y++) {
            int c = bitmap.getPixel(x, y);
            if (Color.alpha(c) > 100) { count++; sx += x; }
        }
        return count + "@" + (count == 0 ? 0 : sx / count);
    }
    @Test public void all() {
        GlobalConfig.context = RuntimeEnvironment.getApplication();
        for (AnimTextType t : AnimTextType.values()) {
            try {
                TextMaterialMeo meo = new TextMaterialMeo();
                meo.setCharSequence("HI\nAB"); meo.setTextSize(80); meo.setTextColor(Color.RED);
                meo.setAnimTextType(t); meo.setStartTime(0); meo.setEndTime(3000);
                TextMaterial text = (TextMaterial) meo.instanceMaterialObject();
                text.restoreFromMemento(meo);
                StringBuilder sb = new StringBuilder(t + " " + text.getAnimText().getClass().getSimpleName() + " chars=" + text.getAnimText().getCharSize() + ":");
                for (long time : new long[]{0, 100, 300, 700, 1500, 2700, 2950, 2999}) sb.append(" ").append(time).append("=").append(sig(text, time));
                System.out.println(sb);
            } catch (Throwable e) { System.out.println(t + " FAIL " + e); e.printStackTrace(System.out); }
        }
    }
}

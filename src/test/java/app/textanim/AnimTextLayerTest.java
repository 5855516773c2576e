package app.textanim;

import static org.junit.Assert.*;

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
import mobi.alriro.animtext.FaderAnimText;
import mobi.alriro.animtext.mementos.AnimTextType;

@RunWith(RobolectricTestRunner.class)
public class AnimTextLayerTest {

    private static int redPixels(TextMaterial text, long time) {
        text.updatePlayTime(new PlayOptions().setPlayTime(time));
        Bitmap bitmap = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        text.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < 600; x++)
            for (int y = 0; y < 300; y++) {
                int c = bitmap.getPixel(x, y);
                if (Color.alpha(c) > 200 && Color.red(c) > 200 && Color.green(c) < 60) count++;
            }
        return count;
    }

    @Test
    public void faderTextFadesInByTime() {
        GlobalConfig.context = RuntimeEnvironment.getApplication();
        TextMaterialMeo meo = new TextMaterialMeo();
        meo.setCharSequence("HI");
        meo.setTextSize(120);
        meo.setTextColor(Color.RED);
        meo.setAnimTextType(AnimTextType.FADER);
        meo.setStartTime(0);
        meo.setEndTime(3000);
        TextMaterial text = (TextMaterial) meo.instanceMaterialObject();
        text.restoreFromMemento(meo);
        assertTrue(text.getAnimText() instanceof FaderAnimText);
        assertEquals(2, text.getAnimText().getCharSize());

        int atStart = redPixels(text, 0);
        int shown = redPixels(text, 1500);
        System.out.println(atStart + " " + shown);
        assertEquals(0, atStart);
        assertTrue(shown > 500);
    }
}

/*
 * Draws text materials restored from mementos onto a 300x200 bitmap at chosen play times and
 * counts red pixels to check animated text. The helpers build a material, draw it at a time and
 * measure red; the tests combine them to check a fader's fade in and out, that entry animations
 * reach the same resting frame after a seek as when drawn fresh, that text alpha applies, and that
 * wrapped and blank text survive restoring.
 */
package app.textanim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Before;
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

    @Before
    public void setUp() {
        // Gives GlobalConfig the Robolectric application as its context before any text material
        // is created.
        GlobalConfig.context = RuntimeEnvironment.getApplication();
    }

    /** A text material restored the way a saved project brings it back, shown from 0 to 3000 ms. */
    private static TextMaterial text(AnimTextType type, int alpha) {
        TextMaterialMeo meo = new TextMaterialMeo();
        meo.setCharSequence("HI\nAB");
        meo.setTextSize(80);
        meo.setTextColor(Color.RED);
        meo.setTextAlpha(alpha);
        meo.setAnimTextType(type);
        meo.setEndTime(3000);
        // The memento first makes a material of its own type, then its values are restored into
        // that material.
        TextMaterial text = (TextMaterial) meo.instanceMaterialObject();
        text.restoreFromMemento(meo);
        return text;
    }

    private static Bitmap draw(TextMaterial text, long time) {
        // The play time is applied before drawing so the drawn frame matches that time.
        text.updatePlayTime(new PlayOptions().setPlayTime(time));
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        text.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Pixels of the red text, and the highest alpha among them. */
    private static int[] red(Bitmap bitmap) {
        int count = 0, maxAlpha = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int c = bitmap.getPixel(x, y);
                // Any pixel with some alpha and zero green and blue counts as red, so faded or
                // antialiased text still counts; index 0 holds the count and index 1 the highest
                // alpha.
                if (Color.alpha(c) > 0 && Color.green(c) == 0 && Color.blue(c) == 0) {
                    count++;
                    maxAlpha = Math.max(maxAlpha, Color.alpha(c));
                }
            }
        }
        return new int[]{count, maxAlpha};
    }

    @Test
    public void faderTextFadesInAndOutWithTheTime() {
        TextMaterial text = text(AnimTextType.FADER, 255);
        assertTrue(text.getAnimText() instanceof FaderAnimText);
        // "HI\nAB" gives four characters, the line break not being counted.
        assertEquals(4, text.getAnimText().getCharSize());

        assertEquals(0, red(draw(text, 0))[0]);
        int[] fading = red(draw(text, 50));
        int[] shown = red(draw(text, 1500));
        // At 50 ms the fade-in keeps every red pixel under alpha 200; at 1500 ms over 1000 pixels
        // are shown at full alpha 255; at 2999, one ms before the 3000 ms end, nothing red is
        // left.
        assertTrue(fading[1] < 200);
        assertTrue(shown[0] > 1000);
        assertEquals(255, shown[1]);
        assertEquals(0, red(draw(text, 2999))[0]);
    }

    @Test
    public void charsRestAfterASeekPastTheirEntry() {
        for (AnimTextType type : new AnimTextType[]{AnimTextType.LEFT_ENTRY, AnimTextType.POPUP, AnimTextType.SKEW}) {
            TextMaterial seeked = text(type, 255);
            // The first draw leaves the text mid-entry at 300 ms; jumping to 1500 ms must give
            // exactly the bitmap of a fresh material drawn straight at 1500 ms, for each of the
            // three types, whose name is the failure message.
            draw(seeked, 300);
            Bitmap rest = draw(text(type, 255), 1500);
            assertTrue(type.name(), red(rest)[0] > 1000);
            assertTrue(type.name(), draw(seeked, 1500).sameAs(rest));
        }
    }

    @Test
    public void textAlphaHoldsWithoutAWrapper() {
        // Alpha 128 without a fader type shows as about 128 on the drawn pixels; the tolerance of
        // 2 allows for rounding.
        assertEquals(128, red(draw(text(AnimTextType.DEFAULT, 128), 1500))[1], 2);
    }

    @Test
    public void aWrappedLineKeepsItsBreakBeforeTheNextLine() {
        TextMaterialMeo meo = new TextMaterialMeo();
        String words = "SOME WORDS ARE TYPED HERE ONE AFTER ANOTHER UNTIL THE LINE IS TOO WIDE";
        meo.setCharSequence(words + "\nEND");
        meo.setTextSize(80);
        meo.setEndTime(3000);
        TextMaterial text = (TextMaterial) meo.instanceMaterialObject();
        text.restoreFromMemento(meo);
        // After restoring, the long first line may be wrapped, but the explicit break before END
        // must stay, and collapsing whitespace must give back the words unchanged, so wrapping
        // only adds whitespace.
        String shown = text.getText().toString();
        assertTrue(shown, shown.endsWith("\nEND"));
        assertEquals(words + " END", shown.replaceAll("\\s+", " "));
    }

    @Test
    public void aBlankTextIsRestored() {
        TextMaterialMeo meo = new TextMaterialMeo();
        meo.setCharSequence("  ");
        meo.setTextSize(80);
        meo.setEndTime(3000);
        TextMaterial text = (TextMaterial) meo.instanceMaterialObject();
        text.restoreFromMemento(meo);
        // Restoring a text of two spaces must succeed, and drawing it at 1500 ms yields no pixel
        // that red counts.
        assertEquals(0, red(draw(text, 1500))[0]);
    }
}

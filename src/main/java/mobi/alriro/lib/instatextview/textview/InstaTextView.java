package mobi.alriro.lib.instatextview.textview;

import android.graphics.Typeface;

import java.util.List;

/**
 * The text editor's view. The application hands it the typefaces it offers.
 */
public class InstaTextView {
    private static List<Typeface> tfList;

    public static void setTfList(List<Typeface> list) {
        tfList = list;
    }
}

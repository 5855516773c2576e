package mobi.alriro.lib.instatextview.utils;

/**
 * Script checks for laying text out.
 */
public class ArabicUtils {

    /**
     * True when the text holds a character of a script written without spaces between words
     * (Chinese, Japanese, Korean), which is then broken between any two characters.
     */
    public static boolean isChina(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            Character.UnicodeScript script = Character.UnicodeScript.of(cp);
            if (script == Character.UnicodeScript.HAN || script == Character.UnicodeScript.HIRAGANA
                    || script == Character.UnicodeScript.KATAKANA || script == Character.UnicodeScript.HANGUL) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }
}

/*
 * Builds a per-character layout for a string with one Paint. updateData splits the text into lines
 * and measures each one, then aligns every line against the widest. It stores each character's box
 * both in layout space and around its own origin, plus one rectangle per line and the overall
 * content size. Only the constructor and setText call updateData. After changing alignment, size,
 * typeface or offsets, updateData must be called for the stored layout to follow.
 */
package mobi.alriro.lib.instatextview.text;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays a text out character by character. Lines break at '\n' only; each character advances by
 * its width plus the text space offset, each line by the font spacing plus the line space offset,
 * and lines are aligned inside the widest one. updateData() recomputes the layout.
 */
public class TextDrawer {

    public enum TEXTALIGN {
        LEFT, CENTER, RIGHT
    }

    public enum SHADOWALIGN {
        NONE, LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM
    }

    protected final Context context;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;
    private TEXTALIGN textAlign = TEXTALIGN.LEFT;
    private int lineSpaceOffset;
    private int textSpaceOffset;
    private Rect[] drawTextRects = new Rect[0];
    private Rect[] boundsTextRects = new Rect[0];
    private Rect[] lineRects = new Rect[0];
    private final Rect contentRect = new Rect();

    public TextDrawer(Context context, String text) {
        this.context = context;
        // Null becomes empty text, which lays out as one empty line.
        this.text = text == null ? "" : text;
        updateData();
    }

    /**
     * Splits a text into its characters, a surrogate pair staying one character. Line breaks are
     * characters too.
     */
    public static CharSequence[] StringToArray(String text) {
        List<CharSequence> chars = new ArrayList<>();
        for (int i = 0; i < text.length(); ) {
            // A surrogate pair spans two chars, so end moves by 2 and the pair stays one entry.
            int end = i + Character.charCount(text.codePointAt(i));
            chars.add(text.substring(i, end));
            i = end;
        }
        return chars.toArray(new CharSequence[0]);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        updateData();
    }

    public void updateData() {
        // Limit -1 keeps trailing empty lines: "ab\n" gives "ab" and "", so the content height
        // counts two lines.
        String[] lines = text.split("\n", -1);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Offsets may be negative, which tightens the spacing.
        float lineHeight = paint.getFontSpacing() + lineSpaceOffset;
        float[] widths = new float[lines.length];
        float maxWidth = 0;
        for (int i = 0; i < lines.length; i++) {
            widths[i] = measureLine(lines[i]);
            maxWidth = Math.max(maxWidth, widths[i]);
        }
        List<Rect> draw = new ArrayList<>();
        List<Rect> bounds = new ArrayList<>();
        lineRects = new Rect[lines.length];
        for (int i = 0; i < lines.length; i++) {
            // Example: if the widest line is 100 and this line is 60, x starts at 0 for LEFT, 20
            // for CENTER and 40 for RIGHT.
            float x = textAlign == TEXTALIGN.LEFT ? 0 : textAlign == TEXTALIGN.CENTER
                    ? (maxWidth - widths[i]) / 2f : maxWidth - widths[i];
            float top = i * lineHeight;
            // Ascent is negative, so the baseline lies below the line's top by its magnitude.
            float baseline = top - metrics.ascent;
            lineRects[i] = new Rect(Math.round(x), Math.round(top), Math.round(x + widths[i]), Math.round(top + lineHeight));
            for (CharSequence c : StringToArray(lines[i])) {
                Rect b = new Rect();
                paint.getTextBounds(c.toString(), 0, c.length(), b);
                // Copied before the offset, so the bounds entry keeps its origin-relative box.
                Rect d = new Rect(b);
                d.offset(Math.round(x), Math.round(baseline));
                bounds.add(b);
                draw.add(d);
                // The same advance measureLine sums. Example: widths 10 and 12 with offset 2 put
                // the second character at x + 12, and the line measures 24.
                x += paint.measureText(c.toString()) + textSpaceOffset;
            }
        }
        drawTextRects = draw.toArray(new Rect[0]);
        boundsTextRects = bounds.toArray(new Rect[0]);
        // Rounded up so fractional sizes are not cut off: three lines of 20.5 give a height of 62.
        contentRect.set(0, 0, (int) Math.ceil(maxWidth), (int) Math.ceil(lines.length * lineHeight));
    }

    private float measureLine(String line) {
        CharSequence[] chars = StringToArray(line);
        float width = 0;
        for (CharSequence c : chars) {
            width += paint.measureText(c.toString());
        }
        // Only the gaps between characters get the offset: n characters add n - 1 offsets, and an
        // empty line adds none.
        return width + Math.max(0, chars.length - 1) * textSpaceOffset;
    }

    /**
     * Where each character's glyph box lies in the layout, line breaks left out.
     */
    public Rect[] getDrawTextRects() {
        // The stored array itself is returned, so changes by the caller alter the layout.
        return drawTextRects;
    }

    /**
     * Each character's glyph box around its own origin on the baseline.
     */
    public Rect[] getBoundsTextRects() {
        return boundsTextRects;
    }

    public Rect[] getLineRects() {
        return lineRects;
    }

    public Rect getContentRect() {
        // A copy, so the caller cannot change the stored size.
        return new Rect(contentRect);
    }

    public Paint getPaint() {
        return paint;
    }

    public void setTextAlign(TEXTALIGN textAlign) {
        // Null falls back to LEFT.
        this.textAlign = textAlign == null ? TEXTALIGN.LEFT : textAlign;
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public void setLineSpaceOffset(int lineSpaceOffset) {
        this.lineSpaceOffset = lineSpaceOffset;
    }

    public void setTextSpaceOffset(int textSpaceOffset) {
        this.textSpaceOffset = textSpaceOffset;
    }
}

/*
 * Attribute-id array for AutofitTextView with index constants into it; the array holds the same
 * ids as R$attr, so index 1 selects precision.
 */
package me.grantland.widget;

public final class R$styleable {
    public static final int[] AutofitTextView = new int[]{2130969396, 2130969489, 2130969579};
    public static final int AutofitTextView_minTextSize = 0;
    public static final int AutofitTextView_precision = 1;
    public static final int AutofitTextView_sizeToFit = 2;

    private R$styleable() {
    }
}

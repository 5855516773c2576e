/*
 * Integer resource ids for the three AutofitTextView attributes, held in a class that cannot be
 * instantiated.
 */
package me.grantland.widget;

public final class R$attr {
    public static final int minTextSize = 2130969396;
    public static final int precision = 2130969489;
    public static final int sizeToFit = 2130969579;

    private R$attr() {
    }
}

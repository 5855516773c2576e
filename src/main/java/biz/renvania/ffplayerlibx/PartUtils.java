/*
 * Static helpers that return a part's clone, or the piece made by splitting it at a time, typed as
 * MaterialCopy.
 */
package biz.renvania.ffplayerlibx;

import mobi.alriro.ffplayerlib.core.MaterialCopy;

public abstract class PartUtils {
    public static MaterialCopy clonePart(PartX part) {
        return part.clone();
    }

    public static MaterialCopy splitPart(PartX part, long time) {
        return part.splitByTime(time);
    }

}

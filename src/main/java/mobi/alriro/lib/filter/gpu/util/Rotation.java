/*
 * Maps each quarter turn to a constant table of four u,v pairs. getTextureCoords copies the table
 * for this turn and can mirror it on either axis.
 */
package mobi.alriro.lib.filter.gpu.util;

/**
 * Quarter turns of a picture, with the texture coordinates (triangle-strip order) that show it so.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    private static final float[] TEXTURE_NO_ROTATION = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
    private static final float[] TEXTURE_ROTATED_90 = {1f, 1f, 1f, 0f, 0f, 1f, 0f, 0f};
    private static final float[] TEXTURE_ROTATED_180 = {1f, 0f, 0f, 0f, 1f, 1f, 0f, 1f};
    private static final float[] TEXTURE_ROTATED_270 = {0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f};

    /**
     * The four coordinates for this turn, mirrored across the picture when asked.
     */
    public float[] getTextureCoords(boolean flipHorizontal, boolean flipVertical) {
        float[] coords;
        switch (this) {
            case ROTATION_90:
                // Cloned, so the flips below and any change the caller makes never alter the
                // shared tables.
                coords = TEXTURE_ROTATED_90.clone();
                break;
            case ROTATION_180:
                coords = TEXTURE_ROTATED_180.clone();
                break;
            case ROTATION_270:
                coords = TEXTURE_ROTATED_270.clone();
                break;
            // Reached by NORMAL.
            default:
                coords = TEXTURE_NO_ROTATION.clone();
        }
        for (int i = 0; i < coords.length; i += 2) {
            if (flipHorizontal) {
                // Mirroring replaces u with 1 - u. NORMAL with flipHorizontal gives
                // {1,1,0,1,1,0,0,0}.
                coords[i] = 1f - coords[i];
            }
            if (flipVertical) {
                // Replaces v with 1 - v in each pair.
                coords[i + 1] = 1f - coords[i + 1];
            }
        }
        return coords;
    }
}

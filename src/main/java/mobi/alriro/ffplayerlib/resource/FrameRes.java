/*
 * Describes a frame item with a frame path and an icon but no download location: both path
 * builders return null, and the local file always counts as present.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;

import image.ImageRecycler;

public class FrameRes extends OnlineRes {

    private String framePath;

    public String getFramePath() {
        return framePath;
    }

    public void setFramePath(String framePath) {
        this.framePath = framePath;
    }

    @Override
    public Bitmap getIconBitmap() {
        if (iconFileName == null && iconID == -1) {
            return null;
        } else {
            if (iconType == LocationType.RES) {
                return ImageRecycler.decodeResource(getResources(), iconID);
            } else if (iconType == LocationType.ASSERT) {
                // Asset icons are always decoded with sample factor 2, whatever
                // GlobalConfig.hasPermission says.
                return ImageRecycler.decodeAssetSampled(getResources(), iconFileName, 2);
            }
        }
        return null;
    }

    @Override
    protected String createLocalFilePath(String basePath) {
        return null;
    }

    @Override
    protected String createOnlineUrl(String basePath) {
        return null;
    }

    @Override
    public boolean isLocalFileExists() {
        return true;
    }
}

package mobi.alriro.lib.resource;

import android.graphics.Bitmap;

/**
 * A resource that has an image besides its icon, located by imageType and imageFileName.
 */
public class WBImageRes extends WBRes {
    protected LocationType imageType;
    protected String imageFileName;

    public void setImageType(LocationType imageType) {
        this.imageType = imageType;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    /**
     * Decodes the image at full size; null when it cannot be read.
     */
    public Bitmap getLocalImageBitmap() {
        return decode(imageType, imageFileName);
    }
}

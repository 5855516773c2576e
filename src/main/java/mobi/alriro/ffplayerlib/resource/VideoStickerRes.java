package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A sticker picture: in the app, in its assets, in a file, or downloaded into the local file.
 */
public class VideoStickerRes extends OnlineRes {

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
     * An icon made from the user's own picture; plain stickers have none.
     */
    public Bitmap getDiyIconBitmap() {
        return null;
    }

    public Bitmap getLocalImageBitmap() {
        Bitmap bitmap = decode(imageType, imageFileName);
        if (bitmap == null && isLocalFileExists())
            bitmap = BitmapFactory.decodeFile(getLocalFilePath());
        return bitmap;
    }

    @Override
    protected String createLocalFilePath(String basePath) {
        return basePath + "/sticker_" + getName() + ".png";
    }

    @Override
    protected String createOnlineUrl(String basePath) {
        return basePath + "sticker/" + getName() + ".png";
    }
}

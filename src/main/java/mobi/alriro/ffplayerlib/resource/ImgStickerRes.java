/*
 * Image sticker resource that adds a stored timestamp and decodes its icon and sticker image from
 * resources, assets or a cached file, depending on imageType.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.player.GlobalConfig;

import image.ImageRecycler;

public class ImgStickerRes extends VideoStickerRes {

    private long addTime;

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    @Override
    public Bitmap getDiyIconBitmap(){
        Bitmap bitmap = null;
        // Only cached images get this thumbnail. It is decoded from the path returned by
        // getIconFileName with a sample size of 12, and any other image type returns null.
        if(imageType == LocationType.CACHE) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 12;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inJustDecodeBounds = false;

            bitmap = BitmapFactory.decodeFile(
                    getIconFileName(), options);
        }
        return bitmap;
    }

    @Override
    public Bitmap getIconBitmap() {
        // Sample factor 4 when GlobalConfig.hasPermission is set, otherwise 2; the asset decoded
        // is the image file, not the icon file.
        int k = 2;
        if(GlobalConfig.hasPermission){
            k = 4;
        }else {
            k = 2;
        }
        return ImageRecycler
                .decodeAssetSampled(getResources(), getImageFileName(), k);
    }

    /**
     * 获取本地的贴图文件的Bitmap对象
     */
    @Override
    public Bitmap getLocalImageBitmap() {
        if (imageType == null) {
            return null;
        }
        if (imageType == LocationType.RES) {
            // Resource images are looked up by iconID, the same id that is used for the icon.
            return ImageRecycler.decodeResource(getResources(), iconID);
        } else if (imageType == LocationType.ASSERT) {
            if (GlobalConfig.hasPermission) {
                return ImageRecycler.decodeAssetSampled(getResources(), imageFileName, 2);
            } else {
                return ImageRecycler.decodeAsset(getResources(), imageFileName);
            }
        } else if (imageType == LocationType.CACHE) {
            // Cached images are decoded at full size, and any other location type falls through to
            // the superclass.
            return BitmapFactory.decodeFile(imageFileName);
        }
        return super.getLocalImageBitmap();
    }
}

/*
 * Pairs an icon with a Class object that is stored as set for callers.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;

import mobi.alriro.lib.resource.WBRes;

import app.player.GlobalConfig;

import image.ImageRecycler;

public class TouchAnimRes extends WBRes {

    private Class aClass;

    public Class getaClass() {
        return aClass;
    }

    public void setaClass(Class aClass) {
        this.aClass = aClass;
    }

    @Override
    public Bitmap getIconBitmap() {
        // Ignores iconType and iconID and always decodes iconFileName from assets, sampling by 2
        // only with GlobalConfig.hasPermission.
        if (GlobalConfig.hasPermission) {
            return ImageRecycler.decodeAssetSampled(getResources(), iconFileName, 2);
        } else {
            return ImageRecycler.decodeAsset(getResources(), iconFileName);
        }
    }

}

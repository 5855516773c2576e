/*
 * Describes a texture item with a filter type, a GPU filter type, a single color, a start and end
 * color and a list of filter paths. All of these are held as set and read by callers, and nothing
 * is downloaded. getIconBitmap decodes the icon from resources or assets.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;

import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;

import app.player.GlobalConfig;

import image.ImageRecycler;

public class TextureRes extends WBRes {

    private int filterType;
    private GPUFilterType gpuFilterType;
    private int color;
    private int colorStart;
    private int colorEnd;
    /**
     * The getter and setter hand out and keep the same array, so changes a caller makes to it show
     * up here.
     */
    private String[] filterPaths;

    public String[] getFilterPaths() {
        return filterPaths;
    }

    public void setFilterPaths(String[] filterPaths) {
        this.filterPaths = filterPaths;
    }

    public int getColorEnd() {
        return colorEnd;
    }

    public void setColorEnd(int colorEnd) {
        this.colorEnd = colorEnd;
    }

    public int getColorStart() {
        return colorStart;
    }

    public void setColorStart(int colorStart) {
        this.colorStart = colorStart;
    }

    public int getColor() {
        return color;
    }

    public GPUFilterType getGpuFilterType() {
        return gpuFilterType;
    }

    public void setGpuFilterType(GPUFilterType gpuFilterType) {
        this.gpuFilterType = gpuFilterType;

    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public Bitmap getIconBitmap() {
        // Returns null when no icon file name or id is set. Asset icons use sample factor 2 only
        // with GlobalConfig.hasPermission, and other location types give null.
        if (iconFileName == null && iconID == -1) {
            return null;
        } else {
            if (iconType == LocationType.RES) {
                return ImageRecycler.decodeResource(getResources(), iconID);
            } else if (iconType == LocationType.ASSERT) {
                if (GlobalConfig.hasPermission) {
                    return ImageRecycler.decodeAssetSampled(getResources(), iconFileName, 2);
                } else {
                    return ImageRecycler.decodeAsset(getResources(), iconFileName);
                }
            }
        }
        return null;
    }

}

/*
 * Describes a downloadable filter whose image is stored as a PNG in a "filter" folder under the
 * base path and fetched from a URL built from its group and name. OnlineRes calls the two create
 * methods when it builds paths. getIconBitmap decodes the bundled icon from resources or assets.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;

import java.io.File;

import mobi.alriro.lib.filter.gpu.GPUFilterType;

import app.player.GlobalConfig;

import image.ImageRecycler;

public class FilterRes extends OnlineRes {

    private int filterType;
    private GPUFilterType gpuFilterType;
    private int color;

    /**
     * Creates the folder if it is missing, then returns base + "filter/" + the lowercased group +
     * "_" + the name + ".png". For example, group "Retro" and name "f1" give "retro_f1.png". The
     * base is joined without a separator, so it must end in a slash.
     */
    @Override
    protected String createLocalFilePath(String basePath) {
        File f = new File(basePath + "filter/");
        if(!f.exists())
            f.mkdirs();
        return basePath + "filter/" + getGroupName().toLowerCase() + "_" + getName() + ".png";
    }

    public GPUFilterType getGpuFilterType() {
        return gpuFilterType;
    }

    public void setGpuFilterType(GPUFilterType gpuFilterType) {
        this.gpuFilterType = gpuFilterType;
    }

    @Override
    protected String createOnlineUrl(String basePath) {
        return "https://media-assets.example/materials/filter/"
                + getGroupName().toLowerCase() + "/original/" + getName() + ".png";
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    @Override
    public Bitmap getIconBitmap() {
        // Returns null when neither an icon file name nor an icon id is set. Asset icons go
        // through the sampled decoder with factor 2 only when GlobalConfig.hasPermission is true,
        // and other location types return null.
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

    @Override
    public boolean isLocalFileExists() {

        // Filters in the "original" group, in any letter case, count as present without any file
        // on disk.
        if ("original".equalsIgnoreCase(getGroupName())) {
            return true;
        }
        return super.isLocalFileExists();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}

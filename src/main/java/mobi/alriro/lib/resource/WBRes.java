package mobi.alriro.lib.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import image.ImageRecycler;

/**
 * A named resource with an icon, which lives in the app's resources (iconID), its assets or a
 * file (iconFileName), as iconType says.
 */
public class WBRes {

    public enum LocationType {
        RES, ASSERT, CACHE
    }

    protected transient Context context;
    protected String name;
    protected String iconFileName;
    protected int iconID = -1;
    protected LocationType iconType;

    public void setContext(Context context) {
        this.context = context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconFileName() {
        return iconFileName;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }

    public void setIconType(LocationType iconType) {
        this.iconType = iconType;
    }

    /**
     * Decodes the icon at full size; null when it cannot be read.
     */
    public Bitmap getIconBitmap() {
        if (iconType == LocationType.RES) {
            return iconID == -1 ? null : BitmapFactory.decodeResource(getResources(), iconID);
        }
        return decode(iconType, iconFileName);
    }

    /**
     * An asset or a file, by location type; null for other types or on a read error.
     */
    protected Bitmap decode(LocationType type, String fileName) {
        if (fileName == null) {
            return null;
        }
        if (type == LocationType.ASSERT) {
            return ImageRecycler.decodeAsset(getResources(), fileName);
        } else if (type == LocationType.CACHE) {
            return BitmapFactory.decodeFile(fileName);
        }
        return null;
    }
}

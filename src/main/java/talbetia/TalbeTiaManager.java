/*
 * Lazily created singleton listing shape resources read from assets. Each resource has an icon and
 * an image that is either an XML path or a bitmap. The constructor fills the list once, reading
 * AppFlags.hideImageShapes at that time. When the flag is set, the bitmap entries S2 and S7 to S10
 * are dropped, which leaves 5 shapes instead of 10. Lookups by index or by name go straight to
 * that list.
 */
package talbetia;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import config.AppFlags;
import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

/**
 *形状资源管理器
 */
public class TalbeTiaManager implements WBManager {

    private static TalbeTiaManager instance;

    /**
     * The check is not synchronized, and only the first caller's context is kept; later contexts
     * are ignored.
     */
    public static TalbeTiaManager getInstance(Context context){
        if(instance == null){
            instance = new TalbeTiaManager(context);
        }
        return instance;
    }

    private List resList;

    private TalbeTiaManager(Context context) {
        resList = new ArrayList();
        resList.add(createRes(context, "S1", "shape/icon/01.webp", "shape/path/1.xml"));
        // Without braces, this flag guards only the next add.
        if(!AppFlags.hideImageShapes)
        resList.add(createRes(context, "S2", "shape/icon/02.webp", "shape/res/02.png"));
        resList.add(createRes(context, "S3", "shape/icon/03.webp", "shape/path/3.xml"));
        resList.add(createRes(context, "S4", "shape/icon/04.webp", "shape/path/4.xml"));
        resList.add(createRes(context, "S5", "shape/icon/05.webp", "shape/path/5.xml"));
        resList.add(createRes(context, "S6", "shape/icon/06.webp", "shape/path/6.xml"));
        if(!AppFlags.hideImageShapes) {
            resList.add(createRes(context, "S7", "shape/icon/07.webp", "shape/res/07.webp"));
            resList.add(createRes(context, "S8", "shape/icon/08.webp", "shape/res/08.webp"));
            resList.add(createRes(context, "S9", "shape/icon/09.webp", "shape/res/09.webp"));
            resList.add(createRes(context, "S10", "shape/icon/10.webp", "shape/res/10.webp"));
        }
    }

    private WBImageRes createRes(Context context, String name, String iconFileName, String imageFileName) {
        WBImageRes res = new WBImageRes();
        res.setContext(context);
        res.setIconType(WBRes.LocationType.ASSERT);
        res.setImageType(WBRes.LocationType.ASSERT);
        res.setName(name);
        byte[] b = iconFileName.getBytes();
        res.setIconFileName(iconFileName);
        res.setImageFileName(imageFileName);
        return res;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int i) {
        // An index outside 0 to getCount()-1 throws IndexOutOfBoundsException.
        return (WBRes) resList.get(i);
    }

    @Override
    public boolean isRes(String s) {
        return false;
    }

    @Override
    public WBRes getRes(String s) {
        // Linear search for an exact name that returns the first match, or null, for example for
        // "S7" while image shapes are hidden.
        for (int i = 0; i < resList.size(); i++) {
            WBRes r = (WBRes) resList.get(i);
            if (r.getName().compareTo(s) == 0) {
                return r;
            }
        }
        return null;
    }
}

/*
 * Static, process-wide resources for the track views: context, typefaces, resource managers,
 * screen-size flags and layout sizes. init has to run first, because AddVideoButton and
 * MoveArrowDrawer copy context when they are constructed, and updateLayout divides by itemHeight.
 * findFirstChild scans the root's direct children in order and returns the first video layer, or
 * null.
 */
package biz.renvania.materialtracks;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import biz.renvania.ffplayerlibx.materials.base.Material;

import java.util.List;

import app.material.RootMaterial;
import app.material.VideoLayerMaterial;

import util.DensityUtil;

import mobi.alriro.lib.resource.manager.WBManager;

/**
 * 轨道使用的全局资源
 */
public abstract class TrackResources {
    /**
     * Recomputed by updateLayout; it keeps 16 only until init runs.
     */
    public static int trackGap = 16;
    // 上下文
    public static Context context;
    public static Typeface typeface;
    public static Typeface boldTypeface;
    // 小屏设备标识
    public static boolean smallScreen;
    // 大屏设备标识
    public static boolean largeScreen;
    // 滤镜与边框资源管理器
    public static WBManager wbManager;
    // 辅助资源管理器
    public static WBManager wbManagerAux;
    public static List<WBManager> fonts;
    // 全局网格单位
    private static int gridUnit = 16;
    // 轨道项目高度
    private static int itemHeight;
    // 缩略图高度
    private static int thumbHeight;
    // 背景颜色，默认 #1b1b1d
    private static int backgroundColor;

    /**
     * 获取背景颜色
     */
    public static int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * 获取缩略图高度
     * @return
     */
    public static int getThumbHeight() {
        return thumbHeight;
    }

    /**
     * 获取轨道项目高度
     * @return
     */
    public static int getItemHeight() {
        return itemHeight;
    }

    /**
     * 查找首个视频图层的元素
     * @param parent       被检索的根节点
     * @return             首个视频图层
     */
    public static VideoLayerMaterial findFirstChild(RootMaterial parent) {

        for (int i = 0; i < parent.getChildSize(); i++) {
            Material mat = parent.getChild(i);
            if (mat instanceof VideoLayerMaterial) {
                return (VideoLayerMaterial) mat;
            }

        }

        return null;
    }

    /**
     * 初始化轨道资源
     * @param context
     * @param typeface          字体
     * @param boldTypeface      加粗字体
     * @param wbManager         资源管理器
     * @param wbManagerAux      辅助资源管理器
     */
    public static void init(Context context, Typeface typeface, Typeface boldTypeface, WBManager wbManager, WBManager wbManagerAux) {
        TrackResources.context = context;
        TrackResources.typeface = typeface;
        TrackResources.boldTypeface = boldTypeface;

        TrackResources.wbManager = wbManager;
        TrackResources.wbManagerAux = wbManagerAux;

        int height = DensityUtil.getScreenHeight(context);

        // Screen heights under 720 px set smallScreen and all others set largeScreen; this method
        // never resets either flag.
        if (height < 720) {
            smallScreen = true;
        } else {
            largeScreen = true;
        }

        thumbHeight = (int) (context.getResources().getDimension(R.dimen.track_video_thumb_height));
        itemHeight = DensityUtil.dip2px(context, 60);
        backgroundColor = Color.parseColor("#1b1b1d");
        // Must follow the itemHeight assignment above, since updateLayout divides by itemHeight.
        updateLayout(1);
    }

    /**
     * 网格更新
     * @param size  间隔
     */
    public static void updateLayout(int size) {

        int height = DensityUtil.getScreenHeight(context);

        // Example: a 2400 px screen with itemHeight 180 gives 20 + 2400 / 180 = 20 + 13 = 33 with
        // integer division.
        gridUnit = 20 + height / itemHeight;

        if (gridUnit < 16) {
            gridUnit = 20 + 6;
        }

        // Example: gridUnit 33 and size 1 give 33 + 2 × 33 = 99.
        trackGap = gridUnit + (size + 1) * gridUnit;
    }

    /**
     * 设置背景颜色
     * @param backgroundColor   颜色
     */
    public static void setBackgroundColor(int backgroundColor) {
        TrackResources.backgroundColor = backgroundColor;
    }
}

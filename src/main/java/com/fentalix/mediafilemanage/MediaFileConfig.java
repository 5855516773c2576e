/*
 * Holds app-wide settings as public static fields that the media adapters read directly: accent
 * color hex strings, typefaces, selection limit and layout switches. The adapters read several of
 * them while building view holders, so a change made afterwards does not reach holders that
 * already exist.
 */
package com.fentalix.mediafilemanage;

import android.content.Context;
import android.graphics.Typeface;

import ads.AdProviderBase;

public class MediaFileConfig {
    public static final int DEFAULT_ANIM_DURATION = 300;
    /**
     * Six hex digits with no leading '#'. The adapters add "#" or "#b3" (an alpha byte) in front
     * before Color.parseColor, so a value that already has '#' would not parse.
     */
    public static String COLOR = "3390FF";
    public static String NEXT_COLOR = "ffffff";
    public static Typeface ThemeFont;
    public static Typeface HomeFont;
    public static Typeface DialogFont;
    public static Typeface TextFont;
    public static Context context;
    @Deprecated
    public static AdProviderBase GalleryAD;
    public static String adUnitId;
    public static boolean IS_SHOW_MATERIAL = false;
    public static boolean IS_NEED_EDIT_SCALE = true; //是否需要编辑缩放
    public static boolean IS_SHOW_MORE = true; //是否需要显示更多
    public static boolean IS_MY_MOVIE_STYLE = false;
    public static int MAX_SELECT_NUMBER = 100; //最大选择数
    public static int galleryBottomPadding = -1;
    public static boolean IS_NEED_SHOW_HEADER = false; //是否需要头部
    public static boolean SHOW_RESOURCE_BY_MONTH = false; // 根据月份展示资源
    public static float smallFirstYearScale = 0.85f;
    public static boolean IS_SMALL_FIRST_YEAR_DECORATION = false; // 第一年显示比较小
    public static boolean IS_SINGLE_YEAR_DECORATION = true;


}

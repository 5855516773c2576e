/*
 * Builds a fixed, in-memory catalogue of 87 transition clip entries once and hands it out through
 * one process-wide instance. The first call to getInstance runs the private constructor, which
 * fills resList group by group in a set order. Later calls return that same object and ignore the
 * Context they pass. Callers read the entries through getResList and the entry count through
 * getCount. The WBManager lookups by index or uuid return null, and isRes returns false, so the
 * list returned by getResList is the way to reach the entries.
 */
package com.fentalix.mediafilemanage.resource;

import android.content.Context;

import com.fentalix.mediafilemanage.adapter.MediaItemInfoHolder;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

/**
 * 转场item资源管理
 */
public class TransitionManager implements WBManager {
    /**
     * Holds the single shared instance. It stays null until the first getInstance call and is
     * never reset, so the catalogue lives as long as the class stays loaded.
     */
    private static TransitionManager itemManager;

    /**
     * Creates the instance lazily, only while the field is still null. The Context from the first
     * call is the one handed to every MediaItemInfoHolder. Contexts passed on later calls are
     * ignored.
     */
    public static TransitionManager getInstance(Context context) {
        // The null check is the only guard on construction. Each call after the first skips the
        // constructor, so the 87 entries are built once rather than appended again on every call.
        if (itemManager == null) {
            itemManager = new TransitionManager(context);
        }
        return itemManager;
    }

    /**
     * Stores the catalogue in insertion order. Each group of entries is contiguous: love 0–5,
     * popular 6–14, funny 15–20, famous_scene 21–31, green_screen 32–40, load 41–46, no_signal
     * 47–52, countdown 53–58, time 59–74, end 75–80, emoji 81–86.
     */
    private List<MediaItemInfoHolder> resList = new ArrayList<>();

    /**
     * Reports the size of resList as filled by the constructor. That is 87 unless a caller changes
     * the list obtained from getResList.
     */
    @Override
    public int getCount() {
        // Depends only on the current list size. Any entry a caller adds or removes through
        // getResList shows up here.
        return resList.size();
    }

    /**
     * Returns null for every index, including valid ones such as 0 or 86. Callers that need an
     * entry at a position must index the list from getResList instead.
     */
    @Override
    public WBRes getRes(int index) {
        return null;
    }

    /**
     * Returns null for every uuid, so no entry can be found by its id string through this method.
     * Callers have to search getResList themselves, for example matching the id argument such as
     * "love_01".
     */
    @Override
    public WBRes getRes(String uuid) {
        return null;
    }

    /**
     * Returns the live list held by the shared instance, not a copy. Any add, remove or reorder by
     * one caller changes what every other caller of this method and of getCount sees.
     */
    public List<MediaItemInfoHolder> getResList() {
        return resList;
    }

    /**
     * Answers false for every uuid, even ids such as "emoji_01" that do appear in the list.
     */
    @Override
    public boolean isRes(String uuid) {
        return false;
    }

    /**
     * Private, so the only way to build the catalogue is through getInstance. Each entry receives
     * the same Context followed by seven strings in a fixed order: the type tag "transition", an
     * id, a display label, a lowercase group key, a path under /mp4/, a path under /preview_video/
     * and a path under /icon/. The code here only supplies these strings. How they are resolved or
     * loaded is left to MediaItemInfoHolder.
     */
    private TransitionManager(Context context) {

        // Love group, list positions 0 to 5. In each row the id is the group key plus a two-digit
        // number, and the same number appears in all three asset paths: love_01 uses
        // /mp4/love_01.mp4, /preview_video/love_preview_01.mp4 and /icon/love_icon_01.png.
        resList.add(new MediaItemInfoHolder(context, "transition", "love_01", "Love", "love", "/mp4/love_01.mp4", "/preview_video/love_preview_01.mp4", "/icon/love_icon_01.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "love_02", "Love", "love", "/mp4/love_02.mp4", "/preview_video/love_preview_02.mp4", "/icon/love_icon_02.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "love_03", "Love", "love", "/mp4/love_03.mp4", "/preview_video/love_preview_03.mp4", "/icon/love_icon_03.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "love_04", "Love", "love", "/mp4/love_04.mp4", "/preview_video/love_preview_04.mp4", "/icon/love_icon_04.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "love_05", "Love", "love", "/mp4/love_05.mp4", "/preview_video/love_preview_05.mp4", "/icon/love_icon_05.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "love_06", "Love", "love", "/mp4/love_06.mp4", "/preview_video/love_preview_06.mp4", "/icon/love_icon_06.png"));


        // Popular group, nine entries at list positions 6 to 14, numbered 01 through 09 in id and
        // asset paths alike.
        resList.add(new MediaItemInfoHolder(context, "transition", "popular_01", "Popular", "popular", "/mp4/popular_01.mp4", "/preview_video/popular_preview_01.mp4", "/icon/popular_icon_01.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "popular_02", "Popular", "popular", "/mp4/popular_02.mp4", "/preview_video/popular_preview_02.mp4", "/icon/popular_icon_02.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "popular_03", "Popular", "popular", "/mp4/popular_03.mp4", "/preview_video/popular_preview_03.mp4", "/icon/popular_icon_03.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "popular_04", "Popular", "popular", "/mp4/popular_04.mp4", "/preview_video/popular_preview_04.mp4", "/icon/popular_icon_04.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "popular_05", "Popular", "popular", "/mp4/popular_05.mp4", "/preview_video/popular_preview_05.mp4", "/icon/popular_icon_05.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "popular_06", "Popular", "popular", "/mp4/popular_06.mp4", "/preview_video/popular_preview_06.mp4", "/icon/popular_icon_06.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "popular_07", "Popular", "popular", "/mp4/popular_07.mp4", "/preview_video/popular_preview_07.mp4", "/icon/popular_icon_07.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "popular_08", "Popular", "popular", "/mp4/popular_08.mp4", "/preview_video/popular_preview_08.mp4", "/icon/popular_icon_08.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "popular_09", "Popular", "popular", "/mp4/popular_09.mp4", "/preview_video/popular_preview_09.mp4", "/icon/popular_icon_09.png"));


        // Funny group, six entries at list positions 15 to 20. The label "Funny" is capitalised
        // and the group key "funny" is lowercase, following the same pattern as every other group.
        resList.add(new MediaItemInfoHolder(context, "transition", "funny_01", "Funny", "funny", "/mp4/funny_01.mp4", "/preview_video/funny_preview_01.mp4", "/icon/funny_icon_01.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "funny_02", "Funny", "funny", "/mp4/funny_02.mp4", "/preview_video/funny_preview_02.mp4", "/icon/funny_icon_02.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "funny_03", "Funny", "funny", "/mp4/funny_03.mp4", "/preview_video/funny_preview_03.mp4", "/icon/funny_icon_03.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "funny_04", "Funny", "funny", "/mp4/funny_04.mp4", "/preview_video/funny_preview_04.mp4", "/icon/funny_icon_04.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "funny_05", "Funny", "funny", "/mp4/funny_05.mp4", "/preview_video/funny_preview_05.mp4", "/icon/funny_icon_05.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "funny_06", "Funny", "funny", "/mp4/funny_06.mp4", "/preview_video/funny_preview_06.mp4", "/icon/funny_icon_06.png"));


        // Famous Scene group, eleven entries at list positions 21 to 31. Its display label holds a
        // space, while the group key, ids and file names use an underscore (famous_scene_01 and so
        // on), so a lookup by group must use the key rather than the label.
        resList.add(new MediaItemInfoHolder(context, "transition", "famous_scene_01", "Famous Scene", "famous_scene", "/mp4/famous_scene_01.mp4", "/preview_video/famous_scene_preview_01.mp4", "/icon/famous_scene_icon_01.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "famous_scene_02", "Famous Scene", "famous_scene", "/mp4/famous_scene_02.mp4", "/preview_video/famous_scene_preview_02.mp4", "/icon/famous_scene_icon_02.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "famous_scene_03", "Famous Scene", "famous_scene", "/mp4/famous_scene_03.mp4", "/preview_video/famous_scene_preview_03.mp4", "/icon/famous_scene_icon_03.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "famous_scene_04", "Famous Scene", "famous_scene", "/mp4/famous_scene_04.mp4", "/preview_video/famous_scene_preview_04.mp4", "/icon/famous_scene_icon_04.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "famous_scene_05", "Famous Scene", "famous_scene", "/mp4/famous_scene_05.mp4", "/preview_video/famous_scene_preview_05.mp4", "/icon/famous_scene_icon_05.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "famous_scene_06", "Famous Scene", "famous_scene", "/mp4/famous_scene_06.mp4", "/preview_video/famous_scene_preview_06.mp4", "/icon/famous_scene_icon_06.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "famous_scene_07", "Famous Scene", "famous_scene", "/mp4/famous_scene_07.mp4", "/preview_video/famous_scene_preview_07.mp4", "/icon/famous_scene_icon_07.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "famous_scene_08", "Famous Scene", "famous_scene", "/mp4/famous_scene_08.mp4", "/preview_video/famous_scene_preview_08.mp4", "/icon/famous_scene_icon_08.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "famous_scene_09", "Famous Scene", "famous_scene", "/mp4/famous_scene_09.mp4", "/preview_video/famous_scene_preview_09.mp4", "/icon/famous_scene_icon_09.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "famous_scene_10", "Famous Scene", "famous_scene", "/mp4/famous_scene_10.mp4", "/preview_video/famous_scene_preview_10.mp4", "/icon/famous_scene_icon_10.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "famous_scene_11", "Famous Scene", "famous_scene", "/mp4/famous_scene_11.mp4", "/preview_video/famous_scene_preview_11.mp4", "/icon/famous_scene_icon_11.png"));

        // Green Screen group, nine entries at list positions 32 to 40. As with Famous Scene, the
        // spaced label "Green Screen" pairs with the underscored key green_screen used in ids and
        // paths.
        resList.add(new MediaItemInfoHolder(context, "transition", "green_screen_01", "Green Screen", "green_screen", "/mp4/green_screen_01.mp4", "/preview_video/green_screen_preview_01.mp4", "/icon/green_screen_icon_01.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "green_screen_02", "Green Screen", "green_screen", "/mp4/green_screen_02.mp4", "/preview_video/green_screen_preview_02.mp4", "/icon/green_screen_icon_02.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "green_screen_03", "Green Screen", "green_screen", "/mp4/green_screen_03.mp4", "/preview_video/green_screen_preview_03.mp4", "/icon/green_screen_icon_03.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "green_screen_04", "Green Screen", "green_screen", "/mp4/green_screen_04.mp4", "/preview_video/green_screen_preview_04.mp4", "/icon/green_screen_icon_04.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "green_screen_05", "Green Screen", "green_screen", "/mp4/green_screen_05.mp4", "/preview_video/green_screen_preview_05.mp4", "/icon/green_screen_icon_05.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "green_screen_06", "Green Screen", "green_screen", "/mp4/green_screen_06.mp4", "/preview_video/green_screen_preview_06.mp4", "/icon/green_screen_icon_06.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "green_screen_07", "Green Screen", "green_screen", "/mp4/green_screen_07.mp4", "/preview_video/green_screen_preview_07.mp4", "/icon/green_screen_icon_07.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "green_screen_08", "Green Screen", "green_screen", "/mp4/green_screen_08.mp4", "/preview_video/green_screen_preview_08.mp4", "/icon/green_screen_icon_08.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "green_screen_09", "Green Screen", "green_screen", "/mp4/green_screen_09.mp4", "/preview_video/green_screen_preview_09.mp4", "/icon/green_screen_icon_09.png"));


        // Load group, six entries at list positions 41 to 46, numbered 01 to 06.
        resList.add(new MediaItemInfoHolder(context, "transition", "load_01", "Load", "load", "/mp4/load_01.mp4", "/preview_video/load_preview_01.mp4", "/icon/load_icon_01.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "load_02", "Load", "load", "/mp4/load_02.mp4", "/preview_video/load_preview_02.mp4", "/icon/load_icon_02.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "load_03", "Load", "load", "/mp4/load_03.mp4", "/preview_video/load_preview_03.mp4", "/icon/load_icon_03.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "load_04", "Load", "load", "/mp4/load_04.mp4", "/preview_video/load_preview_04.mp4", "/icon/load_icon_04.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "load_05", "Load", "load", "/mp4/load_05.mp4", "/preview_video/load_preview_05.mp4", "/icon/load_icon_05.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "load_06", "Load", "load", "/mp4/load_06.mp4", "/preview_video/load_preview_06.mp4", "/icon/load_icon_06.png"));


        // No Signal group, six entries at list positions 47 to 52. The label has a space, and the
        // key and file names use no_signal.
        resList.add(new MediaItemInfoHolder(context, "transition", "no_signal_01", "No Signal", "no_signal", "/mp4/no_signal_01.mp4", "/preview_video/no_signal_preview_01.mp4", "/icon/no_signal_icon_01.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "no_signal_02", "No Signal", "no_signal", "/mp4/no_signal_02.mp4", "/preview_video/no_signal_preview_02.mp4", "/icon/no_signal_icon_02.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "no_signal_03", "No Signal", "no_signal", "/mp4/no_signal_03.mp4", "/preview_video/no_signal_preview_03.mp4", "/icon/no_signal_icon_03.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "no_signal_04", "No Signal", "no_signal", "/mp4/no_signal_04.mp4", "/preview_video/no_signal_preview_04.mp4", "/icon/no_signal_icon_04.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "no_signal_05", "No Signal", "no_signal", "/mp4/no_signal_05.mp4", "/preview_video/no_signal_preview_05.mp4", "/icon/no_signal_icon_05.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "no_signal_06", "No Signal", "no_signal", "/mp4/no_signal_06.mp4", "/preview_video/no_signal_preview_06.mp4", "/icon/no_signal_icon_06.png"));

        // Countdown group, six entries at list positions 53 to 58. These are the only rows whose
        // icon path ends in .webp rather than .png, so any code that assumes a .png icon extension
        // would not match them.
        resList.add(new MediaItemInfoHolder(context, "transition", "countdown_01", "Countdown", "countdown", "/mp4/countdown_01.mp4", "/preview_video/countdown_preview_01.mp4", "/icon/countdown_icon_01.webp"));
        resList.add(new MediaItemInfoHolder(context, "transition", "countdown_02", "Countdown", "countdown", "/mp4/countdown_02.mp4", "/preview_video/countdown_preview_02.mp4", "/icon/countdown_icon_02.webp"));
        resList.add(new MediaItemInfoHolder(context, "transition", "countdown_03", "Countdown", "countdown", "/mp4/countdown_03.mp4", "/preview_video/countdown_preview_03.mp4", "/icon/countdown_icon_03.webp"));
        resList.add(new MediaItemInfoHolder(context, "transition", "countdown_04", "Countdown", "countdown", "/mp4/countdown_04.mp4", "/preview_video/countdown_preview_04.mp4", "/icon/countdown_icon_04.webp"));
        resList.add(new MediaItemInfoHolder(context, "transition", "countdown_05", "Countdown", "countdown", "/mp4/countdown_05.mp4", "/preview_video/countdown_preview_05.mp4", "/icon/countdown_icon_05.webp"));
        resList.add(new MediaItemInfoHolder(context, "transition", "countdown_06", "Countdown", "countdown", "/mp4/countdown_06.mp4", "/preview_video/countdown_preview_06.mp4", "/icon/countdown_icon_06.webp"));


        // Time group, sixteen entries at list positions 59 to 74. The numbers run 01 to 04 and
        // then 06 to 17, so an entry's position in the list cannot be computed from its number:
        // time_06 sits at position 63, right after time_04 at 62.
        resList.add(new MediaItemInfoHolder(context, "transition", "time_01", "Time", "time", "/mp4/time_01.mp4", "/preview_video/time_preview_01.mp4", "/icon/time_icon_01.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "time_02", "Time", "time", "/mp4/time_02.mp4", "/preview_video/time_preview_02.mp4", "/icon/time_icon_02.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "time_03", "Time", "time", "/mp4/time_03.mp4", "/preview_video/time_preview_03.mp4", "/icon/time_icon_03.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "time_04", "Time", "time", "/mp4/time_04.mp4", "/preview_video/time_preview_04.mp4", "/icon/time_icon_04.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "time_06", "Time", "time", "/mp4/time_06.mp4", "/preview_video/time_preview_06.mp4", "/icon/time_icon_06.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "time_07", "Time", "time", "/mp4/time_07.mp4", "/preview_video/time_preview_07.mp4", "/icon/time_icon_07.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "time_08", "Time", "time", "/mp4/time_08.mp4", "/preview_video/time_preview_08.mp4", "/icon/time_icon_08.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "time_09", "Time", "time", "/mp4/time_09.mp4", "/preview_video/time_preview_09.mp4", "/icon/time_icon_09.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "time_10", "Time", "time", "/mp4/time_10.mp4", "/preview_video/time_preview_10.mp4", "/icon/time_icon_10.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "time_11", "Time", "time", "/mp4/time_11.mp4", "/preview_video/time_preview_11.mp4", "/icon/time_icon_11.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "time_12", "Time", "time", "/mp4/time_12.mp4", "/preview_video/time_preview_12.mp4", "/icon/time_icon_12.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "time_13", "Time", "time", "/mp4/time_13.mp4", "/preview_video/time_preview_13.mp4", "/icon/time_icon_13.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "time_14", "Time", "time", "/mp4/time_14.mp4", "/preview_video/time_preview_14.mp4", "/icon/time_icon_14.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "time_15", "Time", "time", "/mp4/time_15.mp4", "/preview_video/time_preview_15.mp4", "/icon/time_icon_15.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "time_16", "Time", "time", "/mp4/time_16.mp4", "/preview_video/time_preview_16.mp4", "/icon/time_icon_16.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "time_17", "Time", "time", "/mp4/time_17.mp4", "/preview_video/time_preview_17.mp4", "/icon/time_icon_17.png"));


        // End group, six entries at list positions 75 to 80, numbered 01 to 06 with matching
        // preview and icon numbers.
        resList.add(new MediaItemInfoHolder(context, "transition", "end_01", "End", "end", "/mp4/end_01.mp4", "/preview_video/end_preview_01.mp4", "/icon/end_icon_01.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "end_02", "End", "end", "/mp4/end_02.mp4", "/preview_video/end_preview_02.mp4", "/icon/end_icon_02.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "end_03", "End", "end", "/mp4/end_03.mp4", "/preview_video/end_preview_03.mp4", "/icon/end_icon_03.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "end_04", "End", "end", "/mp4/end_04.mp4", "/preview_video/end_preview_04.mp4", "/icon/end_icon_04.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "end_05", "End", "end", "/mp4/end_05.mp4", "/preview_video/end_preview_05.mp4", "/icon/end_icon_05.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "end_06", "End", "end", "/mp4/end_06.mp4", "/preview_video/end_preview_06.mp4", "/icon/end_icon_06.png"));


        // Emoji group, the last six entries at list positions 81 to 86. After this row the list
        // holds 87 entries, which is the value getCount reports for an unmodified catalogue.
        resList.add(new MediaItemInfoHolder(context, "transition", "emoji_01", "Emoji", "emoji", "/mp4/emoji_01.mp4", "/preview_video/emoji_preview_01.mp4", "/icon/emoji_icon_01.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "emoji_02", "Emoji", "emoji", "/mp4/emoji_02.mp4", "/preview_video/emoji_preview_02.mp4", "/icon/emoji_icon_02.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "emoji_03", "Emoji", "emoji", "/mp4/emoji_03.mp4", "/preview_video/emoji_preview_03.mp4", "/icon/emoji_icon_03.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "emoji_04", "Emoji", "emoji", "/mp4/emoji_04.mp4", "/preview_video/emoji_preview_04.mp4", "/icon/emoji_icon_04.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "emoji_05", "Emoji", "emoji", "/mp4/emoji_05.mp4", "/preview_video/emoji_preview_05.mp4", "/icon/emoji_icon_05.png"));
        resList.add(new MediaItemInfoHolder(context, "transition", "emoji_06", "Emoji", "emoji", "/mp4/emoji_06.mp4", "/preview_video/emoji_preview_06.mp4", "/icon/emoji_icon_06.png"));

    }

}

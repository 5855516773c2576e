/*
 * Builds a fixed, in-memory catalogue of bundled music tracks and serves it through the WBManager
 * interface. The single shared instance is created on the first getInstance call, which fills the
 * list once, in order. Each entry pairs an asset path with a file under SysConfig's music path,
 * plus a display name and a length in milliseconds. Callers read entries by position through
 * getCount and getRes(int), or take the whole list from getResList.
 */
package mobi.alriro.myscreenrecorder.resources;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.myscreenrecorder.activity.SysConfig;

public class MusicManager implements WBManager {
    private static MusicManager manager;
    /**
     * Entries keep insertion order, so index 0 is "Lucky day" and the positions used by
     * getRes(int) follow the order of the add calls in the constructor.
     */
    private List<MusicRes> resList;
    private MusicManager() {

        // The prefix is read once here, and each native path joins it to the file name with no
        // separator added.
        String path = SysConfig.getMusicPath();
        resList = new ArrayList<MusicRes>();
        // Lengths are written as seconds times 1000, so 30 * 1000 stores 30000 milliseconds.
        resList.add(initItem("Lucky day", "music/Lucky_Day.mp3", path + "Lucky_Day.mp3", 30 * 1000));
        resList.add(initItem("On my way home ", "music/On_My_Way_Home.mp3", path + "On_My_Way_Home.mp3", 30 * 1000));
        resList.add(initItem("Sophomore makeout", "music/Sophomore_Makeout.mp3", path + "Sophomore_Makeout.mp3", 31 * 1000));
        resList.add(initItem("The only girl", "music/The_Only_Girl.mp3", path + "The_Only_Girl.mp3", 28 * 1000));
        resList.add(initItem("Bike rides", "music/bike_rides.mp3", path + "bike_rides.mp3", 31 * 1000));
        resList.add(initItem("Floaters", "music/floaters.mp3", path + "floaters.mp3", 31 * 1000));
        resList.add(initItem("Good starts", "music/good_starts.mp3", path + "good_starts.mp3", 32 * 1000));
        resList.add(initItem("Highway wildflowers", "music/highway_wildflowers.mp3", path + "highway_wildflowers.mp3", 32 * 1000));
        resList.add(initItem("Shake", "music/shake.mp3", path + "shake.mp3", 46 * 1000));
        resList.add(initItem("Popular music", "music/popular_music.mp3", path + "popular_music.mp3", 32 * 1000));
        resList.add(initItem("Travel", "music/theme_travel_music.aac", path + "theme_travel_music.aac", 57 * 1000));
        resList.add(initItem("Youth", "music/theme_youth_music.aac", path + "theme_youth_music.aac", 43 * 1000));
        resList.add(initItem("Thuglife 1", "music/track1.mp3", path + "track1.mp3", 11 * 1000));
        resList.add(initItem("Thuglife 2", "music/track2.mp3", path + "track2.mp3", 10 * 1000));
        resList.add(initItem("All My Shuffling", "music/All_My_Shuffling.mp3", path + "All_My_Shuffling.mp3", 35 * 1000));
        resList.add(initItem("Bumper Tag", "music/Bumper_Tag.mp3", path + "Bumper_Tag.mp3", 35 * 1000));
        resList.add(initItem("Lonesome Star", "music/Lonesome_Star.mp3", path + "Lonesome_Star.mp3", 30 * 1000));
        resList.add(initItem("Rag Time Time", "music/Rag_Time_Time.mp3", path + "Rag_Time_Time.mp3", 25 * 1000));
        resList.add(initItem("Sandbox", "music/Sandbox.mp3", path + "Sandbox.mp3", 30 * 1000));
        resList.add(initItem("Sunflower", "music/Sunflower.mp3", path + "Sunflower.mp3", 35 * 1000));
        resList.add(initItem("The Creek", "music/The_Creek.mp3", path + "The_Creek.mp3", 35 * 1000));
        resList.add(initItem("Wishing Well", "music/Wishing_Well.mp3", path + "Wishing_Well.mp3", 35 * 1000));
    }
    /**
     * The manager is created only on the first call, and later calls return the same object. The
     * list is never rebuilt, so a music path that changes after that first call is not reflected
     * in the native paths.
     */
    public static MusicManager getInstance() {
        if (manager == null) {
            manager = new MusicManager();
        }
        return manager;
    }

    /**
     * Every entry gets "unknown" as its author, whatever the arguments are.
     */
    private MusicRes initItem(String name, String assetsPath, String nativePath, int totalTime) {
        MusicRes res = new MusicRes();
        res.setMusicName(name);
        res.setMusicAssetsPath(assetsPath);
        res.setMusicNativePath(nativePath);
        res.setMusicTotalTime(totalTime);
        res.setMusicAuthor("unknown");
        return res;
    }
    @Override
    public int getCount() {
        // There are 22 add calls in the constructor, so this returns 22.
        return resList.size();
    }

    @Override
    public WBRes getRes(String name) {
        return null;
    }

    @Override
    public boolean isRes(String name){
        return false;
    }

    /**
     * Returns the manager's own list rather than a copy, so changes made through it alter what
     * getCount and getRes(int) report.
     */
    public List<MusicRes> getResList() {
        return resList;
    }

    @Override
    public WBRes getRes(int i) {
        // The index must be from 0 to getCount() - 1; otherwise List.get throws
        // IndexOutOfBoundsException.
        return resList.get(i);
    }
}

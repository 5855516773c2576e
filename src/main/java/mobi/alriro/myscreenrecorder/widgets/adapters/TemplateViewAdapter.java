/*
 * Supplies a view pager with four fixed pages (videos, pictures, cut and settings fragments, in
 * that order), all created once in the constructor and served from a list by index.
 * getItemPosition reports every page as no longer present, so each notifyDataSetChanged makes the
 * pager drop its pages and ask getItem for them again.
 */
package mobi.alriro.myscreenrecorder.widgets.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.myscreenrecorder.activity.CutFragment;
import mobi.alriro.myscreenrecorder.activity.PicFragment;
import mobi.alriro.myscreenrecorder.activity.SettingFragment;
import mobi.alriro.myscreenrecorder.activity.VideosFragment;

public class TemplateViewAdapter extends FragmentStatePagerAdapter {


    /**
     * Kept separately so callers can reach the first page through getVideosFragment without
     * casting from the list.
     */
    VideosFragment videosFragment;
    List fragments=new ArrayList();

    public TemplateViewAdapter(@NonNull FragmentManager fm) {
        super(fm);

        videosFragment = new VideosFragment();
        fragments.add(videosFragment);

        PicFragment picFragment=new PicFragment();
        fragments.add(picFragment);

        CutFragment cutFragment=new CutFragment();
        fragments.add(cutFragment);

        SettingFragment settingFragment = new SettingFragment();
        fragments.add(settingFragment);

    }

    public VideosFragment getVideosFragment() {
        return videosFragment;
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}

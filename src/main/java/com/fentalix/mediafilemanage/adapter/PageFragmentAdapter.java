/*
 * Serves a caller-owned list of fragments to a pager: page n is the list's nth fragment and the
 * page count is the list size. The same fragment instance is returned for a position each time it
 * is asked for.
 */
package com.fentalix.mediafilemanage.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fentalix.mediafilemanage.framgent.LazyLoadFragment;

import java.util.List;

/**
 * Pages of the picker. Only the page on screen is resumed, which starts its lazy load.
 */
public class PageFragmentAdapter extends FragmentPagerAdapter {
    private final List<LazyLoadFragment> fragments;

    public PageFragmentAdapter(FragmentManager fm, List<LazyLoadFragment> fragments) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}

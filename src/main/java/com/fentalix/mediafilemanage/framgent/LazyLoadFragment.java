package com.fentalix.mediafilemanage.framgent;

import androidx.fragment.app.Fragment;

/**
 * A pager page that loads its data the first time it is shown. The pager resumes only the page on
 * screen, so the first onResume is the moment the page becomes visible.
 */
public abstract class LazyLoadFragment extends Fragment implements MediaListFace {
    private boolean isLoaded = false;

    public abstract void lazyLoad();

    @Override
    public void onResume() {
        super.onResume();
        if (!isLoaded) {
            isLoaded = true;
            lazyLoad();
        }
    }
}

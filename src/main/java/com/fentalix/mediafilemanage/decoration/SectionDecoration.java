package com.fentalix.mediafilemanage.decoration;

import android.view.View;

/**
 * Section headers of the media grids: the callbacks through which a header decoration learns the
 * group of each position and gets the view drawn as that group's header.
 */
public final class SectionDecoration {

    private SectionDecoration() {
    }

    public interface PowerGroupListener {
        /**
         * Items with equal names form one group; null means the position has no group.
         */
        String getGroupName(int position);

        View getGroupView(int position);
    }
}

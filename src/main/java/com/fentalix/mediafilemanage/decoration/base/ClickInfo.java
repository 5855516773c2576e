package com.fentalix.mediafilemanage.decoration.base;

import java.util.List;

/**
 * Where a header was drawn in the list and where its child views with ids lie, in list
 * coordinates.
 */
public class ClickInfo {
    public int mBottom;
    public int mGroupId = -1;
    public List<DetailInfo> mDetailInfoList;

    public ClickInfo(int bottom, List<DetailInfo> detailInfoList) {
        mBottom = bottom;
        mDetailInfoList = detailInfoList;
    }

    public static class DetailInfo {
        public int id;
        public int left;
        public int right;
        public int top;
        public int bottom;

        public DetailInfo(int id, int left, int right, int top, int bottom) {
            this.id = id;
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }
    }
}

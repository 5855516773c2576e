package com.fentalix.mediafilemanage.bean;

import com.fentalix.mediafilemanage.adapter.MediaItemInfoHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * One date group of the media grid: the group key and the items filed under it.
 */
public class MediaBean {
    private String date;
    private final List<MediaItemInfoHolder> infoList = new ArrayList<>();

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void addMediaItemInfo(MediaItemInfoHolder info) {
        infoList.add(info);
    }

    public List<MediaItemInfoHolder> getInfoList() {
        return infoList;
    }
}

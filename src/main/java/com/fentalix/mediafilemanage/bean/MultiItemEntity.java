package com.fentalix.mediafilemanage.bean;

/**
 * A list entry that tells its adapter which kind of row it is.
 */
public interface MultiItemEntity {
    int getItemType();
}

package com.fentalix.mediafilemanage.decoration.base;

/**
 * Tap on a drawn group header: the position of the item it heads and the id of the header's child
 * view that was hit (the header's own id when none was).
 */
public interface OnGroupClickListener {
    void onClick(int position, int id);
}

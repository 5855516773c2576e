package com.fentalix.mediafilemanage.event;

/**
 * Posted when a material finished downloading in the preview, with its index in the shown list.
 */
public class RefreshMaterialEvent {
    public int position;

    public RefreshMaterialEvent(int position) {
        this.position = position;
    }
}

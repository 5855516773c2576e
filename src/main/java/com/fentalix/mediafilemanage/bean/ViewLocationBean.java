package com.fentalix.mediafilemanage.bean;

/**
 * Window position of a grid thumbnail, kept so the preview can grow out of it and shrink back.
 */
public class ViewLocationBean {
    private int x;
    private int y;
    private int position;

    public ViewLocationBean(int x, int y, int position) {
        this.x = x;
        this.y = y;
        this.position = position;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getPosition() {
        return position;
    }
}

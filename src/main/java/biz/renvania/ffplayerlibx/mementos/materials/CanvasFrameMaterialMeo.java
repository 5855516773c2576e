/*
 * Records a canvas frame material by its frame path, a play time, and the width and height shown
 * to the user, and creates a new CanvasFrameMaterial on request. The fields are plain values with
 * direct getters and setters, none of them checked.
 */
package biz.renvania.ffplayerlibx.mementos.materials;

import biz.renvania.ffplayerlibx.materials.base.Material;

import app.material.CanvasFrameMaterial;

public class CanvasFrameMaterialMeo extends MaterialPartMeo {

    private static final long serialVersionUID = 1L;

    /**
     * Kept as a long that is zero until set; this class does not fix its unit.
     */
    private long playTime;

    private String framePath;

    private int viewHeight;

    private int viewWidth;

    /**
     * The frame path, time and view size are not passed to the new material by this call.
     */
    @Override
    public Material instanceMaterialObject() {
        return new CanvasFrameMaterial();
    }

    /**
     * @return 帧路径
     */
    public String getFramePath() {
        return framePath;
    }

    public long getPlayTime() {
        return playTime;
    }

    /**
     * 获取显示给用户的高
     *
     * @return 显示给用户的高
     */
    public int getViewHeight() {
        return viewHeight;
    }

    /**
     * 获取显示给用户的宽
     *
     * @return 显示给用户的宽
     */
    public int getViewWidth() {
        return viewWidth;
    }

    /**
     * 设置帧路径
     *
     * @param framePath 帧路径
     */
    public void setFramePath(String framePath) {
        this.framePath = framePath;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    /**
     * 设置显示给用户的高
     *
     * @param viewHeight 显示给用户的高
     */
    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    /**
     * 设置显示给用户的宽
     *
     * @param viewWidth 显示给用户的宽
     */
    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }
}

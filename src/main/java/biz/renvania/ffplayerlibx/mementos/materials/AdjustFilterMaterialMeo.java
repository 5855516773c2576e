/*
 * Stores the settings of an adjustment filter as plain values: seven integer progress levels and a
 * filter mix. Each getter and setter reads or writes one field directly, with no range checks.
 * instanceMaterialObject hands back a new, default AdjustFilterMaterial, and none of the stored
 * values go into it through that call.
 */
package biz.renvania.ffplayerlibx.mementos.materials;

import biz.renvania.ffplayerlibx.materials.base.Material;

import app.material.AdjustFilterMaterial;

public class AdjustFilterMaterialMeo extends MaterialPartMeo {

    /**
     * The serialization version is fixed at 1, so under Java serialization stored copies keep
     * matching this class as long as its fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 锐化进度
     */
    private int sharpenProgress;

    /**
     * 亮度进度
     */
    private int brightnessProgress;

    /**
     * 对比度进度
     */
    private int contrastProgress;

    /**
     * 平衡度进度
     */
    private int balanceProgress;

    /**
     * 曝光度进度
     */
    private int exposureProgress;

    /**
     * 色彩饱和度进度
     */
    private int saturationProgress;

    /**
     * 晕影度进度
     */
    private int vignetteProgress;

    //滤镜混合透明度
    private float filterMix = 1.0f;

    /**
     * 构造方法
     *
     */
    public AdjustFilterMaterialMeo() {
    }

    /**
     * Returns a fresh material on each call; neither the progress values nor the mix are copied
     * into it here.
     */
    @Override
    public Material instanceMaterialObject() {
        return new AdjustFilterMaterial();
    }

    /**
     * 获取平衡度进度
     *
     * @return 平衡度进度
     */
    public int getBalanceProgress() {
        // Each of the seven progress getters returns 0 until its setter has been called, since the
        // fields take the int default.
        return balanceProgress;
    }

    /**
     * 获取亮度进度
     *
     * @return 亮度进度
     */
    public int getBrightnessProgress() {
        return brightnessProgress;
    }

    /**
     * 获取对比度进度
     *
     * @return 对比度进度
     */
    public int getContrastProgress() {
        return contrastProgress;
    }

    /**
     * 获取曝光度进度
     *
     * @return 曝光度进度
     */
    public int getExposureProgress() {
        return exposureProgress;
    }

    /**
     * Returns 1.0 if setFilterMix was never called.
     */
    public float getFilterMix() {
        return filterMix;
    }

    /**
     * 获取色彩饱和度进度
     *
     * @return 色彩饱和度进度
     */
    public int getSaturationProgress() {
        return saturationProgress;
    }

    /**
     * 获取锐化进度
     *
     * @return 锐化进度
     */
    public int getSharpenProgress() {
        return sharpenProgress;
    }

    /**
     * 获取晕影度进度
     *
     * @return 晕影度进度
     */
    public int getVignetteProgress() {
        return vignetteProgress;
    }

    /**
     * 设置平衡度进度
     *
     * @param balanceProgress 平衡度进度
     */
    public void setBalanceProgress(int balanceProgress) {
        // Setters store the value as given, so negative or very large levels are kept unchanged.
        this.balanceProgress = balanceProgress;
    }

    /**
     * 设置亮度进度
     *
     * @param brightnessProgress 亮度进度
     */
    public void setBrightnessProgress(int brightnessProgress) {
        this.brightnessProgress = brightnessProgress;
    }

    /**
     * 设置对比度进度
     *
     * @param contrastProgress 对比度进度
     */
    public void setContrastProgress(int contrastProgress) {
        this.contrastProgress = contrastProgress;
    }

    /**
     * 设置曝光度进度
     *
     * @param exposureProgress 曝光度进度
     */
    public void setExposureProgress(int exposureProgress) {
        this.exposureProgress = exposureProgress;
    }

    /**
     * Accepts any float, with no clamping.
     */
    public void setFilterMix(float filterMix) {
        this.filterMix = filterMix;
    }

    /**
     * 设置色彩饱和度进度
     *
     * @param saturationProgress 色彩饱和度进度
     */
    public void setSaturationProgress(int saturationProgress) {
        this.saturationProgress = saturationProgress;
    }

    /**
     * 设置锐化进度
     *
     * @param sharpenProgress 锐化进度
     */
    public void setSharpenProgress(int sharpenProgress) {
        this.sharpenProgress = sharpenProgress;
    }

    /**
     * 设置晕影度进度
     *
     * @param vignetteProgress 晕影度进度
     */
    public void setVignetteProgress(int vignetteProgress) {
        this.vignetteProgress = vignetteProgress;
    }

    /**
     * Lists the seven progress fields only, so filterMix does not appear in the output.
     */
    @Override
    public String toString() {
        return "AdjustFilterMaterialMeo{" +
                "sharpenProgress=" + sharpenProgress +
                ", brightnessProgress=" + brightnessProgress +
                ", contrastProgress=" + contrastProgress +
                ", balanceProgress=" + balanceProgress +
                ", exposureProgress=" + exposureProgress +
                ", saturationProgress=" + saturationProgress +
                ", vignetteProgress=" + vignetteProgress +
                '}';
    }
}

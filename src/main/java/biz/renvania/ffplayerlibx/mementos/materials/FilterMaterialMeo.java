/*
 * Saves a GPU filter choice with its mix and alpha, and creates a new FilterMaterial on request.
 */
package biz.renvania.ffplayerlibx.mementos.materials;

import biz.renvania.ffplayerlibx.materials.base.Material;

import app.material.FilterMaterial;

import mobi.alriro.lib.filter.gpu.GPUFilterType;

public class FilterMaterialMeo extends MaterialPartMeo {

    private static final long serialVersionUID = 1L;

    /**
     * 滤镜
     */
    private GPUFilterType filterType = GPUFilterType.NOFILTER;

    /**
     * Mix and alpha both start at 1.0 and the filter type at GPUFilterType.NOFILTER, so a new
     * memento already holds these values before any setter runs.
     */
    private float filterMix = 1.0f;

    private float alpha = 1.0f;//透明度

    /**
     * 构造方法
     */
    public FilterMaterialMeo() {
    }

    @Override
    public Material instanceMaterialObject() {
        return new FilterMaterial();
    }

    /**
     * @return 透明度
     */
    public float getAlpha() {
        return alpha;
    }

    public float getFilterMix() {
        return filterMix;
    }

    /**
     * 获取滤镜
     *
     * @return 滤镜
     */
    public GPUFilterType getFilterType() {
        return filterType;
    }

    /**
     * 设置透明度
     *
     * @param alpha 透明度
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setFilterMix(float filterMix) {
        this.filterMix = filterMix;
    }

    /**
     * 设置滤镜
     *
     */
    public void setFilterType(GPUFilterType filterType) {
        // Stores the argument as given, so passing null replaces the NOFILTER default.
        this.filterType = filterType;
    }


}

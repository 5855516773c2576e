/*
 * Applies up to seven GPU adjustments to a clip one after another, each with its own progress, and
 * skips any adjustment left at 500. applyFilter asks the filter source for each filter in a fixed
 * order; createEffectParams turns that filter's progress into the mix before FilterMaterial builds
 * the parameters. The seven values are copied into clones and saved to and restored from
 * AdjustFilterMaterialMeo.
 */
package app.material;

import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.mementos.materials.AdjustFilterMaterialMeo;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

import draw.ClipFilter;
import draw.FilterSource;
import effect.EffectParams;

import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageBrightnessFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageContrastFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageExposureFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageSaturationFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageSharpenFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageWhiteBalanceFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.vignette.GPUImageVignetteFilter;

/**
 * Seven picture adjustments in one filter: sharpen, brightness, contrast, white balance,
 * exposure, saturation and vignette. Each has a progress of 0..1000, 500 leaving the picture as it
 * is; each adjustment away from 500 is drawn as its own filter pass.
 */
public class AdjustFilterMaterial extends FilterMaterial {

    /**
     * The progress at which an adjustment leaves the picture unchanged; applyFilter skips a filter
     * whose progress equals it.
     */
    private static final int NEUTRAL = 500;

    /**
     * Every progress starts at NEUTRAL, so a new material draws no pass until a setter moves one.
     */
    private int sharpenProgress = NEUTRAL;
    private int brightnessProgress = NEUTRAL;
    private int contrastProgress = NEUTRAL;
    private int balanceProgress = NEUTRAL;
    private int exposureProgress = NEUTRAL;
    private int saturationProgress = NEUTRAL;
    private int vignetteProgress = NEUTRAL;

    /**
     * One filter per adjustment, made and kept initialised by the filter source.
     */
    private static final GPUFilterType[] TYPES = {GPUFilterType.SHARPEN, GPUFilterType.BRIGHTNESS,
            GPUFilterType.CONTRAST, GPUFilterType.WHITE_BALANCE, GPUFilterType.EXPOSURE,
            GPUFilterType.SATURATION, GPUFilterType.VIGNETTE};

    /**
     * The progress of the adjustment the filter makes, or -1 for another filter.
     */
    private int progressOf(GPUImageFilter filter) {
        // Matched by filter class, so the filter that initFilter produced for a type must be the
        // matching class, or it gets -1.
        if (filter instanceof GPUImageSharpenFilter) return sharpenProgress;
        if (filter instanceof GPUImageBrightnessFilter) return brightnessProgress;
        if (filter instanceof GPUImageContrastFilter) return contrastProgress;
        if (filter instanceof GPUImageWhiteBalanceFilter) return balanceProgress;
        if (filter instanceof GPUImageExposureFilter) return exposureProgress;
        if (filter instanceof GPUImageSaturationFilter) return saturationProgress;
        if (filter instanceof GPUImageVignetteFilter) return vignetteProgress;
        return -1;
    }

    @Override
    public void applyFilter(ClipFilter clipFilter, FilterSource filterSource) {
        // The passes are drawn in TYPES order: sharpen first, vignette last.
        for (GPUFilterType type : TYPES) {
            // initFilter must come first: getFilter then returns the filter for this type.
            filterSource.initFilter(type);
            GPUImageFilter filter = filterSource.getFilter();
            // A filter at 500 is skipped entirely: no resize and no draw.
            if (progressOf(filter) == NEUTRAL) {
                continue;
            }
            // The filter is sized to the clip before it draws.
            filter.onOutputSizeChanged(clipFilter.getWidth(), clipFilter.getHeight());
            // createEffectParams reads the same filter again through getFilter to pick its
            // progress.
            clipFilter.drawFilter(filterSource, createEffectParams(filterSource));
        }
    }

    /**
     * The filter's parameter comes from its own progress, as FilterMaterial maps a mix.
     */
    @Override
    protected EffectParams createEffectParams(FilterSource source) {
        // -1 for a filter not among the seven, which leaves the current mix as it is.
        int progress = progressOf(source.getFilter());
        if (progress >= 0) {
            // Progress over 1000 gives the mix: 750 becomes 0.75, 500 becomes 0.5.
            setFilterMix(progress / 1000f);
        }
        // The base builds the parameters from the mix set just above.
        return super.createEffectParams(source);
    }

    public int getSharpenProgress() {
        return sharpenProgress;
    }

    public void setSharpenProgress(int sharpenProgress) {
        this.sharpenProgress = sharpenProgress;
    }

    public int getBrightnessProgress() {
        return brightnessProgress;
    }

    public void setBrightnessProgress(int brightnessProgress) {
        this.brightnessProgress = brightnessProgress;
    }

    public int getContrastProgress() {
        return contrastProgress;
    }

    public void setContrastProgress(int contrastProgress) {
        this.contrastProgress = contrastProgress;
    }

    public int getBalanceProgress() {
        return balanceProgress;
    }

    public void setBalanceProgress(int balanceProgress) {
        this.balanceProgress = balanceProgress;
    }

    public int getExposureProgress() {
        return exposureProgress;
    }

    public void setExposureProgress(int exposureProgress) {
        this.exposureProgress = exposureProgress;
    }

    public int getSaturationProgress() {
        return saturationProgress;
    }

    public void setSaturationProgress(int saturationProgress) {
        this.saturationProgress = saturationProgress;
    }

    public int getVignetteProgress() {
        return vignetteProgress;
    }

    public void setVignetteProgress(int vignetteProgress) {
        this.vignetteProgress = vignetteProgress;
    }

    @Override
    protected Material instanceCloneMaterial() {
        // A bare instance; onClone then fills in its values.
        return new AdjustFilterMaterial();
    }

    @Override
    protected void onClone(Material material) {
        // Base state is cloned first, then the seven progress values.
        super.onClone(material);
        // The clone takes its values from this material, not the other way round.
        if (material instanceof AdjustFilterMaterial) {
            ((AdjustFilterMaterial) material).copyProgress(this);
        }
    }

    private void copyProgress(AdjustFilterMaterial from) {
        sharpenProgress = from.sharpenProgress;
        brightnessProgress = from.brightnessProgress;
        contrastProgress = from.contrastProgress;
        balanceProgress = from.balanceProgress;
        exposureProgress = from.exposureProgress;
        saturationProgress = from.saturationProgress;
        vignetteProgress = from.vignetteProgress;
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new AdjustFilterMaterialMeo();
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {
        // The base writes its fields first; only an AdjustFilterMaterialMeo gets the seven values.
        super.onCreateMemento(materialPartMeo);
        if (!(materialPartMeo instanceof AdjustFilterMaterialMeo)) {
            return;
        }
        AdjustFilterMaterialMeo meo = (AdjustFilterMaterialMeo) materialPartMeo;
        meo.setSharpenProgress(sharpenProgress);
        meo.setBrightnessProgress(brightnessProgress);
        meo.setContrastProgress(contrastProgress);
        meo.setBalanceProgress(balanceProgress);
        meo.setExposureProgress(exposureProgress);
        meo.setSaturationProgress(saturationProgress);
        meo.setVignetteProgress(vignetteProgress);
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo materialPartMeo) {
        // Base state is restored first; a memento of another kind leaves the seven values as they
        // were.
        super.onRestoreFromMemento(materialPartMeo);
        if (!(materialPartMeo instanceof AdjustFilterMaterialMeo)) {
            return;
        }
        AdjustFilterMaterialMeo meo = (AdjustFilterMaterialMeo) materialPartMeo;
        sharpenProgress = meo.getSharpenProgress();
        brightnessProgress = meo.getBrightnessProgress();
        contrastProgress = meo.getContrastProgress();
        balanceProgress = meo.getBalanceProgress();
        exposureProgress = meo.getExposureProgress();
        saturationProgress = meo.getSaturationProgress();
        vignetteProgress = meo.getVignetteProgress();
    }
}

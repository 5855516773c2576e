/*
 * Applies a GPU image filter over a stretch of the timeline and turns one strength value,
 * filterMix, into either a filter-specific parameter or a blend amount. onIniMaterial must run
 * before drawing because createEffectParams uses the ScaleState it creates. applyFilter prepares
 * the filter through FilterSource, sizes it to the ClipFilter and draws it, stepping through each
 * merged filter when the filter is a group. Play-time updates keep time relative to the material
 * start for time-driven filters, and type and mix are what mementos and clones carry.
 */
package app.material;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.materials.base.CompositeMaterial;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.medias.base.MediaPart2;
import biz.renvania.ffplayerlibx.mementos.materials.FilterMaterialMeo;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

import animation.ScaleState;
import draw.ClipFilter;
import effect.EffectParams;
import draw.FilterSource;

import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageBrightnessFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageContrastFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageExposureFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageSaturationFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageSharpenFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageWhiteBalanceFilter;
import mobi.alriro.lib.filter.gpu.advance.GPUImageGaussianBlurFilter;
import mobi.alriro.lib.filter.gpu.effect.FilterHeightChangeListener;
import mobi.alriro.lib.filter.gpu.effect.FilterTimeChangeListener;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.normal.GPUImageBoxBlurFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageMotionBlurFilter;
import mobi.alriro.lib.filter.gpu.vignette.GPUImageVignetteFilter;
import mobi.alriro.lib.filter.gpu.vignette.GPUImageVignetteWhiteFilter;

/**
 * 描述:  滤镜素材
 */
public class FilterMaterial extends CompositeMaterial {

    /**
     * 类型， /Define from GPUFilterType
     */
    protected GPUFilterType filterType;
    /**
     * 当前时间
     */
    protected long time;
    /**
     * 搅合度
     */
    private float filterMix;

    /**
     * Created in onIniMaterial; createEffectParams scales filterMix through it, so it is null
     * until then.
     */
    private ScaleState filterState;

    /**
     * 构造函数
     */
    public FilterMaterial() {
        super();
        filterType = GPUFilterType.NOFILTER;
        // Full strength by default, with no filter selected.
        filterMix = 1f;

    }

    /**
     * 构造函数
     *
     * @param filterType 滤镜类型
     */
    public FilterMaterial(GPUFilterType filterType) {
        super();
        filterMix = 1f;
        this.filterType = filterType;
    }

    @Override
    public FilterMaterial splitByTime(long timeSplit) {
        return (FilterMaterial) super.splitByTime(timeSplit);
    }

    @Override
    public FilterMaterial clone() {

        return (FilterMaterial) super.clone();
    }

    public void applyFilter(ClipFilter clipFilter, FilterSource filterSource) {

        // With a media part attached, the filter is built with that media's path; otherwise it is
        // built from the type alone.
        MediaPart2 part = getMediaPart();
        if(part!=null){
            filterSource.initFilterWithPath(filterType, part.getMediaPath().getPath());
        }else {
            filterSource.initFilter(filterType);
        }

        GPUImageFilter gpuImageFilter = filterSource.getFilter();
        // The params are computed once from the top-level filter and reused for each merged filter
        // below.
        EffectParams effectParams = createEffectParams(filterSource);
        // Sized to the clip before drawing so the filter renders at the clip's width and height.
        gpuImageFilter.onOutputSizeChanged(clipFilter.getWidth(), clipFilter.getHeight());

        if(gpuImageFilter instanceof GPUImageFilterGroup){
            // Each merged filter gets the relative time and the clip height if it listens for
            // them, then becomes the source's current filter and is drawn, in list order.
            for (GPUImageFilter filter : ((GPUImageFilterGroup) gpuImageFilter).getMergedFilters()) {
                if (filter instanceof FilterTimeChangeListener) {
                    ((FilterTimeChangeListener) filter).setTime(time);
                }
                if (filter instanceof FilterHeightChangeListener) {
                    ((FilterHeightChangeListener) filter).setHeight(clipFilter.getHeight());
                }
                filterSource.setFilter(filter);
                clipFilter.drawFilter(filterSource, effectParams);
            }
        }else {
            clipFilter.drawFilter(filterSource,effectParams);
        }

    }

    protected EffectParams createEffectParams(FilterSource source) {
        EffectParams model = new EffectParams();
        // Starts at full blend: the adjust, vignette and blur filters below carry their strength
        // in their own parameter and keep this 1, while the blurs take the scaled mix directly as
        // blur size.
        model.setMix(1f);
        GPUImageFilter gpuImageFilter = source.getFilter();

        // Throws if onIniMaterial has not created filterState yet.
        float mix = filterState.scale(filterMix);
        if (gpuImageFilter instanceof GPUImageSharpenFilter) {

            // Strength becomes a 0 to 1000 progress value: a mix of 0.75 gives 750, which
            // mapProgress maps against the -4, 0, 4 sharpness range.
            float shar = source.mapProgress((int) (mix * 1000), -4, 0, 4);
            ((GPUImageSharpenFilter) gpuImageFilter).setSharpness(shar);

        } else if (gpuImageFilter instanceof GPUImageBrightnessFilter) {

            float brig = source.mapProgress((int) (mix * 1000), -1, 0, 1);
            ((GPUImageBrightnessFilter) gpuImageFilter).setBrightness(brig);

        } else if (gpuImageFilter instanceof GPUImageContrastFilter) {

            // Contrast and white balance use uneven ranges around a neutral middle: 0.3, 1, 4 and
            // 2000, 5000, 10000.
            float con = source.mapProgress((int) (mix * 1000), 0.3f, 1, 4);
            ((GPUImageContrastFilter) gpuImageFilter).setContrast(con);

        } else if (gpuImageFilter instanceof GPUImageWhiteBalanceFilter) {

            float temp = source.mapProgress((int) (mix * 1000), 2000, 5000, 10000);
            ((GPUImageWhiteBalanceFilter) gpuImageFilter).setTemperature(temp);

        } else if (gpuImageFilter instanceof GPUImageExposureFilter) {

            float exp = source.mapProgress((int) (mix * 1000), -3, 0, 3);
            ((GPUImageExposureFilter) gpuImageFilter).setExposure(exp);

        } else if (gpuImageFilter instanceof GPUImageSaturationFilter) {

            float sat = source.mapProgress((int) (mix * 1000), 0, 1, 2);
            ((GPUImageSaturationFilter) gpuImageFilter).setSaturation(sat);

        } else if (gpuImageFilter instanceof GPUImageVignetteWhiteFilter) {

            // The white vignette subtracts 500 from the progress and the plain vignette subtracts
            // the progress from 500, so the same mix drives them in opposite directions: a mix of
            // 0.8 gives 300 here and -300 below.
            float vig = source.mapProgressLinear((int) (mix * 1000) - 500, 0.75f, 0);
            ((GPUImageVignetteWhiteFilter) gpuImageFilter).setVignetteStart(vig);

        } else if (gpuImageFilter instanceof GPUImageVignetteFilter) {

            float vig = source.mapProgressLinear(500 - (int) (mix * 1000), 0.75f, 0);
            ((GPUImageVignetteFilter) gpuImageFilter).setVignetteStart(vig);

        } else if (gpuImageFilter instanceof GPUImageGaussianBlurFilter) {
            ((GPUImageGaussianBlurFilter) gpuImageFilter).setBlurSize(mix);
        } else if (gpuImageFilter instanceof GPUImageBoxBlurFilter) {
            ((GPUImageBoxBlurFilter) gpuImageFilter).setBlurSize(mix);
        } else if (gpuImageFilter instanceof GPUImageMotionBlurFilter) {
            ((GPUImageMotionBlurFilter) gpuImageFilter).setBlurSize(mix);
        } else {
            // Filters without a strength parameter of their own are blended at the scaled mix
            // instead.
            model.setMix(mix);
        }

        return model;
    }

    /**
     * 获取滤镜的搅合度
     *
     * @return 滤镜搅合度
     */
    public float getFilterMix() {
        return filterMix;
    }

    /**
     * 获取滤镜类型
     *
     * @return 滤镜类型
     */
    public GPUFilterType getFilterType() {
        return filterType;
    }

    /**
     * 设置滤镜的搅合度
     *
     * @param filterMix 搅合度
     */
    public void setFilterMix(float filterMix) {
        // Not clamped; createEffectParams passes the value through filterState before use.
        this.filterMix = filterMix;
    }

    /**
     * 设置滤镜类型
     *
     * @param filterType 滤镜类型
     */
    public void setFilterType(GPUFilterType filterType) {
        this.filterType = filterType;
    }

    @Override
    protected void onAcceptAction(MaterialVisitor materialVisitor) {
        materialVisitor.onFilterMaterial(this);
    }

    @Override
    protected void onIniMaterial() {
        filterState = new ScaleState();
    }

    @Override
    protected void onRelease() {

    }

    /**
     * 创建素材里面部件的备忘录
     *
     * @return 创建在部件的备忘录
     */
    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new FilterMaterialMeo();
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {
        super.onCreateMemento(materialPartMeo);
        if (!(materialPartMeo instanceof FilterMaterialMeo)) {
            return;
        }
        FilterMaterialMeo meo = (FilterMaterialMeo) materialPartMeo;
        meo.setFilterMix(filterMix);
        meo.setFilterType(filterType);
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo materialPartMeo) {
        super.onRestoreFromMemento(materialPartMeo);
        if (!(materialPartMeo instanceof FilterMaterialMeo)) {
            return;
        }
        FilterMaterialMeo meo = (FilterMaterialMeo) materialPartMeo;
        // Type is assigned directly and mix through its setter; neither builds a filter, which
        // happens on the next applyFilter.
        filterType = meo.getFilterType();
        this.setFilterMix(meo.getFilterMix());
    }

    @Override
    protected void onUpdatePlayTime(PlayOptions playOptions) {
        // Time relative to the material start: play time 3500 with start 2000 gives 1500, which
        // applyFilter passes to time-driven filters.
        time = playOptions.getPlayTime() - getStartTime();
    }

    /**
     * 创建一个素材
     *
     * @return 创建的素材
     */
    @Override
    protected Material instanceCloneMaterial() {
        return new FilterMaterial();
    }

    @Override
    protected void onClone(Material m) {
        super.onClone(m);
        if (!(m instanceof FilterMaterial)) {
            return;
        }
        FilterMaterial cm = (FilterMaterial) m;
        // The copy gets this type and mix; its filterState is not copied here.
        cm.filterType = filterType;
        cm.filterMix = filterMix;
    }

    public ScaleState getFilterState() {
        return filterState;
    }
}

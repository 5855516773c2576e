/*
 * Holds the settings of a mask brush (type, blur radius, pixel size, zoom size, reverse flag) and
 * turns them into a GPU filter on a clip. setBrushType rebuilds the FilterMaterial through
 * updateFilter. applyTo initializes the GPU filter via FilterSource, pushes pixel size and blur
 * radius into it, then hands it to FilterMaterial.applyFilter. clone, createMemento and
 * restoreFromMemento move the same five fields. The brush type is set last in clone and restore so
 * the filter is rebuilt for it.
 */
package app.mask;

import biz.renvania.ffplayerlibx.medias.base.MediaPart2;
import biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles.MaskBrushMeo;

import app.material.FilterMaterial;

import draw.ClipFilter;
import draw.FilterSource;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.normal.GPUImageBoxBlurFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImagePixelationFilter;

public class MaskBrush implements ObjectOriginator {



    /**
     * This is null for the MASK type. applyTo reads it without a check, so it needs a brush type
     * other than MASK.
     */
    private FilterMaterial filter;


    /**
     * ZOOM and BLOOD reach the default branch of updateFilter, so their material keeps the filter
     * type FilterMaterial starts with.
     */
    public enum BrushType{
        MASK,
        BLUR,
        MOSAIC,
        B_W,
        ZOOM,
        BLOOD,
        COLOR_OVERLAY,
        HUE_EXCLUDE
    }

    private BrushType brushType = BrushType.MASK;
    private float blurRadius = 6;
    private float pixelSize = 0.03f;
    private float zoomSize = -1;
    private boolean reverse;

    public MaskBrush() {
        // With the default MASK type this leaves filter null.
        setBrushType(brushType);
    }


    /**
     * Builds a fresh FilterMaterial on every call, so a brush never shares its material with a
     * clone.
     */
    private void updateFilter(){
        if(brushType == BrushType.MASK){
            filter = null;
            return;
        }
        filter = new FilterMaterial();
        filter.setInfinite(true);
        switch (brushType){
            case MASK:
                break;
            case BLUR:
                filter.setFilterType(GPUFilterType.GAUSSIAN_BLUR);
                break;
            case MOSAIC:
                filter.setFilterType(GPUFilterType.PIXELATION);
                break;
            case B_W:
                filter.setFilterType(GPUFilterType.MASK_FADE);
                break;
            case COLOR_OVERLAY:
                filter.setFilterType(GPUFilterType.VIDEO_DUOTONE);
                break;
            case HUE_EXCLUDE:
                filter.setFilterType(GPUFilterType.HUE_SATURATION);
                break;
            default:
        }
    }

    @Override
    public MaskBrush clone() {
        // setBrushType rebuilds the filter for the copy instead of sharing this brush's
        // FilterMaterial.
        MaskBrush maskBrush = new MaskBrush();
        maskBrush.setBlurRadius(blurRadius);
        maskBrush.setPixelSize(pixelSize);
        maskBrush.setBrushType(brushType);
        maskBrush.setZoomSize(zoomSize);
        maskBrush.setReverse(reverse);

        return maskBrush;
    }

    @Override
    public MaskBrushMeo createMemento() {
        MaskBrushMeo memento = new MaskBrushMeo();
        memento.setBlurRadius(blurRadius);
        memento.setPixelSize(pixelSize);
        memento.setZoomSize(zoomSize);
        memento.setBrushType(brushType);
        memento.setReverse(reverse);
        return memento;
    }

    /**
     * Both arguments are used only through this brush's material. The GPU filter must be
     * configured before applyFilter runs.
     */
    public void applyTo(ClipFilter mainFilter,FilterSource filterSource){


        MediaPart2 mediaPart = filter.getMediaPart();
        // A material that carries a media part initializes the filter with that media's path.
        // Otherwise only the filter type is used.
        if(mediaPart!=null){
            filterSource.initFilterWithPath(filter.getFilterType(),mediaPart.getMediaPath().getPath());
        }else {
            filterSource.initFilter(filter.getFilterType());
        }
        GPUImageFilter gpuFilter = filterSource.getFilter();

        // A plain pixelation filter takes the pixel size as its fractional pixel width, for
        // example 0.03.
        if(gpuFilter instanceof GPUImagePixelationFilter){
            ((GPUImagePixelationFilter) gpuFilter).setFractionalWidthOfPixel(pixelSize);
        }
        // Inside a group, the first box blur gets blurRadius + 2 (radius 6 gives 8) and later box
        // blurs get blurRadius itself. A zero radius gives 0 for every box blur.
        if(gpuFilter instanceof GPUImageFilterGroup){
            boolean zeroUsed = false;
            for(GPUImageFilter imageFilter:((GPUImageFilterGroup) gpuFilter).getFilters()){
                if(imageFilter instanceof GPUImageBoxBlurFilter){
                    if(zeroUsed){
                        ((GPUImageBoxBlurFilter) imageFilter).setBlurSize(blurRadius);
                    }else {
                        if(blurRadius!=0)
                            ((GPUImageBoxBlurFilter) imageFilter).setBlurSize(blurRadius+2);
                        else ((GPUImageBoxBlurFilter) imageFilter).setBlurSize(0);
                    }
                    // Flags that the first box blur has been set, so later ones take the unpadded
                    // radius.
                    zeroUsed = true;
                }
                if(imageFilter instanceof GPUImagePixelationFilter){
                    ((GPUImagePixelationFilter) imageFilter).setFractionalWidthOfPixel(pixelSize);
                }
            }
        }

        filter.applyFilter(mainFilter,filterSource);
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public BrushType getBrushType() {
        return brushType;
    }

    public float getPixelSize() {
        return pixelSize;
    }

    public float getZoomSize() {
        return zoomSize;
    }

    @Override
    public long getOriginatorMark() {
        // Every brush reports the same mark, 0.
        return 0;
    }

    public boolean isReverse() {
        return reverse;
    }

    public void setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
    }

    public void setBrushType(BrushType brushType) {
        this.brushType = brushType;

        // A null type becomes MASK, so brushType is never null after this.
        if(brushType == null){
            this.brushType = BrushType.MASK;
        }

        updateFilter();
    }

    public void setPixelSize(float pixelSize) {
        this.pixelSize = pixelSize;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public void setZoomSize(float zoomSize) {
        this.zoomSize = zoomSize;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if(!(memento instanceof MaskBrushMeo))return;
        MaskBrushMeo meo = (MaskBrushMeo) memento;
        blurRadius = meo.getBlurRadius();
        pixelSize = meo.getPixelSize();
        zoomSize = meo.getZoomSize();
        reverse = meo.isReverse();
        // Called after the other fields so the filter is rebuilt last. A null type in the memento
        // falls back to MASK.
        setBrushType(meo.getBrushType());
    }






}

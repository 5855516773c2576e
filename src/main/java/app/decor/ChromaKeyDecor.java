/*
 * Applies a GPU chroma-key filter that removes one chosen color from the decorated material. The
 * color is held as red, green and blue fractions in 0..1; toColor packs them into an int for the
 * memento, and onRestoreFromMemento unpacks them again. onIniMaterial builds a FilterMaterial
 * whose createEffectParams reads the current color and threshold each time it is called, so later
 * field changes reach the GPU filter without rebuilding it. Play-time updates are forwarded to
 * that filter, and visitors are shown the decor first and then the filter.
 */
package app.decor;

import android.graphics.Color;
import android.graphics.PointF;

import app.material.FilterMaterial;
import app.material.RootMaterial;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.materials.base.MaterialDecorator;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.ChromaDecorMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.MaterialDecorMeo;

import effect.EffectParams;
import draw.FilterSource;

import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageChromaKeyFilter;

/**
 * 作用：色度键效果，即滤镜中的色度键，用于扣除指定的颜色
 */
public class ChromaKeyDecor extends MaterialDecorator {

    /**
     * Color component as a fraction in 0..1, passed straight to the GPU filter and multiplied by
     * 255 only when packed by toColor.
     */
    private float red;
    private float green;
    private float blue;

    /**
     * Chroma键的相似性阈值；默认0.3
     */
    private float thresholdSensitivity;
    /**
     * 平滑性，即边缘过渡的平滑性；默认0.1
     */
    private float smoothing;

    /**
     * Sample point in the target's interior coordinates; it is copied into clones and written to
     * the memento as an x, y pair.
     */
    protected PointF colorLocation;

    /**
     * Built in onIniMaterial, so it is null before then; accept, release and play-time updates all
     * check for null.
     */
    protected FilterMaterial filter;

    /**
     * 作用：默认参数构造函数
     */
    public ChromaKeyDecor() {
        smoothing = 0.1f;
        thresholdSensitivity = 0.3f;
    }

    public ChromaKeyDecor(Material material) {
        super(material);
        smoothing = 0.1f;
        thresholdSensitivity = 0.3f;
    }

    @Override
    protected void onTargetChanged(Material target) {
        //取色点默认位于素材中心
        float w = target.getInteriorWidth();
        float h = target.getInteriorHeight();
        // Only filled when still null, so a point restored from a memento or set earlier survives
        // a target change; e.g. an interior of 1080 x 1920 gives (540, 960).
        if (colorLocation == null) {
            colorLocation = new PointF();
            colorLocation.set(w / 2f, h / 2f);
        }
    }

    /**
     * 作用：返回色度键效果的颜色
     *
     * @return 返回色度键效果的颜色
     */
    public int toColor() {
        // Each fraction is scaled by 255 and truncated, e.g. red 1.0, green 0.5, blue 0 gives
        // rgb(255, 127, 0).
        return Color.rgb((int) (red * 255), (int) (green * 255), (int) (blue * 255));
    }

    @Override
    protected MaterialDecorMeo instanceCreateMemento() {
        return new ChromaDecorMeo();
    }

    @Override
    protected void onAcceptAction(MaterialVisitor visitor) {
        visitor.onChromaKeyDecor(this);
        if (filter != null) {
            visitor.onFilterMaterial(filter);
        }
    }

    @Override
    protected void onClone(Material target) {
        super.onClone(target);
        if (!(target instanceof ChromaKeyDecor)) {
            return;
        }
        ChromaKeyDecor chromaKeyDecor = (ChromaKeyDecor) target;
        chromaKeyDecor.red = red;
        chromaKeyDecor.green = green;
        chromaKeyDecor.blue = blue;
        // A fresh PointF keeps the clone from sharing this decor's mutable point.
        chromaKeyDecor.colorLocation = new PointF(colorLocation.x, colorLocation.y);
        chromaKeyDecor.thresholdSensitivity = thresholdSensitivity;
        chromaKeyDecor.smoothing = smoothing;
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {
        super.onCreateMemento(materialPartMeo);
        if (!(materialPartMeo instanceof ChromaDecorMeo)) {
            return;
        }
        ChromaDecorMeo chromaDecorMeo = (ChromaDecorMeo) materialPartMeo;
        chromaDecorMeo.setSmoothing(smoothing);
        chromaDecorMeo.setThresholdSensitivity(thresholdSensitivity);
        // The point is flattened to {x, y}; restore reads it back only when the array holds at
        // least two values.
        float[] colorPoint = new float[2];
        colorPoint[0] = colorLocation.x;
        colorPoint[1] = colorLocation.y;
        chromaDecorMeo.setColorLocationPoint(colorPoint);
        chromaDecorMeo.setColor(toColor());
    }

    //创建色度键滤镜素材
    @Override
    protected void onIniMaterial() {
        // The filter is parented under a new infinite RootMaterial; only the filter itself is kept
        // in a field.
        RootMaterial rootMaterial = new RootMaterial();
        rootMaterial.setInfinite(true);
        filter = new FilterMaterial(GPUFilterType.CHROMA_KEY) {
            @Override
            protected EffectParams createEffectParams(FilterSource filterSource) {

                // This local shadows the field and is the GPU filter from the source; the color
                // and threshold come from the enclosing decor at call time.
                GPUImageFilter filter = filterSource.getFilter();
                if (filter instanceof GPUImageChromaKeyFilter) {
                    ((GPUImageChromaKeyFilter) filter).setColorToReplace(red, green, blue);
                    ((GPUImageChromaKeyFilter) filter).setThresholdSensitivity(thresholdSensitivity);
                }
                return super.createEffectParams(filterSource);
            }
        };
        filter.setInfinite(true);
        rootMaterial.addChild(filter);
    }

    @Override
    protected void onRelease() {
        if (filter!=null){
            filter.release();
        }
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo materialPartMeo) {
        super.onRestoreFromMemento(materialPartMeo);
        if (!(materialPartMeo instanceof ChromaDecorMeo)) {
            return;
        }
        ChromaDecorMeo chromaDecorMeo = (ChromaDecorMeo) materialPartMeo;
        smoothing = chromaDecorMeo.getSmoothing();
        thresholdSensitivity = chromaDecorMeo.getThresholdSensitivity();
        float[] colorPoint = chromaDecorMeo.getColorLocationPoint();
        // If the memento has no usable point, the current location is kept as is.
        if (colorPoint != null && colorPoint.length >= 2) {
            if (colorLocation == null) {
                colorLocation = new PointF();
            }
            colorLocation.set(colorPoint[0], colorPoint[1]);
        }
        int color = chromaDecorMeo.getColor();
        // Unpacks 0..255 channels back to fractions, e.g. 255 gives 1.0 and 127 gives about 0.498.
        red = Color.red(color) / 255f;
        green = Color.green(color) / 255f;
        blue = Color.blue(color) / 255f;
    }

    @Override
    protected void onUpdatePlayTime(PlayOptions playOptions) {
        if (filter != null) {
            filter.updatePlayTime(playOptions);
        }
    }

    @Override
    protected Material instanceCloneMaterial() {
        // The copy wraps a clone of the target; the chroma fields are copied separately in
        // onClone.
        return new ChromaKeyDecor(target.clone());
    }

    @Override
    public ChromaKeyDecor clone() {
        return (ChromaKeyDecor) super.clone();
    }


}

/*
 * Abstract base for layers bound to one TextMaterial, given at construction and shared with
 * subclasses through the material field. It declares hooks for drawing, start and end changes,
 * timing sync, char style refresh, alpha, and saving or loading the animation type through a
 * TextMaterialMeo.
 */
package app.textanim;

import android.graphics.Canvas;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.mementos.materials.TextMaterialMeo;

import app.material.TextMaterial;

/**
 * 素材图层基类
 */
public abstract class LayerBase {
    /**
     * 素材数据模型
     */
    protected final TextMaterial material;

    public LayerBase(TextMaterial material) {
        this.material = material;
    }


    public abstract void draw(Canvas canvas);

    public abstract void writeAnimType(TextMaterialMeo textMeo);

    /**
     * 刷新时间，播放时间改变后需要调相应的时间
     */
    public abstract void updateTiming();

    public abstract void loadAnimType(TextMaterialMeo textMeo);

    /**
     * 调整结束时间
     *
     * @param endTime 新的结束时间
     */
    public abstract void changeEndTime(long endTime);

    public abstract void changeStartTime(long startTime);

    public abstract void refreshCharStyles();



    public abstract void applyAlpha(PlayOptions playOptions);


}

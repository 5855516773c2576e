/*
 * Holds a solid background color parsed from a color string, together with its 0 to 255 channels
 * and their 0 to 1 ratios, and carries all of them through mementos. The constructor derives every
 * value from the string once, while each setter changes one field and leaves the others as they
 * are. Clones are rebuilt from the color string, and visitors receive no callback for this
 * material.
 */
package app.material;

import android.graphics.Color;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.mementos.materials.ColorMaterialMeo;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

/**
 * 描述:  背景色素材
 */
public class ColorMaterial extends Material {

    /**
     * The source string; instanceCloneMaterial passes it to the constructor, so a copy's color and
     * ratios are re-derived from it alone.
     */
    private String colorStr;
    private int color;

    private int red;
    private int green;
    private int blue;

    private float redRatio;
    private float greenRatio;
    private float blueRatio;


    public ColorMaterial(String colorStr) {
        super();
        setInfinite(true);

        this.colorStr = colorStr;
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, so such a
        // colorStr fails construction.
        this.color = Color.parseColor(colorStr);

        this.red = Color.red(this.color);
        this.green = Color.green(this.color);
        this.blue = Color.blue(this.color);

        // Each ratio is the channel over 255: for #FF8000, red 255 gives 1.0, green 128 gives
        // about 0.502 and blue 0 gives 0.
        this.redRatio = Float.valueOf(red) / 255F;
        this.greenRatio = Float.valueOf(green) / 255F;
        this.blueRatio = Float.valueOf(blue) / 255F;
    }


    public float getBlueRatio() {
        return blueRatio;
    }

    /**
     * Sets only the integer channel; the matching ratio and the packed color are not recomputed.
     */
    public void setBlue(int blue) {
        this.blue = blue;
    }

    public void setBlueRatio(float blueRatio) {
        this.blueRatio = blueRatio;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setColorStr(String colorStr) {
        this.colorStr = colorStr;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public void setGreenRatio(float greenRatio) {
        this.greenRatio = greenRatio;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public void setRedRatio(float redRatio) {
        this.redRatio = redRatio;
    }

    public float getGreenRatio() {
        return greenRatio;
    }

    public float getRedRatio() {
        return redRatio;
    }

    /**
     * 创建一个素材
     *
     * @return 创建的素材
     */
    @Override
    protected Material instanceCloneMaterial() {
        return new ColorMaterial(colorStr);
    }

    /**
     * Empty, so visiting this material triggers no visitor callback.
     */
    @Override
    protected void onAcceptAction(MaterialVisitor materialVisitor) {

    }

    @Override
    protected void onIniMaterial() {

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
        return new ColorMaterialMeo();
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {
        super.onCreateMemento(materialPartMeo);
        if (!(materialPartMeo instanceof ColorMaterialMeo)) {
            return;
        }

        ColorMaterialMeo meo = (ColorMaterialMeo) materialPartMeo;
        meo.setRed(this.red);
        meo.setGreen(this.green);
        meo.setBlue(this.blue);
        meo.setColor(this.color);
        meo.setColorStr(this.colorStr);
        // The blue ratio travels in the fBlur slot and onRestoreFromMemento reads it back from
        // getfBlur, so the two names must stay paired.
        meo.setfBlur(this.blueRatio);
        meo.setfGreen(this.greenRatio);
        meo.setfRed(this.redRatio);
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo materialPartMeo) {
        super.onRestoreFromMemento(materialPartMeo);
        if (!(materialPartMeo instanceof ColorMaterialMeo)) {
            return;
        }

        ColorMaterialMeo meo = (ColorMaterialMeo) materialPartMeo;
        // Restores through the setters, so every value comes back exactly as saved rather than
        // being re-parsed from colorStr.
        this.setBlue(meo.getBlue());
        this.setRed(meo.getRed());
        this.setGreen(meo.getGreen());
        this.setColor(meo.getColor());
        this.setColorStr(meo.getColorStr());
        this.setBlueRatio(meo.getfBlur());
        this.setGreenRatio(meo.getfGreen());
        this.setRedRatio(meo.getfRed());
    }

    @Override
    protected void onUpdatePlayTime(PlayOptions playOptions) {

    }

}

/*
 * Stores a color in several parallel forms: a packed int, integer red, green and blue components,
 * float components and a string. Each setter writes only its own field, so nothing here keeps the
 * forms in step. A caller that changes one form must update the others itself.
 */
package biz.renvania.ffplayerlibx.mementos.materials;

import biz.renvania.ffplayerlibx.materials.base.Material;

import app.material.ColorMaterial;

public class ColorMaterialMeo extends MaterialPartMeo {

    private static final long serialVersionUID = 1L;

    /**
     * 颜色值
     */
    private int color;


    /**
     * 颜色分量
     */
    private int red;
    private int green;
    private int blue;

    /**
     * GLSL 格式颜色
     */
    private float fRed;
    private float fGreen;
    private float fBlur;

    /**
     * 颜色字符串
     */
    private String colorStr;


    /**
     * 构造方法
     */
    public ColorMaterialMeo() {
    }

    /**
     * Always builds the material from the literal black string, not from any stored color field.
     */
    @Override
    public Material instanceMaterialObject() {
        return new ColorMaterial("#000000");
    }

    /**
     * 获取颜色值
     *
     * @return 颜色值
     */
    public int getColor() {
        return color;
    }

    public int getBlue() {
        return blue;
    }

    public String getColorStr() {
        return colorStr;
    }

    public int getGreen() {
        return green;
    }

    public int getRed() {
        return red;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    public void setColorStr(String colorStr) {
        this.colorStr = colorStr;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public void setRed(int red) {
        this.red = red;
    }

    /**
     * 设置颜色值
     *
     * @param color 颜色值
     */
    public void setColor(int color) {
        this.color = color;
    }


    /**
     * fBlur has its own getter and setter, as fRed and fGreen do; all three start at 0 until set.
     */
    public float getfBlur() {
        return fBlur;
    }

    public float getfGreen() {
        return fGreen;
    }

    public float getfRed() {
        return fRed;
    }

    public void setfBlur(float fBlur) {
        this.fBlur = fBlur;
    }

    public void setfGreen(float fGreen) {
        this.fGreen = fGreen;
    }

    public void setfRed(float fRed) {
        this.fRed = fRed;
    }

}

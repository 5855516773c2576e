/*
 * Adds a puzzle mask's SVG path and size, line width and scale values to the common mask style
 * memento. instanceMaskStyle always returns a new PuzzleMaskStyle, and the caller fills it from
 * these fields.
 */
package biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles;

import app.mask.MaskStyle;
import app.mask.PuzzleMaskStyle;

/**
 * Saved state of a puzzle mask: its SVG file and size, line width and scale.
 */
public class PuzzleMaskStyleMeo extends BaseMaskStyleMeo {

    private static final long serialVersionUID = 1L;

    /**
     * All the float fields default to 0 and are stored as given, with no range check.
     */
    private float lineWidth;
    private float svgWidth;
    private float svgHeight;
    /**
     * Stays null until setSvgPath is called; the path is kept as text and is not opened here.
     */
    private String svgPath;
    private float scaleDx;
    private float scaleDy;

    @Override
    public MaskStyle instanceMaskStyle() {
        // Reads none of the stored fields.
        return new PuzzleMaskStyle();
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getSvgWidth() {
        return svgWidth;
    }

    public void setSvgWidth(float svgWidth) {
        this.svgWidth = svgWidth;
    }

    public float getSvgHeight() {
        return svgHeight;
    }

    public void setSvgHeight(float svgHeight) {
        this.svgHeight = svgHeight;
    }

    public String getSvgPath() {
        return svgPath;
    }

    public void setSvgPath(String svgPath) {
        this.svgPath = svgPath;
    }

    public float getScaleDx() {
        return scaleDx;
    }

    public void setScaleDx(float scaleDx) {
        this.scaleDx = scaleDx;
    }

    public float getScaleDy() {
        return scaleDy;
    }

    public void setScaleDy(float scaleDy) {
        this.scaleDy = scaleDy;
    }
}

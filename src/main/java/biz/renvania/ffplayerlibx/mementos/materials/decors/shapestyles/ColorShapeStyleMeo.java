/*
 * Memento for a solid-color shape style that holds its border width, corner rounding and border
 * color as plain ints. instanceShapeStyle builds a new ColorShapeStyle with the no-argument
 * constructor and passes none of these three values to it.
 */
package biz.renvania.ffplayerlibx.mementos.materials.decors.shapestyles;

import app.shape.ColorShapeStyle;
import app.shape.ShapeStyle;

/**
 * 纯色样式 memento
 */
public class ColorShapeStyleMeo extends BaseShapeStyleMeo {

	private static final long serialVersionUID = 1L;

	private int borderWidth;

	private int borderRound;

	private int borderColor;

	@Override
	public ShapeStyle instanceShapeStyle() {
		return new ColorShapeStyle();
	}

	public int getBorderColor() {
		return borderColor;
	}

	public int getBorderRound() {
		return borderRound;
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public void setBorderRound(int borderRound) {
		this.borderRound = borderRound;
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}
}

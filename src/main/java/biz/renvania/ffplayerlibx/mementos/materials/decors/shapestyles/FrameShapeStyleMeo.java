/*
 * Memento for a frame shape style that records two media paths, one for the frame and one for the
 * mask. instanceShapeStyle only creates an empty FrameShapeStyle and passes neither path nor the
 * inherited rectangle list to it.
 */
package biz.renvania.ffplayerlibx.mementos.materials.decors.shapestyles;

import biz.renvania.ffplayerlibx.medias.base.MediaPath;

import app.shape.FrameShapeStyle;
import app.shape.ShapeStyle;

/**
 *  图框样式 memento
 */
public class FrameShapeStyleMeo extends BaseShapeStyleMeo {
	
	private static final long serialVersionUID = 1L;


	private MediaPath frameMediaPath;

	private MediaPath maskMediaPath;


	@Override
	public ShapeStyle instanceShapeStyle() {
		return new FrameShapeStyle();
	}


	public MediaPath getFrameMediaPath() {
		return frameMediaPath;
	}

	public MediaPath getMaskMediaPath() {
		return maskMediaPath;
	}

	public void setFrameMediaPath(MediaPath frameMediaPath) {
		this.frameMediaPath = frameMediaPath;
	}

	public void setMaskMediaPath(MediaPath maskMediaPath) {
		this.maskMediaPath = maskMediaPath;
	}
}

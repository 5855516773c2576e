package biz.renvania.ffplayerlibx.mementos.materials;

import biz.renvania.ffplayerlibx.graphics.primitive.programs.EdgePixelMode;
import biz.renvania.ffplayerlibx.materials.base.Material;

import graphics.FillType;

import app.material.TextureMaterial;

/**
 * Saved state of a texture: fill type, edge pixel mode, size, flip and mirror, crop and the three
 * transform matrices.
 */
public class TextureMaterialMeo extends MaterialPartMeo {

	/**
	 * Fixed serialization version; changing it makes saved texture mementos, including covers,
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 贴图填充类型
	 */
	private FillType fillType;

	/**
	 * 查询像素运作方式
	 */
	private EdgePixelMode edgePixelMode;

	/**
	 * 贴图的宽度
	 */
	protected float texWidth;

	/**
	 * 贴图的高度
	 */
	protected float texHeight;

	/**
	 * 贴图翻转
	 */
	private boolean textureFlip;


	/**
	 * 贴图镜像
	 */
	private boolean textureMirror;

	/**
	 * 裁剪坐标位置
	 */
	protected float[] cropRect;

    /**
     * 平移变换矩阵
     */
    protected float[] transMatValues;

    /**
     * 缩放变换矩阵
     */
    protected float[] scaleMatValues;

    /**
     * 旋转变换矩阵
     */
    protected float[] rotateMatValues;

	/**
	 *构造函数
	 */
	public TextureMaterialMeo() {
	}

	@Override
	public Material instanceMaterialObject() {
		// Returns an empty TextureMaterial; subclasses such as CoverMaterialMeo return their own
		// material type.
		return new TextureMaterial();
	}

	/**
	 * 获取填充类型
	 *
	 * @return 填充类型
	 */
	public FillType getFillType() {
		return fillType;
	}

	/**
	 * 获取查询像素运作方式
	 */
	public EdgePixelMode getEdgePixelMode() {
		return edgePixelMode;
	}

	/**
	 * 获取贴图的宽度
	 *
	 * @return 贴图的宽度
	 */
	public float getTexWidth() {
		return texWidth;
	}

	/**
	 * 获取贴图的高度
	 *
	 * @return 贴图的高度
	 */
	public float getTexHeight() {
		return texHeight;
	}

	/**
	 * @return 贴图是否翻转
	 */
	public boolean isTextureFlip() {
		return textureFlip;
	}

	/**
	 * @return 贴图是否镜像
	 */
	public boolean isTextureMirror() {
		return textureMirror;
	}

	/**
	 * 获取贴图的裁剪坐标
	 *
	 * @return 贴图的裁剪坐标
	 */
	public float[] getCropRect() {
		return cropRect;
	}

	/**
	 * 设置填充类型
	 *
	 * @param fillType 填充类型
	 */
	public void setFillType(FillType fillType) {
		this.fillType = fillType;
	}


	/**
	 * 设置查询像素运作方式
	 *
	 * @param edgePixelMode 查询像素运作方式
	 */
	public void setEdgePixelMode(EdgePixelMode edgePixelMode) {
		this.edgePixelMode = edgePixelMode;
	}

	/**
	 * 设置贴图的宽度
	 *
	 * @param texWidth 贴图的宽度
	 */
	public void setTexWidth(float texWidth) {
		this.texWidth = texWidth;
	}

	/**
	 * 设置贴图的高度
	 *
	 * @param texHeight 贴图的高度
	 */
	public void setTexHeight(float texHeight) {
		this.texHeight = texHeight;
	}

	/**
	 * @param textureFlip 设置是否翻转贴图
	 */
	public void setTextureFlip(boolean textureFlip) {
		this.textureFlip = textureFlip;
	}

	/**
	 * @param textureMirror 设置是否镜像贴图
	 */
	public void setTextureMirror(boolean textureMirror) {
		this.textureMirror = textureMirror;
	}

	/**
	 * 设置贴图的裁剪坐标
	 *
	 * @param cropRect 贴图的裁剪坐标
	 */
	public void setCropRect(float[] cropRect) {
		// Stores the array reference as given; null is accepted.
		this.cropRect = cropRect;
	}

	/**
	 * 设置材质的变化数据
	 *
	 * @param transMatValues  平移变换矩阵
	 * @param scaleMatValues  缩放变换矩阵
	 * @param rotateMatValues 旋转变换矩阵
	 */
	public void setTextureTransform(float[] transMatValues, float[] scaleMatValues, float[] rotateMatValues) {
		// All three matrices are replaced together; passing null for one clears it.
		this.transMatValues = transMatValues;
		this.scaleMatValues = scaleMatValues;
		this.rotateMatValues = rotateMatValues;
	}

	/**
	 * 获取贴图的平移矩阵
	 *
	 * @return 贴图的平移矩阵
	 */
	public float[] getTextureTransMatValues() {
		return transMatValues;
	}

	/**
	 * 获取贴图的缩放矩阵
	 *
	 * @return 贴图的缩放矩阵
	 */
	public float[] getTextureScaleMatValues() {
		return scaleMatValues;
	}

	/**
	 * 获取贴图的旋转矩阵
	 *
	 * @return 贴图的旋转矩阵
	 */
	public float[] getTextureRotateMatValues() {
		return rotateMatValues;
	}

}

/*
 * Draws a picture or video as a texture inside a composite material, and keeps the settings for
 * it: fill type, a crop fit, mirror and flip flags, an edge pixel mode, a texture matrix transform
 * and a user scale. onIniMaterial creates the default crop, transform and scale, and later steps
 * rely on these objects. Setting a media part records its source video part, and setting a shape
 * rebuilds the crop from the video size and the shape size. Cloning and mementos copy the flags
 * and the three 9-value matrix arrays, and a restore writes them back and reapplies the fill and
 * flags to the crop.
 */
package app.material;

import android.graphics.RectF;

import animation.ScaleValue;
import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.graphics.primitive.programs.EdgePixelMode;
import biz.renvania.ffplayerlibx.materials.base.CompositeMaterial;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.medias.base.MediaPart2;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.TextureMaterialMeo;

import geometry.FitParams;
import graphics.FillType;
import geometry.MatrixTransform;
import geometry.Shape;
import app.media.VideoMediaPart;
import parts.TextureMediaPart;

/**
 * 纹理素材
 */
public class TextureMaterial extends CompositeMaterial {
    @Override
    public TextureMaterial clone() {
        // Narrows the inherited clone's return type so callers get a TextureMaterial without
        // casting.
        return (TextureMaterial) super.clone();
    }

    /**
     * Set only in onSetMediaPart, and only when the new part's source is a VideoMediaPart.
     * onSetShape rebuilds the crop only while this is non-null.
     */
    private VideoMediaPart videoMedia;
    private EdgePixelMode edgePixelMode;
    private FillType fillType; // 截取图片和视频得方式
    private boolean textureMirror;  // 是否需要进行视频的水平镜像
    private boolean textureFlip; // 是否需要进行视频的垂直反转处理

    /**
     * Created in onIniMaterial from the fill type and replaced in onSetShape. Its size and rect
     * are what onCreateMemento saves.
     */
    private FitParams crop;

    /**
     * 纹理素材的变换矩阵
     */
    private MatrixTransform textureTransform;

    /**
     * 用户定义的图片或视频的缩放
     */
    private ScaleValue scale;

    private Runnable pendingTask;

    public ScaleValue getScale() {
        return scale;
    }

    public float getScaleValue() {
        // Gets the plain factor by applying the scale to a unit value of 1.
        return scale.scaleBy(1);
    }

    public FitParams getFitParams() {
        return crop;
    }

    /**
     * The media part when it is a picture part (video, image, gif, webp), else null.
     */
    public TextureMediaPart getTexturePart() {
        // Gives null both for a null part and for a part that is not a TextureMediaPart.
        MediaPart2 part = getMediaPart();
        return part instanceof TextureMediaPart ? (TextureMediaPart) part : null;
    }

    public VideoMediaPart getVideoMedia() {
        return videoMedia;
    }

    public Runnable takePendingTask() {
        // The task is handed out and the field is cleared, so each task is returned once. A second
        // call gives null until the field is set again.
        Runnable task = pendingTask;
        pendingTask = null;
        return task;
    }

    public boolean isTextureFlip() {
        return textureFlip;
    }

    public boolean isTextureMirror() {
        return textureMirror;
    }

    @Override
    protected Material instanceCloneMaterial() {
        return new TextureMaterial();
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new TextureMaterialMeo();
    }

    @Override
    public TextureMaterial splitByTime(long times) {
        return (TextureMaterial) super.splitByTime(times);
    }

    @Override
    protected void onAcceptAction(MaterialVisitor materialAction) {
        // Lets the visitor handle the concrete texture type.
        materialAction.onTextureMaterial(this);
    }

    @Override
    protected void onChangedChildCount() {

    }

    @Override
    protected void onChangedMaterialsCount() {

    }

    @Override
    protected void onClone(Material newObj) {
        // The base state is copied first. The guard then stops the texture-specific copy when the
        // target is of another type.
        super.onClone(newObj);
        if (!(newObj instanceof TextureMaterial)) {
            return;
        }
        TextureMaterial textureMaterial = (TextureMaterial) newObj;

        textureMaterial.edgePixelMode = this.edgePixelMode;
        textureMaterial.fillType = this.fillType;
        textureMaterial.textureMirror = this.textureMirror;
        textureMaterial.textureFlip = this.textureFlip;

        // The copy gets its own FitParams from crop.clone() instead of sharing this reference.
        textureMaterial.crop = crop.clone();

        // The transform is moved as three 3x3 value arrays for translation, scale and rotation.
        // They are written into the target's own transform object, so the two materials do not
        // share one.
        float[] transMatValues = new float[9];
        float[] scaleMatValues = new float[9];
        float[] rotateMatValues = new float[9];
        textureTransform.getTransValues(transMatValues); // 复制变换矩阵值
        textureTransform.getScaleValues(scaleMatValues); // 复制缩放矩阵值
        textureTransform.getRotateValues(rotateMatValues); // 复制旋转矩阵值

        textureMaterial.textureTransform.setMatrixValues(transMatValues, scaleMatValues, rotateMatValues);
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo materialMeo) {
        super.onCreateMemento(materialMeo);

        if (!(materialMeo instanceof TextureMaterialMeo)) {
            return;
        }
        TextureMaterialMeo textureMaterialMeo = (TextureMaterialMeo) materialMeo;

        textureMaterialMeo.setEdgePixelMode(edgePixelMode);
        textureMaterialMeo.setFillType(fillType);
        textureMaterialMeo.setTextureMirror(textureMirror);
        textureMaterialMeo.setTextureFlip(textureFlip);

        float[] transMatValues = new float[9];
        float[] scaleMatValues = new float[9];
        float[] rotateMatValues = new float[9];
        textureTransform.getTransValues(transMatValues); // 复制变换矩阵值
        textureTransform.getScaleValues(scaleMatValues); // 复制缩放矩阵值
        textureTransform.getRotateValues(rotateMatValues); // 复制旋转矩阵值

        textureMaterialMeo.setTextureTransform(transMatValues, scaleMatValues, rotateMatValues);

        // The crop rect is stored as four floats in left, top, right, bottom order, next to the
        // crop width and height. Without a crop none of these are written.
        if (crop != null) {
            RectF cropRectF = crop.getRect();
            textureMaterialMeo.setTexWidth(crop.getWidth());
            textureMaterialMeo.setTexHeight(crop.getHeight());
            textureMaterialMeo.setCropRect(new float[]{cropRectF.left, cropRectF.top, cropRectF.right, cropRectF.bottom});
        }
    }

    @Override
    protected void onIniMaterial() {
        // CROP is the default fill, and the first crop is built from it before any video or shape
        // is known.
        fillType = FillType.CROP;

        crop = new FitParams(fillType);

        textureTransform = new MatrixTransform();

        scale = new ScaleValue();
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo materialMeo) {
        super.onRestoreFromMemento(materialMeo);

        if (!(materialMeo instanceof TextureMaterialMeo)) {
            return;
        }
        TextureMaterialMeo textureMaterialMeo = (TextureMaterialMeo) materialMeo;

        edgePixelMode = textureMaterialMeo.getEdgePixelMode();
        fillType = textureMaterialMeo.getFillType();
        textureMirror = textureMaterialMeo.isTextureMirror();
        textureFlip = textureMaterialMeo.isTextureFlip();

        // Expects textureTransform to exist already, as created by onIniMaterial. It is
        // overwritten in place from the memento's three arrays.
        textureTransform.setMatrixValues(textureMaterialMeo.getTextureTransMatValues(), textureMaterialMeo.getTextureScaleMatValues(), textureMaterialMeo.getTextureRotateMatValues());

        // The fill type and flags are pushed into the crop before the rect, so they are applied
        // even when the rect is missing. A null rect, or one with fewer than 4 values such as a
        // 3-float array, leaves the crop's width, height and rect as they were.
        if (crop != null) {
            crop.setFillType(fillType);
            crop.setTextureMirror(textureMirror);
            crop.setTextureFlip(textureFlip);
            float[] cropRect = textureMaterialMeo.getCropRect();
            if (cropRect == null || cropRect.length < 4) {
                return;
            }
            crop.setWidth(textureMaterialMeo.getTexWidth());
            crop.setHeight(textureMaterialMeo.getTexHeight());
            crop.setCropRect(new RectF(cropRect[0], cropRect[1], cropRect[2], cropRect[3]));
        }
    }

    @Override
    protected void onSetMediaPart(MediaPart2 newMediaPart) {
        // A null part is ignored entirely: super is not called, and videoMedia keeps its earlier
        // value.
        if (newMediaPart == null) { // 新的媒体部分为空，退出
            return;
        }
        super.onSetMediaPart(newMediaPart);
        MediaPart2 videoPart = newMediaPart.getSourcePart();
        if (videoPart instanceof VideoMediaPart) {
            this.videoMedia = (VideoMediaPart) videoPart;
        }
    }

    @Override
    protected void onSetShape(Shape shape) {
        super.onSetShape(shape);
        // Shape sizes are truncated to int, so a width of 1079.6 becomes 1079 before the crop is
        // built.
        int showW = (int) shape.getWidth();
        int showH = (int) shape.getHeight();
        if (videoMedia != null) {
            int videoW = videoMedia.getWidth();
            int videoH = videoMedia.getHeight();
            // The crop is rebuilt from sizes and fill type, and mirror and flip are taken from the
            // material. Any crop rect set on the old crop is not carried over. Without a video the
            // old crop is kept.
            crop = new FitParams(videoW, videoH, showW, showH, fillType); // 对视频进行截取
            // The new crop is given the material's current mirror and flip flags, because the
            // constructor takes only the sizes and the fill type.
            crop.setTextureMirror(textureMirror);
            crop.setTextureFlip(textureFlip);
        }
    }

    @Override
    protected void onUpdatePlayTime(PlayOptions playOptions) {

    }
}

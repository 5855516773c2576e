/*
 * Base for styles that paint a shape into two GL canvas textures, a stroke layer and a fill layer,
 * each cleared and then filled by the subclass's draw method when the texture calls back. The
 * shape is built lazily: applyPlayTime calls initShape until createShape returns a non-null shape.
 * That sets the scaled width and height and the base shape, and play time then passes to the
 * subclass. Mementos carry a material id and one entry per MediaRect, matched back by list
 * position.
 */
package app.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.PreviewSizeManager;
import biz.renvania.ffplayerlibx.mementos.materials.decors.shapestyles.BaseShapeStyleMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.shapestyles.MediaRectMeo;

import app.decor.ShapeDecor;

import texture.GlCanvasTexture;


import geometry.Shape;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;

public abstract class ShapeStyle implements ObjectOriginator {

    protected ShapeDecor material;
    protected Paint clearPaint;

    protected GlCanvasTexture fillLayer;//填充层
    protected GlCanvasTexture strokeLayer;//边框层
    protected String materialId;//素材id，序列化后唯一标识
    protected List<MediaRect> rectList;//素材矩形框

    protected Shape shape;//框图形
    protected Shape baseShape;//基础图形
    protected float width;//图形宽*比例后的值
    protected float height;//图形高*比例后的值
    protected float shapeWidth;//图形宽
    protected float shapeHeight;//图形高

    /**
     * 创建框图形及尺寸
     * 再通过比例计算框的实际大小
     */
    private void initShape() {
        shape = createShape();
        if (shape != null) {
            shapeWidth = shape.getWidth();
            shapeHeight = shape.getHeight();
            // width and height are the fitRatio result truncated to whole numbers, while
            // shapeWidth and shapeHeight keep the raw shape size.
            PointF point = Shape.fitRatio(shapeWidth, shapeHeight);
            this.width = (int) point.x;//框的宽度
            this.height = (int) point.y;//框的高度
            // Built only after a shape exists, so a null shape also leaves baseShape unchanged.
            baseShape = createBaseShape();
        }
    }

    public ShapeStyle() {
        init();
    }

    private void init() {
        // A random UUID without its four hyphens, 32 hex characters; restoreFromMemento replaces
        // it.
        materialId = UUID.randomUUID().toString().replaceAll("-", "");
        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Both layers take their size from the current preview size.
        strokeLayer = new GlCanvasTexture(ShapeStyle::createStrokeOffset);
        strokeLayer.setDrawCallback(this::drawStrokeLayer);
        fillLayer = new GlCanvasTexture(ShapeStyle::createFillOffset);
        fillLayer.setDrawCallback(this::drawFillLayer);
        rectList = new ArrayList<>();
        // Runs inside the constructor, before subclass field initializers, so a subclass field
        // given an initializer would overwrite what createPaints set.
        createPaints();
    }

    private static Point createStrokeOffset() {
        return PreviewSizeManager.getInstance().getSize();
    }

    private static Point createFillOffset() {
        return PreviewSizeManager.getInstance().getSize();
    }

    public void release() {
        onRelease();
    }

    public void setMaterial(ShapeDecor material) {
        this.material = material;
    }

    protected abstract void createPaints();

    protected abstract void onRelease();

    protected abstract void onPlayTimeUpdated(PlayOptions playOptions);

    /**
     * setMaterial must come first, since the subclasses' createShape reads the material; initShape
     * is retried on every call while createShape keeps returning null.
     */
    public void applyPlayTime(PlayOptions playOptions) {
        if (shape == null) {
            initShape();
        }
        onPlayTimeUpdated(playOptions);
    }

    @Override
    public BaseShapeStyleMeo createMemento() {
        BaseShapeStyleMeo shapeStyleMeo = newMemento();
        List<MediaRectMeo> list = new ArrayList<>();
        // List order matters: restoreFromMemento hands entry i to rect i.
        for (MediaRect rect : rectList) {
            list.add(rect.createMemento());
        }
        shapeStyleMeo.setMediaRectMeoList(list);
        shapeStyleMeo.setMaterialId(materialId);
        return shapeStyleMeo;
    }

    @Override
    public long getOriginatorMark() {
        return 0;
    }

    protected abstract Shape createShape();

    protected abstract Shape createBaseShape();

    protected abstract BaseShapeStyleMeo newMemento();

    private void drawStrokeLayer(Canvas canvas) {
        // The CLEAR mode wipes the whole canvas so nothing from the previous draw is left under
        // the new content.
        canvas.drawPaint(clearPaint);
        drawStrokeContent(canvas);
    }

    private void drawFillLayer(Canvas canvas) {
        canvas.drawPaint(clearPaint);
        drawFillContent(canvas);
    }

    protected abstract  void drawStrokeContent(Canvas canvas);

    protected abstract  void drawFillContent(Canvas canvas);

    public abstract ShapeStyle copy();

    public GlCanvasTexture getStrokeLayer() {
        return strokeLayer;
    }

    public String getMaterialId() {
        return materialId;
    }

    public float getHeight() {
        return height;
    }

    public float getWidth() {
        return width;
    }

    public GlCanvasTexture getFillLayer() {
        return fillLayer;
    }

    public Shape getBaseShape() {
        return baseShape;
    }

    public Shape getShape() {
        return shape;
    }

    public float getShapeHeight() {
        return shapeHeight;
    }

    public float getShapeWidth() {
        return shapeWidth;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (!(memento instanceof BaseShapeStyleMeo styleMemento)) {
            return;
        }

        materialId = styleMemento.getMaterialId();
        List<MediaRectMeo> list = styleMemento.getMediaRectMeoList();
        // Existing rects are reused when the counts match; otherwise the list is rebuilt with
        // fresh rects, and either way each rect then restores from the entry at its index.
        if (rectList.size() != list.size()) {
            rectList.clear();
            for (int i = 0; i < list.size(); i++) {
                rectList.add(new MediaRect());
            }
        }
        for (int i = 0; i < rectList.size(); i++) {
            MediaRect mediaRect = rectList.get(i);
            mediaRect.restoreFromMemento(list.get(i));
        }
    }

    /**
     * Returns the live list, typed as a raw List.
     */
    public List getRectList() {
        return rectList;
    }

}

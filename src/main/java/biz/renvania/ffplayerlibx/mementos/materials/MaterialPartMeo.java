/*
 * Holds a material's saved fields so the material can be rebuilt: its id, child and event
 * mementos, media part, shape, vertex lists, transform arrays and times. The two memento lists are
 * created empty and cannot be replaced, and the add methods skip null. Each subclass creates the
 * material of its own kind through instanceMaterialObject. The setters store the given arrays and
 * lists themselves, without copying them.
 */
package biz.renvania.ffplayerlibx.mementos.materials;

import biz.renvania.ffplayerlibx.graphics.utils.Vertex3d;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.mementos.medias.MediaPartXMeo;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * Saved state of a material: id, children and event materials, media part, shape, transform and
 * times. Each subclass names the material it restores through {@link #instanceMaterialObject()}.
 */
public abstract class MaterialPartMeo extends ObjectMemento {

    private static final long serialVersionUID = 1L;

    /**
     * Stays null until setMaterialId is called.
     */
    private String materialId;

    /**
     * Never null; getChildrenMeo returns this same list, so callers that change it change the
     * memento.
     */
    private final List<MaterialPartMeo> childrenMeo = new ArrayList<>();

    /**
     * Filled through addMaterial and kept apart from the children; the same rules as for
     * childrenMeo apply.
     */
    private final List<MaterialPartMeo> materialMeo = new ArrayList<>();

    private MediaPartXMeo mediaPartXMeo;

    /**
     * Width and height are ints, while the parent sizes are floats.
     */
    private int width;
    private int height;
    private float parentWidth;
    private float parentHeight;
    private int gravity;

    /**
     * Both lists stay null unless their setters are called, and the setters keep the caller's list
     * itself.
     */
    private List<Vertex3d> vertexShape;
    private List<Vertex3d> oriVertexShape;

    /**
     * Filled together by setTransform; each stays null until then.
     */
    private float[] transMatValues;
    private float[] scaleMatValues;
    private float[] rotateMatValues;

    /**
     * Times are plain longs with no unit check; infiniteDuration is a separate flag, so endTime is
     * stored whatever that flag holds.
     */
    private long startTime;
    private long endTime;
    private boolean infiniteDuration;

    /**
     * A new, empty material of the saved kind; restoreFromMemento fills it.
     */
    public abstract Material instanceMaterialObject();

    public String getMaterialId() {
        return materialId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    /**
     * A null memento (a material that saves none) is not added.
     */
    public void addChildren(MaterialPartMeo meo) {
        if (meo != null) {
            childrenMeo.add(meo);
        }
    }

    public List<MaterialPartMeo> getChildrenMeo() {
        return childrenMeo;
    }

    /**
     * A null memento is skipped here just as in addChildren.
     */
    public void addMaterial(MaterialPartMeo meo) {
        if (meo != null) {
            materialMeo.add(meo);
        }
    }

    public List<MaterialPartMeo> getMaterialMeo() {
        return materialMeo;
    }

    public MediaPartXMeo getMediaPartXMeo() {
        return mediaPartXMeo;
    }

    public void setMediaPartXMeo(MediaPartXMeo mediaPartXMeo) {
        this.mediaPartXMeo = mediaPartXMeo;
    }

    /**
     * All five values are set together, so one call replaces the whole saved shape.
     */
    public void setShape(int width, int height, float parentWidth, float parentHeight, int gravity) {
        this.width = width;
        this.height = height;
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
        this.gravity = gravity;
    }

    /**
     * The stored int is widened to float on return.
     */
    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getParentWidth() {
        return parentWidth;
    }

    public float getParentHeight() {
        return parentHeight;
    }

    public int getGravity() {
        return gravity;
    }

    public List<Vertex3d> getVertexShape() {
        return vertexShape;
    }

    public void setVertexShape(List<Vertex3d> vertexShape) {
        this.vertexShape = vertexShape;
    }

    public List<Vertex3d> getOriVertexShape() {
        return oriVertexShape;
    }

    public void setOriVertexShape(List<Vertex3d> oriVertexShape) {
        this.oriVertexShape = oriVertexShape;
    }

    /**
     * The arguments go translation, scale, rotation, unlike TransformState's constructor, which
     * takes rotation second.
     */
    public void setTransform(float[] transMatValues, float[] scaleMatValues, float[] rotateMatValues) {
        this.transMatValues = transMatValues;
        this.scaleMatValues = scaleMatValues;
        this.rotateMatValues = rotateMatValues;
    }

    public float[] getTransMatValues() {
        return transMatValues;
    }

    public float[] getScaleMatValues() {
        return scaleMatValues;
    }

    public float[] getRotateMatValues() {
        return rotateMatValues;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isInfiniteDuration() {
        return infiniteDuration;
    }

    public void setInfiniteDuration(boolean infiniteDuration) {
        this.infiniteDuration = infiniteDuration;
    }
}

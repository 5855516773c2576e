/*
 * Serializable snapshot of a shape style. Each subclass supplies instanceShapeStyle to build a
 * blank live style of its own kind. This base keeps the saved rectangle mementos and the material
 * id that every kind shares.
 */
package biz.renvania.ffplayerlibx.mementos.materials.decors.shapestyles;

import java.util.List;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

import app.shape.ShapeStyle;

/**
 * ShapeStyle memento
 */
public abstract class BaseShapeStyleMeo extends ObjectMemento {

    private static final long serialVersionUID = 1L;

    /**
     * Null until setMediaRectMeoList is called; the list reference is stored as given, so later
     * changes the caller makes to it show up here.
     */
    private List<MediaRectMeo> mediaRectMeoList;

    /**
     * Id of the material the style's rectangles keep their keyframe states under.
     */
    private String materialId;


    /**
     * @return 新建的形状样式
     */
    public abstract ShapeStyle instanceShapeStyle();

    public List<MediaRectMeo> getMediaRectMeoList() {
        return mediaRectMeoList;
    }

    public void setMediaRectMeoList(List<MediaRectMeo> mediaRectMeoList) {
        this.mediaRectMeoList = mediaRectMeoList;
    }

    public String getMaterialId() {
        return materialId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }
}

/*
 * Abstract base for a timeline item that owns an inclusive time window, a shape with cached outer
 * and interior sizes, a three-part matrix transform, an optional media part and a list of
 * observers. Public setters delegate to protected on* hooks that subclasses override, then to
 * notify* methods that run a second hook and broadcast a MaterialChange to every observer with
 * nodeFace as the source. clone and createMemento are template methods: the subclass supplies a
 * blank instance and the base copies its own state into it. The child and material tree methods
 * are empty defaults here, yet memento creation already iterates them, so overriding subclasses
 * are captured recursively.
 */
package biz.renvania.ffplayerlibx.materials.base;

import android.graphics.PointF;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import biz.renvania.ffplayerlibx.PartX;
import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.graphics.utils.Vertex3d;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.medias.MediaPartXMeo;
import biz.renvania.ffplayerlibx.medias.base.MediaPart2;
import geometry.MatrixTransform;
import geometry.RectShape;
import geometry.Shape;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import mobi.alriro.ffplayerlib.core.MaterialCopy;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;

/**
 * Subclasses must implement six abstract methods: the two instance factories and the accept, init,
 * release and play-time hooks.
 */
public abstract class Material implements PartX, ObjectOriginator {
    protected String id;
    protected String cloneFromId;
    /**
     * Taken from hashCode at construction and written into every memento; onRestoreFromMemento
     * never overwrites it, so a restored object keeps its own mark.
     */
    protected long mementoMark;

    private MediaPart2 mediaPart;
    private Material parent;
    /**
     * Copy-on-write, so each notification loop walks a snapshot and observers may add or remove
     * themselves from inside onMaterialUpdated without disturbing the loop.
     */
    private List<MaterialObserver> observers;

    private MatrixTransform transform;
    private Shape shape;

    /**
     * Both bounds are inclusive in contains, and both are ignored when infiniteDuration is true.
     */
    private long startTime; //起始注意显示时间
    private long endTime;   //结束显示时间
    private boolean infiniteDuration = false;

    private float shapeWidth;
    private float shapeHeight;
    private float interiorWidth;
    private float interiorHeight;
    /**
     * Passed to observers as the changed object; iniMaterial sets it to this, and subclasses can
     * redirect it through setNodeFace.
     */
    private Material nodeFace; // 面，默认为this

    /**
     * While true, updatePlayTime skips this material's own hook for every mode except
     * PlayMode.FRAME.
     */
    private boolean acceptUpdateOnlyFromFrame = true;


    /**
     * create a Material
     */
    public Material() {
        // A random UUID with the dashes removed gives a 32-character hex id; cloneFromId starts
        // equal to it until onClone overwrites it.
        id = UUID.randomUUID().toString().replaceAll("-", "");
        cloneFromId = id;
        mementoMark = this.hashCode();

        transform = new MatrixTransform();
        // iniMaterial reads the shape size right away, so a shape must exist before it is called.
        shape = new RectShape(2000, 2000);//init not null is must;
        observers = new CopyOnWriteArrayList<>();
        // iniMaterial calls the abstract onIniMaterial from this constructor, so subclass field
        // initializers have not run yet when it executes and it must not rely on them.
        iniMaterial();
    }

    /**
     * 接收访问操作
     *
     * @param params 访问参数
     */
    public void acceptAction(MaterialVisitor params) {
        PlayOptions visitTime = params.getVisitTime();
        // A visitor that carries no play options is ignored completely.
        if (visitTime == null) {
            return;
        }
        long time = visitTime.getPlayTime();
        // A time of -1 matches regardless of the window. For example, with a window of 1000..2000,
        // time 1500 dispatches to onAcceptAction and 2500 does not, unless the material is
        // infinite.
        if (infiniteDuration || time == -1 || contains(time)) {
            onAcceptAction(params);
        }
    }

    /**
     * 添加子节点
     *
     * @param index 位置
     * @param child 子节点
     * @return 是否成功
     */
    public boolean addChild(int index, Material child) {
        // Leaf default: there are no children to add to, so the call reports failure.
        return false;
    }

    /**
     * 添加事件
     *
     * @param index    位置
     * @param material 事件
     * @return 是否成功
     */
    public boolean addMaterial(int index, Material material) {
        return false;
    }

    /**
     * 添加观察者
     *
     * @param observer
     */
    public void addObserver(MaterialObserver observer) {
        // Duplicates are not filtered, so adding one observer twice makes it receive every
        // notification twice.
        observers.add(observer);
    }


    @Override
    public boolean contains(long time) {
        if (infiniteDuration) {
            return true;
        }
        // Inclusive at both ends: for 1000..2000, time 2000 is contained and 2001 is not.
        return startTime <= time && time <= endTime;
    }

    /**
     * 删除子节点
     *
     * @param index 位置
     * @return 删除的节点
     */
    public Material delChild(int index) {
        return null;
    }

    /**
     * 删除事件素材
     *
     * @param index 位置
     * @return 删除的事件
     */
    public Material delMaterial(int index) {
        return null;
    }

    /**
     * 删除观察者
     *
     * @param observer
     */
    public boolean delObserver(MaterialObserver observer) {
        // Removes only the first occurrence of a duplicated observer.
        return observers.remove(observer);
    }

    public String getCloneFromId() {
        return cloneFromId;
    }

    @Override
    public long getDuration() {
        // A plain difference of the two bounds: 1000..2000 gives 1000, although contains accepts
        // 1001 distinct millisecond values. It is also computed unchanged for infinite materials.
        return getEndTime() - getStartTime();
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    /**
     * 获得内存中的素材id
     *
     * @return 素材ID
     */
    public String getId() {
        return id;
    }

    /**
     * 获得素材内高
     *
     * @return 素材内高
     */
    public float getInteriorHeight() {
        return interiorHeight;
    }

    /**
     * 获得素材内宽
     *
     * @return 素材内宽
     */
    public float getInteriorWidth() {
        return interiorWidth;
    }

    /**
     * 获得多媒体部分
     *
     * @return 多媒体对象
     */

    @Nullable
    public MediaPart2 getMediaPart() {
        return mediaPart;
    }

    public Material getNodeFace() {
        return nodeFace;
    }

    public MaterialObserver getObserver(int index) {
        try {
            // Reads from a snapshot. A negative index throws inside the try and results in null,
            // as does an index past the end.
            List<MaterialObserver> copyList = new ArrayList<>(observers);
            if (copyList.size() > index) {
                return copyList.get(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getObserverCount() {
        return observers.size();
    }

    @Override
    public long getOriginatorMark() {
        return mementoMark;
    }

    @Nullable
    public Material getParent() {
        return parent;
    }

    /**
     * 获得形状
     *
     * @return 返回形状
     */
    public Shape getShape() {
        return shape;
    }


    /**
     * 素材外部形状高度
     *
     * @return 素材外部形状高度
     */
    public float getShapeHeight() {
        return shapeHeight;
    }

    /**
     * 素材外部形状宽度
     *
     * @return 素材外部形状宽度
     */
    public float getShapeWidth() {
        return shapeWidth;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    public MatrixTransform getTransform() {
        return transform;
    }


    protected void iniMaterial() {
        this.shapeWidth = shape.getWidth();
        this.shapeHeight = shape.getHeight();
        PointF p = Shape.fitRatio(shapeWidth, shapeHeight);
        // The fitted interior size is truncated to whole units before it is stored as a float.
        this.interiorWidth = (int) p.x;
        this.interiorHeight = (int) p.y;
        // The face resets to this whenever iniMaterial runs, and only afterwards does the subclass
        // hook get a chance to change it.
        nodeFace = this;
        onIniMaterial();
    }

    public boolean isInfinite() {
        return infiniteDuration;
    }

    @Override
    public void move(long offsetTime) {
        // The media part shifts first, then this material's own window, then TIMING_CHANGE is
        // broadcast.
        if (mediaPart != null) {
            mediaPart.move(offsetTime);
        }

        onMove(offsetTime);
        notifyUpdateMaterialTiming();
    }


    public void notifyUpdateChildCount() {
        // The hook runs before the broadcast, so observers see the state the subclass has already
        // adjusted.
        onChangedChildCount();
        notifyUpdateMaterial(MaterialChange.CHILD_COUNT_CHANGE);
    }

    public void notifyUpdateMaterial(MaterialChange changeType) {
        for (MaterialObserver observer : observers) {
            // Observers receive nodeFace rather than this, so a redirected face is reported in
            // place of this object.
            observer.onMaterialUpdated(nodeFace, changeType);
        }
    }

    public void notifyUpdateMaterialCount() {
        onChangedMaterialsCount();
        notifyUpdateMaterial(MaterialChange.MATERIALS_COUNT_CHANGE);
    }

    protected void notifyUpdateMaterialTiming() {
        onUpdateMaterialTiming();
        notifyUpdateMaterial(MaterialChange.TIMING_CHANGE);
    }

    public void notifyUpdateMediaPart() {
        onUpdateMediaPart();
        notifyUpdateMaterial(MaterialChange.MEDIA_PART_CHANGE);
    }

    public void notifyUpdateShape() {
        onUpdateShape();
        notifyUpdateMaterial(MaterialChange.SHAPE_CHANGE);
    }

    public void notifyUpdateTransform() {
        onUpdateTransform();
        notifyUpdateMaterial(MaterialChange.TRANSFORM_CHANGE);
    }


    protected void onClone(Material material) {
        // The copy records this material's id as the one it was cloned from.
        material.cloneFromId = id;//记录克隆自哪个素材
        // The clone gets shape.copy() instead of sharing this reference, and setShape refreshes
        // its cached sizes and fires SHAPE_CHANGE on it.
        material.setShape(getShape().copy());
        //复制矩阵
        float[] values1 = new float[9];
        float[] values2 = new float[9];
        float[] values3 = new float[9];

        MediaPart2 newMediaPart = null;
        if (getMediaPart() != null) {
            // The cloned part passes through setMediaPart, which stores null instead when the
            // part's media path is unavailable.
            newMediaPart = getMediaPart().clone();
            material.setMediaPart(newMediaPart);
        }

        //复制矩阵
        getTransform().getTransValues(values1);
        getTransform().getScaleValues(values2);
        getTransform().getRotateValues(values3);
        // The transform is copied as three 9-value matrices: translation, scale and rotation.
        material.getTransform().setMatrixValues(values1, values2, values3);
        // The media part is attached before the times are set, so setStartTime and setEndTime
        // forward the window to the cloned part as well.
        material.setStartTime(getStartTime());
        material.setEndTime(getEndTime());
        // setInfinite fires no notification, unlike the time setters above.
        material.setInfinite(isInfinite());


    }

    /**
     * 通过初始化创建对应的素材备忘录
     *
     * @return instance MaterialPartMeo
     */
    protected abstract MaterialPartMeo instanceCreateMemento();

    /**
     * 获得一个素材克隆实例
     *
     * @return 返回素材克隆实例
     */
    protected abstract Material instanceCloneMaterial();

    protected abstract void onAcceptAction(MaterialVisitor params);

    protected void onChangedChildCount() {
    }

    protected void onChangedMaterialsCount() {
    }

    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {
        // The id is stored so that restoring can give the object back the same id.
        materialPartMeo.setOriginatorMark(mementoMark);
        materialPartMeo.setMaterialId(id);

        //子节点与事件素材的备忘录
        for (int i = 0; i < getChildSize(); i++) {
            Material child = getChild(i);
            if (child != null) {
                materialPartMeo.addChildren(child.createMemento());
            }
        }

        for (int i = 0; i < getMaterialSize(); i++) {
            Material item = getMaterial(i);
            if (item != null) {
                materialPartMeo.addMaterial(item.createMemento());
            }

        }

        if (mediaPart != null) {
            materialPartMeo.setMediaPartXMeo(mediaPart.createMemento());
        }
        //备忘录本身类的处理

        if (shape != null) {
            // Shapes that are not rectangles have no gravity, so CENTER is recorded for them.
            int gravity = Gravity.CENTER;
            if (shape instanceof RectShape) {
                gravity = ((RectShape) shape).getGravity();
            }

            // Width and height are truncated to int in the memento; the parent size is passed as
            // the shape reports it.
            materialPartMeo.setShape((int) shape.getWidth(), (int) shape.getHeight(),
                    shape.getParentWidth(), shape.getParentHeight(), gravity);

            //数据拷贝
            List<Vertex3d> vertexShape = new ArrayList<>();
            for (int i = 0; i < shape.getVertexCount(); i++) {
                Vertex3d v3d = shape.getVertex(i);
                if (v3d != null) {
                    vertexShape.add(v3d.clone());
                }
            }
            // An empty vertex list is not written, so the memento keeps whatever default it
            // already has.
            if (vertexShape.size() > 0) {
                materialPartMeo.setVertexShape(vertexShape);
            }

            if (shape.getOriVertices() != null) {
                List<Vertex3d> oriVertexShape = new ArrayList<>(shape.getOriVertices());
                List<Vertex3d> resultVertexShape = new ArrayList<>();
                for (Vertex3d vertex3d : oriVertexShape) {
                    if (vertex3d != null) {
                        resultVertexShape.add(vertex3d.clone());
                    }
                }
                materialPartMeo.setOriVertexShape(resultVertexShape);
            }
        }

        if (transform != null) {
            float[] transValues = new float[9];
            float[] scaleValues = new float[9];
            float[] rotateValues = new float[9];
            transform.getTransValues(transValues);
            transform.getScaleValues(scaleValues);
            transform.getRotateValues(rotateValues);
            materialPartMeo.setTransform(transValues, scaleValues, rotateValues);
        }

        materialPartMeo.setStartTime(getStartTime());
        materialPartMeo.setEndTime(getEndTime());
        materialPartMeo.setInfiniteDuration(isInfinite());
    }

    protected abstract void onIniMaterial();

    protected void onMove(long offsetTime) {
        // Shifts both bounds together: 1000..2000 moved by 500 becomes 1500..2500, and a negative
        // offset moves the window earlier.
        startTime += offsetTime;
        endTime += offsetTime;
    }


    protected abstract void onRelease();

    protected void onRestoreFromMemento(MaterialPartMeo materialPartMeo) {
        // An empty or missing id in the memento keeps the current id.
        if (!TextUtils.isEmpty(materialPartMeo.getMaterialId())) {
            setId(materialPartMeo.getMaterialId());
        }

        if (shape == null) {
            // Fallback shape, which the setSize call below immediately resizes.
            shape = new RectShape(100, 100);
        }
        shape.setSize(
                materialPartMeo.getWidth(), materialPartMeo.getHeight(),
                materialPartMeo.getParentWidth(), materialPartMeo.getParentHeight()
        );
        if (shape instanceof RectShape) {
            ((RectShape) shape).setGravity(materialPartMeo.getGravity());
        }

        List<Vertex3d> vertexShape = materialPartMeo.getVertexShape();
        if (vertexShape != null) {
            shape.setVertices(vertexShape);
        }

        List<Vertex3d> oriVertexShape = materialPartMeo.getOriVertexShape();
        if (oriVertexShape != null) {
            shape.setOriVertices(oriVertexShape);
        }

        // Recomputes the cached sizes exactly as onUpdateShape does, but restoring fires no shape
        // notification.
        shapeWidth = shape.getWidth();
        shapeHeight = shape.getHeight();
        PointF p = Shape.fitRatio(shapeWidth, shapeHeight);
        interiorWidth = (int) p.x;
        interiorHeight = (int) p.y;

        transform.setMatrixValues(materialPartMeo.getTransMatValues(), materialPartMeo.getScaleMatValues(), materialPartMeo.getRotateMatValues());

        infiniteDuration = materialPartMeo.isInfiniteDuration();

        // The times are assigned directly, bypassing setStartTime and setEndTime, so the media
        // part is not retimed and no TIMING_CHANGE is sent.
        startTime = materialPartMeo.getStartTime();
        endTime = materialPartMeo.getEndTime();
    }

    protected void onSetEndTime(long endTime) {
        this.endTime = endTime;
    }

    protected void onSetMediaPart(MediaPart2 mediaPart2) {
        mediaPart = mediaPart2;
    }

    protected void onSetShape(Shape shape) {
        this.shape = shape;
    }

    protected void onSetStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Nullable
    protected Material onSplitByTime(long splitTime) {
        // Splits into [start, split] and [split+1, end]. For example, 1000..2000 split at 1500
        // leaves this at 1000..1500 and returns a copy at 1501..2000. A split time outside the
        // window returns null, while an infinite material always splits.
        if (contains(splitTime)) {
            Material result = clone();
            result.setStartTime(splitTime + 1);
            setEndTime(splitTime);

            if (mediaPart != null) {
                // Runs after setEndTime has already reached this media part. It keeps the source
                // start and sets the source end to that start plus the part's current duration.
                mediaPart.setSourceTimes(mediaPart.getStartSourceTime(),
                        mediaPart.getStartSourceTime() + mediaPart.getDuration());
            }

            MediaPart2 mp = result.getMediaPart();
            if (mp != null) {
                // The copy's part is anchored at its source end and extended backwards by its own
                // duration.
                mp.setSourceTimes(mp.getEndSourceTime() - mp.getDuration(), mp.getEndSourceTime());
            }

            return result;
        }
        return null;
    }

    protected abstract void onUpdatePlayTime(PlayOptions options);

    protected void onUpdateMaterialTiming() {
    }

    protected void onUpdateMediaPart() {
    }

    protected void onUpdateShape() {
        // A null shape, for example after setShape(null), leaves the previously cached sizes
        // unchanged.
        if (shape == null) {
            return;
        }
        shapeWidth = shape.getWidth();
        shapeHeight = shape.getHeight();
        PointF p = Shape.fitRatio(shapeWidth, shapeHeight);
        interiorWidth = (int) p.x;
        interiorHeight = (int) p.y;
    }

    protected void onUpdateTransform() {
    }

    @Override
    public void release() {
        if (mediaPart != null) {
            // Release order is media part, then the subclass hook, then the RELEASE_MATERIAL
            // broadcast.
            mediaPart.release();
        }

        onRelease();
        notifyUpdateMaterial(MaterialChange.RELEASE_MATERIAL);
    }


    @Override
    public void restoreFromMemento(ObjectMemento objectMemento) {
        // Mementos of any other type are silently ignored.
        if (!(objectMemento instanceof MaterialPartMeo)) {
            return;
        }
        MaterialPartMeo materialPartMeo = (MaterialPartMeo) objectMemento;
        onRestoreFromMemento(materialPartMeo);

        if (materialPartMeo.getMediaPartXMeo() != null) {
            MediaPartXMeo mediaPartXMeo = materialPartMeo.getMediaPartXMeo();
            if (mediaPart != null) {
                mediaPart.restoreFromMemento(mediaPartXMeo);
                // A restored part whose path is unavailable is cleared through setMediaPart(null),
                // which also fires MEDIA_PART_CHANGE.
                if (!mediaPart.getMediaPath().isAvailable()) {
                    setMediaPart(null);
                }
            } else {
                // With no current part, the memento builds one. If it returns null, nothing is set
                // and no notification fires.
                MediaPart2 part = mediaPartXMeo.instanceMediaObject();
                if (part != null) {
                    part.restoreFromMemento(mediaPartXMeo);
                    setMediaPart(part);
                }
            }
        } else {
            // A memento without media data clears any part currently attached.
            setMediaPart(null);
        }
    }

    protected void setAcceptUpdateOnlyFromFrame(boolean acceptUpdateOnlyFromFrame) {
        this.acceptUpdateOnlyFromFrame = acceptUpdateOnlyFromFrame;
    }

    public void setCloneFromId(String cloneFromId) {
        this.cloneFromId = cloneFromId;
    }

    @Override
    public void setEndTime(long endTime) {
        // The media part is retimed before this material's own field, then TIMING_CHANGE is
        // broadcast.
        if (mediaPart != null) {
            mediaPart.setEndTime(endTime);
        }
        onSetEndTime(endTime);
        notifyUpdateMaterialTiming();
    }

    /**
     * 设置ID
     *
     * @param id ID
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setInfinite(boolean isInfiniteDuration) {
        // No notification is sent, so observers are not told when infinite mode changes.
        this.infiniteDuration = isInfiniteDuration;
    }

    public void setMediaPart(MediaPart2 part) {
        // Only a part whose media path is available is kept; otherwise null is stored.
        // MEDIA_PART_CHANGE fires in both cases.
        if (part != null && part.getMediaPath().isAvailable()) {
            onSetMediaPart(part);
        } else {
            onSetMediaPart(null);
        }
        notifyUpdateMediaPart();
    }

    protected void setNodeFace(Material nodeFace) {
        this.nodeFace = nodeFace;
    }

    protected void setParent(Material parent) {
        this.parent = parent;
        // Only the reference is stored; this material is not added to the parent's children here.
        notifyUpdateMaterial(MaterialChange.PARENT_CHANGE);
    }

    public void setShape(Shape shape) {
        onSetShape(shape);
        notifyUpdateShape();
    }

    @Override
    public void setStartTime(long startTime) {
        if (mediaPart != null) {
            mediaPart.setStartTime(startTime);
        }
        onSetStartTime(startTime);
        notifyUpdateMaterialTiming();
    }

    @NonNull
    @Override
    public String toString() {
        String info = getClass().getSimpleName()
                + " id=" + id
                + " startTime=" + startTime
                + " endTime=" + endTime + "\n"
                + (mediaPart != null ? " mediaPart:{" + mediaPart + "}" : "");

        return info;
    }

    @Override
    public void updatePlayTime(PlayOptions options) {
        if (mediaPart != null) {
            // The media part is always advanced, even when the mode check below then skips this
            // material's own hook.
            mediaPart.updatePlayTime(options);
        }

        if (acceptUpdateOnlyFromFrame) {
            //如果设置为只接受帧更新，则除了视频帧触发的时间更新外，其它的操作都跳过
            if (!(options.getMode() == PlayOptions.PlayMode.FRAME)) {
                return;
            }
        }

        // The subclass hook runs only inside the window, or at any time for an infinite material.
        if (contains(options.getPlayTime())) {
            onUpdatePlayTime(options);
        }
    }

    /**
     * 添加子节点
     *
     * @param index    位置
     * @param children 子节点
     * @return 是否成功
     */
    public boolean addChild(int index, Material... children) {
        return false;
    }

    /**
     * 添加事件
     *
     * @param index     位置
     * @param materials 事件列表
     * @return 是否成功
     */
    public boolean addMaterial(int index, Material... materials) {
        return false;
    }

    @Override
    public MaterialPartMeo createMemento() {
        MaterialPartMeo materialPartMeo = instanceCreateMemento();
        // A subclass that returns no memento instance makes this method return null as well.
        if (materialPartMeo == null) {
            return null;
        }
        onCreateMemento(materialPartMeo);
        return materialPartMeo;
    }

    /**
     * 删除子节点
     *
     * @param child 子节点
     * @return 是否成功
     */
    public boolean delChild(Material child) {
        return false;
    }

    /**
     * 删除事件素材
     *
     * @param material 事件
     * @return 是否成功
     */
    public boolean delMaterial(Material material) {
        return false;
    }

    @Override
    public MaterialCopy splitCopyByTime(long time) {
        // Material's clone-based split result is returned as a MaterialCopy.
        return splitByTime(time);
    }

    /**
     * 添加子节点
     *
     * @param child 子节点
     * @return 是否成功
     */
    public boolean addChild(Material child) {
        return false;
    }

    /**
     * 添加事件
     *
     * @param material 事件
     * @return 是否成功
     */
    public boolean addMaterial(Material material) {
        return false;
    }

    @Override
    public MaterialCopy cloneCopy() {
        return clone();
    }

    @Override
    public Material splitByTime(long time) {
        Material material = onSplitByTime(time);
        // SPLIT_MATERIAL is broadcast even when the split time was outside the window and null is
        // returned.
        notifyUpdateMaterial(MaterialChange.SPLIT_MATERIAL);
        return material;
    }

    /**
     * 添加子节点
     *
     * @param children 子节点
     * @return 是否成功
     */
    public boolean addChild(Material... children) {
        return false;
    }

    /**
     * 添加事件
     *
     * @param materials 事件
     * @return 是否成功
     */
    public boolean addMaterial(Material... materials) {
        return false;
    }

    /**
     * 克隆一个事件素材
     *
     * @return 返回素材克隆实例
     */
    @Nullable
    @Override
    public Material clone() {
        Material material = instanceCloneMaterial();
        // If the subclass returns no instance, nothing is copied and no notification fires.
        if (material == null) {
            return null;
        }

        onClone(material);
        // CLONE_MATERIAL is sent to this material's observers, not the clone's; the clone starts
        // with its own empty observer list.
        notifyUpdateMaterial(MaterialChange.CLONE_MATERIAL);
        return material;
    }

    @Nullable
    public Material getChild(int index) {
        return null;
    }

    public int getChildSize() {
        return 0;
    }

    /**
     * 获得子节点的下标
     *
     * @param child 子节点
     * @return 下标值
     */
    public int getIndexOfChild(Material child) {
        return -1;
    }

    public int getIndexOfMaterial(Material material) {
        return -1;
    }

    /**
     * 获得主事件类
     *
     * @return 数据节点
     */
    public Material getMainMaterial() {
        // Base default: a plain material is its own main material.
        return this;
    }

    /**
     * 获得相应的事件素材
     *
     * @param index 位置
     * @return 事件素材
     */
    @Nullable
    public Material getMaterial(int index) {
        return null;
    }

    /**
     * 获得事件素材的数量
     *
     * @return 事件素材的数量
     */
    public int getMaterialSize() {
        return 0;
    }
}

/*
 * Represents a collage cell whose outline is a closed polygon built from consecutive pairs of
 * layout lines. The outline is drawn and clipped through an ImageLayoutDrawer that is given this
 * class's own Path object. rebuildPath empties the point lists and the path, then collects
 * vertices from line pairs and traces them once in absolute coordinates. It measures that trace's
 * bounds into showLocationRect and passes them to setLocationRect, then traces the path again
 * relative to the bounds' top-left corner. setPaddingLayout stores the padding, runs the handlers
 * through PathPointHelper, rebuilds and invalidates, so the constructors' initDrawer must have run
 * first.
 */
package mobi.alriro.lib.collage.core;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import util.PathPointHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.collage.draw.ImageLayoutDrawer;
import layout.LayoutLine;

/**
 * 这个图片布局，有安全的线列表组成的
 */
public class LinePathImageLayout extends ImageLayout {


    /**
     * Both constructors create this list, the point lists, the path and the drawer, so
     * rebuildPath can run after either of them.
     */
    protected List<LayoutLine> lineList;
    //画到Layout上的点列表
    private List<PointF> vertexPointList;
    //原始顶点列表
    private List<PointF> oriVertexPointList;
    /* 平滑的图的路径点列表 */
    private List<PointF> bezierPointList;
    //路径的手柄位置信息列表
    private List handlers;
    //路径
    private Path path;
    //图片布局的框的比例
    private float scaleX = 1f;
    /**
     * Scale factors applied to each original vertex in rebuildPath before the offsets are added;
     * with the defaults of 1 a point keeps its coordinates.
     */
    private float scaleY = 1f;
    //坐标偏移
    private float offsetX = 0;
    /**
     * Added after scaling: with scaleX 2 and offsetX 5, an original x of 10 becomes 25.
     */
    private float offsetY = 0;
    /**
     * When nonzero, rebuildPath takes the rounded branch instead of tracing the vertex polygon;
     * setLayoutRound stores it without rebuilding.
     */
    private float layoutRound;
    //方向与持续边距的对应关系的hashMap
    private Map paddingOrientation;
    //边距
    private float paddingLayout = 0;

    /**
     * Bounds of the absolute-coordinate vertex path, written by rebuildPath and copied out by
     * fillLocationRect; setShowLocationRect replaces the object, so later rebuilds write into the
     * caller's RectF.
     */
    private RectF showLocationRect = new RectF();

    private int cellRow = 0;
    private int cellColumn = 0;

    /**
     * Registered with setLayoutDraw in initDrawer and given the same Path instance that
     * rebuildPath resets and refills in place.
     */
    private ImageLayoutDrawer pathDrawer;

    private boolean isClosed = true;

    public LinePathImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawer();
    }

    public LinePathImageLayout(Context context) {
        super(context);
        initDrawer();
    }

    /**
     * The path is created before the drawer so the drawer is built around it; the three point
     * lists are created here because rebuildPath clears them without a null check.
     */
    private void initDrawer() {
        this.lineList = new ArrayList<LayoutLine>();
        this.path = new Path();
        pathDrawer = new ImageLayoutDrawer(this, path);
        setLayoutDraw(pathDrawer);
        this.vertexPointList = new ArrayList<PointF>();
        this.bezierPointList = new ArrayList<PointF>();
        this.oriVertexPointList = new ArrayList<PointF>();
    }

    /**
     * Switches the given view to a software layer; rebuildPath calls it on this view at the end of
     * every rebuild.
     */
    private void useSoftwareLayer(View cTextView) {
        cTextView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    //计算直线lineBase与其余直线的交点
    private PointF computeIntersection(LayoutLine lineBase, LayoutLine otherLine) {

        return null;
    }

    @Override
    public void fillLocationRect(RectF r) {
        // Copies the values, so the caller's RectF shares no state with showLocationRect.
        r.set(showLocationRect);
    }

    /**
     * 重新计算并构建路径，用线条的点信息构造路径顶点列表.
     */
    public void rebuildPath() {
        // Everything is emptied first so a rebuild never appends to the results of an earlier one.
        vertexPointList.clear();
        bezierPointList.clear();
        oriVertexPointList.clear();
        path.reset();
        // 计算并添加原始顶点坐标

        if (lineList.size() > 0) {
            // Only the first two lines, or the first line twice when there is just one, are
            // processed for the original vertex.
            LayoutLine linetop = lineList.get(0);

            PathPointHelper.process(linetop);
            if (lineList.size() - 1 == 0) {
                PathPointHelper.process(lineList.get(0));
            } else {
                PathPointHelper.process(lineList.get(1));
            }
            PointF result = computeIntersection(null, null);
            if (result != null) {
                Log.e("buildPath", "pointx =" + result.x + "-------pointy=" + result.y);
                oriVertexPointList.add(new PointF(result.x, result.y));
            }

        }
        //调整系数
        for (PointF pointF : oriVertexPointList) {
            // Maps original vertices in place: x' = x * scaleX + offsetX, so x 10 with scale 1.5
            // and offset 4 gives 19.
            float x = pointF.x * scaleX;
            float y = pointF.y * scaleY;
            pointF.x = x + offsetX;
            pointF.y = y + offsetY;
        }

        List<LayoutLine> vertexPointList2 = new ArrayList<LayoutLine>();
        try {
            // work on copies of the lines so the original line list stays unchanged
            for (Object result2 : this.lineList) {
                LayoutLine line = (LayoutLine) result2;
                PathPointHelper.process(line);
                vertexPointList2.add((LayoutLine) line.clone());
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // 计算并添加顶点坐标
        if (vertexPointList2.size() > 0) {
            PathPointHelper.process(vertexPointList2.get(0));
            if (vertexPointList2.size() - 1 == 0) {
                PathPointHelper.process(vertexPointList2.get(0));
            } else {
                PathPointHelper.process(vertexPointList2.get(1));
            }

        }
        vertexPointList.clear();
        path.reset();
        boolean first = true;
        // Pairs each line with the next and wraps the last back to the first, so three lines give
        // the pairs (0,1), (1,2) and (2,0).
        for (int i = 0; i < vertexPointList2.size(); i++) {
            PathPointHelper.process(vertexPointList2.get(i));

            if (i == vertexPointList2.size() - 1) {
                PathPointHelper.process(vertexPointList2.get(0));
            } else {
                PathPointHelper.process(vertexPointList2.get(i + 1));
            }

            PointF low = computeIntersection(null, null);
            if (low != null) {
                vertexPointList.add(low);
                // The first vertex found starts the contour with moveTo; every later one extends
                // it with lineTo.
                if (first) {
                    first = false;
                    Log.e("LinePath", "moveTo point.x=" + low.x + "---- point.y=" + low.y);
                    path.moveTo(low.x, low.y);
                } else {
                    Log.e("LinePath", "lineTo  point.x=" + low.x + "---- point.y=" + low.y);
                    path.lineTo(low.x, low.y);
                }
            }
        }
        // This absolute trace is only measured: its bounds become showLocationRect and the view's
        // location rect, and the path is then reset for the local trace.
        path.close();
        showLocationRect.set(0, 0, 0, 0);
        path.computeBounds(showLocationRect, false);
        setLocationRect(showLocationRect);
        path.reset();
        Log.e("MM", "layoutRound=" + layoutRound);
        if (layoutRound != 0) {
            int round = this.getHeight() / 2;
            if (vertexPointList.size() > 0) {
                PathPointHelper.process(vertexPointList2.get(0));
                // Points in this branch are shifted by the bounds' top-left corner, the same local
                // frame the normal branch uses.
                PointF paramPointF1 = new PointF(vertexPointList.get(0).x - showLocationRect.left, vertexPointList.get(0).y - showLocationRect.top);
                PointF paramPointF2;
                if (vertexPointList.size() - 1 == 0) {
                    PathPointHelper.process(vertexPointList2.get(0));
                    paramPointF2 = new PointF(vertexPointList.get(0).x - showLocationRect.left, vertexPointList.get(0).y - showLocationRect.top);
                } else {
                    PathPointHelper.process(vertexPointList2.get(0 + 1));
                    paramPointF2 = new PointF(vertexPointList.get(0 + 1).x - showLocationRect.left, vertexPointList.get(0 + 1).y - showLocationRect.top);
                }
                PointF endPoint = new PointF(vertexPointList.get(vertexPointList.size() - 1).x - showLocationRect.left, vertexPointList.get(vertexPointList.size() - 1).y - showLocationRect.top);
                PointF paramPointF4 = new PointF(-1, -1);
                PointF paramPointF5 = new PointF(vertexPointList.get(0).x - showLocationRect.left, vertexPointList.get(0).y - showLocationRect.top);
                PointF paramPointF6 = new PointF(-1, -1);

                double paramFloat = Math.sqrt(Math.pow(paramPointF1.x - endPoint.x, 2) + Math.pow(paramPointF1.y - endPoint.y, 2));
            }
        } else {

            //1，正常状态
            boolean isFrist = true;
            for (PointF point : vertexPointList) {
                if (isFrist) {

                    // Subtracting the bounds' left and top makes the polygon start at (0,0): a
                    // vertex at (150, 80) with bounds beginning at (100, 50) is drawn at (50, 30).
                    float left = point.x - showLocationRect.left;
                    float top = point.y - showLocationRect.top;
                    path.moveTo(left, top);
                    Log.e("vertexPointList", "moveTo point.x=" + point.x + "------left=" + showLocationRect.left + "------top=" + showLocationRect.top + "---- point.y=" + point.y);
                    isFrist = false;
                } else {
                    float left = point.x - showLocationRect.left;
                    float top = point.y - showLocationRect.top;
                    path.lineTo(left, top);
                    Log.e("vertexPointList", "lineTo point.x=" + point.x + "------left=" + showLocationRect.left + "------top=" + showLocationRect.top + "---- point.y=" + point.y);
                }
            }

        }
        path.close();
        // Runs after either branch, once per rebuild.
        this.useSoftwareLayer(this);
    }

    /**
     * 处理点等手柄信息
     */
    public void processHandlers() {
        // A null handler list is allowed and processes nothing.
        if (this.handlers != null) {
            Iterator<?> localIterator = this.handlers.iterator();
            while (localIterator.hasNext()) {
                PathPointHelper.process(localIterator.next());
            }
        }
    }

    /* 返回平滑的图的路径点列表 */
    public List<PointF> getBezierPointList() {
        return this.bezierPointList;
    }

    /**
     * 获取所有手柄信息
     *
     * @return 所有手柄信息
     */
    public List<Object> getHandlers() {
        return this.handlers;
    }

    /**
     * Gets layout rounding.
     *
     * @return 布局的弧度
     */
    public float getLayoutRound() {
        return this.layoutRound;
    }

    /**
     * Gets line = list.
     *
     * @return 返回安全线列表
     */
    public List<LayoutLine> getLineList() {
        return this.lineList;
    }

    /* 获取最原始的路径点列表，未经过处理的 */
    public List<PointF> getOriVertexPointList() {
        return this.oriVertexPointList;
    }

    /**
     * 图片的保护边距
     * Gets the distance from the edge of the layout border of the picture,.
     * 返回图片布局边框的边距
     *
     * @return 边距
     */
    @Override
    public float getPaddingLayout() {
        return this.paddingLayout;
    }

    public Path getPath() {
        return path;
    }

    /**
     * Gets the point list.
     *
     * @return 带路径点的list
     */
    public List<PointF> getVertexPointList() {
        return this.vertexPointList;
    }

    /**
     * Sets handlers.
     * 设置手柄
     *
     * @param _handlers the _handlers
     */
    public void setHandlers(List<Object> _handlers) {
        this.handlers = _handlers;
    }

    /**
     * Sets layout rounding.
     * *
     * 设置布局弧度
     *
     * @param _layoutRound the _layout round
     */
    public void setLayoutRound(float _layoutRound) {
        // Stores only; the new value takes effect at the next rebuildPath, for example through
        // setPaddingLayout.
        this.layoutRound = _layoutRound;
    }

    /**
     * Sets line list.
     * 设置线列表
     *
     * @param _lineList the _line list
     */
    public void setLineList(List<LayoutLine> _lineList) {
        // Keeps the caller's list itself and does not rebuild, so the lines are read at the next
        // rebuildPath.
        this.lineList = _lineList;
    }


    /**
     * Sets the distance from the edge of the picture layout borde.
     * * 设置图片边框的边距
     *
     * @param _paddingLayout the _padding layout
     */
    @Override
    public void setPaddingLayout(float _paddingLayout) {
        this.paddingLayout = _paddingLayout;

        // Each handler goes through PathPointHelper.process twice per call: once in this loop and
        // once in processHandlers.
        if (this.handlers != null) {
            Iterator<?> localIterator = this.handlers.iterator();
            while (localIterator.hasNext()) {
                PathPointHelper.process(localIterator.next());
            }
        }
        this.processHandlers();//处理手柄列表

        this.rebuildPath();//构建路径
        this.invalidate();//刷新

    }

    public void setPaddingOrientation(Map<String, String> orientation) {
        this.paddingOrientation = orientation;
    }

    public void setPath(Path path) {
        // The new path becomes the one rebuildPath and getPath use and is given to the drawer as
        // its clip path; the previous path is no longer updated.
        this.path = path;
        pathDrawer.setClipPath(path);
    }

    public void setShowLocationRect(RectF rectF) {
        this.showLocationRect = rectF;
    }
}

/*
 * A timeline item that maps a material's start and end times to a pixel rectangle, location, and
 * holds the shared flags, offsets and visible range. update converts the part's times with
 * time2pix, using timePixConvert when set and otherwise pxTimeScale pixels per second. The post
 * methods shift location by deltas and are synchronized on the item, so the subclass sees
 * consistent edges. Drawing, hit testing of handles, time edits and vertical moves are left to
 * subclasses. The nested interfaces link it to time conversion, repainting and handle callbacks.
 */
package biz.renvania.materialtracks.tracks;

import android.graphics.Canvas;
import android.graphics.RectF;

import app.player.GlobalConfig;
import biz.renvania.ffplayerlibx.materials.base.Material;
import util.DensityUtil;
import track.overlay.BaseTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * 轨道组件抽象
 */
public abstract class TrackItem {

  /**
   * The material this item shows; update reads its times and does nothing without it.
   */
  protected Material part;

  protected double trackWidth;
  protected long totalTime;
  protected float trackHeight;
  protected float leftPadding;
  protected float rightPadding;
  /**
   * Pixels per second of timeline, used only when timePixConvert is null.
   */
  protected float pxTimeScale;
  protected float visibleStart;
  protected float visibleEnd;
  protected TimePixConvert timePixConvert;

  /**
   * 是否可上下拖动
   */
  protected boolean isMoveVertical = true;
  protected boolean isSelect;
  /**
   * 是否浮于上面
   */
  protected boolean isMove;
  /**
   * 是否被选中
   */
  protected boolean isSelectButton;
  protected boolean isVisible;

  protected boolean isSmall = false;

  /**
   * Set in dp here and converted to pixels in the constructor, so after construction it holds
   * pixels.
   */
  protected int minTrackWidth = 15;

  protected int level = 1;

  /**
   * The view's repaint and main-thread hook; subclasses need it to animate.
   */
  protected TrackRepainter animRepeater;

  /**
   * Pixel position on the timeline; x comes from part times, y from vertical moves.
   */
  protected RectF location = new RectF();

  /**
   * 轨道上的组件列表
   */
  private List<BaseTrack> widgets = new ArrayList<>();

  public TrackItem() {
    // 最小轨道宽度按 dp 换算为像素
    minTrackWidth = DensityUtil.dip2px(GlobalConfig.context, minTrackWidth);
  }

  protected void addTrackWidget(BaseTrack widget) {
    widgets.add(widget);
  }

  /**
   * 获取动画监听器
   *
   * @return 动画监听器
   */
  public TrackRepainter getAnimRepeater() {
    return animRepeater;
  }

  /**
   * 得到当前所占时间轴的底部值
   *
   * @return 当前所占时间轴的底部值
   */
  public float getBottomValue() {
    return this.location.bottom;
  }

  /**
   * 获取左部填充
   *
   * @return 填充左部值
   */
  public float getLeftPadding() {
    return leftPadding;
  }

  /**
   * 得到当前所占时间轴的左侧值
   *
   * @return 当前所占时间轴的左侧值
   */
  public float getLeftValue() {
    return this.location.left;
  }

  /**
   * 获取轨道级别
   *
   * @return 轨道级别
   */
  public int getLevel() {
    return this.level;
  }

  public int getMinTrackWidth() {
    return minTrackWidth;
  }

  /**
   * 获取轨道组件对应的素材.
   *
   * @return 对应的素材
   */
  public Material getPart() {
    return part;
  }

  /**
   * 获取时间轴每秒像素数量值.用于计算时间的像素位置,或像素对应的时间值
   *
   * @return 时间轴每秒像素数量值,用于计算时间的像素位置,或像素对应的时间值
   */
  public float getPxTimeScale() {
    return this.pxTimeScale;
  }

  /**
   * 获取右部填充
   *
   * @return 填充右部值
   */
  public float getRightPadding() {
    return rightPadding;
  }

  /**
   * 得到当前所占时间轴的右侧值
   *
   * @return 当前所占时间轴的右侧值
   */
  public float getRightValue() {
    return this.location.right;
  }

  public TimePixConvert getTimePixConvert() {
    return timePixConvert;
  }

  /**
   * 得到当前所占时间轴的顶部值
   *
   * @return 当前所占时间轴的顶部值
   */
  public float getTopValue() {
    return this.location.top;
  }

  public float getTrackHeight() {
    return trackHeight;
  }

  /**
   * 得到当前所占时间轴的宽度
   *
   * @return 当前所占时间轴的宽度
   */
  public double getTrackWidth() {
    return trackWidth;
  }

  public float getVisibleEnd() {
    return visibleEnd;
  }

  public float getVisibleStart() {
    return visibleStart;
  }

  /**
   * 获取轨道上的组件列表
   *
   * @return 组件列表
   */
  public List<BaseTrack> getWidgets() {
    return this.widgets;
  }

  public boolean isMoveVertical() {
    return isMoveVertical;
  }

  public boolean isSelect() {
    return isSelect;
  }

  /**
   * 轨道对应的选择按钮是否被选中
   *
   * @return 是否被选中 true:选中 false:未选中
   */
  public boolean isSelectButton() {
    return isSelectButton;
  }

  public boolean isSmall() {
    return isSmall;
  }

  public boolean isVisible() {
    return isVisible;
  }

  /**
   * For example, 250 px at 100 px per second gives 2500 ms.
   */
  protected long pix2time(double value) {
    if (timePixConvert != null) {
      return timePixConvert.pixToTime(value);
    }
    return (long) (value / pxTimeScale * 1000);
  }

  /**
   * 移动位置
   *
   * @param offsetY Y轴偏移值
   */
  public synchronized void postBottomMobile(float offsetY) {
    this.location.top += offsetY;
    this.location.bottom += offsetY;
  }

  /**
   * 移动位置
   *
   * @param offsetX X轴偏移值
   */
  public synchronized void postLeftMobile(float offsetX) {
    // A positive offset moves the item left, the opposite of postRightMobile.
    this.location.left -= offsetX;
    this.location.right -= offsetX;
  }

  /**
   * 移动位置
   *
   * @param offsetLeft X轴左侧偏移值
   * @param offsetTop Y轴顶部偏移值
   * @param offsetRight X轴右侧偏移值
   * @param offsetBottom y轴低部偏移值
   */
  public synchronized void postLocationData(
      float offsetLeft,
      float offsetTop,
      float offsetRight,
      float offsetBottom) {
    this.location.left += offsetLeft;
    this.location.right += offsetRight;
    this.location.top += offsetTop;
    this.location.bottom += offsetBottom;
  }

  /**
   * 移动位置
   *
   * @param offsetX X轴偏移值
   */
  public synchronized void postRightMobile(float offsetX) {
    this.location.left += offsetX;
    this.location.right += offsetX;
  }

  /**
   * 移动位置
   *
   * @param offsetY Y轴偏移值
   */
  public synchronized void postTopMobile(float offsetY) {
    // A positive offset moves the item up, the opposite of postBottomMobile.
    this.location.top -= offsetY;
    this.location.bottom -= offsetY;
  }

  /**
   * 移除轨道上的组件
   */
  protected void removeTrackWidget(BaseTrack widget) {
    widgets.remove(widget);
  }

  /**
   * 判断是否选择了轨道的某部分
   *
   * @param x X轴位置
   * @param y Y轴位置
   * @return 是或否
   */
  public boolean selectTrackPart(float x, float y) {
    return this.location.contains(x, y);
  }

  public void setAnimRepeater(TrackRepainter animRepeater) {
    this.animRepeater = animRepeater;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  /**
   * 移动
   *
   * @param left 左侧位置
   * @param right 右侧位置
   */
  public synchronized void setLocation(float left, float right) {
    this.location.left = left;
    this.location.right = right;
  }

  public void setMove(boolean move) {
    isMove = move;
  }

  public void setMoveVertical(boolean moveVertical) {
    isMoveVertical = moveVertical;
  }

  public void setPart(Material part) {
    this.part = part;
  }

  public void setPxTimeScale(float pxTimeScale) {
    this.pxTimeScale = pxTimeScale;
  }

  public void setSelect(boolean select) {
    isSelect = select;
  }

  /**
   * 轨道对应的选择按钮是否被选中
   *
   * @param selectButton 是否被选中
   */
  public void setSelectButton(boolean selectButton) {
    isSelectButton = selectButton;
  }

  public void setSmall(boolean b) {
    this.isSmall = b;
  }

  public void setTimePixConvert(TimePixConvert timePixConvert) {
    this.timePixConvert = timePixConvert;
  }

  /**
   * Visible when either edge lies in the half-open range (start, end], or the item covers the
   * whole range with its right edge past the end. For example, range 100..200 and item 50..150 is
   * visible through its right edge.
   */
  public void setVisibleRange(float visibleStart, float visibleEnd) {
    this.visibleStart = visibleStart;
    this.visibleEnd = visibleEnd;
    float left = getLeftValue();
    float right = getRightValue();

    if ((visibleStart < left && left <= this.visibleEnd) ||
        (visibleStart < right && right <= this.visibleEnd) ||
        (left <= visibleStart && this.visibleEnd < right)) {
      isVisible = true;
    } else {
      isVisible = false;
    }
  }

  /**
   * For example, 2500 ms at 100 px per second gives 250 px.
   */
  protected double time2pix(double value) {
    if (timePixConvert != null) {
      return timePixConvert.timeToPix(value);
    }
    return value / 1000 * pxTimeScale;
  }

  /**
   * 刷新组件
   */
  public void update() {
    // Only x is recomputed; the vertical position is left as it was.
    if (part != null) {
      float left = (float) time2pix(part.getStartTime());
      float right = (float) time2pix(part.getEndTime());
      this.location.left = left;
      this.location.right = right;
      this.totalTime = part.getEndTime() - part.getStartTime();
      this.trackWidth = this.location.width();
    }
  }

  public abstract void changeEndTime(long endTime);

  public abstract void changeStartTime(long startTime);

  public abstract boolean contains(TrackItem trackItem);

  public abstract void draw(Canvas canvas);

  /**
   * Cubic ease-out: t is elapsed time, b the start value, c the change, d the duration. t of 0
   * gives b, and t equal to d gives b plus c. Halfway, with d 300 and t 150, the result is b plus
   * 0.875c.
   */
  public double easeOut(double t, double b, double c, double d) {
    return c * ((t = t / d - 1) * t * t + 1) + b;
  }

  public abstract boolean isMove();

  public abstract void movePart(float x, float y);

  public abstract void postLeftThumb(float offsetX);

  public abstract void postRightThumb(float offsetX);

  public abstract boolean selectLeftThumb(float x, float y);

  public abstract boolean selectRightThumb(float x, float y);

  public abstract void setAlpha(int alpha);

  public abstract void setTopMobile(float topMobile);

  /**
   * When set, replaces the linear pxTimeScale conversion in both directions.
   */
  public interface TimePixConvert {
    double timeToPix(double timeMills);

    long pixToTime(double pixPos);
  }

  public interface TrackRepainter {
    /**
     * 发起重绘请求
     */
    void invalidate();

    /**
     * 重新生成缩略图
     */
    void thumbnailUpdate();

    /**
     * 在主线程执行，并执行重绘
     */
    void runInMainAndRepaint(Runnable runnable);
  }

  /**
   * The stop callbacks fire when a handle drag is refused at the width limit or the opposite edge.
   */
  public interface ThumbMoveListener {
    void onLeftThumb(float dx);

    void onStopLeftThumb();

    void onStopRightThumb();

    void onRightThumb(float dx);
  }

}

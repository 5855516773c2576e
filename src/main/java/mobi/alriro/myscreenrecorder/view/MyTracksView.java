/*
 * Timeline view for editing a project's main video track, built on a base tracks view that
 * supplies scrolling, time-to-pixel conversion, the handler and a background executor. Clips of
 * the video layer material appear as track items in mainTracks. The video change listener adds and
 * removes them, and each item is placed at the pixel of its start time. Touches reach a gesture
 * listener that pans, selects, trims through edge thumbs, and on long press lifts a clip so it can
 * be dropped into another slot. When the finger lifts, the edits are written back into the
 * materials and a material-change event is sent on the project. The animations recompute an eased
 * value from elapsed wall-clock time, capped at 300 ms, and repost themselves until they finish.
 * Redraws go through the handler, and visibility and time updates mostly run on disposeExecutor.
 */
package mobi.alriro.myscreenrecorder.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.medias.base.MediaPart2;
import biz.renvania.materialtracks.MaterialDiffListener;
import biz.renvania.materialtracks.MaterialTracksView;
import biz.renvania.materialtracks.TrackResources;
import biz.renvania.materialtracks.tracks.AudioTrack;
import biz.renvania.materialtracks.tracks.TrackItem;

import anim.AnimProgressCallback;

import util.DensityUtil;

import project.BaseProject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.material.TextureMaterial;
import app.material.VideoLayerMaterial;

import media.MediaMaterial;

import mobi.alriro.ffplayerlib.core.MaterialCopy;
import mobi.alriro.myscreenrecorder.tracks.AbstractTrackView;
import mobi.alriro.myscreenrecorder.tracks.ThumbnailTrack;
import mobi.alriro.myscreenrecorder.view.trackstrategy.TrackDrawStrategy;

import track.overlay.BaseTrack;
import track.overlay.KeyframeTrack;

public class MyTracksView extends MaterialTracksView {

    /**
     * Set in onIniTracks to the last VideoLayerMaterial among the root's children. Its children
     * are the clips shown as main tracks, and finishMoveVideoTrack re-inserts a dragged clip into
     * it.
     */
    private VideoLayerMaterial layerMaterial;//视频轨道层
    /**
     * Assigned only when the project passed to iniTracks is a BaseProject. While it is null,
     * getVideoTotalTime returns 0 and updateMultipleTracks does nothing.
     */
    private BaseProject projectX;
    /**
     * Kept in clip order, left to right. While a clip is lifted for reordering it is taken out of
     * this list and held in moveMainTrackPart until it is dropped.
     */
    private List<AbstractTrackView> mainTracks;//主轨道集合
    private Paint topMaskPaint;
    private Paint bottomMaskPaint;
    /**
     * Last finger position in view coordinates. It is reset on ACTION_DOWN, on every ACTION_MOVE
     * and on long press, so each move is applied as a delta from the previous event.
     */
    private PointF touchPoint;
    private TrackItem selectStreamer;//单选元素
    /**
     * Set in onDown when the press lands on the selected item's left thumb, and cleared at the
     * start of every gesture. On finger up the value is copied for onTouchUpSelectTrackPart and
     * then cleared.
     */
    private boolean selectLeftThumbFlag = false;
    private boolean selectRightThumbFlag = false;
    private TracksListener tracksListener;
    private MovePartListener movePartListener;//移动片段监听
    /**
     * The main-track item currently lifted by a long press. It is non-null from
     * startMoveVideoTrack until finishMoveVideoTrack clears it.
     */
    private AbstractTrackView moveMainTrackPart;
    /**
     * Created in iniTracks from the project. It draws over the base content in onDraw and supplies
     * the main track height and the thumbnail row count used for layout.
     */
    private TrackDrawStrategy trackStrategy;
    private boolean isCutEnable = true;//是否可分割
    private float topMaskHeight = 3f;
    private float bgTopPadding = 0f;
    /**
     * Dimension resource read in onIniView. moveToSelectPart uses it to work out where a selected
     * item should sit vertically.
     */
    private float videoBgMaskHeight;
    private float videoTrackTop;
    private int videoTrackHeight;
    /**
     * Holds a dp value until onIniView converts it in place to pixels. scrollMoveLimit and
     * topMaskHeight are handled the same way.
     */
    private int videoTrackRound = 16;
    private float maxPxTimeScale;
    /**
     * Scroll corrections no larger than this, 5 dp once onIniView has converted it, are applied at
     * once. Larger ones are animated.
     */
    private float scrollMoveLimit = 5f;
    private AbstractTrackView.CheckSelectListener checkSelectListener;
    /**
     * Built in onIniView. It sends thumb drags of the selected item straight to
     * preMaterialTimeChange without shifting neighbouring clips.
     */
    protected TrackItem.ThumbMoveListener thumbMoveListener;

    /**
     * Free-moving item that is not on the main track and is being dragged. touchMoveTrackPart
     * moves it with the finger and finishMoveTrackPart commits its new time.
     */
    private TrackItem moveTrackPart;
    /**
     * One repainter shared by every main-track item created here, so all their redraw requests go
     * through the same throttle.
     */
    private TrackItem.TrackRepainter animRepeater;

    /**
     * Set once a fling is accepted and reset on ACTION_DOWN. While it is set, finger up skips the
     * checkScrollLimit alignment.
     */
    private boolean isOnFiling;//是否在滑动
    /**
     * True while updateAllTrackCoords is animating the track tops. Calls to updateAllTrackCoords
     * made during that time return at once.
     */
    protected boolean isAnimVideoTop;
    /**
     * Index in mainTracks where the lifted clip would be dropped. testInsertPos writes it and
     * finishMoveVideoTrack reads it.
     */
    private int insertPos;
    private Rect bottomMaskRect;

    private boolean isChangeModeAnimPlaying;

    public MyTracksView(Context context) {
        super(context);
    }

    public MyTracksView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fades an item in or out over 300 ms. Each frame caps the elapsed time at 300 ms and eases it
     * to a value in 0..255, using easeIn for added items and easeOut for removed ones. When
     * showing, the alpha is that value; when hiding, it is 255 minus it. At 300 ms the eased value
     * reaches 255, so a shown item ends opaque and a hidden one ends at alpha 0. A null item is
     * ignored.
     */
    private void animAlphaTrack(final TrackItem holder, final boolean show, final boolean add) {
        if (holder == null) {
            return;
        }
        final long startTime = System.currentTimeMillis();

        runInMainAndRepaint(new Runnable() {
            @Override
            public void run() {
                long nowTime = System.currentTimeMillis();

                double runTime = nowTime - startTime;
                runTime = Math.min(300, runTime);

                int alpha;//属性值从0到255
                if (add) {
                    alpha = (int) easeIn(runTime, 0, 255, 300);
                } else {
                    alpha = (int) easeOut(runTime, 0, 255, 300);
                }
                holder.setAlpha(show ? alpha : (255 - alpha));
                // The runnable reposts itself until the capped time reaches 300. The last frame
                // clears animDelayStreamer, which delPart set to the item being faded, and asks
                // for a redraw.
                if (runTime < 300) {
                    runInMainAndRepaint(this);
                } else {
                    animDelayStreamer = null;
                    refreshView();
                }
            }
        });
    }

    private void animShowSelectPart() {
        animShowSelectPart(false);
    }

    //启动和取消拖动热区自动滑动
    private boolean autoStreamerPostThumb(TrackItem streamer, float nowX,
                                          boolean isStreamerLeft, boolean isStreamerRight) {
        if (streamer == null) {
            return false;
        }
        if (!isStreamerLeft && !isStreamerRight) {
            return false;
        }

        int trackWidth = getWidth();
        float checkLength = DensityUtil.dpToPx(getContext(), 40);
        if (nowX < checkLength) {//左侧热区
            return true;
        }

        if (trackWidth - nowX < checkLength) {//右侧热区
            return true;
        }
        stopPostThumbThread();
        isAutoMoveThumb = true;
        return false;
    }

    private boolean stopPostThumbThread() {
        return false;
    }


    /**
     * Notifies the listener only when the item losing selection is a main-track clip. Deselecting
     * any other item produces no callback.
     */
    private void callCancelSelectListener(TrackItem selectStreamer) {
        if (selectStreamer != null && selectStreamer instanceof AbstractTrackView) {
            if (tracksListener != null) {
                tracksListener.cancelVideoTrack();
            }
        }
    }

    /**
     * Selects the tapped item's material and reports the click. If the item is a main clip that
     * does not cover the playhead, playback-driven selection sync is switched off until the next
     * ACTION_DOWN, so the seek that follows cannot switch the selection back. The playhead is then
     * sent to the clip's start if the clip lies ahead, otherwise to its end. Example: playhead
     * 5000 ms and a clip of 8000–12000 ms gives moveToTime(8000).
     */
    private void callClickPart(TrackItem part) {
        if (part == null) {
            return;
        }
        Material material = part.getPart();
        selectTracksPart(material);
        if (tracksListener != null) {
            tracksListener.onClickPart(material);
            if (part instanceof AbstractTrackView) {//单击选中视频需要做位置调整
                if (!material.contains(nowTime)) {
                    isSelectVideoEnable = false;
                    if (material.getStartTime() > nowTime) {
                        tracksListener.moveToTime(material.getStartTime());
                    } else {
                        tracksListener.moveToTime(material.getEndTime());
                    }
                }
            }
        }
    }

    protected boolean isClickWidgets(float x, float y) {
        return false;
    }

    /**
     * Converting the scroll to a time and back to pixels gives the position that time quantizes
     * to, and the difference is the correction. A correction larger than scrollMoveLimit is
     * animated over 100 ms; a smaller one is applied at once and followed by a redraw.
     */
    private void onTouchMoved() {
        final double xOffset = time2pix(pix2time(getXScroll())) - getXScroll();

        if (Math.abs(xOffset) > scrollMoveLimit) {
            scrollTracksBy(xOffset, 0, 100);
        } else {
            scrollTracksBy(xOffset, 0);
            refreshView();
        }
    }

    /**
     * Slides every main track from index onward by distance pixels over 300 ms. The tracks are
     * copied into a snapshot first, so later changes to mainTracks do not change which items move.
     * Each frame applies only the change in eased offset since the previous frame (old_x), so the
     * steps add up to distance. For example, eased values of 30, 70 and 90 give moves of 30, 40
     * and 20. Moves to the right go through postRightMobile; moves to the left go through
     * postLeftMobile plus a visibility refresh on the executor.
     */
    private void moveBackMoveTrack(int index, float distance, boolean isRight, AnimProgressCallback progressCallback, Runnable finish) {
        final double xOffset = distance;
        final long startTime = System.currentTimeMillis();

        final List<AbstractTrackView> videoTrackList = new ArrayList<>();
        for (int i = index; i < mainTracks.size(); i++) {
            videoTrackList.add(mainTracks.get(i));
        }

        runInMainAndRepaint(new Runnable() {
            double old_x = 0;

            @Override
            public void run() {
                long nowTime = System.currentTimeMillis();
                double runTime = nowTime - startTime;
                runTime = Math.min(300, runTime);
                double xOffsetNow = easeOut(runTime, 0, xOffset, 300);

                if (mainTracks == null) {
                    return;
                }
                for (AbstractTrackView videoTrack : videoTrackList) {
                    if (isRight) {
                        videoTrack.postRightMobile((float) (xOffsetNow - old_x));
                    } else {
                        videoTrack.postLeftMobile((float) (xOffsetNow - old_x));
                        disposeExecutor.executeTask(() -> updateTracksVisible(true));
                    }
                }
                old_x = xOffsetNow;

                // Frames before the end report the eased fraction 0..1 to the progress callback.
                // The final frame lays every track out again from material times through
                // updateMultipleTracks and then runs finish.
                if (runTime < 300) {
                    if (progressCallback != null) {
                        float progress = (float)easeOut(runTime, 0, 1, 300);
                        progressCallback.onProgress(progress);
                    }
                    runInMainAndRepaint(this);
                } else {
                    updateMultipleTracks();
                    if (finish != null) {
                        finish.run();
                    }
                }
            }
        });
    }

    //手指抬起时处理选中元素
    private void onTouchUpSelectTrackPart(final TrackItem streamer,
                                          final boolean selectLeftThumbFlag,
                                          final boolean selectRightThumbFlag) {

        if (streamer == null || streamer.getPart() == null || streamer.getPart() == null) {
            return;
        }
        if (!selectLeftThumbFlag && !selectRightThumbFlag) {
            return;
        }

        if (streamer instanceof AbstractTrackView && selectLeftThumbFlag) {//拖动视频轨道左侧
            updateTrackWidth();
            float bgLeft = mainTracks.get(0).getLeftValue();

            final double xOffset = time2pix(getNowTime()) - getXScroll();
            final double xScroll = getXScroll();
            // The scroll moves in step with the tracks. At progress p it is xScroll + xOffset·p,
            // so with xScroll 400 and a target 120 px further, it is 460 at p = 0.5.
            AnimProgressCallback progressCallback = progress -> setXScroll(xScroll + xOffset * progress);
            Runnable finish = () -> projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE);
            moveBackMoveTrack(0, bgLeft, false, progressCallback, finish);
        } else {
            if (streamer instanceof AbstractTrackView) {
                updateAllTrackCoords();
                updateTrackWidth();
            } else {
                shotMaterialFromRow(streamer);
            }

            // Posted so it runs on the view thread after the coordinate updates above. The edge
            // positions it reads are then the recomputed ones.
            post(() -> {
                // Stops onPanBy from seeking while the glide runs. The end callback turns seeking
                // back on and only then posts the MATERIAL_CHANGE event.
                isPanByCallAdjustNowPlay = false;
                final double xOffset;

                if (selectLeftThumbFlag) {
                    float left = streamer.getLeftValue();
                    xOffset = left - getXScroll();
                } else {
                    float right = streamer.getRightValue();
                    xOffset = right - getXScroll();
                }

                animScrollBy(xOffset, 0, 230, progress -> {
                }, () -> {
                    isPanByCallAdjustNowPlay = true;

                    post(() -> {
                        projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE);
                    });
                });
            });
        }
    }

    private float lastRowHeight;

    /**
     * Re-clamps the vertical scroll only when the row height actually changes. Repeated calls with
     * the same height do nothing.
     */
    private void onUpdateRowHeight(float rowHeight) {
        if (lastRowHeight == rowHeight) {
            return;
        }
        lastRowHeight = rowHeight;
        changeBorderYScroll();
    }

    /**
     * Finds the drop slot for the lifted clip. Each other main track gets a full-height rectangle
     * spanning its edges, shifted by half its left padding and widened by 2 dp on each side. The
     * first rectangle containing the touch x gives that track's index. Example: left 300, right
     * 500, padding 20, 2 dp = 6 px gives 304..516, so x = 400 picks that track. The test point's y
     * is a fixed 10 dp, so x decides the match in any view taller than that.
     */
    private void testInsertPos(float touchX) {
        RectF rectF = new RectF();
        float spaceX = DensityUtil.dpToPx(getContext(), 10);
        float checkRange = DensityUtil.dpToPx(getContext(), 2);

        if (mainTracks == null || moveMainTrackPart == null) {
            return;
        }
        boolean isSel = false;
        for (AbstractTrackView track : mainTracks) {
            if (track == moveMainTrackPart) {
                continue;
            }
            float left = track.getLeftValue() + track.getLeftPadding() / 2F;
            float top = 0;
            float right = track.getRightValue() + track.getLeftPadding() / 2F;
            float bottom = getHeight();

            rectF.set(left - checkRange, top, right + checkRange, bottom);
            if (rectF.contains(touchX, spaceX)) {
                float selectTrackWidth = rectF.width();
                insertPos = mainTracks.indexOf(track);
                isSel = true;
                break;
            }
        }
        // With no rectangle matched, a touch past trackWidth appends after the last track, and any
        // other x falls back to slot 0.
        if (!isSel) {//尝试尾部追加
            if (touchX > trackWidth && mainTracks.size() > 0) {
                AbstractTrackView lastTrack = mainTracks.get(mainTracks.size() - 1);
                insertPos = mainTracks.size();
            } else {
                insertPos = 0;
            }
        }
    }

    /**
     * Converts both touch points to canvas coordinates and moves the dragged item by their
     * difference. Each ACTION_MOVE passes the previous and current finger positions, so the
     * offsets are incremental.
     */
    private void touchMoveTrackPart(float startX, float startY, float endX, float endY) {

        float offsetX, offsetY;

        PointF orgPoint = new PointF((float) touchX2canvasX(startX),
                (float) touchY2canvasY(startY));

        PointF movePoint = new PointF((float) touchX2canvasX(endX), (float) touchY2canvasY(endY));

        offsetX = movePoint.x - orgPoint.x;
        offsetY = movePoint.y - orgPoint.y;

        if (moveTrackPart != null) {
            moveTrackPart.movePart(offsetX, offsetY);
        }
        refreshView();
    }

    /**
     * Builds an item for material and inserts it into mainTracks when index is within 0..size. It
     * starts transparent at videoTrackTop, and at the pixel of its start time unless it is first.
     * If the index is out of range the item is still returned and the width and visibility are
     * recomputed, but it is not inserted. When fromPos is 1 and a clip follows, the following
     * tracks slide right to make room; otherwise the layout is refreshed at once.
     */
    protected AbstractTrackView addVideoPart(final int index, Material material, int fromPos) {
        AbstractTrackView holder = createVideoTrackPartHolder(material);
        if (holder == null) {
            return null;
        }

        if (index >= 0 && index <= mainTracks.size()) {
            mainTracks.add(index, holder);//顺序插入轨道

            final float top;
            top = videoTrackTop;
            holder.setAlpha(0);

            // Clips after the first are placed at the pixel of their start time, and the first
            // clip at 0.
            if (index > 0 && mainTracks.size() > index - 1) {
                float left = (float) time2pix(holder.getPart().getStartTime());
                Log.e("Record", "addVideoPart: " + left);
                holder.postLocationData(left, top, left, top);
            } else {
                holder.postLocationData(0, top, 0, top);
            }
        }

        updateTrackWidth();
        updateTracksVisible(true);

        // Example: if time2pix of the next clip's start gives 540 and its item currently sits at
        // left 400, every track from index + 1 on slides 140 px to the right.
        if ((index + 1) < layerMaterial.getChildSize() && fromPos == 1 && (index + 1) < mainTracks.size()) {//尝试移动后方元素
            Material nextMaterial = layerMaterial.getChild(index + 1);
            TrackItem nextTrackHolder = mainTracks.get(index + 1);

            moveBackMoveTrack(index + 1, (float) (time2pix(nextMaterial.getStartTime()) - nextTrackHolder.getLeftValue()), true, null, null);
        } else {
            updateMultipleTracks();
        }

        //添加素材时是否需要渐显动画
        if (fromPos == 1) {
            // Only additions with fromPos 1 can fade in, and a media main material flagged
            // skipFadeIn appears at full alpha instead. Every other case ends at alpha 255 without
            // animation.
            Material mainMaterial = material.getMainMaterial();
            if (mainMaterial instanceof MediaMaterial) {
                if (((MediaMaterial) mainMaterial).isSkipFadeIn()) {
                    holder.setAlpha(255);
                    refreshView();
                } else {
                    animAlphaTrack(holder, true, true);
                }
            } else {
                holder.setAlpha(255);
                refreshView();
            }
        } else {
            holder.setAlpha(255);
        }
        return holder;

    }

    /**
     * Seeks to nowTime with the flag set to true; onAdjustNowPlayFrame passes false. Finger up
     * calls this when nothing is selected.
     */
    protected void affirmNowPlayFrame() {
        if (tracksListener != null) {
            tracksListener.seekPlayTime(nowTime, true);
        }
    }

    /**
     * During an animated scroll the vertical scroll is only clamped directly into [minYScroll,
     * maxYScroll]. Otherwise checkScrollLimit handles it.
     */
    protected void changeBorderYScroll() {
        if (isAnimScrolling) {
            if (getYScroll() < minYScroll) {
                setYScroll(minYScroll);
            }
            if (getYScroll() > maxYScroll) {
                setYScroll(maxYScroll);
            }
        } else {
            checkScrollLimit();
        }
    }

    /**
     * Builds items only for materials whose main material is a TextureMaterial; any other material
     * gives null, and addVideoPart then adds nothing. The item is a ThumbnailTrack with an overlay
     * thumbnail widget and fixed thumb image resources. It copies the current time scale, height
     * and rounding and shares the view's repainter. update() is called after these setters so the
     * item's geometry is computed from them.
     */
    protected AbstractTrackView createVideoTrackPartHolder(Material material) {
        AbstractTrackView holder = null;
        if (material.getMainMaterial() instanceof TextureMaterial) {
            holder = new ThumbnailTrack() {
                @Override
                protected track.overlay.ThumbnailTrack createThumbnailWidget() {
                    return new track.overlay.ThumbnailTrack(this);
                }
            };
            holder.setLeftThumbID(2131689488);
            holder.setLeftStopThumbID(2131689487);
            holder.setRightThumbID(2131689490);
            holder.setRightStopThumbID(2131689489);

        }

        if (holder == null) {
            return null;
        }
        holder.setPxTimeScale(pxTimeScale);
        holder.setTrackHeight(videoTrackHeight);
        holder.setRound(videoTrackRound);
        holder.setPart(material);
        holder.setAnimRepeater(animRepeater);
        holder.update();
        holder.setCheckSelectListener(checkSelectListener);

        final AbstractTrackView finalHolder = holder;
        // Each item gets its own thumb listener. A left-thumb step shifts every earlier clip by
        // the same x and a right-thumb step shifts every later clip, so neighbours stay against
        // the edge being dragged. The time change itself is then applied through
        // preMaterialTimeChange.
        holder.setThumbMoveListener(new TrackItem.ThumbMoveListener() {
            @Override
            public void onLeftThumb(float xMove) {
                    int index = mainTracks.indexOf(finalHolder);
                    if (index >= 0) {
                        for (int i = 0; i < index; i++) {
                            mainTracks.get(i).movePart(xMove, 0);
                        }
                    }
                preMaterialTimeChange(finalHolder, true, false, xMove);
            }

            @Override
            public void onRightThumb(float xMove) {
                    int index = mainTracks.indexOf(finalHolder);
                    if (index >= 0) {
                        for (int i = index + 1; i < mainTracks.size(); i++) {
                            TrackItem track = mainTracks.get(i);
                            if (track != null) {
                                track.movePart(xMove, 0);
                            }
                        }
                    }
                preMaterialTimeChange(finalHolder, false, true, xMove);
            }

            @Override
            public void onStopLeftThumb() {
                stopPostThumbThread();
            }

            @Override
            public void onStopRightThumb() {
                stopPostThumbThread();
            }
        });
        return holder;
    }

    /**
     * Looks among items that are not main tracks for one whose material is this same object, and
     * fades the first match out. animDelayStreamer holds it until the fade ends. The layout is
     * refreshed whether or not a match is found.
     */
    public void delPart(Material material) {
        List<TrackItem> allTrackList = getAllTrackList();
        allTrackList.removeAll(mainTracks);
        for (TrackItem item : allTrackList) {
            if (item.getPart() == material) {
                animDelayStreamer = item;
                animAlphaTrack(item, false, false);
                break;
            }
        }
        updateMultipleTracks();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!disableAllClick) {
            return super.dispatchTouchEvent(event);
        }
        //禁用全部点击时拦截事件
        return true;
    }

    //得到使用者看见的轨道(不包括被拖动时的轨道)
    protected List<TrackItem> getAllTrackList() {
        List<TrackItem> allTrackViewList = new ArrayList<>();
        allTrackViewList.addAll(mainTracks);
        return allTrackViewList;
    }

    public TrackItem getAnimDelayStreamer() {
        return animDelayStreamer;
    }

    @Override
    protected MaterialDiffListener.MaterialListener getAudioChangeListener() {
        return new MaterialDiffListener.MaterialListener() {
            @Override
            public void onAddMaterial(int changePos, Material material, int fromPos) {

            }

            @Override
            public void onDelMaterial(Material material, int changePos) {

            }
        };
    }

    @Override
    protected GestureDetector.SimpleOnGestureListener getGestureListener() {
        return new MyGestureListener();
    }

    @Override
    protected ScaleGestureDetector.SimpleOnScaleGestureListener getScaleListener() {
        return null;
    }

    @Override
    protected MaterialDiffListener.MaterialListener getMixChangeListener() {
        return new MaterialDiffListener.MaterialListener() {
            @Override
            public void onAddMaterial(int changePos, Material material, int fromPos) {

            }

            @Override
            public void onDelMaterial(Material material, int changePos) {
                delPart(material);
            }
        };
    }

    public TrackItem getMoveTrackPart() {
        return moveTrackPart;
    }

    public AbstractTrackView getMoveVideoTrackPart() {
        return moveMainTrackPart;
    }

    //获取选中的元素
    public Material getSelectMaterial() {
        if (selectStreamer == null) {
            return null;
        }
        return selectStreamer.getPart();
    }

    public TrackItem getSelectStreamer() {
        return selectStreamer;
    }

    /**
     * Candidates for hit tests in onLongPress and onSingleTapUp. It is a new copy on each call,
     * like getAllTrackList.
     */
    protected List<TrackItem> getTouchAllTrackList() {
        List<TrackItem> allTrackViewList = new ArrayList<>();
        allTrackViewList.addAll(mainTracks);
        return allTrackViewList;
    }

    @Override
    protected MaterialDiffListener.MaterialListener getVideoChangeListener() {
        return new MaterialDiffListener.MaterialListener() {
            @Override
            public void onAddMaterial(int changePos, Material material, int fromPos) {
                AbstractTrackView holder = addVideoPart(changePos, material, fromPos);
                //素材添加后轨道同步
                if (selectStreamer != null && selectStreamer.getPart().getMainMaterial() == material.getMainMaterial()) {
                    selectStreamer = holder;
                    selectStreamer.setSelect(true);
                }
            }

            @Override
            public void onDelMaterial(Material material, int delPos) {
                List<AbstractTrackView> allStreamers = new ArrayList<>(mainTracks);
                for (int i = 0; i < allStreamers.size(); i++) {
                    TrackItem holder = allStreamers.get(i);
                    if (holder.getPart() == material) {
                        if (holder == selectStreamer) {
                            selectStreamer = null;
                        }
                        ProjectX.ProjectEvent instance = ProjectX.ProjectEvent.MATERIAL_CHANGE;
                        // The MATERIAL_CHANGE constant is shared. A "Do not delete transitions"
                        // tag placed elsewhere is read once here and cleared, so it affects only
                        // this deletion, which then passes withLast as false.
                        boolean flag = "Do not delete transitions".equals(instance.getTag());
                        if (flag) {
                            instance.clearTag();
                        }
                        if (flag) {
                            delVideoPart(i, !isUpdateFromRestore, false);
                        } else {
                            delVideoPart(i, !isUpdateFromRestore);
                        }
                        break;
                    }
                }
            }
        };
    }

    public long getVideoTotalTime() {
        if (projectX == null) {
            return 0;
        }
        return projectX.getDuration();
    }

    @Override
    public void iniTracks(ProjectX project) {
        if (project instanceof BaseProject) {
            projectX = (BaseProject) project;
        }
        super.iniTracks(project);
        trackStrategy = TrackDrawStrategy.createStrategy(projectX).setTracksView(this);

    }

    public boolean isCutEnable() {
        return isCutEnable;
    }

    /**
     * Starts a reorder drag of the selected main clip without a long press. The clip is
     * deselected, lifted at the start location, and then pushed down 70 dp over 300 ms in eased
     * steps. Each frame applies the difference from the previous frame. The horizontal step is
     * computed from a zero change, so it stays 0.
     */
    public void movePart() {
        if (selectStreamer instanceof AbstractTrackView) {//拖动视频轨道
            AbstractTrackView moveTrackPart = (AbstractTrackView) selectStreamer;
            unSelectStreamer();
            startMoveVideoTrack(moveTrackPart, getStartLocation());

            final long startTime = System.currentTimeMillis();
            final float topMove = DensityUtil.dpToPx(getContext(), 70);

            runInMainAndRepaint(new Runnable() {
                double old_y = 0;
                double old_x = 0;

                @Override
                public void run() {
                    long nowTime = System.currentTimeMillis();
                    double runTime = nowTime - startTime;
                    runTime = Math.min(300, runTime);
                    double yOffsetNow = easeOut(runTime, 0, topMove, 300);
                    double xOffsetNow = easeOut(runTime, 0, 0, 300);
                    if (moveMainTrackPart != null) {
                        moveMainTrackPart.postBottomMobile((float) (yOffsetNow - old_y));
                        moveMainTrackPart.postLeftMobile((float) (xOffsetNow - old_x));
                    }
                    old_x = xOffsetNow;
                    old_y = yOffsetNow;
                    if (runTime < 300) {
                        runInMainAndRepaint(this);
                    }
                }
            });
        }
    }

    /**
     * Hit-tests the item at the current scroll x, taken at the vertical middle of the item,
     * through selectTrackPart.
     */
    protected void movePlayToSelectPart(TrackItem part) {
        if (part == null) {
            return;
        }
        float left, top;
        left = (float) getXScroll();
        part.getLeftValue();
        part.getRightValue();
        top = part.getTopValue() + part.getTrackHeight() / 2F;
        part.selectTrackPart(left, top);
    }

    /**
     * Scrolls vertically so a selected item that is not a main clip sits at a target height.
     * Example: view height 600, mask height 100 and item height 50 give a target of (600 − 100 −
     * 50)/2 + 100 − 50 = 275. An item whose top is at 400 on screen then needs a slide of 125,
     * which is animated because it exceeds scrollMoveLimit.
     */
    public void moveToSelectPart() {
        if (getAllTrackList().size() - mainTracks.size() == 1) {
            return;
        }
        if (selectStreamer != null && !(selectStreamer instanceof AbstractTrackView)) {
            float trackTop = (float) (selectStreamer.getTopValue() - getYScroll());
            float finalCenter = (getHeight() - videoBgMaskHeight - selectStreamer.getTrackHeight()) / 2f + videoBgMaskHeight - selectStreamer.getTrackHeight();
            float slideUp = -(finalCenter - trackTop);

            if (Math.abs(slideUp) > scrollMoveLimit) {
                scrollTracksBy(0, slideUp, 300);
            } else {
                scrollTracksBy(0, slideUp);
                refreshView();
            }
        }
    }

    @Override
    protected void onAdjustNowPlayFrame() {
        if (tracksListener != null) {
            tracksListener.seekPlayTime(nowTime, false);
            updateSelectVideoPart(nowTime);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (trackStrategy != null) {
            trackStrategy.setVideoTracks(mainTracks).draw(canvas);
        }
    }

    @Override
    protected void onIniTracks() {
        rootMaterial = projectX.getRootMaterial();
        for (int i = 0; i < rootMaterial.getChildSize(); i++) {
            Material material = rootMaterial.getChild(i);
            if (material instanceof VideoLayerMaterial) {
                layerMaterial = (VideoLayerMaterial) material;
            }
        }
        if (layerMaterial == null) {
            return;
        }
        materialTrackLayer = new MaterialDiffListener();
        setYScroll(0);
        setXScroll(0);
        videoTrackTop = DensityUtil.dpToPx(getContext(), 2);
    }

    @Override
    protected void onIniView() {
        mainTracks = new ArrayList<>();
        touchPoint = new PointF();
        videoTrackHeight = (int) getResources().getDimension(2131166586);
        videoTrackRound = DensityUtil.dpToPx(getContext(), videoTrackRound);
        videoBgMaskHeight = getResources().getDimension(2131166580);

        scrollMoveLimit = DensityUtil.dpToPx(getContext(), scrollMoveLimit);
        bottomMaskRect = new Rect();
        bottomMaskPaint = new Paint();
        bottomMaskPaint.setStyle(Paint.Style.FILL);
        topMaskPaint = new Paint();
        topMaskPaint.setStyle(Paint.Style.FILL);

        topMaskHeight = DensityUtil.dpToPx(getContext(), topMaskHeight);

        pxTimeScale = DensityUtil.dpToPx(getContext(), 30);
        maxPxTimeScale = DensityUtil.dpToPx(getContext(), 120);

        animRepeater = new TrackItem.TrackRepainter() {
            boolean isRunning = false;//避免重复投递刷新

            //已有待执行的刷新时忽略本次请求
            private void postRunnable(final Runnable runnable, long delayMills) {
                if (isRunning) {
                    return;
                }
                isRunning = true;
                // A negative delay is clamped to 0 before posting. isRunning is cleared only after
                // the posted runnable has run.
                if (delayMills < 0) {
                    delayMills = 0;
                }
                handler.postDelayed(
                        () -> {
                            if (runnable != null) {
                                runnable.run();
                            }
                            isRunning = false;
                        }
                        , delayMills);
            }

            @Override
            public void invalidate() {
                if (!isAnimScrolling) {
                    postRunnable(() -> {
                        if (getVisibility() == VISIBLE) {
                            refreshView();
                        }
                    }, 0);
                }
            }

            @Override
            public void runInMainAndRepaint(Runnable runnable) {
                MyTracksView.this.runInMainAndRepaint(runnable);
            }

            @Override
            public void thumbnailUpdate() {
                if (!isAnimScrolling && !isPlaying()) {
                    invalidate();
                }
            }
        };

        // When the selected main clip's selection alpha is not yet at 255, it is put into the
        // selected state at once without animation.
        checkSelectListener = () -> {
            if (selectStreamer instanceof AbstractTrackView) {
                if (((AbstractTrackView) selectStreamer).getSelectAlpha() != 255) {
                    ((AbstractTrackView) selectStreamer).setSelectNoAnim(true);
                }
            }
        };
        // Unlike the per-item listener in createVideoTrackPartHolder, this one changes only the
        // material times and never shifts neighbouring clips.
        thumbMoveListener = new TrackItem.ThumbMoveListener() {
            @Override
            public void onLeftThumb(float xMove) {
                preMaterialTimeChange(selectStreamer, true, false, xMove);
            }

            @Override
            public void onRightThumb(float xMove) {
                preMaterialTimeChange(selectStreamer, false, true, xMove);
            }

            @Override
            public void onStopLeftThumb() {
                stopPostThumbThread();
            }

            @Override
            public void onStopRightThumb() {
                stopPostThumbThread();
            }
        };
    }


    @Override
    protected void onPanBy() {
        disposeExecutor.executeTask(() -> {
            updateTracksVisible(true);
            if (isPanByCallAdjustNowPlay) {
                adjustNowPlayFrame(getXScroll());
            }
        });
    }

    @Override
    protected void onSetProgress(long pts) {
        final double xOffset = time2pix(pts) - getXScroll();
        if (isAnimScrolling) {
            isAnimScrolling = false;
        }
        animScrollBy(xOffset, 0, 300);

        refreshView();
        updateSelectVideoPart(nowTime);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (this.trackStrategy != null) {
            TrackResources.updateLayout(this.trackStrategy.getThumbRowSize() + 1);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!isEnabled()) {
            return false;
        }
        if (isOnScale) {//缩放时屏蔽点击事件
            // Lifting the finger after a pinch clears the scale flag and refreshes visibility on
            // the executor.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (event.getPointerCount() >= 1) {
                    isOnScale = false;
                    disposeExecutor.execute(() -> {
                        updateTracksVisible(true);
                    });
                }
                stopPostThumbThread();
            }
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isAnimScrolling = false;
            isOnFiling = false;
            isSelectVideoEnable = true;
        }
        mGesture.onTouchEvent(event);//手势监测
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchPoint.set(event.getX(), event.getY());

            // A new touch recentres the lifted clip under the finger. With the finger at canvas x
            // 700 and a clip at left 500 and width 300, x is 700 − 650 = 50, and the clip is
            // shifted by −50. The vertical offset is worked out the same way from the raw touch y.
            if (moveMainTrackPart != null && moveMainTrackPart.isMove()) {
                //拖动轨道ACTION_DOWN时矫正
                double x = touchX2canvasX(touchPoint.x) - moveMainTrackPart.getLeftValue() - moveMainTrackPart.getTrackWidth() / 2.0;
                double y = touchPoint.y - moveMainTrackPart.getTopValue() - moveMainTrackPart.getTrackHeight() / 2F;

                moveMainTrackPart.postLeftMobile((float) -x);
                moveMainTrackPart.postTopMobile((float) -y);
            }
            if (tracksListener != null) {
                tracksListener.onPausePlay();
            }
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (moveTrackPart != null) {
                float startX = touchPoint.x;
                float startY = touchPoint.y;
                float endX = event.getX();
                float endY = event.getY();

                // The coordinates are copied into local finals because touchPoint is overwritten
                // below before the executor task runs.
                disposeExecutor.executeTask(() -> touchMoveTrackPart(startX, startY, endX, endY));
            }
            // A lifted main track follows the finger, and the slot it would drop into follows too.
            if (moveMainTrackPart != null) {
                moveMainTrackPart.postLeftMobile(event.getX() - touchPoint.x);
                testInsertPos((float) touchX2canvasX(event.getX()));
            }
            touchPoint.set(event.getX(), event.getY());

        }

        // Notifies the end of the long click, drops a lifted clip at insertPos and commits a
        // free-moving item. Both drags clear isInControl, so scroll alignment is skipped when
        // either has just ended. The thumb flags are copied and then cleared, so the executor task
        // sees the values at release and the next gesture starts clean.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (movePartListener != null) {
                movePartListener.onLongClickFinish();
            }
            stopPostThumbThread();
            boolean isInControl = true;
            if (moveMainTrackPart != null) {
                finishMoveVideoTrack(event.getX());
                isInControl = false;
            }

            if (moveTrackPart != null) {
                finishMoveTrackPart();
                isInControl = false;
            }
            final boolean selectLeftThumbFlag = this.selectLeftThumbFlag;
            final boolean selectRightThumbFlag = this.selectRightThumbFlag;

            this.selectLeftThumbFlag = false;
            this.selectRightThumbFlag = false;

            if (selectStreamer != null) {
                final TrackItem streamer = selectStreamer;
                disposeExecutor.execute(() -> onTouchUpSelectTrackPart(streamer, selectLeftThumbFlag, selectRightThumbFlag));
            } else {
                // Alignment runs only when no drag just ended, no fling was accepted and no scroll
                // animation is running. The seek runs whenever nothing is selected.
                if (isInControl) {
                    if (!isOnFiling) {
                        if (!isAnimScrolling) {//非动画中,检查滑动后对齐
                            checkScrollLimit();
                        }
                    }
                }
                affirmNowPlayFrame();
            }
        }
        return true;
    }

    @Override
    protected void onUpdateKeyDetector() {
        if (selectStreamer != null && !(selectStreamer instanceof AudioTrack)) {
            for (BaseTrack widget : selectStreamer.getWidgets()) {
                if (widget instanceof KeyframeTrack) {
                    ((KeyframeTrack) widget).findKeyframe(nowTime);
                }
            }
        }
    }

    @Override
    protected void onUpdateMixOrAudioCount() {
        if (moveMainTrackPart == null) {
            TrackResources.updateLayout(trackStrategy.getThumbRowSize() + 1);
        }
        updateMultipleTracks();
        updateTracksVisible(true);
    }

    @Override
    protected void onUpdatePlayTime() {
        disposeExecutor.executeTask(() -> {
            updateSelectVideoPart(nowTime);
            updateTracksVisible(true);
        });
    }

    @Override
    protected void onUpdateTrackData() {
        updateMultipleTracks();
        refreshView();
    }

    @Override
    protected void onUpdateVideoCount() {
        refreshView();
    }

    //调整轨道缩放, 逻辑: 居中布局
    protected void postTrackScale(final float scale) {
        final float screenCenter = getWidth() / 2F - getStartLocation();
        long centerTimeInPts = pix2time(getXScroll() + screenCenter);
        updateTrackWidth();

        setXScroll(time2pix(centerTimeInPts) - screenCenter);
        List<AbstractTrackView> allTrack = new ArrayList<>(mainTracks);
        for (AbstractTrackView track : allTrack) {
            track.setTrackHeight(videoTrackHeight);
            track.update((float) time2pix(track.getPart().getStartTime()), videoTrackTop);
            track.updateDrawRect();
        }
        updateTracksVisible(false);
        refreshView();
    }

    /**
     * Handles one thumb-drag step. The edge pixel is read on the calling thread; for a left-only
     * drag the right value equals the left value. Left steps add into leftThumbOffset under the
     * lock, and the executor task takes the whole sum and resets it, so steps that pile up are
     * applied together. For thumbnail items, a left trim moves the start by pix2time of the sum
     * and is accepted only if it stays before the end. Otherwise the time written is pix2time of
     * the edge.
     */
    protected void preMaterialTimeChange(final TrackItem part, boolean isLeft, boolean isRight, float xMove) {
        final boolean vCanvasTrackPartHolder = part instanceof ThumbnailTrack;
        final float leftValue = (isLeft ? part.getLeftValue() : -1);
        final float rightValue = (isRight ? part.getRightValue() : leftValue);

        if (isLeft) {
            synchronized (this) {
                leftThumbOffset += xMove;
            }
        }
        disposeExecutor.executeTask(() -> {
            long writeTime = pix2time(rightValue);

            if (vCanvasTrackPartHolder && isLeft) {//缩略图轨道左侧按累计偏移计算
                Material material = part.getPart();
                long startTime = material.getStartTime();
                float consumedOffset;
                synchronized (this) {
                    consumedOffset = this.leftThumbOffset;
                    this.leftThumbOffset = 0;
                }
                long diffTime = pix2time(consumedOffset) + startTime;

                if (diffTime < material.getEndTime()) {//避免越位
                    writeTime = diffTime;
                } else {
                    writeTime = startTime;
                }
            }

            // Writes the new start and/or end and reads each back, using the stored value from
            // then on. over marks a trim inward, meaning a later start or an earlier end.
            boolean over = false;
            if (isLeft) {
                long oldValue = part.getPart().getStartTime();
                part.getPart().setStartTime(writeTime);
                writeTime = part.getPart().getStartTime();
                if (oldValue < writeTime) {
                    over = true;
                }
            }
            if (isRight) {
                long oldValue = part.getPart().getEndTime();
                part.getPart().setEndTime(writeTime);
                writeTime = part.getPart().getEndTime();
                if (oldValue > writeTime) {
                    over = true;
                }
            }

            // The source keeps the fixed edge: a left trim cuts the start of the media, a right
            // trim its end.
            MediaPart2 media = part.getPart().getMediaPart();
            // Example: source 10000–20000 ms and a left trim to a 6000 ms duration give
            // 14000–20000. A right trim to the same duration gives 10000–16000.
            if (media != null && isLeft) {
                media.setSourceTimes(media.getEndSourceTime() - part.getPart().getDuration(), media.getEndSourceTime());
            } else if (media != null && isRight) {
                media.setSourceTimes(media.getStartSourceTime(), media.getStartSourceTime() + part.getPart().getDuration());
            }
            if (!(isLeft || isRight) || tracksListener == null) {
                return;
            }
            // The playhead follows the edge being trimmed. An inward trim then holds the executor
            // for 100 ms.
            setNowTime(writeTime);
            tracksListener.seekPlayTime(writeTime, true);

            if (vCanvasTrackPartHolder) {
                layerMaterial.getDuration();
            }
            if (!over) {
                return;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * Posts invalidate through the handler, so it can be called from executor threads. Nothing is
     * posted while an animated scroll runs.
     */
    public void refreshView() {
        if (!isAnimScrolling) {
            handler.post(this::invalidate);
        }
    }

    /**
     * Runs on the executor and matches the material by identity; selecting the material that is
     * already selected does nothing. If the previous selection was a main clip, the old clip loses
     * and the new one gains selection without animation. Otherwise the new item fades in, and a
     * non-main item is also scrolled into view vertically through animShowSelectPart.
     */
    public void selectTracksPart(MaterialCopy material) {
        disposeExecutor.execute(() -> {
            if (material == null) {
                return;
            }

            //如果已经选中,不在重复
            if (selectStreamer != null && selectStreamer.getPart() == material) {
                return;
            }

            TrackItem holder = null;
            for (TrackItem item : getAllTrackList()) {
                if (item.getPart() == material) {
                    holder = item;
                    break;
                }
            }
            if (holder == null) {
                return;
            }

            TrackItem oldStreamer = selectStreamer;
            boolean playSelectAnim = true;
            if (oldStreamer != null && oldStreamer instanceof AbstractTrackView) {//取消选中效果
                playSelectAnim = false;
                ((AbstractTrackView) oldStreamer).setSelectNoAnim(false);
            }

            selectStreamer = holder;
            if (holder instanceof AbstractTrackView) {
                if (playSelectAnim) {
                    holder.setSelect(true);//开启渐现动画
                } else {
                    ((AbstractTrackView) holder).setSelectNoAnim(true);
                }
            } else {
                holder.setSelect(true);//开启渐现动画
                animShowSelectPart();
            }
            refreshView();
        });
    }

    public void setDisableAllClick(boolean disableAllClick) {
        this.disableAllClick = disableAllClick;
    }

    public void setMovePartListener(MovePartListener movePartListener) {
        this.movePartListener = movePartListener;
    }

    /**
     * The level change applies only to the current selection, and the item is recomputed before
     * the redraw.
     */
    public void setSelectStreamerLevel(int level) {
        if (selectStreamer != null) {
            selectStreamer.setLevel(level);
            selectStreamer.update();
            refreshView();
        }
    }

    public void setTracksListener(TracksListener tracksListener) {
        this.tracksListener = tracksListener;
    }

    /**
     * Moves the material to the root, just after the video layer. The target index is fixed before
     * removal: with the layer at root index 2 the material goes in at 3. It is removed from the
     * root if it is a direct child, otherwise from the layer. The shared MATERIAL_CHANGE event is
     * tagged before the removal and again before the re-add, and isIgnoreUpdate is raised around
     * both.
     */
    protected void shotMaterialFromRow(TrackItem holder) {
        if (holder == null) {
            return;
        }
        isIgnoreUpdate = true;
        Material material = holder.getPart();
        int index = rootMaterial.getIndexOfChild(layerMaterial) + 1;

        int changePos = rootMaterial.getIndexOfChild(material);
        ProjectX.ProjectEvent instance = ProjectX.ProjectEvent.MATERIAL_CHANGE;
        instance.withTag("cancel_save_to_draft");
        if (changePos != -1) {
            rootMaterial.delChild(changePos);
        } else {
            changePos = layerMaterial.getIndexOfMaterial(material);
            if (changePos != -1) {
                layerMaterial.delMaterial(changePos);
            }
        }
        instance.withTag("cancel_save_to_draft");
        rootMaterial.addChild(index, material);
        isIgnoreUpdate = false;
    }

    @SuppressLint("MissingPermission")
    public void startMoveTrackPart(TrackItem part) {
        selectLeftThumbFlag = false;
        selectRightThumbFlag = false;

        TrackItem oldStreamer = selectStreamer;
        unSelectStreamer();
        callCancelSelectListener(oldStreamer);
        refreshView();

        Vibrator vibrator;
        vibrator = (Vibrator) TrackResources.context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100L);//震动
    }

    @SuppressLint("MissingPermission")
    protected void startMoveVideoTrack(AbstractTrackView holder, float nowX) {
        holder.setMove(true);
        if (movePartListener != null) {
            movePartListener.onMoveStart(holder.getPart());
        }
        moveMainTrackPart = holder;
        holder.setWaitMobile(true);
        this.moveMainTrackPart.update();

        int changePos = mainTracks.indexOf(moveMainTrackPart);
        mainTracks.remove(changePos);

        Material material = moveMainTrackPart.getPart();
        ProjectX.ProjectEvent.MATERIAL_CHANGE.withTag("cancel_save_to_draft");
        Material parent = material.getParent();
        if (parent == null) {
            return;
        }
        parent.delChild(material);

        float offsetY;
        offsetY = videoTrackTop;
        float offsetX = 0;

        final int videoTrackCount = mainTracks.size();
        for (int j = 0; j < videoTrackCount; j++) {
            AbstractTrackView videoTrackPartHolder = mainTracks.get(j);
            videoTrackPartHolder.setWaitMobile(true);
            videoTrackPartHolder.update();

            float orgX = offsetX, orgY = offsetY;
            float finalX = offsetX, finalY = offsetY;
            videoTrackPartHolder.postLocationData(finalX, finalY, orgX, orgY);
            offsetX += videoTrackPartHolder.getTrackWidth();

        }

        float nowPartLeft = changePos > 0 ? mainTracks.get(changePos - 1).getRightValue() : 0;
        float xOffset = nowPartLeft - (nowX - getStartLocation());
        setXScroll(xOffset);
        trackWidth = offsetX;
        if (getXScroll() < 0) {
            setXScroll(0);
        }
        if (getXScroll() > trackWidth) {
            setXScroll(trackWidth);
        }

        //调整移动轨道坐标
        float leftMobile, topMobile;
        // The lifted clip is centred under the finger at the track top. The initial slot is
        // computed, other items are hidden, and widgets fade from 255 to 0 over 300 ms through
        // onAlphaWidgets.
        leftMobile = (float) (touchX2canvasX(nowX) - this.moveMainTrackPart.getTrackWidth() / 2.0);
        topMobile = videoTrackTop;

        this.moveMainTrackPart.update();
        this.moveMainTrackPart.postLocationData(leftMobile, topMobile, leftMobile, topMobile);
        trackWidth -= this.moveMainTrackPart.getTrackWidth();

        testInsertPos((float) touchX2canvasX(nowX));
        final long startTime = System.currentTimeMillis();

        List<TrackItem> _allTrackViewList = getAllTrackList();
        _allTrackViewList.removeAll(mainTracks);
        for (TrackItem item : _allTrackViewList) {
            item.setAlpha(0);
        }

        Vibrator vibrator;
        vibrator = (Vibrator) TrackResources.context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100L);//震动

        runInMainAndRepaint(new Runnable() {
            @Override
            public void run() {
                long nowTime = System.currentTimeMillis();

                double runTime = nowTime - startTime;
                runTime = Math.min(300, runTime);

                double valueOut = easeOut(runTime, 0, 255, 300);

                int alpha;
                alpha = (int) (255 - valueOut);

                if (mainTracks == null) {
                    return;
                }
                onAlphaWidgets(alpha);

                if (runTime < 300) {
                    runInMainAndRepaint(this);
                } else {
                    disposeExecutor.executeTask(() -> {
                        updateTracksVisible(true);
                    });
                }
            }
        });
    }

    protected void onAlphaWidgets(int alpha) {

    }

    /**
     * Finds the main clip under the playhead, taken as the scroll x at the clip's vertical middle.
     * startOffset is the milliseconds left to its right edge and endOffset the milliseconds from
     * its left edge, both derived from getPxTimeScale as pixels per second. Cutting is allowed
     * only when both exceed 100 ms. Example at 90 px/s with left 300, right 480 and scroll 400:
     * about 889 ms and 1111 ms, so cutting is enabled.
     */
    protected void testCutEnable() {
        List<AbstractTrackView> allTrack = new ArrayList<>(mainTracks);

        for (AbstractTrackView track : allTrack) {
            float y = track.getTopValue() + track.getTrackHeight() / 2F;
            if (track.selectTrackPart((float) getXScroll(), y)) {
                double startOffset = (track.getRightValue() - getXScroll()) / track.getPxTimeScale() * 1000;//单位: ms
                double endOffset = getXScroll() - track.getLeftValue();

                if (track.getLeftValue() < getXScroll()) {
                    // When the playhead is within the left padding of the clip's left edge,
                    // cutting is switched off and the listener is not told.
                    if (Math.abs(endOffset) < track.getLeftPadding()) {
                        isCutEnable = false;
                    } else {
                        endOffset = endOffset / track.getPxTimeScale() * 1000;
                        if (endOffset > 100 && startOffset > 100) {
                            isCutEnable = true;
                        } else {
                            isCutEnable = false;
                        }
                        if (tracksListener != null) {
                            tracksListener.changeCutEnable(isCutEnable);
                        }
                    }
                } else {
                    endOffset = endOffset / track.getPxTimeScale() * 1000;
                    if (endOffset > 100 && startOffset > 100) {
                        isCutEnable = true;
                    } else {
                        isCutEnable = false;
                    }
                    if (tracksListener != null) {
                        tracksListener.changeCutEnable(isCutEnable);
                    }
                }
                break;
            }
        }
    }

    //取消对单选元素的选择状态
    public void unSelectStreamer() {
        TrackItem lastStreamer = selectStreamer;
        selectStreamer = null;
        if (lastStreamer != null) {
            lastStreamer.setSelect(false);
            refreshView();
        }
    }

    /**
     * Places each main clip again at the pixel of its start time, using the strategy's main track
     * height. If the track top differs from the value captured at entry, the tops animate over 300
     * ms and isAnimVideoTop blocks re-entry meanwhile. Otherwise the tops are set directly.
     */
    protected void updateAllTrackCoords() {
        if (isAnimVideoTop) {
            return;
        }
        if (trackStrategy == null) {
            return;
        }
        updateTrackWidth();
        final float videoOldTop = videoTrackTop;

        final List<AbstractTrackView> videoTrackList = new ArrayList<>(mainTracks);
        for (AbstractTrackView part : videoTrackList) {
            videoTrackHeight = trackStrategy.getMainTrackHeight();
            part.setTrackHeight(videoTrackHeight);
            part.update();
            float left = (float) time2pix(part.getPart().getStartTime());
            part.postLocationData(left, videoTrackTop, left, videoTrackTop);
        }

        final long startTime = System.currentTimeMillis();

        if (videoOldTop != videoTrackTop) {
            ValueAnimator animator = ValueAnimator.ofFloat(videoOldTop, videoTrackTop);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(300);
            isAnimVideoTop = true;
            runInMainAndRepaint(new Runnable() {
                @Override
                public void run() {
                    long nowTime = System.currentTimeMillis();
                    double runTime = nowTime - startTime;
                    runTime = Math.min(300, runTime);

                    // The animator is never started. Its value is sampled by setting its play time
                    // from wall-clock time, so the reposting runnable drives it.
                    animator.setCurrentPlayTime((long) runTime);

                    float valueOut = (float) animator.getAnimatedValue();

                    for (AbstractTrackView track : videoTrackList) {
                        track.setTopMobile(valueOut);
                    }
                    if (runTime < 300) {
                        runInMainAndRepaint(this);
                    } else {
                        refreshView();
                        isAnimVideoTop = false;
                    }
                }
            });
        } else {
            for (AbstractTrackView track : videoTrackList) {
                track.setTopMobile(videoTrackTop);
            }
        }

    }

    //刷新当前选中的轨道
    public void updateCoordSelectStreamer() {
        TrackItem track = selectStreamer;
        if (track == null) {
            return;
        }
        track.update();

        disposeExecutor.execute(() -> {
        });
    }

    /**
     * Lays out the tracks and refreshes the keyframe lookup, but only once a project is set.
     */
    public void updateMultipleTracks() {
        if (projectX != null) {
            updateAllTrackCoords();
            onUpdateKeyDetector();
        }
    }

    public void updateMuteButtonStatus(float value, Material material) {
        refreshView();
    }

    //按播放时间同步选中的视频片段
    public void updateSelectVideoPart(long playTime) {

        if (!isSelectVideoEnable) {
            return;
        }

        if (selectStreamer instanceof AbstractTrackView && !selectStreamer.getPart().contains(playTime)) {
            int childSize = layerMaterial.getChildSize();
            for (int i = childSize - 1; i >= 0; i--) {
                Material child = layerMaterial.getChild(i);
                if (child.contains(playTime)) {
                    if (tracksListener != null && selectStreamer.getPart() != child) {
                        tracksListener.onUpdateSelectVideoPart(child);
                    }
                    break;
                }
            }
        }
    }

    /**
     * The visible range is in canvas coordinates: scroll minus start location, plus the view
     * width. Scroll 800, start 100 and width 1080 give 700..1780. A true flag takes thumbnail
     * widgets of visible items out of nearest mode and collects their bitmaps bottom first, with a
     * lifted clip last. A false flag puts every thumbnail widget into nearest mode whether it is
     * visible or not.
     */
    public void updateTracksVisible(boolean refreshWidgetsVisible) {
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        List<TrackItem> allTrackList = getAllTrackList();
        if (moveMainTrackPart != null) {
            allTrackList.add(moveMainTrackPart);
        }

        double leftValue = getXScroll() - getStartLocation();
        double rightValue = leftValue + getWidth();

        for (TrackItem item : allTrackList) {
            if (item == null) {
                continue;
            }
            item.setVisibleRange((float) leftValue, (float) rightValue);//内部控制更新轨道小部件可见
        }

        if (refreshWidgetsVisible) {//尝试更新所有轨道小部件可见性
            List<Bitmap> needVisibleBitmaps = new ArrayList<>();
            List<TrackItem> visibleTrackViews = getAllTrackList();
            Collections.reverse(visibleTrackViews);

            if (moveMainTrackPart != null) {
                visibleTrackViews.add(moveMainTrackPart);
            }

            for (TrackItem item : visibleTrackViews) {//优先刷新底部轨道
                if (item == null || !item.isVisible()) {
                    continue;
                }
                List<BaseTrack> widgets = item.getWidgets();
                for (BaseTrack widget : widgets) {
                    if (widget instanceof track.overlay.ThumbnailTrack) {
                        track.overlay.ThumbnailTrack thumbnailWidget = (track.overlay.ThumbnailTrack) widget;
                        thumbnailWidget.setNearestMode(false);

                        List<Bitmap> thumbnailVisibleList = thumbnailWidget.getThumbnails();
                        if (thumbnailVisibleList != null) {

                            needVisibleBitmaps.addAll(thumbnailVisibleList);
                        }
                    }
                }
            }
        } else {
            List<TrackItem> visibleTrackViews = getAllTrackList();
            Collections.reverse(visibleTrackViews);
            for (TrackItem item : visibleTrackViews) {

                List<BaseTrack> widgets = item.getWidgets();
                for (BaseTrack widget : widgets) {
                    if (widget instanceof track.overlay.ThumbnailTrack) {
                        track.overlay.ThumbnailTrack vCanvasThumbnailWidget = (track.overlay.ThumbnailTrack) widget;
                        vCanvasThumbnailWidget.setNearestMode(true);
                    }
                }
            }
        }
    }

    /**
     * Cleared by callClickPart when a tap sends the playhead to a clip edge, and restored on the
     * next ACTION_DOWN.
     */
    private boolean isSelectVideoEnable = true;//选中视频时是否开启同步
    private boolean isTransAnimPlaying;
    /**
     * When false, onPanBy refreshes visibility without seeking. onTouchUpSelectTrackPart clears it
     * around its scroll glide.
     */
    protected boolean isPanByCallAdjustNowPlay = true;
    protected boolean isAutoMoveThumb = true;
    /**
     * Pixels of left-thumb drag that have not been applied yet. It is guarded by
     * synchronized(this) because the UI thread adds to it and executor tasks drain it.
     */
    private float leftThumbOffset;
    private boolean disableAllClick = false;
    /**
     * Item fading out after a mix deletion. The getter exposes it until the fade's last frame
     * clears it.
     */
    private TrackItem animDelayStreamer;
    /**
     * If an animated scroll is running, the call retries once after 300 ms with delayFinish set.
     * The item's top on screen must lie between 5 dp and videoTrackTop minus its height. Outside
     * that range, the view scrolls so the item sits 10 dp below the top or 20 dp above the lower
     * limit, clamped to the vertical bounds. Example where 5 dp is 15 px and 10 dp is 30 px: a top
     * of 5 gives a slide of −25.
     */
    private void animShowSelectPart(boolean delayFinish) {
        if (selectStreamer == null) {
            return;
        }

        if (!delayFinish && isAnimScrolling) {
            handler.postDelayed(() -> {
                animShowSelectPart(true);
            }, 300);
        } else {
            double trackTop = selectStreamer.getTopValue() - getYScroll();

            double limitTop = DensityUtil.dpToPx(getContext(), 5);
            double limitBottom = videoTrackTop - selectStreamer.getTrackHeight();

            if (trackTop < limitTop || trackTop > limitBottom) {
                double slideUp = trackTop - (trackTop < limitTop ? DensityUtil.dpToPx(getContext(), 10) : videoTrackTop - selectStreamer.getTrackHeight() - DensityUtil.dpToPx(getContext(), 20));
                double newScroll = getYScroll() + slideUp;
                if (newScroll < minYScroll) {
                    slideUp = minYScroll - getYScroll();
                }
                if (newScroll > maxYScroll) {
                    slideUp = maxYScroll - getYScroll();
                }
                scrollTracksBy(0, slideUp, 300);
            }
        }
    }

    /**
     * Deletes with withLast set to true.
     */
    protected void delVideoPart(int index, boolean withAnim) {
        delVideoPart(index, withAnim, true);
    }

    /**
     * index must be valid for mainTracks. The clips before and after it are split into front and
     * back lists. With scroll 1000, a deleted clip at 900–1200 and the next clip at left 1200 with
     * padding 20, the back offset is 220 and the front offset 80. Over 300 ms the deleted clip
     * fades out, back items move by postLeftMobile and front items by postRightMobile, each in
     * per-frame deltas. At the end the clip is removed, the scroll is adjusted, the layout rebuilt
     * and the playhead moved to the scroll time.
     */
    protected void delVideoPart(int index, boolean withAnim, boolean withLast) {
        List<AbstractTrackView> allStreamers = new ArrayList<>(mainTracks);
        final AbstractTrackView delTrack = allStreamers.get(index);

        updateTrackWidth();
        final List<TrackItem> backList = new ArrayList<>();//back代表选中元素右侧的轨道
        for (int j = index + 1; j < allStreamers.size(); j++) {
            backList.add(allStreamers.get(j));
        }

        final List<TrackItem> frontList = new ArrayList<>();//front代表选中元素左侧的轨道
        for (int j = 0; j < index; j++) {
            frontList.add(allStreamers.get(j));
        }

        float padding = 0;
        final double xOffset_Back;
        final double xOffset_Front;
        if (backList.size() > 0) {
            padding = -(backList.get(0).getLeftPadding());
            xOffset_Back = -(getXScroll() + padding - backList.get(0).getLeftValue());
        } else {
            xOffset_Back = 0;
        }

        if (frontList.size() > 0) {
            final float partPadding = padding;
            xOffset_Front = getXScroll() + partPadding - frontList.get(frontList.size() - 1).getRightValue();
        } else {
            xOffset_Front = 0;
        }

        final long startTime = System.currentTimeMillis();
        if (withAnim) {
            runInMainAndRepaint(new Runnable() {
                double old_x_Back = 0;
                double old_x_Front = 0;

                @Override
                public void run() {
                    long nowTime = System.currentTimeMillis();
                    double runTime = nowTime - startTime;
                    runTime = Math.min(300, runTime);
                    double alphaOut = easeOut(runTime, 0, 255, 300);

                    double xOffset_BackOut = easeOut(runTime, 0, xOffset_Back, 300);
                    double xOffset_FrontOut = easeOut(runTime, 0, xOffset_Front, 300);

                    int alpha_delTrack = (int) Math.round(255 - alphaOut);
                    delTrack.setAlpha(alpha_delTrack);

                    for (TrackItem item : backList) {
                        item.postLeftMobile((float) (xOffset_BackOut - old_x_Back));
                    }
                    old_x_Back = xOffset_BackOut;

                    for (TrackItem item : frontList) {
                        item.postRightMobile((float) (xOffset_FrontOut - old_x_Front));
                    }
                    old_x_Front = xOffset_FrontOut;

                    disposeExecutor.executeTask(() -> updateTracksVisible(true));
                    if (runTime < 300) {
                        runInMainAndRepaint(this);
                    } else {
                        if (mainTracks == null) {
                            return;
                        }
                        if (mainTracks.size() > 0) {
                            try {
                                mainTracks.remove(delTrack);
                            } catch (Exception error) {
                                error.printStackTrace();
                            }
                            // With front clips the scroll drops by the front offset minus 2, so
                            // 1000 − 78 = 922 in the example. Without them it drops by the deleted
                            // width minus the back offset.
                            if (frontList.size() > 0) {
                                setXScroll(getXScroll() - (xOffset_Front - 2));
                            } else {
                                setXScroll(getXScroll() - (delTrack.getTrackWidth() - xOffset_Back));
                            }
                        }

                        updateMultipleTracks();
                        double nowXTime = getXScroll();
                        handler.post(() -> {
                            alignmentXScroll();
                            invalidate();
                            if (tracksListener != null) {
                                tracksListener.moveToTime(pix2time(nowXTime));
                            }
                            disposeExecutor.executeTask(() -> {
                                updateTracksVisible(true);
                            });
                        });
                    }
                }
            });
        } else {
            // Without animation the clip is removed and everything is laid out again at once.
            mainTracks.remove(delTrack);
            updateTracksVisible(true);
            updateMultipleTracks();
        }
    }

    /**
     * Locks each gesture to one axis on its first scroll event and routes scrolls and flings from
     * there.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        boolean isScrollFlag = false;
        boolean isVerticalScroll = true;

        /**
         * Fling thresholds. The vertical check starts at 800; each horizontal fling overwrites
         * both fields with 291 sp and 1273 sp in pixels.
         */
        float minVelocity = 800f;
        float speedVelocity = 3500f;

        @Override
        public boolean onDown(MotionEvent e) {
            isScrollFlag = false;
            selectLeftThumbFlag = false;
            selectRightThumbFlag = false;

            if (selectStreamer != null) {
                float x = (float) touchX2canvasX(e.getX());
                float y = (float) touchY2canvasY(e.getY());
                if (selectStreamer.selectLeftThumb(x, y)) {
                    selectLeftThumbFlag = true;
                } else if (selectStreamer.selectRightThumb(x, y)) {
                    selectRightThumbFlag = true;
                }
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (isOnScale) {
                return false;
            }
            if (!isScrollFlag) {
                return false;
            }

            if (selectLeftThumbFlag || selectRightThumbFlag) {
                return false;
            }

            //滑动
            if (isVerticalScroll) {
                if (Math.abs(velocityY) < minVelocity) {
                    return false;
                }

                double velocit = ((e1.getY() - e2.getY()) / 4.0);
                if (getYScroll() + velocit < minYScroll) {
                    velocit = minYScroll - getYScroll();
                }

                if (getYScroll() + velocit > maxYScroll) {
                    velocit = maxYScroll - getYScroll();
                }

                scrollTracksBy(0, velocit, 300);
            } else {
                float leftSpeed = DensityUtil.spToPx(getContext(), 291);
                float rightSpeed = DensityUtil.spToPx(getContext(), 1273);

                this.minVelocity = leftSpeed;
                this.speedVelocity = rightSpeed;

                if (Math.abs(velocityX) < minVelocity) {
                    return false;
                }

                long scrollTime;

                double velocitDistance = (e1.getX() - e2.getX());
                if (Math.abs(velocitDistance) > DensityUtil.dpToPx(getContext(), 20) && Math.abs(velocityX) > speedVelocity) {
                    velocitDistance = -0.4 * velocityX;
                    scrollTime = (long)(0.2 * Math.abs(velocityX));
                } else {
                    scrollTime = 300;
                }
                double newScroll = getXScroll() + velocitDistance;
                double dis = velocitDistance;
                // An overshoot is cut to 20 dp past the end, and the duration is divided by
                // planned/actual distance. Example: velocity −5000 plans 2000 px over 1000 ms.
                // From scroll 500 with trackWidth 2000 and 20 dp = 60 px, that becomes 1560 px
                // over about 780 ms.
                if (newScroll < 0) {
                    dis = -(getXScroll() + DensityUtil.dpToPx(getContext(), 20));
                    double radio = (velocitDistance / dis);
                    scrollTime = (long) (scrollTime / radio);
                }

                if (newScroll > trackWidth) {
                    dis = trackWidth + DensityUtil.dpToPx(getContext(), 20) - getXScroll();
                    double radio = (velocitDistance / dis);
                    scrollTime = (long) (scrollTime / radio);
                }

                scrollTracksBy(dis, 0, Math.abs(scrollTime));
            }

            isOnFiling = true;
            return true;
        }

        //长按响应
        @Override
        public void onLongPress(MotionEvent e) {
            if (movePartListener != null && selectStreamer != null) {
                movePartListener.onLongClickStart();
            }
            touchPoint.x = e.getX();
            touchPoint.y = e.getY();

            if (mainTracks.size() > 1) {//至少两个以上支持拖动
                for (AbstractTrackView holder : mainTracks) {
                    if (holder.selectTrackPart((float) touchX2canvasX(e.getX()), e.getY())) {
                        startMoveVideoTrack(holder, e.getX());
                        refreshView();
                        break;
                    }
                }
            }

            List<TrackItem> _allTrackViewList = getTouchAllTrackList();

            _allTrackViewList.removeAll(mainTracks);
            for (TrackItem holder : _allTrackViewList) {
                float x = (float) touchX2canvasX(e.getX());
                float y = (float) touchY2canvasY(e.getY());

                if (!holder.isMoveVertical()) {
                    setYScroll(y - getYScroll());
                }
                if (holder.selectTrackPart(x, y)) {
                    startMoveTrackPart(holder);
                    refreshView();
                    break;
                }
            }
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!isScrollFlag) {//首次滑动时判断方向
                isVerticalScroll = Math.abs(distanceX) < Math.abs(distanceY);
                isScrollFlag = true;
            }

            if (isVerticalScroll) {
                //垂直滚动
                if (maxYScroll != 0 || minYScroll != 0) {
                    scrollTracksBy(0.0, distanceY);
                }
            } else {
                TrackItem selectHolder = selectStreamer;

                if (selectHolder != null && (selectLeftThumbFlag || selectRightThumbFlag)) {//拖动选中轨道热区
                    if (!autoStreamerPostThumb(selectHolder, e2.getX(), selectLeftThumbFlag, selectRightThumbFlag)) {
                        if (selectLeftThumbFlag) {
                            selectHolder.postLeftThumb(-distanceX);
                        } else {
                            selectHolder.postRightThumb(-distanceX);
                        }
                        invalidate();
                    }
                } else if (moveMainTrackPart == null && moveTrackPart == null) {
                    scrollTracksBy(distanceX, 0.0);
                }
            }
            refreshView();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {//触摸非拖动元素
            boolean handled = false;
            List<TrackItem> allStreamers = getTouchAllTrackList();

            float touchX = (float) touchX2canvasX(event.getX());
            float touchY = (float) touchY2canvasY(event.getY());

            TrackItem lastStreamer = selectStreamer;
            if (lastStreamer == null || !lastStreamer.selectTrackPart(touchX, touchY)) {
                for (TrackItem trackHolder : allStreamers) {
                    float y;
                    if (trackHolder.isMoveVertical()) {
                        y = touchY;
                    } else {
                        y = (float) (touchY - getYScroll());
                    }
                    if (trackHolder.selectTrackPart(touchX, y)) {
                        if (trackHolder == lastStreamer) {
                            continue;
                        }
                        if (trackHolder instanceof AbstractTrackView) {
                            callClickPart(trackHolder);//新元素被选中
                            handled = true;
                            break;
                        }
                    }
                }
            } else {
                handled = false;
                unSelectStreamer();
                callCancelSelectListener(lastStreamer);
            }

            if (!handled && lastStreamer != null) {//取消选中
                unSelectStreamer();
                callCancelSelectListener(lastStreamer);
            }
            return (lastStreamer != null);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }


    }

    /**
     * Callback order for a reorder: onLongClickStart, onMoveStart and onLongClickFinish.
     * onMoveFinish comes after the drop animation ends.
     */
    public interface MovePartListener {
        void onLongClickFinish();

        void onLongClickStart();

        void onMoveFinish(MaterialCopy part);

        void onMoveStart(MaterialCopy material);
    }

    /**
     * seekPlayTime receives true from affirmNowPlayFrame and from thumb trimming, and false from
     * onAdjustNowPlayFrame.
     */
    public interface TracksListener {
        void cancelVideoTrack();

        void changeCutEnable(boolean enable);

        void changePartTime(long nowTime);

        void moveToTime(long nowTime);


        void onCancelSelectTrack();

        void onClickPart(Material material);

        void onPausePlay();

        void seekPlayTime(long nowTime, boolean isNes);
        void onUpdateSelectVideoPart(Material layerMaterial);
    }

    /**
     * Converts the item's left pixel to a time and moves the material by the difference. A start
     * of 4000 ms and a left edge that maps to 5500 ms give move(1500). The field is cleared before
     * the executor re-parents the material and notifies the project.
     */
    protected void finishMoveTrackPart() {
        if (moveTrackPart.getPart() == null) {
            return;
        }
        if (moveTrackPart == null) {
            return;
        }
        moveTrackPart.setMove(false);
        float mobileX = moveTrackPart.getLeftValue();
        long oldNowTime = moveTrackPart.getPart().getStartTime();
        long newNowTime = pix2time(mobileX);
        long diffTime = newNowTime - oldNowTime;

        moveTrackPart.getPart().move(diffTime);
        moveTrackPart.update();
        TrackItem lastMoveTrack = moveTrackPart;
        moveTrackPart = null;
        disposeExecutor.execute(() -> {
            shotMaterialFromRow(lastMoveTrack);
            projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE);
        });
    }

    /**
     * An insertPos outside 0..size leaves the clip lifted. Otherwise the wait flags are cleared,
     * the remaining clips are laid out, and the scroll is set 1 dp past the clip before the slot,
     * clamped. The field is cleared at once so later events stop treating the clip as lifted.
     * Widgets fade in over 300 ms, the material is then inserted into the layer at the slot, and
     * the playhead moves to the scroll time.
     */
    protected void finishMoveVideoTrack(float touchX) {
        if (moveMainTrackPart == null) {
            return;
        }
        int index = insertPos;
        if (index < 0 || index > mainTracks.size()) {
            return;
        }
        moveMainTrackPart.setMove(false);
        moveMainTrackPart.setWaitMobile(false);

        for (AbstractTrackView track : mainTracks) {
            track.setWaitMobile(false);
        }
        updateAllTrackCoords();

        float mobileTop = moveMainTrackPart.getTopValue();
        float centerX = 0;

        centerX = index > 0 ? mainTracks.get(index - 1).getRightValue() : 0;
        centerX += DensityUtil.dpToPx(getContext(), 1);

        setXScroll(centerX);
        if (getXScroll() < 0) {
            setXScroll(0);
        }
        if (getXScroll() > trackWidth) {
            setXScroll(trackWidth);
        }

        //调整移动轨道坐标
        float leftMobile, topMobile;

        leftMobile = (float) (touchX2canvasX(touchX) - moveMainTrackPart.getTrackWidth() / 2.0);
        topMobile = mobileTop;


        moveMainTrackPart.postLocationData(leftMobile, topMobile, leftMobile, topMobile);

        List<TrackItem> _allTrackViewList = getAllTrackList();
        for (TrackItem item : _allTrackViewList) {
            item.setAlpha(255);
        }

        final Material finalMaterial = moveMainTrackPart.getPart();
        moveMainTrackPart = null;

        final long startTime = System.currentTimeMillis();
        runInMainAndRepaint(new Runnable() {

            @Override
            public void run() {
                long nowTime = System.currentTimeMillis();
                double runTime = nowTime - startTime;
                runTime = Math.min(300, runTime);
                double valueOut = easeOut(runTime, 0, 255, 300);

                int alpha;
                alpha = (int) (valueOut);
                if (mainTracks == null) {
                    return;
                }
                onAlphaWidgets(alpha);
                if (runTime < 300) {
                    runInMainAndRepaint(this);
                } else {
                    layerMaterial.addChild(index, finalMaterial);
                    handler.post(() -> {
                        if (tracksListener != null) {
                            tracksListener.moveToTime(pix2time(getXScroll()));
                        }
                        if (movePartListener != null) {
                            movePartListener.onMoveFinish(finalMaterial);
                        }
                        disposeExecutor.executeTask(() -> {
                            updateTracksVisible(true);
                        });
                    });

                }
            }
        });
    }

}

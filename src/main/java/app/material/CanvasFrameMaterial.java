/*
 * Draws an animated frame effect onto a canvas as a composite timeline material, and saves,
 * restores and clones that effect. initFrame or a memento restore builds a PreviewCanvasDrawer
 * sized from PreviewSizeManager whose callback is drawFrame, then picks a FramePart subclass by
 * matching substrings of the frame path. Play-time updates store the time and forward it to the
 * drawer. drawFrame clears the canvas and lets the frame part paint at that time. Start, end and
 * move changes on the material are passed on to the frame part so both keep the same time window.
 */
package app.material;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextUtils;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.PreviewSizeManager;
import biz.renvania.ffplayerlibx.materials.base.CompositeMaterial;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.mementos.materials.CanvasFrameMaterialMeo;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

import drawing.CanvasDrawer;
import app.player.GlobalConfig;
import preview.PreviewCanvasDrawer;
import util.DensityUtil;
import mobi.alriro.ffplayerlib.frame.AntMoveHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.BatHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.BoneHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.Close2ScreenFramePart;
import mobi.alriro.ffplayerlib.frame.CloseScreenFramePart;
import mobi.alriro.ffplayerlib.frame.DropGifFramePart;
import mobi.alriro.ffplayerlib.frame.Easter02FramePart;
import mobi.alriro.ffplayerlib.frame.Easter03FramePart;
import mobi.alriro.ffplayerlib.frame.Easter05FramePart;
import mobi.alriro.ffplayerlib.frame.FilmScreenFramePart;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.frame.GhostHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.GifFramePart;
import mobi.alriro.ffplayerlib.frame.HWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.LoveFramePart;
import mobi.alriro.ffplayerlib.frame.MonochGifFramePart;
import mobi.alriro.ffplayerlib.frame.Open2ScreenFramePart;
import mobi.alriro.ffplayerlib.frame.OpenScreenFramePart;
import mobi.alriro.ffplayerlib.frame.PumpkinHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.SkullHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.SpiderHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.SpiderMoveHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.WitchHWMaskFramePart;

/**
 * 描述:  Canvas  Frame 素材
 */
public class CanvasFrameMaterial extends CompositeMaterial {

    /**
     * Uses the CLEAR transfer mode, so drawing with it erases every pixel it covers to
     * transparent.
     */
    private Paint paint;
    /**
     * Chosen by createFramePart from the frame path; it is null when no branch matches, and then
     * drawFrame only clears the canvas.
     */
    private FramePart framePart;
    //播放时间
    private long playTime;

    /**
     * Target size handed to every FramePart constructor and kept in the memento so a restore can
     * rebuild the part at the same size.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Null until initFrame or onRestoreFromMemento runs; onUpdatePlayTime dereferences it, so one
     * of them must come first.
     */
    private CanvasDrawer drawer;

    public CanvasFrameMaterial() {
        super();
        paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

    }

    @Override
    public CanvasFrameMaterial splitByTime(long timeSplit) {
        // Narrows the inherited result to this type so callers get a CanvasFrameMaterial without
        // casting.
        return (CanvasFrameMaterial) super.splitByTime(timeSplit);
    }

    @Override
    public CanvasFrameMaterial clone() {
        return (CanvasFrameMaterial) super.clone();
    }

    /**
     * 创建一个素材
     *
     * @return 创建的素材
     */
    @Override
    protected Material instanceCloneMaterial() {
        return new CanvasFrameMaterial();
    }

    @Override
    protected void onAcceptAction(MaterialVisitor materialVisitor) {
        materialVisitor.onCanvasFrameMaterial(this);
    }

    @Override
    protected void onIniMaterial() {

    }

    /**
     * 创建素材里面部件的备忘录
     *
     * @return 创建在部件的备忘录
     */
    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new CanvasFrameMaterialMeo();
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {
        super.onCreateMemento(materialPartMeo);
        // A memento of another type is left with only what the superclass wrote.
        if (!(materialPartMeo instanceof CanvasFrameMaterialMeo)) {
            return;
        }
        CanvasFrameMaterialMeo meo = (CanvasFrameMaterialMeo) materialPartMeo;
        // With no frame part, no path is written, so restoring this memento leaves framePart
        // unset.
        if (framePart != null) {
            meo.setFramePath(framePart.getPath());
        }
        meo.setPlayTime(playTime);
        meo.setViewWidth(viewWidth);
        meo.setViewHeight(viewHeight);
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo materialPartMeo) {
        super.onRestoreFromMemento(materialPartMeo);
        if (!(materialPartMeo instanceof CanvasFrameMaterialMeo)) {
            return;
        }
        CanvasFrameMaterialMeo meo = (CanvasFrameMaterialMeo) materialPartMeo;
        // Sizes are restored before createFramePart below, which reads viewWidth and viewHeight
        // for the new part; reversing the order would build the part at the old or zero size.
        playTime = meo.getPlayTime();
        viewHeight = meo.getViewHeight();
        viewWidth = meo.getViewWidth();


        //初始的边框
        drawer = new PreviewCanvasDrawer(()->getDrawOrigin());
        // The drawer calls back into drawFrame, which reads the playTime and framePart fields at
        // draw time rather than values captured here.
        drawer.setDrawCallback((Canvas canvas) -> {drawFrame(canvas);});

        String path = meo.getFramePath();
        // A null or empty path keeps whatever framePart already held.
        if (!TextUtils.isEmpty(path)) {
            framePart = createFramePart(path);
        }
    }

    @Override
    protected void onChangedChildCount() {

    }

    @Override
    protected void onChangedMaterialsCount() {

    }

    @Override
    protected void onUpdatePlayTime(PlayOptions playOptions) {
        playTime = playOptions.getPlayTime();
        // Forwards the absolute play time; this throws if neither initFrame nor a restore has
        // created the drawer yet.
        drawer.updateTimestamp(playTime);
    }

    @Override
    protected void onClone(Material m) {
        super.onClone(m);
        if (!(m instanceof CanvasFrameMaterial)) {
            return;
        }
        CanvasFrameMaterial cloneMaterial = (CanvasFrameMaterial) m;
        if (framePart != null) {
            // Builds a fresh FramePart and drawer on the copy from the same path and sizes instead
            // of sharing this instance's part; without a frame part the copy gets none.
            cloneMaterial.initFrame(framePart.getPath(), viewWidth, viewHeight);
        }
    }


    /**
     * 画出特效的相框
     *
     * @param canvas
     */
    public void drawFrame(Canvas canvas) {
        // Wipes the whole canvas to transparent first, so pixels from the previous frame never
        // show under the new one.
        canvas.drawPaint(paint);

        if (framePart != null) {
            // Passes the absolute playTime; the part already received the start and end times when
            // it was built.
            framePart.draw(canvas, playTime);
        }
    }


    public FramePart getFramePart() {
        return framePart;
    }

    private FramePart createFramePart(String path) {
        if (path == null) {
            return null;
        }
        // Density and the global context are read once and given to the constructors below; only
        // the webp-based parts also take the context and the path.
        int density = DensityUtil.getDensity(GlobalConfig.context);
        FramePart framePart = null;
        Context context = GlobalConfig.context;
        // Branch order matters: the specific webp names must be tested before the generic .webp
        // check, which would otherwise claim them. For example, a path ending in 12.webp fails the
        // first two tests and becomes a DropGifFramePart, while one ending in 20.webp falls
        // through to GifFramePart.
        if (path.contains("15.webp")) {
            framePart = new LoveFramePart(density, context, path, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (path.contains("11.webp")) {
            framePart = new MonochGifFramePart(density, context, path, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (path.contains("12.webp") || path.contains("13.webp")) {
            framePart = new DropGifFramePart(density, context, path, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (path.contains(".webp")) {
            framePart = new GifFramePart(density, context, path, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (path.contains("close_screen")) {
            framePart = new CloseScreenFramePart(density, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (path.contains("film_screen")) {
            framePart = new FilmScreenFramePart(density, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (path.contains("close2_screen")) {
            framePart = new Close2ScreenFramePart(density, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (path.contains("open_screen")) {
            framePart = new OpenScreenFramePart(density, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (path.contains("open2_screen")) {
            framePart = new Open2ScreenFramePart(density, getStartTime(), getEndTime(), viewWidth, viewHeight);
            // Halloween
        } else if (path.contains("hw_01")) {
            framePart = new HWMaskFramePart(density, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (path.contains("hw_02")) {
            framePart = new BatHWMaskFramePart(density, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (path.contains("hw_03")) {
            framePart = new SkullHWMaskFramePart(density, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (path.contains("hw_04")) {
            framePart = new SpiderHWMaskFramePart(density, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (path.contains("hw_05")) {
            framePart = new PumpkinHWMaskFramePart(density, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (path.contains("hw_06")) {
            framePart = new BoneHWMaskFramePart(density, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (path.contains("hw_07")) {
            framePart = new SpiderMoveHWMaskFramePart(density, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (path.contains("hw_08")) {
            framePart = new AntMoveHWMaskFramePart(density, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (path.contains("hw_09")) {
            framePart = new WitchHWMaskFramePart(density, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (path.contains("hw_10")) {
            framePart = new GhostHWMaskFramePart(density, getStartTime(), getEndTime(), viewWidth, viewHeight);
            // easter
        } else if (path.contains("easter02")) {
            framePart = new Easter02FramePart(density, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (path.contains("easter03")) {
            framePart = new Easter03FramePart(density, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (path.contains("easter05")) {
            framePart = new Easter05FramePart(density, getStartTime(), getEndTime(), viewWidth, viewHeight);
        }
        // The path is stored on the part so onCreateMemento and onClone can read it back with
        // getPath.
        if (framePart != null) {
            framePart.setPath(path);
        }

        return framePart;

    }

    @Override
    protected void onMove(long moveStartTime) {
        super.onMove(moveStartTime);
        // Shifts the frame part by the same start time so its animation follows the material along
        // the timeline.
        if (framePart != null) {
            framePart.move(moveStartTime);
        }
    }

    @Override
    protected void onSetStartTime(long startTime) {
        super.onSetStartTime(startTime);
        // Keeps the frame part's window in step with the material's start; the end time is
        // forwarded the same way below.
        if (framePart != null) {
            framePart.setStartTime(startTime);
        }
    }

    @Override
    protected void onSetEndTime(long endTime) {
        super.onSetEndTime(endTime);
        if (framePart != null) {
            framePart.setEndTime(endTime);
        }
    }

    /**
     * Records the view size, builds the drawer, then the frame part; the size must be set first
     * because createFramePart reads it. Calling it again replaces both the drawer and the part.
     */
    public void initFrame(String path, int viewWidth, int viewHeight) {

        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        //初始的边框

        drawer = new PreviewCanvasDrawer(() -> getDrawPoint());
        drawer.setDrawCallback((Canvas canvas) -> {drawFrame(canvas);});

        framePart = createFramePart(path);
    }

    public CanvasDrawer getDrawer() {
        return drawer;
    }

    /**
     * Both origin helpers return the current preview size from the PreviewSizeManager singleton,
     * read anew each time the drawer asks.
     */
    private static Point getDrawPoint() {
        return PreviewSizeManager.getInstance().getSize();
    }

    private static Point getDrawOrigin() {
        return PreviewSizeManager.getInstance().getSize();
    }
}

/*
 * Composites a tree of materials into one preview image. It acts as a visitor whose callbacks
 * render each node into cached offscreen GL frames and pass them up through a FIFO queue. Leaf
 * callbacks enqueue a frame, and wrapper callbacks drain the queue, treat its last entry as their
 * own content, and either draw it into displayTarget or enqueue a new frame. Canvas-backed content
 * waits in an active slot that drawSlot flushes before other drawing reaches the display.
 * resetForVisit must run before each traversal to drop leftover frames and recycle slots that no
 * callback asked for; renderFrame then puts mainFrame on screen.
 */
package biz.renvania.ffplayerlibx.view;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import app.material.CanvasFrameMaterial;
import app.material.MaterialBase;
import app.material.ColorMaterial;
import app.material.CoverMaterial;
import app.material.FilterMaterial;
import app.material.ReplicaMaterial;
import app.material.RootMaterial;
import app.material.TextMaterial;
import app.material.TextureMaterial;
import app.material.VideoLayerMaterial;
import app.material.VideoTransitionMaterial;
import app.material.wrapper.BgWrapperMaterial;
import app.material.wrapper.BlendWrapperMaterial;
import app.material.wrapper.PipWrapperMaterial;
import app.material.wrapper.TextWrapperMaterial;
import app.decor.ChromaKeyDecor;
import app.decor.MaskDecor;
import app.decor.ShapeDecor;
import app.mask.MaskBrush;
import app.shape.MediaRect;
import app.shape.ShapeStyle;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.PreviewSizeManager;
import biz.renvania.ffplayerlibx.materials.base.DefaultMaterialVisitor;
import biz.renvania.ffplayerlibx.graphics.primitive.programs.GLBlendMode;
import biz.renvania.ffplayerlibx.graphics.utils.Vertex2d;
import biz.renvania.ffplayerlibx.graphics.utils.Vertex3d;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.medias.base.GlMediaSource;
import biz.renvania.ffplayerlibx.medias.base.MediaPart2;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.base.MediaSource;

import animation.AnimationApplier;
import animation.AnimationMaterial;
import animation.DirectKeyframeHandler;
import animation.OffsetTransform;
import animation.PathKeyframeHandler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import geometry.Shape;

import canvas.GLFrameSource;
import canvas.GLRenderer;
import canvas.GLCanvas;
import canvas.GLTextureFrame;

import draw.FilterSource;
import draw.ClipFilter;
import draw.DrawOptions;
import draw.FrameSource;

import gl.GlTexture;
import texture.GlCanvasTexture;
import gles.GlResourceManager;
import gl.FboPool;
import texture.GlImageTexture;
import gl.FrameBuffer;

import geometry.RectShape;
import geometry.MatrixTransform;
import geometry.FitParams;
import graphics.FillType;

import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageTransitionFilter;

import parts.TextureMediaPart;

import app.media.TrimmableMedia;

import app.media.pool.FrameRenderer;

import layout.LaceMaterial;
import layout.LayoutMaterial;
import layout.SpaceMaterial;

/**
 * Most callbacks return at once when destroyed or paused is set. Slots outlive a single visit and
 * are found by a string key. A material therefore keeps its GL frame, pipe and texture wrapper
 * from frame to frame, but only as long as some callback asks for its slot during every visit;
 * recycleSlots frees the rest.
 */
public class MaterialViewRenderer extends DefaultMaterialVisitor {

    // 渲染通道槽
    static class RenderSlot {
        // 材质
        FrameSource material;
        // 帧
        GLFrameSource frame;
        // 管道
        ClipFilter pipe;
        // 模式
        String mode;
        /**
         * Lookup key used by slotForKey. It is a material id, or a composite such as the style's
         * material id plus "_mask", so one material can own several independent slots.
         */
        String key;

        public RenderSlot(String key) {
            this.key = key;
        }

        /**
         * 释放
         */
        public void releaseSlot() {
            // The frame and the pipe are always freed. The material is released only when it wraps
            // a GlCanvasTexture; for any other texture the reference is just dropped. This matters
            // because onReplicaMaterial and the motion-blur branch store another slot's frame in
            // material.
            if (frame != null) {
                frame.release();
            }
            if (pipe != null) {
                pipe.destroy();
            }
            if (material != null && material.getTexture() instanceof GlCanvasTexture) {
                material.release();
            }
            // Nulling all three fields lets bindSlot's slot.frame check and refreshSlotSize's
            // canvas == null check see the slot as empty, so both rebuild it.
            material = null;
            frame = null;
            pipe = null;

        }
    }

    /**
     * Frames made by child callbacks and waiting for a parent. drainPending removes them in
     * insertion order, so the last element is the most recently produced frame. Wrappers treat
     * that frame as their content and usually put the earlier ones back in the same order.
     */
    private final LinkedList<FrameSource> pendingNodes = new LinkedList<>();

    /**
     * Frames filled by onBgWrapper during the current visit. onVideoLayerMaterial reads them;
     * resetForVisit releases and clears them before the next visit.
     */
    private final ArrayList<FrameSource> backgroundNodes = new ArrayList<>();

    /**
     * Flushes the active slot with no blending. Callers pass NORMAL and 1f before any other
     * drawing to displayTarget, so that canvas content left pending by prepareSlot lands beneath
     * later layers and not above them.
     */
    private void drawSlot(ClipFilter pipe, GLBlendMode blendMode, float alpha) {
        drawSlotEffect(pipe, blendMode, alpha, null);
    }

    /**
     * Does nothing without an active slot or pipe. Otherwise it redraws the slot's canvas texture
     * into the slot frame, runs r, and composites that frame into pipe with the given blend mode.
     * It then clears activeSlot, so a second flush in a row is a no-op.
     */
    private void drawSlotEffect(ClipFilter pipe, GLBlendMode blendMode, float alpha, Runnable r) {
        if (isSlotEmpty()) {
            return;
        }
        // Clearing to transparent first stops pixels from the previous frame from surviving where
        // the canvas content is transparent.
        activeSlot.pipe.clear(0f, 0f, 0f, 0f);
        activeSlot.pipe.drawFrame(activeSlot.material);
        // 执行自定义绘制
        if (r != null) {
            r.run();
        }
        FrameSource f = activeSlot.frame;
        DrawOptions params = new DrawOptions();
        params.setBlendMode(blendMode);
        // With NORMAL blending the alpha argument is ignored. Only blended draws carry it to the
        // shader options.
        if (blendMode != GLBlendMode.NORMAL) { // 存在混合模式
            params.setAlpha(alpha);
        }
        float[] prev = null;
        // For blended draws the stored transform is pre-multiplied by a y-flip, det =
        // scale(1,-1,1) × prev. The flip therefore acts after the frame's own transform, so a
        // point that prev maps to y = 0.5 ends at y = -0.5. onBlandWrapper, onPIPWrapper,
        // onMaskDecor and onShapeDecor repeat this flip for their blended or masked draws.
        if (params.getBlendMode() != GLBlendMode.NORMAL) {
            prev = f.getTransform();
            float[] ydown = new float[16];
            float[] det = new float[16];
            Matrix.setIdentityM(ydown, 0);
            Matrix.setIdentityM(det, 0);
            Matrix.scaleM(ydown, 0, 1, -1, 1);
            Matrix.multiplyMM(det, 0, ydown, 0, prev, 0);
            f.setTransform(det);
        }
        pipe.drawFrame(f, params);
        // Putting the original matrix back keeps the flip from piling up on a slot frame that is
        // reused in the next visit.
        if (prev != null) {
            f.setTransform(prev);
        }
        activeSlot = null;
    }

    /**
     * Uses the renderer's full-preview baseShape as the reference shape, with no rotation
     * inversion.
     */
    private void drawMaterial(Material material, GlCanvasTexture glCanvasTexture, float alpha) {
        drawMaterialFrame(baseShape, material, glCanvasTexture, alpha, false);
    }

    /**
     * prepareSlot locks the canvas and makes it the active slot. Between save and restoreToCount
     * the Canvas is mapped from baseShape units to canvas pixels, then moved, rotated and scaled
     * by the material's transform. The alpha is pushed to the media's renderer before the canvas
     * is unlocked. Restoring to the saved count keeps these transforms out of the next use of the
     * same Canvas. Every call in this class passes invert as false.
     */
    private void drawMaterialFrame(Shape baseShape, Material material, GlCanvasTexture glCanvasTexture, float alpha, boolean invert) {
        prepareSlot(material, glCanvasTexture);
        Canvas c = glCanvasTexture.getCanvas();
        int resumeCount = 0;
        if (c != null) {
            resumeCount = c.save();
            if (material.getParent() == null) {
                return;
            }
            float drawWidth = c.getWidth();
            float drawHeight = c.getHeight();
            // filterSize is what Shape.fitRatio gives for the canvas size. scaleX and scaleY map
            // baseShape units onto those fitted units.
            PointF filterSize = Shape.fitRatio(c.getWidth(), c.getHeight());
            float filterWidth = filterSize.x;
            float filterHeight = filterSize.y;
            float filterAspect = baseShape.getWidth() / baseShape.getHeight();
            // 按形状比例适配画布
            float surfaceWidth = drawWidth;
            float surfaceHeight = drawHeight;
            float targetSurfaceAspect = drawWidth / drawHeight;
            // Letterboxes baseShape's aspect into the canvas. For a 1000x500 canvas (aspect 2) and
            // a 720x1280 baseShape (aspect 0.5625), 2 > 0.5625, so surfaceWidth = 500 × 0.5625 =
            // 281.25 and the height stays 500. The shifts are then (281.25 - 1000) / 2 = -359.375
            // and 0.
            if (targetSurfaceAspect > filterAspect) {
                surfaceWidth = surfaceHeight * filterAspect;
            } else {
                surfaceHeight = surfaceWidth / filterAspect;
            }
            float surfaceXShift = (surfaceWidth - drawWidth) / 2.0f;
            float surfaceYShift = (surfaceHeight - drawHeight) / 2.0f;
            float scaleX = filterWidth / baseShape.getWidth();
            float scaleY = filterHeight / baseShape.getHeight();
            // Converts material-space translation into canvas pixels through the ratio of the
            // longest sides. If the canvas is 1000x500 and the fitted size were 500x250, the ratio
            // is 2, and a translation of (10, 5) moves the canvas by (20, 10).
            float sizeZoomRatio = Math.max(drawWidth, drawHeight) / Math.max(filterWidth, filterHeight);
            c.scale(scaleX, scaleY);
            c.translate(surfaceXShift, surfaceYShift);
            final MatrixTransform matrix = material.getTransform();
            OffsetTransform offset = matrix.getOffsetTransform();
            // The offset transform's apply methods combine its own offsets with the matrix's
            // stored translation, scale and rotation. The canvas uses the combined values, not the
            // raw ones.
            float[] stepTrans = offset.applyTranslate(matrix.getTranslation());
            float[] stepScale = offset.applyScale(matrix.getScale());
            float stepRotate = offset.applyRotate(matrix.getRotation());
            c.translate(stepTrans[0] * sizeZoomRatio, stepTrans[1] * sizeZoomRatio);
            float actualCentreX = drawWidth / 2.0f;
            float actualCentreY = drawHeight / 2.0f;
            // Rotation and scale both pivot on the canvas centre. invert only mirrors the rotation
            // direction and leaves scale and translation unchanged.
            if (invert) {
                c.rotate(-stepRotate, actualCentreX, actualCentreY);
            } else {
                c.rotate(stepRotate, actualCentreX, actualCentreY);
            }
            c.scale(stepScale[0], stepScale[1], actualCentreX, actualCentreY);
        }
        // applyMediaAlpha truncates alpha × 255 to an int, so 0.5 becomes 127 and 1 becomes 255.
        applyMediaAlpha(material, alpha);
        glCanvasTexture.unlockCanvas();
        if (c != null) {
            c.restoreToCount(resumeCount);
        }
    }

    /**
     * Returns a texture only when the material's media part has a source part that is a
     * TextureMediaPart whose GL texture is a GlCanvasTexture. Otherwise it returns null. A
     * non-null result sends callers down the canvas path; onTextureMaterial, for example, returns
     * early and leaves such content to its wrapper.
     */
    private GlCanvasTexture resolveMaterialSource(Material material) {
        MediaPart2 mediaPart = material.getMediaPart();
        if (mediaPart == null) {
            return null;
        }
        MediaPart2 part = mediaPart.getSourcePart();
        if (part instanceof TextureMediaPart) {
            GlTexture glTexture = ((TextureMediaPart) part).getMediaSource().getGlTexture();
            if (glTexture instanceof GlCanvasTexture) {
                return (GlCanvasTexture) glTexture;
            }
        }
        return null;
    }

    /**
     * True when any direct child of the wrapper is an AnimationMaterial active at the current play
     * time and has a FilterMaterial child also active then. Only these two levels are searched.
     * The break leaves just the inner loop, but once true the result stays true.
     * onAnimationMaterial and onPIPWrapper both use this test to agree on which of them draws the
     * canvas content.
     */
    private boolean hasNestedFilter(PipWrapperMaterial wrapperMaterial) {
        boolean hasFilter = false;
        for (int i = 0; i < wrapperMaterial.getMaterialSize(); i++) {
            Material material = wrapperMaterial.getMaterial(i);
            if (material instanceof AnimationMaterial && material.contains(visitTime.getPlayTime())) {
                for (int j = 0; j < material.getMaterialSize(); j++) {
                    Material child = material.getMaterial(j);
                    if (child instanceof FilterMaterial && child.contains(visitTime.getPlayTime())) { // 动画内的滤镜
                        hasFilter = true;
                        break;
                    }
                }
            }
        }
        return hasFilter;
    }

    /**
     * Callbacks check this after prepareSlot, because prepareSlot can return without activating
     * anything: no texture, no parent, a locked canvas or a null surface.
     */
    private boolean isSlotEmpty() {
        return activeSlot == null || activeSlot.pipe == null;
    }

    /**
     * Reads vertex 0 as the top-left corner, vertex 1's x as the right edge and vertex 2's y as
     * the bottom. The shape needs at least three Vertex3d vertices. The two scales multiply to
     * canvasWidth / interiorWidth, the same net scale as fitCanvasToMaterial. The translate
     * between them is applied in the first scale's units, so later drawing is offset by vertex 0
     * with its y negated, plus half the fitted size.
     */
    private void fitCanvasToShape(Material material, Canvas c) {
        if (material == null || c == null) {
            return;
        }
        float canvasWidth = c.getWidth();
        float canvasHeight = c.getHeight();
        float materialWidth = material.getInteriorWidth();
        float materialHeight = material.getInteriorHeight();
        Shape materialShape = material.getShape();
        float left = ((Vertex3d) materialShape.getVertices().get(0)).getX();
        PointF filterSize = Shape.fitRatio(((Vertex3d) materialShape.getVertices().get(1)).getX() - left,
                ((Vertex3d) materialShape.getVertices().get(0)).getY() - ((Vertex3d) materialShape.getVertices().get(2)).getY());
        float filterWidth = filterSize.x;
        float filterHeight = filterSize.y;
        float scaleX = filterWidth / materialWidth;
        float scaleY = filterHeight / materialHeight;
        c.scale(scaleX, scaleY);
        Vertex2d pLT = (Vertex3d) materialShape.getVertices().get(0);
        if (pLT != null) {
            c.translate(filterWidth / 2.0f + pLT.getX(), filterHeight / 2.0f - pLT.getY());
        }
        scaleX = canvasWidth / filterWidth;
        scaleY = canvasHeight / filterHeight;
        c.scale(scaleX, scaleY);
    }

    /**
     * Scales the canvas so the material's interior size fills it. A 1080x1920 canvas and a 540x960
     * interior give a scale of (2, 2). Unlike fitCanvasToShape, this one does not test the canvas
     * for null.
     */
    private void fitCanvasToMaterial(Material material, Canvas c) {
        if (material == null) {
            return;
        }
        float canvasWidth = c.getWidth();
        float canvasHeight = c.getHeight();
        float width = material.getInteriorWidth();
        float height = material.getInteriorHeight();
        float scaleX = canvasWidth / width;
        float scaleY = canvasHeight / height;
        c.scale(scaleX, scaleY);
    }

    /**
     * Activates a slot for a canvas texture that a callback is about to draw into. It does nothing
     * without a texture or a parent. It returns with activeSlot unchanged when the canvas is
     * already locked. Because the canvas is locked here, every caller unlocks it afterwards,
     * whether or not a slot was activated.
     */
    private void prepareSlot(Material mat, GlCanvasTexture texture) {
        Material rootMaterial = mat.getParent();
        if (texture == null || rootMaterial == null) {
            return;
        }
        String type;
        Material mainMaterial = mat.getMainMaterial();
        if (mainMaterial instanceof TextureMaterial) {
            // The mode depends only on whether the main material is a TextureMaterial. Switching
            // mode flushes the pending slot first, so content of different kinds is never merged
            // into one active slot.
            type = "TEXT";
        } else {
            type = "TEXTURE";
        }
        if (activeSlot != null && !type.equals(activeSlot.mode)) {
            drawSlot(displayTarget, GLBlendMode.NORMAL, 1f);
        }

        if (!texture.isInitialized()) {
            texture.init();
        }
        if (texture.isLocked()) {
            return;
        }
        texture.lockCanvas();
        Shape surface;
        RenderSlot slot = slotFor(mat);
        // Text is sized from the parent container's shape, and every other kind from the
        // full-preview baseShape, so both kinds share one pixel mapping per container.
        if (mat.getMainMaterial() instanceof TextMaterial) {
            // 文字使用父容器的形状
            surface = rootMaterial.getShape();
        } else {
            surface = baseShape;
        }
        if (surface == null) {
            return;
        }
        // bindSlot reuses the slot's frame and pipe when it already wraps this texture. Otherwise
        // it rebuilds them at the texture's pixel size.
        bindSlot(slot, texture, surface);
        activeSlot = slot;
        activeSlot.mode = type;
    }

    /**
     * Skips materials without a media part, and sources that are not GlMediaSource or that have no
     * frame renderer. Alpha 0..1 becomes 0..255 by truncation.
     */
    private void applyMediaAlpha(Material material, float alpha) {
        if (material.getMediaPart() == null) {
            return;
        }
        MediaSource mediaSource = material.getMediaPart().getMediaSource();
        if (mediaSource instanceof GlMediaSource) {
            FrameRenderer frameRenderer = ((GlMediaSource) mediaSource).getPixelFormat();
            if (frameRenderer != null) {
                frameRenderer.setAlpha((int) (alpha * 255));
            }
        }
    }

    /**
     * 是否暂停渲染
     */
    protected boolean paused;

    /**
     * 设置是否暂停渲染
     *
     * @param paused true 暂停（跳过所有 onXxx 渲染回调），false 恢复
     */
    public void setPaused(boolean paused) {
        // Besides the callbacks, waitForDecoder also stops polling once this is set, and
        // onTextureMaterial skips its decoder wait while paused.
        this.paused = paused;
    }

    /**
     * 为 true 时显示画布跳过本次绘制，保留上一帧画面（视频帧尚未就绪时设置）。
     */
    protected boolean holdFrame;
    /**
     * Set by onTextureMaterial when content under a VideoLayerMaterial has no decoded frame yet.
     * While it is set, onBlandWrapper and onVideoLayerMaterial return before draining, so the
     * display keeps its earlier content. resetForVisit clears it.
     */
    protected boolean frameLocked;
    /**
     * When true, waitForDecoder returns at once without waiting for a frame.
     */
    protected boolean ready;
    /**
     * Set only by release. Callbacks, resetForVisit and waitForDecoder all test it, so no GL work
     * happens on freed frames.
     */
    protected boolean destroyed;

    /**
     * Frees every cached slot that slotForKey did not hand out since the last recycle. The
     * transition slots are freed only when onVideoLayerMaterial has flagged them used. Pools are
     * trimmed only if something was freed, but FboPool.recycle runs every time. Clearing usedSlots
     * at the end means each slot must be asked for again during the next visit to survive.
     */
    protected void recycleSlots() {
        List<RenderSlot> obsoleteSlots = new ArrayList<>();
        for (RenderSlot slot : slots) {
            if (!usedSlots.contains(slot)) {
                obsoleteSlots.add(slot);
            }
        }
        boolean cleaned = false;
        for (RenderSlot obsoleteSlot : obsoleteSlots) {
            if (obsoleteSlot != null) {
                obsoleteSlot.releaseSlot();
                slots.remove(obsoleteSlot);
                cleaned = true;
            }
        }
        if (transFrom.used) {
            transFrom.releaseSlot();
            cleaned = true;
        }
        if (transTo.used) {
            transTo.releaseSlot();
            cleaned = true;
        }
        if (cleaned) {
            GlResourceManager.getInstance().trim();
            FboPool.getInstance().trim();
        }
        FboPool.getInstance().recycle();
        usedSlots.clear();
    }

    @Override
    public PlayOptions getVisitTime() {
        return visitTime;
    }

    @Override
    public void onAnimationMaterial(AnimationMaterial animationMaterial) {
        if (destroyed || paused) {
            return;
        }
        if (animationMaterial.getParent() == null) {
            return;
        }
        Material parentNode = animationMaterial.getParent().getNodeFace();
        if (parentNode instanceof PipWrapperMaterial) {
            PipWrapperMaterial wrapperMaterial = (PipWrapperMaterial) parentNode;
            GlCanvasTexture gct = resolveMaterialSource(wrapperMaterial);
            if (wrapperMaterial.getContent() instanceof TextureMaterial && gct != null) {
                if (hasNestedFilter(wrapperMaterial)) {
                    drawSlot(displayTarget, GLBlendMode.NORMAL, 1f); // 将上一槽内的图形送到全局
                    drawMaterial(wrapperMaterial, gct, wrapperMaterial.getAlpha());
                    if (isSlotEmpty()) {
                        return;
                    }
                    // Does what drawSlotEffect does, but the resulting frame is enqueued instead
                    // of composited, so the nested filter can work on it in the slot's own pipe.
                    activeSlot.pipe.clear(0f, 0f, 0f, 0f);
                    activeSlot.pipe.drawFrame(activeSlot.material);
                    GLFrameSource frame = activeSlot.frame;
                    if (frame != null) {
                        enqueue(frame);
                    }
                    activeSlot = null;
                }
                return;
            }
        }
        AnimationApplier applier = animationMaterial.getApplier();
        if (applier instanceof PathKeyframeHandler) {
            RectShape viewShape = new RectShape(viewWidth, viewHeight);
            PathKeyframeHandler pathKeyframeHandler = (PathKeyframeHandler) applier;
            // The newest frame is redrawn into this slot. The older ones are re-enqueued ahead of
            // the new frame, so the queue keeps its order and still ends with this animation's
            // output.
            List<FrameSource> drained = drainPending();
            if (drained.size() > 0) {
                FrameSource preNode = drained.get(drained.size() - 1);
                RenderSlot slot = slotFor(animationMaterial);
                // The frame is created once, at canvasSize, and kept for later visits. The shape
                // is replaced on every call.
                if (slot.frame == null) {
                    slot.frame = new GLFrameSource(viewShape, canvasSize.x, canvasSize.y);
                    slot.frame.init();
                    slot.pipe = createNamedTarget(slot.frame, " animationMaterial ");
                }
                // Replaces the transform with a pure y-flip, not a composition, so the previous
                // frame is copied upright into the viewport-sized frame.
                float[] ydown0 = new float[16];
                Matrix.setIdentityM(ydown0, 0);
                Matrix.scaleM(ydown0, 0, 1, -1, 1);
                slot.frame.setTransform(ydown0);
                slot.frame.setShape(viewShape);
                slot.pipe.clear(0f, 0f, 0f, 0f);
                slot.pipe.drawFrame(preNode);
                for (int j = 0; j < drained.size() - 1; j++) {
                    FrameSource below = drained.get(j);
                    enqueue(below);
                }
                enqueue(slot.frame);
                // The fit params are reset and then aspect-corrected before they reach the slot
                // frame. Because fit is scale × translate, the translate is applied first and then
                // scaled.
                pathKeyframeHandler.getFitParams().reset();
                slot.frame.setShape(baseShape);
                float aspectRatio = this.aspectRatio;
                float[] state = pathKeyframeHandler.getFitParams().getMatrix();
                float[] fit = new float[16];
                Matrix.setIdentityM(fit, 0);
                // Portrait, e.g. a 720x1280 viewport with aspectRatio 0.5625: sx = 1 / 0.5625 ≈
                // 1.778 and tx = -(1 - 0.5625) / 2 = -0.21875, so the net x offset is about 1.778
                // × -0.21875 ≈ -0.389. Landscape 1280x720 (1.778) gives sy ≈ 1.778 and ty = -(1 -
                // 0.5625) / 2 = -0.21875.
                if (aspectRatio <= 1) {
                    float sx = 1f / aspectRatio;
                    float tx = -(1f - aspectRatio) / 2f;
                    Matrix.scaleM(fit, 0, sx, 1f, 1f);
                    Matrix.translateM(fit, 0, tx, 0f, 0f);
                } else {
                    float sy = aspectRatio;
                    float ty = -(1f - 1f / aspectRatio) / 2f;
                    Matrix.scaleM(fit, 0, 1f, sy, 1f);
                    Matrix.translateM(fit, 0, 0f, ty, 0f);
                }
                float[] fitted = new float[16];
                // The correction is multiplied in front of the fit state and written back into the
                // same array that getMatrix returned, before applyFit reads the params.
                Matrix.multiplyMM(fitted, 0, fit, 0, state, 0);
                System.arraycopy(fitted, 0, state, 0, 16);
                slot.frame.applyFit(pathKeyframeHandler.getFitParams());
            }
        } else if (applier instanceof DirectKeyframeHandler) { //运镜抖动动画
            // Only direct children are searched, and the first MOTION_BLUR filter wins. Any other
            // filter types are ignored here.
            FilterMaterial motionBlur = null;
            for (int i = 0; i < animationMaterial.getMaterialSize(); i++) {
                Material m = animationMaterial.getMaterial(i);
                if (m instanceof FilterMaterial) {
                    FilterMaterial f = (FilterMaterial) m;
                    if (f.getFilterType() == GPUFilterType.MOTION_BLUR) {  // 运镜抖动
                        motionBlur = f;
                        break;
                    }
                }
            }
            if (motionBlur != null) {
                // A zero blur strength returns before draining, so the pending frame stays in the
                // queue and the parent draws it unchanged.
                float blurRatio = motionBlur.getFilterState().scale(motionBlur.getFilterMix());
                if (blurRatio == 0) {
                    return;
                }
                List<FrameSource> drained = drainPending();
                if (drained.size() > 0) {
                    FrameSource preNode = drained.get(drained.size() - 1);
                    RenderSlot slot = slotFor(animationMaterial);
                    // 原素材分辨率
                    int originalWidth;
                    int originalHeight;
                    originalWidth = preNode.getWidth();
                    originalHeight = preNode.getHeight();
                    // The slot is rebuilt on first use or when the newest frame is a different
                    // object from the one it was built for. The new frame matches the source's
                    // pixel size.
                    if (slot.frame == null || slot.material != preNode) {
                        // 新建帧
                        if (slot.frame != null) {
                            slot.frame.release();
                        }
                        if (slot.pipe != null) {
                            slot.pipe.destroy();
                        }
                        slot.material = preNode;
                        RectShape filter = new RectShape(originalWidth, originalHeight);
                        slot.frame = new GLFrameSource(filter, originalWidth, originalHeight);
                        slot.frame.init();
                        slot.pipe = createNamedTarget(slot.frame, " animationMaterial");
                    }
                    // The slot frame takes over the source's shape, fit and transform, so the
                    // blurred copy sits where the source was. The source itself is then drawn
                    // full-rect into the slot.
                    Shape shape = preNode.getShape();
                    slot.frame.setShape(shape);
                    slot.frame.applyFit(preNode.getFitParams());
                    slot.frame.setTransform(preNode.getTransform());
                    slot.pipe.clear(0f, 0f, 0f, 0f);
                    preNode.setShape(new RectShape(originalWidth, originalHeight));
                    float[] ydown0 = new float[16];
                    Matrix.setIdentityM(ydown0, 0);
                    // The copy shrinks by 8 × blurRatio pixels across the source width. blurRatio
                    // 0.5 on a 1080-pixel source gives xRatio = 4 / 1080 ≈ 0.0037 and a scale of
                    // about 0.9963. The negative y scale flips it upright.
                    float xRatio = blurRatio * 8 / originalWidth;
                    float scaleT = 1f - xRatio;
                    Matrix.scaleM(ydown0, 0, scaleT, -scaleT, 1F);
                    preNode.setTransform(ydown0);
                    slot.pipe.drawFrame(preNode);
                    for (int j = 0; j < drained.size() - 1; j++) {
                        FrameSource below = drained.get(j);
                        enqueue(below);
                    }
                    enqueue(slot.frame);
                }
            }
        }

    }

    @Override
    public void onBgWrapper(BgWrapperMaterial bgWrapperMaterial) {
        if (destroyed || paused) {
            return;
        }
        // A color background fills its own full-canvas slot with an opaque color and draws nothing
        // else. refreshSlotSize rebuilds the slot whenever its size differs from canvasSize.
        if (bgWrapperMaterial.getContent() instanceof ColorMaterial) {
            ColorMaterial content = (ColorMaterial) bgWrapperMaterial.getContent();
            RenderSlot slot = slotFor(bgWrapperMaterial);
            refreshSlotSize(slot);
            // 背景绘制到全画幅
            slot.frame.setShape(baseShape);
            slot.pipe.clear(content.getRedRatio(), content.getGreenRatio(), content.getBlueRatio(), 1f);
            backgroundNodes.add(slot.frame);
        } else {
            // Any other background content redraws the newest pending frame, with the wrapper's
            // shape and transform, over opaque black in a full-canvas slot. Older frames go back
            // on the queue. The source frame is released, and only the slot frame is kept in
            // backgroundNodes.
            List<FrameSource> drained = drainPending();
            if (drained.size() > 0) {
                FrameSource node;
                // Both arms pick the last drained frame; only the multi-frame arm has older frames
                // to re-enqueue.
                if (drained.size() > 1) {
                    for (int j = 0; j < drained.size() - 1; j++) {
                        FrameSource below = drained.get(j);
                        enqueue(below);
                    }
                    node = drained.get(drained.size() - 1);
                } else {
                    node = drained.get(0);
                }
                RenderSlot slot = slotFor(bgWrapperMaterial);
                refreshSlotSize(slot);
                node.setShape(bgWrapperMaterial.getShape());
                node.setTransform(bgWrapperMaterial.getTransform().getMatrix());
                // 背景绘制到全画幅
                slot.frame.setShape(baseShape);
                slot.pipe.clear(0f, 0f, 0f, 1f);
                slot.pipe.drawFrame(node);
                backgroundNodes.add(slot.frame);
                // 节点已绘制到插槽，释放
                node.release();
            }
        }
    }

    @Override
    public void onBlandWrapper(BlendWrapperMaterial blendWrapperMaterial) {
        if (destroyed || paused) {
            return;
        }
        // While frameLocked is set, the queue is left untouched, so the content waits until the
        // next visit rebuilds it.
        if (frameLocked) {
            return;
        }
        drawSlot(displayTarget, GLBlendMode.NORMAL, 1f); // 将上一槽内的图形送到全局
        List<FrameSource> drained = drainPending();
        if (drained.size() > 0) {
            FrameSource preNode = drained.get(drained.size() - 1);
            // 将混合属性应用于实际内容
            preNode.setTransform(blendWrapperMaterial.getTransform().getMatrix());
            ClipFilter to = displayTarget;
            DrawOptions params = new DrawOptions();
            params.setBlendMode(blendWrapperMaterial.getBlendMode());
            params.setAlpha(blendWrapperMaterial.getAlpha());
            if (params.getBlendMode() != GLBlendMode.NORMAL) {
                float[] prev = preNode.getTransform();
                float[] ydown = new float[16];
                float[] det = new float[16];
                Matrix.setIdentityM(ydown, 0);
                Matrix.setIdentityM(det, 0);
                Matrix.scaleM(ydown, 0, 1, -1, 1);
                Matrix.multiplyMM(det, 0, ydown, 0, prev, 0);
                preNode.setTransform(det);
            }
            to.drawFrame(preNode, params);
            preNode.release(); // 不再被下一阶段引用，释放
        }
    }

    @Override
    public void onCanvasFrameMaterial(CanvasFrameMaterial canvasFrameMaterial) {
        if (destroyed || paused) {
            return;
        }
        GlCanvasTexture canvasTexture = canvasFrameMaterial.getDrawer();
        prepareSlot(canvasFrameMaterial, canvasTexture);
        canvasTexture.unlockCanvas();
    }

    @Override
    public void onChromaKeyDecor(ChromaKeyDecor chromaKeyDecor) {
        if (destroyed || paused) {
            return;
        }
        // Applies only when the decor sits on a picture-in-picture wrapper with a canvas-backed
        // source. The pending slot is flushed first so it does not pick up the chroma-key result.
        Material face = chromaKeyDecor.getNodeFace();
        if (face instanceof PipWrapperMaterial) {
            PipWrapperMaterial pipWrapper = (PipWrapperMaterial) face;
            GlCanvasTexture source = resolveMaterialSource(pipWrapper);
            if (source != null) {
                drawSlot(displayTarget, GLBlendMode.NORMAL, 1f);
                Runnable pre = null;
                // takePendingTask hands the task over to this callback, so it runs in only one
                // place per visit.
                if (chromaKeyDecor.getMainMaterial() instanceof TextureMaterial) {
                    TextureMaterial tm = (TextureMaterial) chromaKeyDecor.getMainMaterial();
                    pre = tm.takePendingTask();
                }
                if (pre != null) {
                    // With a pending task, the canvas is first laid out in the decor's own shape
                    // and drawn into the slot, and the task runs against that result. drawMaterial
                    // then lays it out again in the preview shape for the frame that is enqueued.
                    drawMaterialFrame(chromaKeyDecor.getShape(), chromaKeyDecor, source, 1, false);
                    if (isSlotEmpty()) {
                        return;
                    }
                    activeSlot.pipe.clear(0f, 0f, 0f, 0f);
                    activeSlot.pipe.drawFrame(activeSlot.material);
                    pre.run();
                }
                drawMaterial(chromaKeyDecor, source, 1);
                if (isSlotEmpty()) {
                    return;
                }

                activeSlot.pipe.clear(0f, 0f, 0f, 0f);
                activeSlot.pipe.drawFrame(activeSlot.material);
                // The slot frame is enqueued instead of displayed, so the parent wrapper applies
                // the transform and blending.
                GLFrameSource frame = activeSlot.frame;
                if (frame != null) {
                    enqueue(frame);
                }
                activeSlot = null;
            }
        }
    }

    @Override
    public void onCollageMaterial(MaterialBase collageMaterial) {

    }

    @Override
    public void onCoverMaterial(CoverMaterial coverMaterial) {
        if (destroyed || paused) {
            return;
        }
        // Covers are drawn only during precise visits, and the inner decoder wait always takes its
        // precise arm. The final draw clears the display to opaque black, so the cover replaces
        // everything composited before it. It also draws straight to the display instead of
        // enqueuing a frame.
        if (visitTime.isPrecise()) {
            Shape shape = coverMaterial.getShape();
            if (shape == null) {
                return;
            }
            TextureMediaPart mediaPart = coverMaterial.getTexturePart();
            if (mediaPart == null) {
                return;
            }
            GlMediaSource mediaSource = mediaPart.getMediaSource();
            GlTexture glTexture = mediaSource.getGlTexture();
            if (glTexture == null) {
                return;
            }
            // Trimmable sources get the part's source time range before the texture is first
            // initialised.
            if (mediaSource instanceof TrimmableMedia) {
                TrimmableMedia m = (TrimmableMedia) mediaSource;
                m.setCropStart(mediaPart.getStartSourceTime());
                m.setCropEnd(mediaPart.getEndSourceTime());
                m.applyCrop();
            }
            if (!glTexture.isInitialized()) {
                glTexture.init();
            }
            MediaPart2 part = mediaPart.getSourcePart();
            if (part != null) {
                long mediaPartDuration = part.getDuration();
                if (mediaPartDuration > 0) {
                    if (visitTime.isPrecise()) {
                        waitForDecoder(mediaSource, 6000);
                    } else if (!visitTime.isReverse()) {
                        if (glTexture.getFrameIndex() != -1 && glTexture.getFrameTime() == -1) {
                            holdFrame = true;
                            return;
                        }
                    }
                }
            }
            final MatrixTransform matrix = coverMaterial.getTransform();
            FitParams fitParams = coverMaterial.getFitParams();
            RenderSlot slot = slotFor(coverMaterial);
            bindSlot(slot, glTexture, shape);
            slot.frame.setShape(shape);
            slot.frame.applyFit(fitParams);
            slot.frame.setTransform(matrix.getMatrix());
            slot.pipe.clear(0f, 0f, 0f, 0f);
            // 绘制到本地槽
            slot.pipe.drawFrame(slot.material);
            // 展示到全局
            displayTarget.clear(0f, 0f, 0f, 1f);
            displayTarget.drawFrame(slot.frame);
        }
    }

    @Override
    public void onFilterMaterial(FilterMaterial filterMaterial) {
        if (destroyed || paused) {
            return;
        }
        if (filterMaterial.getParent() == null) {
            return;
        }
        drawSlot(displayTarget, GLBlendMode.NORMAL, 1f); // 将上一槽内的图形送到全局
        List<FrameSource> drained = drainPending();
        for (FrameSource below : drained) {
            enqueue(below);
        }
        ClipFilter pipe = null;
        if (drained.size() > 0) {
            FrameSource preNode = drained.get(drained.size() - 1);
            pipe = findTargetOf(preNode);
        } else if (filterMaterial.getParent() instanceof RootMaterial) {
            pipe = displayTarget;
        }
        if (pipe != null) {
            filterMaterial.applyFilter(pipe, filterPipe);
        }
    }

    @Override
    public void onLaceMaterial(LaceMaterial laceMaterial) {
        if (destroyed || paused) {
            return;
        }
        throw null;
    }

    @Override
    public void onLayoutMaterial(LayoutMaterial layoutMaterial) {
        if (destroyed || paused) {
            return;
        }
        throw null;
    }

    @Override
    public void onMaskDecor(MaskDecor deco) {
        if (destroyed || paused) {
            return;
        }
        boolean isDecorContent = deco.getTarget() instanceof ShapeDecor;

        boolean isText = deco.getMainMaterial() instanceof TextMaterial;
        if (!isDecorContent) {
            RenderSlot contentSlot;
            if (isText) {
                // Text content is redrawn into its own slot using the parent's shape. The slot is
                // detached from activeSlot, so a later flush will not draw it to the display a
                // second time.
                TextMaterial tm = (TextMaterial) deco.getMainMaterial();
                drawSlot(displayTarget, GLBlendMode.NORMAL, 1f); // 将上一槽内的图形送到全局
                GlCanvasTexture glCanvasTexture = tm.getShapeData();
                prepareSlot(tm, glCanvasTexture);
                glCanvasTexture.unlockCanvas();
                if (isSlotEmpty()) {
                    return;
                }
                contentSlot = activeSlot;
                activeSlot = null;

                contentSlot.pipe.clear(0f, 0f, 0f, 0f);
                if (deco.getParent() != null) {
                    Shape cs = deco.getParent().getShape();
                    contentSlot.frame.setShape(cs);
                }
                contentSlot.pipe.drawFrame(contentSlot.material);
            } else {
                drawSlot(displayTarget, GLBlendMode.NORMAL, 1f); // 将上一槽内的图形送到全局
                activeSlot = null;

                contentSlot = null;
                // Non-text content comes from a canvas-backed source under a "_c2d" key, so it
                // keeps a slot apart from the mask slot keyed by the decor id. A locked canvas
                // leaves contentSlot null and nothing is enqueued.
                GlCanvasTexture gct = resolveMaterialSource(deco);
                if (gct != null) {
                    if (!gct.isInitialized()) {
                        gct.init();
                    }
                    if (!gct.isLocked()) {
                        gct.lockCanvas();
                        contentSlot = slotForKey(deco.hashCode() + "_c2d");
                        bindSlot(contentSlot, gct, deco.getShape());
                        gct.unlockCanvas();
                        contentSlot.pipe.clear(0f, 0f, 0f, 0f);
                        contentSlot.pipe.drawFrame(contentSlot.material);
                    }
                }
            }
            if (contentSlot != null) {
                enqueue(contentSlot.frame);
            }
        }

        List<FrameSource> drained = drainPending();
        for (FrameSource below : drained) {
            enqueue(below);
        }
        FrameSource preNode = null;
        ClipFilter pipe = null;
        if (drained.size() > 0) {
            preNode = drained.get(drained.size() - 1);
            pipe = findTargetOf(preNode);
        }
        boolean mask = false;
        // With no pending content, the mask applies to everything composited so far. The flush
        // first makes sure mainFrame holds all of it, and mask = true later skips the y-flip.
        if (preNode == null) {
            drawSlot(displayTarget, GLBlendMode.NORMAL, 1f); // 将上一槽内的图形送到全局
            mask = true;
            preNode = mainFrame;
            pipe = displayTarget;
        }
        if (pipe != null) {
            MaskBrush maskBrush = deco.getMaskBrush();
            float[] prev = null;
            GLFrameSource crop = null;
            ClipFilter target;
            // Brushes other than MASK work on a copy kept in a slot keyed by the decor's string
            // form plus "clone". The copy is rebuilt whenever the source frame changes, at that
            // frame's pixel size; the local baseShape here is that size and is not the
            // preview-wide field.
            if (maskBrush.getBrushType() != MaskBrush.BrushType.MASK) {
                // 复制一份当前画面，在副本上应用蒙板画笔
                prev = preNode.getTransform();
                RenderSlot s = slotForKey(deco + "clone");
                if (s.material == null || s.material != preNode) {
                    s.material = preNode;
                    int width = preNode.getWidth();
                    int height = preNode.getHeight();
                    RectShape baseShape = new RectShape(width, height);
                    s.frame = new GLFrameSource(baseShape, width, height);
                    s.frame.init();
                    s.pipe = createNamedTarget(s.frame, " replica material ");
                }
                crop = s.frame;
                s.pipe.clear(0f, 0f, 0f, 0f);
                float[] up = new float[16];
                Matrix.setIdentityM(up, 0);
                // The source is drawn with an identity transform so the copy is aligned pixel for
                // pixel; prev restores its transform at the end.
                preNode.setTransform(up);
                s.pipe.drawFrame(preNode);
                maskBrush.applyTo(s.pipe, filterPipe);
                target = s.pipe;
            } else {
                target = pipe;
            }

            GlCanvasTexture textureDrawer = deco.getMaskDrawer();
            if (!textureDrawer.isInitialized()) {
                textureDrawer.init();
            }
            RenderSlot s = slotFor(deco);
            Shape shape = deco.getShape();
            if (shape == null) {
                return;
            }

            // The mask canvas is redrawn only when the slot was rebuilt, the drawer is
            // uninitialised, or it reports dirty. A locked canvas skips the re-fit, but the slot
            // is still redrawn.
            boolean bound = bindSlot(s, textureDrawer, shape);
            if (bound || !textureDrawer.isInitialized() || textureDrawer.isDirty()) {
                if (!textureDrawer.isLocked()) {
                    textureDrawer.lockCanvas();
                    // Text masks without a shape target map the interior size straight onto the
                    // canvas. Every other case goes through the shape vertices.
                    if (isDecorContent || !isText) {
                        fitCanvasToShape(deco, textureDrawer.getCanvas());
                    } else {
                        fitCanvasToMaterial(deco, textureDrawer.getCanvas());
                    }
                    textureDrawer.unlockCanvas();
                }
                s.pipe.clear(0f, 0f, 0f, 0f);
                // 绘制本槽
                s.pipe.drawFrame(s.material);
            }
            s.frame.setShape(shape);
            if (!isDecorContent && isText) {
                s.frame.setTransform(deco.getTransform().getMatrix());
            }
            float[] ydown = null;
            // The y-flip is applied only when drawing onto a copy, because copies are drawn with
            // identity orientation, unlike display content.
            if (!mask && maskBrush.getBrushType() != MaskBrush.BrushType.MASK) {
                ydown = s.frame.getTransform();
                float[] tmpY = new float[16];
                float[] tmpD = new float[16];
                Matrix.setIdentityM(tmpY, 0);
                Matrix.setIdentityM(tmpD, 0);
                Matrix.scaleM(tmpY, 0, 1, -1, 1);
                Matrix.multiplyMM(tmpD, 0, tmpY, 0, ydown, 0);
                s.frame.setTransform(tmpD);
            }

            DrawOptions params = new DrawOptions();
            params.setMaskMode(true);
            params.setMaskReverse(maskBrush.isReverse());
            params.setAlpha(deco.getAlpha());
            // 向管道混合写入蒙板绘制
            target.drawFrame(s.frame, params);

            if (ydown != null) {
                s.frame.setTransform(ydown);
            }
            // The brushed copy, now masked, is drawn back over the original content in its pipe.
            if (crop != null) {
                pipe.drawFrame(crop);
            }
            if (prev != null) {
                preNode.setTransform(prev);
            }
        }
    }

    @Override
    public void onPIPWrapper(PipWrapperMaterial pipWrapperMaterial) {
        if (destroyed || paused) {
            return;
        }
        // A canvas-backed texture with no active nested filter is drawn here. A blend mode or a
        // pending task forces an explicit slot draw; otherwise the canvas stays as the active slot
        // and is composited at the next flush. When there is a nested filter, onAnimationMaterial
        // has already queued that content, and this branch only flushes.
        if (pipWrapperMaterial.getContent() instanceof TextureMaterial) {
            GlCanvasTexture source = resolveMaterialSource(pipWrapperMaterial);
            if (source != null && !hasNestedFilter(pipWrapperMaterial)) {
                TextureMaterial textureMaterial = (TextureMaterial) pipWrapperMaterial.getContent();
                Runnable runnable = textureMaterial.takePendingTask();
                boolean needSlot = pipWrapperMaterial.getBlendMode() != GLBlendMode.NORMAL || runnable != null;
                if (needSlot) {
                    drawSlot(displayTarget, GLBlendMode.NORMAL, 1f); // 将上一槽内的图形送到全局
                }
                if (runnable != null) {
                    // With a pending task the canvas is laid out in the texture material's own
                    // shape with alpha 1. Without one it uses the preview shape and the wrapper's
                    // alpha.
                    drawMaterialFrame(textureMaterial.getShape(), textureMaterial, source, 1f, false);
                } else {
                    drawMaterial(pipWrapperMaterial, source, pipWrapperMaterial.getAlpha());
                }
                if (needSlot) {
                    drawSlotEffect(displayTarget, pipWrapperMaterial.getBlendMode(), pipWrapperMaterial.getAlpha(), runnable);
                }
            } else {
                drawSlot(displayTarget, GLBlendMode.NORMAL, 1f); // 将上一槽内的图形送到全局
            }
        }
        // Queued content, either a frame made by onTextureMaterial or an animation frame, is
        // composited here with the wrapper's blend mode. With a nested filter the wrapper's
        // transform and alpha are skipped, and then only the y-flip applies for blend modes.
        List<FrameSource> drained = drainPending();
        if (drained.size() > 0) {
            boolean hasFilters = pipWrapperMaterial.getContent() instanceof TextureMaterial;
            if (hasFilters && resolveMaterialSource(pipWrapperMaterial) != null) {
                hasFilters = hasNestedFilter(pipWrapperMaterial);
            } else {
                hasFilters = false;
            }
            FrameSource preNode = drained.get(drained.size() - 1);
            if (!hasFilters) {
                // 有滤镜则不需要pip本身的matrix，因为包含滤镜的matrix
                preNode.setTransform(pipWrapperMaterial.getTransform().getMatrix());
            }
            DrawOptions params = new DrawOptions();
            params.setBlendMode(pipWrapperMaterial.getBlendMode());
            if (!hasFilters) {
                params.setAlpha(pipWrapperMaterial.getAlpha());
            }
            if (params.getBlendMode() != GLBlendMode.NORMAL) { // 存在混合模式
                float[] prev = preNode.getTransform();
                float[] ydown = new float[16];
                float[] det = new float[16];
                Matrix.setIdentityM(ydown, 0);
                Matrix.setIdentityM(det, 0);
                Matrix.scaleM(ydown, 0, 1, -1, 1);
                Matrix.multiplyMM(det, 0, ydown, 0, prev, 0);
                preNode.setTransform(det);
            }
            displayTarget.drawFrame(preNode, params);
            preNode.release(); // 不再被下一阶段引用，释放
        }
    }

    @Override
    public void onReplicaMaterial(ReplicaMaterial replicaMaterial) {
        if (destroyed || paused) {
            return;
        }
        // Leaves the queue intact and adds a copy of the newest frame. It finds the cached slot
        // that made that frame and redraws that slot's source texture into a new frame shaped like
        // the replica.
        List<FrameSource> drained = drainPending();
        if (drained.size() > 0) {
            for (FrameSource below : drained) {
                enqueue(below);
            }

            FrameSource preNode = drained.get(drained.size() - 1);
            FrameSource replicaNode = null;
            for (RenderSlot slot : slots) {
                if (slot.frame == preNode) {
                    replicaNode = slot.material;
                    break;
                }
            }
            // Returns when the newest frame is not owned by a cached slot, for example a
            // transition frame, because there is no source to copy.
            if (replicaNode == null) {
                return;
            }

            RenderSlot rendererSlot = slotFor(replicaMaterial);
            if (rendererSlot.material == null || rendererSlot.material != preNode) {
                if (rendererSlot.frame != null) {
                    rendererSlot.frame.release();
                }
                if (rendererSlot.pipe != null) {
                    rendererSlot.pipe.destroy();
                }
                rendererSlot.material = preNode;
                // The copy uses the source's pixel size, so a 1920x1080 source gives a 1920x1080
                // replica frame laid out in the replica's shape.
                int replicaWidth = replicaNode.getWidth();
                int replicaHeight = replicaNode.getHeight();
                Shape materialShape = replicaMaterial.getShape();
                rendererSlot.frame = new GLFrameSource(materialShape, replicaWidth, replicaHeight);
                rendererSlot.frame.init();
                rendererSlot.pipe = createNamedTarget(rendererSlot.frame, " replica material ");
            }

            rendererSlot.pipe.clear(0f, 0f, 0f, 0f);
            rendererSlot.pipe.drawFrame(replicaNode);
            enqueue(rendererSlot.frame);
        }
    }

    @Override
    public void onShapeDecor(ShapeDecor shapeDecor) {
        if (destroyed || paused) {
            return;
        }
        Shape shape = shapeDecor.getShape();
        ShapeStyle shapeStyle = shapeDecor.getShapeStyle();
        if (shape == null || shapeStyle == null) {
            return;
        }
        // The output frame is keyed by the style's material id, not the decor's id, and is built
        // once at canvasSize. shapeChanged is true only on that first build, and then it forces
        // the viewport rectangles to be recomputed.
        RenderSlot slot = slotForKey(shapeStyle.getMaterialId() + "_decor_shape");
        boolean shapeChanged = false;
        if (slot.frame == null) {
            slot.frame = new GLFrameSource(shape, canvasSize.x, canvasSize.y);
            slot.frame.init();
            slot.pipe = createNamedTarget(slot.frame, "ShapeDecorCanvas");
            shapeChanged = true;
        }
        ClipFilter displayFrame = slot.pipe;
        slot.frame.setShape(shape);
        List<MediaRect> shapePoints = shapeDecor.getShapePoints();
        FrameSource fillFrame = null;
        int frameIndex = -1;
        int frontIndex = -1;
        FrameSource overlay = null;
        GlCanvasTexture source = resolveMaterialSource(shapeDecor);
        List<FrameSource> drained = drainPending();
        // Chooses the fill and the optional overlay. Text fills come from the text canvas slot,
        // and the overlay is the newest pending frame. Without a canvas source the newest frame is
        // the fill and the one before it the overlay. A canvas source is the fill from a "_c2d"
        // slot, with the newest frame as the overlay. The overlay is used only when the first
        // shape point has bounds.
        if (shapeDecor.getMainMaterial() instanceof TextMaterial) {
            drawSlot(displayTarget, GLBlendMode.NORMAL, 1f); // 将上一槽内的图形送到全局
            TextMaterial tm = (TextMaterial) shapeDecor.getMainMaterial();
            GlCanvasTexture gct = tm.getShapeData();
            prepareSlot(tm, gct);
            gct.unlockCanvas();
            RenderSlot textSlot = activeSlot;
            activeSlot = null;
            if (shapePoints.size() > 0 && shapePoints.get(0).getBounds() != null) {
                // An empty queue gives size - 1 = -1, which is the same as "none". With one
                // pending frame, drained.size() - 2 is also -1, so no overlay is taken.
                frameIndex = drained.size() - 1;
            }
            if (textSlot != null) {
                textSlot.pipe.clear(0f, 0f, 0f, 0f);
                float yScale = 1f;
                float[] matrix = new float[16];
                Material papa = shapeDecor.getParent();
                if (papa != null) {
                    // Stretches the text vertically by the parent's height / width. A 1080x1920
                    // parent gives about 1.778. The identity reset after the draw stops the
                    // stretch from staying on the reused material.
                    yScale = papa.getShapeHeight() / papa.getShapeWidth();
                }
                Matrix.setIdentityM(matrix, 0);
                Matrix.scaleM(matrix, 0, 1f, yScale, 1f);
                textSlot.material.setTransform(matrix);
                textSlot.pipe.drawFrame(textSlot.material);
                Matrix.setIdentityM(matrix, 0);
                textSlot.material.setTransform(matrix);

                fillFrame = textSlot.frame;
            }
        } else {
            drawSlot(displayTarget, GLBlendMode.NORMAL, 1f); // 将上一槽内的图形送到全局
            if (source == null) {
                frontIndex = drained.size() - 1;
                if (shapePoints != null && shapePoints.size() > 0 && shapePoints.get(0).getBounds() != null) {
                    frameIndex = drained.size() - 2;
                }
            } else {
                if (shapePoints.size() > 0 && shapePoints.get(0).getBounds() != null) {
                    frameIndex = drained.size() - 1;
                }
                if (!source.isInitialized()) {
                    source.init();
                }
                if (!source.isLocked()) {
                    source.lockCanvas();
                    RenderSlot textureSlot = slotForKey(shapeStyle.getMaterialId() + "_c2d");
                    bindSlot(textureSlot, source, shapeDecor.getShapePath());
                    source.unlockCanvas();
                    textureSlot.pipe.clear(0f, 0f, 0f, 0f);
                    textureSlot.pipe.drawFrame(textureSlot.material);
                    fillFrame = textureSlot.frame;
                }
            }
        }
        // The frames chosen as fill or overlay are taken out; every other frame goes back on the
        // queue in order. indexOf finds the first match, so a frame queued twice is judged by its
        // first position.
        for (FrameSource below : drained) {
            if (frontIndex != -1 && drained.indexOf(below) == frontIndex) {
                fillFrame = below;
            } else if (frameIndex != -1 && drained.indexOf(below) == frameIndex) {
                overlay = below;
            } else {
                enqueue(below);
            }
        }


        displayFrame.clear(0f, 0f, 0f, 0f);
        if (shapePoints == null) {
            return;
        }

        // The fill is drawn once per shape point with that point's matrix and a y-flip. Each draw
        // is limited by a viewport rectangle cached in texIds, so a frame can show the fill
        // several times in different places.
        for (MediaRect shapePoint : shapePoints) {
            if (fillFrame != null) {
                fillFrame.setShape(shapeDecor.getShapePath());
                float[] m = shapePoint.matrix.getMatrix();
                float[] flip_y = new float[16];
                float[] flip_mod = new float[16];
                Matrix.setIdentityM(flip_y, 0);
                Matrix.setIdentityM(flip_mod, 0);
                Matrix.scaleM(flip_y, 0, 1, -1, 1);
                Matrix.multiplyMM(flip_mod, 0, flip_y, 0, m, 0);
                fillFrame.setTransform(flip_mod);

                DrawOptions params = new DrawOptions();

                // 绘制形状所在区域
                RectF bounds = shapePoint.getBounds();
                // By operator precedence this reads shapeChanged || (texIds == null && bounds !=
                // null): a rectangle is recomputed for a new output frame, or when none is cached
                // and bounds exist.
                if (shapeChanged || shapePoint.texIds == null && bounds != null) {
                    // 计算裁剪区域
                    bounds = new RectF(bounds);
                    float rotate = shapePoint.rotation;
                    // Rotations of 90, 180 or -90 degrees take this branch; 45 does not. The
                    // bounds are rotated -90 degrees about the origin and shifted down by the
                    // interior height.
                    if (rotate != 0 && rotate % 90 == 0) {
                        android.graphics.Matrix transform = new android.graphics.Matrix();
                        transform.postRotate(-90f, 0, 0);
                        // 高度翻转
                        transform.postTranslate(0, shapeDecor.getInteriorHeight());
                        transform.mapRect(bounds);
                    }
                    // Flips y so bottom-up GL viewport rows are measured from the bottom of the
                    // interior.
                    float points[] = {
                            bounds.left, shapeDecor.getInteriorHeight() - bounds.bottom,
                            bounds.right, shapeDecor.getInteriorHeight() - bounds.top
                    };
                    android.graphics.Matrix matrix = new android.graphics.Matrix();
                    float wh = Math.max(displayFrame.getWidth(), displayFrame.getHeight());
                    // 2000 units span the longer side of the output frame. On a 1080x1920 frame r
                    // = 0.96, so bounds.left = 100 becomes 96 pixels. The aspect step then
                    // rescales the axis along which the shape's aspect differs from the frame's.
                    float r = wh / 2000f;
                    float screenAspect = displayFrame.getAspectRatio();
                    float shapeAspect = shape.getAspectRatio();
                    PointF screenRatio = Shape.fitRatio(shape.getWidth(), shape.getHeight());
                    PointF contentRatio = Shape.fitRatio(displayFrame.getWidth(), displayFrame.getHeight());
                    matrix.postScale(r, r);
                    if (shapeAspect > screenAspect) {
                        matrix.postScale(1, contentRatio.y / screenRatio.y);
                    } else {
                        matrix.postScale(contentRatio.x / screenRatio.x, 1);
                    }
                    matrix.mapPoints(points);
                    shapePoint.texIds = new int[]{
                            (int) points[0], (int) points[1],
                            (int) points[2], (int) points[3]
                    };
                }
                params.setViewport(shapePoint.texIds);
                params.setMixColor(0f, 0f, 0f, 1f);
                params.setAlpha(shapeDecor.getAlpha());
                displayFrame.drawFrame(fillFrame, params);
            }
        }
        if (overlay != null) {
            MediaRect rect = shapePoints.get(0);
            overlay.setTransform(rect.extraMatrix.getMatrix());

            DrawOptions params = new DrawOptions();
            GLBlendMode eff = rect.blendMode;
            // The overlay uses the first point's extra matrix and falls back to ADD blending when
            // no blend mode is set. It is released after drawing, because it was taken off the
            // queue.
            params.setBlendMode(eff == null ? GLBlendMode.ADD : eff);
            params.setAlpha(1);
            displayFrame.drawFrame(overlay, params);
            overlay.release();
        }

        // The optional fill layer is drawn in mask mode over the fills, and it is redrawn only
        // when it is rebound or dirty.
        GlCanvasTexture mask = shapeStyle.getFillLayer();
        if (mask != null) {
            if (!mask.isInitialized()) {
                mask.init();
            }
            RenderSlot mslot = slotForKey(shapeStyle.getMaterialId() + "_mask");

            boolean bound = bindSlot(mslot, mask, shape);
            if (bound || !mask.isInitialized() || mask.isDirty()) {
                if (!mask.isLocked()) {
                    mask.lockCanvas();
                    fitCanvasToShape(shapeDecor, mask.getCanvas());
                    mask.unlockCanvas();
                }
                mslot.pipe.clear(0f, 0f, 0f, 0f);
                // 绘制
                mslot.pipe.drawFrame(mslot.material);
            }
            DrawOptions params = new DrawOptions();
            params.setMaskMode(true);
            displayFrame.drawFrame(mslot.frame, params);
        }

        // 末位贴花
        GlCanvasTexture frameTexture = shapeStyle.getStrokeLayer();
        if (!frameTexture.isInitialized()) {
            frameTexture.init();
        }
        RenderSlot frameSlot = slotForKey(shapeStyle.getMaterialId() + "_frame");

        {
            boolean frameBound = bindSlot(frameSlot, frameTexture, shape);
            if (frameBound || !frameTexture.isInitialized() || frameTexture.isDirty()) {
                if (!frameTexture.isLocked()) {
                    frameTexture.lockCanvas();
                    fitCanvasToShape(shapeDecor, frameTexture.getCanvas());
                    frameTexture.unlockCanvas();
                }
                frameSlot.pipe.clear(0f, 0f, 0f, 0f);
                // 绘制本槽
                frameSlot.pipe.drawFrame(frameSlot.material);
            }
            // 将画面贴到目标图层
            float alpha = shapeDecor.getAlpha();

            float[] ydown = frameSlot.frame.getTransform();
            float[] tmpY = new float[16];
            float[] tmpD = new float[16];
            Matrix.setIdentityM(tmpY, 0);
            Matrix.setIdentityM(tmpD, 0);
            Matrix.scaleM(tmpY, 0, 1, -1, 1);
            Matrix.multiplyMM(tmpD, 0, tmpY, 0, ydown, 0);
            frameSlot.frame.setTransform(tmpD);

            if (alpha != 1) {
                DrawOptions params = new DrawOptions().setAlpha(alpha);
                displayFrame.drawFrame(frameSlot.frame, params);
            } else {
                displayFrame.drawFrame(frameSlot.frame);
            }
            frameSlot.frame.setTransform(ydown);
        }
        // The decor's own transform goes on the finished frame, which is enqueued for the wrapper;
        // onTextWrapper, for example, then composites it.
        slot.frame.setTransform(shapeDecor.getTransform().getMatrix());
        enqueue(slot.frame);
    }

    @Override
    public void onSpaceMaterial(SpaceMaterial spaceMaterial) {
        if (destroyed || paused) {
            return;
        }
        throw null;
    }

    /**
     * Text is not drawn here; onTextWrapper, onMaskDecor and onShapeDecor draw it from
     * getShapeData.
     */
    @Override
    public void onTextMaterial(TextMaterial textMaterial) {
    }

    @Override
    public void onTextWrapper(TextWrapperMaterial textWrapperMaterial) {
        if (destroyed || paused) {
            return;
        }
        // Disabled text is skipped. Text with a blend mode is drawn and flushed at once with that
        // mode, after an earlier flush puts the layers below it in place. NORMAL text stays as the
        // active slot until the next flush.
        if (textWrapperMaterial.getContent() instanceof TextMaterial) {
            TextMaterial textMaterial = (TextMaterial) textWrapperMaterial.getContent();
            if (!textMaterial.isEnabled()) {
                return;
            }
            GLBlendMode blendMode = textWrapperMaterial.getBlendMode();
            if (blendMode != GLBlendMode.NORMAL) {
                drawSlot(displayTarget, GLBlendMode.NORMAL, 1f); // 将上一槽内的图形送到全局

                GlCanvasTexture glCanvasTexture = textMaterial.getShapeData();
                prepareSlot(textMaterial, glCanvasTexture);
                glCanvasTexture.unlockCanvas();

                drawSlot(displayTarget, blendMode, 1f);
            } else {
                GlCanvasTexture glCanvasTexture = textMaterial.getShapeData();
                prepareSlot(textMaterial, glCanvasTexture);
                glCanvasTexture.unlockCanvas();
            }

        } else {
            List<FrameSource> drained = drainPending();
            if (drained.size() > 0) {
                FrameSource preNode = drained.get(drained.size() - 1);

                // && binds tighter than ||, so this means a ShapeDecor, or a MaskDecor whose
                // target is a ShapeDecor. Only those get the wrapper's transform, since their
                // frame carries the decor's transform from onShapeDecor.
                boolean isShapeContent = textWrapperMaterial.getContent() instanceof ShapeDecor
                        || textWrapperMaterial.getContent() instanceof MaskDecor && ((MaskDecor) textWrapperMaterial.getContent()).getTarget() instanceof ShapeDecor;
                if (isShapeContent) {
                    preNode.setTransform(textWrapperMaterial.getTransform().getMatrix());
                }

                DrawOptions params = new DrawOptions();
                params.setBlendMode(textWrapperMaterial.getBlendMode());
                params.setAlpha(textWrapperMaterial.getAlpha());
                displayTarget.drawFrame(preNode, params);
                preNode.release();
            }
        }
    }

    @Override
    public void onTextureMaterial(TextureMaterial textureMaterial) {
        if (destroyed || paused) {
            return;
        }
        Shape shape = textureMaterial.getShape();
        if (shape == null) {
            return;
        }
        // Leaf callback: decodes or binds the material's texture into its slot and enqueues the
        // slot frame for the parent. Canvas-backed sources return before any GL work, so their
        // wrapper draws them.
        TextureMediaPart mediaPart = textureMaterial.getTexturePart();
        if (mediaPart == null) {
            return;
        }
        GlMediaSource mediaSource = mediaPart.getMediaSource();
        GlTexture glTexture = mediaSource.getGlTexture();
        if (glTexture == null) {
            return;
        }
        if (mediaSource instanceof TrimmableMedia) {
            TrimmableMedia m = (TrimmableMedia) mediaSource;
            m.setCropStart(mediaPart.getStartSourceTime());
            m.setCropEnd(mediaPart.getEndSourceTime());
            m.applyCrop();
        }
        GlCanvasTexture animBase = resolveMaterialSource(textureMaterial);
        if (animBase != null) {
            // 画布素材由所属的包装层绘制
            return;
        }

        if (!glTexture.isInitialized()) {
            glTexture.init();
        }
        // For timed media, precise visits wait up to 6000 ms for the decoder. Forward playback
        // instead sets holdFrame and returns when a frame index exists but no frame time yet;
        // nothing is enqueued, and the display keeps its last picture. Reverse playback does
        // neither.
        MediaPart2 part = mediaPart.getSourcePart();
        if (part != null) {
            long mediaPartDuration = part.getDuration();
            if (mediaPartDuration > 0 && !paused) {
                if (visitTime.isPrecise()) {
                    waitForDecoder(mediaSource, 6000);
                } else if (!visitTime.isReverse()) {
                    if (glTexture.getFrameIndex() != -1 && glTexture.getFrameTime() == -1) {
                        holdFrame = true;
                        return;
                    }
                }
            }
        }

        final MatrixTransform matrix = textureMaterial.getTransform();
        FitParams fitParams = textureMaterial.getFitParams();
        RenderSlot slot = slotFor(textureMaterial);
        if (textureMaterial.getParent() != null && textureMaterial.getParent().getParent() instanceof VideoLayerMaterial) {
            // 视频帧尚未就绪时冻结帧
            frameLocked = glTexture.getFrameTime() == -1;
        }
        textureMaterial.getParent();
        bindSlot(slot, glTexture, shape);
        slot.frame.setShape(shape);
        slot.frame.applyFit(fitParams);
        slot.frame.setTransform(matrix.getMatrix());
        slot.pipe.clear(0f, 0f, 0f, 0f);
        // Non-image textures without a decoded frame are drawn at alpha 0 but still enqueued, so
        // parents still get the number of frames they expect.
        float alpha = textureMaterial.getScaleValue();
        // 视频帧尚未解码时不显示
        if (!(glTexture instanceof GlImageTexture) && glTexture.getFrameTime() == -1) {
            alpha = 0f;
        }
        if (alpha != 1) {
            DrawOptions params = new DrawOptions().setAlpha(alpha);
            slot.pipe.drawFrame(slot.material, params);
        } else {
            slot.pipe.drawFrame(slot.material);
        }
        enqueue(slot.frame);
        // 自定义特殊绘制
        Runnable drawer = textureMaterial.takePendingTask();
        if (drawer != null) {
            drawer.run();
        }
    }

    @Override
    public void onVideoLayerMaterial(VideoLayerMaterial videoLayerMaterial) {
        if (destroyed || paused) {
            return;
        }
        if (frameLocked) {
            return;
        }

        // One pending frame is a plain frame, drawn on opaque black. More than one is a
        // transition: each frame is redrawn in a fixed transition slot, transFrom for the first
        // and transTo for the rest, and these are enqueued for onVideoTransMaterial.
        List<FrameSource> drained = drainPending();
        if (drained.size() == 1) {
            FrameSource first = drained.get(0);
            displayTarget.clear(0f, 0f, 0f, 1f);
            // When there is a background, the content is drawn into the newest background's pipe,
            // over its fill. The background frame, y-flipped, then becomes the layer shown on the
            // display.
            if (backgroundNodes.size() > 0) {
                // 将背景贴入图层
                FrameSource lastBg = backgroundNodes.get(backgroundNodes.size() - 1);
                ClipFilter toTarget = findTargetOf(lastBg);
                if (toTarget != null) {
                    toTarget.drawFrame(first);
                    float[] ydown0 = new float[16];
                    Matrix.setIdentityM(ydown0, 0);
                    Matrix.scaleM(ydown0, 0, 1F, -1F, 1F);
                    lastBg.setTransform(ydown0);
                    displayTarget.drawFrame(lastBg);
                }
            } else {
                displayTarget.drawFrame(first);
            }
            first.release();
            // 标记转场插槽待回收
            if (transFrom.frame != null) {
                transFrom.used = true;
            }
            if (transTo.frame != null) {
                transTo.used = true;
            }
        } else if (drained.size() > 1) {
            if (backgroundNodes.size() > 0) {
                // More backgrounds than frames returns without drawing anything.
                if (backgroundNodes.size() > drained.size()) {
                    return;
                }
                // bgIndex stops growing at the number of backgrounds, so extra frames reuse the
                // last one. With 3 frames and 2 backgrounds: frame 0 uses background 0, and frames
                // 1 and 2 both use background 1 and share transTo.
                int bgIndex = 1;
                for (int i = 0; i < drained.size(); i++) {
                    FrameSource drainNode = drained.get(i);
                    int current = bgIndex - 1;
                    if (current < backgroundNodes.size()) {
                        FrameSource cfn = backgroundNodes.get(current);
                        if (bgIndex < backgroundNodes.size()) {
                            bgIndex++;
                        }
                        RenderSlot it = i == 0 ? transFrom : transTo;
                        refreshSlotSize(it);
                        GLFrameSource frameSource = it.frame;
                        ClipFilter pipe = it.pipe;
                        float[] ydown0 = new float[16];
                        Matrix.setIdentityM(ydown0, 0);
                        Matrix.scaleM(ydown0, 0, 1F, -1F, 1F);
                        cfn.setTransform(ydown0);
                        pipe.drawFrame(cfn);
                        pipe.drawFrame(drainNode);
                        enqueue(frameSource);
                        drainNode.release();
                    }
                }
            } else {
                // Without backgrounds, each frame goes onto opaque black in its transition slot. A
                // third or later frame reuses transTo, so its frame can be queued more than once.
                int index = 0;
                for (FrameSource it : drained) {
                    RenderSlot slot = index == 0 ? transFrom : transTo;
                    refreshSlotSize(slot);
                    GLFrameSource frameSource = slot.frame;
                    ClipFilter pipe = slot.pipe;
                    if (pipe != null) {
                        pipe.clear(0f, 0f, 0f, 1f);
                        pipe.drawFrame(it);
                        enqueue(frameSource);
                    }
                    it.release();
                    index++;
                }
            }
        }
    }


    @Override
    public void onVideoTransMaterial(VideoTransitionMaterial videoTransMaterial) {
        if (destroyed || paused) {
            return;
        }
        // The first two pending frames are the outgoing and incoming sides from
        // onVideoLayerMaterial. The shared filterPipe is switched to this transition's filter
        // type, and when it is a transition filter its duration and progress are set before
        // drawing.
        List<FrameSource> drained = drainPending();
        if (drained.size() > 1) {
            FrameSource front = drained.get(0);
            FrameSource tail = drained.get(1);
            filterPipe.initFilter(videoTransMaterial.getFilterType());
            GPUImageFilter gpuImageFilter = filterPipe.getFilter();
            if (gpuImageFilter instanceof GPUImageTransitionFilter) {
                GPUImageTransitionFilter tmp = (GPUImageTransitionFilter) gpuImageFilter;
                tmp.setDuration(videoTransMaterial.getDuration());
                tmp.setTime(videoTransMaterial.getAnimatedProgress());
            }
            displayTarget.clear(0f, 0f, 0f, 1f);
            displayTarget.drawTransition(front, tail, filterPipe);
            front.release();
            tail.release();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * 视口尺寸
     */
    protected int viewWidth;
    /**
     * Viewport size, in pixels, set by resize; the path animation sizes its frames from it.
     */
    protected int viewHeight;
    /**
     * viewWidth / viewHeight, computed only when resize sees a new size. renderFrame and the path
     * animation fit both use it.
     */
    protected float aspectRatio;

    /**
     * Replaced by resetForVisit or setVisitTime. Its precise, reverse and ended flags and its play
     * time control decoder waits, filter activity tests and the end-of-play crop.
     */
    protected PlayOptions visitTime = new PlayOptions();

    /**
     * Fixed slots for the two sides of a transition. They are not in slots, so resize does not
     * free them; release frees them directly.
     */
    private final TransitionSlot transFrom;
    /**
     * The used flag is set by onVideoLayerMaterial and consumed by recycleSlots; refreshSlotSize
     * builds the frames on first use.
     */
    private final TransitionSlot transTo;

    /**
     * Slot cache searched linearly by key. Only slotForKey adds entries, so each key has at most
     * one slot.
     */
    protected List<RenderSlot> slots = new ArrayList<>();
    /**
     * Slots handed out since the last recycle. A slot asked for twice appears twice, which does
     * not change the contains test in recycleSlots.
     */
    protected List<RenderSlot> usedSlots = new ArrayList<>();

    /**
     * A canvas slot activated by prepareSlot and not yet drawn out. drawSlotEffect clears it, and
     * callers that take over its frame set it to null themselves.
     */
    private RenderSlot activeSlot;

    /**
     * The final composite that displayTarget draws into and renderFrame puts on screen.
     * onMaskDecor uses it as the source when nothing is pending.
     */
    protected GLFrameSource mainFrame;
    protected ClipFilter displayTarget;

    /**
     * One FilterSource shared by filter materials, mask brushes and transitions, each of which
     * sets it up again before use. resize and release clear it.
     */
    protected FilterSource filterPipe = new FilterSource();
    protected GLRenderer compositor;

    /**
     * Replaced in the constructor by whatever PreviewSizeManager returns. Slot frames built by
     * refreshSlotSize, the path animation and shape decors are sized from it.
     */
    protected Point canvasSize = new Point();
    protected Point sizeCache = new Point();

    /**
     * Full-preview rectangle, used as the reference shape for canvas layout and background frames.
     */
    protected Shape baseShape;

    /**
     * Builds mainFrame and its display canvas at the preview size. The transition slots start
     * empty and are sized later by refreshSlotSize.
     */
    public MaterialViewRenderer() {
        Point size = PreviewSizeManager.getInstance().getSize();
        canvasSize = size;
        int width = size.x;
        int height = size.y;

        baseShape = new RectShape(width, height);
        mainFrame = new GLFrameSource(baseShape, width, height);
        mainFrame.init();

        displayTarget = createDisplayCanvas(mainFrame);
        compositor = new GLRenderer();

        transFrom = new TransitionSlot("trans_from");
        transTo = new TransitionSlot("trans_to");
    }

    /**
     * The plain and named factories are protected, so a subclass can supply its own drawing
     * target; the key only labels the canvas.
     */
    protected ClipFilter createTarget(GLFrameSource canvas) {
        return new GLCanvas(canvas);
    }

    protected ClipFilter createNamedTarget(GLFrameSource canvas, String key) {
        return new GLCanvas(canvas, key);
    }

    /**
     * Each clear, draw and buffer-swap override does nothing while holdFrame is set. That keeps
     * the last complete composite in mainFrame while a video frame is not yet decoded;
     * resetForVisit clears the flag at the start of the next visit.
     */
    protected ClipFilter createDisplayCanvas(GLFrameSource mainFrame) {
        return new GLCanvas(mainFrame, "displayCanvas") {
            @Override
            public void clear(float r, float g, float b, float a) {
                if (holdFrame) {
                    return;
                }
                super.clear(r, g, b, a);
            }

            @Override
            public void drawFrame(FrameSource node) {
                if (holdFrame) {
                    return;
                }
                super.drawFrame(node);
            }

            @Override
            public void drawFilter(FilterSource src, DrawOptions blendParams) {
                if (holdFrame) {
                    return;
                }
                super.drawFilter(src, blendParams);
            }

            @Override
            public void drawFilter(FilterSource src) {
                if (holdFrame) {
                    return;
                }
                super.drawFilter(src);
            }

            @Override
            public void drawFrame(FrameSource node, DrawOptions params) {
                if (holdFrame) {
                    return;
                }
                super.drawFrame(node, params);
            }

            @Override
            public void drawTransition(FrameSource item, FrameSource from, FilterSource source) {
                if (holdFrame) {
                    return;
                }
                super.drawTransition(item, from, source);
            }

            @Override
            protected synchronized void swapFrameBuffer(FrameBuffer effect) {
                if (holdFrame) {
                    return;
                }
                super.swapFrameBuffer(effect);
            }
        };
    }

    /**
     * Call before every traversal. It releases frames left in the queue and in backgroundNodes,
     * frees slots the previous visit did not ask for, and clears both hold flags, so a frame held
     * by one visit does not hold the next.
     */
    public void resetForVisit(PlayOptions visit) {
        if (destroyed) {
            return;
        }
        this.visitTime = visit;
        List<FrameSource> drained = drainPending();
        for (FrameSource below : drained) {
            below.release();
        }
        for (FrameSource below : backgroundNodes) {
            below.release();
        }
        backgroundNodes.clear();
        recycleSlots();
        holdFrame = false;
        frameLocked = false;
    }

    /**
     * 更新视口尺寸
     *
     * @param w 宽
     * @param h 高
     */
    public void resize(int w, int h) {
        int oldWidth = viewWidth;
        int oldHeight = viewHeight;
        viewWidth = w;
        viewHeight = h;
        boolean sized = w != oldWidth || h != oldHeight;

        // A new size resets GL viewport and depth state and frees every cached slot and the
        // filter. Slots are rebuilt lazily by the next visit's callbacks; the transition slots are
        // not in slots and are left as they are.
        if (sized) {
            aspectRatio = viewWidth / (float) viewHeight;
            GLES20.glViewport(0, 0, w, h);

            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);

            // 释放所有插槽缓存帧
            for (RenderSlot slot : slots) {
                slot.releaseSlot();
            }
            slots.clear();
            filterPipe.clear();
        }
    }

    /**
     * 等待解码器输出接近当前时间的帧，超时或停止渲染时结束
     */
    protected void waitForDecoder(GlMediaSource mediaSource, long timeout) {
        if (mediaSource == null) {
            return;
        }
        if (mediaSource.getMediaPath() == null) {
            return;
        }
        if (mediaSource.getMediaPath().getMediaType() == MediaPath.MediaType.IMAGE) {
            return;
        }
        long startTime = System.currentTimeMillis();
        do {
            GlTexture glTexture = mediaSource.getGlTexture();
            boolean waiting = !ready && !mediaSource.isEnded() && !mediaSource.isReleased() && glTexture != null
                    && glTexture.getFrameIndex() != -1
                    && (glTexture.getFrameTime() == -1L
                    || glTexture.getFrameTime() < mediaSource.getPlayCursor().getPlayTime() - mediaSource.getProgress() / 2.0);
            if (!waiting) {
                return;
            }
            try {
                Thread.sleep(2L);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() - startTime <= timeout && !destroyed && !paused);
    }

    /**
     * 将合成结果绘制到屏幕
     */
    public void renderFrame() {
        if (destroyed || paused) {
            return;
        }
        // 将上一槽内的图形送到全局
        drawSlot(displayTarget, GLBlendMode.NORMAL, 1f);
        // 解绑 FBO，指向屏幕
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        mainFrame.setCanvasRatio(aspectRatio);
        mainFrame.updateMatrices();
        if (visitTime.isEnded()) {
            FitParams fp = new FitParams(1000, 1000, 1000, 1000, FillType.CROP);
            fp.setUseCrop(true);
            mainFrame.applyFit(fp);
        }
        compositor.drawFrame(mainFrame, null);
    }

    /**
     * destroyed is set before anything is freed, so waitForDecoder loops and later callbacks stop.
     * It then frees the cached slots, both transition slots, the main frame and display canvas,
     * the filter and the compositor, and flushes the shared pools.
     */
    public void release() {
        destroyed = true;
        // 释放各通道
        for (RenderSlot slot : slots) {
            slot.releaseSlot();
        }
        slots.clear();
        transFrom.releaseSlot();
        transTo.releaseSlot();

        mainFrame.release();
        displayTarget.destroy();
        filterPipe.clear();
        compositor.release();
        GlResourceManager.getInstance().flush();
        FboPool.getInstance().cleanup();
    }

    /**
     * Setting true lets waitForDecoder return without waiting for the decoder.
     */
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Matches a frame against each cached slot's frame and then its material, returning the first
     * slot's pipe in list order. Frames outside slots, such as mainFrame or the transition frames,
     * give null.
     */
    protected ClipFilter findTargetOf(FrameSource frame) {
        for (RenderSlot slot : slots) {
            if (slot.frame == frame) {
                return slot.pipe;
            } else if (slot.material == frame) {
                return slot.pipe;
            }
        }
        return null;
    }

    /**
     * 画布尺寸与预览尺寸不一致时重建插槽画布
     *
     * @param slot slot
     */
    protected boolean refreshSlotSize(RenderSlot slot) {
        GLFrameSource canvas = slot.frame;
        if (canvas == null || canvas.getWidth() != canvasSize.x || slot.frame.getHeight() != canvasSize.y) {
            slot.releaseSlot();
            RectShape baseShape = new RectShape(canvasSize.x, canvasSize.y);
            slot.frame = new GLFrameSource(baseShape, canvasSize.x, canvasSize.y);
            slot.frame.init();
            slot.pipe = createTarget(slot.frame);
            return true;
        }
        return false;
    }

    /**
     * Returns false and keeps everything when the slot already wraps this very texture object and
     * has a frame. Otherwise it rebuilds a texture wrapper sized to the shape and a frame with the
     * texture's pixel size. Callers treat true as the sign that the canvas has to be redrawn into
     * the new frame.
     */
    protected boolean bindSlot(RenderSlot slot, GlTexture texture, Shape shape) {
        FrameSource prevNode = slot.material;
        if (prevNode != null && prevNode.getTexture() == texture && slot.frame != null) {
            return false;
        }
        slot.releaseSlot();
        int width = texture.getWidth();
        int height = texture.getHeight();
        RectShape baseShape = new RectShape(shape.getWidth(), shape.getHeight());
        slot.material = new GLTextureFrame(baseShape, texture);
        slot.material.init();
        slot.frame = new GLFrameSource(shape, width, height);
        slot.frame.init();
        slot.pipe = createTarget(slot.frame);
        return true;
    }

    /**
     * Releasing also clears used, so a freed transition slot is not freed again until
     * onVideoLayerMaterial flags it.
     */
    static class TransitionSlot extends RenderSlot {
        boolean used;

        public TransitionSlot(String key) {
            super(key);
        }

        @Override
        public void releaseSlot() {
            super.releaseSlot();
            used = false;
        }
    }

    /**
     * Two materials with the same id share one slot and its GL frames.
     */
    protected RenderSlot slotFor(Material material) {
        return slotForKey(material.getId());
    }

    /**
     * Every call adds the slot to usedSlots, and this is what keeps it alive through the next
     * recycleSlots. An unknown key creates and caches a new empty slot.
     */
    protected RenderSlot slotForKey(String key) {
        RenderSlot found = null;
        for (RenderSlot slot : slots) {
            if (slot != null && key.equals(slot.key)) {
                found = slot;
            }
        }
        if (found == null) {
            found = new RenderSlot(key);
            slots.add(found);
        }
        usedSlots.add(found);
        return found;
    }

    protected void enqueue(FrameSource node) {
        pendingNodes.addLast(node);
    }

    /**
     * Empties the queue in insertion order, and an empty queue gives an empty list. Callers own
     * the returned frames: they release them, draw them, or enqueue them again.
     */
    protected List<FrameSource> drainPending() {
        List<FrameSource> nodes = new ArrayList<>();
        while (!pendingNodes.isEmpty()) {
            nodes.add(pendingNodes.removeFirst());
        }
        return nodes;
    }

    /**
     * Only replaces the visit options. Unlike resetForVisit, it leaves queued frames, slots and
     * hold flags as they are.
     */
    @Override
    public void setVisitTime(PlayOptions visit) {
        visitTime = visit;
    }
}

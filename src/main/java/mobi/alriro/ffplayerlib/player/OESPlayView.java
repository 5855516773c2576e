package mobi.alriro.ffplayerlib.player;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.nio.ByteBuffer;

import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;

/**
 * The preview of the older engine: a GL view that draws the playing frame, from the decoder's
 * surface texture or from YUV planes, through the frame's placement and filters.
 */
public class OESPlayView extends GLSurfaceView {

    /**
     * The view's renderer and its filter chain.
     */
    public static class GPUImage {
        private final GPUImageRenderer renderer = new GPUImageRenderer(new GPUImageNoFilter());

        public GPUImageRenderer getRenderer() {
            return renderer;
        }
    }

    public final GPUImage mGPUImage = new GPUImage();
    private final PlayerListener playerListener;

    public OESPlayView(Context context) {
        this(context, null);
    }

    public OESPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(mGPUImage.getRenderer());
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        playerListener = new PlayerListener(mGPUImage.getRenderer(), false, filter -> {
            mGPUImage.getRenderer().setFilter(filter);
            requestRender();
        });
    }

    public PlayerListener getPlayerListener() {
        return playerListener;
    }

    public void createSurfaceTexture(GPUImageRenderer.CreateTextureListener listener) {
        mGPUImage.getRenderer().setCreateTextureListener(listener);
        mGPUImage.getRenderer().createSurfaceTexture();
        playerListener.useTextureInput();
        requestRender();
    }

    /**
     * The filter of the filter part playing.
     */
    public void setVideoFilter(GPUImageFilter filter) {
        playerListener.changeFilter(filter);
    }

    public void setUseVignetteFilter(boolean use) {
        playerListener.setUseVignette(use);
    }

    private float validWidthScale = 1f, validHeightScale = 1f;

    public void setValidWidthScale(float scale) {
        validWidthScale = scale;
        playerListener.setValidScale(validWidthScale, validHeightScale);
    }

    public void setValidHeightScale(float scale) {
        validHeightScale = scale;
        playerListener.setValidScale(validWidthScale, validHeightScale);
    }

    /**
     * The view takes the given size and the frame is placed in it by its rotations, mirror and
     * flip.
     */
    public void setVideoLayout(int videoWidth, int videoHeight, float width, float height, int oriRotate, int rotate,
                               boolean mirror, boolean flip) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = Math.round(width);
            params.height = Math.round(height);
            setLayoutParams(params);
        }
        playerListener.setVideoSize(videoWidth, videoHeight, Math.round(width), Math.round(height), oriRotate, rotate, mirror, flip);
        requestRender();
    }

    /**
     * The crop and move of the part now playing, and its own filters.
     */
    public void setPart(VideoPart part) {
        playerListener.setCropTransform(part.getScaleCrop(), part.getTranslateXCrop(), part.getTranslateYCrop(),
                part.getRotateZCrop(), part.getRotateXCrop(), part.getRotateYCrop());
        playerListener.setVideoTransform(part.getTranslateXVideo(), part.getTranslateYVideo(), part.getScaleVideo(),
                part.getRotateVideo());
        playerListener.updateCropMatrix();
        playerListener.changeFilterGroup(part.getVideoPartFilters().getVideoFilter());
    }

    public void setYuvFrame(ByteBuffer[] planes, int lineSize, int width, int height) {
        playerListener.setYuvData(planes, lineSize, width, height);
        requestRender();
    }
}

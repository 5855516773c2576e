package track.overlay;

import biz.renvania.materialtracks.WaveformCache;

/**
 * 波形数据就绪回调：通过 dispatchLoad 交给 painter 完成加载。
 */
public final class PathLoadCallback implements WaveformCache.PathCallback {
    // 该回调持有的目标 painter（构建波形点列并重绘）
    public final PathTrackPainter painter;
    private final PathTrackPainter.FinishListener finishListener;

    /**
     * The finish listener is stored; onResult passes it to dispatchLoad.
     */
    public PathLoadCallback(PathTrackPainter painter, PathTrackPainter.FinishListener finishListener) {
        // 保存目标 painter
        this.painter = painter;
        this.finishListener = finishListener;
    }

    @Override
    public final void onResult(String path) {
        // Hands the ready waveform path to the painter. completeLoad checks the cancel flag
        // itself.
        PathTrackPainter.dispatchLoad(painter, finishListener, path);
    }
}

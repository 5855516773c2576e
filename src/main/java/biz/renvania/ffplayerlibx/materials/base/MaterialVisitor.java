/*
 * Declares one callback for each material, decorator and wrapper kind, plus a visit time that
 * materials read in acceptAction to decide whether they are reached. A play time of -1 means every
 * material is visited regardless of its time range.
 */
package biz.renvania.ffplayerlibx.materials.base;

import biz.renvania.ffplayerlibx.PlayOptions;

import animation.AnimationMaterial;

import material.AudioMaterial;
import app.material.CanvasFrameMaterial;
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
import app.decor.PlaySpeedDecor;
import app.decor.ShapeDecor;

/**
 * 材质访问器
 */
public interface MaterialVisitor {

    /**
     * 获取访问的时间 -1 表示遍历所有
     */
    PlayOptions getVisitTime();

    /**
     * 设置访问的时间
     */
    void setVisitTime(PlayOptions playOptions);

    /**
     * 音频材质处理函数
     *
     * @param audioMaterial 音频材质
     */
    void onAudioMaterial(AudioMaterial audioMaterial);

    /**
     * 视频图层材质处理函数
     *
     * @param videoLayerMaterial 视频图层材质
     */
    void onVideoLayerMaterial(VideoLayerMaterial videoLayerMaterial);

    /**
     * Decorator callbacks receive the decorator itself. MaterialDecorator reaches its target by
     * calling the target's own acceptAction.
     */
    void onMaskDecor(MaskDecor maskDecor);

    void onShapeDecor(ShapeDecor shapeDecor);

    void onPlaySpeedDecor(PlaySpeedDecor playSpeedDecor);

    void onChromaKeyDecor(ChromaKeyDecor chromaKeyDecor);

    void onRootMaterial(RootMaterial rootMaterial);

    void onVideoTransMaterial(VideoTransitionMaterial videoTransMaterial);

    void onFilterMaterial(FilterMaterial filterMaterial);

    void onTextMaterial(TextMaterial textMaterial);

    void onCoverMaterial(CoverMaterial coverMaterial);

    void onReplicaMaterial(ReplicaMaterial replicaMaterial);

    void onTextureMaterial(TextureMaterial textureMaterial);

    void onAnimationMaterial(AnimationMaterial animationMaterial);

    /**
     * Wrapper callbacks receive the wrapper object; onBlandWrapper is the one for blend wrappers.
     */
    void onPIPWrapper(PipWrapperMaterial pipWrapper);

    void onCanvasFrameMaterial(CanvasFrameMaterial canvasFrameMaterial);

    void onBlandWrapper(BlendWrapperMaterial blendWrapper);

    void onBgWrapper(BgWrapperMaterial bgWrapper);

    void onTextWrapper(TextWrapperMaterial textWrapper);

}

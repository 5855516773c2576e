/*
 * Reuses BlendFilter's vertex shader, second-texture binding and mix percent, but loads a mask
 * fragment shader. It also uploads an isReverse uniform, 1 or 0, after the parent's bindings on
 * each draw.
 */
package glfilter;

import android.opengl.GLES20;

import biz.renvania.ffplayerlibx.graphics.primitive.programs.GLBlendMode;

import app.player.GlobalConfig;
import app.shader.ShaderSource;

/**
 * 片段着色器 ，顶点着色器依赖BlendFilter
 */
public class ReverseMaskFilter extends BlendFilter {

    private int isReverseLoc;//片段着色器的相关
    private int reverse = 0;
    public ReverseMaskFilter() {
        super(GLBlendMode.NORMAL);
    }

    @Override
    protected void bindExtraTextures(int textureId) {
        super.bindExtraTextures(textureId);
        GLES20.glUniform1i(isReverseLoc,reverse);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        isReverseLoc = GLES20.glGetUniformLocation(getProgram(),"isReverse");
    }

    @Override
    protected String buildBlendShader() {
        // Because this override replaces the shader choice, the NORMAL mode passed to super only
        // shows up in getBlendMode.
        return ShaderSource.loadAsset(GlobalConfig.context,"glsl/mask/mask_effect_frag.glsl");
    }

    public void setReverse(boolean reverse){
        this.reverse = reverse?1:0;
    }
}

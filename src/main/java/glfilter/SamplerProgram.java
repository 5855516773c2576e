/*
 * Samples one texture, either as an external OES texture or as an ordinary 2D texture. The
 * constructor flag decides both the fragment shader and the bind target. The mix colour and alpha
 * from ColorProgram are uploaded before the texture is bound to unit 0.
 */
package glfilter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import app.player.GlobalConfig;
import app.shader.ShaderSource;

/**
 * 采样器图层
 */
public class SamplerProgram extends ColorProgram {

    private final boolean oesTexture;

    public SamplerProgram(boolean oesTexture){
        this.oesTexture = oesTexture;
    }

    @Override
    protected String getFragmentShader() {
        if(oesTexture){
            return ShaderSource.loadAsset(GlobalConfig.context,"glsl/base/oes_sampler_frag.glsl");
        }
        return ShaderSource.loadAsset(GlobalConfig.context,"glsl/base/sampler_frag.glsl");
    }

    @Override
    protected String getVertexShader() {
        return ShaderSource.loadAsset(GlobalConfig.context,"glsl/base/sampler_vert.glsl");
    }

    @Override
    protected void onReset() {

    }

    @Override
    protected void bindExtraTextures(int textureId) {
        super.bindExtraTextures(textureId);
        // An id of -1 skips binding and leaves whatever texture unit 0 already holds.
        if(textureId!=-1){
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            if(oesTexture){
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,textureId);
            }else{
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,textureId);
            }
            GLES20.glUniform1i(textureLoc,0);
        }
    }
}

/*
 * Blends the main texture with a second texture using a fragment shader chosen by blend mode.
 * GlProgram.init compiles the shaders and then calls onInitLocations, which builds the second
 * texture-coordinate buffer and looks up its handles. On each draw, bindExtraTextures binds the
 * second texture to unit 3 and uploads the mix percent. setTextureId and setMixturePercent take
 * effect on the next draw, and release clears the second texture id through onReset.
 */
package glfilter;

import android.opengl.GLES20;

import biz.renvania.ffplayerlibx.graphics.primitive.programs.GLBlendMode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import app.player.GlobalConfig;
import app.shader.ShaderSource;

/**
 * 混合图层
 */
public class BlendFilter extends GlProgram {

    private int texture2Loc;//纹理2的Uniform句柄
    private int texCoord2Loc;//纹理2的属性句柄。
    private int mixturePercentLoc;//alpha句柄
    protected FloatBuffer textureBuffer;

    private int textureId = -1;//纹理2 的id
    private float mixturePercent = 1.0f;//alpha值

    private final GLBlendMode blendMode;

    /**
     * A null mode falls back to NORMAL, so blendMode is never null when buildBlendShader reads it.
     */
    public BlendFilter(GLBlendMode blendMode) {
        if (blendMode == null) {
            blendMode = GLBlendMode.NORMAL;
        }
        this.blendMode = blendMode;
    }

    @Override
    protected String getFragmentShader() {
        return buildBlendShader();
    }

    @Override
    protected String getVertexShader() {
        return ShaderSource.loadAsset(GlobalConfig.context,"glsl/blend/blend_vert.glsl");
    }

    @Override
    protected void onReset() {
        textureId = -1;
    }

    @Override
    protected void bindExtraTextures(int textureId) {
        // The parameter hides the field: the parameter is the main texture, bound to unit 0, while
        // this.textureId further down is the second texture, bound to unit 3.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,textureId);
            GLES20.glUniform1i(textureLoc,0);
        }
        GLES20.glUniform1f(mixturePercentLoc,mixturePercent);

        GLES20.glEnableVertexAttribArray(texCoord2Loc);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,this.textureId);
        GLES20.glUniform1i(texture2Loc,3);

        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoord2Loc,2,GLES20.GL_FLOAT,false,0,textureBuffer);
    }

    @Override
    protected void onInitLocations() {
        // 8 floats of 4 bytes each make 32 bytes, which hold four (s, t) corners in triangle-strip
        // order covering the whole second texture.
        textureBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(new float[]{
                0.0f, 1.0f,
                1.0f, 1.0f,
                0.0f, 0.0f,
                1.0f, 0.0f
        }).position(0);

        texCoord2Loc = GLES20.glGetAttribLocation(getProgram(),"inputTextureCoordinate2");//texCoord2Loc是属性句柄
        texture2Loc = GLES20.glGetUniformLocation(getProgram(),"inputImageTexture2");//纹理2的Uniform句柄
        GLES20.glEnableVertexAttribArray(texCoord2Loc);//激活属性句柄，inputTextureCoordinate2
        mixturePercentLoc = GLES20.glGetUniformLocation(getProgram(),"mixturePercent");
    }

    public GLBlendMode getBlendMode() {
        return blendMode;
    }

    protected String buildBlendShader(){
        // For example, mode NORMAL loads "glsl/blend/normal_frag.glsl".
        return ShaderSource.loadAsset(GlobalConfig.context,"glsl/blend/"+blendMode.name().toLowerCase()+"_frag.glsl");
    }

    public void setMixturePercent(float percent){
        this.mixturePercent = percent;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }
}

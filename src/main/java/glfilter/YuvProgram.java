/*
 * Draws a frame stored as three separate plane textures named Y, U and V. The planes go to units
 * 5, 6 and 7, away from units 0 and 3 used by the other programs. A fixed 3x3 colour conversion
 * matrix is uploaded with them. setPlaneTextures supplies the ids, and nothing plane-related is
 * bound until all three are set.
 */
package glfilter;

import android.opengl.GLES20;

import app.player.GlobalConfig;
import app.shader.ShaderSource;

/**
 * 调用片段着色器
 * 该类继承ColorProgram
 * 间接继承GlProgram
 */
public class YuvProgram extends ColorProgram {

    private int texYLoc;
    private int texULoc;
    private int texVLoc;
    private int colorConversionLoc;
    private int texYId = -1;
    private int texUId = -1;
    private int texVId = -1;
    /**
     * Each unit and its sampler index must stay paired (unit 5 with sampler 5, and so on), or a
     * sampler reads the wrong plane.
     */
    private int texYUnit = GLES20.GL_TEXTURE0+5;
    private int texUUnit = GLES20.GL_TEXTURE0+6;
    private int texVUnit = GLES20.GL_TEXTURE0+7;
    private int texYSampler =5;
    private int texUSampler = 6;
    private int texVSampler = 7;

    /**
     * With transpose false, GL reads these values column by column, so the first three form the
     * first column.
     */
    float[] colorMatrix = new float[]{
            1.164f, 1.164f, 1.164f,
            0.0f, -0.213f, 2.112f,
            1.793f, -0.533f, 0.0f
    };
    //override父类获取片段着色器字符
    @Override
    protected String getFragmentShader() {
        return ShaderSource.loadAsset(GlobalConfig.context,"glsl/base/yuv420p_frag.glsl");
    }

    @Override//override父类获取顶点着色器字符
    protected String getVertexShader() {
        return ShaderSource.loadAsset(GlobalConfig.context,"glsl/base/sampler_vert.glsl");
    }

    @Override
    protected void onReset() {

    }

    @Override//override父类扩展纹理
    protected void bindExtraTextures(int textureId) {
        super.bindExtraTextures(textureId);

        // If any id is still -1, neither the matrix nor any plane is bound for this draw.
        if(texYId!=-1&&texUId!=-1&&texVId!=-1){
            //静态绑定矩阵数据
            GLES20.glUniformMatrix3fv(colorConversionLoc, 1, false,colorMatrix,0);

            GLES20.glActiveTexture(texYUnit);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,texYId);
            GLES20.glUniform1i(texYLoc,texYSampler);

            GLES20.glActiveTexture(texUUnit);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texUId);
            GLES20.glUniform1i(texULoc, texUSampler);

            GLES20.glActiveTexture(texVUnit);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texVId);
            GLES20.glUniform1i(texVLoc, texVSampler);
        }

    }

    @Override//override父类初始化数据
    protected void onInitLocations() {
        super.onInitLocations();
        texYLoc = GLES20.glGetUniformLocation(getProgram(),"tex_y");
        texULoc = GLES20.glGetUniformLocation(getProgram(), "tex_u");
        texVLoc = GLES20.glGetUniformLocation(getProgram(), "tex_v");
        colorConversionLoc = GLES20.glGetUniformLocation(getProgram(), "um3_ColorConversion");
    }

    /**
     * No check is made here, so passing -1 for any plane disables plane binding on draw.
     */
    public void setPlaneTextures(int texYId,int texUId,int texVId){
        this.texYId = texYId;
        this.texUId = texUId;
        this.texVId = texVId;
    }
}

package biz.renvania.ffplayerlibx.graphics.primitive.programs;

/**
 * How a layer is blended onto what lies under it. The lower-case name picks the blend shader
 * (glsl/blend/&lt;name&gt;_frag.glsl).
 */
public enum GLBlendMode {
    NORMAL,
    SCREEN,
    ADD
}

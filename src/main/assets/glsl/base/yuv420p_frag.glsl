// Draws a YUV 4:2:0 frame (video range) from three luminance planes, over mixColor, scaled by
// alpha.
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D tex_y;
uniform sampler2D tex_u;
uniform sampler2D tex_v;
uniform mat3 um3_ColorConversion;
uniform vec4 mixColor;
uniform float alpha;

void main() {
    vec3 yuv;
    yuv.x = texture2D(tex_y, textureCoordinate).r - 0.0625;
    yuv.y = texture2D(tex_u, textureCoordinate).r - 0.5;
    yuv.z = texture2D(tex_v, textureCoordinate).r - 0.5;
    vec4 color = vec4(clamp(um3_ColorConversion * yuv, 0.0, 1.0), 1.0);
    color = color + mixColor * (1.0 - color.a);
    gl_FragColor = color * alpha;
}

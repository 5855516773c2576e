#extension GL_OES_EGL_image_external : require
// Draws an external (decoder or camera) texture over mixColor, scaled by alpha.
precision mediump float;
varying vec2 textureCoordinate;
uniform samplerExternalOES inputImageTexture;
uniform vec4 mixColor;
uniform float alpha;

void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    color = color + mixColor * (1.0 - color.a);
    gl_FragColor = color * alpha;
}

// The upper picture over the lower one.
// The upper picture is weighted by mixturePercent; both are premultiplied.
precision mediump float;
varying vec2 textureCoordinate;
varying vec2 textureCoordinate2;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform float mixturePercent;

void main() {
    vec4 base = texture2D(inputImageTexture, textureCoordinate);
    vec4 top = texture2D(inputImageTexture2, textureCoordinate2) * mixturePercent;
    gl_FragColor = top + base * (1.0 - top.a);
}

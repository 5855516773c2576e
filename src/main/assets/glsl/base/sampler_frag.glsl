// Draws a (premultiplied) texture over mixColor, scaled by alpha.
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec4 mixColor;
uniform float alpha;

void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    color = color + mixColor * (1.0 - color.a);
    gl_FragColor = color * alpha;
}

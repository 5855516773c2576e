// Keeps the lower picture where the mask (the upper picture's alpha) is drawn, or where it is not
// when isReverse is 1. mixturePercent is how strongly the mask cuts.
precision mediump float;
varying vec2 textureCoordinate;
varying vec2 textureCoordinate2;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform float mixturePercent;
uniform int isReverse;

void main() {
    vec4 base = texture2D(inputImageTexture, textureCoordinate);
    float mask = texture2D(inputImageTexture2, textureCoordinate2).a;
    if (isReverse == 1) {
        mask = 1.0 - mask;
    }
    gl_FragColor = base * (1.0 - mixturePercent * (1.0 - mask));
}

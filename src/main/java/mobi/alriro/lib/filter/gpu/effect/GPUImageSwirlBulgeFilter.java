/*
 * Warps the picture inside a circle around a centre, drawing it toward the centre and turning it
 * at once, which swells the middle. The constructor and each setter queue uniform writes through
 * GPUImageFilter, so the values reach the shader at the next draw. setTime drives the strength,
 * and setCenter and setFlip share the stored centre and flip bits. setHeight needs the output
 * width from onOutputSizeChanged first, or it does nothing.
 */
package mobi.alriro.lib.filter.gpu.effect;

import android.graphics.PointF;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Swells the picture around a centre while twisting it; the swelling pulses with the play time
 * (once a second). The radius is round on the picture: its height sets the aspect.
 */
public class GPUImageSwirlBulgeFilter extends GPUImageFilter implements FilterTimeChangeListener, FilterHeightChangeListener {
    /**
     * The centre as last given, before flipping; setFlip sends it again with the new bits.
     */
    private PointF center = new PointF(0.5f, 0.5f);
    private int flip;

    public GPUImageSwirlBulgeFilter() {
        // Inside the radius, the sample point is pulled in by p and turned by theta, both
        // strongest at the centre. With scale 0.5, the centre gets p 0.5, which shows the middle
        // twice as large, and theta 1.5 radians. At the rim p is 1 and theta 0, so the warp meets
        // the untouched picture without a seam.
        super(NO_FILTER_VERTEX_SHADER, buildFragment("uniform vec2 center;\nuniform float radius;\n"
                        + "uniform float scale;\nuniform float aspect;",
                "vec2 d = (textureCoordinate - center) * vec2(1.0, aspect);\n"
                        + "    float dist = length(d);\n"
                        + "    vec2 at = textureCoordinate;\n"
                        + "    if (dist < radius) {\n"
                        + "        float p = 1.0 - (radius - dist) / radius * scale;\n"
                        + "        float theta = (radius - dist) / radius * scale * 3.0;\n"
                        + "        vec2 r = vec2(d.x * cos(theta) - d.y * sin(theta), d.x * sin(theta) + d.y * cos(theta));\n"
                        + "        at = center + r * p * vec2(1.0, 1.0 / aspect);\n"
                        + "    }\n"
                        + "    result = texture2D(inputImageTexture, at);"));
        setFloat("radius", 0.3f);
        setFloat("aspect", 1f);
        setTime(0);
        setCenter(center);
    }

    public void setCenter(PointF center) {
        this.center = center;
        // Flip 3 with centre (0.2, 0.7) sends (0.8, 0.3); the stored centre stays unflipped.
        float x = (flip & 1) != 0 ? 1f - center.x : center.x;
        float y = (flip & 2) != 0 ? 1f - center.y : center.y;
        setFloatVec2("center", x, y);
    }

    /**
     * Bit 1 mirrors the centre across, bit 2 up and down.
     */
    public void setFlip(int flip) {
        this.flip = flip;
        setCenter(center);
    }

    @Override
    public void setTime(long time) {
        // Scale swings between 0 and 0.5 each second: 0.5 at 250 ms, 0.25 at 500 ms and 0 at 750
        // ms.
        setFloat("scale", 0.25f + 0.25f * (float) Math.sin(Math.PI * 2 * (time % 1000) / 1000.0));
    }

    @Override
    public void setHeight(int height) {
        // Until a width is known, aspect keeps its last value, which is 1 at first. This also
        // avoids dividing by zero. Height 1080 over width 1920 gives 0.5625.
        if (outputWidth > 0 && height > 0) {
            setFloat("aspect", (float) height / outputWidth);
        }
    }
}

/*
 * Turns the picture inside a circle of radius 0.5 around a centre, with the turn falling off as
 * the square of the distance so the rim stays still. setTime sets the angle, and setCenter and
 * setFlip share the stored centre and flip bits. All values go through GPUImageFilter's queued
 * setters and arrive at the next draw.
 */
package mobi.alriro.lib.filter.gpu.effect;

import android.graphics.PointF;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Twists the picture around a centre; the twist turns further as the play time goes on (one turn
 * every 4 s).
 */
public class GPUImageSwirlFilter extends GPUImageFilter implements FilterTimeChangeListener {
    /**
     * The centre as last given, before flipping; setFlip sends it again with the new bits.
     */
    private PointF center = new PointF(0.5f, 0.5f);
    private int flip;

    public GPUImageSwirlFilter() {
        // a is 1 at the centre and 0 at the rim, so halfway out (a = 0.5) the picture turns by a
        // quarter of angle.
        super(NO_FILTER_VERTEX_SHADER, buildFragment("uniform vec2 center;\nuniform float radius;\nuniform float angle;",
                "vec2 d = textureCoordinate - center;\n"
                        + "    float dist = length(d);\n"
                        + "    vec2 at = textureCoordinate;\n"
                        + "    if (dist < radius) {\n"
                        + "        float a = (radius - dist) / radius;\n"
                        + "        float theta = a * a * angle;\n"
                        + "        float s = sin(theta);\n"
                        + "        float c = cos(theta);\n"
                        + "        at = center + vec2(d.x * c - d.y * s, d.x * s + d.y * c);\n"
                        + "    }\n"
                        + "    result = texture2D(inputImageTexture, at);"));
        setFloat("radius", 0.5f);
        setTime(0);
        setCenter(center);
    }

    /**
     * The centre in picture coordinates (0 to 1).
     */
    public void setCenter(PointF center) {
        this.center = center;
        // Flip 1 with centre (0.3, 0.4) sends (0.7, 0.4).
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
        // The angle climbs from 1 radian at 0 ms to about 2.57 at 1000 ms and nearly 1 + 2π just
        // before 4000 ms. At 4000 ms it starts again from 1.
        setFloat("angle", (float) (Math.PI * 2 * (time % 4000) / 4000.0) + 1f);
    }
}

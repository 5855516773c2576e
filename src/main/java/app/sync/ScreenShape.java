package app.sync;

import biz.renvania.ffplayerlibx.graphics.utils.Vertex2d;
import biz.renvania.ffplayerlibx.materials.base.Material;

import java.util.ArrayList;
import java.util.List;

/**
 * A material's outline on the screen, as the polygon of its corner points. The first two points
 * run along its width, the second and third along its height.
 */
public class ScreenShape {

    private final Material material;
    private final List<Vertex2d> points = new ArrayList<>();

    public ScreenShape(Material material) {
        this.material = material;
    }

    public Material getMaterial() {
        return material;
    }

    public void addPoint(Vertex2d point) {
        points.add(point);
    }

    public void clear() {
        points.clear();
    }

    /**
     * Whether the material shows at the play time.
     */
    public boolean isVisibleAt(long time) {
        return material.isInfinite() || material.contains(time);
    }

    /**
     * Whether the point lies inside the polygon (even-odd rule).
     */
    public boolean contains(float x, float y) {
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            Vertex2d a = points.get(i);
            Vertex2d b = points.get(j);
            if ((a.getY() > y) != (b.getY() > y)
                    && x < (b.getX() - a.getX()) * (y - a.getY()) / (b.getY() - a.getY()) + a.getX()) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * Mean of the points.
     */
    public Vertex2d getCenter() {
        float x = 0, y = 0;
        for (Vertex2d p : points) {
            x += p.getX();
            y += p.getY();
        }
        int n = Math.max(points.size(), 1);
        return new Vertex2d(x / n, y / n);
    }

    private float distance(int from, int to) {
        if (points.size() <= Math.max(from, to)) {
            return 0;
        }
        Vertex2d a = points.get(from);
        Vertex2d b = points.get(to);
        return (float) Math.hypot(b.getX() - a.getX(), b.getY() - a.getY());
    }

    public float getWidth() {
        return distance(0, 1);
    }

    public float getHeight() {
        return distance(1, 2);
    }

    /**
     * Angle of the width side in degrees, clockwise on the screen.
     */
    public float getRotate() {
        if (points.size() < 2) {
            return 0;
        }
        Vertex2d a = points.get(0);
        Vertex2d b = points.get(1);
        return (float) Math.toDegrees(Math.atan2(b.getY() - a.getY(), b.getX() - a.getX()));
    }
}

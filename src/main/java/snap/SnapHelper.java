package snap;

/**
 * Where a dragged track's left edge snaps: the points in px, how near a point it must come, the
 * offset from the point it lands at, and the drag speed (px per move) above which it does not snap.
 */
public class SnapHelper {
    private double[] snapPoints;
    private double snapOffset;
    private double snapRange;
    private double maxSnapSpeed;

    public SnapHelper(double[] snapPoints, double snapOffset, double snapRange, double maxSnapSpeed) {
        this.snapPoints = snapPoints;
        this.snapOffset = snapOffset;
        this.snapRange = snapRange;
        this.maxSnapSpeed = maxSnapSpeed;
    }

    public double[] getSnapPoints() {
        return snapPoints;
    }

    public double getSnapOffset() {
        return snapOffset;
    }

    public double getSnapRange() {
        return snapRange;
    }

    public double getMaxSnapSpeed() {
        return maxSnapSpeed;
    }
}

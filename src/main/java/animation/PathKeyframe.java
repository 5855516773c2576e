/*
 * Turns a drawn curve into a keyframe value over time. The path's x is read as normalized time
 * progress and its y as the value, inverted so y 0 gives the full amount. Callers set amount,
 * start and end time before prepare, which fixes startValue and the values at both path ends.
 * valueAt then samples the curve for a time, and scaleTime can stretch the window afterwards.
 */
package animation;

import android.graphics.Path;
import android.graphics.PathMeasure;

import mobi.alriro.lib.filter.gpu.GPUFilterType;

public class PathKeyframe {
    private float amount;
    private long endTime;
    private GPUFilterType filterType;
    private double lastTime;
    private float lastDistance;
    private float maxValue;
    private float minValue;
    private Path path;
    private float[] pivot;
    private PathMeasure pathMeasure;
    private long startTime;
    private float startValue;
    private KeyframeType type;
    private float valueRange;
    private float weight;

    public enum KeyframeType {
        NONE,
        X,
        Y,
        ROTATE,
        SCALE,
        ALPHA,
        FILTER_MIX,
        FILTER_TIME
    }

    /**
     * The path is measured unclosed, and the pivot defaults to the centre (0.5, 0.5).
     */
    public PathKeyframe(Path path, KeyframeType keyframeType) {
        this.path = path;
        this.type = keyframeType;
        this.pathMeasure = new PathMeasure(path, false);
        this.pivot = new float[]{0.5f, 0.5f};
    }

    public void prepare() {
        KeyframeType keyframeType = this.type;
        // X, Y and ROTATE are centred on zero: with amount 100, startValue is -50, so the output
        // spans -50 to 50.
        if (keyframeType != KeyframeType.X && keyframeType != KeyframeType.Y && keyframeType != KeyframeType.ROTATE) {
            if (keyframeType == KeyframeType.SCALE) {
                float amount = this.amount;
                // For amount 0.4, startValue is 0.6 and the scale runs from 0.6 to 1; for amount
                // 2, it starts at 1/2.
                if (amount <= 1.0f) {
                    this.valueRange = 1.0f;
                    this.startValue = 1.0f - amount;
                } else {
                    this.valueRange = amount;
                    this.startValue = 1.0f / amount;
                }
                this.weight = 1.0f;
            } else if (keyframeType == KeyframeType.ALPHA) {
                this.valueRange = 1.0f;
                this.startValue = 1.0f - this.amount;
                this.weight = 1.0f;
            } else if (keyframeType == KeyframeType.FILTER_MIX) {
                this.valueRange = this.amount;
                this.startValue = 0.0f;
                this.weight = 1.0f;
            } else if (keyframeType == KeyframeType.FILTER_TIME) {
                this.valueRange = this.amount;
                this.startValue = 0.0f;
                this.weight = 1.0f;
            }
        } else {
            float amount = this.amount;
            this.startValue = (-amount) / 2.0f;
            this.valueRange = amount / 2.0f;
            this.weight = 0.0f;
        }
        // minValue and maxValue come from the y at distance 0 and at the full length; valueAt
        // returns them outside the time window.
        float[] pos = new float[2];
        this.pathMeasure.getPosTan(0.0f, pos, null);
        this.minValue = computeValue(pos[1]);
        PathMeasure pathMeasure = this.pathMeasure;
        pathMeasure.getPosTan(pathMeasure.getLength(), pos, null);
        this.maxValue = computeValue(pos[1]);
    }

    // Walks along the path until its x reaches the time progress, resuming from the last distance
    public float valueAt(double time) {
        long start = this.startTime;
        if (time < start) {
            return this.minValue;
        }
        long end = this.endTime;
        if (time > end) {
            return this.maxValue;
        }
        // Sampling resumes from the last hit distance while time moves forward; an earlier time
        // restarts the walk from 0.
        if (this.lastTime > time) {
            this.lastDistance = 0.0f;
        }
        this.lastTime = time;
        // Example: start 100, end 200, time 150 gives progress 0.5.
        double progress = (time - start) / (end - start);
        float[] pos = new float[2];
        // Steps along the path in 0.0005 increments until x reaches progress, which relies on x
        // growing with distance.
        for (float distance = this.lastDistance; distance < this.pathMeasure.getLength(); distance = (float) (distance + 5.0E-4d)) {
            this.pathMeasure.getPosTan(distance, pos, null);
            if (pos[0] >= progress) {
                this.lastDistance = distance;
                return computeValue(pos[1]);
            }
        }
        // If no sample reaches progress, the last sampled y is used; if no sample is taken at all,
        // pos stays zero and y is read as 0.
        return computeValue(pos[1]);
    }

    public KeyframeType getType() {
        return this.type;
    }

    public GPUFilterType getFilterType() {
        return this.filterType;
    }

    public float[] getPivot() {
        return this.pivot;
    }

    public long getStartTime() {
        return this.startTime;
    }

    /**
     * The result is startValue plus amount times (1 - y). Example for X with amount 100: y 1 gives
     * -50 and y 0 gives 50.
     */
    protected float computeValue(float y) {
        float inverted = 1.0f - y;
        if (this.type == KeyframeType.SCALE) {
            float amount = this.amount;
            if (amount > 1.0f) {
                // For SCALE with amount above 1, the curve is split at inverted 0.5. The upper
                // half maps 0.5 to 1 onto 1 to amount: with amount 2, inverted 0.75 gives 1.5. The
                // lower half maps 0 to 0.5 onto 1/amount to 1: inverted 0.25 gives 0.75.
                if (inverted >= 0.5d) {
                    if (inverted == 0.5d) {
                        return 1.0f;
                    }
                    return (amount - 1.0f) * ((inverted - 0.5f) / 0.5f) + 1.0f;
                }
                if (inverted == 0.0f) {
                    return this.startValue;
                }
                return this.startValue + ((1.0f - (1.0f / amount)) * (inverted / 0.5f));
            }
        }
        return this.startValue + (this.amount * inverted);
    }

    /**
     * Scales the start time and the duration, each truncated to long. Example: start 1000, end
     * 3000, factor 0.5 gives start 500, end 1500.
     */
    public void scaleTime(float factor) {
        long end = this.endTime;
        long start = this.startTime;
        this.startTime = (long) (start * factor);
        this.endTime = this.startTime + (long) ((end - start) * factor);
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setFilterType(GPUFilterType filterType) {
        this.filterType = filterType;
    }

    public void setPivot(float[] pivot) {
        this.pivot = pivot;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }
}

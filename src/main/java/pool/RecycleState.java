package pool;

/**
 * Whether a pooled instance is back in its pool; using a recycled instance is an error.
 */
public class RecycleState {
    private volatile boolean recycled;

    public void setRecycled(boolean recycled) {
        this.recycled = recycled;
    }

    public boolean isRecycled() {
        return recycled;
    }
}

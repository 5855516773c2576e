package executor;

/**
 * A task handed to a DisposeExecutor, as ClearTask receives it.
 */
public interface TaskHandle {
}

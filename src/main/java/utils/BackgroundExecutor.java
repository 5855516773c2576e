package utils;

import executor.DisposeExecutor;

/**
 * Runs tasks one after another on its own background thread, in the order they were given.
 */
public class BackgroundExecutor extends DisposeExecutor {

    public BackgroundExecutor() {
        super("BackgroundExecutor");
    }
}

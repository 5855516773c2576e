package com.fentalix.mediafilemanage.utils;

/**
 * A thumbnail task that can be told to give up: it checks the flag between its steps.
 */
public interface MyRunnable extends Runnable {
    void setExit(boolean isExit);
}

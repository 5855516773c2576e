/*
 * Flags a call as a duplicate when the same value repeats within 200 ms of the last accepted call.
 * The state is static and unsynchronized.
 */
package throttle;

public abstract class ClickThrottle {
    private static long lastTime = 0;
    private static int lastValue;
    private static int intervalMillis = 200;

    public static boolean isRapidDuplicate(int value) {
        long currentTime = System.currentTimeMillis();
        // Duplicates don't update lastTime. For example, value 5 at 0 ms is accepted, at 150 ms is
        // a duplicate, and at 250 ms is accepted again.
        if (Math.abs(currentTime - lastTime) < intervalMillis && value == lastValue) {
            return true;
        }
        lastTime = currentTime;
        lastValue = value;
        return false;
    }
}

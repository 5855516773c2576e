/*
 * Checks that ClickThrottle flags an immediate repeat of the same value as a duplicate, but not a
 * new value.
 */
package throttle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ClickThrottleTest {

    @Test
    public void aRepeatedClickIsCaughtOnlyForTheSameValue() {
        assertFalse(ClickThrottle.isRapidDuplicate(11));
        assertTrue(ClickThrottle.isRapidDuplicate(11));
        assertFalse(ClickThrottle.isRapidDuplicate(12));
    }
}

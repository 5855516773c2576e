/*
 * Plain JUnit checks of PlayOptions: a MappedPlayOptions reports its target's time passed through
 * its mapping function, and clone copies the time and flags but leaves the copy unlocked.
 */
package biz.renvania.ffplayerlibx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayOptionsTest {

    @Test
    public void mappedOptionsMapTheTargetTime() {
        MappedPlayOptions options = new MappedPlayOptions(time -> time * 2 + 1);
        PlayOptions target = new PlayOptions().setPlayTime(100);
        options.setTarget(target);
        options.setPlayTime(7);
        // The result comes from the target's 100, not the options' own 7: 100 * 2 + 1 = 201.
        assertEquals(201, options.getPlayTime());

        target.setPlayTime(-1);
        // A target time of -1 maps to -1 * 2 + 1 = -1, and a clone reports the same value.
        assertEquals(-1, options.getPlayTime());
        assertEquals(-1, options.clone().getPlayTime());
    }

    @Test
    public void aCopyKeepsTimeAndFlagsButIsNeverLocked() {
        PlayOptions options = new PlayOptions().setPlayTime(40).setPrecise(true).setLocked(true);
        PlayOptions copy = options.clone();
        assertEquals(40, copy.getPlayTime());
        assertTrue(copy.isPrecise());
        assertFalse(copy.isLocked());
    }
}

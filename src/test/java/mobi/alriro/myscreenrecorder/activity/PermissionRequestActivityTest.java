/*
 * Checks that cancelling the screen-capture consent leaves the recorder idle and that recording
 * can be started again. The main screen is launched, and the application's listener onClickStart
 * yields the intent for PermissionRequestActivity. That activity is built from the intent and asks
 * the system for a result. The test answers it with RESULT_CANCELED, then starts again to see the
 * same request reappear.
 */
package mobi.alriro.myscreenrecorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.alriro.myscreenrecorder.AppStart;
import mobi.alriro.myscreenrecorder.application.MyScreenRecorderApplication;
import mobi.alriro.myscreenrecorder.floatingball.FloatBall;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestActivityTest {

    @Test
    public void aRefusedCaptureStartsNothingAndCanBeAskedAgain() {
        AppStart.launch(true, true);
        // Starts recorded during launch are dropped, so the next nextStarted call gives the intent
        // that onClickStart produced.
        AppStart.clearStarted();
        MyScreenRecorderApplication.application.listener.onClickStart();
        Intent started = AppStart.nextStarted();
        PermissionRequestActivity request = Robolectric.buildActivity(PermissionRequestActivity.class, started).setup().get();
        Intent capture = shadowOf(request).getNextStartedActivityForResult().intent;

        shadowOf(request).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertTrue(request.isFinishing());
        // A null here means the refusal started no service at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // PREPARE is the state the ball is expected to return to after a refusal.
        assertEquals(FloatBall.RecordState.PREPARE, FloatBall.recordState);

        // Cleared again so the second start is read on its own, not mixed with earlier intents.
        AppStart.clearStarted();
        MyScreenRecorderApplication.application.listener.onClickStart();
        assertEquals(PermissionRequestActivity.class.getName(),
                AppStart.nextStarted().getComponent().getClassName());
    }
}

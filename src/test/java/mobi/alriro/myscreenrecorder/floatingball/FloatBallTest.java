/*
 * Drives the floating ball under Robolectric with synthetic touches and checks where its window
 * lands and what its menu shows. The touch, drag and tap helpers send down, move and up events at
 * fixed points to the ball's window view. The ball's position is read from the x of its
 * WindowManager layout params. AppStart.settle advances time so that slides and folds finish
 * before each assertion. The single test runs in order: each step starts from the position or menu
 * state the previous step left.
 */
package mobi.alriro.myscreenrecorder.floatingball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import mobi.alriro.myscreenrecorder.AppStart;
import mobi.alriro.myscreenrecorder.R;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {

    /**
     * Builds each event at the current uptime with no meta state and recycles it after dispatch,
     * because obtained events come from a shared pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Sends one gesture that shifts x by dx and keeps y fixed, so only the ball's horizontal
     * position changes.
     */
    private static void drag(View ball, int dx) {
        touch(ball, MotionEvent.ACTION_DOWN, 500, 500);
        touch(ball, MotionEvent.ACTION_MOVE, 500 + dx, 500);
        touch(ball, MotionEvent.ACTION_UP, 500 + dx, 500);
    }

    /** A tap, with a wobble under the touch slop. */
    private static void tap(View ball) {
        touch(ball, MotionEvent.ACTION_DOWN, 500, 500);
        touch(ball, MotionEvent.ACTION_MOVE, 501, 501);
        touch(ball, MotionEvent.ACTION_UP, 501, 501);
    }

    @Test
    public void theBallIsShownDraggedHiddenAtTheEdgeBroughtBackUnfoldedAndClosed() {
        AppStart.launch(true, true);
        List<View> windows = AppStart.windows();
        // The three windows are the ball, its menu and the countdown window, which is the one left
        // at the end.
        assertEquals(3, windows.size());
        View ball = windows.stream().filter(v -> v instanceof FloatMoveView).findFirst().get();
        // The menu is found as the window containing the float_ball view, not by its type.
        View menu = windows.stream().filter(v -> v.findViewById(R.id.float_ball) != null).findFirst().get();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
        float density = ball.getResources().getDisplayMetrics().density;
        int width = ball.getResources().getDisplayMetrics().widthPixels;
        int size = Math.round(50 * density);
        assertEquals(size, params.width);
        // The ball starts size plus 20dp in from the right edge. For example, with density 2 and a
        // width of 720, size is 100 and x is 720 - 100 - 40 = 580.
        assertEquals(width - size - Math.round(20 * density), params.x);

        drag(ball, -100);
        AppStart.settle(400);
        assertEquals(width - size - Math.round(20 * density) - 100, params.x);

        // Past the right edge it settles half off the screen.
        drag(ball, 300);
        AppStart.settle(400);
        // With size 100 on a 720 screen, x becomes round(720 - 50) = 670, so half the ball lies
        // off screen.
        assertEquals(Math.round(width - size / 2f), params.x);

        // A tap brings it back 10dp from the edge.
        tap(ball);
        // This settle is longer than after the drags because the ball slides back out from its
        // half-hidden place.
        AppStart.settle(800);
        assertEquals(width - size - Math.round(10 * density), params.x);

        // A tap unfolds the menu with the buttons of an idle recorder.
        tap(ball);
        AppStart.settle(50);
        assertEquals(View.VISIBLE, menu.getVisibility());
        for (int id : new int[]{R.id.start_btn, R.id.home_btn, R.id.float_capture_btn, R.id.float_close_btn}) {
            assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, menu.findViewById(R.id.float_pause_btn).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.float_stop_btn).getVisibility());

        // A tap beside the buttons folds it.
        menu.findViewById(R.id.float_menu_child_frame).performClick();
        AppStart.settle(400);
        assertEquals(View.GONE, menu.getVisibility());

        // Close takes the ball and its menu away; the countdown window stays.
        tap(ball);
        AppStart.settle(50);
        menu.findViewById(R.id.float_close_btn).performClick();
        assertFalse(FloatBall.getInstance().isFloatShowing());
        assertEquals(1, AppStart.windows().size());
    }
}

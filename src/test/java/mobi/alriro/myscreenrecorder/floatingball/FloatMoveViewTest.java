package mobi.alriro.myscreenrecorder.floatingball;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatMoveViewTest {

    private static void touch(FloatMoveView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aDragMovesTheBallAndSettlesItWhileATapUnfoldsIt() {
        FloatMoveView view = new FloatMoveView(RuntimeEnvironment.getApplication());
        List<String> calls = new ArrayList<>();
        view.setOnTouchHandler(new FloatMoveView.TouchListener() {
            @Override public void onMove(float dx, float dy) { calls.add("move " + (int) dx + "," + (int) dy); }
            @Override public void onPress() { calls.add("press"); }
            @Override public void onRelease() { calls.add("release"); }
        });

        // A drag: the first move past the slop reports the whole distance from the finger's start.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 160, 100);
        touch(view, MotionEvent.ACTION_MOVE, 170, 90);
        touch(view, MotionEvent.ACTION_UP, 170, 90);
        assertEquals(List.of("move 60,0", "move 10,-10", "press"), calls);

        // A tap, with a wobble under the slop.
        calls.clear();
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 101, 101);
        touch(view, MotionEvent.ACTION_UP, 101, 101);
        assertEquals(List.of("release"), calls);
    }
}

/*
 * A RecyclerView that, on every intercepted touch, checks whether the touch lands on a visible
 * look area inside any attached item. If it does, it turns off vertical scrolling in its
 * MyLinearLayoutManager, so the touch stays with that area. Otherwise scrolling is turned back on.
 * The decision is made before the normal intercept handling runs.
 */
package mobi.alriro.myscreenrecorder.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.animtext.R;

public class MyRecyclerView extends RecyclerView {


    /**
     * Recomputed from false on each intercepted event, so a result never carries over between
     * touches.
     */
    private boolean isLook = false;


    public MyRecyclerView(Context context) {
        super(context);

    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        isLook = false;
        Adapter adapter = getAdapter();
        if (adapter != null) {

            // The loop stops at the first attached item whose visible look view was hit.
            for (int i = 0, size = adapter.getItemCount(); i < size; i++) {
                // Positions with no attached view return null and are skipped, so only on-screen
                // items are tested.
                View view = getLayoutManager().findViewByPosition(i);

                if (view != null) {

                    MyRelativeLayout lookView = view.findViewById(R.id.l_look);
                    if (lookView != null && lookView.getVisibility() == View.VISIBLE) {
                        RectF lookRectF = new RectF();
                        int lookL = view.getLeft();
                        // The hit area spans the full item width and only the look view's height.
                        // For example, item top 300, look top 40 and height 60 give the vertical
                        // span 340 to 400.
                        int lookT = view.getTop() + lookView.getTop();
                        int lookR = view.getRight();
                        int lookB = lookT + lookView.getHeight();
                        lookRectF.set(lookL, lookT, lookR, lookB);
                        isLook = lookRectF.contains(ev.getX(), ev.getY());
                        if (isLook) {
                            break;
                        }
                    }

                }
            }
        }
        // This cast needs a MyLinearLayoutManager to be set; any other layout manager type throws
        // here.
        MyLinearLayoutManager layoutManager = (MyLinearLayoutManager) getLayoutManager();
        layoutManager.setScrollEnabled(!isLook);
        return super.onInterceptTouchEvent(ev);
    }
}

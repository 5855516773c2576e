package com.fentalix.mediafilemanage.utils;

import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.mediafilemanage.adapter.SelectMediaAdapter;

import java.util.Collections;

/**
 * Long-press drag in the selection strip. Moving an item sideways reorders the shared selection
 * list; lifting it out of the strip, up by its own height or more onto the delete bar, removes it
 * when it is let go. Adapter position 0 is the strip's leading spacer and never moves.
 */
public class ItemDragHelperCallback extends ItemTouchHelper.Callback {

    public interface DragListener {
        /**
         * The item at this adapter position was dropped on the delete bar.
         */
        void remove(int adapterPosition);

        /**
         * Two neighbours changed places; the arguments are indexes in the selection list.
         */
        void swap(int srcPosition, int targetPosition);

        void startDrag();

        void stopDrag(int selectLength);

        /**
         * Whether the dragged item is over the delete bar now.
         */
        void moveRemoveState(boolean isRemove);
    }

    private DragListener dragListener;
    private boolean isRemove = false;

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (viewHolder.getAdapterPosition() <= 0) {
            return makeMovementFlags(0, 0);
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current, @NonNull RecyclerView.ViewHolder target) {
        return target.getAdapterPosition() > 0;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        Collections.swap(SelectMediaAdapter.videoManageSelect, from - 1, to - 1);
        recyclerView.getAdapter().notifyItemMoved(from, to);
        if (dragListener != null) {
            dragListener.swap(from - 1, to - 1);
        }
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            isRemove = false;
            viewHolder.itemView.setScaleX(1.1f);
            viewHolder.itemView.setScaleY(1.1f);
            if (dragListener != null) {
                dragListener.startDrag();
            }
        }
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && isCurrentlyActive) {
            isRemove = dY <= -viewHolder.itemView.getHeight();
            if (dragListener != null) {
                dragListener.moveRemoveState(isRemove);
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setScaleX(1f);
        viewHolder.itemView.setScaleY(1f);
        if (dragListener != null) {
            if (isRemove) {
                viewHolder.itemView.setVisibility(View.INVISIBLE);
                dragListener.remove(viewHolder.getAdapterPosition());
            }
            dragListener.stopDrag(SelectMediaAdapter.videoManageSelect.size());
        }
        isRemove = false;
    }
}

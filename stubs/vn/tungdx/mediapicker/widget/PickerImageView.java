// Stands in for the media-picker library's PickerImageView (not served by a registry): an image
// cell that draws its selected state over the picture. a(Canvas) is the overlay hook that
// MyPickerImageView replaces.
package vn.tungdx.mediapicker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PickerImageView extends AppCompatImageView {

    public PickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        a(canvas);
    }

    /**
     * Dims the picture while the cell is selected.
     */
    protected void a(Canvas canvas) {
        if (isSelected()) {
            canvas.drawColor(Color.parseColor("#66000000"));
        }
    }
}

/*
 * A picker thumbnail that, when selected, covers itself with a translucent tint and draws its
 * selection number in white, centred, with a text size of half the view width.
 */
package mobi.alriro.myscreenrecorder.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;

import vn.tungdx.mediapicker.widget.PickerImageView;

public class MyPickerImageView extends PickerImageView{
    private int number;
    private Paint paint = new Paint();
    private Rect textBounds;
    private Uri uri;

    public MyPickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        textBounds = new Rect();
    }

    /**
     * Hook from the base class; it draws only while the view is selected. Subtracting
     * textBounds.left and top moves the drawing origin from the text baseline to the box's
     * top-left corner, so a bounds top of -40 puts the baseline 40 px below y.
     */
    @Override
    protected void a(Canvas canvas) {
        if(isSelected()){
            canvas.drawColor(Color.parseColor("#994285F4"));
            paint.setTextSize(getWidth() / 2);
            paint.getTextBounds(number + "", 0, (number+"").length(), textBounds);
            int x = (getWidth() - textBounds.width()) / 2;
            int y = (getHeight() - textBounds.height()) / 2;
            canvas.drawText(number + "", x - textBounds.left, y - textBounds.top, paint);
        }
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}

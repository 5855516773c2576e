package mobi.alriro.lib.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.fentalix.mediafilemanage.R;

import image.ImageRecycler;

/**
 * A picker row whose thumbnail was recycled through another view showing the same bitmap (a
 * video row's destroy) still draws.
 */
@RunWith(RobolectricTestRunner.class)
public class IgnoreRecycleImageViewTest {

    @Test
    public void rowDrawsAfterItsThumbnailWasRecycledElsewhere() {
        Context context = RuntimeEnvironment.getApplication();
        View row = LayoutInflater.from(context).inflate(R.layout.item_recycler_view, null);
        ImageView icon = row.findViewById(R.id.img_studio_icon);
        ImageView other = new ImageView(context);
        Bitmap thumb = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        icon.setImageBitmap(thumb);
        other.setImageBitmap(thumb);
        ImageRecycler.recycle(other);
        int size = View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY);
        row.measure(size, size);
        row.layout(0, 0, 120, 120);
        row.draw(new Canvas(Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)));
    }
}

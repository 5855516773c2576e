package image;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes bitmaps from resources, assets and streams, and frees the bitmaps held by image views.
 */
public abstract class ImageRecycler {

    /**
     * Detaches the view's image and recycles its bitmap, when it holds one that is not recycled
     * yet. Other drawables are only detached.
     */
    public static void recycle(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        imageView.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    public static void recycleImageView(ImageView imageView) {
        recycle(imageView);
    }

    public static Bitmap decodeResource(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id);
    }

    public static Bitmap getImageFromRes(Resources res, int id) {
        return decodeResource(res, id);
    }

    /**
     * Null when the asset cannot be opened or decoded.
     */
    public static Bitmap decodeAsset(Resources res, String fileName) {
        return decodeAssetSampled(res, fileName, 1);
    }

    public static Bitmap getImageFromAssets(Resources res, String fileName) {
        return decodeAsset(res, fileName);
    }

    /**
     * Decodes at 1/sampleSize of the width and height, e.g. 2 gives a quarter of the pixels.
     */
    public static Bitmap decodeAssetSampled(Resources res, String fileName, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        try (InputStream in = res.getAssets().open(fileName)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads only the image size into outWidth and outHeight (-1 when the stream is not an
     * image), and closes the stream.
     */
    public static BitmapFactory.Options decodeBounds(InputStream in) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return options;
    }

    /**
     * The file path of a content Uri, from its _data column; null when the row or the column
     * holds none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index < 0 ? null : cursor.getString(index);
            }
        }
        return null;
    }
}

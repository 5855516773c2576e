package cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.player.GlobalConfig;

/**
 * Bitmaps kept as JPEG files by name in the app's cache folder "bitmaps", so that timeline strips
 * outlive their memory copies.
 */
public class BitmapFileStore {

    private static File fileOf(String name) {
        File dir = new File(GlobalConfig.context.getCacheDir(), "bitmaps");
        dir.mkdirs();
        return new File(dir, name);
    }

    public static void saveBitmap(String name, Bitmap bitmap) {
        try (OutputStream out = new FileOutputStream(fileOf(name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when nothing was saved under the name.
     */
    public static Bitmap loadBitmap(String name) {
        File file = fileOf(name);
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public static void deleteBitmap(String name) {
        fileOf(name).delete();
    }
}

// Stand-in for rastermill's FrameSequenceHolder (not served by a registry): decodes animated
// WebP frames with BitmapFactory.
package android.support.rastermill;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for rastermill's frame sequence holder (not served by a registry). Reads an animated
 * WebP (a file on storage, or an asset), splits its RIFF container into frames, decodes each frame
 * with BitmapFactory and composites it onto the canvas with the frame's offset, blending and
 * disposal. A still WebP is one frame.
 */
public class FrameSequenceHolder {
    private final Context context;
    private final String path;
    private final boolean onStorage;
    private byte[] data;
    /** Per frame: offset and length of its ALPH/VP8/VP8L data, x, y, width, height, delay, flags. */
    private final List<int[]> frames = new ArrayList<>();
    private int width, height;
    private Bitmap canvasBitmap;
    private int nextFrame;

    /** An asset path. */
    public FrameSequenceHolder(Context context, String path) {
        this(context, path, null);
    }

    /** A file on storage, of the type that suffix names. */
    public FrameSequenceHolder(Context context, String path, String suffix) {
        this.context = context;
        this.path = path;
        this.onStorage = suffix != null;
    }

    public boolean createFrameSequence() {
        try (InputStream in = onStorage ? new FileInputStream(path) : context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            data = out.toByteArray();
        } catch (IOException e) {
            return false;
        }
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        if (data.length < 12 || !"RIFF".equals(tag(0)) || !"WEBP".equals(tag(8))) return false;
        for (int pos = 12; pos + 8 <= data.length; ) {
            String fourcc = tag(pos);
            int size = b.getInt(pos + 4);
            int p = pos + 8;
            if ("VP8X".equals(fourcc)) {
                width = int24(p + 4) + 1;
                height = int24(p + 7) + 1;
            } else if ("ANMF".equals(fourcc)) {
                frames.add(new int[]{p + 16, size - 16, int24(p) * 2, int24(p + 3) * 2,
                        int24(p + 6) + 1, int24(p + 9) + 1, int24(p + 12), data[p + 15]});
            } else if ("VP8 ".equals(fourcc) || "VP8L".equals(fourcc)) {
                // A still image: the whole file is its one frame.
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, o);
                if (width == 0) {
                    width = o.outWidth;
                    height = o.outHeight;
                }
                frames.add(new int[]{0, data.length, 0, 0, width, height, 0, 0});
                break;
            }
            pos = p + size + (size & 1);
        }
        return !frames.isEmpty() && width > 0 && height > 0;
    }

    /** The delay of the first frame in milliseconds. */
    public int getWaitGifFrameTime() {
        return frames.get(0)[6];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameCount() {
        return frames.size();
    }

    /**
     * Draws frame index into bitmap. Frames build on the ones before them, so going back starts
     * over from the first frame.
     */
    public void getFrame(Bitmap bitmap, int index) {
        if (canvasBitmap == null) canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);
        if (index < nextFrame) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            nextFrame = 0;
        }
        for (; nextFrame <= index; nextFrame++) {
            int[] f = frames.get(nextFrame);
            if (nextFrame > 0 && (frames.get(nextFrame - 1)[7] & 1) != 0) clear(canvas, frames.get(nextFrame - 1));
            if ((f[7] & 2) != 0) clear(canvas, f);
            byte[] file = wrap(f);
            Bitmap frame = BitmapFactory.decodeByteArray(file, 0, file.length);
            if (frame != null) {
                canvas.drawBitmap(frame, f[2], f[3], null);
                frame.recycle();
            }
        }
        Canvas out = new Canvas(bitmap);
        out.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        out.drawBitmap(canvasBitmap, 0, 0, null);
    }

    public void release() {
        data = null;
        frames.clear();
        if (canvasBitmap != null) canvasBitmap.recycle();
        canvasBitmap = null;
    }

    private static void clear(Canvas canvas, int[] f) {
        canvas.save();
        canvas.clipRect(f[2], f[3], f[2] + f[4], f[3] + f[5]);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.restore();
    }

    private boolean isAlpha(int[] f) {
        return f[0] > 0 && "ALPH".equals(tag(f[0]));
    }

    /** A frame's data as a WebP file of its own (with a VP8X header when it has an ALPH chunk). */
    private byte[] wrap(int[] f) {
        if (f[0] == 0) return data;
        int extra = isAlpha(f) ? 18 : 0;
        ByteBuffer b = ByteBuffer.allocate(12 + extra + f[1]).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(4 + extra + f[1]).put("WEBP".getBytes());
        if (extra > 0) {
            b.put("VP8X".getBytes()).putInt(10).putInt(0x10);
            b.put((byte) (f[4] - 1)).put((byte) ((f[4] - 1) >> 8)).put((byte) ((f[4] - 1) >> 16));
            b.put((byte) (f[5] - 1)).put((byte) ((f[5] - 1) >> 8)).put((byte) ((f[5] - 1) >> 16));
        }
        b.put(data, f[0], f[1]);
        return b.array();
    }

    private String tag(int pos) {
        return new String(data, pos, 4, java.nio.charset.StandardCharsets.US_ASCII);
    }

    private int int24(int pos) {
        return (data[pos] & 0xff) | (data[pos + 1] & 0xff) << 8 | (data[pos + 2] & 0xff) << 16;
    }
}

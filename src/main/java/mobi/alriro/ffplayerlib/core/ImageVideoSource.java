/*
 * Decodes the picture once in setPath. On the first readYuvFrame it converts the picture to three
 * cached 4:2:0 planes, and every later read copies those planes out. Seeking does nothing, since
 * every frame is the same picture. release recycles the bitmap and drops the planes, so a later
 * read returns without writing anything.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A picture shown as a video at 30 frames a second: every frame is the picture, converted once
 * to YUV planes.
 */
public class ImageVideoSource extends VideoSource {

    private Bitmap image;
    private byte[][] planes;

    @Override
    public void setPath(String path) {
        this.path = path;
        String file = path.startsWith("file://") ? path.substring(7) : path;
        image = BitmapFactory.decodeFile(file);
        if (image != null) {
            // even sides, as 4:2:0 planes need
            width = image.getWidth() & ~1;
            // Clearing the low bit rounds down, so a 1081 by 721 picture becomes 1080 by 720 and
            // loses its last column and row.
            height = image.getHeight() & ~1;
            // Each luma row is exactly width bytes, with no padding.
            lineSize = width;
        }
        frameRate = 30f;
    }

    public Bitmap getImage() {
        return image;
    }

    /**
     * The picture lasts as many frames as the part asks for; the file itself has no end.
     */
    @Override
    public int getFrameCount() {
        return Integer.MAX_VALUE / 2;
    }

    @Override
    public void seekVideoFrame(int frame) {
    }

    @Override
    public synchronized void readYuvFrame(byte[][] yuv) {
        if (image == null || yuv == null)
            return;
        if (planes == null) {
            // Y takes one byte per pixel, while U and V each cover 2 by 2 blocks: a 1080 by 720
            // picture gives 777,600 luma bytes and 194,400 bytes for each chroma plane.
            planes = new byte[][]{new byte[width * height], new byte[width * height / 4], new byte[width * height / 4]};
            int[] argb = new int[width * height];
            // getPixels with stride width reads only the top-left width by height region, which
            // leaves out a dropped odd column or row.
            image.getPixels(argb, 0, width, 0, 0, width, height);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int c = argb[y * width + x];
                    int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                    // Fixed-point conversion: the coefficients are scaled by 256, adding 128
                    // rounds before the shift, luma is offset by 16 and chroma is centred on 128.
                    planes[0][y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                    // Chroma comes from the top-left pixel of each 2 by 2 block and is not
                    // averaged; pixel (4, 2) writes index 1 * (width / 2) + 2.
                    if ((x & 1) == 0 && (y & 1) == 0) {
                        int i = (y / 2) * (width / 2) + x / 2;
                        planes[1][i] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                        planes[2][i] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    }
                }
            }
        }
        // Each plane copies only as many bytes as both arrays hold, so a buffer of another size
        // gets just the overlapping part.
        for (int i = 0; i < 3; i++)
            System.arraycopy(planes[i], 0, yuv[i], 0, Math.min(planes[i].length, yuv[i].length));
    }

    @Override
    public synchronized void release() {
        super.release();
        if (image != null && !image.isRecycled())
            image.recycle();
        image = null;
        planes = null;
    }
}

/*
 * Shows a still image as a GL texture. onSourceChanged decodes the image once, directly for assets
 * and, for other paths, at a size derived from its bounds and PreviewSizeManager, then sets width,
 * height and an unbounded source time. createGlTexture hands the bitmap to the texture, and each
 * frame-time request stamps the texture with the play time and returns that time unchanged.
 */
package app.media.pool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;

import app.player.GlobalConfig;
import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.PreviewSizeManager;
import biz.renvania.ffplayerlibx.medias.base.GlMediaSource;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import texture.GlImageTexture;
import image.ImageRecycler;
import texture.ImageTexture;
import thumbnail.ThumbnailLoader;

import java.io.FileNotFoundException;

/**
 * 图片源信息
 */

public class ImageSource extends GlMediaSource {

    private Bitmap bitmap;
    private Context context;


    protected ImageSource(Context context) {
        this.context = context;
    }

    @Override
    public int getFrameCount() {
        return getWidth();
    }

    @Override
    public void readFrame(long time, byte[][] data) {
        // 这个ImageSource不需要实现这个方法,所以什么都不做
    }

    @Override
    protected ImageTexture createGlTexture() {
        final ImageTexture texture = new GlImageTexture(width, height);

        // The bitmap moves into the texture and the field is cleared, so onRelease never recycles
        // what the texture now holds.
        if (null != getMediaPath() && null != bitmap && !bitmap.isRecycled()) {
            texture.setBitmap(bitmap, getMediaPath().getPath());
            bitmap = null;
        }
        return texture;
    }

    @Override
    public ImageTexture getGlTexture() {
        return (ImageTexture) super.getGlTexture();
    }

    /**
     * 获得文件的大小 和初始化各种属性
     */
    @Override
    protected void onSourceChanged(MediaPath path) {

        final int targetSize = 1080;

        System.currentTimeMillis();
        if (path.getLocationType() == MediaPath.LocationType.ASSERT) {
            bitmap = ImageRecycler.decodeAsset(GlobalConfig.context.getResources(), path.getPath());
        } else {
            int w = targetSize;
            int h = targetSize;

            Uri uri = Uri.parse(path.getPath());
            // A string with no scheme is taken as a local file path.
            if (uri.getScheme() == null) {
                // 本地文件路径
                uri = Uri.parse("file://" + path.getPath());
            }
            try {
                BitmapFactory.Options options = ImageRecycler.decodeBounds(
                        GlobalConfig.context.getContentResolver().openInputStream(uri));

                w = options.outWidth;
                h = options.outHeight;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // If the bounds could not be read, w and h stay 1080 and the ratio below is 1.
            Point ps = new Point(w, h);
            PreviewSizeManager.getInstance().adjustSize(path.getPath(), ps);
            if (bitmap == null) {
                int reqSize = ps.x;
                float size = reqSize;
                float sc = (float) w / h;
                // A zero width or a zero height resets the ratio to 1.
                if (sc == 0 || sc == Float.POSITIVE_INFINITY) {
                    sc = 1.0f;
                }
                // The requested size grows by the ratio of the longer to the shorter side: with
                // ps.x 1080, a 4000x3000 image asks for 1440, and a 3000x4000 one does too.
                if (sc != 1.0f) {
                    if (sc > 1f) {
                        size *= sc;
                    } else {
                        size /= sc;
                    }
                }
                if (size <= 0 || size == Float.POSITIVE_INFINITY) {
                    size = reqSize;
                }
                bitmap = ThumbnailLoader.loadBitmap(context, uri, (int) size);
            }
        }

        if (bitmap == null) {
            // Without a bitmap the sizes and timing keep their previous values.
            return;
        }
        width = bitmap.getWidth();
        height = bitmap.getHeight();

        // Maximum lengths let the image last for any play time.
        sourceTime = Long.MAX_VALUE;
        duration = Long.MAX_VALUE;


        alpha = 100;
        progress = 10;
    }


    @Override
    protected void onRelease() {
        // The texture is released first; only a bitmap that never reached it is recycled here.
        getGlTexture().release();

        Bitmap b = bitmap;
        bitmap = null;
        context = null;
        if (b != null && !b.isRecycled()) {
          b.recycle();
        }
    }

    @Override
    protected long computeFrameTime(PlayOptions playOptions) {
        getGlTexture().updateTimestamp(playOptions.getPlayTime());
        return playOptions.getPlayTime();
    }

    @Override
    protected long computeFrameTimeLoose(PlayOptions playOptions) {
        getGlTexture().updateTimestamp(playOptions.getPlayTime());
        return playOptions.getPlayTime();
    }

}

/*
 * Draws an image or sticker track as a small bitmap near its left edge, with a keyframe widget on
 * top. setPart loads the bitmap once, while none is held. Paths containing certain markers are
 * decoded from a local file. Other paths are matched against the resource managers in
 * TrackResources.fonts, either taking a bundled icon directly or downloading a URL with Glide. A
 * download completes asynchronously and then asks animRepeater to redraw. setAlpha keeps
 * bitmapPaint's alpha in step with the track's.
 */
package biz.renvania.materialtracks.tracks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.medias.base.MediaPart2;
import biz.renvania.materialtracks.TrackResources;
import mobi.alriro.ffplayerlib.resource.OnlineRes;
import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;
import track.overlay.KeyframeTrack;
import util.DensityUtil;

public class ImageTrack extends MaterialTrack {


    private Paint bitmapPaint;

    /**
     * srcRect serves as the clip rectangle for the body, and dstRect is where the bitmap is drawn.
     */
    private RectF srcRect;
    private RectF dstRect;

    /**
     * This is the icon's starting width; the height follows the bitmap's aspect ratio, and both
     * shrink if the track is too short.
     */
    protected float iconSize;

    /**
     * Stays null until a load succeeds; while it is null or recycled, drawBody draws nothing.
     */
    protected Bitmap bitmap = null;

    protected Context context = TrackResources.context;

    private Paint dimPaint;
    /**
     * When true, the bitmap is drawn through dimPaint at fixed alpha 100 instead of bitmapPaint.
     */
    private boolean outlineOnly;

    public ImageTrack() {
        trackPaint.setColor(Color.parseColor("#C68E8E"));
        srcRect = new RectF();
        dstRect = new RectF();
        iconSize = DensityUtil.dpToPx(context, 16);
        bitmapPaint = new Paint();
        dimPaint = new Paint();
        dimPaint.setAlpha(100);
    }

    @Override
    public void update() {
        super.update();
    }

    @Override
    protected void drawBody(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        int checkPoint = canvas.save();
        float w = iconSize;

        // For example, a 200x100 bitmap with w = 48 gives h = 24.
        float h = (float) bitmap.getHeight() / bitmap.getWidth() * w;

        // Caps the height at trackHeight minus 4dp and rescales the width. For example, with
        // trackHeight 60 and 4dp = 12, a 100x200 bitmap at w = 48 would be 96 tall, so h becomes
        // 48 and w becomes 24.
        if (h > trackHeight - DensityUtil.dpToPx(context, 4)) {
            h = trackHeight - DensityUtil.dpToPx(context, 4);
            w = h * bitmap.getWidth() / bitmap.getHeight();
        }

        // The clip keeps an icon on a short or scrolled track inside trackRect.
        srcRect.set(trackRect);
        canvas.clipRect(srcRect);

        // The icon is inset 8dp from trackRect's left plus leftClipOffset, and centred vertically
        // in location's height below trackRect.top.
        float l = trackRect.left + DensityUtil.dpToPx(context, 8) + leftClipOffset;
        float t = trackRect.top + (location.height() - h) / 2;
        // Only left and top are truncated to whole pixels; width and height are added to the
        // truncated values.
        dstRect.set((int) l, (int) t, (int) l + w, (int) t + h);

        if (outlineOnly) {
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), dstRect, dimPaint);
        } else {
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), dstRect, bitmapPaint);
        }
        canvas.restoreToCount(checkPoint);
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
        if (listener != null) {
            listener.setAlpha(fadePaint.getAlpha());
            listener.draw(canvas);
        }
    }

    public void loadRemoteBitmap(String resPath) {
        if (TrackResources.fonts == null) {
            return;
        }

        // break ends only the scan of the current manager; the scan then goes on with the next
        // manager.
        for (WBManager manager : TrackResources.fonts) {
            for (int i = 0; i < manager.getCount(); i++) {
                WBRes res = manager.getRes(i);
                if(res instanceof WBImageRes){
                    String fileName = ((WBImageRes)res).getImageFileName();
                    if(resPath.equals(fileName)){
                        bitmap = ((WBImageRes)res).getIconBitmap();
                        break;
                    }
                }else if(res instanceof OnlineRes){
                    // An online resource matches when the path contains its group name, an
                    // underscore and its name. Its URL is then fetched as an RGB_565 bitmap with
                    // full disk caching.
                    String groupName = ((OnlineRes)res).getGroupName()+"_"+((OnlineRes)res).getName();
                    if(resPath.contains(groupName)){
                        String url = ((OnlineRes)res).getUrl();
                        RequestOptions options = new RequestOptions().format(DecodeFormat.PREFER_RGB_565);
                        RequestBuilder<Bitmap> request = Glide.with(context).asBitmap().load(url).apply(options)
                                .diskCacheStrategy(DiskCacheStrategy.ALL);
                        request.into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                // The bitmap is assigned when the download completes, and a redraw
                                // is requested only when animRepeater is set.
                                bitmap = resource;
                                if(animRepeater != null){
                                    animRepeater.invalidate();
                                }
                            }
                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });
                        // Returns as soon as the request is started; bitmap is still unchanged at
                        // this point.
                        return;
                    }
                }
            }
        }
    }

    public void loadLocalBitmap(String resPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 3 decodes a reduced image, which is enough for a 16dp icon. If
        // decodeFile fails it yields null, leaving nothing to draw.
        options.inSampleSize = 3;
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(resPath, options);
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        if (bitmapPaint != null)
            bitmapPaint.setAlpha(alpha);

    }

    @Override
    public void setPart(Material part) {
        super.setPart(part);
        if (listener == null) {
            listener = new KeyframeTrack(this);
            addTrackWidget(listener);
        }

        MediaPart2 mPart = part.getMediaPart();
        // Without a media part, no bitmap is loaded.
        if (mPart == null) {
            return;
        }

        String path = mPart.getMediaPath().getPath();
        // Loading happens only while bitmap is null, so a later setPart with a different path
        // keeps the earlier image.
        if (path.contains("diySticker") || path.contains("giphy") || path.contains("sticker/nature_garden")) {
            if (bitmap == null) {
                loadLocalBitmap(path);
            }
        } else {
            if (bitmap == null) {
                loadRemoteBitmap(path);
            }
        }
    }
}

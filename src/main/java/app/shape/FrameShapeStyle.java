/*
 * Draws a picture frame and an optional mask read from image files: the frame bitmap is stretched
 * over width × height in the stroke layer and the mask in the fill layer. createShape decodes both
 * files, turns them by the media source's rotation, and takes the shape's size from the turned
 * frame. If the frame cannot be decoded it returns null, so the base class tries again on the next
 * play-time update. onPlayTimeUpdated forwards play time to each rect's filter material and
 * decodes again any bitmap that is null, such as after onRelease. Mementos and copies hold only
 * the two paths.
 */
package app.shape;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.base.MediaPart2;
import biz.renvania.ffplayerlibx.medias.base.MediaSource;
import biz.renvania.ffplayerlibx.mementos.materials.decors.shapestyles.BaseShapeStyleMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.shapestyles.FrameShapeStyleMeo;

import app.player.GlobalConfig;

import geometry.RectShape;
import geometry.Shape;

import mediapart.VisualMediaPart;

import source.FFSourceControl;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

public class FrameShapeStyle extends ShapeStyle {

    /**
     * Rotation read from the media source in createShape and copied into each MediaRect.
     */
    private float rotation;
    private MediaPath framePath;//框，即边框素材路径
    private MediaPath maskPath;//蒙版
    private Bitmap frameBitmap;//边框bitmap
    private Bitmap maskBitmap;


    /**
     * Returns a new bitmap with width and height swapped, turned a quarter turn counterclockwise:
     * rotating by -90 maps (x, y) to (y, -x) and the shift by srcWidth brings y back into range,
     * so a 100 × 50 source becomes 50 × 100.
     */
    private Bitmap rotateBitmap(Bitmap srcBitmap) {
        android.graphics.Matrix matrix = new android.graphics.Matrix();

        int srcWidth = srcBitmap.getWidth();
        int srcHeight = srcBitmap.getHeight();

        matrix.setRotate(-90f);
        matrix.postTranslate(0, srcWidth);

        Bitmap bitmap = Bitmap.createBitmap(srcHeight, srcWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(srcBitmap, matrix, null);
        return bitmap;
    }
    @Override
    protected void drawFillContent(Canvas canvas) {
        Bitmap bitmap = maskBitmap;
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        int canvasWidth = (int) width;
        int canvasHeight = (int) height;
        Rect source = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect target = new Rect(0, 0, canvasWidth, canvasHeight);
        canvas.drawBitmap(bitmap, source, target, null);
        // The stamp is the material's start time, which does not follow the play time.
        if (fillLayer != null) {
            fillLayer.updateTimestamp(material.getStartTime());
        }
    }

    @Override
    protected void createPaints() {

    }

    @Override
    protected void onRelease() {
        if (frameBitmap != null) {
            frameBitmap.recycle();
        }
        if (maskBitmap != null) {
            maskBitmap.recycle();
        }
        // Set to null after recycling so drawing skips them and onPlayTimeUpdated decodes them
        // again.
        frameBitmap = null;
        maskBitmap = null;
    }

    @Override
    protected void onPlayTimeUpdated(PlayOptions playOptions) {
        for (MediaRect mediaRect : rectList) {
            if (mediaRect == null || mediaRect.material == null) {
                continue;
            }
            mediaRect.material.updatePlayTime(playOptions);
        }
        if (frameBitmap == null) {//加载框素材
            if (framePath != null && framePath.existLocal()) {
                BitmapFactory.Options bopts = new BitmapFactory.Options();
                // In debug mode, inSampleSize 2 decodes at half width and half height.
                if (GlobalConfig.debugMode) {
                    bopts.inSampleSize = 2;
                }
                frameBitmap = BitmapFactory.decodeFile(framePath.getPath(), bopts);
                // A reloaded bitmap gets exactly one quarter turn whenever rotation is a nonzero
                // multiple of 90, whatever the multiple.
                if (frameBitmap != null && rotation != 0 && rotation % 90 == 0) {
                    frameBitmap = rotateBitmap(frameBitmap);
                }
            }
        }
        if (maskBitmap == null) {//加载蒙版素材
            if (maskPath != null && maskPath.existLocal()) {
                BitmapFactory.Options bopts = new BitmapFactory.Options();
                if (GlobalConfig.debugMode) {
                    bopts.inSampleSize = 2;
                }
                maskBitmap = BitmapFactory.decodeFile(maskPath.getPath(), bopts);
                if (maskBitmap != null && rotation != 0 && rotation % 90 == 0) {
                    maskBitmap = rotateBitmap(maskBitmap);
                }
            }
        }
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public ShapeStyle copy() {
        FrameShapeStyle frameShapeStyle = new FrameShapeStyle();
        // framePath must be set before copying; bitmaps and rotation are not carried over and are
        // rebuilt when the copy's shape is created.
        frameShapeStyle.framePath = framePath.clone();
        if (maskPath != null) {
            frameShapeStyle.maskPath = maskPath.clone();
        }
        return frameShapeStyle;
    }

    @Override
    protected Shape createBaseShape() {
        // Without a visual source part the base shape falls back to 2000 × 2000; otherwise it
        // matches the source part's pixel size.
        float w = 2000;
        float h = 2000;
        if (material.getMediaPart() != null) {
            MediaPart2 mediaPart = material.getMediaPart().getSourcePart();
            if (mediaPart instanceof VisualMediaPart visualPart) {
                w = visualPart.getWidth();
                h = visualPart.getHeight();
            }
        }
        return new RectShape(w, h);
    }

    @Override
    protected Shape createShape() {
        String framePathStr = framePath.getPath();
        String maskPathStr = maskPath == null ? null : maskPath.getPath();

        if (framePath.existLocal()) {
            // Decoded at full size here, unlike the sampled reloads in onPlayTimeUpdated.
            frameBitmap = BitmapFactory.decodeFile(framePathStr);//解码边框bitmap
        }

        if (maskPath != null && maskPath.existLocal()) {
            maskBitmap = BitmapFactory.decodeFile(maskPathStr);
        }

        // With no mask the fill layer is dropped, so getFillLayer returns null for this style.
        if (maskPath == null) {
            fillLayer = null;
        }

        if (frameBitmap == null) {
            return null;
        }
        // Reset on each call so a source that is not an FFSourceControl leaves the bitmaps
        // unturned.
        rotation = 0;
        MediaPart2 mediaPart = material.getMediaPart();
        if (mediaPart != null) {
            MediaSource mediaSource = mediaPart.getMediaSource();
            if (mediaSource instanceof FFSourceControl) {
                rotation = ((FFSourceControl) mediaSource).getRotation();
            }
        }
        for (MediaRect mediaRect : rectList) {
            mediaRect.rotation = rotation;
        }

        float rotation = this.rotation;
        // Only whole multiples of 90 are turned, one quarter turn for each 90 degrees.
        if (rotation != 0 && rotation % 90 == 0) {
            // The & 3 keeps the count between 0 and 3 and maps negatives: 270 gives 3 turns, 180
            // gives 2, 360 gives 0, and -90 rounds to -1 and gives 3.
            for (int turns = Math.round(rotation / 90) & 3; turns > 0; turns--) {
                frameBitmap = rotateBitmap(frameBitmap);
                if (maskBitmap != null) {
                    maskBitmap = rotateBitmap(maskBitmap);
                }
            }
        }

        // The size is read after rotation, so an odd number of quarter turns swaps the shape's
        // width and height.
        float w = frameBitmap.getWidth();
        float h = frameBitmap.getHeight();
        shape = new RectShape(w, h);
        return shape;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        super.restoreFromMemento(memento);

        // Only the two paths are restored here; decoding happens later in createShape or
        // onPlayTimeUpdated.
        if (!(memento instanceof FrameShapeStyleMeo styleMeo)) {
            return;
        }
        framePath = styleMeo.getFrameMediaPath();
        maskPath = styleMeo.getMaskMediaPath();
    }

    @Override
    protected BaseShapeStyleMeo newMemento() {
        FrameShapeStyleMeo styleMeo = new FrameShapeStyleMeo();
        styleMeo.setFrameMediaPath(framePath);
        styleMeo.setMaskMediaPath(maskPath);
        return styleMeo;
    }

    @Override
    protected void drawStrokeContent(Canvas canvas) {
        Bitmap bitmap = frameBitmap;
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        // The casts truncate the scaled size to whole pixels, and the whole frame bitmap is
        // stretched onto that area.
        int canvasWidth = (int) width;
        int canvasHeight = (int) height;


        Rect source = new Rect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());
        Rect target = new Rect(0, 0, canvasWidth, canvasHeight);
        canvas.drawBitmap(frameBitmap, source, target, null);

        if (strokeLayer != null) {
            strokeLayer.updateTimestamp(material.getStartTime());
        }
    }
}

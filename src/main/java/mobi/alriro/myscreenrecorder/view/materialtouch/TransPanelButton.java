/*
 * Places and draws a small icon button at a corner of a TransformPanel's on-screen shape, or at a
 * centre given by the caller, and hit-tests touches on it. config stores the drawable, corner,
 * pixel size and outward padding, and reads the selected media's rotation. updateTransform turns
 * the shape, or the custom centre, into buttonRect for drawing and the wider buttonTouchRect for
 * touches, and draw and testTouch then use those rects. updateTransform must therefore run after
 * config and after any change to the shape, and before draw or testTouch.
 */
package mobi.alriro.myscreenrecorder.view.materialtouch;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import app.player.GlobalConfig;

import biz.renvania.ffplayerlibx.graphics.utils.Vertex2d;
import biz.renvania.ffplayerlibx.medias.base.MediaPart2;
import biz.renvania.ffplayerlibx.medias.base.MediaSource;
import biz.renvania.ffplayerlibx.view.panel.TransformPanel;

import app.sync.ScreenShape;

import util.DensityUtil;

import source.FFSourceControl;

public class TransPanelButton {
    public enum ButtonPosition{
        LEFT_TOP,
        RIGHT_TOP,
        LEFT_BOTTOM,
        RIGHT_BOTTOM,
        CUSTOM,
    }

    private Drawable drawable;
    private Rect buttonRect;
    /**
     * Hit area: buttonRect grown by touchOffset on the left, top and right, with the bottom edge
     * unchanged.
     */
    private Rect buttonTouchRect;

    private float panelXPadding;
    private float panelYPadding;

    private boolean isVisible=true;

    private TransformPanel panel;

    private float rotate;
    private int touchOffset;

    /**
     * Button centre in view pixels; updateTransform computes it for the corner positions, and
     * setButtonCent sets it from outside for CUSTOM.
     */
    private float[] buttonCent;
    private int buttonSize;
    private ButtonPosition position;
    /**
     * Rotation of the source media in degrees, read in config; it stays 0 when there is no media
     * part or its source is not an FFSourceControl.
     */
    private float mediaRotate;

    public TransPanelButton(TransformPanel panel) {
        this.panel = panel;
        buttonCent=new float[2];
        buttonRect = new Rect();
        buttonTouchRect = new Rect();
        // 8 dp converted to pixels, so the touch margin keeps the same physical size on every
        // screen density.
        touchOffset = DensityUtil.dip2px(GlobalConfig.context,8);
    }

    public void config(Drawable drawable,ButtonPosition position,int buttonPx,float offsetPadding){
        config(drawable,position,buttonPx,offsetPadding,offsetPadding);
    }

    public void config(Drawable drawable,ButtonPosition position,int buttonPx,float xOffsetPadding,float yOffsetPadding) {
        this.position = position;
        this.drawable = drawable;
        this.buttonSize=buttonPx;
        this.panelXPadding =xOffsetPadding;
        this.panelYPadding =yOffsetPadding;

        // The rotation is read only here, so a later change of the selected material needs another
        // config call.
        MediaPart2 mediaPart = panel.getSelectMaterial().getMediaPart();
        if(mediaPart != null){
            MediaSource source = mediaPart.getMediaSource();
            if(source instanceof FFSourceControl){
                this.mediaRotate = ((FFSourceControl) source).getRotation();
            }
        }
    }

    public void draw(Canvas canvas,int alpha){
        draw(canvas,alpha,1);
    }
    /**
     * The drawable must already be set by config or setDrawable.
     */
    public void draw(Canvas canvas,int alpha,float scale){
        if(!isVisible){
            return;
        }
        drawable.setAlpha(alpha);
        // With a rotation, the drawable is bounded at the origin and the canvas is rotated about
        // the button centre and moved to its top-left, so the icon turns in place; the scale then
        // applies about the button's top-left corner.
        if(rotate != 0){
            Rect rect = new Rect(0,0,buttonRect.width(),buttonRect.height());
            int count = canvas.save();
            canvas.rotate(rotate,buttonRect.left + (rect.width() / 2f), buttonRect.top + ((rect.height() / 2f)));
            canvas.translate(buttonRect.left,buttonRect.top);
            drawable.setBounds(rect);
            canvas.scale(scale,scale);
            drawable.draw(canvas);
            canvas.restoreToCount(count);
        }else {
            int count = canvas.save();
            // Without rotation the bounds are the view-space rect, so the scale applies about the
            // canvas origin and moves the button as well as resizing it.
            drawable.setBounds(buttonRect);
            canvas.scale(scale,scale);
            drawable.draw(canvas);
            canvas.restoreToCount(count);
        }
    }

    public Rect getButtonRect() {
        return buttonRect;
    }

    public void setButtonCent(float x, float y) {
        this.buttonCent[0]=x;
        this.buttonCent[1]=y;
    }
    public void setDrawable(Drawable drawable){
        this.drawable = drawable;
    }
    public void setRotate(float rotate) {
        this.rotate=rotate;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public boolean testTouch(float x, float y) {
        if(!isVisible){
            return false;
        }
        // The coordinates are truncated to int before the test.
        return buttonTouchRect.contains((int)x,(int)y);
    }

    public void updateTransform() {
        if(panel == null){
            return;
        }

        // CUSTOM keeps the centre from setButtonCent and skips both the corner placement and the
        // rotation.
        if(position != ButtonPosition.CUSTOM){
            ScreenShape screenShape = panel.getScreenShape();
            if (screenShape==null)
                return;

            Vertex2d centPt=screenShape.getCenter();

            float centX=centPt.getX();
            float centY=centPt.getY();
            float halfOfWidth = screenShape.getWidth() / 2 + panelXPadding;
            float halfOfHeight = screenShape.getHeight() / 2 + panelYPadding;
            // Example: centre (500,400), width 300, height 200 and padding 10 give halves of 160
            // and 110, so RIGHT_TOP is (660,290) before rotation; with mediaRotate 90 the halves
            // swap to 110 and 160, giving (610,240).
            float rotateAngle = screenShape.getRotate()-mediaRotate;
            if(mediaRotate == 90 || mediaRotate == 270){
                float temp = halfOfHeight;
                halfOfHeight = halfOfWidth;
                halfOfWidth = temp;
            }

            switch (position){
                case LEFT_TOP:{
                    buttonCent[0]=centX-halfOfWidth;
                    buttonCent[1]=centY-halfOfHeight;
                }break;
                case RIGHT_TOP:{
                    buttonCent[0]=centX+halfOfWidth;
                    buttonCent[1]=centY-halfOfHeight;
                }break;
                case LEFT_BOTTOM:{
                    buttonCent[0]=centX-halfOfWidth;
                    buttonCent[1]=centY+halfOfHeight;
                }break;
                case RIGHT_BOTTOM:{
                    buttonCent[0]=centX+halfOfWidth;
                    buttonCent[1]=centY+halfOfHeight;
                }break;
            }
            // Rotates the unrotated corner about the shape centre by rotateAngle degrees, so the
            // button follows the shape's turn.
            Matrix matrix = new Matrix();
            matrix.postRotate(rotateAngle,centX,centY);
            matrix.mapPoints(buttonCent);
        }

        // A square of buttonSize centred on buttonCent, truncated to ints; for example, size 48 at
        // (660,290) gives left 636, top 266, right 684 and bottom 314.
        buttonRect.set((int) (buttonCent[0] - (buttonSize / 2f)),
                (int)(buttonCent[1] - (buttonSize / 2f)), (int)(buttonCent[0] + (buttonSize / 2f)), (int)(buttonCent[1] + (buttonSize / 2f)));

        buttonTouchRect.set(buttonRect.left - touchOffset,
                buttonRect.top - touchOffset,
                buttonRect.right + touchOffset,
                buttonRect.bottom);

    }
}

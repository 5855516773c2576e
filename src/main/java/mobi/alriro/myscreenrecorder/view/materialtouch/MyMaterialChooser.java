/*
 * Decides which material a touch selects and which panel edits it. The superclass gets a
 * MyMaterialSequence, and onInit binds it to the project; on touch-down the gesture listener
 * refreshes the screen shapes, takes the first one that is visible at the current play time and
 * contains the point, and hands the panel from getSelectMaterialPanel to the touch view. Only a
 * material whose main material's parent is a VideoLayerMaterial, and that passes the exclusions,
 * gets a MainTransformPanel; every other case yields null.
 */
package mobi.alriro.myscreenrecorder.view.materialtouch;

import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.GestureDetector;
import android.view.MotionEvent;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.view.panel.BasePanel;
import biz.renvania.ffplayerlibx.view.panel.SequencePanel;

import app.material.CanvasFrameMaterial;
import app.material.FilterMaterial;
import material.ShapeMaterial;
import app.material.VideoLayerMaterial;
import app.material.wrapper.BlendWrapperMaterial;

import app.sync.MaterialSequence;
import app.sync.PointMapper;
import app.sync.ScreenShape;

import lock.ScaleLockMaterial;

import project.BaseProject;

import mobi.alriro.myscreenrecorder.activity.EditVideoActivity;

public class MyMaterialChooser extends SequencePanel {

    private MyGestureListener gestureListener;
    private EditVideoActivity activity;
    private BaseProject baseProjectX;
    public MyMaterialChooser(BaseProject baseProjectX) {
        this.baseProjectX = baseProjectX;
    }

    @Override
    protected MaterialSequence createMaterialSequence() {
        return new MyMaterialSequence();
    }

    @Override
    protected void onInit() {
        super.onInit();
        // materialSequence comes from the superclass, and only a MyMaterialSequence can take the
        // project.
        if (materialSequence instanceof MyMaterialSequence) {
            ((MyMaterialSequence) materialSequence).setMyProjectX(baseProjectX);
        }
        gestureListener = new MyGestureListener();
    }

    @Override
    public GestureDetector.SimpleOnGestureListener getGestureListener() {
        return gestureListener;
    }

    @Override
    protected PointMapper getAMaterialMeasure(Material material) {
        return super.getAMaterialMeasure(material);
    }

    /**
     * Returns null, meaning no panel, for a null material, a blend wrapper, canvas frames,
     * filters, shape materials and scale-locked materials in a video layer. Otherwise a
     * MainTransformPanel is built only when the main material's parent is a VideoLayerMaterial,
     * and it is initialised with the material as passed in, not with its main material.
     */
    @Override
    public BasePanel getSelectMaterialPanel(Material material) {
        BasePanel shapePanel = null;
        if (material == null) {
            return null;
        }

        if (material instanceof BlendWrapperMaterial) {
            return null;
        }

        Material materialLast = material.getMainMaterial();

        // The scale-lock test looks one level deeper, at the main material of the main material.
        if (materialLast.getMainMaterial() instanceof ScaleLockMaterial) {
            if (materialLast.getParent() instanceof VideoLayerMaterial) {
                return null;
            }

        }

        if (materialLast instanceof CanvasFrameMaterial) {
            return null;
        }
        if (materialLast instanceof FilterMaterial) {
            return null;
        }

        if (materialLast instanceof ShapeMaterial) {
            return null;
        }


        if (materialLast.getParent() instanceof VideoLayerMaterial) {
            shapePanel = new MainTransformPanel(baseProjectX);
        }
        if (shapePanel != null) {
            shapePanel.init(touchView, material);
        }
        return shapePanel;
    }

    public BasePanel getCropPanel(Material material) {
        return null;
    }

    public BasePanel getMaskPanel(Material material) {
        return null;
    }

    public BasePanel getShapePanel(Material material) {
        return null;
    }

    public void setActivity(EditVideoActivity activity) {
        this.activity = activity;
    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Tests a point against a path by filling a Region clipped to the path's bounds; the
         * bounds and the point are cut to int, so fractional edges are lost. A null path contains
         * nothing.
         */
        public boolean contains(Path path, float x, float y) {
            Region region = new Region();
            boolean retVal = false;
            if (path != null) {
                RectF rect = new RectF();
                path.computeBounds(rect, true);
                region.setPath(path, new Region((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom));
                retVal = region.contains((int) x, (int) y);
            }
            return retVal;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Shapes are refreshed before the hit test so they match the current layout.
            updateChooserRect();
            PlayOptions opt = touchView.getPlayTime();
            // Without a play time, visibility can't be judged, so the touch is not claimed.
            if (opt == null) {
                return false;
            }
            // The first match in list order wins, so the sequence order decides between
            // overlapping materials; a match whose material gets no panel sets the touch view's
            // panel to null.
            for (ScreenShape shape : screenShapeList) {
                Material material = shape.getMaterial();
                if (shape.isVisibleAt(opt.getPlayTime())) {
                    if (shape.contains(e.getX(), e.getY())) {
                        touchView.setNowPanel(getSelectMaterialPanel(material));
                        return true;
                    }
                }
            }

            // When nothing is hit, the current panel stays as it is.
            return false;
        }
    }
}

/*
 * Stores crop rotation, centre, zoom and translation, and turns them into a 4x4 OpenGL matrix in
 * updateMatrix; the setters only store values, so updateMatrix must run after changes.
 */
package animation;

import android.opengl.Matrix;

import transform.MatrixType;
import transform.TransformMatrix;

public class CropMatrix extends TransformMatrix {


    private float rotation;
    private float[] center = new float[]{0.5f, 0.5f};
    private float translateX;
    private float translateY;
    private float zoom = 1f;

    public CropMatrix() {
        super(MatrixType.CROP);
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setCenter(float cx, float cy) {
        center[0] = cx;
        center[1] = cy;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setTranslateX(float translateX) {
        this.translateX = translateX;
    }

    public void setTranslateY(float translateY) {
        this.translateY = translateY;
    }

    /**
     * Post-multiplied steps apply to a point in reverse order: translate, shift by (zoom-1)/2,
     * scale by 1/zoom, then rotate about the centre. With zoom 2, the unit square maps to
     * 0.25–0.75.
     */
    public void updateMatrix(){
        Matrix.setIdentityM(matrix,0);

        Matrix.translateM(matrix,0,center[0],center[1],0);
        Matrix.rotateM(matrix,0,-rotation,0,0,1);
        Matrix.translateM(matrix,0,-center[0],-center[1],0);

        Matrix.scaleM(matrix,0,1/zoom,1/zoom,1f);
        Matrix.translateM(matrix,0,-(1-zoom)/2,-(1-zoom)/2,0);

        Matrix.translateM(matrix,0,translateX,translateY,0);
    }
}

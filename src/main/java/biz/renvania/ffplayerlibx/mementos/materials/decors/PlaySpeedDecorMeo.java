package biz.renvania.ffplayerlibx.mementos.materials.decors;

import app.decor.PlaySpeedDecor;
import biz.renvania.ffplayerlibx.materials.base.Material;

/**
 * Saved state of a speed decor: its speed multiple (its times are the inherited ones).
 */
public class PlaySpeedDecorMeo extends MaterialDecorMeo {

    private static final long serialVersionUID = 1L;

    private float speedMultiple = 1f;

    @Override
    public Material instanceMaterialObject() {
        return new PlaySpeedDecor();
    }

    public float getSpeedMultiple() {
        return speedMultiple;
    }

    public void setSpeedMultiple(float speedMultiple) {
        this.speedMultiple = speedMultiple;
    }
}

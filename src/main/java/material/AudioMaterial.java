package material;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.materials.base.CompositeMaterial;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.mementos.materials.AudioMaterialMeo;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

/**
 * A piece of sound on the timeline; its media part (an AudioMediaPart) plays it.
 */
public class AudioMaterial extends CompositeMaterial {

    @Override
    protected Material instanceCloneMaterial() {
        return new AudioMaterial();
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new AudioMaterialMeo();
    }

    @Override
    protected void onAcceptAction(MaterialVisitor visitor) {
        visitor.onAudioMaterial(this);
    }

    @Override
    protected void onIniMaterial() {
    }

    /**
     * The sound follows the play time through the media part.
     */
    @Override
    protected void onUpdatePlayTime(PlayOptions options) {
    }
}

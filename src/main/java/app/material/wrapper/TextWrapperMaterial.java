/*
 * Picture-in-picture wrapper for text whose transform is the content's own, because getTransform
 * returns content.getTransform(). Its mementos are TextWrapperMeo objects. After the parent's
 * steps, they also record alpha and blend mode, and the restore reads both back. On each play-time
 * update the wrapper's alpha is pushed into the content as opacity when the content is a
 * TextMaterial.
 */
package app.material.wrapper;

import androidx.annotation.NonNull;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.wrappers.MaterialWrapperMeo;
import biz.renvania.ffplayerlibx.mementos.materials.wrappers.TextWrapperMeo;

import app.material.TextMaterial;

import geometry.MatrixTransform;

public class TextWrapperMaterial extends PipWrapperMaterial {

    public TextWrapperMaterial() {
        super();
    }

    public TextWrapperMaterial(@NonNull Material content) {
        super(content);
    }

    @Override
    protected Material instanceCloneMaterial() {
        return new TextWrapperMaterial(content.clone());
    }
    @Override
    public MatrixTransform getTransform() {
        // Because the transform is shared, moving the wrapper moves the text itself, and the
        // parent's clone and memento steps read and write the content's transform.
        return content.getTransform();
    }

    @Override
    protected MaterialWrapperMeo instanceCreateMemento() {
        return new TextWrapperMeo();
    }


    @Override
    public TextWrapperMaterial clone() {
        return (TextWrapperMaterial) super.clone();
    }

    @Override
    public TextWrapperMaterial splitByTime(long splitTimeMs) {
        return (TextWrapperMaterial) super.splitByTime(splitTimeMs);
    }

    @Override
    protected void onAcceptAction(@NonNull MaterialVisitor visitor) {
        visitor.onTextWrapper(this);
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {
        super.onCreateMemento(materialPartMeo);
        if (!(materialPartMeo instanceof TextWrapperMeo)) {
            return;
        }
        TextWrapperMeo meo = (TextWrapperMeo) materialPartMeo;
        // Written here as well, because the parent only fills these fields for PIPWrapperMeo
        // mementos.
        meo.setAlpha(getAlpha());
        meo.setBlendMode(getBlendMode());
    }

    @Override
    protected void onRestoreFromMemento(@NonNull MaterialPartMeo memento) {
        super.onRestoreFromMemento(memento);

        if (!(memento instanceof TextWrapperMeo)) {
            return;
        }

        TextWrapperMeo wrapperMeo = (TextWrapperMeo) memento;
        setAlpha(wrapperMeo.getAlpha());
        setBlendMode(wrapperMeo.getBlendMode());


    }

    @Override
    protected void onUpdatePlayTime(@NonNull PlayOptions playOptions) {
        super.onUpdatePlayTime(playOptions);
        Material content = getContent();
        // Other content keeps its own opacity. For text, an alpha of 0.5 makes setOpacity(0.5) run
        // on every update.
        if (content instanceof TextMaterial) {
            ((TextMaterial) content).setOpacity(getAlpha());
        }
    }


}

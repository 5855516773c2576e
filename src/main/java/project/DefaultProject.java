/*
 * Minimal project: its sync manager accepts every material, memento creation returns null and both
 * restore methods do nothing, so it keeps no saved state.
 */
package project;

import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.mementos.ProjectXMeo;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

import app.sync.MaterialSyncManager;

public class DefaultProject extends BaseProject {

    @Override
    public MaterialSyncManager createHandler() {
        return new MaterialSyncManager() {
            @Override
            protected boolean accepts(Material material) {
                return true;
            }
        };
    }

    @Override
    public ProjectXMeo onCreateMemento() {
        return null;
    }

    @Override
    public void onRestoreFromMemento(ProjectXMeo projectMeo) {

    }

    @Override
    public void restoreFromMemento(ObjectMemento objectMemento) {

    }
}

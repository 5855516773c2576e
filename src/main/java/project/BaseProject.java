/*
 * Builds the project's structure in its constructor. It creates the main track under the root and
 * asks the subclass for a MaterialSyncManager. It then hangs a combined timing and child-count
 * observer on the main track, attaches the manager to both materials, and adds a count-only
 * observer to the root. onDestroy detaches the manager.
 */
package project;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.base.MaterialChange;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.materials.base.MaterialObserver;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import app.material.VideoLayerMaterial;
import app.sync.MaterialSyncManager;

/**
 * Project whose root holds one main video track; the root's end time follows that track's end
 * time. A change in the number of the root's or the main track's members raises MATERIAL_CHANGE.
 */
public abstract class BaseProject extends ProjectX {
    protected VideoLayerMaterial mainTrack;
    private final MaterialSyncManager lifecycleHandler;
    protected SimpleDateFormat dateFormat;
    protected final MaterialObserver observer;

    public BaseProject() {
        super();
        VideoLayerMaterial track = new VideoLayerMaterial();
        rootMaterial.addChild(track);
        mainTrack = track;

        // Called from the constructor, so a subclass override runs before that subclass's own
        // field initializers; it may return null.
        lifecycleHandler = createHandler();
        // The main track's observer handles timing first, then count changes; the root gets only
        // the count handler.
        observer = (material, materialChange) -> {
            onTimingChange(material, materialChange);
            onMaterialChange(material, materialChange);
        };
        // Must follow the observer assignment, or a null observer would be added.
        attachObserver();
        if (lifecycleHandler != null) {
            lifecycleHandler.attach(mainTrack, rootMaterial);
        }

        rootMaterial.addObserver((material, materialChange) -> onMaterialChange(material, materialChange));
        // Fixed to UTC so millisecond durations format as clock time, e.g. 3723000 gives 01:02:03.
        dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    private void onTimingChange(Material material, MaterialChange materialChange){
        if (materialChange == MaterialChange.TIMING_CHANGE) {
            // Copies the end time of whichever material reported the change onto the root.
            rootMaterial.setEndTime(material.getEndTime());
        }
    }

    private void onMaterialChange(Material material, MaterialChange materialChange){
        if (materialChange == MaterialChange.CHILD_COUNT_CHANGE) {
            notifyProjectEvent(ProjectEvent.MATERIAL_CHANGE);
        }
        if (materialChange == MaterialChange.MATERIALS_COUNT_CHANGE) {
            notifyProjectEvent(ProjectEvent.MATERIAL_CHANGE);
        }
    }

    public long getDuration() {
        // Returns 0 rather than failing when there is no root.
        if(this.rootMaterial==null){
            return 0;
        }
        return this.rootMaterial.getDuration();
    }

    public VideoLayerMaterial getMainTrack() {
        return mainTrack;
    }


    public abstract MaterialSyncManager createHandler();

    protected void attachObserver() {
        // Checks identity so that repeated calls never add the same observer twice.
        for (int i = 0; i < mainTrack.getObserverCount(); i++) {
            if (mainTrack.getObserver(i) == observer) {
                return;
            }
        }
        mainTrack.addObserver(observer);
    }

    @Override
    protected void onDestroy() {
        if (lifecycleHandler != null) {
            lifecycleHandler.detach();
        }
    }
}

/*
 * Registers a MaterialCollector as a project event listener, adds materials to the project root,
 * and checks the buckets the collector fills from those events. The color background wrapper is
 * listed among the materials, the main track among the layers, and the filter among the others.
 * The cover added as a child is reported as the background. Deleting that child clears the
 * background.
 */
package biz.renvania.ffplayerlibx.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.material.ColorMaterial;
import app.material.CoverMaterial;
import app.material.FilterMaterial;
import app.material.wrapper.BgWrapperMaterial;
import app.player.GlobalConfig;
import project.DefaultProject;

@RunWith(RobolectricTestRunner.class)
public class MaterialCollectorTest {

    /**
     * Drains whatever the iterator has left, so each iterator is good for one call only.
     */
    private static List<Object> list(Iterator<?> iterator) {
        List<Object> items = new ArrayList<>();
        iterator.forEachRemaining(items::add);
        return items;
    }

    @Test
    public void bucketsFollowTheRootAndADeletedCoverIsNoLongerDrawn() {
        GlobalConfig.context = RuntimeEnvironment.getApplication();
        DefaultProject project = new DefaultProject();
        MaterialCollector collector = new MaterialCollector();
        // Registered before anything is added, so every change below reaches the collector as a
        // project event.
        project.addProjectEventListener(collector);
        BgWrapperMaterial background = new BgWrapperMaterial(new ColorMaterial("#0000ff"));
        FilterMaterial filter = new FilterMaterial();
        CoverMaterial cover = new CoverMaterial();
        project.getRootMaterial().addMaterial(filter);
        project.getRootMaterial().addMaterial(background);
        project.getRootMaterial().addChild(cover);

        // The wrapper called a background is listed with the materials. The cover, added with
        // addChild rather than addMaterial, is what getBackground returns.
        assertEquals(List.of(background), list(collector.iterateMaterials()));
        assertEquals(List.of(project.getMainTrack()), list(collector.iterateLayers()));
        assertEquals(List.of(filter), list(collector.iterateOthers()));
        assertSame(cover, collector.getBackground());

        project.getRootMaterial().delChild(cover);
        assertNull(collector.getBackground());
    }
}

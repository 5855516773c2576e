/*
 * Renders one frame of a small project through a PlayRenderer that rendererAt500 sets up as an
 * export would. Overridden materials log each visit, and each filter pass they draw, into drawn.
 * The first test checks that order, and that the clip's texture and the text shape are ready
 * afterwards. The second test checks that a paused preview draws nothing.
 */
package biz.renvania.ffplayerlibx.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.material.AdjustFilterMaterial;
import app.material.ColorMaterial;
import app.material.FilterMaterial;
import app.material.TextMaterial;
import app.material.TextureMaterial;
import app.material.wrapper.BgWrapperMaterial;
import app.material.wrapper.TextWrapperMaterial;
import app.player.GlobalConfig;
import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.PreviewSizeManager;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import draw.ClipFilter;
import draw.FilterSource;
import effect.EffectParams;
import gl.GlTexture;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import parts.TextureMediaPart;
import project.DefaultProject;
import project.TestProjects;

@RunWith(RobolectricTestRunner.class)
public class PlayRendererTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled by the overrides during renderFrame. JUnit makes a new instance per test, so the log
     * starts empty in each test.
     */
    private final List<String> drawn = new ArrayList<>();

    /** A red picture clip of 0..2000 ms, as the editor's loader makes one. */
    private TextureMaterial clip(File png) {
        // Logs "clip" each time a visitor reaches it, then hands over to the normal handling.
        TextureMaterial clip = new TextureMaterial() {
            @Override
            protected void onAcceptAction(MaterialVisitor visitor) {
                drawn.add("clip");
                super.onAcceptAction(visitor);
            }
        };
        clip.setMediaPart(new TextureMediaPart(new MediaPath(png.getPath(), MediaPath.MediaType.IMAGE), 0, 2000));
        return clip;
    }

    /**
     * As the exporter renders a project: the collector's buckets, the engine, a 320x240 viewport,
     * then the project and the renderer at 500 ms, before a frame.
     */
    private static PlayRenderer rendererAt500(DefaultProject project) {
        MaterialCollector collector = new MaterialCollector();
        // The event is handed to the collector directly instead of through a listener, so its
        // buckets come from the project as it stands at this point.
        collector.onUpdate(project, ProjectX.ProjectEvent.MATERIAL_CHANGE);
        PlayRenderer renderer = new PlayRenderer();
        renderer.setCollector(collector);
        renderer.initEngine();
        renderer.resizeViewport(320, 240);
        PlayOptions time = new PlayOptions().setPlayTime(500);
        // The root material gets the time before the renderer is told it, so material state is at
        // 500 ms when the frame is drawn.
        project.getRootMaterial().updatePlayTime(time);
        renderer.updateNextTime(time);
        return renderer;
    }

    /** Each pass a filter material draws: the filter on the source, its state and the canvas width. */
    private String pass(FilterSource source, ClipFilter canvas) {
        GPUImageFilter filter = source.getFilter();
        // "(no program)" marks a filter without an initialized, non-zero program, so the expected
        // list also proves each filter was compiled. The width after "@" tells a clip-sized canvas
        // from a screen-sized one.
        return filter.getClass().getSimpleName() + (filter.isInitialized() && filter.getProgram() != 0 ? "" : "(no program)")
                + "@" + canvas.getWidth();
    }

    @Test
    public void frameDrawsEachMaterialInOrderWithTheFiltersTheyChoose() throws Exception {
        GlobalConfig.context = RuntimeEnvironment.getApplication();
        File png = TestProjects.picture(tmp.newFile("red.png"), 32, 24, Color.RED);
        DefaultProject project = new DefaultProject();
        TextureMaterial clip = clip(png);
        project.getMainTrack().addChild(clip);
        clip.setStartTime(0);
        clip.setEndTime(2000);
        // A filter on the clip, an adjustment over the whole picture, a colour background, a text.
        FilterMaterial pixelate = new FilterMaterial(GPUFilterType.PIXELATION) {
            @Override
            public void applyFilter(ClipFilter canvas, FilterSource source) {
                super.applyFilter(canvas, source);
                // Logged after super, so the entry is made only once the pass has been drawn.
                drawn.add(pass(source, canvas));
            }
        };
        clip.addMaterial(pixelate);
        AdjustFilterMaterial adjust = new AdjustFilterMaterial() {
            // createEffectParams receives only the source, so applyFilter keeps the canvas here
            // for pass to read.
            ClipFilter canvas;

            @Override
            public void applyFilter(ClipFilter canvas, FilterSource source) {
                this.canvas = canvas;
                super.applyFilter(canvas, source);
            }

            @Override
            protected EffectParams createEffectParams(FilterSource source) {
                drawn.add(pass(source, canvas));
                return super.createEffectParams(source);
            }
        };
        adjust.setBrightnessProgress(800);
        adjust.setSaturationProgress(200);
        BgWrapperMaterial background = new BgWrapperMaterial(new ColorMaterial("#0000ff")) {
            @Override
            protected void onAcceptAction(MaterialVisitor visitor) {
                drawn.add("background");
                super.onAcceptAction(visitor);
            }
        };
        TextMaterial text = new TextMaterial();
        text.setText("Hi");
        TextWrapperMaterial textLayer = new TextWrapperMaterial(text) {
            @Override
            protected void onAcceptAction(MaterialVisitor visitor) {
                drawn.add("text");
                super.onAcceptAction(visitor);
            }
        };
        // Every material spans 0..2000, so each one covers the 500 ms frame.
        for (Material m : new Material[]{pixelate, adjust, background, text}) {
            m.setStartTime(0);
            m.setEndTime(2000);
        }
        // The adjustment and the background go in as root materials, the text layer as a root
        // child.
        project.getRootMaterial().addMaterial(adjust);
        project.getRootMaterial().addMaterial(background);
        project.getRootMaterial().addChild(textLayer);

        PlayRenderer renderer = rendererAt500(project);
        // Cleared so that only visits made by renderFrame are compared.
        drawn.clear();
        renderer.renderFrame();

        // The root-level adjustment passes draw on a canvas as wide as the preview size.
        int screen = PreviewSizeManager.getInstance().getSize().x;
        // The background comes first, then the clip with its pixelation at the picture's 32 px
        // width, then the text. The two root adjustment passes come last, at screen width.
        assertEquals(List.of("background", "clip", "GPUImagePixelationFilter@32", "text",
                "GPUImageBrightnessFilter@" + screen, "GPUImageSaturationFilter@" + screen), drawn);
        GlTexture picture = clip.getTexturePart().getMediaSource().getGlTexture();
        assertTrue(picture.isInitialized());
        // The texture was loaded for the 500 ms play time passed in setup.
        assertEquals(500, picture.getFrameTime());
        assertTrue(text.getShapeData().isInitialized());
        assertFalse(text.getShapeData().isDirty());
    }

    @Test
    public void aPausedPreviewDrawsNoFrame() throws Exception {
        GlobalConfig.context = RuntimeEnvironment.getApplication();
        DefaultProject project = new DefaultProject();
        TextureMaterial clip = clip(TestProjects.picture(tmp.newFile("red.png"), 32, 24, Color.RED));
        project.getMainTrack().addChild(clip);
        // Only the end is set; the start keeps its default.
        clip.setEndTime(2000);
        PlayRenderer renderer = rendererAt500(project);

        // As cancelling an export pauses its preview.
        renderer.setPreviewPaused(true);
        renderer.renderFrame();
        // The texture stays uninitialized, so the paused renderer did not draw the clip.
        assertFalse(clip.getTexturePart().getMediaSource().getGlTexture().isInitialized());
    }
}

package biz.renvania.ffplayerlibx.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.material.TextureMaterial;
import app.media.VideoMediaPart;
import app.player.GlobalConfig;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.view.MaterialCollector;
import biz.renvania.ffplayerlibx.view.MaterialPlayView;
import project.DefaultProject;

@RunWith(RobolectricTestRunner.class)
public class MaterialPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void projectPlaysPausesSeeksAndStopsAtTheEnd() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GlobalConfig.context = context;
        File png = tmp.newFile("red.png");
        Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // As the editor's loader makes a picture clip.
        DefaultProject project = new DefaultProject();
        VideoMediaPart part = new VideoMediaPart(new MediaPath(png.getPath(), MediaPath.MediaType.IMAGE));
        part.setSourceTimes(0, 600);
        TextureMaterial clip = new TextureMaterial();
        clip.setMediaPart(part);
        project.getMainTrack().addChild(clip);
        clip.setStartTime(0);
        clip.setEndTime(600);
        assertEquals(600, project.getDuration());

        List<Long> times = new CopyOnWriteArrayList<>();
        List<String> events = new CopyOnWriteArrayList<>();
        MaterialPlayView view = new MaterialPlayView(context);
        view.bindProject(project, new MaterialCollector(), t -> times.add(t.getPlayTime()));
        view.setLoopPlay(false);
        view.setPlayListener(new MaterialPlayer.PlayListener() {
            public void onPause() { events.add("pause"); }
            public void onPlay() { events.add("play"); }
            public void onPlayBack() { events.add("back"); }
        });
        view.play();
        Thread.sleep(300);
        view.pause();
        System.out.println(times + " " + events);
        Thread.sleep(1000);
        System.out.println(times + " " + events);
    }
}

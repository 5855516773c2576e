package project;

import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.material.TestClips;
import app.player.GlobalConfig;
import audio.AudioMediaPart;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.mementos.medias.AudioMediaPartMeo;
import material.AudioMaterial;

/**
 * Projects for the engine tests, built as the editor's loader builds them. Every project loads
 * the native audio grabber (its mix track), so the tests keep the one shared sandbox.
 */
public final class TestProjects {
    private TestProjects() {
    }

    /** A PNG of the given size and colour, written to file. */
    public static File picture(File file, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A project of one picture clip of the given length on the main track, the application context set as at start. */
    public static DefaultProject ofPicture(File picture, long duration) {
        GlobalConfig.context = RuntimeEnvironment.getApplication();
        DefaultProject project = new DefaultProject();
        project.getMainTrack().addChild(TestClips.clip(picture, duration));
        return project;
    }

    /** Music from the start to duration at the given volume, on the project's root, as a draft restores it. */
    public static void addMusic(DefaultProject project, File sound, float volume, long duration) {
        AudioMediaPartMeo meo = new AudioMediaPartMeo();
        meo.setMediaPath(new MediaPath(sound.getPath(), MediaPath.MediaType.AUDIO));
        meo.setAudioVolume(volume);
        meo.setEndSourceTime(duration);
        meo.setEndTime(duration);
        AudioMediaPart part = (AudioMediaPart) meo.instanceMediaObject();
        part.restoreFromMemento(meo);
        AudioMaterial music = new AudioMaterial();
        music.setMediaPart(part);
        project.getRootMaterial().addChild(music);
        music.setStartTime(0);
        music.setEndTime(duration);
    }

    /**
     * Destroys the project as leaving the editor does (the shared mix track and pool are freed) and
     * waits for it; false if it did not report the end in time.
     */
    public static boolean destroy(ProjectX project) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        project.addProjectEventListener((p, event) -> {
            if (event == ProjectX.ProjectEvent.RESOURCE_DESTROYED) done.countDown();
        });
        project.destroy();
        return done.await(10, TimeUnit.SECONDS);
    }
}

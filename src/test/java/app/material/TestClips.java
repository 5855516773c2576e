package app.material;

import android.graphics.Color;

import java.io.File;
import java.io.IOException;

import app.media.VideoMediaPart;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import project.DefaultProject;
import project.TestProjects;

/**
 * Picture clips made at test time, as the editor's loader makes them.
 */
public final class TestClips {
    private TestClips() {
    }

    /** A 64x48 PNG written to the given file. */
    public static File png(File file) throws IOException {
        return TestProjects.picture(file, 64, 48, Color.TRANSPARENT);
    }

    /** A TextureMaterial over the picture's VideoMediaPart, 0..duration on the timeline. */
    public static TextureMaterial clip(File png, long duration) {
        return clip(png, MediaPath.MediaType.IMAGE, duration);
    }

    /** A TextureMaterial over the first duration of the media's VideoMediaPart, 0..duration on the timeline. */
    public static TextureMaterial clip(File media, MediaPath.MediaType type, long duration) {
        VideoMediaPart part = new VideoMediaPart(new MediaPath(media.getPath(), type));
        part.setSourceTimes(0, duration);
        TextureMaterial clip = new TextureMaterial();
        clip.setMediaPart(part);
        clip.setEndTime(duration);
        return clip;
    }

    /** A picture clip appended to the main track: the track lays it after the last one. */
    public static TextureMaterial addClip(DefaultProject project, File png, long duration) {
        TextureMaterial clip = clip(png, duration);
        project.getMainTrack().addChild(clip);
        return clip;
    }
}

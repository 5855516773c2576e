package app.material;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.media.VideoMediaPart;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;

/**
 * Picture clips made at test time, as the editor's loader makes them.
 */
public final class TestClips {
    private TestClips() {
    }

    /** A 64x48 PNG written to the given file. */
    public static File png(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A TextureMaterial over the picture's VideoMediaPart, 0..duration on the timeline. */
    public static TextureMaterial clip(File png, long duration) {
        VideoMediaPart part = new VideoMediaPart(new MediaPath(png.getPath(), MediaPath.MediaType.IMAGE));
        part.setSourceTimes(0, duration);
        TextureMaterial clip = new TextureMaterial();
        clip.setMediaPart(part);
        clip.setEndTime(duration);
        return clip;
    }
}

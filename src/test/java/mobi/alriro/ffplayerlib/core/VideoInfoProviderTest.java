package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.myscreenrecorder.FakeMediaProvider;

@RunWith(RobolectricTestRunner.class)
public class VideoInfoProviderTest {

    private static File video(File dir, String name, int bytes) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    private static void row(Context context, File file, long duration, long added) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.DURATION, duration);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_ADDED, added);
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void theRecordingsInTheFolderAreListedNewestFirstAndDeleted() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        FakeMediaProvider.install();
        File folder = new File(context.getExternalFilesDir(null), "Movies/rec");
        File other = new File(context.getExternalFilesDir(null), "Movies/other");
        folder.mkdirs();
        other.mkdirs();
        File first = video(folder, "a.mp4", 10);
        File second = video(folder, "b.mp4", 20);
        row(context, first, 1500, 100);
        row(context, second, 2500, 200);
        row(context, second, 2500, 300);                       // the same file again
        row(context, new File(folder, "gone.mp4"), 100, 400);  // a file that no longer exists
        row(context, video(other, "c.mp4", 5), 100, 500);      // another folder

        VideoInfoProvider provider = new VideoInfoProvider(context);
        List<VideoItemInfo> videos = provider.queryVideos(
                MediaStore.MediaColumns.DATA + " LIKE '" + folder.getAbsolutePath() + "/%'");
        List<String> names = new ArrayList<>();
        for (VideoItemInfo info : videos) names.add(info.getName() + " " + info.getSize() + " " + info.getDuration());
        assertEquals(List.of("b.mp4 20 2500", "a.mp4 10 1500"), names);
        assertTrue(videos.get(0).isVideo());

        assertTrue(provider.isDeleteBlocked(videos.get(0)));
        assertFalse(second.exists());
        assertEquals(1, provider.queryVideos(MediaStore.MediaColumns.DATA + " LIKE '" + folder.getAbsolutePath() + "/%'").size());
    }
}

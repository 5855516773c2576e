package com.fentalix.mediafilemanage.utils;

import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.myscreenrecorder.AppStart;
import project.TestProjects;

@RunWith(RobolectricTestRunner.class)
public class VideoIconPoolTest {
    /**
     * Robolectric gives no frame of a video (getFrameAtIndex is not shadowed), so each video has
     * the small thumbnail an earlier visit stored; the pool loads it and caches it in memory.
     */
    @Test
    public void aShownThumbnailIsNotRecycledWhenTheMemoryCacheOverflows() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(VideoIconPool.class, "pool", null); // not one of an earlier test's app
        VideoIconPool pool = VideoIconPool.getSingleton();
        int poolSize = AppStart.field(pool, "poolSize");
        File thumb = TestProjects.picture(new File(app.getCacheDir(), "thumb.png"), 40, 30, Color.RED);
        List<ImageView> cells = new ArrayList<>();
        for (int i = 0; i <= poolSize; i++) {
            String video = new File(app.getExternalFilesDir(null), "clip" + i + ".mp4").getPath();
            File big = new File(pool.getCacheBigThumbnailPath(video));
            File small = new File(big.getParentFile().getParentFile(), "ThumbnailCacheFolder/" + big.getName());
            Files.copy(thumb.toPath(), small.toPath());
            ImageView cell = new ImageView(app);
            cells.add(cell);
            pool.getBitmap(video, cell, i, false);
            AppStart.waitUntil(500, () -> cell.getDrawable() != null);
        }
        AppStart.settle(200); // the last thumbnail goes into the cache after it is shown
        Bitmap first = ((BitmapDrawable) cells.get(0).getDrawable()).getBitmap();
        assertFalse("the first cell shows a recycled bitmap", first.isRecycled());
    }
}

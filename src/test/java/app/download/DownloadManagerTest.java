package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private static class Result implements DownloadListener {
        final CountDownLatch done = new CountDownLatch(1);
        volatile String completed;
        volatile DownloadManager.DownloadResult failed;

        @Override
        public void onDownloadCompleted(String resourceName) {
            completed = resourceName;
            done.countDown();
        }

        @Override
        public void onDownloadFailed(DownloadManager.DownloadResult result, String msg) {
            failed = result;
            done.countDown();
        }
    }

    @Test
    public void aTaskSavesAndRecordsTheFileAndAFailedOneIsReported() throws Exception {
        // Set where the app starts; the download records need it.
        DownloadContext.appContext = RuntimeEnvironment.getApplication();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        byte[] bytes = new byte[20000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(bytes)));
        server.enqueue(new MockResponse().setResponseCode(404));
        server.start();
        try {
            // An absolute URL as the file name replaces the client's fixed base URL.
            Result ok = new Result();
            File file = new File(dir, "sticker.webp");
            assertTrue(DownloadManager.getInstance().addTask("sticker", server.url("/res/sticker.webp").toString(), file.getPath(), ok, 2));
            assertTrue(ok.done.await(10, TimeUnit.SECONDS));
            assertEquals("sticker", ok.completed);
            assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
            assertTrue(DownloadChecker.isDownloaded("sticker", bytes.length));
            assertEquals("/res/sticker.webp", server.takeRequest().getPath());

            Result missing = new Result();
            File none = new File(dir, "missing.webp");
            DownloadManager.getInstance().addTask("missing", server.url("/res/missing.webp").toString(), none.getPath(), missing, 2);
            assertTrue(missing.done.await(10, TimeUnit.SECONDS));
            assertEquals(DownloadManager.DownloadResult.fail, missing.failed);
            assertFalse(none.exists());
        } finally {
            server.shutdown();
        }
    }
}

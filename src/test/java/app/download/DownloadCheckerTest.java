/*
 * The first test writes records straight into the database and checks that DownloadChecker matches
 * a name only together with its latest size. The second serves a file from a local MockWebServer
 * through a Retrofit client. It runs the task on the test thread and waits on a future that the
 * listener completes. It then checks the saved length and the record that was written.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class DownloadCheckerTest {

    @Test
    public void aRecordMatchesOnlyItsNameAndSize() {
        DownloadContext.appContext = RuntimeEnvironment.getApplication();
        DownloadDatabase database = DownloadDatabase.getInstance(DownloadContext.appContext);
        // Checked before any record is inserted.
        assertFalse(DownloadChecker.isDownloaded("sticker.zip", 1200));

        database.insertRecord("sticker.zip", 1200);
        database.insertRecord("sticker.zip", 99);
        // A new download of the same name replaces the recorded size.
        assertTrue(DownloadChecker.isDownloaded("sticker.zip", 99));
        assertFalse(DownloadChecker.isDownloaded("sticker.zip", 1200));
        assertFalse(DownloadChecker.isDownloaded("", 1200));
        // A size of zero does not match, even though a record with this name exists.
        assertFalse(DownloadChecker.isDownloaded("sticker.zip", 0));
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aFileSentWithoutALengthIsSavedAndRecorded() throws Exception {
        DownloadContext.appContext = RuntimeEnvironment.getApplication();
        MockWebServer server = new MockWebServer();
        // Chunked: the server names no content length.
        server.enqueue(new MockResponse().setChunkedBody("0123456789", 4));
        server.start();
        File file = tmp.newFile("love_02.mp4");
        DownloadTask task = new DownloadTask("love_02.mp4", server.url("/love_02.mp4").toString(), file.getPath(), 0);
        // A Retrofit client based at the mock server, so the task's request goes to it rather than
        // over the network.
        task.setClient(new Retrofit.Builder().baseUrl(server.url("/")).build());
        // The future turns the listener callback into a value the test can wait on; a failure
        // completes it with the DownloadResult name, so the assertion below shows why the download
        // failed.
        CompletableFuture<String> result = new CompletableFuture<>();
        task.setListener(new DownloadListener() {
            @Override
            public void onDownloadCompleted(String resourceName) {
                result.complete("done");
            }

            @Override
            public void onDownloadFailed(DownloadManager.DownloadResult why, String msg) {
                result.complete(why.name());
            }
        });
        task.run();
        // The 10 second timeout stops the test from hanging if neither callback is called.
        assertEquals("done", result.get(10, TimeUnit.SECONDS));
        // The chunked body "0123456789" arrives in pieces of 4, 4 and 2 bytes, all 10 of which
        // must be written.
        assertEquals(10, file.length());
        // The record is matched against the length of the saved file.
        assertTrue(DownloadChecker.isDownloaded("love_02.mp4", file.length()));
        server.shutdown();
    }
}

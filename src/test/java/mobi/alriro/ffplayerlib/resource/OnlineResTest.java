/*
 * Checks that OnlineRes keeps a download whose server sends no Content-Length. An anonymous
 * subclass points the local path at the temp folder and the URL at a MockWebServer. buildOnline
 * runs before download. The callback completes a CompletableFuture, and the test waits on it for
 * up to 10 seconds.
 */
package mobi.alriro.ffplayerlib.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import app.player.GlobalConfig;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

public class OnlineResTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aFileSentWithoutALengthIsKept() throws Exception {
        MockWebServer server = new MockWebServer();
        // Chunked: the server names no content length, so the size probe gives -1.
        for (int i = 0; i < 2; i++) server.enqueue(new MockResponse().setChunkedBody("0123456789", 4));
        server.start();
        // The downloaded file is expected directly under this folder, as the checks below assert.
        GlobalConfig.language = tmp.getRoot().getPath();
        OnlineRes res = new OnlineRes() {
            @Override
            protected String createLocalFilePath(String basePath) {
                return basePath + "/blend.png";
            }

            @Override
            protected String createOnlineUrl(String basePath) {
                return server.url("/blend.png").toString();
            }
        };
        res.buildOnline();
        CompletableFuture<String> result = new CompletableFuture<>();
        res.download(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Completing with the error message makes a failed download show its cause in the
                // assertion.
                result.complete(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                result.complete("done");
            }
        });
        assertEquals("done", result.get(10, TimeUnit.SECONDS));
        File file = new File(tmp.getRoot(), "blend.png");
        assertTrue(file.exists());
        // All 10 bytes are kept, even though the size probe gave -1.
        assertEquals(10, file.length());
        server.shutdown();
    }
}

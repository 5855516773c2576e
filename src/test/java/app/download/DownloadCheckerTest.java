package app.download;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadCheckerTest {

    @Test
    public void aRecordMatchesOnlyItsNameAndSize() {
        DownloadContext.appContext = RuntimeEnvironment.getApplication();
        DownloadDatabase database = DownloadDatabase.getInstance(DownloadContext.appContext);
        assertFalse(DownloadChecker.isDownloaded("sticker.zip", 1200));

        database.insertRecord("sticker.zip", 1200);
        database.insertRecord("sticker.zip", 99);
        // A new download of the same name replaces the recorded size.
        assertTrue(DownloadChecker.isDownloaded("sticker.zip", 99));
        assertFalse(DownloadChecker.isDownloaded("sticker.zip", 1200));
        assertFalse(DownloadChecker.isDownloaded("", 1200));
        assertFalse(DownloadChecker.isDownloaded("sticker.zip", 0));
    }
}

package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.PrintWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FFmepgCmdLineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void concatJoinsRecordedSegmentsIntoOneFile() throws Exception {
        File a = TestMedia.make(tmp.newFile("a.mp4"), "testsrc=s=64x48:r=25", "-t", "1", "-pix_fmt", "yuv420p");
        File b = TestMedia.make(tmp.newFile("b.mp4"), "testsrc=s=64x48:r=25", "-t", "2", "-pix_fmt", "yuv420p");
        // The list and the command line as ScreenRecorderService writes them.
        File list = tmp.newFile("videos.txt");
        PrintWriter printWriter = new PrintWriter(list.getAbsolutePath());
        for (File segment : new File[]{a, b}) {
            printWriter.printf("file '" + segment.getPath() + "'\n");
        }
        printWriter.close();
        File out = new File(tmp.getRoot(), "joined.mp4");

        assertEquals(0, FFmepgCmdLine.runCommand("ffmpeg -f concat -safe 0 -i " + list.getAbsolutePath() + " -c copy " + out.getPath()));
        VideoGrabber joined = new VideoGrabber(out.getPath());
        assertEquals(3_000_000, joined.getLengthInTime(), 50_000);
        assertEquals(75, joined.getLengthInFrames());
        joined.release();
    }
}

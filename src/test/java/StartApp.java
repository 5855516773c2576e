import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import mobi.alriro.myscreenrecorder.activity.TemplateActivity;

/**
 * The start command (not a test: its name does not end in Test, so `mvn test` skips it). Starts
 * the Application from the manifest and the launcher TemplateActivity as a returning user (the
 * runtime permissions granted, so the first-run guide does not cover the screen), prints the
 * view tree and writes screen.png into the build folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WAKE_LOCK,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO);
        Activity activity = Robolectric.buildActivity(TemplateActivity.class).setup().visible().get();
        // The Videos page queries on a background thread, then posts its list.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View root = activity.getWindow().getDecorView();
        System.out.println(RuntimeEnvironment.getApplication().getClass().getName() + " / " + activity.getClass().getName());
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The build folder: test_config.properties sits in its test-classes/com/android/tools.
        File dir = new File(StartApp.class.getClassLoader().getResource("com/android/tools/test_config.properties").toURI())
                .getParentFile().getParentFile().getParentFile().getParentFile().getParentFile();
        File png = new File(dir, "screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + bitmap.getWidth() + "x" + bitmap.getHeight() + " -> " + png + " (" + png.length() + " bytes)");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() == View.GONE) return;
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " id=" + view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                id = " id=0x" + Integer.toHexString(view.getId());
            }
        }
        CharSequence text = view instanceof android.widget.TextView ? ((android.widget.TextView) view).getText() : null;
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight() + id
                + (text != null && text.length() > 0 ? " \"" + text + "\"" : ""));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}

package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void noAdEverShowsAndEachFailureReachesItsListener() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> events = new ArrayList<>();
        MaxAdProvider.configure("banner", "inter", null, "native", "native2", "open", null, null);
        AdManager.init(context, () -> events.add("init"), null);
        shadowOf(Looper.getMainLooper()).idle();
        AdManager ads = AdManager.getInstance();

        ads.loadInterstitial(context);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ads.isInterstitialReady());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(ads.showInterstitial(activity, new AdManager.InterstitialListener() {
            @Override public void onClose() { events.add("closed"); }
            @Override public void onAdFailed() { events.add("interstitial failed"); }
        }));

        FrameLayout banner = new FrameLayout(context);
        ads.loadBanner(banner, -1, -1, 0, () -> events.add("banner failed"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("init", "banner failed"), events);
        assertEquals(0, ads.getImpressionCount());
    }
}

/*
 * Drives the main screen through four flows. The first covers tab switching over four pager pages
 * with no ad shown. The second is a new user's guide followed by the runtime permission request.
 * The third covers the ongoing idle notification and its buttons. The fourth is the
 * overlay-permission settings request when drawing over other apps is refused. AppStart.launch
 * gives the activity controller for each test, and its two flags set the starting conditions seen
 * in the assertions. The tests use AppStart helpers to read started intents and tap notification
 * buttons, and FloatBall's shared instance to see whether the floating ball is showing.
 */
package mobi.alriro.myscreenrecorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import ads.AdManager;
import app.notification.RecordingNotification;
import mobi.alriro.myscreenrecorder.AppStart;
import mobi.alriro.myscreenrecorder.R;
import mobi.alriro.myscreenrecorder.floatingball.FloatBall;
import mobi.alriro.myscreenrecorder.widgets.GuidePageView;

@RunWith(RobolectricTestRunner.class)
public class TemplateActivityTest {

    /**
     * True only for VISIBLE; both GONE and INVISIBLE count as not shown.
     */
    private static boolean shown(TemplateActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theTopBarSwitchesTheFourPagesAndNoAdShows() {
        TemplateActivity activity = AppStart.launch(true, true).get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // Each row holds a tab button, the page index it must select and the bar view that must
        // then show. The last row returns to page 0, so every tab is reached from a different
        // page.
        int[][] tabs = {{R.id.tv_pause_btn, 1, R.id.ll_second_view}, {R.id.tv_rec_btn, 2, R.id.ll_third_view},
                {R.id.tv_close_btn, 3, R.id.ll_fourth_view}, {R.id.tv_first_btn, 0, R.id.ll_first_view}};
        // Indexed by page number, so pages[tab[1]] is the fragment class expected for that tab.
        Class<?>[] pages = {VideosFragment.class, PicFragment.class, CutFragment.class, SettingFragment.class};
        for (int[] tab : tabs) {
            activity.findViewById(tab[0]).performClick();
            AppStart.settle(1500);
            assertEquals(tab[1], pager.getCurrentItem());
            assertTrue(shown(activity, tab[2]));
            Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab[1]);
            assertEquals(pages[tab[1]], page.getClass());
            // The page must be resumed, not only created, after the switch.
            assertTrue(page.isResumed());
        }
        // A swipe moves the bar under the page.
        pager.setCurrentItem(2);
        assertTrue(shown(activity, R.id.ll_third_view));
        assertFalse(shown(activity, R.id.ll_first_view));

        // Ads: the SDK started, but nothing loads: no interstitial before a page, no process
        // dialog, nothing in the ad slots.
        assertNotNull(AdManager.getInstance());
        assertFalse(AdManager.getInstance().isInterstitialReady());
        // No fragment tagged "process" means the process dialog was never added.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("process"));
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ad_layout)).getChildCount());
        assertFalse(shown(activity, R.id.banner_ad));
        // A count of 0 means no ad was shown anywhere during the tab switching above.
        assertEquals(0, AdManager.getInstance().getImpressionCount());
    }

    @Test
    public void aNewUserGoesThroughTheGuideAndThePermissionRequestToTheBall() {
        // With the first flag false, the guide view holds a GuidePageView and the ad area stays
        // hidden.
        TemplateActivity activity = AppStart.launch(false, true).get();
        ViewGroup guide = activity.findViewById(R.id.guide_view);
        assertTrue(guide.getChildAt(0) instanceof GuidePageView);
        assertFalse(shown(activity, R.id.ad_layout));
        assertFalse(FloatBall.getInstance().isFloatShowing());

        guide.findViewById(R.id.btn_done).performClick();
        // The done button empties the guide container before the permission request goes out.
        assertEquals(0, guide.getChildCount());
        var request = shadowOf(activity).getLastRequestedPermission();
        // The request uses code 100 and exactly the permissions listed in AppStart.PERMISSIONS, in
        // the same order.
        assertEquals(100, request.requestCode);
        assertEquals(Arrays.asList(AppStart.PERMISSIONS), Arrays.asList(request.requestedPermissions));

        // Refused: a toast, and the ball is still shown (the overlay does not depend on them).
        int[] results = new int[AppStart.PERMISSIONS.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(100, AppStart.PERMISSIONS, results);
        AppStart.settle(400);
        assertEquals("ScreenRecorder needs all permissions to function, please try again.", ShadowToast.getTextOfLatestToast());
        // The ball still shows after a full refusal.
        assertTrue(FloatBall.getInstance().isFloatShowing());
        assertEquals(3, AppStart.windows().size());
    }

    @Test
    public void theIdleNotificationIsPostedAndEachButtonActs() {
        ActivityController<TemplateActivity> controller = AppStart.launch(true, true);
        NotificationManager manager = (NotificationManager) AppStart.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(RecordingNotification.getNotificationId());
        // The notification is on channel "Recording" and carries the ongoing flag, so the user
        // cannot swipe it away.
        assertEquals("Recording", notification.getChannelId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Clearing here means each nextStarted below belongs to the button just tapped.
        AppStart.clearStarted();

        AppStart.tapNotification(R.id.idle_click_area);
        Intent home = AppStart.nextStarted();
        assertEquals(TemplateActivity.class.getName(), home.getComponent().getClassName());
        // The tap starts the main screen from outside an activity, so FLAG_ACTIVITY_NEW_TASK must
        // be set.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        AppStart.tapNotification(R.id.idle_recording_start_recording);
        assertEquals(PermissionRequestActivity.class.getName(), AppStart.nextStarted().getComponent().getClassName());

        // Asking for the consent unregisters the receiver; the main screen registers it again.
        controller.pause().resume();
        AppStart.tapNotification(R.id.recording_btn);
        // Nothing starts at the moment of the tap; the consent activity only shows up after
        // settle(1000).
        assertNull(AppStart.nextStarted());
        AppStart.settle(1000);
        assertEquals(PermissionRequestActivity.class.getName(), AppStart.nextStarted().getComponent().getClassName());

        controller.pause().resume();
        // Cancel hides the ball, removes the notification and finishes the main screen in one
        // step.
        AppStart.tapNotification(R.id.idle_cancel_timer);
        assertFalse(FloatBall.getInstance().isFloatShowing());
        assertNull(shadowOf(manager).getNotification(RecordingNotification.getNotificationId()));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void withTheOverlayRefusedItsSettingsOpenAndCloseFromTheNotificationStillWorks() {
        ActivityController<TemplateActivity> controller = AppStart.launch(true, false);
        // With the second flag false, the activity asks for the overlay settings screen for result
        // code 3, aimed at this app's package URI.
        var request = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", request.intent.getAction());
        assertEquals("package:mobi.alriro.myscreenrecorder", request.intent.getDataString());
        assertEquals(3, request.requestCode);
        assertFalse(FloatBall.getInstance().isFloatShowing());

        // From the settings screen the user closes the recorder from the notification.
        AppStart.tapNotification(R.id.idle_cancel_timer);
        // The close button still finishes the activity while the settings request is pending.
        assertTrue(controller.get().isFinishing());
    }
}

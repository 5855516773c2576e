package app.recorder.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import throttle.ClickThrottle;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @Test
    public void durationsPrintMinutesAndSecondsOnly() {
        assertEquals("00:00", TimeFormatter.formatDuration(0));
        assertEquals("01:05", TimeFormatter.formatDuration(65_000));
        assertEquals("02:05", TimeFormatter.formatDuration(3_725_000));
    }

    @Test
    public void aRepeatedClickIsCaughtOnlyForTheSameValue() {
        assertFalse(ClickThrottle.isRapidDuplicate(11));
        assertTrue(ClickThrottle.isRapidDuplicate(11));
        assertFalse(ClickThrottle.isRapidDuplicate(12));
    }

    @Test
    public void permissionsAreRequestedUntilGrantedAndDenialsReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        PermissionHelper helper = new PermissionHelper(activity, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsSatisfied() {
                calls.add("ok");
            }

            @Override
            public void onPermissionsFailed(String[] permissions) {
                calls.add("failed " + String.join(",", permissions));
            }
        });
        String[] wanted = {Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS};
        helper.setRequestedPermissions(wanted);
        assertFalse(helper.checkAndRequest());
        assertArrayEquals(wanted, org.robolectric.Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        helper.onRequestPermissionsResult(100, wanted, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        helper.onRequestPermissionsResult(7, wanted, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("failed android.permission.RECORD_AUDIO"), calls);

        org.robolectric.Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(helper.areAllGranted());
        assertTrue(helper.checkAndRequest() == false);
        org.robolectric.Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(helper.checkAndRequest());
        assertEquals("ok", calls.get(1));
    }
}

/*
 * Runs the runtime permission flow for one Activity. The caller sets the permission list first,
 * since checkAndRequest throws without it; checkAndRequest then reports success at once or asks
 * the system using request code 100. The Activity must pass its onRequestPermissionsResult to this
 * class so the callback gets onPermissionsSatisfied or onPermissionsFailed with the denied names.
 * areAllGranted is a separate check that ignores the foreground-service and notification
 * permissions.
 */
package app.recorder.support;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请权限工具类
*/
public class PermissionHelper {
    private PermissionCallback callback;

    private Activity activity;

    private String[] permissions = null;

    public PermissionHelper(Activity activity, PermissionCallback callback) {
        this.callback = callback;
        this.activity = activity;
    }

    /**
     * Pairs results with names by index and keeps only PERMISSION_DENIED entries; names A and B
     * with results granted and denied give just B.
     */
    private String[] collectDenied(String[] permissions, int[] grantResults) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                list.add(permissions[i]);
            }
        }

        return list.toArray(new String[list.size()]);
    }

    public static boolean isSupported() {
        return true;
    }

    /**
     * True means nothing more will arrive: either everything was already granted or the request
     * threw; false means a system result will come through onRequestPermissionsResult.
     */
    public boolean checkAndRequest() {
        if (permissions == null) {
            throw new RuntimeException("String[] permissions is null, please call setRequestedPermissions!");
        }

        if (hasPermissions(permissions)) {
            callback.onPermissionsSatisfied();
            return true;
        }


        try {
            ActivityCompat.requestPermissions(activity, permissions, 100);
        }catch (Exception e) {
            e.printStackTrace();
            // A failed request also returns true, but no callback is fired.
            return true;
        }

        return false;
    }

    public boolean areAllGranted() {
        if (permissions == null)
            return false;
        for(String permission : permissions) {
            // These three names are skipped, so they never make this check false.
            if(!"android.permission.FOREGROUND_SERVICE".equals(permission) &&
                    !"android.permission.POST_NOTIFICATIONS".equals(permission)&&
                    !"android.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION".equals(permission)) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean hasPermissions(String[] permissions) {
        for(String permission : permissions) {
            if(ContextCompat.checkSelfPermission(activity,permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Results with any request code other than 100 are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                // An empty grantResults, which Android sends when the request is interrupted,
                // counts as not granted.
                if (grantResults.length > 0 && allGranted(grantResults)) {
                    callback.onPermissionsSatisfied();
                }else {
                    callback.onPermissionsFailed(collectDenied(permissions, grantResults));
                }
                break;
        }
    }

    public interface PermissionCallback {
        void onPermissionsSatisfied();
        void onPermissionsFailed(String[] permissions);
    }

    public void setRequestedPermissions(String... permissions){
        this.permissions = permissions;
    }

    /**
     * An empty array gives true, since no entry fails the check.
     */
    public boolean allGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }
}

package mobi.alriro.myscreenrecorder.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import mobi.alriro.myscreenrecorder.screenrecorder.ScreenRecorderService;

/**
 * Invisible screen that asks for the screen-capture consent. With consent it starts and binds
 * ScreenRecorderService and hands it the result together with the state given to
 * setCaptureIntent: 1 records, 2 takes a screenshot. Without consent it only closes.
 */
public class PermissionRequestActivity extends Activity {
    private static final int REQUEST_CAPTURE = 1001;

    private static Intent captureIntent;
    private static int requestState;

    /**
     * Must be called before the activity is started.
     */
    public static void setCaptureIntent(MediaProjectionManager projectionManager, int state) {
        captureIntent = projectionManager.createScreenCaptureIntent();
        requestState = state;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(captureIntent, REQUEST_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK) {
            handOver(getApplicationContext(), requestState, resultCode, data);
        }
        // Closed at once, so the screen being captured does not show this activity.
        finish();
    }

    /**
     * The service is started, so it outlives the binding, which ends once the service has used
     * the result. The application context keeps the binding past this activity.
     */
    private static void handOver(Context app, int state, int resultCode, Intent data) {
        Intent service = new Intent(app, ScreenRecorderService.class);
        ContextCompat.startForegroundService(app, service);
        app.bindService(service, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                ScreenRecorderService recorderService = ((ScreenRecorderService.ServiceBinder) binder).getService();
                ServiceConnection connection = this;
                recorderService.onProjectionResult(state, resultCode, data, () -> app.unbindService(connection));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }
}

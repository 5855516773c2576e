/*
 * Reports whether drawing over other apps is allowed, using the application's static context.
 */
package overlay;

import android.provider.Settings;

import mobi.alriro.myscreenrecorder.application.MyScreenRecorderApplication;

public abstract class OverlayPermission {
	
	public static boolean hasOverlayPermission(){
		return Settings.canDrawOverlays(MyScreenRecorderApplication.context);
	}

}

/*
 * Sets up process-wide state when the app starts and routes notification actions to the running
 * recorder. onCreate stores the application and its context in static fields, passes that context
 * and the output folder names to several library configs, loads three fonts from assets and sets
 * screen-size flags from the screen width. listener forwards each action to
 * ScreenRecorderService.activeControlListener when that is set. Otherwise home opens
 * TemplateActivity, start and resume open PermissionRequestActivity with state 1, capture opens it
 * with state 2, and the other actions do nothing.
 */
package mobi.alriro.myscreenrecorder.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;

import androidx.multidex.MultiDexApplication;

import biz.renvania.materialtracks.TrackResources;

import com.fentalix.mediafilemanage.MediaFileConfig;

import util.DensityUtil;

import java.util.LinkedList;
import java.util.Locale;

import mobi.alriro.animtext.R;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.myscreenrecorder.activity.PermissionRequestActivity;
import mobi.alriro.myscreenrecorder.activity.SysConfig;
import mobi.alriro.myscreenrecorder.activity.SysConfigAd;
import mobi.alriro.myscreenrecorder.activity.TemplateActivity;
import mobi.alriro.myscreenrecorder.screenrecorder.ScreenRecorderService;

import app.player.GlobalConfig;

import app.download.DownloadContext;

import app.notification.RecordingActionListener;

public class MyScreenRecorderApplication extends MultiDexApplication {

	private String TAG = "RewardedAD";
	public BroadcastReceiver notificationReceiver;
	public static MyScreenRecorderApplication application;
	public static Context context;
	public static boolean isLowPhone = false;//屏幕宽度<=480px
	public static boolean isMediumPhone = false;//屏幕宽度<=640px
	public static Typeface TextFont;
	public static Typeface GuideTextFont;
	public static Typeface ItemTextFont;

	public static boolean settingPageShowAd = false;

	@Override
	public void onCreate() {
		super.onCreate();

		//全局变量
		application=this;
		// Kept in a static field so code without its own Context, such as listener, can start
		// activities.
		context=this.getApplicationContext();
		GlobalConfig.context=context;
		TrackResources.context=context;
		DownloadContext.appContext=context;
		GlobalConfig.filePath = context.getString(R.string.app_name);
		// Recordings, screenshots and edited videos all go to the app's folder.
		GlobalConfig.userName = GlobalConfig.filePath;
		// Example: if app_name resolves to "Rec", fileName becomes "<external
		// storage>/Rec/ScreenRecorder".
		GlobalConfig.fileName = Environment.getExternalStorageDirectory() + "/" + GlobalConfig.filePath + "/ScreenRecorder";
		SysConfig.iniData();
		String language = Locale.getDefault().getLanguage();
		// Only the "zh" language sets isChina; every other locale leaves it at its default.
		if ("zh".equals(language)) {
			SysConfigAd.isChina = true;
		}
		// createFromAsset throws if an asset is missing, which would stop onCreate at this point.
		TextFont = Typeface.createFromAsset(this.getAssets(),
				"home/Gotham_Medium.otf");
		GuideTextFont = Typeface.createFromAsset(this.getAssets(),
				"home/Gotham_Book.otf");
		ItemTextFont = Typeface.createFromAsset(this.getAssets(),
				"home/AvenirNext.otf");
		TrackResources.init(context, TextFont, TextFont, null, null);
		TrackResources.setBackgroundColor(Color.parseColor("#F2F2F2"));

		// Width 480 sets only isLowPhone, 600 only isMediumPhone, and 720 neither; nothing shown
		// here resets these flags.
		int width= DensityUtil.getScreenWidth(context);
		if(width<=480){
			isLowPhone=true;
		}else if(width<=640){
			isMediumPhone=true;
		}

		InstaTextView.setTfList(new LinkedList<Typeface>());
		MediaFileConfig.TextFont=TextFont;
		MediaFileConfig.ThemeFont=TextFont;
		MediaFileConfig.HomeFont=TextFont;//设置主页的字体
		MediaFileConfig.DialogFont=TextFont;
		MediaFileConfig.context=context;
		MediaFileConfig.COLOR="FF6C16";
		MediaFileConfig.NEXT_COLOR="000000";
		MediaFileConfig.IS_SHOW_MORE=false;//是否显示更多按钮
		MediaFileConfig.IS_NEED_EDIT_SCALE=false;//裁剪页面是否需要显示比例选择的模块
		MediaFileConfig.SHOW_RESOURCE_BY_MONTH=true;//是否按照月份显示资源
		MediaFileConfig.IS_NEED_SHOW_HEADER=true;
		MediaFileConfig.IS_MY_MOVIE_STYLE=true;
	}

	public void showRewardedInterstitial(){

	}




	/**
	 * Each callback reads the static activeControlListener afresh, so actions reach whichever
	 * service instance is current.
	 */
	public RecordingActionListener listener = new RecordingActionListener() {
		@Override
		public void onClickHome() {
			RecordingActionListener service=ScreenRecorderService.activeControlListener;
			if(service!=null){
				service.onClickHome();
			}else {
				Intent intent=new Intent(context,TemplateActivity.class);
				// NEW_TASK is needed because this start comes from the application context, not
				// from an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}

		@Override
		public void onStartScreen() {
			RecordingActionListener service=ScreenRecorderService.activeControlListener;
			if(service!=null){
				service.onStartScreen();
			}
		}

		@Override
		public void onClickCapture() {
			RecordingActionListener service=ScreenRecorderService.activeControlListener;
			if(service!=null){
				service.onClickCapture();
			}else {
				startPermissionRequestActivity(2);
			}
		}

		@Override
		public void onClickExit() {
			RecordingActionListener service=ScreenRecorderService.activeControlListener;
			if(service!=null){
				service.onClickExit();
			}
		}

		@Override
		public void onClickResume() {
			RecordingActionListener service=ScreenRecorderService.activeControlListener;
			if(service!=null){
				service.onClickResume();
			}else {
				startPermissionRequestActivity(1);
			}
		}

		@Override
		public void onClickPause() {
			RecordingActionListener service=ScreenRecorderService.activeControlListener;
			if(service!=null){
				service.onClickPause();
			}
		}

		@Override
		public void onClickStop() {
			RecordingActionListener service=ScreenRecorderService.activeControlListener;
			if(service!=null){
				service.onClickStop();
			}
		}

		@Override
		public void onClickStart() {
			RecordingActionListener service=ScreenRecorderService.activeControlListener;
			if(service!=null){
				service.onClickStart();
			}else {
				startPermissionRequestActivity(1);
			}
		}
	};

	private void startPermissionRequestActivity(int state) {
		// The receiver is unregistered once and then cleared, since unregistering a receiver that
		// is not registered throws.
		if (notificationReceiver!=null) {
			unregisterReceiver(notificationReceiver);
			notificationReceiver=null;
		}
		// The manager is stored in the service's static field and then handed to
		// PermissionRequestActivity with the state: 1 from start or resume, 2 from capture.
		ScreenRecorderService.projectionManager = (MediaProjectionManager) getApplicationContext()
				.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		PermissionRequestActivity.setCaptureIntent(ScreenRecorderService.projectionManager, state);
		final Intent pRequestIntent = new Intent(getBaseContext(),
				PermissionRequestActivity.class);
		pRequestIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(pRequestIntent);
		// Creates an exception only to print the call stack; nothing is thrown.
		new Exception(" startPermissionRequestActivity ").printStackTrace();
	}

}

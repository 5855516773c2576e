/*
 * Runs the app's main screen: a ViewPager of four pages switched by a top button bar, plus the
 * permission, overlay and notification set-up that must finish before the floating recording ball
 * appears. onCreate binds the views, creates the PermissionHelper, registers the exit and
 * video-refresh receivers and starts ad set-up. onStart shows guide pages on first launch while
 * permissions are missing. onResume, the PermissionHelper callbacks and the guide's finish
 * listener all lead into startShowFloatWindow, which asks for overlay permission once and then
 * shows the ball. It also registers one application-wide receiver that routes
 * recording-notification buttons to the application's record listener.
 */
package mobi.alriro.myscreenrecorder.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.viewpager.widget.ViewPager;

import ads.AdManager;
import ads.MaxAdProvider;

import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.fentalix.mediafilemanage.R;

import util.DensityUtil;
import util.StatusBarUtil;

import banner.BannerAd;

import overlay.OverlayPermission;

import java.util.List;

import mobi.alriro.lib.activity.ShowNotificationActivity;
import mobi.alriro.myscreenrecorder.widgets.CircleImageView;
import mobi.alriro.myscreenrecorder.application.MyScreenRecorderApplication;
import mobi.alriro.myscreenrecorder.floatingball.FloatBall;
import mobi.alriro.myscreenrecorder.screenrecorder.ScreenRecorderService;
import mobi.alriro.myscreenrecorder.widgets.GuidePageView;
import mobi.alriro.myscreenrecorder.widgets.TopButtonBar;
import mobi.alriro.myscreenrecorder.widgets.adapters.TemplateViewAdapter;

import app.notification.RecordingNotification;

import app.recorder.support.PermissionHelper;

public class TemplateActivity extends ShowNotificationActivity implements PermissionHelper.PermissionCallback, OnUserEarnedRewardListener {


	/**
	 * Becomes true when the helper reports every permission granted, or when there is no helper.
	 * Once true, startCheckPermissions goes straight to the floating window. onPermissionsFailed
	 * sets it back to false.
	 */
	private boolean mPermissionsSatisfied = false;
	/**
	 * Keeps showFloatWindow to at most one call per activity instance.
	 */
	private boolean isStartFloatingball = false;
	/**
	 * Set as soon as the overlay settings screen is launched, not only on RESULT_OK. So that
	 * screen opens at most once, and the next startShowFloatWindow call shows the ball whether or
	 * not permission was granted.
	 */
	private boolean isDrawOverlays = false;
	private ViewPager viewPager;
	private TopButtonBar topBar;
	/**
	 * Matched in onActivityResult to recognise the return from the overlay settings screen.
	 */
	private static final int OVERLAY_PERMISSION_REQ_CODE = 3;

	private FrameLayout adLayout;
	private TemplateViewAdapter adapter;
	/**
	 * Queues work from receivers, ad callbacks and permission callbacks, some of it with delays.
	 */
	private Handler handler = new Handler();

	private boolean isCreate = true;
	/**
	 * True while the fourth page (index 3) is selected.
	 */
	private boolean isSettingPage;
	private boolean isFirstUse;
	/**
	 * Makes the guide-page check in onStart run only on the first start of this instance.
	 */
	private boolean isFirstCreate = true;

	public static boolean closeAd = true;
	/**
	 * Set in onStop. It is static, so the value outlives this activity instance.
	 */
	private static boolean isExitFront;
	public static boolean isClickBannerAd;

	private FrameLayout bannerAd;
	private BannerAd bannerAD;

	private FloatBall floatWindowManager;

	/**
	 * Action sent by the notification's cancel button. ExitReceiver finishes this activity when it
	 * arrives.
	 */
	public static final String EXITACTION = "action.exit";
	private ExitReceiver exitReceiver = new ExitReceiver();

	public static final String UPDATE_ACTION = "action.update.video";
	/**
	 * Refreshes the videos page on UPDATE_ACTION. Both the adapter and its fragment are
	 * null-checked because the fragment may not have been created yet.
	 */
	private BroadcastReceiver updateVideoList = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handler.post(() -> {
				VideosFragment videosFragment = null;
				if (adapter != null) {
					videosFragment = adapter.getVideosFragment();
				}
				if (videosFragment != null) {
					videosFragment.updateVideoList();
				}
			});
		}
	};


	/**
	 * Registered in onCreate for EXITACTION and unregistered in onDestroy.
	 */
	public class ExitReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}

	/**
	 * Non-null only while the guide pages are on screen. onResume checks it to hold back the
	 * floating window until the guide is dismissed.
	 */
	GuidePageView guidePageView;
	private FrameLayout guidePageLayout;

	/**
	 * Configures ads only when no AdManager instance exists yet. It passes unit ids and two
	 * native-view factories, then initialises on a background thread. When initialisation
	 * completes, the callback posts loadInterAd to the handler.
	 */
	private void  iniAds() {
		if (AdManager.getInstance() == null) {

			MaxAdProvider.configure("MAX_AD_UNIT_ID_1",//Banner
				"MAX_AD_UNIT_ID_2",
				null,
				"MAX_AD_UNIT_ID_3",
				"MAX_AD_UNIT_ID_4",
				"MAX_AD_UNIT_ID_5",
				() -> {
					// Factory for the full native layout. It binds each ad element to its view id,
					// then applies the app font to each text view the view provides; every getter
					// is null-checked, so a view that is absent is skipped.
					MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(R.layout.max_full_native_ad_layout_e)
							.setTitleTextViewId(R.id.native_ad_title)
							.setBodyTextViewId(R.id.native_ad_social_context)
							.setAdvertiserTextViewId(R.id.advertiser_textView)
							.setIconImageViewId(R.id.native_ad_icon)
							.setMediaContentViewGroupId(R.id.native_ad_media)
							.setOptionsContentViewGroupId(R.id.icon_image)
							.setCallToActionButtonId(R.id.native_ad_call_to_action)
							.build();
					MaxNativeAdView maxNativeAdView = new MaxNativeAdView(binder, this);

					TextView titleTextView = maxNativeAdView.getTitleTextView();
					if (titleTextView != null) {
						titleTextView.setTypeface(MyScreenRecorderApplication.TextFont);
					}
					TextView bodyTextView = maxNativeAdView.getBodyTextView();
					if (bodyTextView != null) {
						bodyTextView.setTypeface(MyScreenRecorderApplication.TextFont);
					}
					TextView advertiserTextView = maxNativeAdView.getAdvertiserTextView();
					if (advertiserTextView != null) {
						advertiserTextView.setTypeface(MyScreenRecorderApplication.TextFont);
					}
					TextView callToActionButton = maxNativeAdView.getCallToActionButton();
					if (callToActionButton != null) {
						callToActionButton.setTypeface(MyScreenRecorderApplication.TextFont);
					}
					return maxNativeAdView;
				},
				() -> {
					// Factory for the edit-style layout. No media view is bound, the sponsored
					// label serves as the advertiser text, and the title and button are bold while
					// the body uses the item font.
					MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(R.layout.max_full_native_edit_ad_layout_e)
							.setTitleTextViewId(R.id.native_ad_title)
							.setBodyTextViewId(R.id.native_ad_social_context)
							.setIconImageViewId(R.id.native_ad_icon)
							.setOptionsContentViewGroupId(R.id.icon_image)
							.setAdvertiserTextViewId(R.id.native_ad_sponsored_label)
							.setCallToActionButtonId(R.id.native_ad_call_to_action)
							.build();
					MaxNativeAdView maxNativeAdView = new MaxNativeAdView(binder, this);
					TextView titleTextView = maxNativeAdView.getTitleTextView();
					if (titleTextView != null) {
						titleTextView.setTypeface(MyScreenRecorderApplication.TextFont, Typeface.BOLD);
					}
					TextView bodyTextView = maxNativeAdView.getBodyTextView();
					if (bodyTextView != null) {
						bodyTextView.setTypeface(MyScreenRecorderApplication.ItemTextFont);
					}
					TextView advertiserTextView = maxNativeAdView.getAdvertiserTextView();
					if (advertiserTextView != null) {
						advertiserTextView.setTypeface(MyScreenRecorderApplication.TextFont);
					}
					TextView callToActionButton = maxNativeAdView.getCallToActionButton();
					if (callToActionButton != null) {
						callToActionButton.setTypeface(MyScreenRecorderApplication.TextFont, Typeface.BOLD);
					}
					// Rounds the icon's corners with a 2 dp radius, converted to pixels for this
					// screen's density.
					CircleImageView icon = maxNativeAdView.findViewById(R.id.native_ad_icon);
					if (icon != null){
						icon.setClipOutLines(true);
						icon.setClipRadius(DensityUtil.dip2px(TemplateActivity.this, 2.0F));
					}
					return maxNativeAdView;
				});

			// The init call runs off the main thread. Its completion callback goes through the
			// handler before the interstitial is loaded.
			new Thread(() -> AdManager.init(MyScreenRecorderApplication.context, () -> handler.post(new Runnable() {
				@Override
				public void run() {
					loadInterAd();
				}
			}), null)).start();
		}
	}

	/**
	 * Tries a native ad in adLayout first. If the first callback fires, the native area is hidden
	 * and a banner is loaded into bannerAd; the banner's own failure callback hides it again. The
	 * isDestroyed checks keep late callbacks from touching views after the activity is gone.
	 */
	private void loadEditNativeAd(){
		AdManager admob = AdManager.getInstance();
		admob.loadNativeAd(adLayout, this, () -> {
			Log.i("MyData", " load " + "Not Max Edit Native Ad ... ");
			adLayout.setVisibility(View.GONE);
			bannerAd.setVisibility(View.VISIBLE);
			// Posting defers the banner load until the view has handled its switch to VISIBLE.
			bannerAd.post(() -> {
				admob.loadBannerWithUnit("MAX_AD_UNIT_ID_1", bannerAd,
						-1, -1, getResources().getColor(R.color.a0_tran), () -> {
							if (!isDestroyed() && bannerAd != null) {
								bannerAd.setVisibility(View.GONE);
							}
						});
			});
		}, () -> {
			if (!isDestroyed() && adLayout != null) {
				bannerAd.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Preloads an interstitial with the application context so onPageSelected can show it once
	 * isInterstitialReady is true.
	 */
	private void loadInterAd() {
		AdManager admob = AdManager.getInstance();
		admob.loadInterstitial(MyScreenRecorderApplication.context);
	}

	/**
	 * Created in onCreate before onStart reads areAllGranted, so onStart depends on that order.
	 */
	private PermissionHelper mPermissionsHelper;

	/**
	 * Picks the permission list by API level. From 33 it uses the media-specific read permissions,
	 * notification posting and the media-projection foreground service. From 28 to 32 it uses
	 * write storage and foreground service. Below 28 only wake lock, storage and audio are
	 * requested.
	 */
	private void setupPermissions() {
		if (Build.VERSION.SDK_INT >= 33) {
			mPermissionsHelper.setRequestedPermissions(
					Manifest.permission.WAKE_LOCK,
					Manifest.permission.READ_MEDIA_IMAGES,
					Manifest.permission.READ_MEDIA_VIDEO,
					Manifest.permission.READ_MEDIA_AUDIO,
					Manifest.permission.FOREGROUND_SERVICE,
					Manifest.permission.POST_NOTIFICATIONS,
					Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION,
					Manifest.permission.RECORD_AUDIO);
		} else if (Build.VERSION.SDK_INT >= 28) {
			mPermissionsHelper.setRequestedPermissions(
					Manifest.permission.WAKE_LOCK,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.FOREGROUND_SERVICE,
					Manifest.permission.RECORD_AUDIO);
		} else {
			mPermissionsHelper.setRequestedPermissions(
					Manifest.permission.WAKE_LOCK,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.RECORD_AUDIO);
		}
	}


	/**
	 * Gives the singleton ball the application's record listener, then shows it only if it is not
	 * already showing, so no second ball appears.
	 */
	private void showFloatWindow() {
		floatWindowManager = FloatBall.getInstance();
		floatWindowManager.setRecordListener(MyScreenRecorderApplication.application.listener);
		if (!floatWindowManager.isFloatShowing()) {
			floatWindowManager.showIfEnabled();
		}
	}


	/**
	 * The floating window starts right away when permissions are unsupported, already satisfied or
	 * checkAndRequest grants them, and a missing helper counts as satisfied. When checkAndRequest
	 * returns false, the list is set again and the result arrives later through
	 * onPermissionsSatisfied or onPermissionsFailed.
	 */
	private void startCheckPermissions() {
		if (!PermissionHelper.isSupported() || mPermissionsSatisfied) {
			startShowFloatWindow();
		} else {
			if (mPermissionsHelper != null) {
				if (mPermissionsHelper.checkAndRequest()) {
					mPermissionsSatisfied = true;
					startShowFloatWindow();
				} else {
					setupPermissions();
				}
			} else {
				mPermissionsSatisfied = true;
				startShowFloatWindow();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the overlay request sets the flag. Any other result leaves whatever
		// startShowFloatWindow already set.
		if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
			if (resultCode == RESULT_OK) {
				isDrawOverlays = true;
			}
		}
	}


	/**
	 * Called from onResume, both permission callbacks and the guide's finish listener, so it must
	 * stay safe to repeat. The floating-ball part is guarded by isStartFloatingball. The receiver
	 * part is guarded by the null check on the application field.
	 */
	@SuppressLint("WrongConstant")
	private void startShowFloatWindow() {

		if (!isStartFloatingball) {
			if (!OverlayPermission.hasOverlayPermission() && !isDrawOverlays) {
				Intent intent = new Intent(
						"android.settings.action.MANAGE_OVERLAY_PERMISSION",
						Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent,
						OVERLAY_PERMISSION_REQ_CODE);
				isDrawOverlays = true;
			} else {
				isStartFloatingball = true;
				showFloatWindow();
			}
		}
		// The receiver is stored on the application, so it outlives this activity. It is created
		// only while no control listener is active in ScreenRecorderService.
		if (ScreenRecorderService.activeControlListener == null && MyScreenRecorderApplication.application.notificationReceiver == null) {
			RecordingNotification mNotifications = RecordingNotification.getInstance();
			mNotifications.updateNotification();
			// Handles the buttons of the recording notification
			MyScreenRecorderApplication.application.notificationReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if ("mobi.alriro.myscreenrecorder.screenrecorder.action.button".equals(intent.getAction())) {
						// The extra carries the view id of the pressed notification button. A
						// missing extra gives -1, which matches no branch, but the status bar is
						// still collapsed below.
						int button_id = intent.getIntExtra("Screen Recorder Notifications", -1);
						if (button_id == R.id.idle_recording_start_recording) {
							MyScreenRecorderApplication.application.listener.onClickStart();
						} else if (button_id == R.id.idle_click_area) {
							MyScreenRecorderApplication.application.listener.onClickHome();
						} else if (button_id == R.id.recording_btn) {
							// Capture runs one second after the tap. By then collapseStatusBar
							// below has already been called.
							handler.postDelayed(() -> MyScreenRecorderApplication.application.listener.onClickCapture(), 1000L);
						} else if (button_id == R.id.idle_cancel_timer) {
							// Removes the floating views and resets the notification. The
							// EXITACTION broadcast then finishes this activity through
							// ExitReceiver.
							FloatBall.getInstance().removeAllViews();
							mNotifications.reset();
							Intent exitIntent = new Intent();
							exitIntent.setAction(TemplateActivity.EXITACTION);
							sendBroadcast(exitIntent);
						} else if (button_id == R.id.pause_recording_btn) {
							mNotifications.showRecordingState();
							MyScreenRecorderApplication.application.listener.onClickPause();
							handler.post(new Runnable() {
								@Override
								public void run() {
									// The floating-ball icon change goes through the handler.
									FloatBall.getInstance().setRecordStateIcon(FloatBall.RecordState.PAUSE);
								}
							});

						} else if (button_id == R.id.resume_recording_btn) {
							MyScreenRecorderApplication.application.listener.onClickResume();
							mNotifications.showPausedState();
						} else if (button_id == R.id.stop_recording_btn) {
							MyScreenRecorderApplication.application.listener.onClickStop();
							mNotifications.showIdleState();

							handler.post(new Runnable() {
								@Override
								public void run() {
									// Returns the floating ball to its PREPARE state after a stop.
									FloatBall.getInstance().updateRecordState(FloatBall.RecordState.PREPARE);
								}
							});
						}
						mNotifications.collapseStatusBar();
					}
				}
			};

			// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
			MyScreenRecorderApplication.application.registerReceiver(MyScreenRecorderApplication.application.notificationReceiver,
					new IntentFilter("mobi.alriro.myscreenrecorder.screenrecorder.action.button"), Context.RECEIVER_NOT_EXPORTED);
		}
	}


	@Override
	@SuppressLint("WrongConstant")
	@RequiresApi(api = Build.VERSION_CODES.Q)
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		topBar = (TopButtonBar) findViewById(R.id.top_btn);
		guidePageLayout = findViewById(R.id.guide_view);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		adLayout = findViewById(R.id.ad_layout);
		bannerAd = findViewById(R.id.banner_ad);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			int pos = 0;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				pos = position;
				// Pages are numbered from 1 for the top bar. Index 3 gives 3 + 1 == 4, which is
				// the settings page.
				isSettingPage = (position + 1 == 4);

				// Show a ready interstitial when switching pages
				AdManager admob = AdManager.getInstance();
				// A ready interstitial is shown behind a progress dialog. The dialog stays for
				// 1000 ms, then is dismissed just before the ad is shown.
				if (admob != null && AdManager.getInstance().isInterstitialReady()) {
					showProcessDialog();
					handler.postDelayed(() -> {
						dismissProcessDialog();
						admob.showInterstitial(TemplateActivity.this, new AdManager.InterstitialListener() {
							@Override
							public void onClose() {
							}

							@Override
							public void onAdFailed() {
							}
						});
					}, 1000L);
				}

				// The top bar's panels count from 1, so the page index is shifted by one.
				topBar.showPanel(position + 1);
			}
		});

		// Maps the bar buttons to pages: first to 0, pause to 1, rec to 2 and close to 3.
		// onPageSelected then updates the panel and may show an interstitial.
		topBar.setOnClickListener(v -> {
			switch (v.getId()) {
				case R.id.tv_rec_btn:
					viewPager.setCurrentItem(2);
					isSettingPage = false;
					break;
				case R.id.tv_pause_btn:
					viewPager.setCurrentItem(1);
					isSettingPage = false;
					break;
				case R.id.tv_first_btn:
					viewPager.setCurrentItem(0);
					isSettingPage = false;
					break;
				case R.id.tv_close_btn:
					isSettingPage = true;
					viewPager.setCurrentItem(3);
					break;
				default:
					break;
			}
		});
		// The helper must exist before setupPermissions, before onStart calls areAllGranted and
		// before any permission result arrives.
		mPermissionsHelper = new PermissionHelper(this, this);
		setupPermissions();
		adapter = new TemplateViewAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(EXITACTION);

		// Both receivers are not exported, so only this app's own EXITACTION and UPDATE_ACTION
		// broadcasts reach them.
		registerReceiver(exitReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		IntentFilter updateVideoFilter = new IntentFilter();
		updateVideoFilter.addAction(UPDATE_ACTION);
		registerReceiver(updateVideoList, updateVideoFilter, Context.RECEIVER_NOT_EXPORTED);

		iniAds();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each unregister sits in its own try so a failure on the first one still lets the second
		// one run, and neither failure ends onDestroy with an exception.
		try {
			unregisterReceiver(exitReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			unregisterReceiver(updateVideoList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarded to the helper, which was given this activity as its PermissionCallback.
		mPermissionsHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onPermissionsSatisfied() {
		mPermissionsSatisfied = true;

		// After 300 ms it starts the floating-window flow and refreshes the video list, because
		// stored media may only now be readable.
		handler.postDelayed(() -> {
			startShowFloatWindow();
			VideosFragment videosFragment = null;
			if (adapter != null) {
				videosFragment = adapter.getVideosFragment();
			}
			if (videosFragment != null) {
				videosFragment.updateVideoList();
			}
		}, 300);

	}


	@Override
	public void onPermissionsFailed(String[] permissionsFailed) {
		mPermissionsSatisfied = false;
		Log.i("MyData", "onPermissionsFailed ");
		// The app name comes from another module's resources. The floating-window flow still runs
		// 300 ms later, so overlay set-up goes ahead even without these permissions.
		Toast.makeText(this, getString(mobi.alriro.animtext.R.string.app_name) + " needs all permissions to function, please try again.",
				Toast.LENGTH_LONG).show();
		handler.postDelayed(() -> {
			startShowFloatWindow();
		}, 300);

	}


	@Override
	protected void onResume() {
		super.onResume();
		// While the guide pages are showing, the floating window waits for the guide's finish
		// listener instead.
		if (guidePageView == null) {
			startShowFloatWindow();
		}
		if (isCreate) {
			isCreate = false;
		}

		RecordFinishedDialogActivity.backgroundApp = false;

		// App-open ads only while not recording
		AdManager admob = AdManager.getInstance();
		if (admob != null) {
			// App-open ads are turned off while the floating ball's state is RECORDING and turned
			// back on in any other state.
			admob.setAppOpenEnabled(FloatBall.recordState != FloatBall.RecordState.RECORDING);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Show the guide pages on first launch until all permissions are granted
		if (isFirstCreate) {
			// Runs once per instance. The guide appears only when some requested permission is
			// missing.
			isFirstCreate = false;
			isFirstUse = !mPermissionsHelper.areAllGranted();
			if (isFirstUse) {
				guidePageView = new GuidePageView(TemplateActivity.this);
				// Dismissing the guide clears it, recycles its images and nulls the field, which
				// lets onResume show the floating window again. It then starts the permission
				// check.
				guidePageView.setListener(() -> {
					guidePageLayout.removeAllViews();
					guidePageView.recycleImages();
					guidePageView = null;
					startCheckPermissions();
					isFirstUse = false;
				});
				// Both -1 values mean MATCH_PARENT, so the guide fills its container. The native
				// ad area is hidden while the guide is shown.
				guidePageLayout.addView(guidePageView, -1, -1);

				adLayout.setVisibility(View.GONE);
			}
		}

	}

	@Override
	protected void onStop(){
		super.onStop();
		isExitFront = true;
	}

	/**
	 * Posting to the decor view delays the check until the window has insets. Each missing step
	 * returns early, so setTitleLocation runs only when the display cutout reports at least one
	 * bounding rectangle.
	 */
	@TargetApi(28)
	public void setNotchParams() {
		final View decorView = getWindow().getDecorView();
		if (decorView != null) {
			decorView.post(new Runnable() {
				@Override
				public void run() {
					WindowInsets windowInsets = decorView.getRootWindowInsets();
					if (windowInsets == null) {
						return;
					}
					DisplayCutout displayCutout = windowInsets.getDisplayCutout();
					if (displayCutout == null) {
						return;
					}
					List<Rect> rects = displayCutout.getBoundingRects();
					if (rects == null || rects.size() == 0) {
						return;
					}

					setTitleLocation();
				}
			});
		}
	}

	/**
	 * Shows the top layout with top padding equal to the status bar height, which pushes its
	 * content below the notch area.
	 */
	protected void setTitleLocation() {
		FrameLayout top_layout = (FrameLayout) findViewById(R.id.rr_top_layout);
		top_layout.setVisibility(View.VISIBLE);
		top_layout.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
	}

	@Override
	public void onUserEarnedReward(@NonNull RewardItem rewardItem) {

	}

}

/*
 * Runs a media picker: pages of videos, photos and a material list, a folder drop-down per page,
 * camera capture and system file picking, and a bottom strip of chosen items that can be reordered
 * or dragged onto a delete zone. The chosen items live in the static list
 * SelectMediaAdapter.videoManageSelect, which the pages, the strip and this screen all read. Each
 * change to it is followed by updateNextButtonState, which slides the bottom bar in or out. The
 * int extra "gallery_type_key", held in mFlag, decides which pages exist and how picking ends: one
 * item returned at once, or several collected for the Next button.
 */
package com.fentalix.mediafilemanage;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import ads.AdManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fentalix.mediafilemanage.adapter.MediaFolderAdapter;
import com.fentalix.mediafilemanage.adapter.MediaItemInfoHolder;
import com.fentalix.mediafilemanage.adapter.PageFragmentAdapter;
import com.fentalix.mediafilemanage.adapter.SelectMediaAdapter;
import com.fentalix.mediafilemanage.bean.MediaFolderBean;
import com.fentalix.mediafilemanage.bean.ViewLocationBean;
import com.fentalix.mediafilemanage.decoration.ItemDecoration;
import com.fentalix.mediafilemanage.dialog.VideoSizeDialog;
import com.fentalix.mediafilemanage.framgent.LazyLoadFragment;
import com.fentalix.mediafilemanage.framgent.MaterialListFragment;
import com.fentalix.mediafilemanage.framgent.MediaListFace;
import com.fentalix.mediafilemanage.framgent.MediaListFragment;
import com.fentalix.mediafilemanage.utils.FileUtils;
import com.fentalix.mediafilemanage.utils.ItemDragHelperCallback;
import com.fentalix.mediafilemanage.utils.LinearLayoutManagerWrapper;
import com.fentalix.mediafilemanage.utils.MediaInfoProvider;
import com.fentalix.mediafilemanage.utils.VideoIconPool;
import com.fentalix.mediafilemanage.view.MaxHeightRecyclerview;
import com.fentalix.mediafilemanage.view.MyFrameLayout;
import com.fentalix.mediafilemanage.view.MySelectedRecyclerView;

import utils.BackgroundExecutor;
import util.DensityUtil;
import util.PreferenceUtil;
import util.StatusBarUtil;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mobi.alriro.ffplayerlib.core.ImageItemInfo;
import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.lib.activity.FragmentActivityTemplate;

import app.player.GlobalConfig;

import p3.AdStatusChecker;

import throttle.ClickThrottle;

public class VideoManageActivity extends FragmentActivityTemplate implements View.OnClickListener {

	/**
	 * Intent extra read only in the AI photo modes. Its value, default 1, overwrites the static
	 * MediaFileConfig.MAX_SELECT_NUMBER for the rest of the process.
	 */
	public static final String MAX_SELECT_PIC_KEY = "max_select_pic_key";
	/**
	 * Value of mFlag. With it, onCreate reads SELECT_TEMPLATE_ID_KEY into magazineID, and
	 * startVideoActivity forwards both the flag and that id to the next screen.
	 */
	public static final int SELECT_TEMPLATE = 35;
	/**
	 * The AI_* values are mFlag values. isAIPhoto matches all five, and isAISinglePhoto matches
	 * every one except AI_GRID_ACTIVITY.
	 */
	public static final int AI_GRID_ACTIVITY = 121;
	public static final String SELECT_TEMPLATE_ID_KEY = "select_id_key";
	public static final int AI_REMOVE_BG_ACTIVITY = 122;
	public static final int AI_SR_ACTIVITY = 123;
	public static final int AI_STYLIZE_ACTIVITY = 124;
	public static final int AI_CARTOON_ACTIVITY = 125;

	/**
	 * Request codes for the camera intents. onActivityResult tells photo results from video
	 * results by these values.
	 */
	private static int CAMERA_PHOTO = 1213;
	private static int CAMERA_VIDEO = 1214;


	/**
	 * Request codes for the system content picker. Both are handled the same way, and the picked
	 * file's type, not the code, decides which page receives it.
	 */
	private static int SEARCH_VIDEO = 1215;
	private static int SEARCH_PHOTO = 1216;
	private static final String TAG = "VideoManageActivity";

	/**
	 * One executor, created in onCreate and handed to every page fragment when it is made.
	 */
	private BackgroundExecutor disposeTack;

	/**
	 * Target file of the capture in progress. It is set just before the camera intent starts and
	 * read in onActivityResult, which nulls both fields at the end so a later result cannot reuse
	 * an old file.
	 */
	private File outputImage;
	private File outputVideo;

	private FrameLayout layoutMore;
	private FrameLayout layoutPopu;
	private FrameLayout btnCameraVideo;
	private FrameLayout btnCameraPhoto;

	private FrameLayout layoutSearch;


	private LinearLayout layoutCamera;

	private FrameLayout layoutBack;
	private FrameLayout layoutDel;

	/**
	 * Bottom selection bar. Its bottomMargin acts as its state: 0 when shown, minus 73dp when
	 * hidden, and updateNextButtonState compares against it.
	 */
	private ViewGroup layoutSelectMedia;
	private MySelectedRecyclerView selectRecyclerView;
	private TextView tvLongPress;
	private TextView tvSelectCount;

	private TextView btnNext,tvTypeVideo,tvTypePhoto,tvTypeMaterial;

	private LinearLayout btnTypeVideos,btnTypePhotos,btnTypeMaterial;

	private ImageView imgDownVideos,imgDownPhotos,imgDownMaterial;

	private MyFrameLayout layoutSelectFolder;

	private ViewPager viewPager;

	/**
	 * Page fragments in ViewPager order. With all three pages the order is videos 0, photos 1,
	 * material 2; in the AI photo modes photos is the only page, at 0; with mFlag 23 the photo
	 * page is left out, so material sits at 1.
	 */
	private List<LazyLoadFragment> fragmentsList;

	/**
	 * Set only when mFlag is 21, from a JSON string list in preferences; otherwise null. It is
	 * passed to every page at creation.
	 */
	private List<String> projectSelectPath;

	/**
	 * Replaced with a new list on every call to addSelectFolderLayout; the background folder scan
	 * then fills it.
	 */
	private List<MediaFolderBean> videoFolders;

	private View btnCollage;

	/**
	 * The video and photo folder adapters are built once and reused, so their folder scans run
	 * once per screen. The material adapter is rebuilt on every opening.
	 */
	private MediaFolderAdapter videoMediaFolderAdapter,photoMediaFolderAdapter,materialMediaAdapter;

	private SelectMediaAdapter selectAdapter;

	private ImageView imgMore;

	/**
	 * Created with the activity on the main thread, it runs the delayed hide steps and drag
	 * actions. startDrag empties it of every pending runnable.
	 */
	private Handler handler = new Handler();

	/**
	 * Background shown on Next while nothing is selected. It is built in onCreate and put back
	 * when the selection empties.
	 */
	private GradientDrawable gradientDrawable;

	private VideoSizeDialog videoSizeDialog;
	/**
	 * Dialog selection captured by openSizeSelect when the dialog opens.
	 */
	private String videoSizeDialogSelect;

	private FrameLayout adView;

	/**
	 * Exactly one of these flags is true after any selectTitle method runs. onClick uses them to
	 * decide whether a tab tap opens the folder list, and isVideo picks the MIME type for the
	 * search picker.
	 */
	private boolean isMaterial = false;
	private boolean isVideo = true;
	private boolean isPhoto = false;

	/**
	 * Moves the popup layer and the title bar below the status bar by its height. The title's
	 * topMargin is increased rather than set, so each call shifts it down by another status-bar
	 * height.
	 */
	@Override
	public void setTitleLocation() {
		FrameLayout layoutPopu		= findViewById(R.id.layout_popu);
		layoutPopu.setPadding(0,StatusBarUtil.getStatusBarHeight(this),0,0);

		View layoutTitle	= findViewById(R.id.layout_title);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)layoutTitle.getLayoutParams();
		layoutParams.topMargin += StatusBarUtil.getStatusBarHeight(this);
		layoutTitle.setLayoutParams(layoutParams);
	}


	/**
	 * Starts the screen with no extras, so mFlag reads as 0 and the multi-select path is used.
	 */
	public static void actionStart(Context context){
		context.startActivity(new Intent(context,VideoManageActivity.class));
	}

	/**
	 * Template id from the intent, kept only when mFlag is SELECT_TEMPLATE.
	 */
	private int magazineID = 0;
	private int mFlag;

	private MaxHeightRecyclerview mediaFolderRecyclerViewVideo,mediaFolderRecyclerViewPhoto,rec_material_list;

	/**
	 * Last progress passed to progressChanged, -1 until that is called.
	 */
	private int timeSelectProgress = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The pages hold this screen's listener and paths, which a saved state cannot carry, so they
		// are made anew below rather than restored.
		super.onCreate(null);

		// With a translucent status bar the content is drawn under it, which is why
		// setTitleLocation pads the top by the status-bar height.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		// From API 28, SHORT_EDGES lets the window extend into a display cutout; setNotchParams
		// then moves the title once a cutout is reported.
		if(Build.VERSION.SDK_INT >= 28){
			WindowManager.LayoutParams attributes = getWindow().getAttributes();
			attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(attributes);
		}

		setContentView(R.layout.aty_video_manage);


		disposeTack = new BackgroundExecutor();

		// A missing extra gives 0, the plain multi-select mode.
		mFlag = getIntent().getIntExtra("gallery_type_key", 0);
		if(mFlag == 21){
			// A missing preference string gives Gson a null input, which yields a null list, so
			// projectSelectPath can stay null here too.
			String selectionPathsString = PreferenceUtil.getString(this,"Tag","selection_paths_key");
			Gson gson = new Gson();
			projectSelectPath = gson.fromJson(selectionPathsString,new TypeToken<List<String>>(){}.getType());
		}

		if(mFlag	== SELECT_TEMPLATE){
			magazineID	= getIntent().getIntExtra(SELECT_TEMPLATE_ID_KEY,0);
		}


		mediaFolderRecyclerViewVideo			= (MaxHeightRecyclerview) findViewById(R.id.rec_folder_list_video);
		mediaFolderRecyclerViewPhoto			= (MaxHeightRecyclerview) findViewById(R.id.rec_folder_list_photo);
		rec_material_list						= (MaxHeightRecyclerview) findViewById(R.id.rec_material_list);

		selectRecyclerView	= (MySelectedRecyclerView) findViewById(R.id.select_recycler_view);
		viewPager		= (ViewPager) findViewById(R.id.view_pager);


		tvTypeVideo			= (TextView) findViewById(R.id.tv_type_videos);
		tvTypePhoto			= (TextView) findViewById(R.id.tv_type_photos);
		tvTypeMaterial			= (TextView) findViewById(R.id.tv_type_material);


		layoutSelectFolder	= (MyFrameLayout) findViewById(R.id.layout_select_folder_rand);
		layoutSelectFolder.setRoundRadius(4);

		adView	= (FrameLayout)findViewById(R.id.rl_ad);

		layoutPopu			= (FrameLayout) findViewById(R.id.layout_popu);
		layoutMore	= (FrameLayout) findViewById(R.id.layout_more);
		layoutBack	= (FrameLayout) findViewById(R.id.btn_set_back);
		layoutDel	= (FrameLayout) findViewById(R.id.layout_del);
		layoutSelectMedia	= (ViewGroup) findViewById(R.id.select_list_bar);
		btnNext		= (TextView) findViewById(R.id.btn_next);

		btnCollage		= findViewById(R.id.btn_collage);


		tvHint				= (TextView)findViewById(R.id.tv_hint);
		tvLongPress			= (TextView)findViewById(R.id.tv_long_press);




		tvSelectCount	= (TextView)findViewById(R.id.txt_select_count);
		btnTypeVideos		= (LinearLayout)findViewById(R.id.btn_type_videos);
		btnTypePhotos		= (LinearLayout)findViewById(R.id.btn_type_photos);
		btnTypeMaterial		= (LinearLayout)findViewById(R.id.btn_type_material);

		imgDownVideos		= (ImageView) findViewById(R.id.img_down_videos);
		imgDownPhotos		= (ImageView) findViewById(R.id.img_down_photos);
		imgDownMaterial		= (ImageView) findViewById(R.id.img_down_material);


		layoutCamera		= (LinearLayout) findViewById(R.id.layout_camera);
		btnCameraVideo		= (FrameLayout) findViewById(R.id.btn_camera_video);
		btnCameraPhoto		= (FrameLayout) findViewById(R.id.btn_camera_photo);
		layoutSearch		= (FrameLayout) findViewById(R.id.layout_search);
		imgMore	= (ImageView) findViewById(R.id.img_more);


		// From API 30 the search button is hidden, and both folder lists drop their bottom margin.
		if(android.os.Build.VERSION.SDK_INT >= 30){
			layoutSearch.setVisibility(View.GONE);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mediaFolderRecyclerViewPhoto.getLayoutParams();
			lp.bottomMargin = 0;
			mediaFolderRecyclerViewPhoto.requestLayout();
			lp = (FrameLayout.LayoutParams) mediaFolderRecyclerViewVideo.getLayoutParams();
			lp.bottomMargin = 0;
			mediaFolderRecyclerViewVideo.requestLayout();

		}



		// A click listener that does nothing makes the bar consume taps, so they do not reach
		// views beneath it.
		layoutSelectMedia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		if(MediaFileConfig.IS_SHOW_MORE){
			layoutMore.setVisibility(View.VISIBLE);
		}else {
			layoutMore.setVisibility(View.GONE);
		}

		// COLOR holds hex digits without the "#". Color.parseColor throws IllegalArgumentException
		// if the joined string is not a valid color.
		int colorFlag	= Color.parseColor(new StringBuffer().append("#").append(MediaFileConfig.COLOR).toString());
		tvSelectCount.setTextColor(colorFlag);


		// The extra pair of hex digits ahead of COLOR becomes the alpha byte in parseColor's
		// #AARRGGBB form. This tint goes on the disabled Next background.
		int nextColorFlag	= Color.parseColor(new StringBuffer().append("#").append("80").append(MediaFileConfig.COLOR).toString());
		gradientDrawable	= (GradientDrawable) getResources().getDrawable(R.drawable.btn_gallery_next_gone);
		gradientDrawable.setColor(nextColorFlag);
		btnNext.setBackground(gradientDrawable);

		GradientDrawable bgDrawable	= (GradientDrawable) getResources().getDrawable(R.drawable.btn_collage_next_gone);
		btnCollage.setBackground(bgDrawable);


		// Mode 23 picks one video: the photo and material tabs, the more menu, the selection bar
		// and search are hidden. The margins that would sit above the bar are removed, since the
		// bar is never shown.
		if(mFlag	== 23){
			findViewById(R.id.layout_photo).setVisibility(View.GONE);
			findViewById(R.id.layout_material).setVisibility(View.GONE);
			layoutMore.setVisibility(View.INVISIBLE);
			layoutSelectMedia.setVisibility(View.GONE);
			layoutSearch.setVisibility(View.GONE);

			RelativeLayout.LayoutParams layoutParams	= (RelativeLayout.LayoutParams)viewPager.getLayoutParams();
			layoutParams.bottomMargin	= 0;
			viewPager.setLayoutParams(layoutParams);

			FrameLayout.LayoutParams recyParams	= (FrameLayout.LayoutParams)mediaFolderRecyclerViewVideo.getLayoutParams();
			recyParams.bottomMargin	= 0;
			mediaFolderRecyclerViewVideo.setLayoutParams(recyParams);
		}

		// AI photo modes show photos only. The single-photo variants also drop the selection bar,
		// because one tap ends the pick.
		if(isAIPhoto()){
			findViewById(R.id.layout_video).setVisibility(View.GONE);
			findViewById(R.id.layout_material).setVisibility(View.GONE);
			layoutMore.setVisibility(View.INVISIBLE);
			layoutSearch.setVisibility(View.GONE);

			if(isAISinglePhoto()){
				layoutSelectMedia.setVisibility(View.GONE);

				RelativeLayout.LayoutParams layoutParams	= (RelativeLayout.LayoutParams)viewPager.getLayoutParams();
				layoutParams.bottomMargin	= 0;
				viewPager.setLayoutParams(layoutParams);

				FrameLayout.LayoutParams recyParams	= (FrameLayout.LayoutParams)mediaFolderRecyclerViewVideo.getLayoutParams();
				recyParams.bottomMargin	= 0;
				mediaFolderRecyclerViewVideo.setLayoutParams(recyParams);
			}

			// Runs after the layout changes above, so the limit applies to every selection check
			// on this screen.
			MediaFileConfig.MAX_SELECT_NUMBER = getIntent().getIntExtra(MAX_SELECT_PIC_KEY,1);
		}

		setTypefaceTextFont(tvTypePhoto);
		setTypefaceTextFont(tvTypeVideo);
		setTypefaceTextFont(tvTypeMaterial);
		setTypefaceTextFont(tvHint);

		setTypefaceThemeFont(tvLongPress);
		setTypefaceThemeFont(tvSelectCount);
		setTypefaceThemeFont(tvSelectCount);
		setTypefaceThemeFont(btnNext);
		setTypefaceThemeFont((TextView) findViewById(R.id.txt_collage));
		setTypefaceThemeFont((TextView) findViewById(R.id.txt_select_count_left));
		setTypefaceThemeFont((TextView) findViewById(R.id.txt_select_count_left));
		setTypefaceThemeFont((TextView) findViewById(R.id.tv_my_folder));

		setTypefaceTextFont(tvSelectCount);
		setTypefaceTextFont(btnNext);
		setTypefaceTextFont((TextView) findViewById(R.id.txt_select_count_left));
		setTypefaceTextFont((TextView) findViewById(R.id.txt_select_count_right));


		tvTypeVideo.setOnClickListener(this);
		tvTypePhoto.setOnClickListener(this);
		tvTypeMaterial.setOnClickListener(this);
		layoutMore.setOnClickListener(this);
		layoutBack.setOnClickListener(this);
		layoutPopu.setOnClickListener(this);
		btnTypeVideos.setOnClickListener(this);
		btnTypePhotos.setOnClickListener(this);
		btnTypeMaterial.setOnClickListener(this);
		btnCameraPhoto.setOnClickListener(this);
		btnCameraVideo.setOnClickListener(this);
		btnCameraVideo.setOnClickListener(this);
		layoutSearch.setOnClickListener(this);


		// One listener shared by every page. It applies taps to the shared selection, then redraws
		// the strip, the pages and the bottom bar.
		MediaListFragment.MediaListFragmentListener listFragmentListener = new MediaListFragment.MediaListFragmentListener() {
			@Override
			public void onHeadItemClick(int position) {

				// Header taps do nothing in mode 23 and in the AI single-photo modes, where one
				// item tap ends the pick.
				if(mFlag == 23){
					return;
				}
				//ai模式
				if(isAISinglePhoto()){
					return;
				}

				// The pager's current index is also the fragment's index in fragmentsList.
				MediaListFace fragment = fragmentsList.get(viewPager.getCurrentItem());

				// A header tap toggles the whole run of items sharing that header's group, the month
				// or the date as the list is grouped. Adding stops at the first item that would
				// exceed MAX_SELECT_NUMBER, so the group can end up partly selected.
				boolean isAllSelect = fragment.isSelectAll(position);
				MediaItemInfoHolder headHolder = fragment.getMediaBeanList().get(position);
				String date = MediaFileConfig.SHOW_RESOURCE_BY_MONTH ? headHolder.getMonth() : headHolder.getDate();
				int startPos = -1;
				int endPos = -1;
				// Example: MAX_SELECT_NUMBER is 5, 4 items are already chosen, and the group holds
				// two unselected items. The first is added, bringing the count to 5. The second
				// hits the limit, so the toast shows and the loop breaks before that item is
				// marked.
				for(int i = 0;i < fragment.getMediaBeanList().size();i++){

					MediaItemInfoHolder itemInfoHolder = fragment.getMediaBeanList().get(i);
					if(TextUtils.equals(date,MediaFileConfig.SHOW_RESOURCE_BY_MONTH ? itemInfoHolder.getMonth() : itemInfoHolder.getDate())){

						if(startPos == -1){
							startPos =i;
						}
						endPos =i;

						if(isAllSelect){
							selectAdapter.removeMediaItemInfo(itemInfoHolder, true);
						}else {
							if(!itemInfoHolder.isSelect()){
								if(selectAdapter.getMediaItemInfoSize()>= MediaFileConfig.MAX_SELECT_NUMBER){
									Toast.makeText(VideoManageActivity.this, R.string.max_select_number, Toast.LENGTH_LONG).show();
									break;
								}
								selectAdapter.addMediaItemInfo(itemInfoHolder);
							}

						}
						// Every visited group item is marked, including ones that were already
						// selected.
						itemInfoHolder.setSelect(!isAllSelect);
					}
				}

				// The strip scrolls to its last adapter position so the newest additions are
				// visible.
				selectRecyclerView.scrollToPosition(selectAdapter.getItemCount()-1);

				fragment.refreshSelectAll(position);
				fragment.notifyItemRangeChanged(startPos,endPos);
				tvSelectCount.setText(""+SelectMediaAdapter.videoManageSelect.size());

				updateNextButtonState();
				// When the selection is empty, the whole strip is rebound rather than just the
				// changed rows.
				if(SelectMediaAdapter.videoManageSelect.size() <= 0){
					selectAdapter.notifyDataSetChanged();
				}
				return;
			}

			@Override
			public void onItemClick(View view, MediaItemInfoHolder mediaBean, int position) {

				// Mode 23 returns the tapped video at once: the count 1 and the item's JSON go
				// into preferences, then result code 100 is set and the screen closes.
				if(mFlag == 23){
					showProcessDialog();
					Gson gson = new Gson();

					PreferenceUtil.putInt(VideoManageActivity.this,"Tag","gallery_select_video_key",1);
					String mediaBeanJson = gson.toJson((VideoItemInfo)mediaBean.getMediaItemInfo());
					PreferenceUtil.putString(VideoManageActivity.this,"Tag","gallery_select_video_number_key0",mediaBeanJson);
					setResult(100);
					finish();
					return;
				}

				if(isAISinglePhoto()){
					// Entries from an earlier pick are removed by their saved count before the
					// single new entry is written as index 0. The next screen is the class passed
					// in the "gallery_next_activity" extra, and it receives mFlag as
					// "project_type_key".
					int videoNumber = PreferenceUtil.getInt(VideoManageActivity.this,"Tag","gallery_video_info_number_key");
					PreferenceUtil.remove(VideoManageActivity.this,"Tag","gallery_video_info_number_key");
					for (int i = 0; i < videoNumber; i++) {
						PreferenceUtil.remove(VideoManageActivity.this,"Tag","gallery_select_video_info_key"+i);
					}

					PreferenceUtil.putInt(VideoManageActivity.this,"Tag","gallery_video_info_number_key",1);
					//保存
					Gson gson = new Gson();
					String mediaBeanJson = gson.toJson(mediaBean.getMediaItemInfo());
					PreferenceUtil.putString(VideoManageActivity.this,"Tag","gallery_select_video_info_key"+0,mediaBeanJson);
					Class nextActivityClass = (Class)getIntent().getSerializableExtra("gallery_next_activity");
					Intent intent = new Intent(VideoManageActivity.this, nextActivityClass);
					intent.putExtra("project_type_key", mFlag);
					startActivity(intent);
					finish();

					return;
				}

				//pip
				if(mFlag == 24){
					Gson gson = new Gson();
					String mediaBeanJson = gson.toJson(mediaBean.getMediaItemInfo());
					PreferenceUtil.putString(VideoManageActivity.this,"Tag","gallery_select_pip_key",mediaBeanJson);
					setResult(24);

					finish();
					return;
				}

				// Mode 32 saves the one tapped item under the "_1" keys and opens the next screen
				// with project type 5, clearing the old entries by their count first, like the AI
				// path above.
				if(mFlag	== 32){

					Gson gson = new Gson();
					if(mFlag == 0 || mFlag == 18 || mFlag == 32){
						int videoNumber = PreferenceUtil.getInt(VideoManageActivity.this,"Tag","gallery_video_info_number_key_1_");
						PreferenceUtil.remove(VideoManageActivity.this,"Tag","gallery_video_info_number_key_1_");
						for (int i = 0; i < videoNumber; i++) {
							PreferenceUtil.remove(VideoManageActivity.this,"Tag","gallery_select_video_info_key_1"+i);
						}

						PreferenceUtil.putInt(VideoManageActivity.this,"Tag","gallery_video_info_number_key_1_", 1);
						//保存
						String mediaBeanJson = gson.toJson(mediaBean.getMediaItemInfo());
						PreferenceUtil.putString(VideoManageActivity.this,"Tag","gallery_select_video_info_key_1"+0,mediaBeanJson);

						Class nextActivityClass = (Class)getIntent().getSerializableExtra("gallery_next_activity");
						Intent intent = new Intent(VideoManageActivity.this, nextActivityClass);
						intent.putExtra("project_type_key", 5);
						startActivity(intent);
					}
					finish();
					return;
				}


				// Membership is tested with indexOf on the shared list. A tap on a chosen item
				// removes it; otherwise the item is added unless the limit is reached.
				if(SelectMediaAdapter.videoManageSelect.indexOf(mediaBean) >= 0){
					selectAdapter.removeMediaItemInfo(mediaBean, true);
				}else {
					if(selectAdapter.getMediaItemInfoSize()>= MediaFileConfig.MAX_SELECT_NUMBER){
						Toast.makeText(VideoManageActivity.this, R.string.max_select_number, Toast.LENGTH_LONG).show();
						return;
					}
					// The strip's adapter positions sit one above list indexes, as the drag
					// listener's remove also assumes, so the new row is at the returned index plus
					// one.
					int smoothPosition = selectAdapter.addMediaItemInfo(mediaBean);
					selectRecyclerView.scrollToPosition(smoothPosition+1);
				}

				MediaListFace mediaListFragment = fragmentsList.get(viewPager.getCurrentItem());

				mediaListFragment.refreshSelectAll(position);
				mediaListFragment.notifyItemChanged(position);

				// The same item can appear on several pages, so every page redraws its selection
				// marks. In the AI photo modes the list has a single page, so only index 0 exists.
				fragmentsList.get(0).notifyAllSelectItemChanged();
				if(!isAIPhoto()){
					fragmentsList.get(1).notifyAllSelectItemChanged();
					fragmentsList.get(2).notifyAllSelectItemChanged();
				}

				tvSelectCount.setText(""+SelectMediaAdapter.videoManageSelect.size());

				updateNextButtonState();
				if(SelectMediaAdapter.videoManageSelect.size() <= 0){
					selectAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onItemLongClick(View view, int position) {
				// The back button is hidden while the preview is open; onResume shows it again.
				layoutBack.setVisibility(View.INVISIBLE);
				MediaListFace mediaListFragment = fragmentsList.get(viewPager.getCurrentItem());
				List<ViewLocationBean> viewLocationList = mediaListFragment.getItemViewLocation();

				List<MediaItemInfoHolder> mediaItemInfoHolderLists;
				Gson gson = new Gson();
				// The preview data travels through preferences, under item_view_locations_key and
				// item_view_data_key. The intent carries only the tapped view's width and
				// position.
				PreferenceUtil.putString(VideoManageActivity.this,"Tag","item_view_locations_key",gson.toJson(viewLocationList));

				if(mediaListFragment instanceof MaterialListFragment){
					MaterialListFragment materialListFragment = (MaterialListFragment)mediaListFragment;

					// The material page sends its current list; other pages send their full bean
					// list.
					mediaItemInfoHolderLists = materialListFragment.getCurrentMediaList();
					PreferenceUtil.putString(VideoManageActivity.this,"Tag","item_view_data_key",gson.toJson(mediaItemInfoHolderLists));
				}else {

					List<MediaItemInfoHolder> mediaItemInfoHolderList = mediaListFragment.getMediaBeanList();
					PreferenceUtil.putString(VideoManageActivity.this,"Tag","item_view_data_key",gson.toJson(mediaItemInfoHolderList));

				}

				Intent intent = new Intent(VideoManageActivity.this, PreviewAty.class);
				intent.putExtra("viewWidth", view.getWidth());
				intent.putExtra("position", position);
				startActivity(intent);
			}
		};
		// Pages are added in a fixed order. The index arithmetic elsewhere, such as isAIPhoto() ?
		// 0 : 1, relies on that order.
		fragmentsList	= new ArrayList<>();
		if(!isAIPhoto()){
			fragmentsList.add(MediaListFragment.newInstance(true,projectSelectPath,  listFragmentListener,disposeTack));
		}

		if(mFlag  != 23){
			fragmentsList.add(MediaListFragment.newInstance(false,projectSelectPath, listFragmentListener,disposeTack));
		}
		if(!isAIPhoto()){
			fragmentsList.add(MaterialListFragment.newInstance(projectSelectPath, listFragmentListener,disposeTack));
		}

		viewPager.setCurrentItem(0);
		viewPager.setAdapter(new PageFragmentAdapter(getSupportFragmentManager(),fragmentsList));
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageSelected(int i) {
				// These indexes follow the full three-page layout. With fewer pages, index 0 still
				// selects the video tab and index 1 the photo tab.
				switch (i){
				case 0:
					selectTitleVideo();
					break;
				case 1:
					selectTitlePhoto();
					break;
				case 2:
					selectTitleMaterial();
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});

		// A limit of 3 keeps every page alive across tab switches, so each fragment keeps its list
		// and can be refreshed while off screen.
		viewPager.setOffscreenPageLimit(3);

		mediaFolderRecyclerViewVideo.setLayoutManager(new LinearLayoutManager(this));
		mediaFolderRecyclerViewPhoto.setLayoutManager(new LinearLayoutManager(this));
		mediaFolderRecyclerViewVideo.addItemDecoration(new ItemDecoration());
		mediaFolderRecyclerViewPhoto.addItemDecoration(new ItemDecoration());

		rec_material_list.setLayoutManager(new LinearLayoutManager(this));
		rec_material_list.addItemDecoration(new ItemDecoration());

		// Horizontal layout for the selected-items strip.
		LinearLayoutManager linearLayoutManager = new LinearLayoutManagerWrapper(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

		//拖动排序
		ItemDragHelperCallback itemDragHelperCallback = new ItemDragHelperCallback();
		itemDragHelperCallback.setDragListener(new ItemDragHelperCallback.DragListener() {
			// lastRemove stores the last state reported by moveRemoveState, so the delete zone
			// changes only on a switch. deletion is true from a drop on the zone until the delayed
			// removal runs; during that time, leaving the zone does not reset the color.
			boolean lastRemove;
			boolean deletion;
			// Called when an item is dropped on the delete zone. The removal waits 300 ms, with
			// the list index fixed at the moment of the drop.
			@Override
			public void remove(int adapterPosition) {
				deletion = true;
				// adapter positions are offset by one from the selection list
				int position				= adapterPosition-1;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The item is taken out of both the strip and the shared list. Each grid
						// page then clears the mark on the item with the same path, unless another
						// selected entry still has that path; the material page removes it by
						// path.
						MediaItemInfo deleteMediaItemInfo = SelectMediaAdapter.videoManageSelect.get(position);
						String deletePath = deleteMediaItemInfo.getPath();
						selectAdapter.notifyItemRemoved(position+1);
						SelectMediaAdapter.videoManageSelect.remove(position);

						for (MediaListFace mediaBeans : fragmentsList) {

							if(mediaBeans	!= null && mediaBeans.getMediaBeanList()	!= null){

								if(!(mediaBeans instanceof MaterialListFragment)){

									int size = mediaBeans.getMediaBeanList().size();
									for (int i = 0; i < size; i++) {
										if(TextUtils.equals(deleteMediaItemInfo.getPath(), mediaBeans.getMediaBeanList().get(i).getPath())) {

											if(!videoManageSelectContains(mediaBeans.getMediaBeanList().get(i))) {
												mediaBeans.getMediaBeanList().get(i).setSelect(false);
												mediaBeans.notifyItemChanged(i);
											}

											mediaBeans.refreshSelectAll(i);
											break;
										}
									}
								}else {

									MaterialListFragment materialListFragment = (MaterialListFragment)mediaBeans;
									materialListFragment.removeSelectMediaList(deletePath);
								}
							}

							// This runs for every page, including the material page, after its own
							// update.
							mediaBeans.notifyAllSelectItemChanged();
						}
						deletion = false;
						updateNextButtonState();
					}
				},300);
			}

			// Redraws only the grid cells of the two swapped items and does not move anything in
			// videoManageSelect; the positions are used directly as list indexes.
			@Override
			public void swap(int srcPosition, int targetPosition) {
				if(fragmentsList == null){
					return;
				}

				MediaItemInfoHolder srcBean		= SelectMediaAdapter.videoManageSelect.get(srcPosition);
				MediaItemInfoHolder targetBean	= SelectMediaAdapter.videoManageSelect.get(targetPosition);

				// AI photo mode has only page 0. Otherwise selection type 2 maps to page 0 and every
				// other type to page 1, because (type == 2 ? 1 : 0) ^ 1 flips the bit. For example,
				// type 2 gives 1 ^ 1 = 0, and type 1 gives 0 ^ 1 = 1. Only those two pages get a
				// redraw for the swapped pair.
				int srcIndex = isAIPhoto() ? 0 : (srcBean.getType() == 2 ? 1 : 0)^1;
				int srcBeanIndex = fragmentsList.get(srcIndex).getMediaBeanList().indexOf(srcBean);

				if(srcBeanIndex != -1){
					fragmentsList.get(srcIndex).notifyItemChanged(srcBeanIndex);
				}

				int targetIndex = isAIPhoto() ? 0 : (targetBean.getType() == 2 ? 1 : 0)^1;
				int targetBeanIndex = fragmentsList.get(targetIndex).getMediaBeanList().indexOf(targetBean);

				if(targetBeanIndex != -1){
					fragmentsList.get(targetIndex).notifyItemChanged(targetBeanIndex);
				}

			}

			// Clears every pending runnable on the shared handler, including a queued stopDrag
			// reset and any queued removal, then shows the delete zone, dims the Next area and
			// vibrates for 50 ms. A failed vibration is caught so the drag still starts.
			@Override
			public void startDrag() {
				handler.removeCallbacksAndMessages(null);
				selectRecyclerView.setTouchBorderLock(false);
				findViewById(R.id.layout_select_next).setAlpha(0.5f);
				layoutDel.setBackgroundColor(Color.parseColor("#CDE95553"));
				((ImageView)findViewById(R.id.layout_del_icon)).setImageDrawable(getResources().getDrawable(R.mipmap.img_gallery_delete));
				setShowAnimToView(layoutDel);
				layoutDel.setVisibility(View.VISIBLE);

				try {
					Vibrator vibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(50);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// After 300 ms, if the views still exist, it hides the delete zone, restores the Next
			// area and the strip's border lock, and resyncs the bar.
			@Override
			public void stopDrag(int selectLength) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(selectAdapter	==null){
							return;
						}

						if(layoutSelectMedia==null || layoutDel == null){
							return;
						}

						setHideAnimToView(layoutDel);
						layoutDel.setVisibility(View.GONE);

						findViewById(R.id.layout_select_next).setAlpha(1f);


						selectRecyclerView.setTouchBorderLock(true);
						updateNextButtonState();
					}
				},300);

			}

			// Called as the dragged item moves in or out of the delete zone; the color and icon
			// change only on a switch.
			@Override
			public void moveRemoveState(boolean isRemove) {
				if(lastRemove	!= isRemove){
					if(isRemove){
						layoutDel.setBackgroundColor(Color.parseColor("#CDCB3937"));
						((ImageView)findViewById(R.id.layout_del_icon)).setImageDrawable(getResources().getDrawable(R.mipmap.img_gallery_delete_confirm));
					}else {
						if(!deletion){
							layoutDel.setBackgroundColor(Color.parseColor("#CDE95553"));
						}
						((ImageView)findViewById(R.id.layout_del_icon)).setImageDrawable(getResources().getDrawable(R.mipmap.img_gallery_delete));
					}
					lastRemove = isRemove;
				}
			}
		});

		ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(itemDragHelperCallback);
		selectRecyclerView.setLayoutManager(linearLayoutManager);
		// The adapter receives a third of the screen width in pixels.
		selectAdapter = new SelectMediaAdapter(this,DensityUtil.getScreenWidth(getApplicationContext())/3);
		// A maximum of 0 for view type 0 means no recycled holder of that type is kept, so those
		// rows always get fresh holders.
		selectRecyclerView.getRecycledViewPool().setMaxRecycledViews(0,0);
		selectRecyclerView.setAdapter(selectAdapter);

		// Attaching the touch helper enables the long-press drag that the listener above handles.
		mItemTouchHelper.attachToRecyclerView(selectRecyclerView);

		// The hint runs last, after tvHint has been looked up.
		startHint();
	}

	/**
	 * True for the five AI modes, which show only the photo page.
	 */
	private boolean isAIPhoto(){
		return mFlag	== AI_CARTOON_ACTIVITY
				|| mFlag == AI_SR_ACTIVITY
				|| mFlag == AI_REMOVE_BG_ACTIVITY
				|| mFlag == AI_STYLIZE_ACTIVITY
				|| mFlag == AI_GRID_ACTIVITY;
	}

	/**
	 * Same as isAIPhoto except AI_GRID_ACTIVITY, which keeps multi-select.
	 */
	private boolean isAISinglePhoto(){
		return mFlag	== AI_CARTOON_ACTIVITY
				|| mFlag == AI_SR_ACTIVITY
				|| mFlag == AI_REMOVE_BG_ACTIVITY
				|| mFlag == AI_STYLIZE_ACTIVITY ;
	}


	/**
	 * StateListDrawable uses the first entry whose states all match, so pressed+enabled is tested
	 * before plain enabled. The empty set, listed last, is the fallback. The pressed color is
	 * COLOR with an alpha pair prefixed.
	 */
	private StateListDrawable getGalleryNextBg(){
		String strNormal	= new StringBuffer().append("#").append(MediaFileConfig.COLOR).toString();
		GradientDrawable drawableNormal = (GradientDrawable) getResources().getDrawable(R.drawable.shape_gallery_next_def);
		drawableNormal.setColor(Color.parseColor(strNormal));

		String strPress	= new StringBuffer().append("#cc").append(MediaFileConfig.COLOR).toString();
		GradientDrawable drawableSel = (GradientDrawable) getResources().getDrawable(R.drawable.shape_gallery_next_sel);
		drawableSel.setColor(Color.parseColor(strPress));

		StateListDrawable drawable = new  StateListDrawable();
		drawable.addState(new int []{android.R.attr.state_pressed,android.R.attr.state_enabled},drawableSel) ;
		drawable.addState(new int []{android.R.attr.state_enabled,android.R.attr.state_focused},drawableSel) ;
		drawable.addState(new int []{android.R.attr.state_enabled},drawableNormal) ;
		drawable.addState(new int []{android.R.attr.state_focused},drawableSel) ;
		drawable.addState(new int []{android.R.attr.state_window_focused},drawableSel) ;
		drawable.addState(new int[]{},drawableNormal) ;

		return drawable;
	}

	private void setTypefaceTextFont(TextView textView){
		textView.setTypeface(MediaFileConfig.TextFont);
	}

	private void setTypefaceThemeFont(TextView textView){
		textView.setTypeface(MediaFileConfig.ThemeFont);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			if(requestCode == CAMERA_PHOTO){
				if(outputImage != null){
					final String imagePath = outputImage.getAbsolutePath();
					// A scan broadcast asks the media scanner to index the new file. The 200 ms
					// delay lets addImagePath and the page refresh run after it on the main
					// thread.
					Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					scanIntent.setData(Uri.fromFile(outputImage));
					sendBroadcast(scanIntent);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							addImagePath(imagePath);
							// The photo page is index 1, or index 0 in the AI photo modes.
							fragmentsList.get(isAIPhoto() ? 0 : 1).refreshData();
						}
					},200);
				}
			}else if(requestCode == CAMERA_VIDEO){
				if(outputVideo != null){
					final String videoPath = outputVideo.getAbsolutePath();
					Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					scanIntent.setData(Uri.fromFile(outputVideo));
					sendBroadcast(scanIntent);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							addVideoPath(videoPath);
							fragmentsList.get(0).refreshData();
						}
					},200);
				}
			}else if(requestCode == SEARCH_VIDEO || requestCode == SEARCH_PHOTO){
				// A result with no data URI is ignored.
				Uri uri = data.getData();
				if(uri == null){
					return;
				}
				String scheme = uri.getScheme();
				String path;
				// Content URIs are resolved to a file path by FileUtils, and a failure there drops
				// the result; file URIs give their path directly; any other scheme yields no path.
				if("content".equals(scheme)){
					try {
						path = FileUtils.getPath(this, uri);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}else if("file".equals(scheme)){
					path = uri.getPath();
				}else {
					path = null;
				}

				if(!TextUtils.isEmpty(path)){
					// Image files go to the photo page (index 1, or 0 in the AI photo modes) and all
					// others to the video page (index 0). addImagePath can return null.
					if(FileUtils.isImageFile(path)){
						MediaItemInfoHolder mediaItemInfoHolder = addImagePath(path);
						fragmentsList.get(isAIPhoto() ? 0 : 1).addImageData(mediaItemInfoHolder);
					}else {
						MediaItemInfoHolder mediaItemInfoHolder = addVideoPath(path);
						fragmentsList.get(0).addVideoData(mediaItemInfoHolder);
					}
				}
			}
		}else if(resultCode == RESULT_CANCELED){
			// drop empty capture files left behind by a cancelled camera
			if(outputVideo != null && outputVideo.exists() && outputVideo.length() == 0){
				outputVideo.delete();
			}
			if(outputImage != null && outputImage.exists() && outputImage.length() == 0){
				outputImage.delete();
			}
		}
		// Cleared on every result so the next capture starts without an old target.
		outputImage = null;
		outputVideo = null;
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		SelectMediaAdapter.videoManageSelect.clear();
		MediaFolderAdapter.vSelectPosition = 0;
		MediaFolderAdapter.aSelectPosition = 0;
		VideoIconPool.getSingleton().release();
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			if(layoutPopu.getVisibility() == View.VISIBLE){
				delSelectFolderLayout();

				delLayoutCamera();
			}else {
				if(mFlag == 21 || mFlag == 24
						|| mFlag == 23 || mFlag == 32){
					finish();
				}else {
					Class nextActivityClass = (Class)getIntent().getSerializableExtra("gallery_back_activity");
					if(nextActivityClass != null){
						Intent intent = new Intent(VideoManageActivity.this, nextActivityClass);
						startActivity(intent);
					}
					finish();
				}
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}



	@Override
	public void onClick(View v) {

		// Repeated clicks on the same view within ClickThrottle's window are ignored.
		if(ClickThrottle.isRapidDuplicate(v.getId())){
			return;
		}

		if(v.getId() == R.id.tv_type_videos
				|| v.getId() == R.id.btn_type_videos){
			// The tab keys 0, 1 and 2 are separate from view ids. When ClickThrottle reports the
			// tab key as a rapid repeat, the tab counts as already active.
			if(ClickThrottle.isRapidDuplicate(0)){
				isVideo	= true;
			}
			// The folder list toggles only when this tab is already active (isVideo set by
			// selectTitleVideo), or when isRapidDuplicate(0) returns true. A first tap on another
			// tab just switches pages.
			if(isVideo){
				if(layoutPopu.getVisibility() == View.VISIBLE){
					delSelectFolderLayout();
				}else {
					addSelectFolderLayout(true);
				}
			}
			// Any page scrolling is stopped before the page switch.
			for (MediaListFace fragment : fragmentsList) {
				fragment.stopRecyclerView();
			}
			selectTitleVideo();

		}else if(v.getId() == R.id.tv_type_material
				|| v.getId() == R.id.btn_type_material){
			Log.e("MMM","count="+viewPager.getChildCount());
			if(ClickThrottle.isRapidDuplicate(2)){
				isMaterial	= true;
			}
			if(isMaterial){
				if(layoutPopu.getVisibility() == View.VISIBLE){
					delSelectFolderLayout();
				}else {
					addSelectFolderLayout(false);
				}
			}
			for (MediaListFace fragment : fragmentsList) {
				fragment.stopRecyclerView();
			}
			selectTitleMaterial();

		}else if(v.getId() == R.id.tv_type_photos
				|| v.getId() == R.id.btn_type_photos){

			if(ClickThrottle.isRapidDuplicate(1)){
				isPhoto	= true;
			}

			if(isPhoto){
				if(layoutPopu.getVisibility() == View.VISIBLE){
					delSelectFolderLayout();
				}else {
					addSelectFolderLayout(false);
				}
			}
			for (MediaListFace fragment : fragmentsList) {
				fragment.stopRecyclerView();
			}
			selectTitlePhoto();
		}else if(v.getId() == R.id.btn_set_back) {
			if (mFlag != 21 && mFlag != 24 && mFlag != 23 && mFlag != 32) {
				Class nextActivityClass = (Class) getIntent().getSerializableExtra("gallery_back_activity");
				if (nextActivityClass != null) {
					Intent intent = new Intent(VideoManageActivity.this, nextActivityClass);
					startActivity(intent);
				}

			}
			finish();
		}else if(v.getId() == R.id.layout_more){
			for (MediaListFace fragment : fragmentsList) {
				fragment.stopRecyclerView();
			}
			if(layoutPopu.getVisibility() == View.VISIBLE){
				delLayoutCamera();
			}else {
				addLayoutCamera();
			}
		}else if(v.getId() == R.id.layout_popu){
			delSelectFolderLayout();
			delLayoutCamera();
		}else if(v.getId() == R.id.btn_next){
			// Mode 21 saves every selected item under the "_1" numbered keys, after removing the
			// old entries by their stored count, and returns with result code 100.
			if(mFlag	== 21){
				showProcessDialog();
				int videoNumber = PreferenceUtil.getInt(this,"Tag","gallery_video_info_number_key_1_");
				PreferenceUtil.remove(this,"Tag","gallery_video_info_number_key_1_");
				for (int i = 0; i < videoNumber; i++) {
					PreferenceUtil.remove(this,"Tag","gallery_select_video_info_key_1"+i);
				}
				//保存
				Gson gson = new Gson();
				PreferenceUtil.putInt(this,"Tag","gallery_video_info_number_key_1_",SelectMediaAdapter.videoManageSelect.size());
				for (int i = 0; i < SelectMediaAdapter.videoManageSelect.size(); i++) {
					String mediaBeanJson = gson.toJson(SelectMediaAdapter.videoManageSelect.get(i).getMediaItemInfo());
					PreferenceUtil.putString(this,"Tag","gallery_select_video_info_key_1"+i,mediaBeanJson);
				}
				setResult(100);
				finish();
				return;
			}


			// When scale editing is enabled, the size dialog comes first, and its confirm button
			// calls startVideoActivity.
			if(MediaFileConfig.IS_NEED_EDIT_SCALE){
				openSizeSelect();
			}else {
				startVideoActivity();
			}

		}else if(v.getId() == R.id.btn_camera_video) {
			takeVideo();
			delLayoutCamera();
		}else if(v.getId() == R.id.btn_camera_photo) {
			takePhoto();
			delLayoutCamera();
		}else if(v.getId() == R.id.layout_search){
			// Picking a file would add one more item, so the limit is checked first.
			if(selectAdapter.getMediaItemInfoSize()>= MediaFileConfig.MAX_SELECT_NUMBER){
				Toast.makeText(VideoManageActivity.this, R.string.max_select_number, Toast.LENGTH_LONG).show();
				return ;
			}

			try {
				// ACTION_GET_CONTENT with the openable category asks for a file that can be opened
				// as a stream. Without an app to handle it, startActivityForResult throws, and a
				// toast shows.
				Intent intentPhoto	= new Intent(Intent.ACTION_GET_CONTENT);
				if(isVideo){
					intentPhoto.setType("video/*");
				}else {
					intentPhoto.setType("image/*");
				}
				intentPhoto.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intentPhoto, isVideo ? SEARCH_VIDEO : SEARCH_PHOTO);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "Please install a File Manager！" , Toast.LENGTH_SHORT).show();
			}


			delSelectFolderLayout();
		}
	}

	/**
	 * Fades the camera row in and marks the more icon as pressed.
	 */
	private void addLayoutCamera(){
		fadeShowView(layoutCamera, true);
		layoutPopu.setVisibility(View.VISIBLE);
		layoutCamera.setVisibility(View.VISIBLE);
		imgMore.setImageResource(R.mipmap.manager_more_pressed);
	}

	/**
	 * The fade and the delayed GONE both last 300 ms, so the views disappear after the fade ends.
	 * It returns at once if the row is hidden.
	 */
	private void delLayoutCamera(){
		if(layoutCamera.getVisibility() != View.VISIBLE){
			return ;
		}
		fadeShowView(layoutCamera, false);
		imgMore.setImageResource(R.drawable.btn_gallery_more);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				layoutPopu.setVisibility(View.GONE);
				layoutCamera.setVisibility(View.GONE);
			}
		},300);
	}

	/**
	 * The parameter isVideo hides the field of the same name, but the arrow icon is still chosen
	 * from the isPhoto and isMaterial fields.
	 */
	private void addSelectFolderLayout(boolean isVideo){

		fadeShowView(layoutSelectFolder, true);
		rotateView(isPhoto ? imgDownPhotos : isMaterial ? imgDownMaterial : imgDownVideos, true);

		layoutPopu.setVisibility(View.VISIBLE);
		layoutSelectFolder.setVisibility(View.VISIBLE);


		videoFolders	= new ArrayList<>();

		// Material mode is detected by the material tab's alpha, which only selectTitleMaterial
		// sets to 1.
		if(tvTypeMaterial.getAlpha() == 1f){
			//素材默认头目录
			layoutSearch.setVisibility(View.GONE);

			mediaFolderRecyclerViewVideo.setVisibility(View.GONE);
			mediaFolderRecyclerViewPhoto.setVisibility(View.GONE);
			rec_material_list.setVisibility(View.VISIBLE);
			materialMediaAdapter = new MediaFolderAdapter(VideoManageActivity.this, videoFolders, false);
			rec_material_list.setAdapter(materialMediaAdapter);
			rec_material_list.scrollToPosition(materialMediaAdapter.getSelectPosition());
			materialMediaAdapter.setOnMediaFolderListener(new MediaFolderAdapter.OnMediaFolderListener() {
				@Override
				public void onItemClick(View view, final MediaFolderBean mediaFolderBean) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							delSelectFolderLayout();

							MediaFolderBean newMediaFolderBean = mediaFolderBean;
							// The "recent" entry is replaced by an empty MediaFolderBean before
							// the request.
							if(TextUtils.equals(mediaFolderBean.getName(),getString(R.string.recent))){
								newMediaFolderBean	= new MediaFolderBean();
							}

							fragmentsList.get(2).requestMediaFile(newMediaFolderBean);
						}
					},150);
				}
			});

			// The material folders are a fixed list of three entries with preset counts, so no
			// scan runs and the method returns here.
			List<MediaFolderBean> materialFolderList = new ArrayList<>();
			MediaFolderBean materialMediaFolderBean = new MediaFolderBean();
			materialMediaFolderBean.setName(getResources().getString(R.string.videos));
			materialMediaFolderBean.setImageNumber(46);
			materialFolderList.add(materialMediaFolderBean);
			materialMediaFolderBean = new MediaFolderBean();
			materialMediaFolderBean.setName(getResources().getString(R.string.textures));
			materialMediaFolderBean.setImageNumber(54);
			materialFolderList.add(materialMediaFolderBean);
			materialMediaFolderBean = new MediaFolderBean();
			materialMediaFolderBean.setName(getResources().getString(R.string.color));
			materialMediaFolderBean.setImageNumber(40);
			materialFolderList.add(materialMediaFolderBean);
			materialMediaAdapter.setFolders(materialFolderList);
			materialMediaAdapter.refresh();
			return ;
		}

		layoutSearch.setVisibility(View.VISIBLE);

		if(isVideo){
			mediaFolderRecyclerViewVideo.setVisibility(View.VISIBLE);
			mediaFolderRecyclerViewPhoto.setVisibility(View.GONE);
			rec_material_list.setVisibility(View.GONE);
			// An existing adapter means the folders were already scanned, so only the list
			// visibility changes.
			if(videoMediaFolderAdapter	!= null){
				return ;
			}

			videoMediaFolderAdapter = new MediaFolderAdapter(VideoManageActivity.this, videoFolders, isVideo);
			mediaFolderRecyclerViewVideo.setAdapter(videoMediaFolderAdapter);
			mediaFolderRecyclerViewVideo.scrollToPosition(videoMediaFolderAdapter.getSelectPosition());


			videoMediaFolderAdapter.setOnMediaFolderListener(new MediaFolderAdapter.OnMediaFolderListener() {
				@Override
				public void onItemClick(View view, final MediaFolderBean mediaFolderBean) {
					// The 150 ms delay lets the tap's feedback show before the list closes and the
					// page reloads.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							delSelectFolderLayout();

							MediaFolderBean newMediaFolderBean = mediaFolderBean;
							if(TextUtils.equals(mediaFolderBean.getName(),getString(R.string.recent))){
								newMediaFolderBean	= new MediaFolderBean();
							}

							if(videoMediaFolderAdapter.isVideo()){
								fragmentsList.get(0).requestMediaFile(newMediaFolderBean);
							}else {
								fragmentsList.get(1).requestMediaFile(newMediaFolderBean);
							}

						}
					},150);
				}
			});
		}else {
			mediaFolderRecyclerViewVideo.setVisibility(View.GONE);
			mediaFolderRecyclerViewPhoto.setVisibility(View.VISIBLE);
			rec_material_list.setVisibility(View.GONE);
			if(photoMediaFolderAdapter != null){
				return ;
			}

			photoMediaFolderAdapter = new MediaFolderAdapter(VideoManageActivity.this, videoFolders, isVideo);
			mediaFolderRecyclerViewPhoto.setAdapter(photoMediaFolderAdapter);
			mediaFolderRecyclerViewPhoto.scrollToPosition(photoMediaFolderAdapter.getSelectPosition());


			photoMediaFolderAdapter.setOnMediaFolderListener(new MediaFolderAdapter.OnMediaFolderListener() {
				@Override
				public void onItemClick(View view, final MediaFolderBean mediaFolderBean) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							delSelectFolderLayout();
							MediaFolderBean newMediaFolderBean = mediaFolderBean;
							if(TextUtils.equals(mediaFolderBean.getName(),getString(R.string.recent))){
								newMediaFolderBean	= new MediaFolderBean();
							}

							if(photoMediaFolderAdapter.isVideo()){
								fragmentsList.get(0).requestMediaFile(newMediaFolderBean);
							}else {
								// In the AI photo modes the photo page is index 0.
								fragmentsList.get(isAIPhoto() ? 0 : 1).requestMediaFile(newMediaFolderBean);
							}
						}
					},150);
				}
			});
		}

		// The scan runs on a plain thread into a copy. The shared list is then cleared and
		// refilled on the UI thread, so the adapters only see changes on the main thread. The
		// lambda reads the parameter isVideo, not the field.
		final List<MediaFolderBean> folders = videoFolders;
		final List<MediaFolderBean> mediaFolderBeans = new ArrayList<>(folders);
		new Thread(){
			@Override
			public void run() {
				MediaInfoProvider.findFolder(GlobalConfig.context, mediaFolderBeans, isVideo);
				runOnUiThread(() -> {
					folders.clear();
					folders.addAll(mediaFolderBeans);

					if(isVideo){
						if(videoMediaFolderAdapter != null){
							videoMediaFolderAdapter.refresh();
						}
					}else {
						if(photoMediaFolderAdapter != null){
							photoMediaFolderAdapter.refresh();
						}
					}

				});
			}
		}.start();
	}

	/**
	 * Returns at once if the folder list is hidden. The layout goes GONE 300 ms later, after the
	 * fade.
	 */
	private void delSelectFolderLayout(){
		if(layoutSelectFolder.getVisibility() != View.VISIBLE){
			return ;
		}

		rotateView(isPhoto ? imgDownPhotos : isMaterial ? imgDownMaterial : imgDownVideos, false);
		fadeShowView(layoutSelectFolder, false);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				layoutSelectFolder.setVisibility(View.GONE);
				layoutPopu.setVisibility(View.GONE);
			}
		},300);
	}

	/**
	 * Starts from fully hidden or fully shown and animates alpha over 300 ms; visibility is left
	 * to the caller.
	 */
	private void fadeShowView(View view, boolean isShow){
		view.setAlpha(isShow ? 0f: 1f);
		view.animate()
				.alpha(isShow ? 1f: 0f)
				.setDuration(300)
				.start();
	}

	/**
	 * Opening turns the arrow to 180 degrees. Closing turns it on to 360, then resets it to 0, so
	 * the next opening again runs from 0 to 180.
	 */
	private void rotateView(View view, final boolean isDown){
		view.animate()
				.rotation(isDown ? 180 : 360)
				.setDuration(300)
				.setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {

					}

					@Override
					public void onAnimationEnd(Animator animator) {
						if(!isDown){
							view.setRotation(0);
						}
					}

					@Override
					public void onAnimationCancel(Animator animator) {

					}

					@Override
					public void onAnimationRepeat(Animator animator) {

					}
				}).start();
	}

	private File createSaveFolder(){
		// The folder is the app name under the public DCIM directory; mkdirs creates any missing
		// parents.
		File saveFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + getString(R.string.app_name));
		if(!saveFolder.exists()){
			saveFolder.mkdirs();
		}
		return saveFolder;
	}

	public void takePhoto(){
		// The limit is checked before the camera opens, because the result is added without
		// another check.
		if(selectAdapter.getMediaItemInfoSize()>= MediaFileConfig.MAX_SELECT_NUMBER){
			Toast.makeText(this, R.string.max_select_number, Toast.LENGTH_LONG).show();
			return ;
		}

		try {
			File saveFolder = createSaveFolder();
			// The file name comes from the current time in milliseconds, so captures do not
			// overwrite one another.
			outputImage = new File(saveFolder, "DCIM_" + new Date().getTime() + ".jpg");
			Uri imageUri;
			// From API 24, file URIs passed to other apps throw FileUriExposedException, so a
			// FileProvider content URI is used. Its authority is the package name plus
			// ".fileprovider".
			if(Build.VERSION.SDK_INT >= 24){
				imageUri = FileProvider.getUriForFile(getApplicationContext(), MediaFileConfig.context.getPackageName() + ".fileprovider", outputImage);
			}else {
				imageUri = Uri.fromFile(outputImage);
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			// Any exception here clears outputImage and shows a short message.
			startActivityForResult(intent, CAMERA_PHOTO);
		} catch (Exception e) {
			e.printStackTrace();
			outputImage = null;
			Toast.makeText(this, "Unable to open the camera", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same flow as takePhoto, for video capture.
	 */
	public void takeVideo(){
		if(selectAdapter.getMediaItemInfoSize()>= MediaFileConfig.MAX_SELECT_NUMBER){
			Toast.makeText(this, R.string.max_select_number, Toast.LENGTH_LONG).show();
			return ;
		}

		try {
			File saveFolder = createSaveFolder();
			outputVideo = new File(saveFolder.getAbsolutePath(), "VID_" + new Date().getTime() + ".mp4");
			Uri videoUri;
			if(Build.VERSION.SDK_INT >= 24){
				videoUri = FileProvider.getUriForFile(getApplicationContext(), MediaFileConfig.context.getPackageName() + ".fileprovider", outputVideo);
			}else {
				videoUri = Uri.fromFile(outputVideo);
			}
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
			startActivityForResult(intent, CAMERA_VIDEO);
		} catch (Exception e) {
			e.printStackTrace();
			outputVideo = null;
			Toast.makeText(this, "Unable to open the video camera", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a VideoItemInfo from a file path. It does not check MAX_SELECT_NUMBER itself, because
	 * takeVideo and the search click check it before launching.
	 */
	private MediaItemInfoHolder addVideoPath(String path) {
		VideoItemInfo video = new VideoItemInfo();
		video.setId(video.hashCode());
		video.setVideo(true);

		video.setPath(path);


		// The name is the text after the last slash, for example "/sdcard/DCIM/VID_1.mp4" gives
		// "VID_1.mp4". A path without a slash is used whole, because lastIndexOf returns -1.
		video.setName(path.substring(path.lastIndexOf("/")+1, path.length()));
		video.setAddedTime(String.valueOf(new File(path).lastModified()));



		// Mode 23 returns the item at once and closes the screen, so null is returned.
		if(mFlag == 23){
			showProcessDialog();
			Gson gson = new Gson();
			PreferenceUtil.putInt(this,"Tag","gallery_select_video_key",1);
			String mediaBeanJson = gson.toJson(video);
			PreferenceUtil.putString(this,"Tag","gallery_select_video_number_key0",mediaBeanJson);
			setResult(100);
			finish();
			return null;
		}

		MediaItemInfoHolder mediaItemInfoHolder = new MediaItemInfoHolder(video);

		// The new item goes straight into the shared list, then the bar and the strip are
		// refreshed.
		SelectMediaAdapter.videoManageSelect.add(mediaItemInfoHolder);
		updateNextButtonState();
		if(SelectMediaAdapter.videoManageSelect.size() > 0){
			selectRecyclerView.smoothScrollToPosition(SelectMediaAdapter.videoManageSelect.size());
		}

		selectAdapter.notifyDataSetChanged();
		return mediaItemInfoHolder;
	}

	/**
	 * Decodes the file only to read its width and height, then recycles the bitmap. A file that
	 * cannot be decoded gives null and adds nothing.
	 */
	private MediaItemInfoHolder addImagePath(String path) {
		Bitmap bitmap = FileUtils.getLocalBitmap(path);
		if(bitmap == null){
			return null;
		}

		ImageItemInfo item = new ImageItemInfo();
		item.setType(1);
		item.setId(item.hashCode());
		item.setWidth(bitmap.getWidth());
		item.setHeight(bitmap.getHeight());

		item.setPath(path);
		item.setAddedTime(String.valueOf(new File(path).lastModified()));

		bitmap.recycle();
		outputImage = null;

		// In mode 23 the whole MediaItemInfoHolder is stored as JSON, while addVideoPath stores
		// only the VideoItemInfo. The screen then closes and null is returned.
		if(mFlag == 23){
			showProcessDialog();
			Gson gson = new Gson();

			try {
				PreferenceUtil.putInt(this,"Tag","gallery_select_video_key",1);
				String mediaBeanJson = gson.toJson(new MediaItemInfoHolder(item));
				PreferenceUtil.putString(this,"Tag","gallery_select_video_number_key0",mediaBeanJson);
				setResult(100);
			} catch (Exception e) {
				e.printStackTrace();
			}

			finish();
			return null;
		}

		MediaItemInfoHolder mediaItemInfoHolder = new MediaItemInfoHolder(item);
		SelectMediaAdapter.videoManageSelect.add(mediaItemInfoHolder);
		updateNextButtonState();
		if(SelectMediaAdapter.videoManageSelect.size() > 0){
			selectRecyclerView.smoothScrollToPosition(SelectMediaAdapter.videoManageSelect.size());
		}

		selectAdapter.notifyDataSetChanged();

		return mediaItemInfoHolder;
	}

	/**
	 * Matches by path with TextUtils.equals, so two null paths count as equal. It returns on the
	 * first match, and an empty list gives false.
	 */
	public boolean videoManageSelectContains(MediaItemInfo mediaItemInfo){
		for (int i = 0; i < SelectMediaAdapter.videoManageSelect.size(); i++) {
			if(TextUtils.equals(mediaItemInfo.getPath(),SelectMediaAdapter.videoManageSelect.get(i).getPath())){
				return true;
			}
		}

		return false;
	}

	private void updateNextButtonState(){
		// The count label updates every time, even when the bar is already in the right state.
		tvSelectCount.setText(""+SelectMediaAdapter.videoManageSelect.size());
		if(SelectMediaAdapter.videoManageSelect.size() > 0){

			RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) layoutSelectMedia.getLayoutParams();
			// The bar animates only when its state changes. Example: on the first pick the margin
			// is minus 73dp, so the bar slides up and the margin is set to 0; on the second pick
			// the margin is already 0 and the method returns here.
			if(layoutParam.bottomMargin == 0){
				return ;
			}

			// Next gets its enabled background and its click listener only while something is
			// selected.
			btnNext.setBackground(getGalleryNextBg());
			btnNext.setOnClickListener(this);
			String strNextSel= new StringBuffer().append("#").append(MediaFileConfig.NEXT_COLOR).toString();
			btnNext.setTextColor(Color.parseColor(strNextSel));

			selectRecyclerView.setBorderHeight(DensityUtil.dip2px(MediaFileConfig.context, 73));
			tvLongPress.setText(R.string.long_press_to_move_or_delete);

			//显示选中
			Animation animFadein = AnimationUtils.loadAnimation(this, R.anim.up_show_select_layout_anim);
			layoutSelectMedia.clearAnimation();
			layoutSelectMedia.setAnimation(animFadein);

			Animation animSelectMedia = AnimationUtils.loadAnimation(this, R.anim.up_show_select_list_anim);
			selectRecyclerView.clearAnimation();
			selectRecyclerView.setAnimation(animSelectMedia);

			layoutParam.bottomMargin =0;
			layoutSelectMedia.setLayoutParams(layoutParam);


			layoutParam = (RelativeLayout.LayoutParams) selectRecyclerView.getLayoutParams();
			layoutParam.bottomMargin =0;
			selectRecyclerView.setLayoutParams(layoutParam);

			tvSelectCount.setText(""+SelectMediaAdapter.videoManageSelect.size());

		}else {

			RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) layoutSelectMedia.getLayoutParams();
			// A negative margin means the bar is already hidden, so nothing more happens.
			if(layoutParam.bottomMargin < 0){
				return ;
			}

			btnNext.setBackground(gradientDrawable);
			// Removing the listener makes Next inert while nothing is selected.
			btnNext.setOnClickListener(null);
			String strNextSel= new StringBuffer().append("#").append("cd").append(MediaFileConfig.NEXT_COLOR).toString();
			btnNext.setTextColor(Color.parseColor(strNextSel));

			selectRecyclerView.setBorderHeight(0);
			tvLongPress.setText(R.string.choose_at_least_one_clips);


			//隐藏选中
			Animation animFadein = AnimationUtils.loadAnimation(this, R.anim.down_show_select_layout_anim);
			layoutSelectMedia.clearAnimation();
			layoutSelectMedia.setAnimation(animFadein);

			Animation animSelectMedia = AnimationUtils.loadAnimation(this, R.anim.down_show_select_list_anim);
			selectRecyclerView.clearAnimation();
			selectRecyclerView.setAnimation(animSelectMedia);

			layoutParam.bottomMargin =-DensityUtil.dip2px(MediaFileConfig.context, 73);
			layoutSelectMedia.setLayoutParams(layoutParam);

			layoutParam = (RelativeLayout.LayoutParams) selectRecyclerView.getLayoutParams();
			layoutParam.bottomMargin =-DensityUtil.dip2px(MediaFileConfig.context, 73);
			selectRecyclerView.setLayoutParams(layoutParam);
			return ;
		}
	}

	/**
	 * Only modes 0, 18, 32, 35 and AI_GRID_ACTIVITY hand off a list; every other mode just
	 * finishes.
	 */
	private void startVideoActivity(){
		//保存
		Gson gson = new Gson();

		if(mFlag	== 0 || mFlag == 18
				|| mFlag == 32 || mFlag	== 35 || mFlag	== AI_GRID_ACTIVITY){
			// Old entries are removed by their saved count before new ones are written. Example: 3
			// were saved and 2 are now selected, so keys 0 to 2 are removed and 0 to 1 written,
			// leaving no stale key 2.
			int videoNumber = PreferenceUtil.getInt(this,"Tag","gallery_video_info_number_key");
			PreferenceUtil.remove(this,"Tag","gallery_video_info_number_key");
			for (int i = 0; i < videoNumber; i++) {
				PreferenceUtil.remove(this,"Tag","gallery_select_video_info_key"+i);
			}

			PreferenceUtil.putInt(this,"Tag","gallery_video_info_number_key",SelectMediaAdapter.videoManageSelect.size());
			for (int i = 0; i < SelectMediaAdapter.videoManageSelect.size(); i++) {
				String mediaBeanJson = gson.toJson(SelectMediaAdapter.videoManageSelect.get(i).getMediaItemInfo());
				PreferenceUtil.putString(this,"Tag","gallery_select_video_info_key"+i,mediaBeanJson);
			}
			Class nextActivityClass = (Class)getIntent().getSerializableExtra("gallery_next_activity");
			Intent intent = new Intent(VideoManageActivity.this, nextActivityClass);
			// Template and grid modes pass their own flag, and template also passes magazineID;
			// the other modes pass project type 5.
			if(mFlag	== SELECT_TEMPLATE || mFlag == AI_GRID_ACTIVITY){
				intent.putExtra("project_type_key", mFlag);
				if(mFlag	== SELECT_TEMPLATE){
					intent.putExtra(SELECT_TEMPLATE_ID_KEY, magazineID);
				}
			}else {
				intent.putExtra("project_type_key", 5);
			}

			startActivity(intent);
		}
		finish();
	}

	private TextView tvHint;
	/**
	 * Main-thread handler for the hint's show and hide steps posted from the hint thread.
	 */
	private Handler hintHandler = new Handler();
	/**
	 * Counts visits on a background thread and shows the long-press hint only on the first five.
	 * Example: a stored count of 5 becomes 6, so no hint. A marker other than 2 resets the count
	 * to 0, which the next lines raise to 1. The hint shows after one second and hides five
	 * seconds later.
	 */
	private void startHint(){
		new Thread(new Runnable() {
			@Override
			public void run() {

				if(PreferenceUtil.getInt(GlobalConfig.context,"TAG","first_launch_media_manage")	!= 2){
					PreferenceUtil.putInt(GlobalConfig.context,"TAG","first_launch_media_manage",2);
					PreferenceUtil.putInt(GlobalConfig.context,"TAG","media_select_long_press_hint_key",0);
				}

				int count = PreferenceUtil.getInt(GlobalConfig.context,"TAG","media_select_long_press_hint_key") + 1;
				PreferenceUtil.putInt(GlobalConfig.context,"TAG","media_select_long_press_hint_key",count);
				if(count <= 5){
					try {
						Thread.sleep(1000);

						hintHandler.post(new Runnable() {
							@Override
							public void run() {
								if(tvHint == null){
									return ;
								}

								setShowAnimToView(tvHint);
								tvHint.setVisibility(View.VISIBLE);

							}
						});

						Thread.sleep(5000);

						hintHandler.post(new Runnable() {
							@Override
							public void run() {
								if(tvHint == null){
									return ;
								}
								setHideAnimToView(tvHint);
								tvHint.setVisibility(View.GONE);
							}
						});

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}).start();
	}

	private void openSizeSelect(){
		// Dialog built with the AppCompat dialog theme. Its confirm button dismisses it and
		// continues to startVideoActivity.
		videoSizeDialog = new VideoSizeDialog(this,R.style.Theme_AppCompat_Dialog,true);
		videoSizeDialogSelect = videoSizeDialog.getSelect();
		videoSizeDialog.show();
		videoSizeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		videoSizeDialog.setOnConfirmClikListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				videoSizeDialog.dismiss();
				startVideoActivity();
			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();
		layoutBack.setVisibility(View.VISIBLE);
		// This resyncs the bar, the strip and the grids after returning, for example from the
		// preview, since the shared selection may have changed.
		updateNextButtonState();
		selectAdapter.notifyDataSetChanged();
		for (MediaListFace fragment : fragmentsList) {
			fragment.notifyItemRangeChanged(0, fragment.getMediaBeanList().size() - 1);
		}

		// With ads disabled the banner container is hidden. Otherwise a banner loads into it, and
		// a failure hides it.
		if (AdStatusChecker.get(activity).isAdDisabled()) {
			findViewById(R.id.rl_ad).setVisibility(View.GONE);

		} else {
			AdManager adManager = AdManager.getInstance();
			if (adManager != null) {
				adManager.loadBanner(adView, -1, -1, getResources().getColor(R.color.bg_main_color),new AdManager.AdFailListener() {
					@Override
					public void onAdFailed() {
						// The failure is handled on the main handler, and a destroyed activity is
						// skipped, so a late callback does not touch views.
						handler.post(new Runnable() {
							@Override
							public void run() {
								if(!activity.isDestroyed()){
									findViewById(R.id.rl_ad).setVisibility(View.GONE);
								}
							}
						});

					}
				});


			}
		}
	}

	/**
	 * Floors to one decimal place. Example: 3.57 gives 3.5. new BigDecimal(double) keeps the exact
	 * binary value, so a value held just below a tenth, as 2.3 is, floors to 2.2.
	 */
	public static Double saveOneBitOne(Double num) {
		BigDecimal b = new BigDecimal(num);
		return b.setScale(1,BigDecimal.ROUND_FLOOR).doubleValue();
	}


	/**
	 * Sets the label to 2 seconds plus progress/100, for example 150 gives 3.5 and "3.5s". The
	 * label's left margin moves it along the bar without passing the end. With max 100, bar width
	 * 600 px, label width 60 px and progress 50, the margin is 300 - 30 = 270 px, plus 6dp. The
	 * progress is also saved as gallery_default_time.
	 */
	private void progressChanged(SeekBar seekBar, int progress, TextView textView) {
		timeSelectProgress = progress;
		textView.setText(saveOneBitOne(2.0+timeSelectProgress/100f)+"s");
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		textView.measure(spec, spec);
		int textWidth = textView.getMeasuredWidth();

		spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		textView.measure(spec, spec);
		// barWidth is the seek bar's width from its last measure pass.
		int barWidth = seekBar.getMeasuredWidth();



		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)textView.getLayoutParams();
		int marginLeft = (int)((progress/(double)seekBar.getMax())*barWidth-textWidth*progress/seekBar.getMax());
		layoutParams.leftMargin = marginLeft;
		layoutParams.leftMargin += DensityUtil.dip2px(this,6);

		textView.setLayoutParams(layoutParams);

		seekBar.setProgress(timeSelectProgress);

		PreferenceUtil.putInt(this,"Tag","gallery_default_time",timeSelectProgress);
	}

	/**
	 * Marks the video tab as active, dims the other tabs and shows page 0. When the page changes,
	 * onPageSelected calls this again; that nested call asks for the page already shown, which
	 * ViewPager ignores, so the pair ends there.
	 */
	private void selectTitleVideo(){
		isVideo		= true;
		isMaterial		= false;
		isPhoto		= false;

		tvTypeVideo.setAlpha(1f);
		findViewById(R.id.img_down_videos)
				.setAlpha(1f);
		findViewById(R.id.tab_type_videos)
				.setVisibility(View.VISIBLE);

		tvTypePhoto.setAlpha(0.3f);
		findViewById(R.id.img_down_photos)
				.setAlpha(0.3f);
		findViewById(R.id.tab_type_photos)
				.setVisibility(View.GONE);

		tvTypeMaterial.setAlpha(0.3f);
		findViewById(R.id.img_down_material)
				.setAlpha(0.3f);
		findViewById(R.id.tab_type_material)
				.setVisibility(View.GONE);

		viewPager.setCurrentItem(0);
	}

	/**
	 * Photo counterpart of selectTitleVideo, showing page 1.
	 */
	private void selectTitlePhoto(){
		isVideo		= false;
		isMaterial		= false;
		isPhoto		= true;

		tvTypeVideo.setAlpha(0.3f);
		findViewById(R.id.img_down_videos)
				.setAlpha(0.3f);
		findViewById(R.id.tab_type_videos)
				.setVisibility(View.GONE);

		tvTypePhoto.setAlpha(1f);
		findViewById(R.id.img_down_photos)
				.setAlpha(1f);
		findViewById(R.id.tab_type_photos)
				.setVisibility(View.VISIBLE);

		tvTypeMaterial.setAlpha(0.3f);
		findViewById(R.id.img_down_material)
				.setAlpha(0.3f);
		findViewById(R.id.tab_type_material)
				.setVisibility(View.GONE);

		viewPager.setCurrentItem(1);
	}

	/**
	 * Material counterpart of selectTitleVideo, showing page 2. Its alpha of 1 is what
	 * addSelectFolderLayout checks.
	 */
	private void selectTitleMaterial(){
		isVideo		= false;
		isMaterial		= true;
		isPhoto		= false;

		tvTypePhoto.setAlpha(0.3f);
		findViewById(R.id.img_down_photos)
				.setAlpha(0.3f);
		findViewById(R.id.tab_type_photos)
				.setVisibility(View.GONE);

		tvTypeVideo.setAlpha(0.3f);
		findViewById(R.id.img_down_videos)
				.setAlpha(0.3f);
		findViewById(R.id.tab_type_videos)
				.setVisibility(View.GONE);

		tvTypeMaterial.setAlpha(1f);
		findViewById(R.id.img_down_material)
				.setAlpha(1f);
		findViewById(R.id.tab_type_material)
				.setVisibility(View.VISIBLE);

		viewPager.setCurrentItem(2);
	}

	/**
	 * 视图动画隐藏
	 */
	private void setHideAnimToView(View view) {
		// Only attaches the animation; it plays on the view's next draw, and callers change
		// visibility right after.
		if (view != null) {
			Animation animHide = AnimationUtils.loadAnimation(this, R.anim.hide_anim);
			view.clearAnimation();
			view.setAnimation(animHide);
		}
	}
	/**
	 * 视图动画显示
	 */
	private void setShowAnimToView(View view) {
		// Like the hide version, this only attaches the animation; callers then make the view
		// visible.
		if (view != null) {
			Animation animShow = AnimationUtils.loadAnimation(this, R.anim.show_anim);
			view.clearAnimation();
			view.setAnimation(animShow);

		}
	}

	private void loadBanner(AdView adView) {
		// Builds a plain request and sizes the banner with getAdSize before loading.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.setAdSize(getAdSize());
		adView.loadAd(adRequest);
	}

	private AdSize getAdSize() {
		// Screen width in dp is used as the ad width.
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = (float) outMetrics.widthPixels;
		float density = (float) outMetrics.density;

		// Example: 1080 px at density 2.75 gives 392.7, which is truncated to 392 dp.
		int adWidth = (int) (widthPixels / density);

		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
				activity, adWidth);
	}

	/**
	 * The check is posted to the decor view so that window insets are available when it runs. The
	 * title moves only if a cutout with at least one bounding rectangle is reported.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.P)
	public void setNotchParams() {
		View decorView = getWindow().getDecorView();
		if(decorView == null){
			return ;
		}

		decorView.post(new Runnable() {
			@Override
			public void run() {
				WindowInsets windowInsets = decorView.getRootWindowInsets();
				if(windowInsets==null){
					return ;
				}

				DisplayCutout displayCutout = windowInsets.getDisplayCutout();
				if(displayCutout == null){
					return ;
				}

				List<Rect> boundingRects = displayCutout.getBoundingRects();
				if(boundingRects==null || boundingRects.size() ==0){
					return ;
				}

				setTitleLocation();

			}
		});

	}
}

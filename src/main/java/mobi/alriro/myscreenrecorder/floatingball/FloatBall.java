/*
 * Keeps one shared instance that places three overlay windows and animates them: a draggable ball,
 * a full-screen menu window whose button frame follows the ball, and a full-screen countdown
 * window that ignores touches. FloatMoveView touch callbacks drive the ball through NORMAL, UNFOLD
 * and HIDE: a release opens or closes the menu or brings a docked ball back, and a press near a
 * side edge slides the ball half off-screen. The static recording state decides which
 * RecordingActionListener callback a button click sends and which icons are shown. createFloatView
 * must run before the menu methods, since it fills the view fields. The public post and Async
 * methods run their UI work through a Handler made in the constructor.
 */
package mobi.alriro.myscreenrecorder.floatingball;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import util.DensityUtil;

import util.ScreenUtil;

import mobi.alriro.myscreenrecorder.R;
import mobi.alriro.myscreenrecorder.activity.SysConfig;
import mobi.alriro.myscreenrecorder.application.MyScreenRecorderApplication;
import mobi.alriro.myscreenrecorder.screenrecorder.ScreenRecorderService;

import app.notification.RecordingActionListener;

/**
 * 悬浮球控制类
 */
public class FloatBall {
    //悬浮球状态
    public enum BallState{
        HIDE, NORMAL, UNFOLD;
    }

    //录屏状态
    public enum RecordState{
        PREPARE, RECORDING, PAUSE;
    }

    /**
     * Created on the first getInstance call and reused afterwards; the constructor never runs
     * again.
     */
    private static FloatBall instance;
    /**
     * Static, so every reader sees one value; it is written by setRecordStateIcon and
     * updateRecordState and read by the click handlers to pick a listener callback.
     */
    public static RecordState recordState = RecordState.PREPARE;

    private ScaleFrameLayout scaleLayout;
    private FrameLayout recordingLayout;
    private FrameLayout prepareLayout;
    private FloatMoveView floatView;
    private View ballView;
    private View menuView;
    private View countdownBackground;
    private View countdownRing;
    private View countdownView;
    private TextView countdownText;
    private TextView countdownNumberTop;
    private TextView countdownNumberBottom;
    private ImageView closeButton;
    private ImageView stopButton;
    private ImageView startButton;
    private ImageView captureButton;
    private ImageView pauseButton;
    private ImageView homeButton;
    private ImageView recordIcon;
    private RecordingActionListener listener;

    /**
     * NORMAL is the plain ball, UNFOLD means the menu buttons are shown, and HIDE means the ball
     * is docked half off-screen, shrunk and faded.
     */
    private BallState ballState = BallState.NORMAL;

    /**
     * Left and top of the ball window in pixels, kept as float so drag deltas add up without loss;
     * updateBallPosition rounds them when applying.
     */
    private float ballX;
    private float ballY;
    private int  ballWidth;
    private int  ballHeight;
    /**
     * Size of the button frame inside the menu window; it stays 0 until initMenuView runs, and the
     * edge tests in onPress and restoreFromHide use it.
     */
    private int menuWidth;
    private int menuHeight;

    /**
     * Full display size from getRealMetrics, including system bar areas; changeOrientation swaps
     * the two values.
     */
    private int screenWidth;
    private int screenHeight;

    private int deviceWidth;
    private int deviceHeight;

    /**
     * Overlay window type shared by all three windows, chosen by API level in the constructor.
     */
    private int windowType;
    /**
     * Starts as portrait, so a first changeOrientation call with portrait changes nothing.
     */
    private int screenOrientation = Configuration.ORIENTATION_PORTRAIT;

    private Context context;
    private WindowManager windowManager;
    private Handler handler;

    WindowManager.LayoutParams ballParams;
    WindowManager.LayoutParams menuParams;
    WindowManager.LayoutParams countdownParams;

    /**
     * new Handler() binds to the Looper of the thread that makes the first getInstance call, so
     * that thread must have one, and every posted task later runs there.
     */
    private FloatBall() {
        context = MyScreenRecorderApplication.context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        deviceWidth = ScreenUtil.getDeviceWidth(context);
        deviceHeight = ScreenUtil.getDeviceHeight(context);
        handler = new Handler();

        //Android8.0设备的悬浮窗类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else{  //Android8.0以下设备的悬浮窗类型
            windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // Real metrics include the status and navigation bar areas, so the width and height are
        // those of the whole display in the current rotation.
        manager.getDefaultDisplay().getRealMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * 展开完成回调方法
     */
    private void onUnfoldDone(){
        // Called 10 ms after playUnfoldAnimation; until then ballState is still NORMAL, and the
        // layout that matches recordState is only made visible here.
        this.ballState = BallState.UNFOLD;
        if (recordState == RecordState.PREPARE) {
            showPrepareLayout();
        } else {
            showRecordingLayout();
        }
    }

    /**
     * 显示悬浮窗
     */
    private void showFloatView(){
        // floatView is null after removeAllViews or a failed addView; the restore animation still
        // runs on whatever buttons exist.
        if (floatView != null) {
            floatView.setVisibility(View.VISIBLE);
        }
        playRestoreAnimation();
    }

    /**
     * 切换显示准备界面布局
     */
    private void showPrepareLayout(){
        // Shows the start, home, capture and close buttons for the idle state and hides the
        // recording controls; the fields are null before initMenuView.
        prepareLayout.setVisibility(View.VISIBLE);
        recordingLayout.setVisibility(View.GONE);

        startButton.setVisibility(View.VISIBLE);
        homeButton.setVisibility(View.VISIBLE);
        captureButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);

        pauseButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);
    }

    /**
     * 切换显示录屏界面布局
     */
    private void showRecordingLayout(){
        // Shows only pause and stop while a recording is active or paused.
        recordingLayout.setVisibility(View.VISIBLE);
        prepareLayout.setVisibility(View.GONE);

        startButton.setVisibility(View.GONE);
        homeButton.setVisibility(View.GONE);
        captureButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);

        pauseButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.VISIBLE);
    }

    /**
     * 播放恢复动画
     */
    private void playRestoreAnimation(){
        // Clears any running unfold animation first so the zoom-out starts from a clean state;
        // each button is null-checked because this can run before the menu has been made.
        if (stopButton != null) {
            stopButton.clearAnimation();
        }
        if (pauseButton != null) {
            pauseButton.clearAnimation();
        }
        if (startButton != null) {
            startButton.clearAnimation();
        }
        if (homeButton != null) {
            homeButton.clearAnimation();
        }
        if (captureButton != null) {
            captureButton.clearAnimation();
        }
        if (closeButton != null) {
            closeButton.clearAnimation();
        }

        if (stopButton != null) {
            stopButton.startAnimation(AnimationUtils.loadAnimation(MyScreenRecorderApplication.context, R.anim.zoom_close_button_anim));
        }
        if (pauseButton != null) {
            pauseButton.startAnimation(AnimationUtils.loadAnimation(MyScreenRecorderApplication.context, R.anim.zoom_pause_button_anim));
        }
        if (startButton != null) {
            startButton.startAnimation(AnimationUtils.loadAnimation(MyScreenRecorderApplication.context, R.anim.zoom_start_button_anim));
        }
        if (homeButton != null) {
            homeButton.startAnimation(AnimationUtils.loadAnimation(MyScreenRecorderApplication.context, R.anim.zoom_home_button_anim));
        }
        if (captureButton != null) {
            captureButton.startAnimation(AnimationUtils.loadAnimation(MyScreenRecorderApplication.context, R.anim.zoom_capture_button_anim));
        }
        if (closeButton != null) {
            closeButton.startAnimation(AnimationUtils.loadAnimation(MyScreenRecorderApplication.context, R.anim.zoom_cancel_button_anim));
        }

        // The state becomes NORMAL at once, while the buttons stay visible for 280 ms so the zoom
        // animations can play; after that hideButtons sets them and the whole menu window GONE.
        this.ballState = BallState.NORMAL;

        //动画结束后隐藏按钮和菜单
        new Handler().postDelayed(this::hideButtons,280);
    }

    /**
     * 开始倒数倒计时
     * @param time 当前显示的数字
     */
    private void startCountdown(int time) {
        // Both number views must exist; otherwise the countdown stops quietly and onStartScreen is
        // never called.
        if (countdownNumberBottom == null) {
            return;
        }
        if (countdownNumberTop == null) {
            return;
        }
        countdownNumberBottom.clearAnimation();
        countdownNumberTop.clearAnimation();
        // One Animation instance drives both number views, so they run in step.
        Animation countAnimation = AnimationUtils.loadAnimation(MyScreenRecorderApplication.context, R.anim.count_anim);
        countdownNumberBottom.startAnimation(countAnimation);
        countdownNumberTop.startAnimation(countAnimation);
        countdownNumberTop.setText(time + "");
        countdownNumberBottom.setText(time + "");

        // Each step schedules the next one second later on the shared handler. Starting at 3:
        // shows 3, after 1 s the tick gives 2, then 1, and the tick from 1 gives 0 and ends the
        // countdown, about 3 s in total. time must be at least 1, or next never equals 0.
        handler.postDelayed(() -> onCountdownTick(time), 1000);
    }


    /**
     * 倒计时每秒的回调，到 1 时结束倒计时并开始录屏
     * @param time 当前显示的数字
     */
    private void onCountdownTick(int time) {
        // next == 0 is the only end case: it hides the ring, the numbers and the countdown window
        // and asks the listener to start recording.
        int next = time - 1;
        if (next == 0){
            // countdownView is not in this check; it is set in initCountdownView together with the
            // number views, so it exists whenever they do.
            if (countdownNumberTop != null && countdownNumberBottom != null && countdownRing != null) {
                countdownNumberTop.setVisibility(View.GONE);
                countdownNumberBottom.setVisibility(View.GONE);
                countdownRing.setVisibility(View.GONE);
                countdownView.setVisibility(View.GONE);
            }
            if (listener != null) {
                listener.onStartScreen();
            }

        }else{
            startCountdown( next);
        }
    }

    /**
     * 更改悬浮球位置-根视图
     */
    private void updateBallPosition() {
        // Moves the ball window, and also moves the button frame inside the full-screen menu
        // window so it follows the ball. Neither change takes effect until updateWindowLayout
        // runs.
        if(ballParams != null) {
            ballParams.x = Math.round(ballX);
            ballParams.y = Math.round(ballY);
        }

        if ((ballView != null) && (ballView.getLayoutParams() != null)) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ballView.getLayoutParams();
            // The frame is centred horizontally on the ball's left edge and vertically on the
            // ball's centre. With menuWidth 306, menuHeight 510, ballHeight 150, ballX 900 and
            // ballY 1000: leftMargin 747, topMargin 820, so the frame centre is (900, 1075) and
            // the ball centre is y 1075.
            params.leftMargin = Math.round(ballX - menuWidth / 2f);
            params.topMargin = Math.round(ballY - menuHeight / 2f + ballHeight / 2f);
        }
    }

    /**
     * 完成所有视图更新 后需要通知窗口管理器更新布局
     */
    private void updateWindowLayout(){
        // Locks on the window manager so animator updates and drag moves do not call
        // updateViewLayout at the same time.
        if (windowManager != null) {
            synchronized (windowManager) {
                windowManager.getDefaultDisplay().isValid();
                Display display = windowManager.getDefaultDisplay();
                // The ball window is updated only while the default display is valid; the frame is
                // re-laid out either way so new margins apply.
                if (display != null && display.isValid()) {
                    if (floatView != null) {
                        try {
                            // updateViewLayout throws if floatView is not attached to the window
                            // manager; removal and a failed addView set it to null.
                            windowManager.updateViewLayout(floatView, ballParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (ballView != null) {
                    ballView.requestLayout();
                }
            }
        }
    }

    /**
     * 创建悬浮球
     */
    private void createFloatView() {
        // Removes any existing ball and menu windows first, so repeated calls replace them instead
        // of stacking new ones. The countdown window is not removed here.
        removeAllViews();
        floatView = (FloatMoveView) LayoutInflater.from(context).inflate(R.layout.diy_layout_float_ball, null);
        countdownText = floatView.findViewById(R.id.float_record_time);
        recordIcon = floatView.findViewById(R.id.float_record_icon);
        scaleLayout = floatView.findViewById(R.id.float_scale_layout);

        // The ball is a 50 dp square.
        ballWidth = DensityUtil.dip2px(MyScreenRecorderApplication.context, 50);
        ballHeight = ballWidth;

        //初始位置
        ballX = Resources.getSystem().getDisplayMetrics().widthPixels - ballWidth - DensityUtil.dip2px(context, 20);
        // Starts 20 dp in from the right edge, using the system display metrics width rather than
        // screenWidth, and centred vertically; the integer division drops an odd pixel.
        ballY = (screenHeight - ballHeight) / 2;

        //设置悬浮窗属性
        ballParams = new WindowManager.LayoutParams();
        ballParams.width = ballWidth;
        ballParams.height = ballHeight;
        ballParams.gravity = Gravity.START | Gravity.TOP;
        ballParams.x = (int) ballX;
        ballParams.y = (int) ballY;
        ballParams.type = windowType;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the small ball reach the windows behind it,
        // and FLAG_NOT_FOCUSABLE keeps key input with the app underneath.
        ballParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        ballParams.format = PixelFormat.RGBA_8888;
        ballParams.windowAnimations = 0;

        floatView.setOnTouchHandler(new FloatMoveView.TouchListener() {
            @Override
            public void onMove(float dx, float dy) {
                // Drag deltas add up in the float fields and are applied right away, so the ball
                // follows the finger.
                ballX += dx;
                ballY += dy;

                // Dragging a docked ball undocks it on the spot: scaling is turned off and the
                // edge shift is cleared, and the position comes from the drag itself.
                if (ballState == BallState.HIDE) {
                    ballState = BallState.NORMAL;
                    scaleLayout.setUseScale(false);
                    scaleLayout.setxTran(0);
                }else if (ballState != BallState.NORMAL) {
                    //拖动时关闭
                    playRestoreAnimation();
                }

                updateBallPosition();
                updateWindowLayout();
            }

            @Override
            public void onPress() {
                //先判断当前位置是否需要回弹  计算回弹的位置
                if(ballState != BallState.HIDE){
                    float xValue = 0;
                    if (ballX > (screenWidth - ballWidth)){
                        xValue = screenWidth - ballWidth / 2f;
                    }else if(ballX < (menuWidth - ballWidth)){
                        xValue = -(ballWidth / 2f);
                    }

                    if (scaleLayout != null) {
                        // xValue 0 means no docking, so scaling is turned off and the method
                        // returns. If scaleLayout is null this return is skipped.
                        if (xValue == 0) {
                            scaleLayout.setUseScale(false);
                            return;
                        }else {
                            scaleLayout.setUseScale(true);
                        }
                    }

                    //更新界面
                    menuView.setVisibility(View.GONE);
                    // The menu window is hidden at once, and the restore animation also closes any
                    // open buttons.
                    playRestoreAnimation();

                    //贴边隐藏悬浮球：播放位置、缩放、透明度动画
                    ValueAnimator variablePosition = ValueAnimator.ofFloat(ballX, xValue).setDuration(300);
                    // Four 300 ms animators run together: position from ballX to the edge target,
                    // content shift 0 to half the ball width, scale 1 to 0.8 and alpha 255 to 137.
                    variablePosition.addUpdateListener(FloatBall.this::onPositionUpdate);

                    ValueAnimator variableXTran  = ValueAnimator.ofFloat(0, ballWidth / 2f).setDuration(300);
                    variableXTran.addUpdateListener(FloatBall.this::onXTranUpdate);

                    ValueAnimator variableScale = ValueAnimator.ofFloat(1, 0.8f).setDuration(300);
                    variableScale.addUpdateListener(FloatBall.this::onHideScaleUpdate);

                    ValueAnimator viewAlpha = ValueAnimator.ofInt(255, 137).setDuration(300);
                    viewAlpha.addUpdateListener(FloatBall.this::onAlphaUpdate);

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.play(variablePosition).with(variableScale).with(viewAlpha).with(variableXTran);
                    animatorSet.start();

                    // HIDE is set as the animation starts, not when it ends, so a release during
                    // the slide already calls restoreFromHide.
                    ballState = BallState.HIDE;
                }
            }

            @Override
            public void onRelease() {
                // Release toggles the menu: NORMAL opens it, UNFOLD closes it, and HIDE brings the
                // docked ball back.
                switch (ballState) {
                    case NORMAL:
                        playUnfoldAnimation();
                        break;
                    case HIDE:
                        restoreFromHide();
                        break;
                    case UNFOLD:
                        playRestoreAnimation();
                        break;
                }
            }
        });

        ballState = BallState.NORMAL;

        // The countdown view is made only once, and the menu is inflated again on every call. The
        // ball window is added last; a failed addView leaves floatView null, so isFloatShowing
        // reports false and layout updates skip it.
        initCountdownView();

        initMenuView();

        try {
            windowManager.addView(floatView, ballParams);
        } catch (Exception e) {
            e.printStackTrace();
            floatView = null;
        }
    }

    private void onXTranUpdate(ValueAnimator animator) {
        // The content shifts toward the edge the ball sits on: negative on the left half, positive
        // on the right; screenWidth / 2 is integer division.
        if (ballX < screenWidth / 2) {
            scaleLayout.setxTran(-(float)animator.getAnimatedValue());
        }else {
            scaleLayout.setxTran((float)animator.getAnimatedValue());
        }
        scaleLayout.invalidate();
    }

    private void onPositionUpdate(ValueAnimator animator) {
        // The docking animator is built with ofFloat, so its value is a Float.
        ballX = (Float)animator.getAnimatedValue();
        updateBallPosition();
        updateWindowLayout();
    }

    private void onHideScaleUpdate(ValueAnimator animator) {
        scaleLayout.setScale((Float)animator.getAnimatedValue());
    }

    private void onRestoreXTranUpdate(ValueAnimator animator) {
        // The restore animators use ofInt, so the values are Integers, unlike the docking ones.
        scaleLayout.setxTran(((Integer)animator.getAnimatedValue()).intValue());
    }

    private void onRestorePositionUpdate(ValueAnimator animator) {
        ballX = ((Integer)animator.getAnimatedValue()).intValue();
        updateBallPosition();
        updateWindowLayout();
    }

    private void onScaleUpdate(ValueAnimator animator) {
        float scale = (Float)animator.getAnimatedValue();
        scaleLayout.setScale(scale);
        // ballState goes back to NORMAL only when the value is exactly 1f; until then it stays
        // HIDE, so another release restarts restoreFromHide.
        if (scale == 1f) {
            ballState = BallState.NORMAL;
            scaleLayout.setUseScale(false);
        }
    }

    private void onAlphaUpdate(ValueAnimator animator) {
        // ofInt gives a 0..255 alpha, 255 for opaque down to 137 when docked.
        scaleLayout.setAlpha((int)animator.getAnimatedValue());
    }

    /**
     * 隐藏悬浮窗后再放回悬浮窗
     */
    private void restoreFromHide() {
        // Only a docked ball can be restored; other states return at once.
        if (ballState != BallState.HIDE) {
            return;
        }

        float edgeDp = DensityUtil.dip2px(context, 10);
        float toBallX;
        float toXTran;

        //判断在那边隐藏 计算X 轴位置
        if (ballX < screenWidth / 2){
            toBallX = menuWidth - this.ballWidth + DensityUtil.dip2px(context, 1);
            toXTran = -this.ballWidth / 2f;
        }else {
            toBallX = screenWidth - edgeDp - this.ballWidth;
            toXTran = screenWidth - this.ballWidth / 2f;
        }

        //播放位置、缩放、透明度动画
        ValueAnimator variableXTran = ValueAnimator.ofInt((int)scaleLayout.getxTran(), 0).setDuration(300);
        variableXTran.addUpdateListener(this::onRestoreXTranUpdate);

        // The slide starts from the docked position worked out here, not from the current ballX,
        // and runs 400 ms, longer than the shift and fade.
        ValueAnimator variablePosition = ValueAnimator.ofInt((int)toXTran, (int)toBallX).setDuration(400);
        variablePosition.addUpdateListener(this::onRestorePositionUpdate);

        ValueAnimator variableScale = ValueAnimator.ofFloat(0.8f, 1).setDuration(300);
        variableScale.addUpdateListener(this::onScaleUpdate);
        // The scale starts after the 300 ms delay and runs until 600 ms, so the ball grows back
        // only after the slide is mostly done; that last frame sets NORMAL.
        variableScale.setStartDelay(300);

        ValueAnimator viewAlpha = ValueAnimator.ofInt(137, 255).setDuration(300);
        viewAlpha.addUpdateListener(this::onAlphaUpdate);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(variableXTran).with(variableScale).with(viewAlpha).with(variablePosition);
        animatorSet.start();
    }

    /**
     * 初始化菜单的布局 参数等
     */
    private void initMenuView() {
        // The menu window covers the whole screen; only the child frame (ballView), sized
        // menuWidth by menuHeight and placed by margins, holds the buttons.
        menuView = LayoutInflater.from(context).inflate(R.layout.diy_layout_float_menu, null);
        ballView = menuView.findViewById(R.id.float_ball);
        recordingLayout = menuView.findViewById(R.id.float_recording_layout);
        prepareLayout = menuView.findViewById(R.id.float_prepare_layout);
        startButton = menuView.findViewById(R.id.start_btn);
        homeButton = menuView.findViewById(R.id.home_btn);
        captureButton = menuView.findViewById(R.id.float_capture_btn);
        closeButton = menuView.findViewById(R.id.float_close_btn);
        stopButton = menuView.findViewById(R.id.float_stop_btn);
        pauseButton = menuView.findViewById(R.id.float_pause_btn);
        View btnFrame = menuView.findViewById(R.id.float_menu_child_frame);

        //点击菜单区域时收起菜单
        btnFrame.setOnClickListener((v) -> onBallClick(v));

        // 102 dp by 170 dp; updateBallPosition uses these to centre the frame on the ball.
        menuWidth = DensityUtil.dip2px(context, 102);
        menuHeight = DensityUtil.dip2px(context, 170);

        menuParams = new WindowManager.LayoutParams();
        menuParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        menuParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        menuParams.gravity = Gravity.START | Gravity.TOP;
        menuParams.type = windowType;
        menuParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        menuParams.format = PixelFormat.RGBA_8888;
        menuParams.windowAnimations = 0;

        //初始化隐藏
        menuView.setVisibility(View.GONE);

        // A failed addView is only logged; menuView keeps its reference, so later calls still act
        // on a detached view and removeMenuView just logs again.
        try {
            windowManager.addView(menuView, menuParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(menuWidth, menuHeight);
        // Sizes the frame before the first updateBallPosition sets its margins; that method needs
        // FrameLayout.LayoutParams to be present.
        ballView.setLayoutParams(frameParams);
        updateBallPosition();

        //绑定点击事件
        startButton.setOnClickListener((v) -> onStartClick(v));
        homeButton.setOnClickListener((v) -> onHomeClick(v));
        captureButton.setOnClickListener((v) -> onCaptureClick(v));
        closeButton.setOnClickListener((v) -> onCloseClick(v));
        stopButton.setOnClickListener((v) -> onStopClick(v));
        pauseButton.setOnClickListener((v) -> onPauseClick(v));
    }

    /**
     * 初始化默认的倒计时界面，隐藏，等待 startCountdown 调用再进行倒计时
     */
    private void initCountdownView() {
        // Made only once for the life of the instance; removeAllViews does not take it away, so
        // later createFloatView calls reuse it.
        if (countdownView != null) {
            return;
        }
        countdownView = LayoutInflater.from(context).inflate(R.layout.float_layout_countdown, null);
        countdownBackground = countdownView.findViewById(R.id.countdown_background);
        countdownRing = countdownView.findViewById(R.id.countdown_ring);
        countdownNumberTop = countdownView.findViewById(R.id.countdown_number_top);
        countdownNumberBottom = countdownView.findViewById(R.id.countdown_number_bottom);

        countdownParams = new WindowManager.LayoutParams();
        countdownParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        countdownParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        countdownParams.gravity = Gravity.START | Gravity.TOP;
        countdownParams.type = windowType;
        // FLAG_NOT_TOUCHABLE lets every touch pass through the full-screen countdown to whatever
        // lies beneath it.
        countdownParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        countdownParams.format = PixelFormat.RGBA_8888;
        countdownParams.windowAnimations = 0;
        try {
            windowManager.addView(countdownView, countdownParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Added hidden; showCountdown or showCountdownViews makes it visible.
        countdownView.setVisibility(View.GONE);
    }

    /**
     * 显示倒计时界面
     */
    private void showCountdown() {
        if (countdownView != null) {
            countdownView.setVisibility(View.VISIBLE);
        }

        if (countdownRing != null) {
            countdownRing.setVisibility(View.VISIBLE);
        }

        if (countdownNumberTop != null) {
            countdownNumberTop.setVisibility(View.VISIBLE);
        }

        if (countdownNumberBottom != null) {
            countdownNumberBottom.setVisibility(View.VISIBLE);
        }

        // The countdown always starts at 3.
        startCountdown(3);
    }

    /**
     * 隐藏所有按钮
     */
    private void hideButtons() {
        // Ends the restore animation: every button and the menu window become GONE, so the next
        // unfold starts with nothing visible.
        if (startButton != null) {
            startButton.setVisibility(View.GONE);
        }
        if (homeButton != null) {
            homeButton.setVisibility(View.GONE);
        }
        if (captureButton != null) {
            captureButton.setVisibility(View.GONE);
        }
        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
        if (stopButton != null) {
            stopButton.setVisibility(View.GONE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(View.GONE);
        }
        if (menuView != null) {
            menuView.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏所有的视图
     */
    private void hideViews() {
        // Hides both the menu and the ball but keeps the windows attached; showFloatView makes the
        // ball visible again.
        if (menuView != null) {
            menuView.setVisibility(View.GONE);
        }
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏倒计时页面
     */
    private void hideCountdown() {
        // countdownBackground and countdownView are set together in initCountdownView, so the null
        // check covers both.
        if (countdownBackground != null) {
            countdownView.setVisibility(View.GONE);
            countdownBackground.setVisibility(View.GONE);
        }
    }

    private void onPauseClick(View view) {
        // Toggles between recording and paused. In PREPARE, or with no listener, nothing is sent
        // and the menu only closes.
        if (listener != null) {
            if (recordState == RecordState.RECORDING) {
                listener.onClickPause();
                setRecordStateIcon(RecordState.PAUSE);
            } else if (recordState == RecordState.PAUSE) {
                listener.onClickResume();
                setRecordStateIcon(RecordState.RECORDING);
            }
        }
        playRestoreAnimation();
    }

    private void onBallClick(View view) {
        if (ballState != BallState.NORMAL) {
            playRestoreAnimation();
        }
    }

    private void onStartClick(View view) {
        // Only starts from PREPARE. recordState does not change here; it becomes RECORDING when
        // the capture callback's onStart calls updateRecordState.
        if (recordState == RecordState.PREPARE) {
            if (listener != null){
                listener.onClickStart();
            }
        }
        playRestoreAnimation();
    }

    private void onHomeClick(View view) {
        if (recordState == RecordState.PREPARE) {
            if (listener != null){
                listener.onClickHome();
            }
        }
        playRestoreAnimation();
    }

    private void onCaptureClick(View view) {
        // The menu stays open after a capture, unlike the other buttons.
        if (listener != null){
            listener.onClickCapture();
        }
    }

    private void onCloseClick(View view) {
        // Removes the ball and the menu window; the countdown window and recordState stay as they
        // are.
        removeAllViews();
    }

    private void onStopClick(View view) {
        // Only acts while recording or paused, then resets to PREPARE at once, without waiting for
        // the service.
        if (listener != null && (recordState == RecordState.RECORDING || recordState == RecordState.PAUSE)){
            listener.onClickStop();
            updateRecordState(RecordState.PREPARE);
        }
        playRestoreAnimation();
    }

    /**
     * 播放展开动画
     */
    private void playUnfoldAnimation() {
        // No null checks here, so the menu must already be built; onRelease can only fire after
        // createFloatView has run initMenuView.
        stopButton.clearAnimation();
        pauseButton.clearAnimation();
        startButton.clearAnimation();
        homeButton.clearAnimation();
        captureButton.clearAnimation();
        closeButton.clearAnimation();

        stopButton.startAnimation(AnimationUtils.loadAnimation(MyScreenRecorderApplication.context, R.anim.unfold_close_button_anim));
        pauseButton.startAnimation(AnimationUtils.loadAnimation(MyScreenRecorderApplication.context, R.anim.unfold_pause_button_anim));
        startButton.startAnimation(AnimationUtils.loadAnimation(MyScreenRecorderApplication.context, R.anim.unfold_start_button_anim));
        homeButton.startAnimation(AnimationUtils.loadAnimation(MyScreenRecorderApplication.context, R.anim.unfold_home_button_anim));
        captureButton.startAnimation(AnimationUtils.loadAnimation(MyScreenRecorderApplication.context, R.anim.unfold_capture_button_anim));
        closeButton.startAnimation(AnimationUtils.loadAnimation(MyScreenRecorderApplication.context, R.anim.unfold_cancel_button_anim));

        // Makes the menu window visible before onUnfoldDone picks which buttons to show.
        menuView.setVisibility(View.VISIBLE);

        handler.postDelayed(this::onUnfoldDone, 10);
    }

    public static FloatBall getInstance() {
        // No lock is taken, so the first call decides which thread's Looper the shared handler
        // uses.
        if (instance == null) {
            instance = new FloatBall();
        }

        return instance;
    }

    //==================================外部调用接口==================================

    public void showIfEnabled (){
        // Builds the ball only when the float window setting is on; otherwise the current windows
        // are left as they are.
        if (SysConfig.isIsShowFloatWindow()) {
            createFloatView();
        }
    }

    public void postShowCountdownViews() {
        // Posted so it can be called from any thread; the work runs on the handler's thread.
        handler.post(this::showCountdownViews);
    }

    /**
     * 显示倒计时界面的背景
     */
    private void showCountdownViews() {
        // Shows the countdown window and its background without starting the number countdown.
        if (countdownBackground != null) {
            countdownView.setVisibility(View.VISIBLE);
            countdownBackground.setVisibility(View.VISIBLE);
        }
    }

    public void postCountdownText(String text) {
        // Posted to the handler's thread, since the text belongs to the ball view.
        handler.post(() -> setCountdownText(text));
    }

    /**
     * 设置悬浮球上显示的文字
     * @param text 要显示的文字
     */
    private void setCountdownText(String text) {
        // countdownText lives in the ball layout, so it is null until the first createFloatView;
        // earlier texts are dropped.
        if (countdownText != null) {
            countdownText.setText(text);
        }
    }

    /**
     * 根据设置显示或移除悬浮球
     */
    public void refreshFloatWindow() {
        // On: creates the windows again from scratch. Off: removes the ball and the menu.
        if (SysConfig.isIsShowFloatWindow()) {
            createFloatView();
        }else {
            removeAllViews();
        }
    }

    /**
     * 更新屏幕方向切换 位置
     * @param orientation 新的屏幕方向
     */
    public void changeOrientation(int orientation) {
        // Any new value is treated as a 90 degree turn: width and height swap and the position
        // scales by the same fraction. For example, 1080 by 2340 at (540, 1170) becomes 2340 by
        // 1080 at (1170, 540), so a centred ball stays centred.
        if (screenOrientation != orientation) {
            screenOrientation = orientation;
            float oldX = ballX;
            float oldY = ballY;

            int width = screenWidth;
            int height = screenHeight;

            screenWidth = height;
            screenHeight = width;

            // Only the integer part is scaled; adding the change to the old value keeps its
            // fraction part.
            ballX = oldX + ((int)(screenWidth * ((float)(int)oldX / width)) - (int)oldX);
            ballY = oldY + ((int)(screenHeight * ((float)(int)oldY / height)) - (int)oldY);

            updateBallPosition();

            updateWindowLayout();
        }
    }

    /**
     * 移除菜单界面
     */
    private void removeMenuView(){
        // The field is not cleared, so hideButtons and hideViews can still touch the detached
        // view.
        if (menuView != null) {
            try {
                windowManager.removeView(menuView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 移除悬浮球
     */
    private void removeFloatView(){
        if (floatView != null) {
            try {
                windowManager.removeView(floatView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared after removal even if removeView threw, so isFloatShowing turns false and
            // createFloatView can build a new ball.
            floatView = null;
        }
    }

    /**
     * 移除所有视图
     */
    public void removeAllViews(){
        removeFloatView();
        removeMenuView();
    }

    public void startCountdownOrRecord() {
        // With the countdown off, onStartScreen is called directly on the caller's thread and not
        // posted.
        if (SysConfig.isIsCountDown()) {
            handler.post(this::showCountdown);
        }else {
            if (listener != null) {
                listener.onStartScreen();
            }
        }
    }

    public ScreenRecorderService.CaptureCallback createRecordCallback() {
        return new ScreenRecorderService.CaptureCallback(){
            @Override
            public void onCaptureFailed() {
                // Shows the failure as a long Toast; recordState stays as it is.
                Toast.makeText(context, R.string.error_capture_failed, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onStart() {
                // This is the only shown path to RECORDING.
                updateRecordState(RecordState.RECORDING);
            }
        };
    }

    public RecordState getRecordState() {
        return recordState;
    }

    public void setRecordListener(RecordingActionListener recordListener) {
        this.listener = recordListener;
    }

    /**
     * 更新录屏按钮状态
     * @param state 新的录屏状态
     */
    public void setRecordStateIcon(RecordState state) {
        // Only PAUSE and RECORDING are handled; PREPARE changes neither recordState nor the icon.
        // When paused, the pause button shows the start image to offer resume.
        if (state == RecordState.PAUSE) {
            recordState = state;
            if (pauseButton != null) {
                pauseButton.setImageDrawable(MyScreenRecorderApplication.context.getDrawable(R.drawable.float_capture_start_r3));
            }
        } else if (state == RecordState.RECORDING) {
            recordState = state;
            if (pauseButton != null) {
                pauseButton.setImageDrawable(MyScreenRecorderApplication.context.getDrawable(R.drawable.float_capture_pause));
            }
        }
    }

    public void updateRecordState(RecordState state) {
        // Accepts any state and then updates the icons. RECORDING shows the stop icon on the ball
        // and the text view. PREPARE or PAUSE shows the normal icon and sets the text INVISIBLE,
        // so it keeps its space.
        this.recordState = state;
        if (state == RecordState.RECORDING) {
            if (pauseButton != null) {
                pauseButton.setImageDrawable(MyScreenRecorderApplication.context.getDrawable(R.drawable.float_capture_pause));
            }

            if (recordIcon != null) {
                recordIcon.setImageDrawable(MyScreenRecorderApplication.context.getDrawable(R.mipmap.screen_capture_stop_r3));
            }
            if (countdownText != null) {
                countdownText.setVisibility(View.VISIBLE);
            }
        }else if (state == RecordState.PREPARE || state == RecordState.PAUSE) {
            if (pauseButton != null) {
                pauseButton.setImageDrawable(MyScreenRecorderApplication.context.getDrawable(R.drawable.float_capture_pause));
            }

            if (recordIcon != null) {
                recordIcon.setImageDrawable(MyScreenRecorderApplication.context.getDrawable(R.mipmap.screen_capture_r3));
            }
            if (countdownText != null) {
                countdownText.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void hideCountdownAsync() {
        // Posted so a service thread can hide the countdown on the handler's thread.
        handler.post(this::hideCountdown);
    }

    public void hideMenuAsync() {
        // Hides both the menu and the ball while keeping the windows attached; use showFloatAsync
        // to bring the ball back.
        handler.post(this::hideViews);
    }

    public boolean isFloatShowing() {
        // True only while a ball window was added and not removed.
        return floatView != null;
    }

    public void showFloatAsync() {
        // Makes the ball visible and also plays the restore animation, which leaves the menu
        // closed.
        handler.post(this::showFloatView);
    }
}

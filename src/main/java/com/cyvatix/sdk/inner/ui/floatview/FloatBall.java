/*
 * Shows a draggable floating ball as a panel window over an Activity, built from a circle image
 * and a square background image in a RelativeLayout. attachToActivity must run first: it reads the
 * screen size, builds the window parameters and views, adds the window at the left or right edge
 * and schedules a first auto-hide after 2 s. Touches move the window with the finger, snap it to
 * an edge on release and schedule another auto-hide; handleMessage then slides the images partly
 * off that edge unless a drag is under way. A tap opens a landscape or portrait menu Activity,
 * chosen by OrientationConfig.orientation, and detach removes the window.
 */
package com.cyvatix.sdk.inner.ui.floatview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvatix.sdk.inner.log.Logger;
import com.cyvatix.sdk.inner.utils.AccountStore;
import com.cyvatix.sdk.inner.utils.LayoutUtils;
import com.cyvatix.sdk.inner.utils.ResUtil;
import com.cyvatix.sdk.inner.ui.Activity.MenuLandActivity;
import com.cyvatix.sdk.inner.ui.Activity.MenuPortActivity;
import com.cyvatix.sdk.inner.ui.OrientationConfig;

public class FloatBall implements Handler.Callback,View.OnClickListener,View.OnTouchListener {
	static FloatBall instance;
	/**
	 * Creates the instance lazily on the first call; later calls return the same object, so the
	 * activity, views and window set by attachToActivity stay on it until detach.
	 */
	public static FloatBall getInstance() {
		if (instance == null)
			instance = new FloatBall();
		return instance;
	}

	Activity activity;
	int screenWidth;
	int screenHeight;
	/**
	 * View-local touch position at ACTION_DOWN; ACTION_MOVE compares against it to tell a drag
	 * from small finger jitter.
	 */
	private float touchDownX;
	private float touchDownY;

	private RelativeLayout.LayoutParams rootParams;

	private Handler handler;
	/**
	 * What-code that handleMessage treats as the request to tuck the ball against its edge.
	 */
	private final int autoHideMessage = 100;

	private RelativeLayout rootLayout;
	private ImageView circleImage;
	private ImageView rectImage;
	/**
	 * Edge the ball is snapped to, written on attach and on release and read by handleMessage to
	 * pick the tuck direction.
	 */
	private boolean isRightSide = false;
	private boolean isTopHalf = true;
	private FrameLayout container;

	WindowManager windowManager;
	WindowManager.LayoutParams windowParams;

	public FloatBall() {

	}

	/**
	 * Reads screenHeight, so the display metrics must be loaded first. With top-left gravity, x
	 * and y are the window's top-left corner in pixels; on a 1400 px tall screen y starts at 1400
	 * * 3 / 7 = 600.
	 */
	private void initWindowParams() {
		windowParams = new WindowManager.LayoutParams();
		// 由于挂靠在activity上面，这里用应用面板窗口类型
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// The cutout mode field exists only from API 28, hence the version check.
			windowParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
		}
		windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		windowParams.format = PixelFormat.TRANSLUCENT;
		// Not focusable, so key input stays with the activity underneath.
		windowParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		windowParams.gravity = Gravity.LEFT | Gravity.TOP;

		windowParams.x = 0;
		windowParams.y = screenHeight * 3 / 7;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

	}

	/**
	 * Called on touch down to bring the ball back to full size: both images become 50 dp squares
	 * with zero padding, which undoes the left padding the right-side tuck puts on the square
	 * image. Both images share one params object.
	 */
	private void applyBallSize() {
		RelativeLayout.LayoutParams rectParams = LayoutUtils.relativeParams(
				LayoutUtils.dip2px(50, activity), LayoutUtils.dip2px(50, activity));
		rectImage.setLayoutParams(rectParams);

		rectImage.setPadding(0, 0, 0, 0);

		// 设置圆形图标
		circleImage.setLayoutParams(rectParams);
		circleImage.setPadding(0, 0, 0, 0);
	}

	@SuppressWarnings("deprecation")
	public void attachToActivity(Activity activity) {
		// The system window manager is used only to read display metrics; it is then replaced by
		// the activity's own, which attaches the panel window to the activity's window. The
		// handler must exist before the delayed post at the end.
		this.activity = activity;

		windowManager = (WindowManager) this.activity
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		handler = new Handler(this);

		windowManager = this.activity.getWindowManager();

		initWindowParams();

		rootLayout = new RelativeLayout(this.activity);
		rootParams = LayoutUtils.relativeParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				LayoutUtils.dip2px(50, this.activity));
		rootLayout.setLayoutParams(rootParams);

		// 矩形背景图
		rectImage = new ImageView(this.activity);
		// Once added to the RelativeLayout below, the parent swaps these for its own params type,
		// which is what the cast in handleMessage expects.
		FrameLayout.LayoutParams rectParams = LayoutUtils.frameParams(
				LayoutUtils.dip2px(50, this.activity),
				LayoutUtils.dip2px(50, this.activity));
		rectParams.gravity = Gravity.CENTER;
		rectImage.setImageResource(ResUtil.getDrawableId(this.activity,
				"ret_red_float"));
		rectImage.setLayoutParams(rectParams);

		container = new FrameLayout(this.activity);
		// 设置圆形图标
		circleImage = new ImageView(this.activity);
		FrameLayout.LayoutParams circleParams = LayoutUtils.frameParams(
				LayoutUtils.dip2px(50, this.activity),
				LayoutUtils.dip2px(50, this.activity));
		circleParams.gravity = Gravity.LEFT;
		circleImage.setImageResource(ResUtil.getDrawableId(this.activity,
						"cir_red_float"));
		circleImage.setLayoutParams(circleParams);
		// The circle is added first and the square second, so the square draws above it.
		rootLayout.addView(circleImage);
		rootLayout.addView(rectImage);
		rootLayout.setOnClickListener(this);
		rootLayout.setOnTouchListener(this);

		// 根据屏幕方向调整位置
		if (OrientationConfig.orientation == 0) {
			// 横屏时显示在右侧
			windowParams.x = screenWidth;
			isRightSide = true;
		} else {
			// 竖屏时显示在左侧
			isRightSide = false;
			windowParams.x = 0;
		}
		windowManager.addView(rootLayout, windowParams);

		// After 2 s, calls handleMessage directly on the main thread with a fresh message; the
		// message itself is never placed in the queue.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = autoHideMessage;
				handleMessage(msg);
			}
		}, 2000);

	}

	/**
	 * Needs a prior attachToActivity, since the handler and rootLayout are set there; the activity
	 * argument is not read.
	 */
	public void detach(Activity activity) {
		if (handler.hasMessages(0)) {
			handler.removeMessages(0);
		}
		windowManager.removeViewImmediate(rootLayout);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// 当前是自动隐藏
		if (isDragging) {// 拖动状态下不隐藏一半
			// While a finger is down the ball stays full size; the release schedules another hide.
			return false;
		}

		if (msg.what == autoHideMessage) {
			RelativeLayout.LayoutParams circleParams = LayoutUtils.relativeParams(
					LayoutUtils.dip2px(50, activity),
					LayoutUtils.dip2px(50, activity));
			int width = circleParams.width;
			// Tuck amount is 2/5 of the ball width: at 50 dp and density 3 the width is 150 px and
			// the margin 60 px, so 90 px stays on screen.
			int margin = width * 2 / 5;
			RelativeLayout.LayoutParams rectParams = (RelativeLayout.LayoutParams) rectImage
					.getLayoutParams();
			int rectImageWidth = rectParams.width;
			if (isRightSide) {
				Logger.info("mIsRight:" + isRightSide);
				if (circleParams.rightMargin <= 0) {// 防过多动画
					// 圆形图标向右退出宽度的2/5
					circleParams.setMargins(0, 0, -margin, 0);
					rectParams.setMargins(0, 0, -margin, 0);
					rootLayout.setLayoutParams(rootParams);
					circleImage.setLayoutParams(circleParams);
					// The square keeps its width but gets a left padding of width minus margin
					// (150 - 60 = 90 px), shifting its drawing toward the right edge.
					rectImage.setPadding(rectImageWidth - margin, 0, 0, 0);
				}
			} else {
				AccountStore.refresh(activity);
                if (circleParams.leftMargin >= 0) {// 防过多动画
					// 圆形图标向左退出宽度的2/5，矩形背景完全移出
					circleParams.setMargins(-margin, 0, 0, 0);
					circleImage.setLayoutParams(circleParams);
					// On the left, the square moves left by its whole width so that only the 3/5
					// of the circle shows.
					rectParams.setMargins(-rectImageWidth, 0, 0, 0);
					rectImage.setLayoutParams(rectParams);
                }
				Logger.info("circleParams.leftMargin:" + circleParams.leftMargin);
			}
			// Pushes the changed child layout through the window; windowParams itself is unchanged
			// here.
			windowManager.updateViewLayout(rootLayout, windowParams);
		}

		return true;
	}

    @SuppressLint("SourceLockedOrientationActivity")
	@Override
	public void onClick(View v) {
		// Locks the activity orientation to match before starting the menu activity.
		if (v == rootLayout) {// 点击的是悬浮球
		Intent intent = new Intent() ;
		if (OrientationConfig.orientation == 0) {//横屏的时候
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//请求横屏
            intent.setClass(activity,MenuLandActivity.class);
			activity.startActivity(intent);
        }else{
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            intent.setClass(activity,MenuPortActivity.class);
			activity.startActivity(intent);
        }
		}
	}

	/**
	 * True from ACTION_DOWN until release; handleMessage skips the tuck while it is set.
	 */
	private boolean isDragging = false;// 是否正在拖动

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Raw screen coordinates become the window's new top-left corner during a drag, so the
		// ball's corner jumps to the finger.
		int rawX = (int) event.getRawX();
		int rawY = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			isDragging = true;

			Logger.debug("==============ACTION_DOWN");
			touchDownX = event.getX();
			touchDownY = event.getY();

			applyBallSize();

			// 拖动时不透明
			windowParams.alpha = 1.0f;
			windowManager.updateViewLayout(v, windowParams);

			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:

			Logger.debug("==============ACTION_UP");
			// In portrait (orientation not 0) a release on the left half snaps to x = 0; any
			// release in landscape, or one on the right half, snaps to x = screenWidth. On a 1080
			// px wide portrait screen, x = 400 goes to 0 and x = 700 goes to 1080.
			if (windowParams.x < screenWidth / 2 && OrientationConfig.orientation != 0) {
				if (windowParams.x < screenWidth / 2) {
					isRightSide = false;
					windowParams.x = 0;
				}
			} else {
				windowParams.x = screenWidth;
				isRightSide = true;
			}
			if (windowParams.y >= screenHeight / 2) {
				isTopHalf = false;
			} else {
				isTopHalf = true;
			}
			Logger.info("mWMParams.x:" + windowParams.x);
			windowManager.updateViewLayout(v, windowParams);

			isDragging = false;// 结束拖动

			// 设置多少秒后隐藏
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					msg.what = autoHideMessage;
					handleMessage(msg);
				}
			}, 2000);
			break;

		case MotionEvent.ACTION_MOVE:

			float windowX = event.getX();
			float windowY = event.getY();
			// Both axes must move more than 3 px: a move of 10 px across and 2 px down does not
			// move the window.
			if (Math.abs(touchDownX - windowX) > 3
					&& Math.abs(touchDownY - windowY) > 3) {
				windowParams.x = rawX;
				windowParams.y = rawY;
				windowManager.updateViewLayout(v, windowParams);
				// A drag is no tap: the release opens no menu.
				v.setPressed(false);
			}

			break;
		}
		// Returning false lets the view's own touch handling, which raises onClick, see the event
		// too.
		return false;
	}
}

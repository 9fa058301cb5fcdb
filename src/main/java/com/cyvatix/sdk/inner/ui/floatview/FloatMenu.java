/*
 * Shows a floating logo with a horizontal strip of menu items as an application window over an
 * Activity. The constructor fixes the menu items; attachToActivity reads the screen size, builds
 * the views with createView, adds the window at the left or right edge by
 * OrientationConfig.orientation, lays out margins with updateLayoutGravity and starts with the
 * strip hidden. The logo's intro scale-and-fade starts a spinning overlay, whose end schedules a
 * stop after 3 s and an auto-hide after 5 s; both reach handleMessage, which clears the spin or
 * tucks the logo partly off its edge at 60% window alpha. Tapping the logo toggles the strip,
 * dragging moves the window, and releasing snaps it to an edge. Tapping an item hides the strip
 * and runs that item's listener, and onClick maps item types to web views.
 */
package com.cyvatix.sdk.inner.ui.floatview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.cyvatix.sdk.inner.log.Logger;
import com.cyvatix.sdk.inner.utils.LayoutUtils;
import com.cyvatix.sdk.inner.platform.ControlUI;
import com.cyvatix.sdk.inner.ui.OrientationConfig;
import com.cyvatix.sdk.inner.ui.floatmenu.MenuItem;
import com.cyvatix.sdk.inner.ui.floatmenu.MenuItemView;
import com.cyvatix.sdk.inner.ui.uiUtils;

import java.util.ArrayList;

public class FloatMenu implements Handler.Callback, View.OnClickListener, View.OnTouchListener {
    static FloatMenu instance;

    /**
     * The first call creates the instance and so the item list; later calls return the same
     * object.
     */
    public static FloatMenu getInstance() {
        if (instance == null) instance = new FloatMenu();
        return instance;
    }

    Activity activity;
    int screenWidth;
    int screenHeight;
    private Handler handler;
    /**
     * What-code that handleMessage treats as the request to tuck the logo and hide the strip.
     */
    private final int MSG_AUTO_HIDE = 100;
    private FrameLayout logoContainer;
    private boolean isRightSide;
    private boolean isTopHalf = true;
    private float touchDownX;
    private float touchDownY;
    WindowManager windowManager;
    WindowManager.LayoutParams windowParams;
    private LinearLayout menuLayout;
    private ImageView logoImage;
    private ArrayList<MenuItemView> menuViews;
    /**
     * What-code that handleMessage treats as the request to end the spinning overlay.
     */
    private final int MSG_ANIM_STOP = 101;
    private ImageView animLogoView;

    /**
     * While this dialog is showing, onClick ignores item taps.
     */
    private AlertDialog dialog = null;

    /**
     * The wrapper first hides the strip if it is open, then runs the item's own listener with the
     * item view; runOnUiThread runs it at once because clicks already arrive on the UI thread.
     */
    private void bindClickListener(MenuItemView menuItemView, final View.OnClickListener listener) {
        menuItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (FloatMenu.this.menuLayout.getVisibility() == View.VISIBLE) {
                    hideMenu();
                }

                FloatMenu.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onClick(menuItemView);
                    }
                });
            }
        });
    }


    /**
     * Pins the logo, its spin overlay and their container to the given edge, and sets item margins
     * so the strip leaves room for the 50 dp logo: the item next to the logo gets 58 dp on that
     * side, and every other side gets 4 dp. With five items on the left, item 0 has left 58 and
     * right 4, and items 1 to 4 have 4 and 4; on the right, the last item takes the 58 dp right
     * margin. It needs createView to have run, since it casts existing params, and an empty item
     * list leaves only the gravity changes.
     */
    private void updateLayoutGravity(boolean isRight) {

        int minPadding = LayoutUtils.dip2px(4, activity);
        int maxPadding = LayoutUtils.dip2px(58, activity);

        int menuItemCount = menuViews.size();

        LinearLayout.LayoutParams layoutParams;

        // The strip was given LinearLayout params, but adding it to the FrameLayout root replaced
        // them with FrameLayout params, so this cast holds.
        FrameLayout.LayoutParams menuParams = (FrameLayout.LayoutParams) menuLayout.getLayoutParams();
        menuParams.gravity = Gravity.CENTER_VERTICAL;//纵向居中
        menuLayout.setLayoutParams(menuParams);

        if (isRight) {//ICON按钮在右，菜单条从右向左排
            FrameLayout.LayoutParams logoParams = (FrameLayout.LayoutParams) logoImage.getLayoutParams();
            logoParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;//纵向居中,横向居右
            logoImage.setLayoutParams(logoParams);

            FrameLayout.LayoutParams animLogoParams = (FrameLayout.LayoutParams) animLogoView.getLayoutParams();
            animLogoParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;//纵向居中,横向居右
            animLogoView.setLayoutParams(animLogoParams);

            FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) logoContainer.getLayoutParams();
            containerParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;//纵向居中,横向居右
            logoContainer.setLayoutParams(containerParams);

            //设置各个Item的margin。。。
            for (int i = 0; i < menuItemCount; i++) {
                MenuItemView menuItemView = menuViews.get(i);
                if (i == menuItemCount - 1) {//最后一个加右边距
                    layoutParams = (LinearLayout.LayoutParams) menuItemView.getLayoutParams();
                    layoutParams.rightMargin = maxPadding;
                    layoutParams.leftMargin = minPadding;
                    menuItemView.setLayoutParams(layoutParams);
                } else {
                    layoutParams = (LinearLayout.LayoutParams) menuItemView.getLayoutParams();
                    layoutParams.rightMargin = minPadding;
                    layoutParams.leftMargin = minPadding;
                    menuItemView.setLayoutParams(layoutParams);
                }
            }
        } else {//ICON按钮在左，菜单条从左向右排
            //设置ICON的LEFT
            FrameLayout.LayoutParams logoParams = (FrameLayout.LayoutParams) logoImage.getLayoutParams();
            logoParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;//纵向居中,横向居左
            logoImage.setLayoutParams(logoParams);
            //设置动画ICON的LEFT
            FrameLayout.LayoutParams animLogoParams = (FrameLayout.LayoutParams) animLogoView.getLayoutParams();
            animLogoParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;//纵向居中,横向居左
            animLogoView.setLayoutParams(animLogoParams);

            FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) logoContainer.getLayoutParams();
            containerParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;//纵向居中,横向居左
            logoContainer.setLayoutParams(containerParams);

            //设置各个Item的margin。。。
            for (int i = 0; i < menuItemCount; i++) {
                MenuItemView menuItemView = menuViews.get(i);
                if (i == 0) {//第一个加左边距
                    layoutParams = (LinearLayout.LayoutParams) menuItemView.getLayoutParams();
                    layoutParams.rightMargin = minPadding;
                    layoutParams.leftMargin = maxPadding;
                    menuItemView.setLayoutParams(layoutParams);
                } else {
                    layoutParams = (LinearLayout.LayoutParams) menuItemView.getLayoutParams();
                    layoutParams.rightMargin = minPadding;
                    layoutParams.leftMargin = minPadding;
                    menuItemView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    private ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();

    /**
     * Fills the rootLayout, menuLayout, menuViews, logoContainer, logoImage and animLogoView
     * fields that the rest of the class reads, and uses the handler later from the intro
     * animation's end. The returned root is the same object as the field that attachToActivity
     * adds to the window.
     */
    private View createView() {
        rootLayout = new FrameLayout(activity);
        FrameLayout.LayoutParams rootParams = LayoutUtils.frameParams(
                FrameLayout.LayoutParams.MATCH_PARENT, LayoutUtils.dip2px(50, activity));
        rootParams.gravity = Gravity.CENTER;
        rootLayout.setLayoutParams(rootParams);

        menuLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LayoutUtils.dip2px(45, activity));
        menuLayout.setLayoutParams(layoutParams);
        menuLayout.setOrientation(LinearLayout.HORIZONTAL);
        Bitmap backBitmap = uiUtils.getBitmap("qiqu_menu_line_bg");
        menuLayout.setBackground(new BitmapDrawable(backBitmap));

        //构建所有的菜单项
        menuViews = buildMenuItemViews();
        //添加菜单项
        addMenuItemViews();

        //这里要先加菜单再加ICON，不然ICON的Z序会在下面
        rootLayout.addView(menuLayout);

        logoContainer = new FrameLayout(activity);
        FrameLayout.LayoutParams containerParams = LayoutUtils.frameParams(LayoutUtils.dip2px(50, activity), LayoutUtils.dip2px(50, activity));
        logoContainer.setLayoutParams(containerParams);
        // Gravity is set on the params object the container already holds; it applies because
        // nothing has been laid out yet.
        containerParams.gravity = Gravity.CENTER;

        //ICON图片
        logoImage = new ImageView(activity);
        FrameLayout.LayoutParams logoParams = createCenteredParams();
        logoImage.setLayoutParams(logoParams);
        logoImage.setScaleType(ScaleType.FIT_CENTER);
        logoImage.setImageBitmap(
                uiUtils.getBitmap("qiqu_float_logo")
        );


        //Logo动画图片
        FrameLayout.LayoutParams animParam = createCenteredParams();
        animLogoView = new ImageView(activity);
        animLogoView.setLayoutParams(animParam);
        animLogoView.setScaleType(ScaleType.FIT_CENTER);
        animLogoView.setImageBitmap(
                uiUtils.getBitmap("qiqu_menu_logo_anim")
        );

        animLogoView.setVisibility(View.INVISIBLE);//开始是不显示的。。。只有动画的是时候才显示

        //放大和淡入
        AnimationSet aSet = new AnimationSet(true);
        // Grows from half to full size, anchored at the container's left-bottom corner (pivot 0,
        // 1.0 of itself), while the alpha rises from 0.5 to 1, over 500 ms.
        ScaleAnimation scaleAnim = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        aSet.addAnimation(scaleAnim);
        aSet.addAnimation(new AlphaAnimation(0.5f, 1.0f));
        aSet.setDuration(500);
        aSet.setInterpolator(new AccelerateInterpolator());
        aSet.setFillAfter(false);
        aSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                animLogoView.setVisibility(View.VISIBLE);

                //旋转动画
                Animation rotaAnim = new RotateAnimation(
                        0,
                        360,
                        Animation.RELATIVE_TO_PARENT,
                        0.5f,
                        Animation.RELATIVE_TO_PARENT,
                        0.5f);
                rotaAnim.setInterpolator(new LinearInterpolator());
                rotaAnim.setRepeatCount(Animation.INFINITE);
                rotaAnim.setDuration(800);
                //重复的模式
                rotaAnim.setRepeatMode(Animation.RESTART);
                animLogoView.startAnimation(rotaAnim);

                //设置在多少秒后动画停止
                scheduleAnimationStop();

                //设置多少秒后隐藏
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_AUTO_HIDE;
                        handleMessage(msg);
                    }
                }, 5000);
            }
        });

        // startAnimation here only arms the intro; it plays once the container is first drawn,
        // which is after attachToActivity adds the window.
        logoContainer.startAnimation(aSet);


        // Clipping is off on the container, the root and the strip, so the scaled and spinning
        // logo is not cut to child bounds.
        logoContainer.setClipChildren(false);
        logoContainer.setClipToPadding(false);

        rootLayout.setClipChildren(false);
        rootLayout.setClipToPadding(false);

        menuLayout.setClipChildren(false);
        menuLayout.setClipToPadding(false);

        logoContainer.addView(logoImage);
        logoContainer.addView(animLogoView);
        rootLayout.addView(logoContainer);


        //设置监听器
        rootLayout.setOnTouchListener(this);
        // Toggles on whether the strip is GONE, the state that showMenu and hideMenu switch
        // between.
        rootLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (menuLayout.getVisibility() == View.GONE) {
                    showMenu();
                } else {
                    hideMenu();
                }
            }
        });

        // Measures the tree with no size limits before it is added to the window.
        rootLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        return rootLayout;
    }

    FrameLayout rootLayout;

    /**
     * The type is LAST_APPLICATION_WINDOW, the top of the application window range. The start
     * position matches the ball's: x = 0, and y at 3/7 of the height, so a 2400 px tall screen
     * gives 7200 / 7 = 1028 by integer division.
     */
    private void initWindowParams() {
        windowParams = new WindowManager.LayoutParams();
        //由于挂靠在activity上面，这里用应用窗口类型
        windowParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.flags
                = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;

        windowParams.x = 0;
        windowParams.y = screenHeight * 3 / 7;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Appends the views in menuViews order, which follows the constructor: USER, GAME, NEWS, GIFT,
     * BBS from left to right.
     */
    private void addMenuItemViews() {
        for (MenuItemView menuItem : menuViews) {
            menuItem.setVisibility(View.VISIBLE);
            menuLayout.addView(menuItem);
        }
    }

    private FrameLayout.LayoutParams createCenteredParams() {
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER;
        return param;
    }

    /**
     * Builds one view per MenuItem, each with its click wrapper, keeping the list order.
     */
    private ArrayList<MenuItemView> buildMenuItemViews() {
        ArrayList<MenuItemView> views = new ArrayList<MenuItemView>(menuItems.size());
        for (MenuItem menuItem : menuItems) {
            views.add(createMenuItemView(menuItem));
        }

        return views;
    }

    private MenuItemView createMenuItemView(MenuItem userItem) {
        MenuItemView item = new MenuItemView(activity, userItem);
        bindClickListener(item, userItem.getListener());
        return item;
    }

    /**
     * Each of these only switches between VISIBLE and GONE, so calling one in the state it leads
     * to does nothing.
     */
    private void showMenu() {
        if (menuLayout.getVisibility() == View.GONE) {
            menuLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideMenu() {
        if (menuLayout.getVisibility() == View.VISIBLE) {
            menuLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The item list is fixed here; buildMenuItemViews turns it into views later, so changes must
     * happen before attachToActivity.
     */
    public FloatMenu() {
        menuItems.add(new MenuItem(MenuItem.TYPE.USER, this));
        menuItems.add(new MenuItem(MenuItem.TYPE.GAME, this));
        menuItems.add(new MenuItem(MenuItem.TYPE.NEWS, this));
        menuItems.add(new MenuItem(MenuItem.TYPE.GIFT, this));
        menuItems.add(new MenuItem(MenuItem.TYPE.BBS, this));
    }

    @SuppressWarnings("deprecation")
    private void updateContainerParams() {
        FrameLayout.LayoutParams containerParams = LayoutUtils.frameParams(LayoutUtils.dip2px(50, activity), LayoutUtils.dip2px(50, activity));


        if (isRightSide) {//代表在右边
            containerParams.gravity = Gravity.RIGHT;
        } else {
            containerParams.gravity = Gravity.LEFT;
        }
        logoContainer.setLayoutParams(containerParams);
        logoContainer.setPadding(0, 0, 0, 0);
    }

    /**
     * Order matters: the handler and window params come before createView, the views before
     * addView, and updateLayoutGravity after both. The final hideMenu starts the window with only
     * the logo showing.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;

        windowManager = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        handler = new Handler(this);
        windowManager = this.activity.getWindowManager();
        initWindowParams();
        createView();
        if (OrientationConfig.orientation == 0) {
            windowParams.x = screenWidth;
            isRightSide = true;
        } else {
            isRightSide = false;
            windowParams.x = 0;
        }
        windowManager.addView(rootLayout, windowParams);

        //设置边界
        updateLayoutGravity(isRightSide);
        hideMenu();

    }

    /**
     * After 3 s, calls handleMessage directly with the stop code; the message never enters the
     * queue.
     */
    public void scheduleAnimationStop() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = MSG_ANIM_STOP;
                handleMessage(msg);
            }
        }, 3000);
    }

    private boolean isDragging = false;//是否正在拖动

    /**
     * Needs a prior attachToActivity; the activity argument is not read.
     */
    public void detach(Activity activity) {
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
        windowManager.removeViewImmediate(rootLayout);
    }

    @Override
    public boolean handleMessage(Message msg) {

        //当前是自动隐藏
        Logger.debug("设置定时器:" + isDragging + "===" + msg.what);
        // The tuck is skipped during a drag. The margin is 2/5 of the container width: at 50 dp
        // and density 3, 150 px gives a 60 px margin and leaves 90 px visible. The right side is
        // guarded on its current right margin, while the left side always sets its margin.
        if (msg.what == MSG_AUTO_HIDE) {//拖动状态下不隐藏一半
            if (isDragging) {
                return false;
            }

            FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) logoContainer.getLayoutParams();
            int width = containerParams.width;
            int margin = width * 2 / 5;

            if (isRightSide) {
                if (containerParams.rightMargin <= 0) {//防 过多动画
                    //设置容器
                    logoContainer.setPadding(7, 7, 0, 7);
                    //容器向右退出宽度的2/5
                    containerParams.setMargins(0, 0, -margin, 0);
                    logoContainer.setLayoutParams(containerParams);
                }
            } else {
                //容器向左退出宽度的2/5
                containerParams.setMargins(-margin, 0, 0, 0);
                logoContainer.setLayoutParams(containerParams);

                //容器的padding
                logoContainer.setPadding(0, 7, 7, 7);
            }

            //菜单项隐藏时半透
            windowParams.alpha = 0.6f;
            windowManager.updateViewLayout(rootLayout, windowParams);

            //设置ICON那些边界
            updateLayoutGravity(isRightSide);

            //隐藏操作
            hideMenu();
        } else if (msg.what == MSG_ANIM_STOP) {//动画停止

            // clearAnimation ends the endless rotation, and GONE removes the overlay, leaving the
            // still logo.
            animLogoView.clearAnimation();
            animLogoView.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof MenuItemView) {//点击的是菜单项
            //如果有其它dialog打开中，不响应点击
            if (dialog != null && dialog.isShowing())
                return;
            MenuItemView menuItemView = (MenuItemView) v;
            MenuItem.TYPE type = menuItemView.getMenuItem().getType();


            switch (type) {
                case USER:

                    ControlUI.getInstance().openWebView(activity, ControlUI.WEB_TYPE.USER, "0");
                    break;
                case GIFT:
                    ControlUI.getInstance().openWebView(activity, ControlUI.WEB_TYPE.GIFT, "0");
                    break;
                case SERVICE:
                    ControlUI.getInstance().openWebView(activity, ControlUI.WEB_TYPE.SERVICE, "0");
                    break;
                case GAME:
                    ControlUI.getInstance().openWebView(activity, ControlUI.WEB_TYPE.GAME, "0");
                    break;
                case NEWS:
                    ControlUI.getInstance().openWebView(activity, ControlUI.WEB_TYPE.NEWS, "0");
                    break;
                case BBS:
                    ControlUI.getInstance().openWebView(activity, ControlUI.WEB_TYPE.BBS, "0");
                    break;

                default:
                    break;
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Works as in the floating ball, except that release also calls updateLayoutGravity and
        // the window moves only while the strip is not visible, so an open strip keeps it in
        // place.
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                isDragging = true;

                touchDownX = event.getX();
                touchDownY = event.getY();

                updateContainerParams();

                //拖动时不透明
                windowParams.alpha = 1.0f;
                windowManager.updateViewLayout(v, windowParams);

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                // Snapping as in the ball: in portrait, a release at x = 400 on a 1080 px wide
                // screen goes to 0; in landscape every release goes to x = screenWidth.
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
                updateLayoutGravity(isRightSide);
                windowManager.updateViewLayout(v, windowParams);

                isDragging = false;//结束拖动

                //设置多少秒后隐藏
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_AUTO_HIDE;
                        handleMessage(msg);
                    }
                }, 5000);
                break;

            case MotionEvent.ACTION_MOVE:

                float windowX = event.getX();
                float windowY = event.getY();
                // Both axes must pass 3 px before the window follows the finger's raw position.
                if (Math.abs(touchDownX - windowX) > 3 && Math.abs(touchDownY - windowY) > 3) {
                    if (menuLayout.getVisibility() != View.VISIBLE) {
                        windowParams.x = rawX;
                        windowParams.y = rawY;
                        hideMenu();
                        windowManager.updateViewLayout(v, windowParams);
                        // A drag is no tap: the release toggles nothing.
                        v.setPressed(false);
                    }
                }

                break;
        }
        // Returning false passes the event on, so a tap still reaches the root's click listener.
        return false;
    }

}

/*
 * Shows an SDK menu as a window pinned to the left edge, three quarters of the screen wide, with a
 * transparent background and dimming set to 0.5. It has three tabs whose content fragments share
 * one container. onCreate sizes the window, reads the theme's close animations for finish, and
 * passes the inflated layout to initViews. initViews collects the tab views into index-ordered
 * lists and shows the default tab. Each click maps a tab view to index 0, 1 or 2 and calls
 * showTab, which highlights that index and, in one transaction, hides every fragment already
 * created and adds or shows the chosen one; the middle tab picks its fragment from the login state
 * and the current server.
 */
package com.cyvatix.sdk.inner.ui.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvatix.sdk.inner.base.SdkContext;
import com.cyvatix.sdk.inner.log.Logger;
import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.ui.fragment.GiftFragment;
import com.cyvatix.sdk.inner.ui.fragment.MyFragment;
import com.cyvatix.sdk.inner.ui.fragment.RedBagFragment;
import com.cyvatix.sdk.inner.ui.fragment.RedBagNoFragment;
import com.cyvatix.sdk.inner.utils.ResUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MenuLandActivity extends FragmentActivity implements Handler.Callback, View.OnClickListener {
    // 关闭按钮
    private ImageView closeButton;
    // 个人中心
    private RelativeLayout myLayout;
    // 活动中心
    private RelativeLayout moneyLayout;
    // 礼包中心
    private RelativeLayout giftLayout;
    // 碎片容器
    private RelativeLayout containerLayout;
    // 个人中心选项
    private ImageView tabIcon1;
    // 活动中心选项
    private ImageView tabIcon2;
    // 礼包中心选项
    private ImageView tabIcon3;

    /**
     * Label for tab 0; tabText2 and tabText3 are the labels for tabs 1 and 2, matching the three
     * icons above.
     */
    private TextView tabText1;

    private TextView tabText2;

    private TextView tabText3;

    // 碎片管理器
    private FragmentManager fragmentManager;
    // 个人中心
    private MyFragment myFragment;
    // 红包
    private RedBagFragment redBagFragment;
    // 不可参与活动时显示
    private RedBagNoFragment redBagNoFragment;
    // 礼包
    private GiftFragment giftFragment;

    // 默认选项
    int selectedTab = 1;

    /**
     * Index i of this list and of tabTexts belongs to tab i, so initViews must add the views in
     * tab order 0, 1, 2; showTab reads both lists by that index.
     */
    private ArrayList<ImageView> tabIcons = new ArrayList<>();
    private ArrayList<TextView> tabTexts = new ArrayList<>();

    /**
     * Fetched once in onCreate; showTab reads its loginRequested flag on every visit to the middle
     * tab.
     */
    private SdkContext config;

    /**
     * Theme close animations read in onCreate and applied in finish; each stays 0 when the theme
     * defines none, and overridePendingTransition treats 0 as no animation.
     */
    protected int closeEnterAnim;
    protected int closeExitAnim;

    @Override
    public void onClick(View v) {
        // The close button leaves selectedTab unchanged, so after finish the current tab is passed
        // to showTab again, as for any view not matched here.
        if (v == myLayout) {
            selectedTab = 0;
        } else if (v == moneyLayout) {
            selectedTab = 1;
        } else if (v == giftLayout) {
            selectedTab = 2;
        } else if (v == closeButton) {
            this.finish();
        }
        showTab(selectedTab);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 设置方向
        IActivityAdapter.setActivityOrientation(this);
        super.onCreate(savedInstanceState);

        config = PlatformManager.getInstance().getSdkContext();

        // Resolves the theme's window animation style first, then reads that style's close-enter
        // and close-exit animations from it; a missing attribute yields the default 0.
        TypedArray styledAttributes = this.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.windowAnimationStyle});
        int wAnimStyleRes = styledAttributes.getResourceId(0, 0);
        // Each TypedArray is recycled as soon as its values are copied out, as the framework
        // requires.
        styledAttributes.recycle();

        TypedArray windowAnimations = this.getTheme().obtainStyledAttributes(wAnimStyleRes,
                new int[]{
                        android.R.attr.activityCloseEnterAnimation,
                        android.R.attr.activityCloseExitAnimation,});

        closeEnterAnim = windowAnimations.getResourceId(0, 0);
        closeExitAnim = windowAnimations.getResourceId(1, 0);
        windowAnimations.recycle();

        final int layoutId = ResUtil.getLayoutId(this, "activity_menu_land");
        View contentView = View.inflate(this, layoutId, null);
        setContentView(contentView);
        // Slides the window in from the left when opening; closing uses the theme pair applied in
        // finish.
        overridePendingTransition(
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // Width is computed as display width / 4 * 3 with integer division first, e.g. 1080 px
        // gives 270 * 3 = 810 px and 1001 px gives 250 * 3 = 750 px; height fills the screen.
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.LEFT);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // 获取当前窗口的manager对象
        //用于获取宽和高
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // 获取默认显示
        Display display = windowManager.getDefaultDisplay();
        // 宽度设置为屏幕宽度的四分之三，高度占满
        dialogWindow.setLayout(display.getWidth() / 4 * 3, WindowManager.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams lp
                = dialogWindow.getAttributes();
        // Dim strength for content behind the window, on a scale from 0 (none) to 1 (fully dark).
        lp.dimAmount = 0.5f;
        dialogWindow.setAttributes(lp);

        // Runs last because it needs the content view set above and ends by showing the default
        // tab.
        initViews(contentView);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // No message is handled here; returning false for every what value leaves the message to
        // the Handler's own handleMessage.
        switch (msg.what) {
            default:
                return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // Called right after super.finish so the theme's close pair read in onCreate replaces the
        // default exit transition.
        super.finish();
        this.overridePendingTransition(closeEnterAnim, closeExitAnim);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews(View contentView) {
        // The layout must contain every named view, because listeners are set on the results below
        // without null checks.
        closeButton = (ImageView) findViewByName(contentView, "iv_close");
        myLayout = (RelativeLayout) findViewByName(contentView, "rlt_my");
        moneyLayout = (RelativeLayout) findViewByName(contentView, "rlt_money");
        giftLayout = (RelativeLayout) findViewByName(contentView, "rlt_gift");
        containerLayout = (RelativeLayout) findViewByName(contentView, "rlt_container");
        closeButton.setOnClickListener(this);
        myLayout.setOnClickListener(this);
        moneyLayout.setOnClickListener(this);
        giftLayout.setOnClickListener(this);

        tabIcon1 = (ImageView) findViewByName(contentView, "iv_tab_1");
        tabIcon2 = (ImageView) findViewByName(contentView, "iv_tab_2");
        tabIcon3 = (ImageView) findViewByName(contentView, "iv_tab_3");
        tabIcons.add(tabIcon1);
        tabIcons.add(tabIcon2);
        tabIcons.add(tabIcon3);

        tabText1 = (TextView) findViewByName(contentView, "tv_tab_1");
        tabText2 = (TextView) findViewByName(contentView, "tv_tab_2");
        tabText3 = (TextView) findViewByName(contentView, "tv_tab_3");
        tabTexts.add(tabText1);
        tabTexts.add(tabText2);
        tabTexts.add(tabText3);


        // 选项卡状态
        showTab(selectedTab);
    }

    private void showTab(int selectedTab) {
        // popBackStack is asynchronous: it only queues a pop of the top back-stack entry and has
        // no effect when the stack is empty.
        fragmentManager = getSupportFragmentManager();
        //弹出返回栈顶部
        fragmentManager.popBackStack();
        // All tabs are cleared before the chosen one is set, so exactly one icon and one label
        // carry the selected state.
        for (int i = 0; i < tabIcons.size(); i++) {
            tabIcons.get(i).setSelected(false);
            tabTexts.get(i).setSelected(false);
        }

        // selectedTab must be 0 to 2; any other index throws IndexOutOfBoundsException here,
        // before the switch, so its default branch is not reached with three tabs.
        tabIcons.get(selectedTab).setSelected(true);
        tabTexts.get(selectedTab).setSelected(true);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hiding every fragment created so far and then adding or showing one in the same
        // transaction leaves only the chosen fragment visible.
        hideFragments(transaction);
        switch (selectedTab) {
            case 0:
                // Each fragment is created and added on its first visit only; later visits just
                // show the existing instance instead of rebuilding it.
                if (myFragment == null) {
                    myFragment = new MyFragment();
                    transaction.add(ResUtil.getId(this, "rlt_container"), myFragment);
                } else {
                    transaction.show(myFragment);
                }
                break;
            case 1:
                Logger.debug("是否进入游戏：" + config.loginRequested);
                // The red bag fragment is used only when loginRequested is set and the current
                // server ID is in the login result's activity-server list; every other case uses
                // the no-activity fragment.
                if (config.loginRequested) {
                    boolean inServerId = false;
                    String currentServerId = PlatformManager.getInstance().getSdkContext().extraData.getServerID();
                    String activityServers = PlatformManager.getInstance().getSdkContext().loginResult.getActivityServer();
                    try {
                        // The activity-server text is parsed as a JSON array, e.g. ["3","7"] with
                        // current ID "7" sets inServerId; text that fails to parse is only printed
                        // and leaves inServerId false.
                        JSONArray arr = new JSONArray(activityServers);
                        for (int i = 0; i < arr.length(); i++) {
                            if (arr.getString(i).equals(currentServerId)) {
                                inServerId = true;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Logger.debug("inServerId：" + inServerId);
                    //判断是否在活动服务器中
                    if (inServerId) {
                        if (redBagFragment == null) {
                            redBagFragment = new RedBagFragment();
                            transaction.add(ResUtil.getId(this, "rlt_container"), redBagFragment);
                        } else {
                            transaction.show(redBagFragment);
                        }
                    } else {
                        if (redBagNoFragment == null) {
                            // 1 is passed when logged in but the server is not listed, 0 below
                            // when not logged in; since redBagNoFragment is created once, the
                            // first argument used is kept for the life of this activity.
                            redBagNoFragment = RedBagNoFragment.newInstance(1);
                            transaction.add(ResUtil.getId(this, "rlt_container"), redBagNoFragment);
                        } else {
                            transaction.show(redBagNoFragment);
                        }
                    }
                } else {
                    if (redBagNoFragment == null) {
                        redBagNoFragment = RedBagNoFragment.newInstance(0);
                        transaction.add(ResUtil.getId(this, "rlt_container"), redBagNoFragment);
                    } else {
                        transaction.show(redBagNoFragment);
                    }
                }
                break;
            case 2:
                if (giftFragment == null) {
                    giftFragment = new GiftFragment();
                    transaction.add(ResUtil.getId(this, "rlt_container"), giftFragment);
                } else {
                    transaction.show(giftFragment);
                }
                break;
            default:
                break;
        }
        // Allows the commit even after the activity state has been saved, at the cost that this
        // change may be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }


    // 隐藏已添加的碎片
    private void hideFragments(FragmentTransaction transaction) {
        // Only fragments already created are hidden; a null field means that tab has never been
        // shown.
        if (myFragment != null) {
            transaction.hide(myFragment);
        }
        if (redBagFragment != null) {
            transaction.hide(redBagFragment);
        }
        if (redBagNoFragment != null) {
            transaction.hide(redBagNoFragment);
        }
        if (giftFragment != null) {
            transaction.hide(giftFragment);
        }
    }

    protected View findViewByName(View contentView, String name) {
        // Resolves the ID from its resource name at runtime through ResUtil and searches only
        // within contentView.
        int id = ResUtil.getId(this, name);
        return contentView.findViewById(id);
    }
}

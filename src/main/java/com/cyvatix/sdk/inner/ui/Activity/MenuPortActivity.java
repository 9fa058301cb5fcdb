/*
 * Shows the same three-tab SDK menu as a window anchored to the bottom, full width and four fifths
 * of the screen high, with a transparent background, dimming set to 0.5 and a window animation
 * style looked up by name. onCreate sizes the window and passes the inflated layout to initViews,
 * which collects the tab views into index-ordered lists and shows the default tab. Each click maps
 * a tab view to index 0, 1 or 2 and calls showTab. showTab highlights that index and, in one
 * transaction, hides every created fragment and adds or shows the chosen one, picking the middle
 * tab's fragment from the login state and the current server.
 */
package com.cyvatix.sdk.inner.ui.Activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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

public class MenuPortActivity extends FragmentActivity implements View.OnClickListener {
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
     * Label for tab 0; the next two labels belong to tabs 1 and 2, matching the three icons above.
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

    /**
     * Fetched once in onCreate; showTab reads its loginRequested flag on every visit to the middle
     * tab.
     */
    private SdkContext config;

    // 默认选项
    int selectedTab = 1;

    /**
     * Position i in this list and in tabTexts is tab i, so initViews must add views in tab order
     * 0, 1, 2 before showTab indexes them.
     */
    private ArrayList<ImageView> tabIcons = new ArrayList<>();
    private ArrayList<TextView> tabTexts = new ArrayList<>();

    @Override
    public void onClick(View v) {
        // A click on the close button keeps selectedTab, so after finish the current tab is still
        // passed to showTab, as for any unmatched view.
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

        final int layoutId = ResUtil.getLayoutId(this, "activity_menu_port");
        View contentView = View.inflate(this, layoutId, null);

        setContentView(contentView);

        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // The window animation style is looked up by resource name through ResUtil rather than set
        // as a transition on this activity.
        dialogWindow.setWindowAnimations(ResUtil.getStyleId(this, "anim_panel_up_from_bottom"));
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // 获取当前窗口的manager对象
        //用于获取宽和高
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // 获取默认显示
        Display display = windowManager.getDefaultDisplay();
        // 宽度占满，高度设置为屏幕高度的五分之四
        int height = display.getHeight();
        Logger.info("width:" + height);
        // Height is display height / 5 * 4 with integer division first, e.g. 1920 px gives 384 * 4
        // = 1536 px and 1999 px gives 399 * 4 = 1596 px; width fills the screen.
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, (height / 5 * 4));
        WindowManager.LayoutParams lp
                = dialogWindow.getAttributes();
        // Dim strength for content behind the window, between 0 (none) and 1 (fully dark).
        lp.dimAmount = 0.5f;
        dialogWindow.setAttributes(lp);

        // Must come after setContentView, since it looks up views in that layout and finishes by
        // showing the default tab.
        initViews(contentView);
    }

    private void initViews(View contentView) {
        // Every named view must exist in the layout, because listeners are attached to the results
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
        // The back-stack pop is only queued, since popBackStack is asynchronous, and does nothing
        // on an empty stack.
        fragmentManager = getSupportFragmentManager();
        //弹出返回栈顶部
        fragmentManager.popBackStack();
        // Clearing every tab before marking one keeps exactly one icon and label in the selected
        // state.
        for (int i = 0; i < tabIcons.size(); i++) {
            tabIcons.get(i).setSelected(false);
            tabTexts.get(i).setSelected(false);
        }

        // Only 0 to 2 are valid; another index throws IndexOutOfBoundsException here, ahead of the
        // switch.
        tabIcons.get(selectedTab).setSelected(true);
        tabTexts.get(selectedTab).setSelected(true);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // All created fragments are hidden and the chosen one added or shown within one
        // transaction, so only it stays visible.
        hideFragments(transaction);
        switch (selectedTab) {
            case 0:
                // Fragments are built and added on the first visit only; afterwards the same
                // instance is just shown again.
                if (myFragment == null) {
                    myFragment = new MyFragment();
                    transaction.add(ResUtil.getId(this, "rlt_container"), myFragment);
                } else {
                    transaction.show(myFragment);
                }
                break;
            case 1:
                // The red bag fragment needs both loginRequested and the current server ID listed
                // in the login result's activity servers; otherwise the no-activity fragment is
                // used.
                if (config.loginRequested) {
                    boolean inServerId = false;
                    String currentServerId = PlatformManager.getInstance().getSdkContext().extraData.getServerID();
                    String activityServers = PlatformManager.getInstance().getSdkContext().loginResult.getActivityServer();
                    try {
                        // Parses the activity-server text as a JSON array, e.g. ["3","7"] with
                        // current ID "3" sets inServerId; a parse failure is printed and leaves it
                        // false.
                        JSONArray arr = new JSONArray(activityServers);
                        for (int i = 0; i < arr.length(); i++) {
                            if (arr.getString(i).equals(currentServerId)) {
                                inServerId = true;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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
                            // 1 is passed for logged in but not listed, 0 below for not logged in;
                            // the instance is created once, so the first argument used stays for
                            // this activity's lifetime.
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
        // Commits even if the activity state was already saved, accepting that this change may be
        // lost on restore.
        transaction.commitAllowingStateLoss();
    }

    // 隐藏已添加的碎片
    private void hideFragments(FragmentTransaction transaction) {
        // Null fields are tabs never shown yet, so only created fragments are hidden.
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
        // Looks the ID up by resource name through ResUtil and searches only inside contentView.
        int id = ResUtil.getId(this, name);
        return contentView.findViewById(id);
    }
}

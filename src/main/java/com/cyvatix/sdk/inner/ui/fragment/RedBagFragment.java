/*
 * Shows the current role's rewards in two tabs of a NoScrollViewPager, level rewards and pay
 * rewards, plus rules and share dialogs. onCreateView takes the SdkContext and runs loadRewards,
 * which turns the getUserGain response into RewardItem lists. onViewCreated then finds the views,
 * and setupPages wraps those lists in adapters, so the load must come first. When loginResult's
 * pay bonus status is 0, the pay tab is hidden and the pay list gets no adapter.
 */
package com.cyvatix.sdk.inner.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvatix.sdk.inner.base.SdkContext;
import com.cyvatix.sdk.inner.log.Logger;
import com.cyvatix.sdk.inner.net.ApiResult;
import com.cyvatix.sdk.inner.utils.ResUtil;
import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.service.ActivityService;
import com.cyvatix.sdk.inner.session.RewardItem;
import com.cyvatix.sdk.inner.ui.adapter.LevelRedBagAdapter;
import com.cyvatix.sdk.inner.ui.adapter.LevelRedBagListAdapter;
import com.cyvatix.sdk.inner.ui.adapter.RedBagPagerAdapter;
import com.cyvatix.sdk.inner.ui.dialog.RulesDialog;
import com.cyvatix.sdk.inner.ui.dialog.ShareGameDialog;
import com.cyvatix.sdk.inner.ui.widget.CustomListView;
import com.cyvatix.sdk.inner.ui.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedBagFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private SdkContext session;
    private TextView roleNameText;
    private TextView levelText;
    private TextView levelBagTab;
    private TextView payBagTab;
    private NoScrollViewPager viewPager;
    private CustomListView levelList;
    private CustomListView payList;
    private Button rulesButton;
    private Button shareButton;
    private RulesDialog rulesDialog;
    private ShareGameDialog shareDialog;
    private ScrollView scrollView;
    /**
     * loadRewards fills these as new lists on each load, and setupPages passes them to the
     * adapters.
     */
    private List<RewardItem> levelRewards;
    private List<RewardItem> payRewards;

    // Adapter
    private LevelRedBagAdapter levelAdapter;
    private LevelRedBagListAdapter payAdapter;

    /**
     * Shows the role name and a combined level line; roleLV "35" and server "S1" give "35级  S1".
     */
    private void showRoleInfo() {
        String roleName = session.extraData.getRoleName();
        String roleLV = session.extraData.getRoleLV();
        String serverName = session.extraData.getServerName();

        roleNameText.setText(roleName);
        levelText.setText(roleLV + "级  " + serverName);
    }

    /**
     * Each page is a separate inflation of the same listview layout, so each has its own
     * lv_red_bag_list; page 0 holds level rewards and page 1 pay rewards, matching the indexes
     * used in onClick.
     */
    private void setupPages() {
        List<View> pages = new ArrayList<>(); // 页面
        List<View> tabList = new ArrayList<>(); // tab页列表
        View levelLayout = LayoutInflater.from(getActivity()).inflate(ResUtil.getLayoutId(getActivity(), "listview"), null);
        View payLayout = LayoutInflater.from(getActivity()).inflate(ResUtil.getLayoutId(getActivity(), "listview"), null);
        levelList = (CustomListView) levelLayout.findViewById(ResUtil.getId(getActivity(), "lv_red_bag_list"));
        payList = (CustomListView) payLayout.findViewById(ResUtil.getId(getActivity(), "lv_red_bag_list"));
        pages.add(levelLayout);
        tabList.add(levelBagTab);
        pages.add(payLayout);
        tabList.add(payBagTab);
        RedBagPagerAdapter pagerAdapter = new RedBagPagerAdapter(getActivity(), pages);
        viewPager.setAdapter(pagerAdapter);

        // The adapters wrap lists that loadRewards has already filled, so loadRewards must run
        // first.
        levelAdapter = new LevelRedBagAdapter(getActivity(), levelRewards);
        levelList.setAdapter(levelAdapter);
        payAdapter = new LevelRedBagListAdapter(getActivity(), payRewards);
        int status = session.loginResult.getPayBonusStatus();
        // A pay bonus status of 0 leaves the pay list without an adapter, matching the hidden pay
        // tab.
        if (status != 0) { // 开放
            payList.setAdapter(payAdapter);
        }
    }

    private void loadRewards() {
        // New empty lists are made before the request, so a failed parse or a non-1 code hands
        // setupPages empty lists rather than null.
        levelRewards = new ArrayList<>();
        payRewards = new ArrayList<>();
        ApiResult resultData = new ActivityService().getUserGain(session.extraData);
        Logger.debug("resultData GetUserGainService: 1" + resultData);
        try {
            int code = resultData.state.getInt("code");
            resultData.state.getString("msg");
            if (code == 1) {
                // Both arrays are fetched before either loop, so a missing one stops parsing
                // before any item is added.
                JSONArray payContent = resultData.data.getJSONArray("pay");
                JSONArray levelContent = resultData.data.getJSONArray("level");
                for (int i = 0; i < levelContent.length(); i++) {
                    RewardItem levelItem = new RewardItem();
                    JSONObject itemJSON = levelContent.getJSONObject(i);
                    int rewardId = itemJSON.getInt("rewardId");
                    int gainState = itemJSON.getInt("gainState");
                    int levelDay = itemJSON.getInt("levelRoleDay");
                    int level = itemJSON.getInt("level");
                    String levelMoney = itemJSON.getString("levelAward");
                    String levelBackUp = itemJSON.getString("levelBackUp");
                    if (levelBackUp.equals("")) {
                        // E.g. levelRoleDay 7, level 30 and levelAward "5" give
                        // "创角7天内等级达到30级，奖励5元"; a non-empty levelBackUp is added in parentheses.
                        levelItem.setContent("创角" + levelDay + "天内等级达到" + level + "级，奖励" + levelMoney + "元");
                    } else {
                        levelItem.setContent("创角" + levelDay + "天内等级达到" + level + "级，奖励" + levelMoney + "元(" + levelBackUp + ")");
                    }
                    levelItem.setRewardId(rewardId); // 设置id
                    levelItem.setAward(levelMoney);
                    levelItem.setGainState(gainState);
                    // Level items get type 3, the new-player item 1 and pay items 2.
                    levelItem.setType(3);
                    levelRewards.add(levelItem);
                }
                // 处理新手红包
                int isNew = resultData.data.getInt("new");
                RewardItem newRewardItem = new RewardItem();
                newRewardItem.setType(1);
                newRewardItem.setGainState(isNew);
                String newBonus = PlatformManager.getInstance().getSdkContext().loginResult.getNewBonus();
                newRewardItem.setAward(newBonus);
                newRewardItem.setContent(PlatformManager.getInstance().getSdkContext().loginResult.getNewBounsContent());
                // With new == 1 the item goes last, otherwise first: level items [A, B] with new 0
                // become [N, A, B].
                if (isNew == 1)
                    levelRewards.add(newRewardItem);
                else
                    levelRewards.add(0, newRewardItem); // 放到第一位
                // 创建返现
                for (int i = 0; i < payContent.length(); i++) {
                    RewardItem payItem = new RewardItem();
                    JSONObject itemJson = payContent.getJSONObject(i);
                    int rewardId = itemJson.getInt("rewardId");
                    int gainState = itemJson.getInt("gainState");
                    String payMoney = itemJson.getString("payAward");
                    String payBackUp = itemJson.getString("payBackUp");
                    int payRoleDay = itemJson.getInt("payRoleDay");
                    int payAmount = itemJson.getInt("pay");
                    if (payBackUp.equals("")) {
                        // E.g. payRoleDay 3, pay 100 and payAward "10" give "创角3日内累充100元，返还10元",
                        // with payBackUp added in parentheses when it is non-empty.
                        payItem.setContent("创角" + payRoleDay + "日内累充" + payAmount + "元，返还" + payMoney + "元");
                    } else {
                        payItem.setContent("创角" + payRoleDay + "日内累充" + payAmount + "元，返还" + payMoney + "元(" + payBackUp + ")");
                    }
                    payItem.setRewardId(rewardId); // 设置id
                    // Pay items carry their amount through setPayAward, while level items use
                    // setAward.
                    payItem.setPayAward(payMoney);
                    payItem.setType(2);
                    payItem.setGainState(gainState);
                    payRewards.add(payItem);
                }
            }
        } catch (JSONException e) {
            // After a JSONException, the items parsed so far stay in the lists.
            e.printStackTrace();
        }
    }


    protected View findView(View rootView, String name) {
        return rootView.findViewById(ResUtil.getId(getActivity(), name));
    }

    @Override
    public void onClick(View v) {
        // Dialogs are created on first click and reused; each tab marks itself selected and moves
        // the pager to its page.
        if (v == rulesButton) {
            if (rulesDialog == null) {
                rulesDialog = new RulesDialog(getActivity());
            }
            rulesDialog.show();
        } else if (v == shareButton) {
            if (shareDialog == null) {
                shareDialog = new ShareGameDialog(getActivity());
            }
            shareDialog.show();
        } else if (v == levelBagTab) {
            levelBagTab.setSelected(true);
            payBagTab.setSelected(false);
            viewPager.setCurrentItem(0);
        } else if (v == payBagTab) {
            levelBagTab.setSelected(false);
            payBagTab.setSelected(true);
            viewPager.setCurrentItem(1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // session is set here because loadRewards and onViewCreated read it; loadRewards runs
        // before the view exists so the lists are ready for setupPages.
        session = PlatformManager.getInstance().getSdkContext();
        rootView = inflater.inflate(ResUtil.getLayoutId(getActivity(), "fragment_red_bag"), container, false);
        loadRewards();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.debug("redBagFragment hidden:" + hidden);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollView = (ScrollView) this.findView(view, "scrollView");
        // Scrolls the outer view back to the top each time the view is created.
        scrollView.smoothScrollTo(0, 0);
        roleNameText = (TextView) findView(view, "tv_game_name");
        levelText = (TextView) findView(view, "tv_game_level");
        viewPager = (NoScrollViewPager) findView(view, "viewPager");
        levelBagTab = (TextView) findView(view, "tv_level_bag");
        payBagTab = (TextView) findView(view, "tv_pay_bag");
        if (session.loginResult.getPayBonusStatus() == 0) {
            // 不显示返利
            payBagTab.setVisibility(View.GONE);
        }
        levelBagTab.setOnClickListener(this);
        payBagTab.setOnClickListener(this);
        // The level tab starts selected, matching page 0 in onClick's mapping.
        levelBagTab.setSelected(true);
        rulesButton = (Button) findView(view, "btn_act_rules");
        shareButton = (Button) findView(view, "btn_share_game");
        rulesButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // setupPages needs viewPager and the tabs found above, and showRoleInfo needs the two text
        // views.
        this.setupPages();
        this.showRoleInfo();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

}

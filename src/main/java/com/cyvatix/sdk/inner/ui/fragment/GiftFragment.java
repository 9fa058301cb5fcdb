/*
 * Shows a paged list of gifts and a control that copies a fixed text. onViewCreated loads the
 * first page through ActivityService, then builds a GiftAdapter over the gifts list. A scroll
 * listener loads further pages when the last row shows and PageTracker reports pages left. The
 * copy control puts the text on the clipboard, then opens the package checked by
 * isWechatInstalled, or shows a toast if that package is absent.
 */
package com.cyvatix.sdk.inner.ui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvatix.sdk.inner.net.ApiResult;
import com.cyvatix.sdk.inner.log.Logger;
import com.cyvatix.sdk.inner.utils.ResUtil;
import com.cyvatix.sdk.inner.service.ActivityService;
import com.cyvatix.sdk.inner.session.GiftInfo;
import com.cyvatix.sdk.inner.session.PageTracker;
import com.cyvatix.sdk.inner.ui.adapter.GiftAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private ListView giftList;
    /**
     * loadGifts appends each page's gifts here, and setupGiftList passes this same list to the
     * GiftAdapter.
     */
    private List<GiftInfo> gifts = new ArrayList<>();
    private GiftInfo currentGift;
    /**
     * Holds the page to request next and the total page count; loadGifts updates both, and the
     * scroll listener compares them.
     */
    private PageTracker pageTracker = new PageTracker();
    private GiftAdapter giftAdapter;
    private TextView copyButton;

    /**
     * 加载礼包
     */
    private void loadGifts() {
        // Requests the page the tracker points at; the state code is read but does not gate the
        // parsing below.
        ApiResult resultData = new ActivityService().getGiftList(pageTracker.getPage());
        Logger.debug("GiftList resultData:" + resultData);
        try {
            resultData.state.getInt("code");
            int count = resultData.data.getInt("count");
            // Ten gifts per page: a count of 25 gives ceil(2.5) = 3 pages, and a count of 0 gives
            // 0 pages, so no more loads follow.
            pageTracker.setTotalPage((int) Math.ceil(count / 10.0)); // 更新总页数
            JSONArray jsonArray = resultData.data.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                currentGift = new GiftInfo();
                currentGift.setId(jsonObject.getInt("gId"));
                currentGift.setGiftName(jsonObject.getString("giftName"));
                currentGift.setGiftDetail(jsonObject.getString("giftDetail"));
                gifts.add(currentGift);
            }
            // Advanced only after the whole page parses; after a JSONException the same page is
            // requested again, and gifts parsed before the failure stay in the list.
            pageTracker.nextPage(); // 更新当前页
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断微信客户端是否安装
     */
    private static boolean isWechatInstalled(Context context) {
        // Scans every installed package for an exact name match; a null list yields false.
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo packageInfo = packageInfos.get(i);
                if (packageInfo.packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void setupGiftList() {
        giftAdapter = new GiftAdapter(getActivity(), gifts);
        giftList.setAdapter(giftAdapter);
        giftList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last row is visible when the first visible index plus the visible count
                // reaches the total, e.g. 5 + 5 == 10; totalItemCount > 0 keeps an empty list from
                // counting as the bottom.
                boolean isTouchedToBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
                if (totalItemCount > 0 && isTouchedToBottom) {
                    if (pageTracker.getPage() < pageTracker.getTotalPage()) {
                        // 未到底页，再次加载
                        loadGifts();
                        giftAdapter.addGifts(null);
                    }
                }
            }
        });
    }

    protected View findView(View rootView, String name) {
        return rootView.findViewById(ResUtil.getId(getActivity(), name));
    }

    @Override
    public void onClick(View v) {
        if (v == copyButton) {
            // 把内容复制到剪切板
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // The text is copied before the package check, so it is on the clipboard even when the
            // other app is missing.
            ClipData clip = ClipData.newPlainText("simple text", "example_account");
            clipboard.setPrimaryClip(clip);
            if (isWechatInstalled(getActivity())) {
                // Explicit launcher intent to the checked package; FLAG_ACTIVITY_NEW_TASK starts
                // it in its own task.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cn);
                getActivity().startActivity(intent);
            } else {
                Toast.makeText(getActivity(), "请安装微信客户端", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(ResUtil.getLayoutId(getActivity(), "fragment_gift"), container, false);
        giftList = (ListView) rootView.findViewById(ResUtil.getId(getActivity(), "lt_gift_list"));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        copyButton = (TextView) findView(view, "tv_copy");
        copyButton.setOnClickListener(this);
        // 加载礼包
        loadGifts();
        setupGiftList();
    }
}

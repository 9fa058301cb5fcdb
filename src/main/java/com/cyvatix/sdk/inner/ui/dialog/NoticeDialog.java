/*
 * Builds the notice dialog's layout in code. onCreate turns the ratio constants into pixel sizes
 * from screenWidth and screenHeight, using the Wide set when OrientationConfig.orientation is 0.
 * buildContent then assembles a white rounded panel holding a scrolling column, which has a header
 * icon and a WebView with the first notice from NoticeDatabase, and a confirm button above a
 * centred check image at the bottom. Tapping the check image toggles checked. The button writes
 * that choice to the database, closes it and asks ControlUI to dismiss the notice. Back presses
 * and outside touches are ignored.
 */
package com.cyvatix.sdk.inner.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.cyvatix.sdk.inner.platform.ControlUI;
import com.cyvatix.sdk.inner.ui.BaseDialog;
import com.cyvatix.sdk.inner.ui.OrientationConfig;
import com.cyvatix.sdk.inner.ui.uiUtils;
import com.cyvatix.sdk.inner.utils.db.NoticeDatabase;

/*
 * 公告确认弹窗
 */
public class NoticeDialog extends BaseDialog implements View.OnClickListener {

    /**
     * All ratios are fractions of screenWidth or screenHeight as used in onCreate. Names ending
     * in Wide are for orientation 0.
     */
    private final float headerRatio = 0.265f;
    private final float bodyRatio = 0.400f;
    /**
     * Height of the scroll area, e.g. a portrait height of 1920 × 0.759 = 1457.28, stored as 1457.
     */
    private final float scrollHeightRatio = 0.759f;
    private final float scrollHeightRatioWide = 0.741f;

    /**
     * Icon height as a fraction of icon width, used in both orientations; a width of 200 gives
     * 152.2, stored as 152.
     */
    private final float iconAspectRatio = 0.761f;
    private final float iconRatio = 0.199f;
    private final float iconRatioWide = 0.179f;

    private final float sidePaddingRatio = 0.03f;
    private final float sidePaddingRatioWide = 0.05f;
    private final float topPaddingRatio = 0.055f;
    private final float topPaddingRatioWide = 0.049f;
    private final float buttonMarginRatio = 0.027f;
    private final float buttonMarginRatioWide = 0.030f;
    /**
     * Button width is taken from screenWidth and button height from screenHeight. A 1080 × 1920
     * portrait screen gives 1080 × 0.487 = 525.96, stored as 525, and a height of 192.
     */
    private final float buttonWidthRatio = 0.487f;
    private final float buttonHeightRatio = 0.100f;
    private final float buttonWidthRatioWide = 0.337f;
    private final float buttonHeightRatioWide = 0.137f;

    private final float checkBottomRatio = 0.038f;
    private final float checkBottomRatioWide = 0.033f;
    private final float checkHeightRatio = 0.028f;
    private final float checkHeightRatioWide = 0.039f;
    private final float checkAspectRatio = 8.66f;

    /**
     * Pixel sizes set by onCreate. buildContent and buildButton read them, so they must be set
     * before setContentView runs.
     */
    private int iconWidth;
    private int iconHeight;

    private int sidePadding;
    private int topPadding;
    private int buttonMargin;
    private int buttonWidth;
    private int buttonHeight;

    private int checkWidth;
    private int checkHeight;

    private int scrollHeight;

    private int checkBottomMargin;

    public NoticeDialog(Context context) {
        this(TYPE.NOTICE, context);
    }

    /**
     * The type argument is not used; BaseDialog always receives TYPE.NOTICE.
     */
    public NoticeDialog(TYPE type, Context context) {
        super(TYPE.NOTICE, context);
    }

    /**
     * All views are built on dialogContext. The context parameter goes only to uiUtils.initLayout.
     * This also opens the notice database, which stays open until the confirm button is pressed.
     */
    private View buildContent(Context context) {

        uiUtils.initLayout(uiUtils.LAYOUT.NOTICE, context);

        // build content view
        RelativeLayout layout = new RelativeLayout(dialogContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);
        // Clickable, so touches on empty parts of the panel are taken by the panel itself.
        layout.setClickable(true);

        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(Color.WHITE);
        backgroundDrawable.setCornerRadius(12.0f);
        layout.setBackground(backgroundDrawable);

        ScrollView scroll = new ScrollView(dialogContext);
        // Fixed height of scrollHeight; the header and notice content scroll inside it.
        RelativeLayout.LayoutParams slayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                scrollHeight);
        scroll.setLayoutParams(slayoutParams);
        scroll.setVerticalScrollBarEnabled(false);
        scroll.setFocusableInTouchMode(true);

        LinearLayout linearLayout = new LinearLayout(dialogContext);
        LinearLayout.LayoutParams llayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(llayoutParams);

        // header layout
        RelativeLayout header = new RelativeLayout(dialogContext);
        // Header height is 26.5% of screenHeight, e.g. 1920 × 0.265 = 508.8, stored as 508.
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (screenHeight * headerRatio));

        //icon
        ImageView logo = new ImageView(dialogContext);
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(iconWidth, iconHeight);

        logoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        logo.setImageBitmap(OrientationConfig.getBitmaps().get("qiqu_notice"));
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);

        WebView webView = new WebView(dialogContext);
        webView.setPadding(sidePadding, 0, sidePadding, 0);
        noticeDatabase = NoticeDatabase.getInstance(dialogContext);
        noticeDatabase.open();
        // Only the first stored notice is shown, so the database must hold at least one notice
        // when the dialog is created, or get(0) throws.
        String webContent = noticeDatabase.getNotices().get(0).getContent();
        webView.loadDataWithBaseURL(null, webContent, "text/html", "utf-8", null);

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);//支持js
        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        webParams.setMargins(sidePadding, 0, sidePadding, 0);

        Button button = buildButton();

        checkBox = new ImageView(dialogContext);
        // The fixed ids 1 and 2 let buildButton place the button above the check image, and let
        // onClick tell the two apart by getId.
        checkBox.setId(checkBoxId);
        RelativeLayout.LayoutParams checkParams = new RelativeLayout.LayoutParams(
                checkWidth, checkHeight);
        checkParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        checkParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        checkParams.setMargins(0, 0, 0, checkBottomMargin);
        checkBox.setLayoutParams(checkParams);
        checkBox.setScaleType(ImageView.ScaleType.FIT_CENTER);
        checkedBitmap = OrientationConfig.getBitmaps().get("qiqu_cb_checked");
        uncheckedBitmap = OrientationConfig.getBitmaps().get("qiqu_cb_unchecked");

        // Starts with the checked image, matching the initial value true of checked.
        checkBox.setImageBitmap(checkedBitmap);
        checkBox.setClickable(true);

        header.addView(logo, logoParams);


        linearLayout.addView(header, headerParams);
        linearLayout.addView(webView, webParams);

        layout.addView(checkBox, checkParams);

        // The button brings the RelativeLayout params set in buildButton, so it sits centred above
        // the check image.
        layout.addView(button);
        scroll.addView(linearLayout);
        // Added last and with no position rules, so it sits at the top and draws over the button
        // and check image wherever they overlap.
        layout.addView(scroll);


        checkBox.setOnClickListener(this);
        return layout;
    }

    private ImageView checkBox;
    private Bitmap checkedBitmap;
    private Bitmap uncheckedBitmap;
    private NoticeDatabase noticeDatabase;
    @IdRes
    int buttonId = 1;
    @IdRes
    int checkBoxId = 2;

    /**
     * build confirm button
     */
    private Button buildButton() {
        Button button = new Button(dialogContext);
        button.setText("我知道了");
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        button.setTextColor(Color.WHITE);

        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                buttonWidth, buttonHeight);


        button.setId(buttonId);

        // ABOVE finds checkBoxId among siblings in the same RelativeLayout, so the check image
        // must be added to that layout, as buildContent does.
        buttonParams.addRule(RelativeLayout.ABOVE, checkBoxId);
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(0xFFFEA501);
        // The stroke is 1 dp converted to pixels, while the corner radius is 10 raw pixels.
        drawable.setStroke(uiUtils.dp2px(1), 0xFFC9C9C9);
        drawable.setCornerRadius(10.0f);
        button.setBackground(drawable);
        // Left and right margins are sidePadding, top is topPadding, and the bottom margin
        // buttonMargin separates the button from the check image.
        buttonParams.setMargins(sidePadding, topPadding, sidePadding, buttonMargin);
        button.setLayoutParams(buttonParams);
        button.setOnClickListener(this);
        return button;
    }

    /**
     * Public and writable; it starts true to match the checked image set in buildContent.
     */
    public boolean checked = true;

    public boolean isChecked() {
        return checked;
    }
    @Override
    public void onClick(View v) {
        // A tap on the check image flips checked and swaps the bitmap so the image matches the
        // value.
        if (v.getId() == checkBoxId) {
            if (isChecked()) {
                checked = false;
                checkBox.setImageBitmap(uncheckedBitmap);
            } else {
                checked = true;
                checkBox.setImageBitmap(checkedBitmap);
            }
        }
        // When checked, status "0" is written to record 1; when unchecked, status "1".
        if (v.getId() == buttonId) {
            if (isChecked()) {
                noticeDatabase.updateStatus(1L, "0");
            } else {
                noticeDatabase.updateStatus(1L, "1");
            }
            // This is the only place in the class where the database is closed; it happens before
            // ControlUI dismisses the notice.
            noticeDatabase.close();
            ControlUI.getInstance().dismissNotice();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With a height of 1080 in orientation 0, checkHeight = 1080 × 0.039 = 42.12, stored as 42,
        // and checkWidth = 42 × 8.66 = 363.72, stored as 363.
        if (OrientationConfig.orientation == 0) {
            // Wide ratios. With a width of 1920, iconWidth = 1920 × 0.179 = 343.68, stored as 343,
            // and iconHeight = 343 × 0.761 = 261.02, stored as 261.
            iconWidth = (int) (screenWidth * iconRatioWide);
            iconHeight = (int) (iconWidth * iconAspectRatio);
            sidePadding = (int) (screenWidth * sidePaddingRatioWide);
            topPadding = (int) (screenHeight * topPaddingRatioWide);
            buttonWidth = (int) (screenWidth * buttonWidthRatioWide);
            buttonHeight = (int) (screenHeight * buttonHeightRatioWide);
            buttonMargin = (int) (screenHeight * buttonMarginRatioWide);
            checkBottomMargin = (int) (screenHeight * checkBottomRatioWide);
            checkHeight = (int) (screenHeight * checkHeightRatioWide);
            checkWidth = (int) (checkHeight * checkAspectRatio);
            scrollHeight = (int) (screenHeight * scrollHeightRatioWide);
        } else {
            // With a portrait width of 1080, iconWidth = 1080 × 0.199 = 214.92, stored as 214, and
            // iconHeight = 214 × 0.761 = 162.85, stored as 162.
            iconWidth = (int) (screenWidth * iconRatio);
            iconHeight = (int) (iconWidth * iconAspectRatio);
            sidePadding = (int) (screenWidth * sidePaddingRatio);
            topPadding = (int) (screenHeight * topPaddingRatio);
            buttonWidth = (int) (screenWidth * buttonWidthRatio);
            buttonHeight = (int) (screenHeight * buttonHeightRatio);
            buttonMargin = (int) (screenHeight * buttonMarginRatio);
            checkBottomMargin = (int) (screenHeight * checkBottomRatio);
            // A height of 1920 gives 1920 × 0.028 = 53.76, stored as 53, and a width of
            // 53 × 8.66 = 458.98, stored as 458.
            checkHeight = (int) (screenHeight * checkHeightRatio);
            checkWidth = (int) (checkHeight * checkAspectRatio);
            scrollHeight = (int) (screenHeight * scrollHeightRatio);
        }
        // Runs after the sizes are set, because buildContent and buildButton read them.
        setContentView(buildContent(dialogContext), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Back presses and outside touches do not close it; in this class it closes through the
        // confirm button's handler.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

}

/*
 * A 40 by 40 dp image view bound to one MenuItem, which it keeps for later lookup.
 */
package com.cyvatix.sdk.inner.ui.floatmenu;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvatix.sdk.inner.ui.uiUtils;
import com.cyvatix.sdk.inner.utils.LayoutUtils;

import java.util.Locale;

/**
 * Icon of one menu item: the qiqu_menu_&lt;type&gt; image.
 */
public class MenuItemView extends ImageView {

    private final MenuItem menuItem;

    public MenuItemView(Activity activity, MenuItem menuItem) {
        super(activity);
        this.menuItem = menuItem;
        setLayoutParams(new LinearLayout.LayoutParams(LayoutUtils.dip2px(40, activity), LayoutUtils.dip2px(40, activity)));
        setScaleType(ScaleType.FIT_CENTER);
        // For TYPE.GIFT the name is qiqu_menu_gift; Locale.ROOT keeps the lower-casing the same
        // whatever the device language is.
        setImageBitmap(uiUtils.getBitmap("qiqu_menu_" + menuItem.getType().name().toLowerCase(Locale.ROOT)));
    }

    public MenuItem getMenuItem() {
        return menuItem;
    }
}

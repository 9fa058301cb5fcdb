/*
 * Immutable pair of a menu entry kind and the click listener it runs.
 */
package com.cyvatix.sdk.inner.ui.floatmenu;

import android.view.View;

/**
 * One entry of the float menu strip.
 */
public class MenuItem {

    /**
     * The constant names, lower-cased, form the icon image names used by MenuItemView, so renaming
     * one changes which image is loaded.
     */
    public enum TYPE {
        USER, GAME, NEWS, GIFT, BBS, SERVICE
    }

    private final TYPE type;
    private final View.OnClickListener listener;

    public MenuItem(TYPE type, View.OnClickListener listener) {
        this.type = type;
        this.listener = listener;
    }

    public TYPE getType() {
        return type;
    }

    public View.OnClickListener getListener() {
        return listener;
    }
}

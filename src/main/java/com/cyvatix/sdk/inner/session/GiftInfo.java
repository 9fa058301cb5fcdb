/*
 * Plain holder for one gift entry: its numeric id, its name and its detail text, each with a
 * getter and a setter and no checks.
 */
package com.cyvatix.sdk.inner.session;

/**
 * One gift of the gift list.
 */
public class GiftInfo {

    private int id;
    private String giftName;
    private String giftDetail;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftDetail() {
        return giftDetail;
    }

    public void setGiftDetail(String giftDetail) {
        this.giftDetail = giftDetail;
    }
}

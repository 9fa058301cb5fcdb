/*
 * Plain record that NoticeDatabase maps to one row of the notice table.
 */
package com.cyvatix.sdk.inner.utils.db;

/**
 * One stored notice: the server's notice id, its HTML content and status ("1" once the player
 * chose not to see it again).
 */
public class Notice {

    private String id;
    private String content;
    /**
     * Starts as "0", so a new notice is stored as not hidden unless its status is set first.
     */
    private String status = "0";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

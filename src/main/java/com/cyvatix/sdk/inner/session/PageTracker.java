/*
 * Mutable paging counter with a forward-only page index and a page total that can be set.
 */
package com.cyvatix.sdk.inner.session;

/**
 * Paging state of a list: the page to request next, from 0, and the total number of pages.
 */
public class PageTracker {

    private int page = 0;
    private int totalPage = 0;

    public int getPage() {
        return page;
    }

    /**
     * Only moves forward; nothing here compares page with totalPage or resets it, so callers must
     * check the bound.
     */
    public void nextPage() {
        page++;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}

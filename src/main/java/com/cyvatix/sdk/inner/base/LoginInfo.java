/*
 * Pairs one saved account with its password and a reminder flag. The account is fixed once the
 * object is built, while the password and the flag have setters.
 */
package com.cyvatix.sdk.inner.base;

/**
 * One saved account: u is the account, p its password for auto-login. tip stays true until the
 * player picks "don't remind again" on the binding tip page.
 */
public class LoginInfo {

    private String u;
    private String p;
    /**
     * Defaults to true for every new entry.
     */
    private boolean tip = true;

    public LoginInfo(String u, String p) {
        this.u = u;
        this.p = p;
    }

    public String getU() {
        return u;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public boolean isTip() {
        return tip;
    }

    public void setTip(boolean tip) {
        this.tip = tip;
    }
}

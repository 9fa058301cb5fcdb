/*
 * Keeps session display and login values in one shared instance, reached through getInstance() or
 * the public instance field. Setters overwrite fields with no locking, so nothing here makes a
 * value written on one thread visible to another.
 */
package com.cyvatix.sdk.inner.session;

public class SessionState {

    private float density;
    private int orientation;
    private String token;
    private int loginType;
    private String uid;
    private String channel;

    /**
     * Built when the class initializes, so getInstance() returns this same object on every call.
     */
    public static final SessionState instance=new SessionState();

    /**
     * Starts false explicitly. The other fields take defaults: 0 for density, orientation and
     * loginType, and null for token, uid and channel.
     */
    private boolean debug=false;

    public static SessionState getInstance() {
        return instance;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getChannel() {
        return channel;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public float getDensity() {
        return density;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public int getLoginType() {
        return loginType;
    }

    public boolean isDebug() {
        return debug;
    }

}

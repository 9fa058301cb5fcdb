/*
 * Holds the values that describe one login outcome as plain mutable fields. Each field has one
 * getter and one setter that return and store it exactly as given, with no validation or
 * defaulting. Nothing ties the fields to each other, so callers must keep related values
 * consistent themselves, such as a flag and its matching text. No equals, hashCode or toString is
 * declared, so two results with the same values still compare unequal unless they are the same
 * object.
 */
package com.cyvatix.sdk.inner.base;

public class LoginResult {

    /**
     * The three is-prefixed fields (isOldUser, isAdult, isEnd) lose that prefix in their setters,
     * as in setOldUser, setAdult and setEnd. Under JavaBeans naming their properties are therefore
     * oldUser, adult and end, and any tool that maps keys to properties by name sees those names,
     * not the field names.
     */
    private boolean isOldUser;
    private boolean isAdult;
    private boolean isEnd;      //boolean
    /**
     * A primitive long, so a result never given a value reports 0 rather than null, and callers
     * cannot tell an unset value from a real zero.
     */
    private long reTime;        //long
    private boolean trueName;   //boolean
    private boolean trueNameSwitch;     //boolean
    private boolean bindWechat;         //boolean

    /**
     * String fields start null until set, unlike the primitive fields, which start at false or 0.
     * A freshly built result returns null from getUsername(), false from isAdult() and 0 from
     * getWithdraw().
     */
    private String rule;
    private String sessionId;
    private String uuid;
    private String username;
    private String nickname;

    private String levelBonus;
    private String newBonus;
    private String newBackUp;
    private String newBounsContent;
    private String code;
    private String bonus;
    private String extension;
    private String quota;
    private String activityTime;
    private String activityServer;
    private String mobile;
    private String payBonus;
    /**
     * withdraw, isBindMobile, redBagStatus and payBonusStatus are plain ints. Their setters accept
     * any value, and nothing here limits them to a range or to 0 and 1.
     */
    private int withdraw;
    /**
     * Held as an int and read through getIsBindMobile(), while SdkContext keeps a boolean field of
     * the same name. Any conversion between the two happens outside this class.
     */
    private int isBindMobile;

    private int redBagStatus;

    private int payBonusStatus;

    private String trueNameType;
    private String shareLink;
    private String activityId;

    public String getActivityId() {
        return activityId;
    }

    public String getActivityServer() {
        return activityServer;
    }

    public String getActivityTime() {
        return activityTime;
    }

    public String getBonus() {
        return bonus;
    }

    public String getCode() {
        return code;
    }

    public String getExtension() {
        return extension;
    }

    public int getIsBindMobile() {
        return isBindMobile;
    }

    public String getLevelBonus() {
        return levelBonus;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNewBackUp() {
        return newBackUp;
    }

    public String getNewBonus() {
        return newBonus;
    }

    public String getNewBounsContent() {
        return newBounsContent;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPayBonus() {
        return payBonus;
    }

    public int getPayBonusStatus() {
        return payBonusStatus;
    }

    public String getQuota() {
        return quota;
    }

    public long getReTime() {
        return this.reTime;
    }

    public int getRedBagStatus() {
        return redBagStatus;
    }

    public String getRule() {
        return rule;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getTrueNameType() {
        return trueNameType;
    }

    public String getUsername() {
        return username;
    }

    public String getUuid() {
        return uuid;
    }

    public int getWithdraw() {
        return withdraw;
    }

    public boolean isAdult() {
        return isAdult;
    }

    public boolean isBindWechat() {
        return bindWechat;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public boolean isOldUser() {
        return isOldUser;
    }

    public boolean isTrueName() {
        return trueName;
    }

    public boolean isTrueNameSwitch() {
        return trueNameSwitch;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setActivityServer(String activityServer) {
        this.activityServer = activityServer;
    }

    public void setActivityTime(String activityTime) {
        this.activityTime = activityTime;
    }

    /**
     * Assigns without this. because the parameter name adult differs from the field name isAdult.
     * setEnd and setOldUser rely on the same difference.
     */
    public void setAdult(boolean adult) {
        isAdult = adult;
    }

    public void setBindWechat(boolean bindWechat) {
        this.bindWechat = bindWechat;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEnd(boolean end) {
        isEnd = end;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setIsBindMobile(int isBindMobile) {
        this.isBindMobile = isBindMobile;
    }

    public void setLevelBonus(String levelBonus) {
        this.levelBonus = levelBonus;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNewBackUp(String newBackUp) {
        this.newBackUp = newBackUp;
    }

    public void setNewBonus(String newBonus) {
        this.newBonus = newBonus;
    }

    public void setNewBounsContent(String newBounsContent) {
        this.newBounsContent = newBounsContent;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOldUser(boolean oldUser) {
        isOldUser = oldUser;
    }

    public void setPayBonus(String payBonus) {
        this.payBonus = payBonus;
    }

    public void setPayBonusStatus(int payBonusStatus) {
        this.payBonusStatus = payBonusStatus;
    }

    public void setQuota(String quota) {
        this.quota = quota;
    }

    public void setReTime(long reTime) {
        this.reTime = reTime;
    }

    public void setRedBagStatus(int redBagStatus) {
        this.redBagStatus = redBagStatus;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public void setTrueName(boolean trueName) {
        this.trueName = trueName;
    }

    public void setTrueNameSwitch(boolean trueNameSwitch) {
        this.trueNameSwitch = trueNameSwitch;
    }

    public void setTrueNameType(String trueNameType) {
        this.trueNameType = trueNameType;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setWithdraw(int withdraw) {
        this.withdraw = withdraw;
    }
}

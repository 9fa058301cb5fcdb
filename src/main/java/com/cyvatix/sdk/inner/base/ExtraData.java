/*
 * Holds the role the game enters as plain string fields, all null until set, and
 * PlatformManager.setExtraData stores the whole object in the SdkContext. Every value is a string,
 * level and creation time included, so the caller formats numbers itself, as the example game does
 * with the level "12" and a time in seconds.
 */
package com.cyvatix.sdk.inner.base;

/**
 * The game's role, handed in by the game through PlatformManager.setExtraData.
 */
public class ExtraData {

    /**
     * In the example game, uid and userName are copied from the LoginResult, which ties the role
     * to the account that is logged in.
     */
    private String uid;
    private String userName;
    private String roleID;
    private String roleCTime;
    private String roleName;
    private String serverID;
    private String serverName;
    private String roleLV;
    /**
     * No setter checks its value, so an empty or null string is kept as given.
     */
    private String extendstr;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(String roleCTime) {
        this.roleCTime = roleCTime;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleLV() {
        return roleLV;
    }

    public void setRoleLV(String roleLV) {
        this.roleLV = roleLV;
    }

    public String getExtendstr() {
        return extendstr;
    }

    public void setExtendstr(String extendstr) {
        this.extendstr = extendstr;
    }
}

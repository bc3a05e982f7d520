package com.caltanix.sdk.support.smarthelp.info;

public class GameInfo {
    public String roleId;
    public String userName;
    public String serverId;
    public String vipLevel;
    public String level;
    public boolean isPaidUser;
    public String language;
}

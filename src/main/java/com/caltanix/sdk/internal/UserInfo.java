package com.caltanix.sdk.internal;

public class UserInfo {
    private final String gameUserId;
    private final String gameUserName;
    private final String gameServerId;
    private final String vipLevel;
    private final String level;
    private final boolean paidUser;

    public UserInfo(String gameUserId, String gameUserName, String gameServerId, String vipLevel, String level, boolean paidUser) {
        this.gameUserId = gameUserId;
        this.gameUserName = gameUserName;
        this.gameServerId = gameServerId;
        this.vipLevel = vipLevel;
        this.level = level;
        this.paidUser = paidUser;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public String getGameUserName() {
        return gameUserName;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public String getLevel() {
        return level;
    }

    public boolean isPaidUser() {
        return paidUser;
    }
}

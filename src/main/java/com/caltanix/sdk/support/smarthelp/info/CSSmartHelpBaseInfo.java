package com.caltanix.sdk.support.smarthelp.info;

public class CSSmartHelpBaseInfo {
    public String backgroundColor;
}

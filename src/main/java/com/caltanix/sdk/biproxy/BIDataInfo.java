package com.caltanix.sdk.biproxy;

public class BIDataInfo {
    public String biAppId;
    public String biAppKey;
    public String biDataVersion;
    public String biServerUrl;
}

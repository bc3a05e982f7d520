package com.caltanix.sdk.support.smarthelp.info;

public class DeviceInfo {
    public String brand;
    public String model;
    public String os_version;
    public String platform;
    public String network_type;
    public String system_lanauage;
    public String carrier;
    public String battert_status;
    public String battery_level;
    public String total_disk_space;
    public String free_disk_space;
}

/*
 * Holds app, device, game, BI and user identifiers as public string fields, all null until
 * assigned.
 */
package com.caltanix.sdk.support.smarthelp.info;

public class SDKInfo {
    public String app_name;
    public String app_version;
    public String bundle_id;
    public String sdk_version;
    public String device_id;
    public String os;
    public String sdk_distinct_id;

    public String game_key;
    public String game_id;
    public String environment;

    public String bi_app_key;
    public String bi_app_id;
    public String bi_serverurl;
    public String bi_data_version;

    public String fpid;

}

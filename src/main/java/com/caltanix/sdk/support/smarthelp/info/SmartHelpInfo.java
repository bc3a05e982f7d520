/*
 * Groups game, device and SDK details into one public-field container.
 */
package com.caltanix.sdk.support.smarthelp.info;

import com.caltanix.sdk.proguardkeep.Proguard;

public class SmartHelpInfo implements Proguard {
    public GameInfo game;
    public DeviceInfo device;
    public SDKInfo sdk;
}

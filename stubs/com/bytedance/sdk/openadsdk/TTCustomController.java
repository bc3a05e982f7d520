// Stand-in for Pangle's privacy controller (ad SDK, not served): the network asks alist() whether it
// may read the list of installed apps.
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {
    public abstract boolean alist();
}

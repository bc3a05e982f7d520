// Stand-in for TopOn's Pangle (CSJ) adapter, an ad SDK that no registry here serves: it keeps the
// privacy controller that the ad network asks, through getTtCustomController().alist(), before it loads.
package com.anythink.network.toutiao;

import com.bytedance.sdk.openadsdk.TTCustomController;

public class TTATInitManager {
    private static final TTATInitManager instance = new TTATInitManager();
    private TTCustomController controller;

    public static TTATInitManager getInstance() {
        return instance;
    }

    public void setTtCustomController(TTCustomController controller) {
        this.controller = controller;
    }

    public TTCustomController getTtCustomController() {
        return controller;
    }
}

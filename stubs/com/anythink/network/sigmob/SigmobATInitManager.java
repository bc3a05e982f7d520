// Stand-in for TopOn's Sigmob adapter, an ad SDK that no registry here serves: it keeps the privacy
// controller that the ad network asks, through getWindCustomController().isCanUseAppList().
package com.anythink.network.sigmob;

import com.sigmob.windad.WindCustomController;

public class SigmobATInitManager {
    private static final SigmobATInitManager instance = new SigmobATInitManager();
    private WindCustomController controller;

    public static SigmobATInitManager getInstance() {
        return instance;
    }

    public void setWindCustomController(WindCustomController controller) {
        this.controller = controller;
    }

    public WindCustomController getWindCustomController() {
        return controller;
    }
}

// Stand-in for Sigmob's privacy controller (ad SDK, not served): the network asks isCanUseAppList()
// whether it may read the list of installed apps.
package com.sigmob.windad;

public abstract class WindCustomController {
    public abstract boolean isCanUseAppList();
}

/*
 * Checks that the flag passed to each network's prepareInitialization can be read back from that
 * network's own SDK object, for true and then false, and that a null flag reads as false for the
 * two networks tested with it.
 */
package com.caltanix.sdk.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.anythink.network.sigmob.SigmobATInitManager;
import com.anythink.network.toutiao.TTATInitManager;
import com.caltanix.sdk.advertising.topon.csj.CGToponCSJUtils;
import com.caltanix.sdk.advertising.topon.sigmob.CGToponSigmobUtils;
import com.caltanix.sdk.advertising.topon.tencent.CGToponTencentUtils;
import com.qq.e.comm.managers.setting.GlobalSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdFlagsTest {

    @Test
    public void eachNetworkReadsBackTheFlagPassed() {
        // Running true and then false in one loop shows that each call overwrites the previous
        // value rather than setting it only once.
        for (boolean flag : new boolean[]{true, false}) {
            CGToponCSJUtils.prepareInitialization(flag);
            CGToponSigmobUtils.prepareInitialization(flag);
            CGToponTencentUtils.prepareInitialization(flag);
            assertEquals(flag, TTATInitManager.getInstance().getTtCustomController().alist());
            assertEquals(flag, SigmobATInitManager.getInstance().getWindCustomController().isCanUseAppList());
            assertEquals(flag, GlobalSetting.isEnableCollectAppInstallStatus());
        }
    }

    @Test
    public void aNullFlagAnswersFalse() {
        // Only two networks take null here; CGToponTencentUtils is not called with it.
        CGToponCSJUtils.prepareInitialization(null);
        CGToponSigmobUtils.prepareInitialization(null);
        assertFalse(TTATInitManager.getInstance().getTtCustomController().alist());
        assertFalse(SigmobATInitManager.getInstance().getWindCustomController().isCanUseAppList());
    }
}

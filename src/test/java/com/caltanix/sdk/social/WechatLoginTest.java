/*
 * Tests WechatSnsApiManager's login flow against an app object that answers as the user chooses
 * and an OAuth server that knows one app secret. setUp points the shared manager at a fresh app
 * before each test, and login() pumps the looper until either callback fires. The tests cover a
 * successful login with cached user data, client-side errors with overlapping calls, and a wrong
 * secret.
 */
package com.caltanix.sdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.caltanix.sdk.CGCallback;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.StandIns;
import com.caltanix.sdk.social.wechat.CGWechatError;
import com.caltanix.sdk.social.wechat.WechatSnsApiManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WechatAppStandIn;

@RunWith(RobolectricTestRunner.class)
public class WechatLoginTest {
    /**
     * The manager is a singleton, so state left by one test would reach the next; setUp calls
     * onResume to clear it.
     */
    private final WechatSnsApiManager manager = WechatSnsApiManager.getInstance();
    private WechatAppStandIn app;

    static class Result implements CGCallback {
        JSONObject success;
        CGError error;

        @Override
        public void onSuccess(JSONObject result) {
            success = result;
        }

        @Override
        public void onError(CGError e) {
            error = e;
        }
    }

    @Before
    public void setUp() throws Exception {
        ContextConstantUtils.setActiveContext(RuntimeEnvironment.getApplication());
        JSONObject user = new JSONObject().put("openid", "open-1").put("unionid", "union-1").put("nickname", "Tester")
                .put("sex", 1).put("headimgurl", "https://img.example/1.png");
        app = StandIns.wechatApp("wx-app", "wx-secret", user);
        manager.setData(app.api, "wx-app", "wx-secret");
        manager.onResume(); // the game comes back to the front: nothing left running
    }

    /**
     * Waits until either field is set, so the caller can read whichever outcome arrived.
     */
    private Result login() throws InterruptedException {
        Result result = new Result();
        manager.login(result);
        StandIns.waitFor(() -> result.success != null || result.error != null);
        return result;
    }

    @Test
    public void loginAnswersTheUserWithTokenAndUserDataComesFromTheCache() throws Exception {
        JSONObject user = login().success;
        // The uid joins openid and unionid with a colon, so open-1 and union-1 give
        // open-1:union-1.
        assertEquals("open-1:union-1", user.getString("uid"));
        assertEquals("Tester", user.getString("name"));
        assertEquals("https://img.example/1.png", user.getString("portrait"));
        assertTrue(user.getString("access_token").length() > 0);

        Result data = new Result();
        manager.getUserData(data);
        assertEquals("Tester", data.success.getString("name"));
        // getUserData answers synchronously from the cached login, without the access token.
        assertFalse(data.success.has("access_token"));
    }

    @Test
    public void clientSideErrors() throws Exception {
        Result first = new Result();
        Result second = new Result();
        app.userAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;
        manager.login(first);
        // The second login arrives while the first is still running and is refused at once with
        // the shared CGFunctionExecuting instance.
        manager.login(second);
        assertSame(CGError.CGFunctionExecuting, second.error);
        StandIns.waitFor(() -> first.error != null);
        assertEquals(CGWechatError.WechatUserCancel().getErrCode(), first.error.getErrCode());

        app.userAnswer = BaseResp.ErrCode.ERR_AUTH_DENIED;
        CGError denied = login().error;
        assertEquals(CGWechatError.WechatClientIssue().getErrCode(), denied.getErrCode());
        // The client's raw error code, -4 for ERR_AUTH_DENIED, is carried as a string in the
        // error's extra field.
        assertTrue(denied.toJsonString().contains("\"extra\":\"-4\""));

        app.installed = false;
        assertEquals(CGWechatError.WechatNotInstall().getErrCode(), login().error.getErrCode());
        // The second not-installed login gives the same error, showing that the failed first call
        // did not leave the manager busy.
        assertEquals(CGWechatError.WechatNotInstall().getErrCode(), login().error.getErrCode()); // not "executing"
    }

    @Test
    public void aWrongSecretEndsInAnError() throws Exception {
        manager.setData(app.api, "wx-app", "not-the-secret");
        Result result = login();
        assertNull(result.success);
        // A wrong secret surfaces as the user-data failure code, not as a client error.
        assertEquals(CGWechatError.WechatGetUserDataFailed().getErrCode(), result.error.getErrCode());
    }
}

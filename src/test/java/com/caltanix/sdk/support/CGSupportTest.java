package com.caltanix.sdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.caltanix.sdk.StandIns;
import com.caltanix.sdk.support.CGShowHelpViewInterface.CGSmartHelpViewType;
import com.caltanix.sdk.support.smarthelp.CGSmarthelpHelper;
import com.caltanix.sdk.support.smarthelp.view.SmarthelpActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CGSupportTest {
    private final StandIns.Delegate delegate = new StandIns.Delegate();

    @Before
    public void setUp() throws Exception {
        StandIns.initSupport(delegate);
    }

    @Test
    public void initializeEnablesSmarthelpAndSkipsAnAbsentAdapter() {
        assertTrue(CGSupport.getInstance().isHelperEnabled("smarthelp"));
        assertFalse(CGSupport.getInstance().isHelperEnabled("rating"));
    }

    @Test
    public void showHelpViewStartsTheActivityOnTheConfiguredPageUnlessOffline() throws Exception {
        CGSmarthelpHelper.getInstance().showHelpView(CGSmartHelpViewType.FAQ);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SmarthelpActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(StandIns.backend().baseUrl + "/page?type=faq", intent.getStringExtra("smart_help_web_url"));
        assertEquals(CGSmartHelpViewType.FAQ, intent.getSerializableExtra("smart_help_is_faq"));

        CGSupport.getInstance().netWorkConnection(false);
        CGSmarthelpHelper.getInstance().showHelpView(CGSmartHelpViewType.CONVERSATION);
        assertEquals(CGSmartHelpViewType.CONVERSATION, delegate.failed);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void downgradeWithoutTheHelpshiftModuleLeavesNoPresenter() throws Exception {
        CGSmarthelpHelper.getInstance().initialize(new JSONObject().put("downgrade", true));
        CGSmarthelpHelper.getInstance().showHelpView(CGSmartHelpViewType.FAQ);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("CGSmarthelpHelper").stream().anyMatch(log -> log.msg.contains("presenter is null")));
    }

    @Test
    public void openSupportMethodAsksTheBackendForTheUnreadCount() throws Exception {
        CGSupport.openSupportMethod("rating", "show"); // an absent helper is skipped
        StandIns.backend().setUnreadCount("fpid-1", 3);
        CGSupport.openSupportMethod("smarthelp", "requestUnreadMessageCount");
        StandIns.waitFor(() -> delegate.unread == 3);
        assertEquals(3, delegate.unread);
    }

    @Test
    public void loginPollsTheUnreadCountUntilLogout() throws Exception {
        StandIns.backend().setUnreadCount("fpid-1", 5);
        CGSupport.getInstance().onUserLogin("fpid-1");
        StandIns.waitFor(() -> delegate.unread == 5);
        assertEquals(5, delegate.unread);

        StandIns.backend().setUnreadCount("fpid-1", 6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        StandIns.waitFor(() -> delegate.unread == 6);
        assertEquals(6, delegate.unread);

        CGSupport.getInstance().onUserLogout();
        StandIns.backend().setUnreadCount("fpid-1", 7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, delegate.unread);
    }
}

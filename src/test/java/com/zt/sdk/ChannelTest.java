package com.zt.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belnemex.AppHarness;
import com.belnemex.game.sdk.ZTPayParams;
import com.belnemex.game.sdk.ZTSDK;
import com.belnemex.game.sdk.ZTUserExtraData;
import com.belnemex.game.sdk.plugin.BelnemexPay;
import com.belnemex.game.sdk.plugin.BelnemexUser;
import com.belnemex.h5game.MainActivity;
import com.belnemex.h5game.R;
import com.belnemex.mobile.ZtAPI;
import com.belnemex.stub.server.SdkServer;
import com.tencent.ysdk.api.YSDKApi;
import com.zt.sdk.control.YSDK;
import com.tencent.ysdk.module.user.UserLoginRet;

import activity.ChooseLoginTypeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Login flag "0": the YSDK channel plugin logs in (QQ/WeChat chooser), pays, logs out and exits. */
public class ChannelTest extends AppHarness {

    /**
     * The setting is made before each test so the launch reads "0".
     */
    @Before
    public void channelLogin() {
        SdkServer.setting("login_platform", "0");
    }

    @After
    public void resetHooks() {
        // These hooks are static in YSDKApi. Reset them so the next test starts unpaid and with no
        // failing login.
        YSDKApi.setBillingPaidForTest(false);
        YSDKApi.setLoginFailFlagForTest(0);
        ZtAPI.getInstance().setPayResultListener(null);
    }

    /** Waits for MainActivity to open the QQ/WeChat chooser and shows it. */
    private static ChooseLoginTypeActivity chooser() throws Exception {
        final Intent[] i = new Intent[1];
        // Started activities are taken one by one until the chooser's. Any before it are dropped.
        waitUntil(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && ChooseLoginTypeActivity.class.getName().equals(i[0].getComponent().getClassName()), 15000);
        return Robolectric.buildActivity(ChooseLoginTypeActivity.class, i[0]).setup().get();
    }

    /** Waits for the game page that logs in with a token of the stand-in, and answers that URL. */
    private static String gamePage(MainActivity a) throws Exception {
        // The game's WebView sits somewhere under rootView.
        final WebView web = webView(a.findViewById(R.id.rootView));
        // String.valueOf turns a null URL into "null" while no page has loaded yet.
        waitUntil(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("login_skip.php"), 15000);
        return shadowOf(web).getLastLoadedUrl();
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        // The loop condition stops at views that are not groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    private MainActivity loggedIn() throws Exception {
        MainActivity a = launch();
        chooser().findViewById(R.id.zt_login_qq).performClick();
        gamePage(a);
        return a;
    }

    @Test
    public void loginThroughChooserLoadsTheGamePage() throws Exception {
        MainActivity a = launch();
        ChooseLoginTypeActivity c = chooser();
        assertNotNull(findText(c.getWindow().getDecorView(), "微信登录"));
        c.findViewById(R.id.zt_login_qq).performClick();
        // Picking QQ closes the chooser.
        assertTrue(c.isFinishing());
        String url = gamePage(a);
        // The sessionid parameter is the token the server issued for the logged-in open_id.
        String token = url.replaceAll(".*sessionid=([^&]*).*", "$1");
        UserLoginRet rec = new UserLoginRet();
        YSDKApi.getLoginRecord(rec);
        assertEquals(rec.open_id, SdkServer.userOfToken(token));
        assertTrue(url, url.contains("uid=" + SdkServer.uid(rec.open_id) + "&uname=" + rec.open_id + "&appid=1001&"));
        // Once logged in, the background is hidden behind the game page.
        assertEquals(View.GONE, a.findViewById(R.id.background).getVisibility());
    }

    @Test
    public void payRechargesWhatIsShortAndChargesOnlyWhenPaid() throws Exception {
        SdkServer.setting("pay_mode", "3");
        MainActivity a = loggedIn();
        final int[] code = {0};
        ZtAPI.getInstance().setPayResultListener(c -> code[0] = c);
        ZTPayParams p = new ZTPayParams();
        p.setPrice(6);
        p.setServerId("1");
        p.setRoleName("role");
        ZtAPI.getInstance().ztPay(a, p);
        // With nothing paid, the flow ends with code 11 after one balance query and no pay call.
        waitUntil(() -> code[0] == 11, 15000);
        assertTrue(SdkServer.reports("/ysdk/query.php").size() == 1 && SdkServer.reports("/ysdk/pay.php").isEmpty());

        code[0] = 0;
        YSDKApi.setBillingPaidForTest(true);
        String before = SdkServer.lastOrderId();
        ZtAPI.getInstance().ztPay(a, p);
        // Polls for a new order id and fails after 10 s. The pay result only comes once the server
        // marks that order paid.
        for (long end = System.currentTimeMillis() + 10000; before.equals(SdkServer.lastOrderId()); Thread.sleep(20))
            assertTrue("order made", System.currentTimeMillis() < end);
        SdkServer.markOrderPaid(SdkServer.lastOrderId());
        waitUntil(() -> code[0] == 10, 15000);
        // The pay call names the newly made order.
        assertEquals(SdkServer.lastOrderId(), SdkServer.reports("/ysdk/pay.php").get(0).get("orderID"));
    }

    @Test
    public void secondStartLogsInFromTheKeptRecord() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        chooser().findViewById(R.id.zt_login_qq).performClick();
        gamePage(first.get());
        first.pause().stop().destroy();
        newProcess(); // the login record stays on the device
        MainActivity second = launch();
        gamePage(second);
        // No chooser is started: the kept record logs in by itself.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void failedLoginReportsCode5AndOffersTheChooserAgain() throws Exception {
        // With this flag set, the QQ login fails. The toast and the log line below show it.
        YSDKApi.setLoginFailFlagForTest(1004);
        MainActivity a = launch();
        chooser().findViewById(R.id.zt_login_qq).performClick();
        waitUntil(() -> "尚未安装QQ".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(ShadowLog.getLogsForTag("belnemex").stream().anyMatch(l -> l.msg.equals("onResult:login fail")));
        chooser();
        // A failed login loads no game page.
        assertNull(shadowOf(webView(a.findViewById(R.id.rootView))).getLastLoadedUrl());
    }

    @Test
    public void loginAskedBeforeInitStartsOnceInitIsDone() throws Exception {
        launch();
        chooser(); // the app's own login
        newProcess(); // a channel bridge not initialised yet
        // This login is asked before init. Once initSDK runs, it must not start a second chooser.
        YSDK.getInstance().loginSDK();
        chooser();
        YSDK.getInstance().initSDK(ZTSDK.getInstance().getSDKParams());
        settle(500);
        assertNull("no second login", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void logoutForgetsTheRecordAndAsksForLoginAgain() throws Exception {
        MainActivity a = loggedIn();
        settle(1600); // played a while: the login asked again after logout is no double click
        ZtAPI.getInstance().ztLogout(a);
        waitUntil(() -> a.findViewById(R.id.background).getVisibility() == View.VISIBLE, 5000);
        // After logout the page is about:blank and the background shows again.
        assertEquals("about:blank", shadowOf(webView(a.findViewById(R.id.rootView))).getLastLoadedUrl());
        UserLoginRet rec = new UserLoginRet();
        // A nonzero answer means no login record is kept after logout.
        assertNotEquals(0, YSDKApi.getLoginRecord(rec));
        chooser();
    }

    @Test
    public void channelTakesExitButNotRoleData() throws Exception {
        MainActivity a = loggedIn();
        assertTrue(BelnemexUser.getInstance().isSupport("exit") && BelnemexPay.getInstance().isSupport("pay"));
        assertFalse(BelnemexUser.getInstance().isSupport("submitExtraData"));
        ZTUserExtraData role = new ZTUserExtraData();
        role.setDataType(3);
        role.setRoleID("r1");
        ZtAPI.getInstance().ztSubmitExtendData(a, role);
        final String uid = "" + ZTSDK.getInstance().getUToken().getUserID();
        waitUntil(() -> SdkServer.lastRole(uid) != null, 10000); // still sent to the game's server
        // onKeyDown is called directly, so the channel's exit dialog shows.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle(300);
        Dialog d = shownDialog();
        assertNotNull("the channel's exit dialog", findText(d.getWindow().getDecorView(), "主人，现在还早，要不要再玩一会？"));
        findText(d.getWindow().getDecorView(), "再玩一会").performClick(); // never "一会再玩": it ends the JVM
        settle(300);
        assertFalse(d.isShowing() || a.isFinishing());
    }
}

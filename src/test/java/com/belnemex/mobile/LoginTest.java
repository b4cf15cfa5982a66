package com.belnemex.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belnemex.AppHarness;
import com.belnemex.game.sdk.ZTSDK;
import com.belnemex.game.sdk.connect.ZtConnectSDK;
import com.belnemex.game.sdk.verify.ZTToken;
import com.belnemex.game.sdk.verify.ZTVerify;
import com.belnemex.h5game.MainActivity;
import com.belnemex.h5game.R;
import com.belnemex.mobile.activity.ZtGameNotifyActivity;
import com.belnemex.mobile.status.ZtBaseInfo;
import com.belnemex.mobile.utils.Constants;
import com.belnemex.sdk.net.model.LoginReturn;
import com.belnemex.stub.server.SdkServer;
import com.x5.x5webview.H5Webview;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Own-platform login as the demo app joins it: login dialog, register, forgot password, logout. */
public class LoginTest extends AppHarness {

    /** Waits for the state, tapping background as a player would when ztLogin skipped a call too soon after the last. */
    private static void await(MainActivity a, Callable<Boolean> state) throws Exception {
        // Starts at now, so the first tap comes at least 3 s in, past the 1.5 s guard of ztLogin.
        final long[] tap = {System.currentTimeMillis()};
        waitUntil(() -> {
            if (state.call()) return true;
            View bg = a.findViewById(R.id.background);
            // The state is checked first, so no tap follows success. Taps come at most every 3 s,
            // and only while the background shows.
            if (bg.isShown() && System.currentTimeMillis() - tap[0] > 3000) { tap[0] = System.currentTimeMillis(); bg.performClick(); }
            return false;
        }, 20000);
    }

    /** The login dialog of this activity (a ztLogin of an activity of an earlier test may show its own first). */
    private static Dialog loginDialog(MainActivity a) throws Exception {
        // A dialog's context wraps its activity. Comparing the base context picks this test's
        // dialog, not one from an earlier activity.
        await(a, () -> shownDialog() != null && shownDialog().findViewById(R.id.zt_login_account) != null
                && ((ContextWrapper) shownDialog().getContext()).getBaseContext() == a);
        return shownDialog();
    }

    private static void type(Dialog d, int account, int pwd, int button, String u, String p) {
        ((EditText) d.findViewById(account)).setText(u);
        ((EditText) d.findViewById(pwd)).setText(p);
        d.findViewById(button).performClick();
    }

    private static WebView webView(MainActivity a) {
        FrameLayout root = a.findViewById(R.id.rootView);
        // The result of getView is cast to the platform WebView, so shadowOf can read the URLs it
        // loaded.
        for (int i = 0; ; i++) if (root.getChildAt(i) instanceof H5Webview) return (WebView) ((H5Webview) root.getChildAt(i)).getView();
    }

    private static String gamePage(MainActivity a) throws Exception {
        // String.valueOf turns a not-yet-loaded null URL into "null", so the wait doesn't throw.
        waitUntil(() -> String.valueOf(shadowOf(webView(a)).getLastLoadedUrl()).contains("login_skip"), 20000);
        return shadowOf(webView(a)).getLastLoadedUrl();
    }

    @Test
    public void loginLoadsTheGamePageWithTheUsersToken() throws Exception {
        String uid = SdkServer.addAccount("player1", "secret1");
        MainActivity a = launch();
        Dialog d = loginDialog(a);
        assertTrue(d.findViewById(R.id.zt_login_register).isShown());
        type(d, R.id.zt_login_account, R.id.zt_login_password, R.id.zt_login_button, "player1", "secret1");
        String url = gamePage(a);
        // The query parameters up to sessionid come in a fixed order. The token itself is checked
        // on the next line.
        assertTrue(url, url.startsWith("https://www.sdkhost.example/h5/login_skip.php?uid=" + uid + "&uname=player1&appid=1001&sessionid="));
        // Keeps only the sessionid value and asks the server whose token it is.
        assertEquals("player1", SdkServer.userOfToken(url.replaceAll(".*sessionid=([^&]*).*", "$1")));
        assertEquals(View.GONE, a.findViewById(R.id.background).getVisibility());
        assertNull(shownDialog());
        // a game's own extension, with its &, = and spaces, reaches the server whole
        String ext = "{\"sessionid\":\"" + ZtAPI.getInstance().ztGetSessionId(a) + "\",\"extend\":\"lv=1&vip 2\"}";
        assertTrue(ZTVerify.auth(a, ext).isSuc());
    }

    @Test
    public void logoutReturnsToTheLoginScreen() throws Exception {
        SdkServer.addAccount("player2", "secret1");
        MainActivity a = launch();
        Dialog d = loginDialog(a);
        type(d, R.id.zt_login_account, R.id.zt_login_password, R.id.zt_login_button, "player2", "secret1");
        gamePage(a);
        assertTrue(ZtAPI.getInstance().ztIsLogined(a));
        String sid = ZtAPI.getInstance().ztGetSessionId(a);
        settle(1600); // ztLogin ignores a call within 1.5 s of the last
        ZtAPI.getInstance().ztLogout(a);
        // Logout reopens the very dialog object used to log in.
        waitUntil(d::isShowing, 10000);
        assertFalse(ZtAPI.getInstance().ztIsLogined(a));
        assertFalse("the server ended the session", ZTVerify.auth(a, "{\"sessionid\":\"" + sid + "\"}").isSuc());
        assertEquals(View.VISIBLE, a.findViewById(R.id.background).getVisibility());
        // H5Webview keeps about:blank from its load callback, so the game view stays hidden.
        assertEquals("about:blank", shadowOf(webView(a)).getLastLoadedUrl());
        assertFalse(webView(a).isShown());
    }

    @Test
    public void wrongPasswordEmptyFieldsAndARefusedTokenLogNobodyIn() throws Exception {
        SdkServer.addAccount("player3", "secret1");
        MainActivity a = launch();
        Dialog d = loginDialog(a);
        // An empty password is refused on the device, so no login request reaches the server.
        type(d, R.id.zt_login_account, R.id.zt_login_password, R.id.zt_login_button, "player3", "");
        settle(500);
        assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
        for (Map<String, String> r : SdkServer.reports("/user/sdk_passport.php")) assertNotEquals("login", r.get("do"));
        type(d, R.id.zt_login_account, R.id.zt_login_password, R.id.zt_login_button, "player3", "wrong");
        // A wrong password shows a toast starting with 登录失败 and leaves the dialog open.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("登录失败"), 15000);
        settle(500);
        assertTrue(d.isShowing());
        // a session the server doesn't know: /user/getToken/ refuses it, the wait ends and the game hears of it
        LoginReturn stale = new LoginReturn();
        stale.setUname("player3");
        stale.setSessionid("gone");
        // A session the server never issued. finishLoginProcess(0) then sends it to
        // /user/getToken/.
        ZtBaseInfo.gSessionObj = stale;
        // The token held before the refusal must still be in place afterwards.
        ZTToken kept = ZTSDK.getInstance().getUToken();
        BelneMexCallBackListener.mOnLoginProcessListener.finishLoginProcess(0);
        // The waiting dialog is captured before the token request ends.
        Dialog wait = shownDialog();
        waitUntil(() -> !SdkServer.reports("/user/getToken/").isEmpty(), 15000);
        settle(1000);
        assertFalse(wait.isShowing());
        assertTrue(ShadowLog.getLogsForTag("belnemex").stream().anyMatch(l -> l.msg.contains("tokenInfo : ZTToken{suc=false")));
        // No game page loaded in this test, so the last URL stays null.
        assertNull(shadowOf(webView(a)).getLastLoadedUrl());
        assertSame(kept, ZTSDK.getInstance().getUToken());
    }

    @Test
    public void loginLongWaitingForTheUpdateInfoStillOpens() throws Exception {
        MainActivity a = launch();
        loginDialog(a).dismiss();
        // Cleared by reflection so that login runs as if init had not answered yet.
        Field info = ZtConnectSDK.class.getDeclaredField("re_updateInfo");
        info.setAccessible(true);
        info.set(ZtConnectSDK.getInstance(), null); // the init answer is not in yet
        // isInit is static. It is saved and put back so later tests see the old value.
        int waits = ZtAPI.isInit;
        ZtAPI.isInit = 4; // past the third wait
        try {
            // Gets past the 1.5 s guard after the dialog shown at launch.
            settle(1600);
            ZtAPI.getInstance().ztLogin(a);
            loginDialog(a);
        } finally {
            ZtAPI.isInit = waits;
        }
    }

    @Test
    public void registerLogsTheNewPlayerInAndTellsTheListener() throws Exception {
        MainActivity a = launch();
        loginDialog(a);
        final int[] told = {-1};
        // Stays -1 until the listener runs. 0 is expected after a successful register.
        ZtAPI.getInstance().ztSetRegisterListener(v -> told[0] = v);
        ZtAPI.getInstance().ztRegister(a);
        // The register dialog has its own field and button ids.
        type(shownDialog(), R.id.zt_reg_account, R.id.zt_reg_password, R.id.zt_reg_button, "newbie", "pw123");
        String url = gamePage(a);
        String uid = SdkServer.uid("newbie");
        assertTrue(url, url.contains("?uid=" + uid + "&uname=newbie&"));
        assertEquals(0, told[0]);
        assertEquals("newbie", ZtAPI.getInstance().ztGetAccountName(a));
        assertEquals(uid, ZtAPI.getInstance().ztGetUid());
        assertNotNull(ZtAPI.getInstance().ztGetSessionId(a));
        assertNull(shownDialog());
    }

    @Test
    public void flag5HidesRegisterAndForgotPasswordLeadsBackToLogin() throws Exception {
        // The setting goes on the server before launch, so init sees it.
        SdkServer.setting("login_platform", "5");
        MainActivity a = launch();
        try {
            Dialog d = loginDialog(a);
            assertFalse(d.findViewById(R.id.zt_login_register).isShown());
            d.findViewById(R.id.zt_login_forget).performClick();
            shownDialog().findViewById(R.id.zt_password_i_know).performClick();
            // Closing the forgot-password screen returns to the same login dialog instance.
            assertSame(d, shownDialog());
        } finally {
            Constants.CAN_REGISGER = true; // "5" turns it off for the whole process
        }
    }

    @Test
    public void noticeShowsTheServersImageThenLogin() throws Exception {
        SdkServer.setting("notice_show", "1");
        MainActivity a = launch();
        final Intent[] next = {null};
        // The notice appears as the next started activity, not as a dialog. await also taps if
        // ztLogin skipped a call.
        await(a, () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(ZtGameNotifyActivity.class.getName(), next[0].getComponent().getClassName());
        // Robolectric doesn't start the activity from the intent itself, so it is built from the
        // intent here.
        ZtGameNotifyActivity n = Robolectric.buildActivity(ZtGameNotifyActivity.class, next[0]).setup().get();
        RelativeLayout box = (RelativeLayout) ((RelativeLayout) n.findViewById(R.id.layout_img_gamenotife)).getChildAt(0);
        ImageView img = (ImageView) box.getChildAt(0);
        waitUntil(() -> img.getDrawable() != null, 15000);
        // 320 is the intrinsic width of the image the server sends for the notice.
        assertEquals(320, img.getDrawable().getIntrinsicWidth());
        // The box's second child closes the notice, and login follows.
        box.getChildAt(1).performClick();
        assertTrue(n.isFinishing());
        loginDialog(a);
    }
}

package com.belnemex.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.belnemex.AppHarness;
import com.belnemex.game.sdk.*;
import com.belnemex.game.sdk.connect.ZtConnectSDK;
import com.belnemex.game.sdk.verify.ZTToken;
import com.belnemex.h5game.MainActivity;
import com.belnemex.h5game.R;
import com.belnemex.mobile.activity.PermissionActivity;
import com.belnemex.mobile.base.BelnemexR;
import com.belnemex.mobile.custom.CustProgressDialog;
import com.belnemex.mobile.utils.ImageUtils;
import com.belnemex.sdk.net.service.BaseService;
import com.belnemex.sdk.net.service.PayService;
import com.belnemex.sdk.net.utilss.MD5;
import com.belnemex.stub.server.SdkServer;
import com.x5.x5webview.*;

import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Tests of the SDK entry points against the stub server. SDK singletons keep state from earlier
 * tests, so some steps reset it first.
 */
public class SdkCallsTest extends AppHarness {
    /**
     * Records the order in which the activity callback is reached. The lifecycle test compares the
     * whole list at once.
     */
    private final List<String> log = new ArrayList<>();

    /**
     * Waits up to 15 s for the background view to show, which these tests take as the app being
     * ready.
     */
    private static MainActivity started(ActivityController<MainActivity> c) throws Exception {
        MainActivity a = c.setup().get();
        waitUntil(() -> a.findViewById(R.id.background).getVisibility() == View.VISIBLE, 15000);
        return a;
    }

    /**
     * Submits role data of type 3 for server 7. The role ID is "r" plus the name, so "hero" is
     * sent as "rhero".
     */
    private static void submitRole(Activity a, String role) {
        ZTUserExtraData d = new ZTUserExtraData();
        d.setDataType(3); d.setServerID("7"); d.setServerName("s7"); d.setRoleID("r" + role);
        d.setRoleName(role); d.setRoleLevel("12"); d.setMoneyNum("30");
        ZtAPI.getInstance().ztSubmitExtendData(a, d);
    }

    @Test
    public void roleDataReachesServerAsNologinThenAsTheUser() throws Exception {
        final MainActivity a = started(Robolectric.buildActivity(MainActivity.class));
        // Clearing tokenData by reflection makes the first submit go out with no user, so the
        // server files it under "nologin".
        Field token = ZTSDK.class.getDeclaredField("tokenData");
        token.setAccessible(true);
        token.set(ZTSDK.getInstance(), null); // another test may have logged in before
        submitRole(a, "guest");
        waitUntil(() -> SdkServer.lastRole("nologin") != null, 10000);
        assertEquals("guest", SdkServer.lastRole("nologin").get("roleName"));

        final String uid = SdkServer.addAccount("roleuser", "pw123456");
        waitUntil(() -> { // the app's own call may fall in ztLogin's 1.5 s guard after another test's
            if (shownDialog() == null) ZtAPI.getInstance().ztLogin(a);
            return shownDialog() != null;
        }, 10000);
        Dialog d = shownDialog();
        ((EditText) d.findViewById(BelnemexR.id.zt_login_account)).setText("roleuser");
        ((EditText) d.findViewById(BelnemexR.id.zt_login_password)).setText("pw123456");
        d.findViewById(BelnemexR.id.zt_login_button).performClick();
        // The user token only appears once the login has gone through. Submitting earlier would
        // file "hero" under "nologin" again.
        waitUntil(() -> ZTSDK.getInstance().getUToken() != null, 15000);
        submitRole(a, "hero");
        waitUntil(() -> SdkServer.lastRole(uid) != null, 10000);
        // This compares one string in the server record's field order, so reordering those fields
        // fails the test.
        assertTrue(SdkServer.lastRole(uid).toString().contains("dataType=3, appid=1001, mtype=67, serverID=7, serverName=s7, userid="
                + uid + ", roleID=rhero, roleName=hero, roleLevel=12, moneyNum=30"));
    }

    @Test
    public void backKeyAsksToExitAndStayKeepsTheGame() throws Exception {
        MainActivity a = started(Robolectric.buildActivity(MainActivity.class));
        // Down and up are both dispatched, as a device sends them. The dialog is read only after
        // the main looper idles.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        AlertDialog d = (AlertDialog) shownDialog();
        // "一会再玩" calls System.exit: only look at it
        assertEquals("一会再玩", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button keeps the game: the dialog closes and the activity does not finish.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed(); // the system's back asks the same
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(a.isFinishing());
    }

    @Test
    public void splashStartedAgainAfterTheFirstClosedGoesOnButOneMoreAtOnceCloses() {
        // A splash that was fully destroyed does not count. The next one goes on, and one more
        // started while that one is open finishes at once.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ZtAPI.getInstance().ztOnSplashCreate(first.get());
        first.pause().stop().destroy();
        Activity again = Robolectric.buildActivity(Activity.class).setup().get();
        ZtAPI.getInstance().ztOnSplashCreate(again);
        assertFalse(again.isFinishing());
        Activity extra = Robolectric.buildActivity(Activity.class).setup().get();
        ZtAPI.getInstance().ztOnSplashCreate(extra);
        assertTrue(extra.isFinishing());
    }

    @Test
    public void lifecycleReachesTheActivityCallbackAndSettingsAnswer() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
        MainActivity a = started(c);
        // The package's meta-data is changed in place, so later reads in this test see these
        // edits.
        Bundle meta = shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).applicationInfo.metaData;
        meta.putInt("SDK_PLATFORM", 2); // its TurboAgent is absent: pause/resume go on
        ZTSDK.getInstance().setActivityCallback(new ZTActivityCallbackAdapter() {
            public void onCreate(Bundle b) { log.add("create"); }
            public void onStart() { log.add("start"); }
            public void onResume() { log.add("resume"); }
            public void onPause() { log.add("pause"); }
            public void onStop() { log.add("stop"); }
            public void onRestart() { log.add("restart"); }
            public void onDestroy() { log.add("destroy"); }
            public void onNewIntent(Intent i) { log.add("newIntent"); }
            public void onActivityResult(int req, int res, Intent i) { log.add("result" + req + res); }
            public void onConfigurationChanged(Configuration cf) { log.add("config"); }
            public void onSaveInstanceState(Bundle b) { log.add("save"); }
        });
        // setup ran before the callback was set, so its create and start are not logged. Only this
        // call adds "create".
        ZtAPI.getInstance().ztOnCreate(null);
        c.pause().stop().restart().resume().newIntent(new Intent()).saveInstanceState(new Bundle());
        a.onConfigurationChanged(a.getResources().getConfiguration());
        ZtAPI.getInstance().ztOnActivityResult(3, 4, null);
        c.pause().stop().destroy();
        // restart is followed by start before resume. The configuration change and the activity
        // result land where they were called.
        assertEquals(Arrays.asList("create", "pause", "stop", "restart", "start", "resume", "newIntent", "save", "config",
                "result34", "pause", "stop", "destroy"), log);
        assertEquals("1000", ZtAPI.getInstance().ztGetAgentId(a));
        meta.remove("BELNEMEX_CHANNELID"); // none in the manifest: channel 67
        // Although 5 is stored here, the answer checked below is "67".
        ImageUtils.setSharePreferences(a, "belnemex_login_platformType", 5);
        ZtAPI.getInstance().ztSavePlatformType(a);
        assertEquals("67", ZtAPI.getInstance().ztGetPlatformType(a));
    }

    @Test
    public void initAsksForPhoneStateAndInitialisesOnceGranted() throws Exception {
        // Both overloads of ztInitSDK must ask for the permission before they initialise.
        for (final boolean threeArgs : new boolean[]{false, true}) {
            Activity g = Robolectric.buildActivity(Activity.class).setup().get();
            // The permission is denied up front, so init has to go through PermissionActivity.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
            final int[] init = new int[1];
            ZtConnectSDK.ZtSDKCallBack cb = new ZtConnectSDK.ZtSDKCallBack() {
                public void onInitResult(int type) { if (type == 0) init[0]++; }
                public void onLoginResult(ZTToken token) { }
                public void onLogoutResult(int code) { }
                public void onExit() { }
            };
            if (threeArgs) ZtAPI.getInstance().ztInitSDK(g, cb, true);
            else ZtAPI.getInstance().ztInitSDK(g, cb);
            // The permission screen is built from the intent that init started.
            PermissionActivity p = Robolectric.buildActivity(PermissionActivity.class, shadowOf(g).getNextStartedActivity()).setup().get();
            String[] asked = shadowOf(p).getLastRequestedPermission().requestedPermissions;
            assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_PHONE_STATE));
            // Half a second with no grant must produce no init result.
            settle(500);
            assertEquals(0, init[0]);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            // All-zero results are PackageManager.PERMISSION_GRANTED for every permission asked.
            p.onRequestPermissionsResult(1, asked, new int[asked.length]);
            assertTrue(p.isFinishing());
            waitUntil(() -> init[0] == 1, 15000);
        }
    }

    @Test
    public void payWayQuerySendsWhatItsSignCovers() throws Exception {
        PayService.getInstance().getWftPayWay("1001");
        Map<String, String> r = SdkServer.reports("/user/p_change.php").get(0);
        assertEquals("wft_wx 1001", r.get("do") + " " + r.get("appid"));
        // The sign is the MD5 of KEY formatted with the appid, followed by the time sent. For
        // example, for "1001" it is the formatted key plus r.get("time").
        assertEquals(MD5.getMD5String(String.format(BaseService.KEY, "1001") + r.get("time")), r.get("sign"));
    }

    /**
     * Counts listener answers: x5[0] successes, x5[1] failures. JUnit builds a new instance per
     * test, so each test starts at zero.
     */
    private final int[] x5 = new int[2];

    private void x5Init(Activity a) { // as a game calls it
        new X5Init(new X5InitBuilder().setActivity(a)).init(new X5InitListener() {
            public void onInitSuccess() { x5[0]++; }
            public void onInitFail() { x5[1]++; }
            public void onX5CoreInstalled() { }
        });
    }

    @Test
    public void x5InitShowsLoadingAndReportsOnce() throws Exception {
        x5Init(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(shownDialog() instanceof CustProgressDialog);
        // After the first report, 21 s of looper time passes the 20 s timeout and must bring no
        // second report.
        waitUntil(() -> x5[0] + x5[1] == 1, 30000);
        assertNull(shownDialog());
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        assertEquals(1, x5[0] + x5[1]);
    }

    @Test
    public void x5TimeoutReportsFailureOnce() throws Exception {
        x5Init(Robolectric.buildActivity(Activity.class).setup().get());
        // 20 s of looper time lets the timeout fire before any answer, and the timeout counts as a
        // failure.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(0, 1), Arrays.asList(x5[0], x5[1]));
        assertNull(shownDialog());
        settle(3000); // a late answer of the X5 SDK changes nothing
        assertEquals(1, x5[0] + x5[1]);
    }
}

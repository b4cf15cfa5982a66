package com.belnemex.statistics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;

import com.belnemex.AppHarness;
import com.belnemex.h5game.MainActivity;
import com.belnemex.mobile.status.ZtBaseInfo;
import com.belnemex.mobile.utils.CrashHandler;
import com.belnemex.sdk.HostLookup;
import com.belnemex.statistics.entity.Constants;
import com.belnemex.statistics.util.*;
import com.belnemex.stub.server.SdkServer;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Statistics reports to the stub server: start, pay, activation, meta-data and crashes.
 */
public class StatisticsTest extends AppHarness {

    @Test
    public void startAndPayStatisticsReachTheServer() throws Exception {
        MainActivity a = launch();
        // The app list is sent after launch without blocking it, so the test waits for it.
        waitUntil(() -> !SdkServer.reports("/getAppList.php").isEmpty(), 15000);
        assertTrue(SdkServer.reports("/getAppList.php").get(0).get("app_list").contains("\"com.belnemex.h5game\""));
        // ZTApplication's host check: the primary host resolves, so the hosts stay; one that doesn't is "UNKONW"
        assertEquals("sdkhost.example", Constants.BASE_HOST);
        assertEquals("UNKONW", HostLookup.of("nohost.invalid").address());

        Util.statisticsPay(a, "6", "ZT1", "7", "20260101");
        Map<String, String> pay = SdkServer.reports("/").get(0);
        assertEquals("200", pay.get("_code")); // the server checked the md5 token
        assertEquals("ZT1 6 GET", pay.get("orderid") + " " + pay.get("money") + " " + pay.get("_method"));
        // Seconds, since the token is MD5 of time + Constants.KEY + "1001".
        String time = "" + System.currentTimeMillis() / 1000;
        assertEquals("{\"ret\":1}", GetDataImpl.getInstance(a).uploadPayInfo("https://" + Constants.BASE_WWW_HOST + "/",
                "game_id=1001&time=" + time + "&token=" + Util.MD5Calc(time + Constants.KEY + "1001")));
        // a refused upload (bad token) answers null after its two tries
        assertNull(GetDataImpl.getInstance(a).uploadPayInfo("https://" + Constants.BASE_WWW_HOST + "/", "game_id=1001&token=x"));
    }

    @Test
    public void activationIsSentOnlyOnTheFirstStart() throws Exception {
        final MainActivity a = launch();
        // "yes" under "zantaiflag" plus the app id marks activation as done. "NULL" is only the
        // default when no flag is set.
        waitUntil(() -> "yes".equals(a.getSharedPreferences("activate_xml", Context.MODE_PRIVATE)
                .getString("zantaiflag" + ZtBaseInfo.gAppId, "NULL")), 15000);
        assertEquals(1, SdkServer.reports("/tongji.php").size());
        Util.activate(a); // the next start
        // With the flag set, another activation sends nothing.
        assertEquals(1, SdkServer.reports("/tongji.php").size());
    }

    @Test
    public void metaDataStringIsKeptOnTheDeviceAndReadBackOnceMissing() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals(SdkServer.appKey(), Util.getStringFromMateData(c, "BELNEMEX_APP_KEY"));
        // With the key removed from meta-data, the value must come back from the copy kept on the
        // device.
        shadowOf(c.getPackageManager()).getInternalMutablePackageInfo(c.getPackageName()).applicationInfo.metaData.remove("BELNEMEX_APP_KEY");
        assertEquals(SdkServer.appKey(), Util.getStringFromMateData(c, "BELNEMEX_APP_KEY"));
    }

    @Test
    public void crashIsReportedThenHandedOn() throws Exception {
        final Throwable[] handedOn = new Throwable[1];
        // This handler is set before CrashHandler.init so that CrashHandler has it to hand the
        // exception on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        try {
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
            Thread t = new Thread(() -> { throw new IllegalStateException("boom in game"); });
            t.start();
            // The join is bounded so a hang fails the test instead of blocking it.
            t.join(15000);
        } finally { // back to the app's chain: CrashHandler, then nothing
            Thread.setDefaultUncaughtExceptionHandler(null);
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        }
        Map<String, String> r = SdkServer.reports("/getAndroidErrorLog.php").get(0);
        // Checks the host, game id 1001, agent 1000, site 1, and the device's model and release.
        assertEquals("tj.sdkhost.example 1001 1000 1 " + Build.MODEL + " " + Build.VERSION.RELEASE, r.get("_host") + " " + r.get("game_id")
                + " " + r.get("agent_id") + " " + r.get("site_id") + " " + r.get("model") + " " + r.get("system_info"));
        assertTrue(r.get("error_info").contains("IllegalStateException: boom in game"));
        assertEquals("boom in game", handedOn[0].getMessage());
    }
}

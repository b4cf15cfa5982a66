package com.belnemex.h5game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belnemex.AppHarness;
import com.belnemex.mobile.status.ZtBaseInfo;
import com.belnemex.sdk.net.service.BaseService;
import com.belnemex.statistics.entity.Constants;
import com.belnemex.stub.server.SdkServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppHarness {

    @Test
    public void appStartsInitialisesTheSdkAndActivates() throws Exception {
        final MainActivity a = launch();
        final View background = a.findViewById(R.id.background);
        // The background shows only after start-up. The content frame must then hold no ImageView.
        waitUntil(() -> background.getVisibility() == View.VISIBLE, 15000);
        FrameLayout content = a.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++)
            assertNull("splash gone", content.getChildAt(i) instanceof ImageView ? content.getChildAt(i) : null);
        // The activation flag is kept per app id. "NULL" is the default for a missing key, so only
        // "yes" ends the wait.
        waitUntil(() -> "yes".equals(a.getSharedPreferences("activate_xml", Context.MODE_PRIVATE)
                .getString("zantaiflag" + ZtBaseInfo.gAppId, "NULL")), 10000);
        assertEquals("1001", ZtBaseInfo.gAppId);
    }

    private static long inits() {
        // Counts only the init calls among the passport requests.
        return SdkServer.reports("/user/sdk_passport.php").stream().filter(r -> "init".equals(r.get("do"))).count();
    }

    @Test
    public void initThatNoHostAnswersStopsAfterTheFixedHosts() throws Exception {
        List<Object[]> hosts = new ArrayList<>(); // the SDK keeps the fixed hosts for the process: put back after
        // Every public non-final static String of both classes is saved here and restored in
        // finally.
        for (Class<?> c : new Class<?>[]{BaseService.class, Constants.class})
            for (Field f : c.getFields())
                if (f.getType() == String.class && !Modifier.isFinal(f.getModifiers())) hosts.add(new Object[]{f, f.get(null)});
        Context app = RuntimeEnvironment.getApplication();
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putInt("BELNEMEX_GAME_ID", 999); // a game no server knows: init answers no login type
        try {
            launch();
            // Waits for two inits, then settle shows that no third one follows.
            waitUntil(() -> inits() == 2, 15000);
            settle(2000);
            assertEquals(2, inits());
            // The host of the last init, as the server recorded it in _host.
            assertEquals("game.sdk-service.example", SdkServer.reports("/user/sdk_passport.php").stream()
                    .filter(r -> "init".equals(r.get("do"))).reduce((x, y) -> y).get().get("_host"));
            assertTrue(ShadowToast.showedToast("网络异常"));
        } finally {
            for (Object[] h : hosts) ((Field) h[0]).set(null, h[1]);
        }
    }
}

package com.belnemex.h5game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belnemex.AppHarness;
import com.belnemex.mobile.status.ZtBaseInfo;

import org.junit.Test;

public class StartTest extends AppHarness {

    @Test
    public void appStartsInitialisesTheSdkAndActivates() throws Exception {
        final MainActivity a = launch();
        final View background = a.findViewById(R.id.background);
        waitUntil(() -> background.getVisibility() == View.VISIBLE, 15000);
        FrameLayout content = a.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++)
            assertNull("splash gone", content.getChildAt(i) instanceof ImageView ? content.getChildAt(i) : null);
        waitUntil(() -> "yes".equals(a.getSharedPreferences("activate_xml", Context.MODE_PRIVATE)
                .getString("zantaiflag" + ZtBaseInfo.gAppId, "NULL")), 10000);
        assertEquals("1001", ZtBaseInfo.gAppId);
    }
}

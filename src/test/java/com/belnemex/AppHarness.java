package com.belnemex;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnemex.game.sdk.ZTSDK;
import com.belnemex.h5game.MainActivity;
import com.belnemex.statistics.util.GetDataImpl;
import com.belnemex.statistics.util.Util;
import com.belnemex.stub.server.SdkServer;
import com.zt.sdk.control.YSDK;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Shared set-up: the SDK server stand-in, the app started as Android starts it, and waiting for its work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    @Before
    public void startServer() throws Exception {
        // Reset comes after start, so each test begins with the server's accounts, settings and
        // reports as fresh.
        SdkServer.start();
        SdkServer.reset();
        newProcess();
    }

    /**
     * As a new process starts: without the SDK listener of an earlier activity, the channel bridge, the last
     * login click and the statistics' context (of an earlier test's application) that the SDK's singletons keep.
     */
    protected static void newProcess() throws Exception {
        ZTSDK.getInstance().setSDKListener(null);
        // Each row holds a class, a static field and the value it gets. Static fields keep their
        // values from one test to the next, so they are put back by reflection.
        for (Object[] f : new Object[][]{{YSDK.class, "mInstance", null}, {Util.class, "mLastClickTime", 0L},
                {GetDataImpl.class, "mDataImpl", null}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, f[2]);
        }
    }

    /** Closes the test's dialogs while its looper lives: the SDK keeps some (login, progress) across tests. */
    @After
    public void closeDialogs() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) d.dismiss();
    }

    /** MainActivity created, started and resumed, as the launcher does. */
    protected MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Lets background threads run and the main looper's clock move along until the condition holds. */
    protected static void waitUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
        // The condition is checked at least once, even with a zero timeout. Each round moves the
        // main looper's clock 100 ms, then sleeps 20 ms of real time so background threads can
        // progress.
        for (long end = System.currentTimeMillis() + timeoutMs; ; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.call()) return;
            // Checked after the condition, so a condition that comes true on the last round still
            // passes.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Runs the looper for the given real time, for work whose end shows nothing to wait for. */
    protected static void settle(long ms) throws Exception {
        // Unlike waitUntil, this always runs the full time and never fails.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** The newest dialog that is showing, or null. */
    protected static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The first visible TextView (or Button) under the view whose text is the given one, or null. */
    protected static TextView findText(View v, String text) {
        // contentEquals accepts any CharSequence, including styled text. isShown leaves out views
        // hidden by themselves or by a parent.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }
}

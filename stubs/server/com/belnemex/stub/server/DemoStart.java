// The start command's main class (not a test): starts the SDK server stand-in, then launches the demo app under
// Robolectric as Android would (the manifest's ZTApplication, then MainActivity through its lifecycle), lets the
// main looper run for SDK init and the delayed first login call, prints what the screen holds and writes a
// screenshot of the window to target/demo-screen.png.
package com.belnemex.stub.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.belnemex.h5game.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public final class DemoStart {

    public static void main(String[] args) {
        SdkServer.start();
        Result r = new JUnitCore().run(App.class);
        for (Failure f : r.getFailures()) {
            System.out.println("demo app failed: " + f.getMessage());
            f.getException().printStackTrace(System.out);
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class App {
        @Test
        public void run() throws Exception {
            Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            // background work runs on real threads: let it finish, and the looper's clock move along with real time
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(100);
            }
            ShadowLooper.idleMainLooper();
            System.out.println("==== screen of " + a.getClass().getName() + (a.isFinishing() ? " (finishing)" : ""));
            View decor = a.getWindow().getDecorView();
            texts(decor);
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (!d.isShowing()) continue;
                System.out.println("---- dialog " + d.getClass().getName());
                texts(d.getWindow().getDecorView());
            }
            webViews(decor);
            if (ShadowToast.shownToastCount() > 0) System.out.println("---- latest toast: " + ShadowToast.getTextOfLatestToast());
            for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
                System.out.println("---- started activity: " + i + (i.getExtras() != null ? " extras " + i.getExtras() : ""));
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                System.out.println("---- started activity: " + i + (i.getExtras() != null ? " extras " + i.getExtras() : ""));
            screenshot(a, decor);
        }

        private static void texts(View v) {
            if (v.getVisibility() != View.VISIBLE) return;
            if (v instanceof TextView) {
                TextView t = (TextView) v;
                if (t.getText().length() > 0) System.out.println(v.getClass().getSimpleName() + ": " + t.getText());
                else if (t.getHint() != null && t.getHint().length() > 0) System.out.println(v.getClass().getSimpleName() + " (hint): " + t.getHint());
            }
            if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
        }

        private static void webViews(View v) {
            if (v instanceof WebView)
                System.out.println("---- web view (" + (v.isShown() ? "visible" : "hidden") + "): " + shadowOf((WebView) v).getLastLoadedUrl());
            if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) webViews(((ViewGroup) v).getChildAt(i));
        }

        /** The activity's window with the shown dialogs drawn over it, centred, as the screen shows them. */
        private static void screenshot(Activity a, View decor) throws Exception {
            int w = decor.getWidth(), h = decor.getHeight();
            if (w == 0 || h == 0) {
                w = a.getResources().getDisplayMetrics().widthPixels;
                h = a.getResources().getDisplayMetrics().heightPixels;
                layout(decor, w, h, View.MeasureSpec.EXACTLY);
            }
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            decor.draw(c);
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (!d.isShowing()) continue;
                View dv = d.getWindow().getDecorView();
                if (dv.getWidth() == 0 || dv.getHeight() == 0) layout(dv, w, h, View.MeasureSpec.AT_MOST);
                c.drawColor(0x80000000);
                c.save();
                c.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
                dv.draw(c);
                c.restore();
            }
            File f = new File("target/demo-screen.png");
            f.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(f)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, out); }
            System.out.println("==== screenshot " + w + "x" + h + ": " + f.getAbsolutePath());
        }

        private static void layout(View v, int w, int h, int mode) {
            v.measure(View.MeasureSpec.makeMeasureSpec(w, mode), View.MeasureSpec.makeMeasureSpec(h, mode));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }
    }
}

package com.belnemex.mobile.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.belnemex.AppHarness;
import com.belnemex.h5game.MainActivity;
import com.belnemex.h5game.R;
import com.belnemex.mobile.ZtAPI;
import com.belnemex.mobile.ZtControlCenter;
import com.belnemex.mobile.ZtLoginControl;
import com.belnemex.mobile.base.BelnemexR;
import com.belnemex.mobile.widget.view.ZtInnerBBSMenuView;
import com.belnemex.mobile.widget.view.ZtInnerWebView;
import com.belnemex.stub.server.SdkServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

public class PersonalCenterTest extends AppHarness {
    private MainActivity a;

    /**
     * The center is static: a test that fails open must not leave it to the next one. Backing out resumes the
     * menu, whose new fetch, cancelled but already sent, would reach the next test's server: it is not run.
     */
    @After
    public void closeCenter() {
        ShadowPausedAsyncTask.overrideExecutor(r -> { });
        // Three backs cover the pages these tests open over the menu. Extra backs on a closed
        // center are expected to do nothing.
        for (int i = 0; i < 3; i++) ZtChangeCenterView.back(a);
    }

    @Test
    public void loggedInPlayerOpensTheForumMenuAndItsPages() throws Exception {
        open();
        final String uid = SdkServer.addAccount("pcuser", "pw1234");
        ZtControlCenter.getInstance().login(a, false, "pcuser"); // the login dialog, as ztLogin shows it
        Dialog login = ZtLoginControl.getmLoginDialog(a);
        ((EditText) login.findViewById(BelnemexR.id.zt_login_password)).setText("pw1234");
        login.findViewById(BelnemexR.id.zt_login_button).performClick();
        waitUntil(() -> uid.equals(ZtControlCenter.getInstance().getUserID()), 15000);

        ZtAPI.getInstance().ztEnterPersonalCenter(a, null);
        // The menu is read only once the "加载中..." dialog is gone.
        waitUntil(() -> !progressShowing(), 15000);
        View menu = page(ZtInnerBBSMenuView.class);
        assertNotNull(findText(menu, a.getString(R.string.app_name) + "游戏专区"));
        menu.findViewById(BelnemexR.id.zt_home_game_exchange).performClick();
        // The exchange button loads the bbs_exchange_url setting from the server.
        assertEquals(SdkServer.setting("bbs_exchange_url"), url());

        findText(page(ZtInnerWebView.class), "< 返回").performClick(); // back from 601: the menu again
        assertNotNull(page(ZtInnerBBSMenuView.class));
        // page() only finds shown views, so this checks that the web page no longer shows.
        assertEquals(null, page(ZtInnerWebView.class));
        page(ZtInnerBBSMenuView.class).findViewById(BelnemexR.id.zt_title_bar_button_left).performClick();
        assertEquals("back from the menu closes the center", null, page(ZtFrameInnerView.class));
    }

    @Test
    public void noUsableAnswerFallsBackToTheDefaultForum() throws Exception {
        // The menu cannot use an empty notice address, so it falls back to the default forum.
        SdkServer.setting("bbs_notice_url", "");
        open();
        ZtAPI.getInstance().ztEnterPersonalCenter(a, null);
        waitUntil(() -> !progressShowing(), 15000);
        page(ZtInnerBBSMenuView.class).findViewById(BelnemexR.id.zt_home_feedback).performClick();
        assertEquals(ZtInnerBBSMenuView.DEFAULT_BBS_URL, url());
    }

    @Test
    public void aFetchLeftByItsPageIsStoppedNotRunBesideTheNextOne() throws Exception {
        open();
        final List<Runnable> held = new ArrayList<>();
        // Tasks are held instead of run, so fetch 1 is still unsent when the page changes.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ZtAPI.getInstance().ztEnterPersonalCenter(a, null);  // fetch 1 waits in the executor
        page(ZtInnerBBSMenuView.class).findViewById(BelnemexR.id.zt_home_game_guide).performClick();
        findText(page(ZtInnerWebView.class), "< 返回").performClick(); // the menu shows again and fetches
        // Passing null restores the normal executor, so the menu's second fetch runs.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The held fetch runs only now, after the newer one. It must not send a request of its
        // own.
        for (Runnable r : held) new Thread(r).start();
        waitUntil(() -> !progressShowing(), 15000);
        // Leaves time for a late request to reach the server before counting.
        settle(500);
        int fetches = 0;
        for (Object q : SdkServer.reports("/user/sdk_passport.php")) if (q.toString().contains("do=bbsUrl")) fetches++;
        assertEquals(1, fetches);
    }

    /** The app started and the SDK initialised. */
    private void open() throws Exception {
        a = launch();
        waitUntil(() -> a.findViewById(R.id.background).getVisibility() == View.VISIBLE, 15000);
    }

    private static boolean progressShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && findText(d.getWindow().getDecorView(), "加载中...") != null) return true;
        return false;
    }

    /** The shown page of that kind in the center, or null. */
    private static <T extends View> T page(Class<T> kind) {
        // Dialogs stay in this list after closing, so only showing ones are searched.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            T v = d.isShowing() ? find(d.getWindow().getDecorView(), kind) : null;
            if (v != null) return v;
        }
        return null;
    }

    private static <T extends View> T find(View v, Class<T> kind) {
        // The isShown check keeps pages hidden behind the current one from matching.
        if (kind.isInstance(v) && v.isShown()) return kind.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), kind);
                if (t != null) return t;
            }
        return null;
    }

    private static String url() {
        // Returns the last URL loaded by the WebView inside the shown web page.
        return shadowOf(find(page(ZtInnerWebView.class), WebView.class)).getLastLoadedUrl();
    }
}

package com.belnemex.mobile.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;

import com.belnemex.AppHarness;
import com.belnemex.game.sdk.ZTSDK;
import com.belnemex.h5game.MainActivity;
import com.belnemex.h5game.R;
import com.belnemex.statistics.util.Util;
import com.belnemex.stub.server.SdkServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Update flows by update_type: 1 downloads behind the login, 2 asks and shows progress, and 3
 * cannot be closed.
 */
public class UpdateTest extends AppHarness {
    /**
     * This is where downloads land. The same path with "$" appended is the partial file, and it
     * must be gone once the download is done.
     */
    private final File apk = new File(Environment.getExternalStorageDirectory(), "download/game_1.1.0.apk");
    private MainActivity a;

    /** Starts the app with the server's update of that type; ztLogin runs after init, as MainActivity joins it. */
    private void launchWithUpdate(String type) throws Exception {
        SdkServer.setting("update", "1");
        SdkServer.setting("update_type", type);
        // as in a fresh process: no earlier test's activity told of init (ZTSDK.init reports it to the old listener),
        // and no recent ztLogin (it ignores calls within 1.5 s of the last)
        ZTSDK.getInstance().setSDKListener(null);
        Field f = Util.class.getDeclaredField("mLastClickTime");
        f.setAccessible(true);
        f.setLong(null, 0);
        a = launch();
        // the app's process in front, as a device reports it (Util.getApkPkg names the provider's authority from it)
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(a.getPackageName(), 1, null);
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        p.processState = 2;
        shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
    }

    private View updateDialog() throws Exception {
        // The update dialog is told apart from other dialogs, such as the login, by its progress
        // bar.
        waitUntil(() -> shownDialog() != null && shownDialog().findViewById(R.id.progressbar) != null, 15000);
        return shownDialog().getWindow().getDecorView();
    }

    private boolean loginShown() {
        return shownDialog() != null && shownDialog().findViewById(R.id.zt_login_account) != null;
    }

    /** The install intent: the downloaded package (the served bytes), through the app's FileProvider. */
    private void assertInstalls(File file) throws Exception {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        // The authority is the package name plus ".belnemex.fileProvider", and the path keeps the
        // download folder.
        assertEquals("content://com.belnemex.h5game.belnemex.fileProvider/download/" + file.getName(), i.getData().toString());
        Cursor c = a.getContentResolver().query(i.getData(), null, null, null, null);
        assertTrue(c.moveToFirst());
        // The provider's cursor gives the name and then the size, and both must match the file on
        // disk.
        assertEquals(file.getName() + " " + file.length(), c.getString(0) + " " + c.getLong(1));
        c.close();
        assertArrayEquals(SdkServer.updatePackage(), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void type2DownloadsWithProgressThenInstallsOrGoesOnToLogin() throws Exception {
        launchWithUpdate("2");
        final View root = updateDialog();
        assertNotNull(findText(root, SdkServer.setting("update_tip")));
        findText(root, "立即更新").performClick();
        // The install button only appears once the download has finished.
        waitUntil(() -> findText(root, "立即安装") != null, 15000);
        assertNotNull(findText(root, "正在下载100%"));
        assertTrue(apk.exists());
        assertFalse(new File(apk.getPath() + "$").exists());
        // Earlier starts are dropped, so the next started activity is the install intent.
        shadowOf(a).clearNextStartedActivities();
        findText(root, "立即安装").performClick();
        assertInstalls(apk);
        // Closing a type 2 dialog lets the flow go on to the login.
        root.findViewById(R.id.belnemex_dialog_canlce).performClick();
        waitUntil(this::loginShown, 15000);
    }

    @Test
    public void type3CannotBeClosedAndItsBrowserButtonOpensThePackageAddress() throws Exception {
        launchWithUpdate("3");
        View root = updateDialog();
        Dialog d = shownDialog();
        assertEquals(View.GONE, root.findViewById(R.id.belnemex_dialog_canlce).getVisibility());
        // Back must not close a type 3 dialog.
        d.onBackPressed();
        settle(300);
        assertTrue(d.isShowing());
        findText(root, "浏览器下载").performClick();
        assertEquals("https://www.sdkhost.example/download/game_1.1.0.apk", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void type1DownloadsBehindTheLoginThenOffersTheReadyPackage() throws Exception {
        launchWithUpdate("1");
        waitUntil(() -> loginShown() && apk.exists(), 15000);
        assertFalse(new File(apk.getPath() + "$").exists());
        shownDialog().dismiss();
        // This waits longer than the 1.5 s in which ztLogin ignores a repeat call, so the click
        // below does open a dialog.
        Thread.sleep(1600);
        a.findViewById(R.id.background).performClick();
        waitUntil(() -> shownDialog() instanceof AlertDialog, 15000);
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(200);
        assertInstalls(apk);
    }

    @Test
    public void aFailedDownloadReportsFailure() throws Exception {
        launchWithUpdate("2");
        View root = updateDialog();
        // Changing the version after the dialog is up makes the address the app already got fail.
        SdkServer.setting("update_version", "1.2.0"); // the server now has another package: the answered address is gone
        findText(root, "立即更新").performClick();
        waitUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertNull(findText(root, "立即安装"));
        // A failed download leaves no package behind.
        assertFalse(apk.exists());
    }
}

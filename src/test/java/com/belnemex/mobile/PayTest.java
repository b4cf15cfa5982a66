package com.belnemex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.belnemex.AppHarness;
import com.belnemex.game.sdk.ZTPayParams;
import com.belnemex.game.sdk.ZTSDK;
import com.belnemex.h5game.MainActivity;
import com.belnemex.h5game.R;
import com.belnemex.mobile.activity.PayLayout;
import com.belnemex.mobile.activity.YSDKPayLayout;
import com.belnemex.mobile.activity.ZtWebReActivity;
import com.belnemex.mobile.utils.Constants;
import com.belnemex.mobile.utils.ImageUtils;
import com.belnemex.sdk.net.service.BaseService;
import com.belnemex.stub.server.SdkServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends AppHarness {
    /**
     * Results may be added off the test thread while waitUntil reads the list.
     */
    private final List<Integer> results = new CopyOnWriteArrayList<>();
    private ActivityController<MainActivity> c;
    private MainActivity a;

    /** The game starts and the player logs in through the login dialog; the SDK's pay state of earlier tests is cleared. */
    @Before
    public void logIn() throws Exception {
        // The SDK's static pay state carries over between tests. It is reset so no test starts
        // mid-order.
        ZtAPI.GETORDER_STATU = 0;
        ZtAPI.IS_BACKGROUND_PAYING = 0;
        // The discount is in tenths: 10 pays full price, 8 pays 80 of 100.
        Constants.ZHEKOU = 10;
        Constants.YSDKPRICE = 0;
        ZtAPI.getInstance().setPayResultListener(results::add);
        SdkServer.addAccount("payer", "secret1");
        c = Robolectric.buildActivity(MainActivity.class).setup();
        a = c.get();
        View bg = a.findViewById(R.id.background);
        waitUntil(() -> bg.getVisibility() == View.VISIBLE, 20000);
        if (shownDialog() == null) { // ztLogin ignores a call within 1.5 s of the last one, also one of an earlier test
            Thread.sleep(1500);
            bg.performClick();
        }
        waitUntil(() -> shownDialog() != null && shownDialog().findViewById(R.id.zt_login_account) != null, 20000);
        Dialog d = shownDialog();
        ((EditText) d.findViewById(R.id.zt_login_account)).setText("payer");
        ((EditText) d.findViewById(R.id.zt_login_password)).setText("secret1");
        d.findViewById(R.id.zt_login_button).performClick();
        // Login counts as done once the SDK holds a token that the server maps to payer.
        waitUntil(() -> ZTSDK.getInstance().getUToken() != null
                && "payer".equals(SdkServer.userOfToken(ZTSDK.getInstance().getUToken().getToken())), 20000);
    }

    private void pay(int price) {
        ZTPayParams p = new ZTPayParams();
        p.setPrice(price);
        // Ten coins per price unit, e.g. 60 coins for 6.
        p.setCoinNum(price * 10);
        p.setServerId("s1");
        p.setRoleName("hero");
        ZtAPI.getInstance().ztPay(a, p);
    }

    /**
     * Pay screens are direct children of the content frame, not dialogs.
     */
    private <T extends View> T shown(Class<T> type) {
        FrameLayout content = a.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++)
            if (type.isInstance(content.getChildAt(i))) return type.cast(content.getChildAt(i));
        return null;
    }

    private Intent started() throws Exception {
        // peek waits without consuming the intent. get then takes it, so a later call sees the
        // next one.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 20000);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void gamePaysAnOrderWithAlipayAndHearsItPaidOnResume() throws Exception {
        pay(6);
        waitUntil(() -> shown(PayLayout.class) != null, 20000);
        String id = SdkServer.lastOrderId();
        // The order carries the game's price as amount.
        assertEquals("6", SdkServer.order(id).get("amount"));
        shown(PayLayout.class).findViewById(R.id.zt_pay_zfbzf).performClick();
        Intent i = started();
        assertEquals(ZtWebReActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getStringExtra("pay_url"), i.getStringExtra("pay_url").contains("/pay/sdk/pay_page.php?orderid=" + id + "&kind=alipay"));
        // The pay screen and its loading dialog are gone once the page starts.
        assertNull(shown(PayLayout.class));
        assertNull("no loading dialog left", shownDialog());
        SdkServer.markOrderPaid(id);
        // On resume the SDK checks the open order. 10 is the paid result.
        ZtAPI.getInstance().ztOnResume();
        waitUntil(() -> results.contains(10), 20000);
        // The order check goes over https.
        assertEquals("https", SdkServer.reports("/pay/check_order.php").get(0).get("_scheme"));
    }

    @Test
    public void payPageOpensInTheGamesLandscape() throws Exception {
        pay(6);
        waitUntil(() -> shown(PayLayout.class) != null, 20000);
        shown(PayLayout.class).findViewById(R.id.zt_pay_zfbzf).performClick();
        ZtWebReActivity page = Robolectric.buildActivity(ZtWebReActivity.class, started()).create().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
    }

    @Test
    public void wholeDiscountWithoutAFixedPriceChargesTheDiscountedAmount() throws Exception {
        Constants.ZHEKOU = 8; // the discount of an earlier order stays; mode 1 asks for none
        pay(100);
        waitUntil(() -> shown(PayLayout.class) != null, 20000);
        shown(PayLayout.class).findViewById(R.id.zt_pay_zfbzf).performClick();
        started();
        // 8 on an order of 100 gives 80.0.
        assertEquals(80.0, Double.parseDouble(SdkServer.order(SdkServer.lastOrderId()).get("paymoney")), 0.001);
    }

    @Test
    public void secondTapWhileOrderingIsRefusedAndClosedPayIsCheckedUnpaid() throws Exception {
        pay(6);
        // The second call, while the first order is still in flight, is refused with a toast and
        // sends no request.
        pay(6);
        assertTrue(ShadowToast.showedToast("正在下单，请勿重复操作！"));
        waitUntil(() -> shown(PayLayout.class) != null, 20000);
        assertEquals(1, SdkServer.reports("/pay/sdk/getOrderID.php").size());
        // Closing without paying still leaves an order, which resume checks. 11 is the unpaid
        // result.
        shown(PayLayout.class).findViewById(R.id.tz_paylayout_close).performClick();
        assertNull(shown(PayLayout.class));
        ZtAPI.getInstance().ztOnResume();
        waitUntil(() -> results.contains(11), 20000);
        assertEquals(SdkServer.lastOrderId(), SdkServer.reports("/pay/check_order.php").get(0).get("order"));
    }

    @Test
    public void orderReplyThatIsNoJsonStopsThePay() throws Exception {
        String url = BaseService.GETORDER_URL;
        BaseService.GETORDER_URL = url.replace("getOrderID.php", "none.php"); // the server's plain-text 404 page
        try {
            pay(6);
            waitUntil(() -> ShadowToast.showedToast("获取订单号失败！"), 20000);
            settle(500);
            // Without an order id the pay stops before /user/state.php.
            assertTrue(SdkServer.reports("/user/state.php").isEmpty());
            assertNull(shown(PayLayout.class));
        } finally {
            BaseService.GETORDER_URL = url;
        }
    }

    @Test
    public void refusedPaymentsShowNoPayScreen() throws Exception {
        // Each row holds a pay_mode, a price and the expected toast.
        String[][] cases = {{"1", "10001", "充值金额过大，请重新选择"}, {"4", "6", "测试版本不支持付费"}, {"-1", "6", "网络异常"}};
        for (final String[] c : cases) {
            SdkServer.setting("pay_mode", c[0]);
            pay(Integer.parseInt(c[1]));
            waitUntil(() -> ShadowToast.showedToast(c[2]), 20000);
            // Gives a late pay screen the chance to appear before asserting that none did.
            settle(300);
            assertNull(shown(PayLayout.class));
            assertNull(shown(YSDKPayLayout.class));
        }
    }

    @Test
    public void discountShowsAndWeChatPaysTheDiscountedAmountOnlyWhenInstalled() throws Exception {
        // Mode 5 with discount 8.5, so a price of 100 pays 85.0.
        SdkServer.setting("pay_mode", "5");
        SdkServer.setting("discount", "8.5");
        pay(100);
        waitUntil(() -> shown(PayLayout.class) != null, 20000);
        View wx = shown(PayLayout.class).findViewById(R.id.zt_pay_wxzf);
        assertNotNull(findText(shown(PayLayout.class), "支付宝支付\n（8.5折）"));
        assertNotNull(findText(wx, "微信支付\n（8.5折）"));
        wx.performClick();
        // Without com.tencent.mm installed, a dialog says so and no page opens.
        waitUntil(() -> shownDialog() != null && findText(shownDialog().getWindow().getDecorView(), "您未安装微信，请安装后重试！") != null, 10000);
        shownDialog().dismiss();
        PackageInfo mm = new PackageInfo();
        mm.packageName = "com.tencent.mm";
        // With the package installed, the same tap goes on to the order.
        shadowOf(a.getPackageManager()).installPackage(mm);
        wx.performClick();
        Intent i = started();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // 100 x 8.5 / 10 = 85.0.
        assertEquals("weixin://wap/pay?orderid=" + SdkServer.lastOrderId(), i.getDataString());
        assertEquals(85.0, Double.parseDouble(SdkServer.order(SdkServer.lastOrderId()).get("paymoney")), 0.001);
    }

    @Test
    public void modeTwoOffersPayKindsOnceTheCoinRateIsKnown() throws Exception {
        SdkServer.setting("pay_mode", "2");
        pay(6);
        // The pay-kind buttons appear only after the coin rate is in, later than the layout
        // itself.
        waitUntil(() -> shown(YSDKPayLayout.class) != null && shown(YSDKPayLayout.class).findViewById(R.id.zt_alipayButton) != null, 20000);
        assertEquals("10", ImageUtils.getCoinInfoFromSharePreferences(a).getExchange_rate());
        YSDKPayLayout l = shown(YSDKPayLayout.class);
        // WeChat is selected by default. Bank and discounted WeChat are hidden for a price of 6.
        assertTrue(l.findViewById(R.id.zt_weChatButton).isSelected());
        assertFalse(l.findViewById(R.id.zt_upmpButton).isShown());
        assertFalse(l.findViewById(R.id.zt_weChat_zhekou_Button).isShown());
        l.findViewById(R.id.zt_alipayButton).performClick();
        assertTrue(l.findViewById(R.id.zt_alipayButton).isSelected());
        findText(l, "立即支付").performClick();
        Intent i = started();
        assertEquals(ZtWebReActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getStringExtra("pay_url"), i.getStringExtra("pay_url").contains("orderid=" + SdkServer.lastOrderId() + "&kind=alipay"));
        assertNull(shown(YSDKPayLayout.class));
    }

    @Test
    public void modeTwoAboveThreeThousandOffersTheBankAndARecreatedActivityStarts() throws Exception {
        SdkServer.setting("pay_mode", "2");
        // 3001 is above 3000, where the bank option shows and is preselected.
        pay(3001);
        waitUntil(() -> shown(YSDKPayLayout.class) != null && shown(YSDKPayLayout.class).findViewById(R.id.zt_upmpButton) != null, 20000);
        View bank = shown(YSDKPayLayout.class).findViewById(R.id.zt_upmpButton);
        assertTrue(bank.isShown() && bank.isSelected());
        Bundle state = new Bundle(); // the system saves the activity, pay screen open, and makes it anew
        c.saveInstanceState(state);
        // The recreated activity must not finish itself while restoring the saved pay-screen
        // state.
        assertFalse(Robolectric.buildActivity(MainActivity.class).setup(state).get().isFinishing());
    }

    @Test
    public void modeTwoClosedWhileItsRequestRunsStillOpensThePageAndIsCheckedOnResume() throws Exception {
        SdkServer.setting("pay_mode", "2");
        pay(6);
        waitUntil(() -> shown(YSDKPayLayout.class) != null && shown(YSDKPayLayout.class).findViewById(R.id.zt_alipayButton) != null, 20000);
        YSDKPayLayout l = shown(YSDKPayLayout.class);
        findText(l, "立即支付").performClick();
        shownDialog().onBackPressed(); // the loading dialog
        // Closed while the request runs, yet the page still opens.
        findText(l, "关闭").performClick();
        // The default WeChat kind opens the weixin URL of the order.
        assertEquals("weixin://wap/pay?orderid=" + SdkServer.lastOrderId(), started().getDataString());
        assertNull(shown(YSDKPayLayout.class));
        ZtAPI.getInstance().ztOnResume();
        waitUntil(() -> results.contains(11), 20000);
        assertEquals(SdkServer.lastOrderId(), SdkServer.reports("/pay/check_order.php").get(0).get("order"));
    }
}

package com.zt.sdk.control;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.belnemex.game.sdk.ZTPayParams;
import com.belnemex.game.sdk.ZTSDK;
import com.tencent.ysdk.api.YSDKApi;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * First step of a YSDK pay: asks the query URL (same signed parameters as YSDK's charge request) for the
 * player's game coins. The answer is {"state":1,"balance":coins}; any other answer fails the pay (code 11).
 * Enough coins (price x ratio) go straight to the charge (YSDK.chargeWhenPaySuccess); otherwise YSDK's
 * recharge is opened for the coins short, and its result comes back through YSDKCallback.OnPayNotify.
 */
public class QueryReqTask extends AsyncTask<String, Void, String> {
    private boolean showTip;
    private int ratio;
    private ZTPayParams payData;
    private Boolean fixedPay;
    private String coinIconName;
    private String zoneID;

    public QueryReqTask(boolean showTip, String serverId, String payUrl, int reqTypeCharge, int reqTypeQuery,
                        String queryUrl, String openId, String openKey, String pf, String pfKey, String payToken,
                        String accessToken, int ratio, ZTPayParams payData, boolean multiServers, Boolean fixedPay,
                        String coinIconName) {
        this.showTip = showTip;
        this.ratio = ratio;
        this.payData = payData;
        this.fixedPay = fixedPay;
        this.coinIconName = coinIconName;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is posted to the main thread. onPostExecute hides it whether or not showTip
        // put it up.
        if (showTip) {
            ZTSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    YSDK.getInstance().showProgressDialog(ZTSDK.getInstance().getContext(), "正在处理,请稍候...");
                }
            });
        }
    }

    // args: opType, orderID, zoneID; the request and its sign are YSDK's own (reqCharge)
    @Override
    protected String doInBackground(String... args) {
        // zoneID is kept for the recharge in onPostExecute. args needs three entries, and args[0]
        // must parse as an int or Integer.valueOf throws.
        zoneID = args[2];
        return YSDK.getInstance().reqCharge(Integer.valueOf(args[0]), args[1], zoneID);
    }

    @Override
    protected void onPostExecute(String result) {
        ZTSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                YSDK.getInstance().hideProgressDialog(ZTSDK.getInstance().getContext());
            }
        });
        // A null or unparsable result, a missing field, or a state other than 1 all end the pay
        // with code 11.
        int balance;
        try {
            JSONObject json = new JSONObject(result);
            if (json.getInt("state") != 1) {
                ZTSDK.getInstance().onResult(11, "pay fail");
                return;
            }
            balance = json.getInt("balance");
        } catch (Exception e) {
            ZTSDK.getInstance().onResult(11, "pay fail");
            return;
        }
        // Coins owed for the price, e.g. price 6 at ratio 10 needs 60. This is int arithmetic, so
        // very large products overflow.
        int needCoins = payData.getPrice() * ratio;
        Log.d("gamesdk", "balance : " + balance + ", need : " + needCoins);
        if (balance >= needCoins) {
            YSDK.getInstance().chargeWhenPaySuccess();
        } else {
            // Only the shortfall is recharged, e.g. a balance of 45 against 60 asks for 15.
            // fixedPay is unboxed here, so a null value throws.
            YSDKApi.recharge(zoneID, String.valueOf(needCoins - balance), !fixedPay, coinIcon(),
                    "ysdkExt", new YSDKCallback());
        }
    }

    // The coin icon (drawable named by WG_COIN_ICON_NAME) shown by the recharge screen.
    private byte[] coinIcon() {
        Activity activity = ZTSDK.getInstance().getContext();
        // getIdentifier gives 0 when no drawable has that name. The recharge then goes without an
        // icon.
        int id = activity.getResources().getIdentifier(coinIconName, "drawable", activity.getPackageName());
        if (id == 0) {
            return null;
        }
        try {
            InputStream in = activity.getResources().openRawResource(id);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Copies the whole resource, 4 KB at a time, until read returns -1.
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } finally {
                // Closed even when reading fails. Any exception, including from open, yields null.
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}

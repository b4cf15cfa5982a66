package com.belnemex.sdk.net.model;

/**
 * 游戏币信息
 */
public class CoinInfo {
    private int ret;
    /**
     * A numeric json value is stored here as its text.
     */
    private String exchange_rate;

    public int getRet() {
        return ret;
    }

    public String getExchange_rate() {
        return exchange_rate;
    }
}

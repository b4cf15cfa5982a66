package com.belnemex.game.sdk;

/**
 * Pay result passed to ZTSDKListener.onPayResult.
 */
public class ZTPayResult {
}

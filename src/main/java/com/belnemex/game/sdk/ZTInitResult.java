package com.belnemex.game.sdk;

/**
 * Init result passed to ZTSDKListener.onInitResult.
 */
public class ZTInitResult {
}

package com.belnemex.game.sdk;

import java.util.Properties;

/**
 * SDK settings (zt_sdk_config.properties).
 */
public class ZTSDKParams {

    private final Properties configs;

    public ZTSDKParams(Properties configs) {
        this.configs = configs;
    }

    public String getString(String key) {
        return configs.getProperty(key);
    }

    // null when the key is absent
    public Boolean getBoolean(String key) {
        String value = getString(key);
        // Only "true" in any letter case counts as true; e.g. " TRUE " gives true, "yes" gives
        // false.
        return value == null ? null : Boolean.valueOf(value.trim());
    }

    public int getInt(String key) {
        String value = getString(key);
        // 0 when absent; a value that is not a number throws NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value.trim());
    }
}

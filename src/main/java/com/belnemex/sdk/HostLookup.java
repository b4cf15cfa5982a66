package com.belnemex.sdk;

import java.net.InetAddress;

/**
 * 域名检测：解析域名得到地址，解析失败时为 "UNKONW"
 */
public class HostLookup {
    private final String host;

    private HostLookup(String host) {
        this.host = host;
    }

    public static HostLookup of(String host) {
        return new HostLookup(host);
    }

    /**
     * This is a blocking DNS lookup, not for the main thread. Any resolution failure returns
     * "UNKONW".
     */
    public String address() {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return "UNKONW";
        }
    }
}

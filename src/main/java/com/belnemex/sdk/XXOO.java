package com.belnemex.sdk;

import java.net.InetAddress;

/**
 * 域名检测：解析域名得到地址，解析失败时为 "UNKONW"
 */
public class XXOO {
    private final String host;

    private XXOO(String host) {
        this.host = host;
    }

    public static XXOO ooxx(String host) {
        return new XXOO(host);
    }

    public String slgb() {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return "UNKONW";
        }
    }
}

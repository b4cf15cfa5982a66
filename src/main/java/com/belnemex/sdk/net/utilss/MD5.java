package com.belnemex.sdk.net.utilss;

import java.security.MessageDigest;

public class MD5 {
    /**
     * 字符串（UTF-8）的 32 位小写 md5
     */
    public static String getMD5String(String s) {
        // A null string throws NullPointerException inside the try, which comes back as
        // IllegalStateException. The output is 32 hex digits, two per digest byte.
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

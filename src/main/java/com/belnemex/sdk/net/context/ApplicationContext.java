package com.belnemex.sdk.net.context;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 网络层共享的运行信息：设备 id 和服务器下发的私钥（用于加密设备 id）
 */
public class ApplicationContext {
    private static ApplicationContext sContext;

    public String UDID;
    public PrivateKey privateKey;

    /**
     * The instance is created lazily, once per process. Its fields are plain public fields with no
     * locking.
     */
    public static synchronized ApplicationContext shareContext() {
        if (sContext == null) {
            sContext = new ApplicationContext();
        }
        return sContext;
    }

    /**
     * 由 Base64 编码的 PKCS#8 字符串构造 RSA 私钥
     */
    public void constructPrivateKey(String base64Pkcs8) {
        try {
            // A malformed Base64 string makes decode throw IllegalArgumentException, the same type
            // as a bad key below.
            byte[] keyBytes = android.util.Base64.decode(base64Pkcs8, android.util.Base64.DEFAULT);
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("私钥格式错误", e);
        }
    }
}

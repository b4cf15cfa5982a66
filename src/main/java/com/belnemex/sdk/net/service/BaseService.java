/*
 * Shared base for the SDK's HTTP service classes, holding the endpoint addresses and the signing
 * template. It turns non-200 results into typed exceptions and encrypts the device id with the
 * context's RSA key. Subclasses such as LoginService build a form body, call
 * callHttpRequestAndResponse inherited from HttpUtility, then run transformsException before
 * parsing. The address and key fields are public static and not final, so any code can reassign
 * them at runtime.
 */
package com.belnemex.sdk.net.service;

import com.belnemex.sdk.net.HttpCallResult;
import com.belnemex.sdk.net.HttpUtility;
import com.belnemex.sdk.net.context.ApplicationContext;
import com.belnemex.sdk.net.exception.NetworkException;
import com.belnemex.sdk.net.exception.TimeoutException;
import com.belnemex.sdk.net.utilss.Base64;
import com.belnemex.sdk.net.utilss.RuntimeContext;
import com.belnemex.sdk.net.utilss.StringHelper;
import com.belnemex.statistics.entity.Constants;

import java.net.HttpURLConnection;

import javax.crypto.Cipher;

public class BaseService extends HttpUtility {
	/**
	 * Format template with one %s slot. Callers pass it to String.format with the appid and append
	 * the millisecond time before MD5 hashing, which produces the sign parameter.
	 */
	public static String KEY = "yWpx3hWQHFhSnTCj#%s#6KuRKuaAjLJ5sYRy";
	/**
	 * These addresses are concatenated once, when the class loads, from the Constants host values.
	 */
	public static String BASE_URL = "https://"+Constants.BASE_WWW_HOST+"/user/sdk_passport.php";
	public static String BASE_PAY_URL = "https://"+Constants.BASE_WWW_HOST+"/pay/sdk/index.php";
	public static String BASE_DATAUP_URL = "https://msdk."+Constants.BASE_HOST+"/getUserInfo.php";
	public static String BASE_PLATFORMSTATE = "https://"+Constants.BASE_WWW_HOST+"/user/state.php";
	public static String PAY_WFT_WAY = "https://"+Constants.BASE_WWW_HOST+"/user/p_change.php";
	public static String UPDATA_USERAPPINFO = "https://msdk."+Constants.BASE_HOST+"/getAppList.php";

	public static String GETORDER_URL = "https://"+Constants.BASE_WWW_HOST+"/pay/sdk/getOrderID.php";
	public static String GETORDER_Discount_URL = "https://"+Constants.BASE_WWW_HOST+"/pay/sdk/getDiscountOrderID.php";

	public static String NEW_DATAS_URL = "https://"+Constants.BASE_WWW_HOST+"/api/sdk/game.php";
	
	/**
	 * 转换http request 调用中的异常，生成对应的exception
	 * @param objResult 响应结果
	 * @throws Exception
	 */
	protected void transformsException(HttpCallResult objResult) throws Exception{

		// Only HTTP 200 passes. A 408 becomes TimeoutException, and any other status, such as 201
		// or 500, becomes NetworkException carrying the status and the body.
		if(objResult.state!=HttpURLConnection.HTTP_OK){
			//处理请求超时异常
			if(objResult.state==HttpURLConnection.HTTP_CLIENT_TIMEOUT){
				throw new TimeoutException();
			}else{
				throw new NetworkException("服务器异常:"+objResult.state+"|result:"+objResult.result);
			}
		}
	}
	

	
	//*********************************************************************
	//加密用户UDID
	//*********************************************************************
	protected String encryptUDID() throws Exception{

		// Both checks run before any cipher work, so a missing key or a blank UDID fails with
		// IllegalArgumentException before any request is built.
		if(ApplicationContext.shareContext().privateKey == null){
			throw new IllegalArgumentException("私钥不能为空");
		}else{

			if(StringHelper.isBlank(ApplicationContext.shareContext().UDID)){
				throw new IllegalArgumentException("UDID不能为空");
			}

			// PKCS#1 v1.5 padding limits the input to the key size minus 11 bytes, for example 117
			// bytes with a 1024-bit key, so a longer UDID makes doFinal throw.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, ApplicationContext.shareContext().privateKey);
			
			// getBytes() uses the runtime's default charset, so a UDID containing non-ASCII
			// characters may encode differently on other runtimes.
			byte[] enBytes = cipher.doFinal(ApplicationContext.shareContext().UDID.getBytes());

			RuntimeContext.writeDebugMsg("BelnemexSDK",new String(enBytes));

			// Base64 turns the ciphertext into text that the services append to their form bodies
			// as the uuid value.
			String encryptedUdid = Base64.encode(enBytes);
			RuntimeContext.writeDebugMsg("BelnemexSDK","encrypted:"+encryptedUdid);
			
			return encryptedUdid;
		}
	}
}

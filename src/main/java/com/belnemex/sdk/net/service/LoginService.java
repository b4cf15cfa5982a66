/*
 * Client for the account endpoint: each method builds a form body string, posts it to BASE_URL and
 * maps the JSON reply onto a model. Every request carries sign and time, where sign is the MD5 of
 * KEY formatted with the appid followed by the same millisecond timestamp. Free-text values pass
 * through formValue, while appid, session ids and map values are appended as given. Most methods
 * call transformsException before parsing so that non-200 replies throw, and several then reduce
 * the reply to an int.
 */
package com.belnemex.sdk.net.service;

import com.belnemex.game.sdk.ZTSDK;
import com.belnemex.mobile.log.Log;
import com.belnemex.mobile.utils.ImageUtils;
import com.belnemex.sdk.net.HttpCallResult;
import com.belnemex.sdk.net.context.ApplicationContext;
import com.belnemex.sdk.net.model.CommenHttpResult;
import com.belnemex.sdk.net.model.EncryptType;
import com.belnemex.sdk.net.model.HistoryLoginResult;
import com.belnemex.sdk.net.model.LoginInfo;
import com.belnemex.sdk.net.model.LoginReturn;
import com.belnemex.sdk.net.model.RegisterModel;
import com.belnemex.sdk.net.utilss.MD5;
import com.belnemex.sdk.net.utilss.StringHelper;
import com.belnemex.sdk.net.utilss.json.JsonUtility;
import com.belnemex.sdk.net.utilss.reflection.ReflectionUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class LoginService extends BaseService{
	/**
	 * A null value becomes the literal text null rather than an empty field. Any other value is
	 * UTF-8 percent-encoded so that & or = inside it cannot split the body; for example a&b
	 * becomes a%26b.
	 */
	private static String formValue(String value) throws UnsupportedEncodingException {
		return value == null ? "null" : URLEncoder.encode(value, "UTF-8");
	}

	/**
	 * 登录接口
	 * @param username 用户名
	 * @param password md5加密后密码，或明文
	 * @param passwordEncryptType 密码加密方式
	 * @param appid appid
	 * @return
	 * @throws Exception
	 */
	public LoginReturn login(String username,String password,EncryptType passwordEncryptType, String appid) throws Exception{
		
		// One timestamp feeds both the hash and the time field, so the two always match.
		long time = System.currentTimeMillis();

		String sign = MD5.getMD5String(String.format(KEY, appid)+time);
		
		// type is 1 only for plain text (NONE); every other EncryptType sends 2.
		int encryptType = 1;
		
		// 加密方式不是明文(NONE)时，密码为md5
		if(passwordEncryptType != EncryptType.NONE){
			encryptType = 2;
		}
		
		// encryptUDID runs while this string is built, so a missing key or a blank UDID throws
		// before any request is sent.
		String rpair ="sign="+sign+"&time="+time+"&do=login&uname="+formValue(username)+"&pwd="+formValue(password)+"&uuid="+encryptUDID()+"&type="+encryptType+"&appid="+appid+"&mtype="+ImageUtils.getIntKeyForValue(ZTSDK.getInstance().getContext(),"belnemex_login_platformType")+"&oaid="+ZTSDK.getInstance().getOAID();
		HttpCallResult objResult = callHttpRequestAndResponse(BASE_URL,"utf8",rpair,HttpMethod.POST);
		transformsException(objResult);
		// A 200 reply is parsed as-is, and a body that carries an error code still yields a
		// LoginReturn, so the caller must inspect ret and error.
		LoginReturn result = JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(LoginReturn.class), objResult.result);
		
		return result;
	}
	
	/**
	 * 注册接口
	 * @param username 用户名
	 * @param password md5加密后密码，或明文
	 * @param parasMap 其他注册参数
	 * @return 返回json对应的RegisterModel实体
	 * @throws Exception
	 */
	public RegisterModel register(String username,String password,HashMap<String, String> parasMap) throws Exception{
				
		long time = System.currentTimeMillis();
		// parasMap must contain appid because its value enters the signature. A null map throws
		// NullPointerException here.
		String sign = MD5.getMD5String(String.format(KEY, parasMap.get("appid"))+time);
		// Missing map keys such as adid are sent as the text null. Map values skip formValue, so
		// they must already be form-safe, and reg_type is fixed at 1.
		String rpair ="sign="+sign+"&time="+time+"&do=reg&uname="+formValue(username)+"&pwd="+formValue(password)+"&agent_id="+parasMap.get("agent_id")+"&placeid="+parasMap.get("placeid")+"&cplaceid="+parasMap.get("cplaceid")+"&adid="+parasMap.get("adid")+"&appid="+parasMap.get("appid")+"&server_id="+parasMap.get("server_id")+"&uuid="+encryptUDID()+"&reg_type="+1+"&mtype="+ImageUtils.getIntKeyForValue(ZTSDK.getInstance().getContext(),"belnemex_login_platformType")+"&oaid="+ZTSDK.getInstance().getOAID();
		HttpCallResult objResult = callHttpRequestAndResponse(BASE_URL,"utf8",rpair,HttpMethod.POST);
		transformsException(objResult);
		RegisterModel result = JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(RegisterModel.class), objResult.result);
		
		return result;
	}
	
	public RegisterModel registerByPhone(String appid,String phpsessid,String pwd,String code)throws Exception{
		long time = System.currentTimeMillis();
		String sign = MD5.getMD5String(String.format(KEY, appid)+time);
		// Only pwd and code are encoded; phpsessid and appid are appended raw.
		String rpair ="sign="+sign+"&time="+time+"&do=reg_phone&os=android"+"&uuid="+encryptUDID()+"&pwd="+formValue(pwd)+"&code="+formValue(code)+"&phpsessid="+phpsessid+"&appid="+appid;
		HttpCallResult objResult = callHttpRequestAndResponse(BASE_URL,"utf8",rpair,HttpMethod.POST);
		transformsException(objResult);
		RegisterModel result = JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(RegisterModel.class), objResult.result);
		
		return result;
	}
	
	public CommenHttpResult getRegisterVerificationCode(String appid,String phone)throws Exception{
		long time = System.currentTimeMillis();
		String sign = MD5.getMD5String(String.format(KEY, appid)+time);
		String rpair = "sign="+sign+"&time="+time+"&do=get_reg_phone_code&os=android"+"&phone="+formValue(phone)+"&appid="+appid+"&uuid="+encryptUDID();
		// No transformsException here: a non-200 reply goes straight to the parser, and the body
		// alone decides whether parsing succeeds.
		HttpCallResult objResult = callHttpRequestAndResponse(BASE_URL, "utf8",rpair,HttpMethod.POST);
		CommenHttpResult result = JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(CommenHttpResult.class), objResult.result);
		Log.i("zantairegister",result.getMsg());
		return result;
	}
	/** 获取历史登录帐号
	 * @param appid
	 * @param parasMap
	 * @param platformType
	 * @return
	 * @throws Exception 
	 */
	public List<LoginInfo> getHistoryAccount(String appid,HashMap<String, String> parasMap,String platformType) throws Exception{
		// This duplicates the blank-UDID check inside encryptUDID but runs first, with its own
		// message.
		if(StringHelper.isBlank(ApplicationContext.shareContext().UDID)){
			throw new IllegalArgumentException("设备id不能为空");
		}
		long time = System.currentTimeMillis();
		String sign = MD5.getMD5String(String.format(KEY, appid)+time);
		String rpair = "sign="+sign+"&time="+time+"&do=getuuid&os=android&uuid="+encryptUDID()+"&appid="+appid+"&mtype="+platformType+"&oaid="+ZTSDK.getInstance().getOAID();

		HttpCallResult objResult = callHttpRequestAndResponse(BASE_URL, "utf8",rpair,HttpMethod.POST);
		transformsException(objResult);

		List<LoginInfo> accounts = null;

		// Bodies shorter than 10 characters, such as [] or {}, skip parsing, and the method then
		// returns null rather than an empty list, so callers must null-check the result.
		if(objResult.result!=null && objResult.result.length()>=10){// 返回内容过短（如[]）时不解析，避免报错。
			HistoryLoginResult historyLoginResult =  JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(HistoryLoginResult.class),objResult.result);
			accounts = historyLoginResult.getData();
		}
		return accounts;
	}
	
	/** 绑定邮箱
	 * @param username
	 * @param password
	 * @param email
	 * @return
	 * @throws Exception
	 */
	public int bindMail(String username,String password,String email) throws Exception{
		long time = System.currentTimeMillis();
		// KEY is hashed without String.format, so its %s slot stays literal in the signed text,
		// and no appid is sent.
		String sign = MD5.getMD5String(KEY+time);
		String rpair = "sign="+sign+"&time="+time+"&do=bindemail&uname="+formValue(username)+"&pwd="+formValue(password)+"&email="+formValue(email);

		HttpCallResult objResult = callHttpRequestAndResponse(BASE_URL, "utf8",rpair,HttpMethod.POST);
		transformsException(objResult);

		// The body must be a bare integer; JSON text or surrounding whitespace makes parseInt
		// throw NumberFormatException.
		return Integer.parseInt(objResult.result);
	}

	/** 绑定手机验证码结构
	 * @param username
	 * @param appid
	 * @param phone
	 * @param sessionid
	 * @return
	 * @throws Exception
	 */
	public int bindPhoneCode(String username,String appid,String phone, String sessionid) throws Exception{
		long time = System.currentTimeMillis();
		String sign = MD5.getMD5String(String.format(KEY, appid)+time);
		String rpair = "sign="+sign+"&time="+time+"&do=bind_phone_code&os=android&uname="+formValue(username)+"&phone="+formValue(phone)+"&appid="+appid+"&phpsessid="+sessionid;

		// No status check: a non-200 reply is parsed like any other body.
		HttpCallResult objResult = callHttpRequestAndResponse(BASE_URL, "utf8",rpair,HttpMethod.POST);

		Log.i("belnemex", "result.result : "+objResult.result);
		CommenHttpResult result = JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(CommenHttpResult.class), objResult.result);
		// Returns 1 on success and the error field otherwise; for example ret=0 and error=5 yields
		// 5.
		return result.getRet() ==1?result.getRet():result.getError();
	}
	
	/**
	 * 绑定手机
	 * @param appid appid
	 * @param code 验证码
	 * @param sessionid 当前会话id
	 * @return
	 * @throws Exception
	 */
	public int bindPhone(String appid,String code,String sessionid) throws Exception{
		long time = System.currentTimeMillis();
		String sign = MD5.getMD5String(String.format(KEY, appid)+time);
		// phpsessid carries the caller's session id unencoded, together with the code.
		String rpair ="sign="+sign+"&time="+time+"&do=bind_phone&os=android&code="+formValue(code)+"&appid="+appid+"&phpsessid="+sessionid;
		HttpCallResult objResult = callHttpRequestAndResponse(BASE_URL, "utf8", rpair, HttpMethod.POST);
		transformsException(objResult);
		CommenHttpResult result = JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(CommenHttpResult.class), objResult.result);
		return result.getRet() ==1?result.getRet():result.getError();
	}

	public int findPassword(String username,String newpwd,String appid,String sessionid)throws Exception{
		long time = System.currentTimeMillis();
		String sign = MD5.getMD5String(String.format(KEY, appid)+time);
		// Sends only the new password, with no old one; the caller's phpsessid accompanies it.
		String rpair = "sign="+sign+"&time="+time+"&do=getpwd_mobile_reset&uname="+formValue(username)+"&newpwd="+formValue(newpwd)+"&appid="+appid+"&os=android&phpsessid="+sessionid;
		HttpCallResult objResult = callHttpRequestAndResponse(BASE_URL, "utf8", rpair, HttpMethod.POST);
		transformsException(objResult);
		CommenHttpResult result = JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(CommenHttpResult.class), objResult.result);
		return result.getRet() ==1?result.getRet():result.getError();
	}

	public CommenHttpResult findPasswordCode(String username,String phone,String appid)throws Exception{
		long time = System.currentTimeMillis();
		String sign = MD5.getMD5String(String.format(KEY, appid)+time);
		// No session id is sent, and the whole CommenHttpResult is returned rather than being
		// reduced to an int.
		String rpair = "sign="+sign+"&time="+time+"&do=getpwd_mobile_code&uname="+formValue(username)+"&phone="+formValue(phone)+"&appid="+appid+"&os=android";
		HttpCallResult objResult = callHttpRequestAndResponse(BASE_URL, "utf8", rpair, HttpMethod.POST);
		transformsException(objResult);
		CommenHttpResult result = JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(CommenHttpResult.class), objResult.result);
		return result;
	}

	public int findPasswordCodeCheck(String username,String code,String appid,String sessionid)throws Exception{
		long time = System.currentTimeMillis();
		String sign = MD5.getMD5String(String.format(KEY, appid)+time);
		// Uses the same ret-or-error reduction as the other int-returning methods, so any value
		// other than 1 is the error code.
		String rpair = "sign="+sign+"&time="+time+"&do=getpwd_mobile_check&uname="+formValue(username)+"&code="+formValue(code)+"&appid="+appid+"&os=android&phpsessid="+sessionid;
		HttpCallResult objResult = callHttpRequestAndResponse(BASE_URL, "utf8", rpair, HttpMethod.POST);
		transformsException(objResult);
		CommenHttpResult result = JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(CommenHttpResult.class), objResult.result);
		return result.getRet() ==1?result.getRet():result.getError();

	}

	/**
	 * 退出登录
	 * @return
	 * @throws Exception
	 */
	public int logout(String appid) throws Exception{
		long time = System.currentTimeMillis();
		String sign = MD5.getMD5String(String.format(KEY, appid)+time);
		// The body contains an empty pair between the doubled && and sends no session id.
		String rpair = "sign="+sign+"&time="+time+"&do=unlogin&&appid="+appid+"&os=android";
		HttpCallResult objResult = callHttpRequestAndResponse(BASE_URL, "utf8", rpair, HttpMethod.POST);
		transformsException(objResult);
		CommenHttpResult result = JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(CommenHttpResult.class), objResult.result);
		// Returns ret directly, without the error fallback, so a failure reads as whatever ret the
		// server sent.
		return result.getRet();
	}

	/**
	 * change password
	 * @param username user name
	 * @param password old password
	 * @param newPassword new password
	 * @param appid appid
	 * @param sessionid current session id
	 * @return
	 * @throws Exception
	 */
	public int changePassword(String username,String password,String newPassword,String appid,String sessionid)throws Exception{
		long time = System.currentTimeMillis();
		String sign = MD5.getMD5String(String.format(KEY, appid)+time);
		String rpair = "sign="+sign+"&time="+time+"&do=password&os=android&uname="+formValue(username)+"&pwd="+formValue(password)+"&newpwd="+formValue(newPassword)+"&appid="+appid+"&phpsessid="+sessionid;
		HttpCallResult objResult = callHttpRequestAndResponse(BASE_URL, "utf8", rpair, HttpMethod.POST);
		// Logging happens before transformsException, so the body is logged even when the status
		// then throws.
		Log.i("belnemex","changePassword--result.result : "+objResult.result);
		transformsException(objResult);
		CommenHttpResult result = JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(CommenHttpResult.class), objResult.result);
		// Returns 1 on success and the server's error code otherwise, as bindPhone does.
		return result.getRet() ==1?result.getRet():result.getError();
	}
}

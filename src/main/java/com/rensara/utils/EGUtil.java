/*
 * Static helpers shared by the SDK: debug logging gated by a flag, lenient integer parsing, MD5
 * hex digests, parsing the key=value| text that EGPreference stores, device identifier lookup with
 * several fallbacks, a signature over sorted request parameters, URL encoding, two small private
 * SharedPreferences files, and form validation. Each validation method checks its inputs in a
 * fixed order and returns the localized message of the first failing rule, looked up by resource
 * name in the caller's package, or null when every rule passes.
 */
package com.rensara.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 
 * @ingroup commonutil
 * @defgroup egutil egutil
 * 
 *           @par 功能 日志、签名、输入校验等通用工具方法
 * 
 * @{
 */

@SuppressLint("DefaultLocale")
public class EGUtil {

	private static String TAG = "EGUtil";
	/**
	 * With this flag false, log writes nothing; EGPreference logs through log, so its messages are
	 * dropped too.
	 */
	private static boolean islog = false;
	private static String ORDER_FILE_NAME = "orderId_fileName";

	public static void log(String TAG, String info) {
		if (islog) {
			Log.i(TAG, info);
		}
	}

	/**
	 * Any parse failure, including null, "" or " 5", returns defValue; "12" returns 12.
	 */
	static int getIntFromString(String str, int defValue) {
		int ret = defValue;
		try {
			ret = Integer.parseInt(str);
		} catch (Exception e) {

		}
		return ret;
	}

	public static String md5(String string) {
		byte[] hash;

		try {
			// Both checked exceptions are rethrown as RuntimeException, so callers never handle
			// them.
			hash = MessageDigest.getInstance("MD5").digest(
					string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Pads single-digit bytes: 0x0A gives "0a", not "a", so the result is always 32
			// lowercase hex characters.
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}
	
	static Map<String,String> getKeyValueMap(String buyInfoNative){
    	Map<String,String> keyValueMap = new HashMap<String,String>();
	    // The pipe is escaped because split takes a regular expression; an unescaped "|" would
	    // split between every character.
	    String buyInfo[] = buyInfoNative.split("\\|");
	    for(int i=0; i<buyInfo.length; i++)
	    {
	        int pos = buyInfo[i].indexOf("=");
	        // Skips segments without '=' or with an empty key, such as "", "=x" or a trailing zero
	        // character.
	        if(pos <=0)
	        {
	            continue;
	        }
	        // Limit 2 keeps later '=' in the value: "k=a=b" maps k to "a=b". "k=" is dropped, and
	        // a repeated key keeps its last value.
	        String itemInfo[] = buyInfo[i].split("=", 2);
	        if(itemInfo.length >= 2 && itemInfo[1].length() > 0)
	        {
	        	keyValueMap.put(itemInfo[0], itemInfo[1]);
	        }
	    }
	    return keyValueMap;
    }

	@SuppressLint("HardwareIds")
	public static String getDeviceId(final Context context) {
		
		// One-element array so the anonymous Runnable can write the result back to this method.
		final String[] deviceId = {null};
		try {
			Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
			try {
				// getAdvertisingIdInfo blocks until Google Play services answers; each of the
				// three caught failures leaves deviceId[0] null.
				AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
				if (adInfo != null)
					deviceId[0] = adInfo.getId();
			} catch (IOException e) {
			e.printStackTrace();
			} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
			} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
			}
			}
			});
			// The lookup may not run on the main thread, and waiting there would block the
			// service connection that it waits for.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				thread.start();
				// join makes the caller wait for the lookup; when called on the main thread the
				// thread is never started, so the lookup is skipped and the fallbacks below
				// decide.
				thread.join();
			}
			} 
		catch (Exception e) {
			e.printStackTrace();
		}

		if ( deviceId[0]==null ){
			try      
			{    
				deviceId[0] = android.os.Build.SERIAL;    
			} catch (Exception ignored)      
			{    
				deviceId[0] = null;    
			}  
		}
		
		// Build.SERIAL may report the literal "unknown", which is treated like no value and
		// replaced by ANDROID_ID.
		if (deviceId[0] == null || "unknown".equals(deviceId[0])) {
			deviceId[0] = Settings.Secure
					.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		if (deviceId[0] == null) {
			// Fixed text is returned when every source fails, so the result is never null.
			return "CannotGetDeviceId";
		} else {
			return deviceId[0];
		}
	}
	
	public static String getLanguage(Activity activity){
		Locale locale = activity.getResources().getConfiguration().locale;
		// Example: language "EN" and country "us" give "en-US"; an empty country gives "en-".
		return locale.getLanguage().toLowerCase()+"-"+locale.getCountry().toUpperCase();
	}
	
	private static String intToIp(int i) {

        // Highest byte first: 0xC0A80001 gives 192.168.0.1.
        return (i >> 24 & 0xFF) + "." +
        ((i >> 16) & 0xFF) + "." +
        ((i >> 8) & 0xFF)  + "." +
        (i & 0xFF);
	}
	
	public static String getLocalInfo(){
		return android.os.Build.MODEL + "," + android.os.Build.VERSION.RELEASE;
	}

	public static String getMd5Sign(Map<String,String> params){
		Set<String> keyset = params.keySet();
		List<String> keys = new ArrayList<String>(keyset);
		// Keys are sorted so the signed text does not depend on map order; {b=2, a=1, c=""}
		// becomes "a=1&b=2".
		Collections.sort(keys);

		String str = "";
		for(String key : keys){
			// Null or empty values are left out entirely, with no key and no separator.
			if (!TextUtils.isEmpty(params.get(key))) {
				if (str.length()>0) {
					str += "&";
				}
				str += key + "=" + params.get(key);
			}
		}

		// The joined text and PayConfig.APPKEY are passed to EGRSASignature.sign, and its result
		// is returned unchanged.
		return EGRSASignature.sign(str,PayConfig.APPKEY);
	}

    public static String urlEncodeUtf8(String text) {
        String strUTF8 = "";
        try {
            strUTF8 = text;
            // Null text encodes as ""; otherwise "a b&c" becomes "a+b%26c".
            if (strUTF8 == null) {
                strUTF8 = "";
            }
            strUTF8 = URLEncoder.encode(strUTF8, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            strUTF8 = "";
        }
        return strUTF8;
    }
	
	
	static void savePref(Activity mActivity,String key, String value) {
		// Uses its own file "eg_ol_cfg", separate from EGPreference's store; commit writes
		// synchronously.
		SharedPreferences pref = mActivity.getSharedPreferences(
				"eg_ol_cfg", Context.MODE_PRIVATE);
		pref.edit().putString(key, value).commit();
		log(TAG, "savePref: "+key+":"+value);
	}
	
	public static String getParam(Activity mActivity,String key,String def) {
		SharedPreferences pref = mActivity.getSharedPreferences(
				"eg_ol_cfg", Context.MODE_PRIVATE);
		// def comes back when the key was never saved.
		String value = pref.getString(key, def);
		log(TAG, "getParam: "+key+":"+value);
		return value;
	}

	/**
	 * 校验用户名、密码
	 * @param context
	 * @param account
	 * @param pwd
	 * @return
	 */
	public static String checkLoginNamePwd(Activity context,String account,String pwd){

		String inputValidErr=null;
		
		// Rules: account 2–30 characters, password 4–30, with emptiness checked first; for
		// example, account "a" with any non-empty password reports the short-name message.
		if (TextUtils.isEmpty(account)) {
			inputValidErr = context.getString(context.getResources()
			        .getIdentifier("eg_string_user_hint_name_empty", "string", context.getPackageName()));
		} else if (TextUtils.isEmpty(pwd)) {
			inputValidErr = context.getString(context.getResources()
			        .getIdentifier("eg_string_user_hint_pwd_empty", "string", context.getPackageName()));
		} else if (account.length() < 2) {
			inputValidErr = context.getString(context.getResources()
			        .getIdentifier("eg_string_user_hint_name_short", "string", context.getPackageName()));
		} else if (account.length() > 30) {
			inputValidErr = context.getString(context.getResources()
			        .getIdentifier("eg_string_user_hint_name_long", "string", context.getPackageName()));
		} else if (pwd.length() < 4) {
			inputValidErr = context.getString(context.getResources()
			        .getIdentifier("eg_string_user_hint_pwd_short", "string", context.getPackageName()));
		} else if (pwd.length() > 30) {
			inputValidErr = context.getString(context.getResources()
			        .getIdentifier("eg_string_user_hint_pwd_long", "string", context.getPackageName()));
		}

		return inputValidErr;
	}
	
	
	/**
	 * 注册帐号密码校验
	 * @param context
	 * @param account
	 * @param pwd
	 * @return
	 */
	public static String checkRegisterPwd(Activity context,String account,String pwd){
		
		String inputValidErr=null;
		
		// Letters and digits only; length is checked first, so "abc_12" passes the 6–18 rule and
		// then fails here with the name_confirm message.
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9]*$");
		Matcher matcher = pattern.matcher(account);
		
		if (TextUtils.isEmpty(account)) {
			inputValidErr = context.getString(context.getResources()
			        .getIdentifier("eg_string_user_hint_name_empty", "string", context.getPackageName()));
		} else if (TextUtils.isEmpty(pwd)) {
			inputValidErr = context.getString(context.getResources()
			        .getIdentifier("eg_string_user_hint_pwd_empty", "string", context.getPackageName()));
		} else if (account.length() < 6) {
			inputValidErr = context.getString(context.getResources()
			        .getIdentifier("eg_string_user_hint_name_short", "string", context.getPackageName()));
		} else if (account.length() > 18) {
			inputValidErr = context.getString(context.getResources()
			        .getIdentifier("eg_string_user_hint_name_long", "string", context.getPackageName()));
		} else if (pwd.length() < 6) {
			inputValidErr = context.getString(context.getResources()
			        .getIdentifier("eg_string_user_hint_pwd_short", "string", context.getPackageName()));
		} else if (pwd.length() > 18) {
			inputValidErr = context.getString(context.getResources()
			        .getIdentifier("eg_string_user_hint_pwd_long", "string", context.getPackageName()));
		} else if(!matcher.matches()){
			inputValidErr = context.getString(context.getResources().getIdentifier
					("eg_string_user_hint_name_confirm","string",context.getPackageName()));
		}
		
		 return inputValidErr;
	}
	
	/**
	 * 手机号找回密码帐号的校验
	 * @param context
	 * @param phoneNumber
	 * @param account
	 * @return
	 */
	public static String checkPhoneNumberAndAccount(Activity context,String phoneNumber, String account) {
		// The phone number must be 6 to 12 ASCII digits with nothing else; the account must be 3
		// to 30 characters.
		Pattern p = Pattern.compile("^\\d{6,12}$");// 6-12位数字
		Matcher m = p.matcher(phoneNumber);

		String inputValidErr = null;
		
		if (TextUtils.isEmpty(account)) {
			inputValidErr = context.getString(context.getResources()
			        .getIdentifier("eg_new_string_phone_chgpwd_account", "string", context.getPackageName()));
		} else if (TextUtils.isEmpty(phoneNumber)){
			inputValidErr = context.getString(context.getResources()
			        .getIdentifier("eg_new_string_phone_chgpwd_phone", "string", context.getPackageName()));
		}else if (account.length() < 3 || account.length() > 30) {
			inputValidErr = context.getString(context.getResources()
			        .getIdentifier("eg_new_string_phone_chgpwd_account_tip", "string", context.getPackageName()));
		}else if(!m.matches()){
			inputValidErr = context.getString(context.getResources()
			        .getIdentifier("eg_new_string_phone_chgpwd_phone_tip", "string", context.getPackageName()));
		}
		

		return inputValidErr;
	}
	
	/**
	 * 修改密码的时候校验
	 * @param context
	 * @param pwd1
	 * @param pwd2
	 * @return
	 */
	public static String checkChangePwd(Activity context,String pwd1,String pwd2){
		
		String inputValidErr=null;
		
		// The empty-field message is shown only when both are empty; if exactly one is empty the
		// strings differ and the mismatch message is shown. Length 6–18 is then checked on pwd1,
		// which equals pwd2 by then.
		if (TextUtils.isEmpty(pwd1) && TextUtils.isEmpty(pwd2)) {
			inputValidErr = context.getString(context.getResources()
			        .getIdentifier("eg_new_string_user_phone_tip1", "string", context.getPackageName()));
		}else if(!pwd1.equals(pwd2)){
			inputValidErr = context.getString(context.getResources()
			        .getIdentifier("eg_new_string_user_phone_tip2", "string", context.getPackageName()));
		}else if (pwd1.length() < 6) {
			inputValidErr = context.getString(context.getResources()
			        .getIdentifier("eg_string_user_hint_pwd_short", "string", context.getPackageName()));
		} else if (pwd1.length() > 18) {
			inputValidErr = context.getString(context.getResources()
			        .getIdentifier("eg_string_user_hint_pwd_long", "string", context.getPackageName()));
		}
		
		
		return inputValidErr;
	}

	public static String getOrderId(Activity context,String key) {
		// Order ids live in their own file "orderId_fileName"; a missing key gives "".
		SharedPreferences sp = context.getSharedPreferences(ORDER_FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	public static void setOrderId(Activity context,String key ,String value) {
		SharedPreferences sp = context.getSharedPreferences(ORDER_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static String getVersionCode(Activity context){
		// Returns this fixed text whatever context is passed.
		String versionCode = "V 1.7.3";
		return versionCode;
	}


	public static boolean googleStoreExist(Activity context){
		// 获得包管理器
		PackageManager pkManager = context.getPackageManager();
		// 通过getInstalledPackages()方法获得系统上的所有存在的应用程序包，以集合形式返回
		boolean flag = false;
		// Scans every installed package for the name "com.android.vending"; the result is true if
		// any package matches.
		List<PackageInfo> packages = pkManager.getInstalledPackages(0);
		for (PackageInfo packageInfo : packages) {
			String name = packageInfo.packageName;
			if("com.android.vending".equals(name)){
				flag = true;
			}
		}
		return flag;
	}

	

}
/** @} */

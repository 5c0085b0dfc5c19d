/*
 * Stores string and integer settings as key/value pairs, preferring one shared file on external
 * storage when storage is mounted and otherwise using the private SharedPreferences store named by
 * EG_SDK_PREF_TAG. Every external read or write loads the whole file into a map through
 * readPrefsFromSdcard, changes that map, and rewrites the file in full through writePrefsToSdcard
 * as key=value| entries. Account name and password keys skip the external file and use only the
 * private store. readInt is built on readString and saveInt on saveString, so integers are kept as
 * decimal text.
 */
package com.rensara.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.rensara.sdk.api.EGSDKImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * @ingroup commonutil
 * @defgroup sharedPref sharedPref
 *
 * @par 原理
 * 保存key-value到文件
 * 文件格式：
 * key=value|key=value|...
 *
 * @par 实现
 * 先读文件成map，然后修改map，再写map到文件
 *
 * @{
 */

public class EGPreference {

	private static final String TAG = "EGSDK.Pref";
	
	public static String EG_PREF_LOGIN_DIRECTLY = "login_directly";
	
	public static String EG_PREF_NAME = "eg_account";
	public static String EG_PREF_OLDPWD = "eg_oldPwd";
	public static String EG_PREF_NEWPWD = "eg_newPwd";
	public static String EG_PREF_TYPE = "eg_type";
	public static String EG_PREF_REMEMBER_PWD = "remember_pwd"; // 是否记住密码
	public static String EG_PREF_PWD_LEN = "pwd_len"; // 密码长度
	public static String EG_PREF_LOGIN_TYPE = "login_type";
	public static String EG_PREF_ISBINDED = "isbinged";

	
	
	/**
	 * Name of the private SharedPreferences file used for fallback reads and writes and for
	 * account keys; clearPrefs empties this whole store.
	 */
	private static String EG_SDK_PREF_TAG = "com.rensara.sdk.acc2";
	/**
	 * Directory and file name are appended in turn to the external storage root, giving
	 * <root>/com.rensara.sdk2/acc; writes create the directory if needed.
	 */
	private static String EG_SDK_SDCARD_DIR = "/com.rensara.sdk2";
	private static String EG_SDK_SDCARD_FILE = "/acc";
	
	public static String EG_SDK_ISFIRST = "isfirst";
	public static String EG_SDK_DEVICEREG = "devicereg";
	public static String EG_SDK_DEVICEID = "deviceid";

	
	private static void logDbg(String info) {
		EGUtil.log(TAG, info);
	}

	// 账号和密码只保存在data目录，不写入其他应用可读的sdcard
	private static boolean isAccountKey(String key) {
		// Only these three keys are routed away from external storage; EG_PREF_TYPE,
		// EG_PREF_PWD_LEN and every other key go to the shared file whenever storage is mounted.
		return EG_PREF_NAME.equals(key) || EG_PREF_OLDPWD.equals(key) || EG_PREF_NEWPWD.equals(key);
	}
	
	// 读取配置，整型
	public static int readInt(Context context,String key,int defValue){
		int ret=defValue;
		String value=readString(context, key);
		// A missing key reads back as "", which keeps defValue; text that does not parse also
		// falls back, so "42" gives 42 while "abc" gives defValue.
		if(value!=null&&value.length()>0){
			ret=EGUtil.getIntFromString(value, defValue);
		}
		return ret;
	}
	
	// 读取配置，字符串
	public static String readString(Context context,String key){
		String value="";
		
		// 优先从sdcard读取配置
		do{
			boolean sdCardExist = Environment.getExternalStorageState().equals(
			        Environment.MEDIA_MOUNTED);
			if(!sdCardExist || isAccountKey(key)){
				break;
			}
			// The file is re-read on every call; a null map means reading failed, and that case
			// falls through to the private store just like a missing key.
			Map<String,String> keyValues=readPrefsFromSdcard();
			// A key absent from the file is still looked up privately, so a value saved while
			// storage was unmounted can still be found.
			if(keyValues==null||!keyValues.containsKey(key)){
				break;
			}
			value=keyValues.get(key);
			logDbg("readString from sdcard:"+key+"="+value);
			return value;
		} while(false);

		// 从data目录读取配置
		if (context == null) {
			// Only this method substitutes the SDK context for null; saveString and clearPrefs
			// call getSharedPreferences on the context they are given.
			context = EGSDKImpl.getInstance().getContext();
		}
		SharedPreferences share = context.getSharedPreferences(EG_SDK_PREF_TAG,
				Context.MODE_PRIVATE);
		// Returns "" rather than null when the key was never saved.
		value = share.getString(key, "");
		logDbg("readString from data:"+key+"="+value);
		return value;
	}
	
	// 保存配置，整型
	public static boolean saveInt(Context context,String key,int value){
		return saveString(context,key,String.valueOf(value));
	}
	
	
	// 保存配置，字符串
	public static boolean saveString(Context context,String key,String value){
		// 优先保存到sdcard
		do{
			boolean sdCardExist = Environment.getExternalStorageState().equals(
			        Environment.MEDIA_MOUNTED);
			if(!sdCardExist || isAccountKey(key)){
				break;
			}
			Map<String,String> keyValues=readPrefsFromSdcard();
			// When the file could not be read, the value goes to the private store instead, so the
			// existing file is not replaced by a map holding only this one entry.
			if(keyValues==null){
				break;
			}
			if(keyValues!=null){
				keyValues.put(key, value);
			}
			// A failed write also falls back to the private store; commit reports success
			// synchronously.
			boolean res=writePrefsToSdcard(keyValues);
			if(!res){
				break;
			}
			logDbg("saveString to sdcard:"+key+"="+value);
			return true;
		}while(false);
		
		
		SharedPreferences share = context.getSharedPreferences(EG_SDK_PREF_TAG,
				Context.MODE_PRIVATE);
		logDbg("saveString to data:"+key+"="+value);
		return share.edit().putString(key, value).commit();
	}
	
	
	// 清除配置文件中数据
	public static boolean clearPrefs(Context context) {

		// 优先尝试清除sdcard文件
		do {
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			if (!sdCardExist) {
				break;
			}

			// Clearing writes an empty map; only when that succeeds are both places emptied,
			// otherwise the private store alone is cleared below.
			boolean res = clearPrefsOfSdcard();
			if (!res) {
				break;
			}
			// 账号和密码在data目录，一并清除
			return context.getSharedPreferences(EG_SDK_PREF_TAG, Context.MODE_PRIVATE).edit().clear().commit();
		} while (false);

		SharedPreferences share = context.getSharedPreferences(EG_SDK_PREF_TAG,
				Context.MODE_PRIVATE);
		logDbg("clearPrefs sharedpref");
		return share.edit().clear().commit();
	}
	
	/**
	 * 从sdcard读配置
	 */
	private static Map<String,String> readPrefsFromSdcard(){
	    String rootPath =
	      Environment.getExternalStorageDirectory().getAbsolutePath() + EG_SDK_SDCARD_DIR + EG_SDK_SDCARD_FILE;
	    File rootPathFile = new File(rootPath);
	    FileInputStream is = null;
	    if(rootPathFile.exists()){
	    	try{
	    		is=new FileInputStream(rootPathFile);
		    	// The buffer is one byte longer than available() reports, so the decoded string
		    	// ends in a zero character; that last segment has no '=' and getKeyValueMap skips
		    	// it.
		    	int len = is.available();
		    	if(len>0){
		    		byte[] buf= new byte[len+1];
		            int readLen=is.read(buf);
		            if(readLen>0){
		            	String prefs=new String(buf);
		            	Map<String,String> keyValueMap=EGUtil.getKeyValueMap(prefs);
		            	return keyValueMap;
		            }
		    	}
			} catch(Exception e){
				e.printStackTrace();
				// Any exception yields null, which callers treat as the file being unusable.
				return null;
			}finally{
				IOUtils.closeInputStream(is);
			}
	    }
	    
		// A missing or empty file yields an empty map, so the first save creates the file with one
		// entry.
		return new HashMap<String,String>();		
	}
	
	 /**
	  * 清除sdcard配置
	  */
	private static boolean clearPrefsOfSdcard(){
		// Writing an empty map leaves a zero-length file rather than deleting it.
		Map<String,String> keyValues=new HashMap<String,String>();
		return writePrefsToSdcard(keyValues);
		
	}
	
	
	
	/**
	 * 将数据写入sdcard
	 */
	private static boolean writePrefsToSdcard(Map<String,String> keyValues){
		String rootPath =
	      Environment.getExternalStorageDirectory().getAbsolutePath() + EG_SDK_SDCARD_DIR;
	    File rootPathFile = new File(rootPath);
	    if (!rootPathFile.exists()) {
	      // mkdir creates only the last directory level; if it fails, the exists check below
	      // leaves ret false.
	      rootPathFile.mkdir();
	    }
		
	    FileOutputStream os = null;
	    boolean ret=false;
	    if(rootPathFile.exists()){
	    	try{
	    		File fileDir=new File(rootPathFile.getAbsolutePath() + EG_SDK_SDCARD_FILE);
	    		// Opening the stream truncates the file, so the map must already hold every entry
	    		// to be kept.
	    		os=new FileOutputStream(fileDir);
	    		if(os==null){
	    			return ret;
	    		}
		        Set<String> keys = keyValues.keySet();
		        Iterator<String> it = keys.iterator();
		        StringBuilder sb=new StringBuilder();
		        while(it.hasNext()){
		        	String key = it.next();
		        	String value=keyValues.get(key);
		        	// Each entry ends with '|', so {a=1, b=x} is written as "a=1|b=x|" in the
		        	// map's iteration order.
		        	sb.append(key+"="+value+"|");
		        }
		        os.write(sb.toString().getBytes());
		        os.flush();
		        ret=true;
			} catch(Exception e){
				e.printStackTrace();
			}finally{
				IOUtils.closeOutputStream(os);
			}
	    }
	    
		return ret;
	}
	
	

}
/**
 * @}
 */

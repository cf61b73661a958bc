/*
 * Keeps the app's shared configuration in static fields and copies the LocalConf settings to and
 * from the private "localConf" SharedPreferences file. readLocalConf must run before any code
 * relies on stored settings; until then LocalConf holds only its initial values. saveLocalConf
 * writes the current static LocalConf values back. Both methods work on LocalConf's static fields,
 * so the localConf instance points at the same shared values. The user, historyData and apiConf
 * fields start null and are not set here.
 */
package com.misarel.fqb.conf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.misarel.fqb.R;
import com.misarel.fqb.conf.bean.ApiConf;
import com.misarel.fqb.conf.bean.HistoryData;
import com.misarel.fqb.conf.bean.User;

public class AllConf {
	public static User user ;
	public static HistoryData historyData;
	public static LocalConf localConf ;
	public static ApiConf apiConf ;
	
	public static void saveLocalConf(Context context){
		SharedPreferences tmpSp = context.getSharedPreferences("localConf",Activity.MODE_PRIVATE);
		SharedPreferences.Editor tmpMe = tmpSp.edit();
		// Only non-empty values are written, so setting a field to "" leaves the earlier stored
		// value in place on the next read. Each field checked here must be non-null, or
		// equalsIgnoreCase throws.
		if(!LocalConf.userName.equalsIgnoreCase(""))
			tmpMe.putString("userName",LocalConf.userName);
		if(!LocalConf.passWord.equalsIgnoreCase(""))
			tmpMe.putString("passWord",LocalConf.passWord);
		if(!LocalConf.btnIndex.equalsIgnoreCase(""))
			tmpMe.putString("btnIndex",LocalConf.btnIndex);
		if(!LocalConf.lastRefreshTime.equalsIgnoreCase(""))
			tmpMe.putString("lastRefreshTime",LocalConf.lastRefreshTime);
		if(!LocalConf.site.equals(""))
			tmpMe.putString("site",LocalConf.site);
		if(!LocalConf.wenAnMuban.equals(""))
			tmpMe.putString("wenAnMuban",LocalConf.wenAnMuban);
		if(!LocalConf.useNew.equals(""))
			tmpMe.putString("useNew",LocalConf.useNew);
		if(!LocalConf.currentIndex.equals(""))
			tmpMe.putString("currentIndex",LocalConf.currentIndex);
		if(!LocalConf.key_word.equals(""))
			tmpMe.putString("key_word",LocalConf.key_word);
		if(!LocalConf.paixu.equals(""))
			tmpMe.putString("paixu",LocalConf.paixu);
	

		// commit writes to disk synchronously on the calling thread; its boolean result is
		// ignored.
		tmpMe.commit();
	
	}
	/**
	 * 获取本地设置信息
	 * @param context
	 */
	public static void readLocalConf(Context context){
		SharedPreferences tmpSp = context.getSharedPreferences("localConf",Activity.MODE_PRIVATE);
		LocalConf tmpLC = new LocalConf();
		// LocalConf fields are static; these assignments set the shared values
		tmpLC.userName = tmpSp.getString("userName","");
		tmpLC.passWord = tmpSp.getString("passWord","");
		// When a key is missing, the default can differ from LocalConf's initializer: useNew
		// becomes "1" rather than "0", and lastRefreshTime becomes "unKnown" rather than "".
		tmpLC.btnIndex = tmpSp.getString("btnIndex","1");
		tmpLC.lastRefreshTime = tmpSp.getString("lastRefreshTime","unKnown");
		tmpLC.site = tmpSp.getString("site","http://m.coupon-site.example");
		tmpLC.wenAnMuban = tmpSp.getString("wenAnMuban",context.getString(R.string.default_wenan));
		tmpLC.useNew = tmpSp.getString("useNew","1");
		tmpLC.currentIndex = tmpSp.getString("currentIndex", "0");
		tmpLC.key_word = tmpSp.getString("key_word", "s");
		tmpLC.paixu = tmpSp.getString("paixu", "0");
		// localConf is set only after every field is read.
		localConf = tmpLC;
	}
}

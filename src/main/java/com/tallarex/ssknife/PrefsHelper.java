/*
 * Stores a few launch flags and strings in a private preferences file; the splash screen reads the
 * terms-accepted and resume flags to choose its path, and each getter falls back to a fixed
 * default when its key was never written.
 */
package com.tallarex.ssknife;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper over the "tallarex_date" preferences file. Every setter commits synchronously on the
 * calling thread.
 */
public class PrefsHelper {
	//SharedPreferences
	private SharedPreferences prefs;
	/**
	 * One editor is created in the constructor and reused; each setter puts one key and commits at
	 * once, so nothing stays pending between calls.
	 */
	private SharedPreferences.Editor editor;

	private final String tag = "PrefsHelper";

	public PrefsHelper(Context context) {
		prefs = context.getSharedPreferences("tallarex_date", Context.MODE_PRIVATE);
		editor = prefs.edit(); // edit()获取编辑器
	}

	public String getSmallProgramAppid()//获取小程序
	{
		return prefs.getString("small_program_appid", "YOUR_MINI_PROGRAM_ID");
	}

	public void setTermsServiceShown(Boolean isShow)
	{
		editor.putBoolean("TermsService_isshow", isShow);
		editor.commit();
	}

	public void setBannerAdString(String adString)
	{
		editor.putString("banner_ad_string", adString);
		editor.commit();
	}

	public void setSplashOnResume(Boolean isShow)
	{
		editor.putBoolean("setSplonresume", isShow);
		editor.commit();
	}

	public String getBannerAdString()
	{
		return prefs.getString("banner_ad_string", "");
	}

	public Boolean getTermsServiceShown()
	{
		return prefs.getBoolean("TermsService_isshow", false);
	}

	public Boolean getSplashOnResume()
	{
		return prefs.getBoolean("setSplonresume", false);
	}
}

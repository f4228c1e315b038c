/*
 * Reads and writes string values in a named, app-private SharedPreferences file. Every write uses
 * commit, so it is synchronous and finished when the method returns. Lookup by key returns null
 * when absent, and findKeyByValue scans the whole file. All values in a file used here must be
 * strings, because findKeyByValue reads each entry back with getString.
 */
package com.tallarex.ssknife.ad.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class SharedPrefsUtil {
	/**保存键值对
	 * @param context
	 * @param FILE_NAME
	 * @param map
	 */
	public static void putPrefs(Context context, String FILE_NAME,
                                Map<String, String> map) {
		SharedPreferences preferences = context.getSharedPreferences(FILE_NAME,
				context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// All entries go through one editor, so a single commit stores the whole map. Later keys
		// overwrite earlier stored values with the same name.
		Iterator<Entry<String, String>> iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}

	/**根据key值读取value值
	 * @param context
	 * @param FILE_NAME
	 *            键值对文件的名字
	 * @param key
	 * @return
	 */
	public static String getPref(Context context, String FILE_NAME, String key) {
		SharedPreferences preferences = context.getSharedPreferences(FILE_NAME,
				context.MODE_PRIVATE);
		return preferences.getString(key, null);
	}

	/**清除键值对
	 * @param context
	 * @param FILE_NAME
	 * @param key
	 */
	public static void removePref(Context context, String FILE_NAME,
                                  String key) {
		SharedPreferences preferences = context.getSharedPreferences(FILE_NAME,
				context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.remove(key);
		editor.commit();
	}
	/**
	 * Returns the first key whose value equals the argument, or null when none does or the value
	 * is null. The order of getAll is not defined, so with duplicate values the winning key is not
	 * fixed.
	 */
	public static String findKeyByValue(Context context, String FILE_NAME,
                                        String value) {
		String key = null;
		SharedPreferences preferences = context.getSharedPreferences(FILE_NAME,
				context.MODE_PRIVATE);
		Map<String, ?> content = preferences.getAll();
		for (Map.Entry<String, ?> entry: content.entrySet()) {
		 String info="获取的key：" + entry.getKey();
		 // getString throws ClassCastException for a non-string entry, so this logging line
		 // enforces the strings-only rule.
		 String info1="获取的value:" + preferences.getString(entry.getKey(), "");
			Log.i(info,info1);
			if (entry.getValue().equals(value)) {
				key = entry.getKey();
				break;
			}
		}

		return key;
	}

}

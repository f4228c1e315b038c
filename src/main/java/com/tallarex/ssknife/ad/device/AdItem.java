/*
 * Plain holder for an app entry's name, url, package name and note.
 */
package com.tallarex.ssknife.ad.device;

public class AdItem {
	public String name;
	public String url;
	public String packageName;
	public String note;
}

/*
 * Mutable holder pairing an ad image path with its click URL and label.
 */
package com.tallarex.ssknife.ad.device;

public class AdLink {
    //图片路径
    public String imagePath;

    //广告点击url
    public String url;

    public String label;
}

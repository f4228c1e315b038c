package com.tallarex.ssknife.ad.device;

import java.io.Serializable;
import java.util.List;

/**
 * Ad lists grouped by format. The same serialization rules apply as for AdInfo.
 */
public class AdGroup implements Serializable{

    /** 闪屏列表 */
    private List splashes;


    /** 横幅列表 */
    private List banners;

    /** 插屏列表 */
    private List interstitials;

    /** 视频列表 */
    private List videos;

    /**
     * Set separately and never computed from the sizes of the lists.
     */
    private int count;

    /**
     * 页脚
     */
    private String footer;

    private String subtitle;

    private String tipText;

    public String getTipText() {
        return tipText;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
    }

    public void setCount(int count){
        this.count = count;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    /**
     * The list reference is stored as passed, not copied.
     */
    public void setSplashes(List splashes) {
        this.splashes = splashes;
    }


    public void setBanners(List banners) {
        this.banners = banners;
    }

    public void setInterstitials(List interstitials) {
        this.interstitials = interstitials;
    }

    public void setVideos(List videos) {
        this.videos = videos;
    }

    public List getSplashes() {
        return splashes;
    }



    public List getBanners() {
        return banners;
    }

    public List getInterstitials() {
        return interstitials;
    }

    public List getVideos() {
        return videos;
    }

    public int getCount() {
        return count;
    }

}

package com.tallarex.ssknife.ad.device;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable ad description holding values only. Every stored value, including list elements,
 * must be serializable, or writing the object throws NotSerializableException. There is no
 * serialVersionUID, so the default is computed from the class shape, and adding or removing fields
 * stops older serialized copies from reading back.
 */
public class AdInfo implements Serializable {

    private int type;
    /** 优先级 */
    private int priority;
    /** 广告id */
    private String adId;
    /** 媒体url */
    private String mediaUrl;
    /** fileHash */
    private String fileHash;
    private String name;
    private String bannerUrl;
    private String iconUrl;
    /**
     * Raw lists have no element type, so callers must cast the elements they read.
     */
    private List imageList;
    private List videoList;
    /** 有效期 */
    private long expireTime;
    /** 是否可点击 */
    private boolean clickable;
    /** 是否可见 */
    private boolean visible;
    /** 是否可跳过 */
    private boolean skippable;
    /** 点击跳转 */
    private String linkUrl;
    /**
     * 包名
     */
    private String packageName;

    /**
     * 下载链接
     */
    private String downloadUrl;

    /**
     * 广告描述
     */
    private String description;

    //文字
    private String content;

    private int width;
    private int height;
    /**
     * Stored separately from width and height and never derived from them. For example, 640 by 320
     * leaves ratio at 0.0 unless setRatio is called.
     */
    private double ratio;

    /**
     * Independent of priority. Nothing in this class orders ads by either value.
     */
    private int sortOrder;


    /**
     * Setters store the list reference as given, so later changes by the caller show through the
     * getters.
     */
    private List clickTrackers;
    private List impressionTrackers;

    private List reportList;

    private List closeList;

    private String tipText;
    private String deepLink;
    private String splashUrl;

    public String getTipText() {
        return tipText;
    }



    public List getReportList() {
        return reportList;
    }

    public void setReportList(List reportList) {
        this.reportList = reportList;
    }

    public List getCloseList() {
        return closeList;
    }

    public void setCloseList(List closeList) {
        this.closeList = closeList;
    }



    public void setContent(String content) {
        this.content = content;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }


    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }


    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public List getImpressionTrackers() {
        return impressionTrackers;
    }

    public void setImpressionTrackers(List impressionTrackers) {
        this.impressionTrackers = impressionTrackers;
    }

    public void setClickTrackers(List clickTrackers) {
        this.clickTrackers = clickTrackers;
    }







    public List getClickTrackers() {
        return clickTrackers;
    }





    public void setSortOrder(int sortorder) {
        this.sortOrder = sortorder;
    }


    public int getSortOrder() {
        return sortOrder;
    }




    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }



    public String getContent() {
        return content;
    }



    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setImageList(List imageList) {
        this.imageList = imageList;
    }

    public void setVideoList(List videoList) {
        this.videoList = videoList;
    }





    public void setSkippable(boolean skippable) {
        this.skippable = skippable;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

   public void setDescription(String description) {
        this.description = description;
    }
    public void setLinkUrl(String linkUrl){
        this.linkUrl = linkUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }


    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }



    public String getName() {
        return name;
    }


    public String getDescription() {
        return description;
    }

    public String getLinkUrl(){
        return linkUrl;
    }

    public boolean isClickable() {
        return clickable;
    }

    public boolean isVisible() {
        return visible;
    }


    public int getPriority() {
        return priority;
    }

    public String getAdId() {
        return adId;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getFileHash() {
        return fileHash;
    }

    public int getType() {
        return type;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public List getImageList() {
        return imageList;
    }

    public List getVideoList() {
        return videoList;
    }



    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public double getRatio() {
        return ratio;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setSplashUrl(String splashUrl) {
        this.splashUrl = splashUrl;
    }
}

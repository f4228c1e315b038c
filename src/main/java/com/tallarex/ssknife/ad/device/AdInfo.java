/*
 * Holds one ad's data as a plain bean: callers fill it through setters and read fields back
 * through getters, with no validation, no copying and no defaults beyond Java's 0, false and null.
 * Serializable lets an instance be written out whole, provided each stored list holds serializable
 * elements.
 */
package com.tallarex.ssknife.ad.device;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field makes previously serialized instances fail to read back.
 */
public class AdInfo implements Serializable {

    /**
     * Numeric code with no meaning assigned in this class; it reads 0 until setType is called.
     */
    private int type;
    /** 下载包大小（字节） */
    private int downloadSize;
    /** 展示内容：图片地址，html 广告为页面本身 */
    private String creative;
    /** 深度链接 */
    private String actionDeepLink;
    /** 应用名 */
    private String appName;
    /**
     * actionUrl, iconUrl and actionType are free text kept exactly as set; nothing here checks
     * that the URLs are well formed.
     */
    private String actionUrl;
    private String iconUrl;
    private String actionType;
    /**
     * Raw List fields: setters keep the caller's list object and getters hand the same object
     * back, so later changes to that list from either side show up here.
     */
    private List showTrackers;
    private List clickTrackers;
    /** 有效期 */
    private long expireTime;
    /** 是否可点击 */
    private boolean clickable;
    /** 是否可见 */
    private boolean visible;
    /** 是否可跳过 */
    private boolean skippable;
    /** 广告类型 */
    private String adType;
    /**
     * 标题
     */
    private String title;

    /**
     * 下载保存的文件名
     */
    private String fileName;

    /**
     * 展示类型：html 或图片
     */
    private String showType;

    //内容提供方 id
    private String cpId;

    /**
     * width, height and ratio are stored independently: setting width to 640 and height to 100
     * leaves ratio at 0.0 until setRatio is called with, say, 6.4.
     */
    private int width;
    private int height;
    private double ratio;

    /**
     * Plain int that stays at Java's default of 0 until setHrefType runs.
     */
    private int hrefType;


    /**
     * The same sharing rule as for the show and click tracker lists holds for the download,
     * install and activation tracker lists.
     */
    private List startDownloadTrackers;
    private List finishDownloadTrackers;

    private List installedTrackers;

    private List activeTrackers;

    private String tipText;
    /**
     * Kept apart from actionDeepLink; each has its own setter and getter, and neither copies into
     * the other.
     */
    private String deepLink;
    private String showContent;

    public String getTipText() {
        return tipText;
    }



    public List getInstalledTrackers() {
        return installedTrackers;
    }

    public void setInstalledTrackers(List installedTrackers) {
        this.installedTrackers = installedTrackers;
    }

    public List getActiveTrackers() {
        return activeTrackers;
    }

    public void setActiveTrackers(List activeTrackers) {
        this.activeTrackers = activeTrackers;
    }



    public void setCpId(String cpId) {
        this.cpId = cpId;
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

    public List getFinishDownloadTrackers() {
        return finishDownloadTrackers;
    }

    public void setFinishDownloadTrackers(List finishDownloadTrackers) {
        this.finishDownloadTrackers = finishDownloadTrackers;
    }

    public void setStartDownloadTrackers(List startDownloadTrackers) {
        this.startDownloadTrackers = startDownloadTrackers;
    }







    public List getStartDownloadTrackers() {
        return startDownloadTrackers;
    }





    public void setHrefType(int hrefType) {
        this.hrefType = hrefType;
    }


    public int getHrefType() {
        return hrefType;
    }




    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }



    public String getCpId() {
        return cpId;
    }



    /**
     * An int caps the size at 2,147,483,647 bytes; a larger long narrowed by a caller wraps around
     * instead.
     */
    public void setDownloadSize(int downloadSize) {
        this.downloadSize = downloadSize;
    }

    public void setCreative(String creative) {
        this.creative = creative;
    }

    public void setActionDeepLink(String actionDeepLink) {
        this.actionDeepLink = actionDeepLink;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Stored as given; this class never compares it against the clock, so an expired ad still
     * returns all its fields.
     */
    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setShowTrackers(List showTrackers) {
        this.showTrackers = showTrackers;
    }

    public void setClickTrackers(List clickTrackers) {
        this.clickTrackers = clickTrackers;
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

   public void setShowType(String showType) {
        this.showType = showType;
    }
    public void setAdType(String adType){
        this.adType = adType;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }


    public void setActionType(String actionType) {
        this.actionType = actionType;
    }



    public String getActionUrl() {
        return actionUrl;
    }


    public String getShowType() {
        return showType;
    }

    public String getAdType(){
        return adType;
    }

    /**
     * clickable and visible default to false, so an ad built without their setters reads as
     * neither clickable nor visible.
     */
    public boolean isClickable() {
        return clickable;
    }

    public boolean isVisible() {
        return visible;
    }


    public int getDownloadSize() {
        return downloadSize;
    }

    public String getCreative() {
        return creative;
    }

    public String getActionDeepLink() {
        return actionDeepLink;
    }

    public String getAppName() {
        return appName;
    }

    public int getType() {
        return type;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public List getShowTrackers() {
        return showTrackers;
    }

    public List getClickTrackers() {
        return clickTrackers;
    }



    public String getIconUrl() {
        return iconUrl;
    }

    public String getActionType() {
        return actionType;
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

    public void setShowContent(String showContent) {
        this.showContent = showContent;
    }
}

package com.tallarex.ssknife.ad.device;

import java.io.Serializable;
import java.util.List;

/**
 * What DownloadService needs to download an ad's app: its address, file name, name and size, and
 * the tracker lists. The same serialization rules apply as for AdInfo.
 */
public class AdGroup implements Serializable{

    /** 安装完成上报地址 */
    private List installedTrackers;


    /** 开始下载上报地址 */
    private List startDownloadTrackers;

    /** 下载完成上报地址 */
    private List finishDownloadTrackers;

    /** 激活上报地址 */
    private List activeTrackers;

    /**
     * Expected size in bytes, 0 when unknown; the download's progress is measured against it.
     */
    private int size;

    /**
     * 应用名
     */
    private String appName;

    private String fileName;

    private String apkUrl;

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public void setSize(int size){
        this.size = size;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * The list reference is stored as passed, not copied.
     */
    public void setInstalledTrackers(List installedTrackers) {
        this.installedTrackers = installedTrackers;
    }


    public void setStartDownloadTrackers(List startDownloadTrackers) {
        this.startDownloadTrackers = startDownloadTrackers;
    }

    public void setFinishDownloadTrackers(List finishDownloadTrackers) {
        this.finishDownloadTrackers = finishDownloadTrackers;
    }

    public void setActiveTrackers(List activeTrackers) {
        this.activeTrackers = activeTrackers;
    }

    public List getInstalledTrackers() {
        return installedTrackers;
    }



    public List getStartDownloadTrackers() {
        return startDownloadTrackers;
    }

    public List getFinishDownloadTrackers() {
        return finishDownloadTrackers;
    }

    public List getActiveTrackers() {
        return activeTrackers;
    }

    public int getSize() {
        return size;
    }

}

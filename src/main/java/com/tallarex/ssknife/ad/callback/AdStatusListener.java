package com.tallarex.ssknife.ad.callback;

/**
 * Receives integer ad status codes with a Boolean detail flag.
 */
public interface AdStatusListener {
    /**
     * 广告状态改变回调
     *
     * @param status 广告状态，限自定义广告状态码
     * @param reason 广告状态说明，与status匹配
     */
    void onStatusChanged(final int status, final Boolean reason);
}

package com.tallarex.ssknife.ad.callback;

/**
 * Receives ad events as integer codes, optionally with a flag.
 */
public interface AdEventListener {

    /**
     * 广告事件状态回调
     *
     * @param eventCode 广告事件代码，限自定义事件代码
     */
    void onAdEvent(int eventCode);

    /**
     * 广告事件状态回调
     *
     * @param eventCode 广告事件代码，限自定义事件代码
     * @param error  附加状态标志
     */
    void onAdEventWithFlag(int eventCode, Boolean error);
}

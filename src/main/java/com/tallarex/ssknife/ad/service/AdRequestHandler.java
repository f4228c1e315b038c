/*
 * Fetches ad descriptions from a remote server, turns them into AdInfo objects and drives their
 * display and follow-up actions through messages handled on this Handler's thread. Control flows
 * by message code: 1 checks connectivity and posts 2, 2 fetches on a new thread and posts 3 with
 * the list or 5 on failure, and 3 starts an AdShowTask. Codes 8 and 9 split the same work into a
 * background fetch cached in PrefsHelper and a later parse of that cache. Network calls always run
 * on freshly started threads, and the `loading` flag, cleared only by 6, makes later 3 and 5
 * messages no-ops.
 */
package com.tallarex.ssknife.ad.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.ViewGroup;

import com.tallarex.ssknife.PrefsHelper;
import com.tallarex.ssknife.ad.callback.AdEventListener;
import com.tallarex.ssknife.ad.device.AdInfo;
import com.tallarex.ssknife.ad.device.DeviceInfo;
import com.tallarex.ssknife.ad.util.HttpUtil;
import com.tallarex.ssknife.ad.util.UtFileProvider;
import com.tallarex.ssknife.ad.util.UtUtils;
import com.tallarex.ssknife.gradienter.MyApplicatioin;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRequestHandler extends Handler {
    Activity activity;
    ViewGroup container;
    AdEventListener listener;
    /**
     * The AdShowTask created by message 3. Messages 4, 6 and 7 null-check it because they may
     * arrive before any task exists.
     */
    AdShowTask task;
    String posId;
    String adType;
    /**
     * Starts true and is cleared only by message 6. It is volatile because it is written on the
     * handler thread while fetch threads are still able to post results.
     */
    volatile Boolean loading = true;
    Boolean muted = false;
    Boolean closeOnFinish = false;
    /**
     * Set from the "pkg" extra of message 4.
     */
    String pkgName;
    /**
     * Stores the raw ad JSON between message 8, which writes it, and message 9, which parses it.
     */
    PrefsHelper repository;

    /**
     * Both constructors need a non-null Activity, because they immediately take its application
     * context, and every construction calls UtUtils.init again.
     */
    public AdRequestHandler(Activity act, ViewGroup cntnr, String adType, String posId, AdEventListener l) {
        repository = MyApplicatioin.getPrefsHelper();
        activity = act;
        container = cntnr;
        listener = l;
        this.posId = posId;
        this.adType=adType;
        Context appContext = activity.getApplicationContext();
        UtUtils.init(appContext);
    }

    /**
     * Leaves container and listener null. Messages 4 and 5 call the listener directly, so an
     * instance built here must not receive them.
     */
    public AdRequestHandler(Activity act, String adType, String posId) {
        repository = MyApplicatioin.getPrefsHelper();
        activity = act;
        this.posId = posId;
        this.adType=adType;
        Context appContext = activity.getApplicationContext();
        UtUtils.init(appContext);
    }

    /**
     * Opens the system installer on the APK at filePath. Above API level M the file is exposed
     * through the FileProvider authority with a read grant; otherwise a plain file Uri is used.
     * Case 4 passes the Activity field, so it resolves to this overload.
     */
    private void installApk(Activity context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri apkUri;
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M)//当前系统版本为7.0及以上
        {
            apkUri = UtFileProvider.getUriForFile(context, "ut.gradienter.application.fileprovider", new File(filePath));//在AndroidManifest中的android:authorities值
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
        } else
            apkUri = Uri.fromFile(new File(filePath));
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Same steps as the Activity overload, used when only a Context is at hand.
     */
    private void installApk(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri apkUri;
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M)//当前系统版本为7.0及以上
        {
            apkUri = UtFileProvider.getUriForFile(context, "ut.gradienter.application.fileprovider", new File(filePath));//在AndroidManifest中的android:authorities值
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
        } else
            apkUri = Uri.fromFile(new File(filePath));
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Blocking call that must run off the main thread. It returns the raw body only on HTTP 200,
     * and only when that body parses as a JSON array whose first element, if any, is an object
     * holding "cpId". In every other case it returns null. An empty array "[]" passes the check
     * and is returned as is.
     */
    public  String requestAdJson(Context context, String adType,String posId) {
        String filepath = System.getenv("EXTERNAL_STORAGE") + "/android/resource";
        String md5Filename = filepath + "/config_media";

        DeviceInfo info = DeviceInfo.collect(context);

        // Example: a MAC of "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF", which is appended after
        // imsi and imei to form the device code. The query string below still sends the unmodified
        // macAddress.
        String mac = info.macAddress.replaceAll(":", "").toUpperCase();
        String code = info.imsi + info.imei + mac;
        UtUtils.setDeviceCode(code);

        String imsi = info.imsi;
        String operatorCode = "00000";
        if (imsi != null && !"".equals(imsi)) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {

            } else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {

            } else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {

            }
            // The operator code stays "00000" when imsi is null or empty; otherwise it is the
            // first five characters, so "123456789012345" gives "12345".
            operatorCode = imsi.substring(0, 5);
        }
        String mediaUrl;
        HttpURLConnection conn = null;
        try {
            // The server base comes from the "ssknife.server" system property, falling back to the
            // default. Every value is concatenated into the query exactly as collected.
            mediaUrl = System.getProperty("ssknife.server", "https://media.adserver.example") + "/api/getMedia?hostPackageName=" + info.packageName+ "&hostAppVersion=" + info.appVersionCode+ "&os_version=" + info.sysVersion+ "&adType=" + adType+"&posId="+posId+"&adSize=" + info.screenSize + "&os=android&osLang=" +Locale.getDefault().getLanguage()+
                    "&country=" + Locale.getDefault().getCountry() + "&screenSize=" + info.screenSize
                    + "&operatorCode=" + operatorCode + "&netType=" + (DeviceInfo.getNetworkGeneration(activity))
                    + "&mac=" + info.macAddress + "&sdkVersion=00000001"
                    + "&imei=" + info.imei + "&imsi=" + info.imsi
                    + "&model=" + info.modelName + "&brand=" + info.brandName
                    + "&vendor=" + info.manufacturerName + "&density=" + info.density + "&screen_size=" + info.screenSize
                    + "&osId=" + info.androidId + "&hostId=YOUR_HOST_ID"
                    + "&ssid=" + info.wifiBssid
                    + "&stationCode=" + info.cellId
                    + "&longitude=0" + "&latitude=0";
            conn = (HttpURLConnection) new URL(mediaUrl).openConnection();
            conn.setRequestMethod("GET");//使用get请求
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.connect();
            // Any status other than 200 falls through to return null, and the finally block still
            // disconnects.
            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                String res = HttpUtil.readStream(is);
                try {
                   // This parse only validates the body. A non-array body, or a first element
                   // without "cpId", sets res to null, and the extracted id is discarded.
                   JSONArray adArray = new JSONArray(res);
                    if (adArray != null && adArray.length() > 0)
                    {
                        String firstAd = adArray.get(0).toString();
                        JSONObject json = new JSONObject(firstAd);
                        String hmcId = json.getString("cpId");
                    }
                } catch (Exception e) {
                    res = null;
                    e.printStackTrace();
                }
                // The stream is closed before returning, and the finally block disconnects after
                // the return value is fixed.
                is.close();
                return res;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return null;
    }
    /**
     * Chains requestAdJson and parseAd, so it blocks and must not run on the main thread. A null
     * or malformed response is swallowed and yields an empty list. Ads that parseAd rejects are
     * skipped, so the list can be shorter than the array. Each kept ad is tagged type 2 with this
     * handler's adType.
     */
    public List<AdInfo> fetchAds(){
        List<AdInfo> infoList = new ArrayList<AdInfo>();

        String  adReq =  requestAdJson( activity,adType,posId);

        try {
            JSONArray adArray = new JSONArray(adReq);
            for (int i = 0; i < adArray.length(); i++) {
                AdInfo ads = parseAd(adArray.get(i).toString());
                if (ads != null) {
                    ads.setType(2);
                    ads.setAdType(adType);
                    infoList.add(ads);
                }
            }
        } catch (Exception e) {

        }
        return infoList;
    }
    /**
     * Same parsing as fetchAds, but on a string already in hand, such as the cached JSON read by
     * message 9. It makes no network call.
     */
    public List<AdInfo> parseAds(String jsonArr){
        List<AdInfo> infoList = new ArrayList<AdInfo>();
        try {
            JSONArray adArray = new JSONArray(jsonArr);
            for (int i = 0; i < adArray.length(); i++) {
                AdInfo ads = parseAd(adArray.get(i).toString());
                if (ads != null) {
                    ads.setType(2);
                    ads.setAdType(adType);
                    infoList.add(ads);
                }
            }
        } catch (Exception e) {

        }
        return infoList;
    }
    /**
     * Each element is converted with toString, so a nested object is stored as its JSON text
     * rather than rejected.
     */
    public List toStringList(JSONArray array) throws JSONException {
        List<String> result=new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            result.add(array.get(i).toString());
        }
        return result;
    }
    /**
     * Every key read here is required. A missing key or wrong type throws, is caught and returns
     * null, so one bad field drops the whole ad.
     */
    public  AdInfo parseAd(String jsonObject) {
        try {
            AdInfo adInfo = new AdInfo();
            JSONObject jObject = new JSONObject(jsonObject);
            adInfo.setCpId(jObject.getString("cpId"));
            adInfo.setSkippable(jObject.getBoolean("diffHandle"));
            adInfo.setRatio(jObject.getDouble("imageRation"));
            adInfo.setActionDeepLink(jObject.getString("actionDeepLink"));
            String showType = jObject.getString("showType");
            adInfo.setShowType(jObject.getString("showType"));
            adInfo.setActionType(jObject.getString("actionType"));
            // For "html" ads, showContent is Base64 text that is decoded as UTF-8 into the
            // creative. Other show types use the image URL as creative and also set icon, title
            // and content.
            if (showType.equals("html")) {
                String encoded = jObject.getString("showContent");
                byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
                String decodedString = new String(decoded,"UTF-8");
                adInfo.setCreative(decodedString);
            } else {
                adInfo.setCreative(jObject.getString("showImageUrl"));
                adInfo.setIconUrl(jObject.getString("showIconUrl"));
                adInfo.setTitle(jObject.getString("showTitle"));
                adInfo.setShowContent(jObject.getString("showContent"));
            }
            adInfo.setWidth(jObject.getInt("imageWidth"));
            adInfo.setHeight(jObject.getInt("imageHeight"));
            adInfo.setActionUrl(jObject.getString("actionUrl"));
            // The download name is the current millisecond clock plus a fixed suffix, so a clock
            // reading of 123 gives "123utt.apk".
            adInfo.setFileName(System.currentTimeMillis()+"utt.apk");
            adInfo.setDownloadSize(jObject.getInt("actionDownloadSize"));
            adInfo.setExpireTime(jObject.getLong("expTime"));
            adInfo.setAppName( jObject.getString("appName"));
            adInfo.setShowTrackers(toStringList(jObject.getJSONArray("upShowUrl")));
            adInfo.setClickTrackers(toStringList(jObject.getJSONArray("upClickUrl")));
            adInfo.setStartDownloadTrackers(toStringList(jObject.getJSONArray("upStartDownloadUrl")));
            adInfo.setFinishDownloadTrackers(toStringList(jObject.getJSONArray("upFinishDownloadUrl")));
            adInfo.setInstalledTrackers(toStringList(jObject.getJSONArray("upInstalledUrl")));
            adInfo.setActiveTrackers(toStringList(jObject.getJSONArray("upActiveUrl")));
            // adExt must be present on every ad even though it is only read for the "OneMob" cpId,
            // since getJSONObject throws when it is absent.
            JSONObject adextObject = jObject.getJSONObject("adExt");
            if (adInfo.getCpId().equals("OneMob")) {
                adInfo.setHrefType(adextObject.getInt("hrefType"));
                adInfo.setClickable(adextObject.getBoolean("rtp"));
                adInfo.setVisible(adextObject.getBoolean("rtp1"));
            }
            return adInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        Thread thread;
        switch (msg.what) {
            // Posts 5 with arg1 5 when offline; otherwise continues with 2.
            case 1:
                Boolean connected = DeviceInfo.isNetworkConnected(activity);
                if (!connected) {
                    Message msgErr = Message.obtain();
                    msgErr.what = 5;
                    msgErr.arg1 = 5;
                    sendMessage(msgErr);
                    System.out.println("NET DISCONNECTED !!!");
                    break;
                }
                sendEmptyMessage(2);
                break;
            // Parses the cached JSON on the handler thread and posts 3 with the list, or 5 with
            // arg1 1 when nothing parsed.
            case 9:
                List<AdInfo> ads=parseAds(repository.getBannerAdString());

                if (ads.size() > 0) {
                    Message m = Message.obtain();
                    m.what = 3;
                    m.obj = ads;
                    sendMessage(m);
                } else {
                    System.out.println("Getting infos fail!!!");
                    Message msgErr = Message.obtain();
                    msgErr.what = 5;
                    msgErr.arg1 = 1;
                    sendMessage(msgErr);
                }
                break;
            // Fetches in the background and stores the raw response, possibly null, for a later
            // message 9. It posts nothing itself.
            case 8:
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        String jsStr=requestAdJson(activity,adType,posId);
                        repository.setBannerAdString(jsStr);
                    }
                });
                thread.start();
                break;
            // The fetch runs on a new thread, and the result is posted back, so message 3 or 5 is
            // processed on the handler's thread.
            case 2:
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<AdInfo> ads=fetchAds();

                        if (ads.size() > 0) {
                            Message m = Message.obtain();
                            m.what = 3;
                            m.obj = ads;
                            sendMessage(m);
                        } else {
                            System.out.println("Getting infos fail!!!");
                            Message msgErr = Message.obtain();
                            msgErr.what = 5;
                            msgErr.arg1 = 1;
                            sendMessage(msgErr);
                        }
                    }
                });
                thread.start();
                break;
            // Ignored after message 6. The task receives this handler so that it can post messages
            // back here.
            case 3: {
                if (!loading)
                    break;
                List<AdInfo> adList = (List<AdInfo>) msg.obj;
                task = new AdShowTask(activity, container, adList, muted, closeOnFinish, this);
                task.execute("");
                break;
            }
            // Expects a Bundle with "filepath" and "pkg". It tells the listener 15, launches the
            // installer and closes the current task.
            case 4:
                listener.onAdEvent(15);
                String filepath = msg.getData().getString("filepath");
                installApk(activity, filepath);
                pkgName = msg.getData().getString("pkg");
                if (task != null)
                    task.close();
                break;
            // arg1 10 reports true and calls onAdShown when arg2 is 88. arg1 11 reports true, then
            // opens the "url" extra when arg2 is 16, where a parse or launch failure is only
            // printed, or reports 14 with false. Any other arg1 is forwarded with false.
            case 5:
                if (!loading)
                    break;
                Boolean noneedReDownload=false;
                int m = msg.arg1;
                if (m == 10) {
                    listener.onAdEventWithFlag(m, true);
                    if (msg.arg2 == 88) {
                        if (task != null)
                            task.onAdShown();
                    }
                    break;
                } else if (m == 11) {
                    listener.onAdEventWithFlag(m, true);
                    if (msg.arg2 == 16) {
                        listener.onAdEvent(msg.arg2);
                        String sourceUrl = msg.getData().getString("url");
                        try {
                            Uri uri = Uri.parse(sourceUrl);
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            activity.startActivity(it);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if (msg.arg2 == 14) {
                        listener.onAdEventWithFlag(msg.arg2,false);
                    }
                    break;
                }else
                    listener.onAdEventWithFlag(m,noneedReDownload);
                break;
            // Stops the handler by clearing loading, releasing the task and dropping queued
            // messages. Fetch threads already running can still post 3 or 5 afterwards, and those
            // are then ignored.
            case 6:
                loading = false;
                if (task != null)
                    task.release();
                this.removeCallbacksAndMessages(null);
                break;
            // Closes the current task but leaves loading set, so later ads can still be shown.
            case 7:
                if (task != null)
                    task.close();
                break;
            default:
                break;
        }
    }
}

/*
 * Reads identifiers, network state, memory, storage, screen and package details from Android
 * system services, Build constants and /proc files through independent static getters, each
 * returning its value directly. collect calls most of them once, in a fixed order, and stores the
 * results in the public fields of a new instance, URL-encoding the model, brand and manufacturer
 * names on the way. Several getters swallow failures and fall back to null, an empty string, zero
 * or a marker such as "OFFLINE" or "unknown", so a collected instance can hold partial data.
 * toString renders most fields one per line and passes the four byte counts through formatSize.
 */
package com.tallarex.ssknife.ad.device;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 获取手机信息的帮助类
 */
public class DeviceInfo {
    private static final String TAG = "DeviceInfo";
    /**
     * INTEGER_FORMAT "#0" prints a whole number; DECIMAL_FORMAT "#0.#" keeps at most one
     * fractional digit and drops a trailing zero, so 2.0 prints as "2".
     */
    private static DecimalFormat INTEGER_FORMAT = new DecimalFormat("#0");
    private static DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#0.#");

    /**
     * Private, so within this class new instances come only from collect.
     */
    private DeviceInfo() {
    }

    /**
     * Null when the device id lookup throws SecurityException.
     */
    public String imei;//  手机识别号
    /**
     * Null without READ_PHONE_STATE or when the subscriber id lookup throws.
     */
    public String imsi;//  用户识别号
    public int phoneType;
    public String sysVersion;
    public String appVersionName;
    public String packageName;
    public int appVersionCode;
    public String networkCountryIso;
    public String networkOperator;
    public String networkOperatorName;
    public int networkType;
    public boolean isOnline;
    public String connectTypeName;//网络名称
    /**
     * Bytes of available RAM, taken from ActivityManager.MemoryInfo.availMem.
     */
    public long freeMemory;
    /**
     * Bytes parsed from the first line of /proc/meminfo; 0 if the file can't be read.
     */
    public long totalMemory;
    /**
     * Bytes free and total on the data partition, from StatFs block counts times block size.
     */
    public long freeInternalMemory;
    public long totalInternalMemory;
    /**
     * Text after the first colon of the first /proc/cpuinfo line, or null on a read failure.
     */
    public String cpuInfo;
    public String productName;//产品名
    /**
     * URL-encoded as UTF-8 in collect, like brandName and manufacturerName; left null if encoding
     * throws.
     */
    public String modelName;//机型号
    public String brandName;
    public String manufacturerName;
    public boolean isWifiOn;
    public boolean isWifiConnected;
    /**
     * Filled by three separate package queries: all packages, those with FLAG_SYSTEM, and the
     * rest.
     */
    public List<PackageInfo> allPackages;
    public List<PackageInfo> systemPackages;
    public List<PackageInfo> userPackages;
    public boolean hasSdCard;
    public String ipAddress;
    public String macAddress;
    /**
     * String form of DisplayMetrics.density, for example "3.0"; screenSize holds "widthxheight" in
     * pixels.
     */
    public String density;
    public String screenSize;
    public String androidId;
    public String wifiBssid;
    /**
     * Decimal GSM cell id or CDMA base station id, or "" when neither was found.
     */
    public String cellId;


    /****************************************以下是获取方法*************************************************/

    /**
     * 获取android系统版本号
     */
    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 格式化容量显示
     * integerFormat 是否格式化为整形
     */
    public static String formatSize(long size, boolean integerFormat) {

        // Picks the unit by thresholds in powers of 1024 and divides as double: 1536 gives 1.5KB
        // with the decimal format and 2KB with the integer format (DecimalFormat rounds half to
        // even), and 5242880 gives 5MB.
        DecimalFormat decimalFormat = integerFormat ? INTEGER_FORMAT : DECIMAL_FORMAT;

        // Zero and negative sizes skip the byte branch and fall into the KB branch, so 0 prints as
        // "0KB".
        if (size < 1024 && size > 0) {
            return decimalFormat.format(size) + "B";
        } else if (size < 1024 * 1024) {
            double kbsize = size / 1024d;
            return decimalFormat.format(kbsize) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            double mbsize = size / 1048576d;
            return decimalFormat.format(mbsize) + "MB";
        } else {
            double gbsize = size / 1073741824d;
            return decimalFormat.format(gbsize) + "GB";
        }
    }

    /**
     * 获取 IMEI 手机识别号
     */
    public static String getImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE the call throws, and null is returned as for the IMSI.
        try {
            return telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * 获取全部应用信息
     * type 0:全部应用  1:系统应用  2:非系统应用
     */
    public static List<PackageInfo> listPackages(Context context, int type) {
        // This list is only filled for types 1 and 2; type 0 returns the PackageManager list as it
        // came, and any other type returns null.
        List<PackageInfo> packageInfos = new ArrayList<PackageInfo>();
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfos2 = pm.getInstalledPackages(0);
        switch (type) {
            case 0:
                return packageInfos2;
            case 1://系统应用
                for (int i = 0; i < packageInfos2.size(); i++) {
                    PackageInfo packageInfo = packageInfos2.get(i);
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    //系统应用
                    if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                        packageInfos.add(packageInfo);
                    }
                }
                return packageInfos;
            case 2://非系统应用
                for (int i = 0; i < packageInfos2.size(); i++) {
                    PackageInfo packageInfo = packageInfos2.get(i);
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    //非系统应用
                    if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                        packageInfos.add(packageInfo);
                    }
                }
                return packageInfos;
        }
        return null;
    }

    /**
     * 获取内部内存卡的可用大小
     */
    public static long getAvailableInternalStorage() {
        File file = Environment.getDataDirectory();
        StatFs statFs = new StatFs(file.getPath());
        long blockSize = 0;
        long availableBlocks = 0;

        // Before API 18 only the int-returning StatFs getters exist; the values are held in longs
        // before multiplying, e.g. 4096-byte blocks times 250000 available blocks gives 1024000000
        // bytes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //区块大小(字节)
            blockSize = statFs.getBlockSize();
            //可用的区块数量
            availableBlocks = statFs.getAvailableBlocks();
        } else {
            //区块大小(字节)
            blockSize = statFs.getBlockSizeLong();
            //可用的区块数量
            availableBlocks = statFs.getAvailableBlocksLong();
        }

        //可用字节数
        return availableBlocks * blockSize;
    }

    /**
     * 获取 IMSI  SIM 号
     */
    public static String getImsi(Context context) {
        String imsi = null;
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The permission is checked first, so the subscriber id is only requested when
        // READ_PHONE_STATE is granted; without it no call is made and the result is null.
        if (context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            try {
                imsi = telephonyManager.getSubscriberId();
            } catch (Exception e) {
                // Any exception from getSubscriberId is logged as a missing SIM, and null is
                // returned.
                com.tallarex.ssknife.ad.util.DebugLog.info("您没有SIM卡");
                return imsi;
            }
        }

        return imsi;
    }

    /**
     * 获取 PhoneType  手机类型
     */
    public static int getPhoneType(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns TelephonyManager's PHONE_TYPE_* constant, such as PHONE_TYPE_GSM or
        // PHONE_TYPE_NONE.
        return telephonyManager.getPhoneType();
    }

    /**
     * 获取内部内存卡的总大小
     */
    public static long getTotalInternalStorage() {
        File file = Environment.getDataDirectory();
        StatFs statFs = new StatFs(file.getPath());
        long blockSize = 0;
        long blockCount = 0;
        // Same version split as getAvailableInternalStorage, but with the total block count
        // instead of the available one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //区块大小(字节)
            blockSize = statFs.getBlockSize();
            //区块的总数
            blockCount = statFs.getBlockCount();
        } else {
            //区块大小(字节)
            blockSize = statFs.getBlockSizeLong();
            //区块的总数
            blockCount = statFs.getBlockCountLong();
        }

        //总字节数
        return blockCount * blockSize;
    }

    /**
     * 获取Cpu信息
     */
    public static String getCpuInfo() {
        String cpuInfoFile = "/proc/cpuinfo";
        String cpuName = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(cpuInfoFile));
            if (reader != null) {
                // Only the first line is read and split at the first colon followed by whitespace;
                // the limit of 2 keeps later colons in the value, so "Processor\t: ARMv7 rev 1"
                // yields "ARMv7 rev 1". Read failures are printed and leave null.
                String[] parts = reader.readLine()
                        .split(":\\s+", 2);
                cpuName = parts[1];

            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cpuName;
    }

    /**
     * 获取 NetworkCountryIso 运营商iso号
     */
    public static String getNetworkCountryIso(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkCountryIso();
    }

    /**
     * 获取 Product  产品名
     */
    public static String getProductName() {
        return android.os.Build.PRODUCT;
    }

    /**
     * 获取 NetworkOperator 运营商号
     */
    public static String getNetworkOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkOperator();
    }

    /**
     * 获取 Model  机型号
     */
    public static String getModelName() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取 NetworkOperatorName  运营商名称
     */
    public static String getNetworkOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkOperatorName();
    }

    /**
     * 获取 NetworkType  网络类型
     */
    public static int getNetworkType(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkType();
    }

    /**
     * 获取 Brand
     */
    public static String getBrandName() {
        return android.os.Build.BRAND;
    }

    /**
     * 获取  Manufacturer
     */
    public static String getManufacturerName() {
        return android.os.Build.MANUFACTURER;
    }

    /**
     * 检测网络是否已经连接
     */
    public static boolean isNetworkConnected(Context context) {
        // Only the active network is looked at; having no active network counts as not connected.
        ConnectivityManager nwInfo = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = nwInfo.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 获取 ConnectTypeName 网络名称
     */
    public static String getConnectTypeName(Context context) {
        // Returns "OFFLINE" when nothing is connected, otherwise the type name of the active
        // network such as "WIFI" or "MOBILE".
        if (!isNetworkConnected(context)) {
            return "OFFLINE";
        }

        ConnectivityManager nwInfo = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = nwInfo.getActiveNetworkInfo();
        // The active network is fetched a second time and may have gone since isNetworkConnected;
        // that case also gives "OFFLINE".
        if (info != null) {
            return info.getTypeName();
        }
        return "OFFLINE";
    }

    /**
     * 检测SD卡是否存在
     */
    public static boolean isSdCardMounted() {
        String extStorageDirectory = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only or unmounted card gives false.
        if (extStorageDirectory.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 获取 FreeMem 可用内存大小
     */
    public static long getFreeMemory(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryInfo fills the MemoryInfo object in place; availMem is in bytes.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    /**
     * 获取ip地址
     */
    public static String getIpAddress() {

        String myip = "";
        try {
            // Walks every interface; the break leaves only the inner address loop, so each
            // interface with a non-loopback IPv4 address overwrites myip and the last such
            // interface in enumeration order wins. "" means none was found or enumeration threw
            // SocketException.
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {

                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // The IPv4 test runs on the text form of the address, so IPv6 addresses are
                    // skipped.
                    if (!inetAddress.isLoopbackAddress()
                            && InetAddressUtils.isIPv4Address(inetAddress
                            .getHostAddress())) {
                        myip = inetAddress.getHostAddress();
                        break;
                    }
                }
            }

        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return myip;
    }

    /**
     * 获取 TotalMem 内存总值
     */
    public static long getTotalMemory(Context context) {
        long totalMemory = 0;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/meminfo"));
            // 由于第一行是MemTotal信息，直接读取即可
            String[] strArr = br.readLine().split("\\s+");
            // The line "MemTotal:   3882084 kB" splits on whitespace into name, number and unit;
            // the number is in kB, so it is multiplied by 1024, e.g. 3882084 becomes 3975254016
            // bytes.
            totalMemory = Long.valueOf(strArr[1]);
            totalMemory *= 1024;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Stays 0 when the file can't be opened or read.
        return totalMemory;
    }

    /**
     * 获取网卡MAC地址，未找到时返回空串
     */
    public static String getMacAddress() {
        try {
            // The first interface in enumeration order whose name matches one of the four names
            // decides the result; later matches are never looked at.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {

                if (nif.getName().equalsIgnoreCase("wlan0") || nif.getName().equalsIgnoreCase("eth1") || nif.getName().equalsIgnoreCase("p2p0") || nif.getName().equalsIgnoreCase("dummy0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    // A matched interface without a hardware address also gives an empty string,
                    // as the ad request reads the result without a null check.
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte prints as two uppercase hex digits plus a colon; a negative
                        // byte such as -1 prints as FF, so the bytes 00, 1A, -1 become "00:1A:FF"
                        // once the trailing colon is removed.
                        res1.append(String.format("%02X:", b));
                    }

                    // An empty hardware address leaves the builder empty, so there's no colon to
                    // strip and "" is returned.
                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No matching interface, or any exception while enumerating, gives "".
        return "";
    }

    /**
     * 读取系统属性 qemu.hw.mainkeys
     */
    private static String getQemuMainKeys() {
        String value = null;
        // Read through reflection on SystemProperties.get(String) and only from API 19; on older
        // versions or on any Throwable the result is null, which hasNavigationBar treats as no
        // override.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class clazz = Class.forName("android.os.SystemProperties");
                Method getInt = clazz.getDeclaredMethod("get", String.class);
                getInt.setAccessible(true);
                value = (String) getInt.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable throwable) {
            }
        }
        return value;
    }


    /**
     * 获得wifi开关状态
     */
    public static boolean isWifiEnabled(Context context) {
        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Reports the Wi-Fi radio switch, not whether a Wi-Fi network is joined; isWifiConnected
        // covers that.
        return mWifiManager.isWifiEnabled();
    }

    /**
     * 获得是否连着Wifi
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager conman = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Asks for the Wi-Fi network entry directly, so the result doesn't depend on which network
        // is the active one.
        @SuppressWarnings("deprecation")
        NetworkInfo wifiNetworkInfo = conman
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
    }

    /**
     * 获得应用版本号
     */
    public static int getAppVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        // The version code needs no permission. On NameNotFoundException, 99999 is returned.
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 99999;
    }

    /**
     * 获得应用版本名
     */
    public static String getVersionName(Context context) {
        try {
            // On NameNotFoundException this returns "", whereas collect reads versionName itself
            // and leaves appVersionName null on the same failure.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 获取屏幕密度的接口
     *
     * @param ctx 上下文
     * @return DisplayMetrics屏幕密度
     */
    public static DisplayMetrics getDisplayMetrics(Context ctx) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        // Metrics of the default display as the window manager reports them; getScreenSize uses
        // the real metrics instead.
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * android 唯一标识
     */
    public static String getAndroidId(Context context) {
        String androidId = "";
        // The lookup is skipped when the platform level parsed from Build.VERSION.SDK equals
        // FROYO, and "" is returned.
        if (Integer.parseInt(Build.VERSION.SDK) != Build.VERSION_CODES.FROYO) {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // One fixed ID value is replaced by "", and a null from Settings is returned as null.
            if (androidId != null && androidId.equals("9774d56d682e549c")) {
                androidId = "";
            }
        }
        return androidId;
    }

    /**
     * 获取Wifi bssid
     */
    public static String getWifiBssid(Context context) {
        // Each guard returns null: no ConnectivityManager, no available active network, no Wi-Fi
        // entry, or a Wi-Fi state other than CONNECTED or CONNECTING. The active network need not
        // be the Wi-Fi one.
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cManager == null) {
            return null;
        }
        NetworkInfo activeNetInfo = cManager.getActiveNetworkInfo();
        if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
            return null;
        }
        NetworkInfo mWifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi == null) {
            return null;
        }
        NetworkInfo.State wifiState = mWifi.getState();
        if (wifiState == null) {
            return null;
        }
        if (!(wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING)) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        // The BSSID comes from WifiManager's current connection info.
        String bssid = connectionInfo.getBSSID();

        return bssid;
    }

    /**
     * 2G3G4G网络判断
     */
    public static String getNetworkGeneration(Context context) {

        ConnectivityManager cManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cManager == null) {
            return "unknown";
        }
        NetworkInfo activeNetInfo = cManager.getActiveNetworkInfo();
        if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
            return "unknown";
        }
        // Wi-Fi is checked before mobile, so a connected or connecting Wi-Fi gives "wifi" even
        // when mobile data is also up.
        NetworkInfo mWifi = cManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi != null) {
            NetworkInfo.State wifiState = mWifi.getState();
            if (wifiState != null
                    && (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING)) {
                return "wifi";
            }
        }
        NetworkInfo mobNetInfo = cManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobNetInfo != null) {
            NetworkInfo.State mobState = mobNetInfo.getState();

            String mobSubName = mobNetInfo.getSubtypeName();
            if (mobState != null
                    && (mobState == NetworkInfo.State.CONNECTED || mobState == NetworkInfo.State.CONNECTING)) {
                // The generation comes from the active network's subtype, while the fallback reads
                // the subtype name of the mobile entry; e.g. NETWORK_TYPE_HSDPA gives "3G" and
                // NETWORK_TYPE_LTE gives "4G".
                switch (activeNetInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4G";
                    default:
                        // Unlisted subtypes fall back to the name: TD-SCDMA, WCDMA or CDMA2000, in
                        // any letter case, give "3G", and any other name gives "5G".
                        if (mobSubName.equalsIgnoreCase("TD-SCDMA")
                                || mobSubName.equalsIgnoreCase("WCDMA")
                                || mobSubName.equalsIgnoreCase("CDMA2000")) {
                            return "3G";
                        } else {
                            return "5G";
                        }
                }
            }
        }
        // "unknown" covers a missing manager, no available active network, and a mobile entry that
        // is absent or neither connected nor connecting.
        return "unknown";
    }

    /**
     * 获得设备基站信息
     */
    public static String getCellId(Context context) {
        // -1 marks that no id was found and becomes "" at the end; an id of 4321 is returned as
        // "4321".
        int CellId = -1;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            CellLocation cl = tm.getCellLocation();
            // The cell lookup runs for any phone with a radio. The GSM cell id is tried first and
            // the CDMA base station id second.
            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                //GSM基站的CID
                if (cl instanceof GsmCellLocation) {
                    GsmCellLocation gsmCellLocation = (GsmCellLocation) cl;
                    CellId = gsmCellLocation.getCid();
                    // GSM ids of zero or below and the value 65535 are treated as no id, so the
                    // CDMA check below is reached.
                    if (CellId <= 0 || CellId == 65535)
                        CellId = -1;
                }

                if (CellId == -1) {
                    if (cl instanceof CdmaCellLocation) {
                        Log.e("电信", "-----------------》电信");
                        //CDMA基站ID
                        CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cl;
                        CellId = cdmaCellLocation.getBaseStationId();
                    }
                }
            }

        } catch (Exception e) {

        }
        // Any exception in the block above is dropped, so -1 stays and "" is returned.
        if (CellId == -1) {
            return "";
        } else {
            return CellId + "";
        }
    }

    /**
     * 获取屏幕显示尺寸
     */
    public static String getScreenSize(Context context) {
        //屏幕尺寸
        String mScreenSize = "";
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Above API 16, getRealMetrics is called directly and the full display size is formatted
        // as "widthxheight", e.g. "1080x2340".
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            Display display = mWindowManager.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            mScreenSize = metrics.widthPixels + "x" + metrics.heightPixels;
        } else {
            Display display = mWindowManager.getDefaultDisplay();
            // 获取包括导航栏的屏幕原始宽度和高度
            DisplayMetrics metrics = new DisplayMetrics();
            // On API 16 and below, the same method is looked up by reflection; if the lookup or
            // call fails, the exception is printed and the unfilled metrics are still formatted.
            try {
                @SuppressWarnings("rawtypes")
                Class c = Class.forName("android.view.Display");
                @SuppressWarnings("unchecked")
                Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
                method.invoke(display, metrics);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mScreenSize = metrics.widthPixels + "x" + metrics.heightPixels;
        }
        return mScreenSize;
    }

    public static String getResolution(Context context) {
        // Uses the Resources display metrics rather than the real metrics used by getScreenSize,
        // so the two strings may differ.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        String resolution = dm.widthPixels + "x" + dm.heightPixels;
        return resolution;
    }

    /**
     * 获取状态栏高度
     *
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // The framework dimen is found by name; a missing resource gives id 0 and a height of 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 获取底部导航栏高度
     *
     * @return 底部导航栏高度
     */
    public static int getNavigationBarHeight(Context context) {
        // The height is looked up only when hasNavigationBar reports a bar; otherwise 0 is
        // returned.
        if (hasNavigationBar(context)) {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    /**
     * 检测底部虚拟导航栏
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // When the framework boolean config_showNavigationBar exists, it gives the starting value.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            hasNavigationBar = rs.getBoolean(id);
            // Any value of qemu.hw.mainkeys other than "1" or "0", including null, keeps the
            // config value.
            String qemuMainKeys = getQemuMainKeys();
            if ("1".equals(qemuMainKeys)) {//系统属性声明有实体按键，无导航栏
                hasNavigationBar = false;
            } else if ("0".equals(qemuMainKeys)) {//系统属性声明无实体按键，有导航栏
                hasNavigationBar = true;
            }
        } else {
            // Without that resource, a bar is assumed present exactly when there is no permanent
            // menu key.
            hasNavigationBar = !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
        return hasNavigationBar;
    }

    /**
     * Fills the fields in a fixed order, each from its own system query, so related fields such as
     * isOnline and connectTypeName come from separate reads.
     */
    public static DeviceInfo collect(Context context) {
        final DeviceInfo result = new DeviceInfo();
        result.imei = getImei(context);
        result.imsi = getImsi(context);
        result.phoneType = getPhoneType(context);
        result.sysVersion = getSystemVersion();
        result.networkCountryIso = getNetworkCountryIso(context);
        result.networkOperator = getNetworkOperator(context);
        result.networkOperatorName = getNetworkOperatorName(context);
        result.networkType = getNetworkType(context);
        result.isOnline = isNetworkConnected(context);
        result.connectTypeName = getConnectTypeName(context);
        result.freeMemory = getFreeMemory(context);
        result.totalMemory = getTotalMemory(context);
        result.freeInternalMemory = getAvailableInternalStorage();// 内置内存剩余空间
        result.totalInternalMemory = getTotalInternalStorage();
        result.cpuInfo = getCpuInfo();
        result.productName = getProductName();
        try {
            // URL-encoding turns spaces and special characters into form encoding, e.g. "Pixel 3"
            // becomes "Pixel+3"; if encoding throws, the field stays null.
            result.modelName = URLEncoder.encode(getModelName(), "UTF-8");
        } catch (Exception e) {

        }
        try {
            result.brandName = URLEncoder.encode(getBrandName(), "UTF-8");
        } catch (Exception e) {

        }
        try {
            result.manufacturerName = URLEncoder.encode(getManufacturerName(), "UTF-8");
        } catch (Exception e) {

        }
        result.wifiBssid = getWifiBssid(context);
        result.cellId = getCellId(context);
        result.isWifiOn = isWifiEnabled(context);
        result.isWifiConnected = isWifiConnected(context);
        // Three calls mean three getInstalledPackages queries; allPackages is the list as
        // returned, and the other two are new lists filtered from their own queries.
        result.allPackages = listPackages(context, 0);
        result.systemPackages = listPackages(context, 1);
        result.userPackages = listPackages(context, 2);
        result.appVersionCode = getAppVersionCode(context);

        result.hasSdCard = isSdCardMounted();
        result.ipAddress = getIpAddress();
        result.macAddress = getMacAddress();

        DisplayMetrics dm = getDisplayMetrics(context);
        // Density is stored as text, e.g. "2.75".
        result.density = String.valueOf(dm.density);
        result.screenSize = getScreenSize(context);

        result.androidId = getAndroidId(context);

        try {
            // packageName and appVersionName are read here rather than through getVersionName, so
            // both stay null if the lookup fails.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            result.packageName = packageInfo.packageName;
            result.appVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }

    @Override
    public String toString() {
        // Writes one "label : value" line per field; the four byte counts go through formatSize in
        // whole units, so 3975254016 shows as "4GB".
        String str = "IMEI : " + imei + "\n";
        str += "IMSI : " + imsi + "\n";
        str += "mPhoneType : " + phoneType + "\n";
        str += "mSysVersion : " + sysVersion + "\n";
        str += "mNetWorkCountryIso : " + networkCountryIso + "\n";
        str += "mNetWorkOperator : " + networkOperator + "\n";
        str += "mNetWorkOperatorName : " + networkOperatorName + "\n";
        str += "mNetWorkType : " + networkType + "\n";
        str += "mIsOnLine : " + isOnline + "\n";
        str += "mConnectTypeName : " + connectTypeName + "\n";
        str += "mFreeMem : " + formatSize(freeMemory, true) + "\n";
        str += "mTotalMem : " + formatSize(totalMemory, true) + "\n";
        str += "mFreeInternalMem : " + formatSize(freeInternalMemory, true) + "\n";
        str += "mTotalInternalMem : " + formatSize(totalInternalMemory, true) + "\n";
        str += "mCupInfo : " + cpuInfo + "\n";
        str += "mProductName : " + productName + "\n";
        str += "mModelName : " + modelName + "\n";
        str += "mManufacturerName : " + manufacturerName + "\n";
        str += "mIsWiFiOn : " + isWifiOn + "\n";
        str += "mIsWiFiConnected : " + isWifiConnected + "\n";
        str += "mAppVersionName : " + appVersionName + "\n";
        str += "mAppVersionCode : " + appVersionCode + "\n";
        str += "mPackageName : " + packageName + "\n";
        str += "mHasSDCard : " + hasSdCard + "\n";
        str += "mIp : " + ipAddress + "\n";
        str += "mMac : " + macAddress + "\n";
        str += "mDensity : " + density + "\n";
        str += "mScreenSize : " + screenSize + "\n";
        str += "mAndroidId : " + androidId + "\n";
        return str;
    }
}

/*
 * Static helpers shared across the app: public debug flags other classes read, API-level checks,
 * network and device queries that all go through getActiveNetwork, Java serialization to and from
 * byte arrays, stream and file copying built on the private copy loop, zip extraction, icon
 * download and the update request. Apart from the four static flags, which any caller can change
 * at run time, no method keeps state.
 */
package com.tencent.zebra.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.zebra.util.logging.Logger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 通用工具方法：调试开关、网络状态、系统版本、序列化、文件。
 */
public final class Util {
    private static final String TAG = "Util";

    /** Test servers instead of the release ones (read once by AddressUtil and FontManager). */
    public static boolean URL_TEST_MODE = false;
    /** Debug-level log output. */
    public static boolean LOG_DEBUG_MODE = false;
    /** Time-cost records (TimeCostRecorder). */
    public static boolean TIME_COST_DEBUG_MODE = false;
    /** Coloured backgrounds on watermark buttons. */
    public static boolean WM_BTN_DEBUG_MODE = false;

    private Util() {
    }

    /**
     * Each has-method compares the running API level with the level of its release: 9, 11, 12, 14
     * and 16.
     */
    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= 9;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= 11;
    }

    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= 12;
    }

    public static boolean hasIceCreamSandwich() {
        return Build.VERSION.SDK_INT >= 14;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= 16;
    }

    public static boolean hasNetworkConnection(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiNetwork(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Mobile network generation: 1 for 2G, 2 for 3G or later, 0 when not on a mobile network.
     */
    public static int checkMobileNetwork(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        // Only the five listed subtypes count as 2G; every other subtype, including unknown ones
        // and LTE, returns 2.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 1;
            default:
                return 2;
        }
    }

    /**
     * A null context or a missing ConnectivityManager yields null, which the callers turn into
     * false or 0.
     */
    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** The device id, or "" when it can't be read. */
    public static String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing permission or a null TelephonyManager ends in the catch, and a null id
            // also becomes "".
            imei = tm.getDeviceId();
        } catch (Exception e) {
            Logger.d(TAG, "getImei failed: " + e);
        }
        return imei == null ? "" : imei;
    }

    public static int getScreenDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /** Distance in metres between two points given as (longitude, latitude). */
    public static float calculateDistance(double lon1, double lat1, double lon2, double lat2) {
        float[] results = new float[1];
        // distanceBetween takes latitude first, so the arguments are reordered from this method's
        // longitude-first signature.
        android.location.Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }

    /** Number of decimal digits of n; 0 has one. */
    public static int calNumDigits(int n) {
        // Widened to long before abs because Math.abs(Integer.MIN_VALUE) stays negative;
        // -2147483648 gives 2147483648, 10 digits, and -45 gives 2.
        return String.valueOf(Math.abs((long) n)).length();
    }

    public static byte[] serialize(Object obj) {
        if (obj == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            // Closing flushes the stream's buffered block data into bos; without it toByteArray
            // could miss the tail.
            oos.close();
            return bos.toByteArray();
        } catch (IOException e) {
            Logger.e(TAG, "serialize failed", e);
            return null;
        }
    }

    public static Object deSerialize(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
            Object obj = ois.readObject();
            ois.close();
            return obj;
        } catch (Exception e) {
            // Any failure, including a class that can't be found while reading, gives null.
            Logger.e(TAG, "deSerialize failed", e);
            return null;
        }
    }

    public static byte[] InputStreamToBytes(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Reads until end of stream and leaves is open; the caller closes it.
        while ((n = is.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    public static InputStream BytesToInputStream(byte[] data) {
        return new ByteArrayInputStream(data);
    }

    public static void copyFile(String src, String dst) throws IOException {
        // The input opens before try, so if creating dst fails the finally still closes it; an
        // existing dst is overwritten.
        InputStream in = new FileInputStream(src);
        OutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            copy(in, out);
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Closes neither stream; each caller closes its own in a finally block.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    /**
     * Unpacks the zip into dir (entries that would land outside it are skipped) and returns the
     * path of the watermark main file in it (the entry ending in ".xml"), or null when it holds none.
     */
    public static String unZip(String zipPath, String dir) throws IOException {
        File root = new File(dir);
        root.mkdirs();
        // The trailing separator makes the prefix test exact: with dir /a/b, a path /a/bc/x
        // doesn't pass as being inside it.
        String rootPath = root.getCanonicalPath() + File.separator;
        String mainFile = null;
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(root, entry.getName());
                if (!out.getCanonicalPath().startsWith(rootPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // An entry can come before its directory entry, so parent folders are made here
                // too.
                out.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(out);
                try {
                    copy(zis, fos);
                } finally {
                    fos.close();
                }
                // The match is case-sensitive, and a later .xml entry replaces an earlier one, so
                // with several the last one extracted is returned.
                if (entry.getName().endsWith(".xml")) {
                    mainFile = out.getAbsolutePath();
                }
            }
        } finally {
            zis.close();
        }
        return mainFile;
    }

    /**
     * Downloads the image at url into the app's private file name (read back with
     * Context.openFileInput). True when the whole body was saved.
     */
    public static boolean doDownIcon(String url, String name, Context context) throws IOException {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
            return false;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // 30 seconds each for connecting and for every read.
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        try {
            // Any status other than 200 returns false; disconnect still runs through the outer
            // finally.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
            try {
                // An IOException while copying propagates to the caller rather than returning
                // false.
                copy(in, out);
            } finally {
                in.close();
                out.close();
            }
            return true;
        } finally {
            conn.disconnect();
        }
    }

    /** True when one of this app's processes is in the foreground. */
    public static boolean isOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String pkg = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // startsWith also matches the app's extra processes, whose names begin with the
            // package name.
            if (info.processName != null && info.processName.startsWith(pkg)
                    && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * An inner screen re-created from saved state after the system killed the process has lost
     * the state it was started with: it is closed and the app starts again from its launcher
     * screen. Returns true when that happened, so the caller skips its setup.
     */
    public static boolean fixKilledBySystem(Bundle savedInstanceState, Activity activity) {
        // Only a null bundle, a fresh start, lets the caller continue its setup; any saved state
        // takes the restart path.
        if (savedInstanceState == null) {
            return false;
        }
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            // CLEAR_TOP closes screens stacked above an existing launcher screen; NEW_TASK starts
            // it in its own task when none is running.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
        // The activity is finished even when no launch intent exists, and true is still returned.
        activity.finish();
        return true;
    }

    /**
     * The update request: one "data" field holding a JSON object with the installed version and
     * the device.
     */
    public static List<NameValuePair> generateUpdateAppParams(Context context) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("versioncode", QPUtil.getAppVersionCode(context));
        data.put("versionname", QPUtil.getAppVersionName(context));
        data.put("platform", "android");
        data.put("model", QPUtil.getPhoneVersion());
        data.put("osversion", QPUtil.getOSVersion());
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The whole JSON object travels as text in a single form field named data.
        params.add(new BasicNameValuePair("data", data.toString()));
        return params;
    }

    /**
     * Splits a watermark key into its logic names ("name|other" gives {name, other}); [0] is the
     * key the dictionary and preferences use.
     */
    public static String[] matchLogicKeyName(String keyName) {
        if (keyName == null) {
            return new String[] { "" };
        }
        // split takes a regex, so | is escaped; "a|b" gives {a, b}, "a||" drops trailing empties
        // and gives {a}, and "" gives {""}.
        return keyName.split("\\|");
    }

    public static void DisplayInfo(String info) {
        Logger.d("DisplayInfo", info);
    }
}

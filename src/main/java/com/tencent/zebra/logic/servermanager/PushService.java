/*
 * Long-lived Android service that polls a server for push messages, sends usage reports and checks
 * a saved anniversary. Each job is rescheduled by a one-shot alarm that restarts the service with
 * that job's action. The first start command runs all three jobs, staggered by short delays; later
 * starts with an intent dispatch on the intent's action through startTask. A push poll encodes a
 * JCE request carrying the stored push version and the last chosen location, then sends it on a
 * new thread. The shared response listener decodes the reply, stores the new version and posts a
 * status-bar notification. In normal operation each job ends by setting its own next alarm, so the
 * cycle continues after empty replies and failed requests.
 */
package com.tencent.zebra.logic.servermanager;

import CommonClientInterface.stReqHeader;
import CommonClientInterface.stRspHeader;

import WMDBClientInterface.stAndroidPush;
import WMDBClientInterface.stWMDBAndroidPushReq;
import WMDBClientInterface.stWMDBAndroidPushRsp;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.android.camera.CameraActivity;
import com.qq.jce.wup.UniPacket;
import com.tencent.ibg.camera.R;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.data.database.MemorialDayHistoryItem;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.zebra.util.network.JceUtils;
import com.tencent.zebra.util.network.HttpUtil;
import com.tencent.zebra.util.network.HttpListener;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;

import java.util.Calendar;

/**
 * 推送服务，为了监听推送，以及用于各类常驻任务
 */
public class PushService extends Service {
    private static final String TAG = PushService.class.getSimpleName();
    private int appVersionCode;
    private String imei;
    /**
     * Holds the last push version received from the server; startTask reads it for each request
     * and the response listener overwrites it.
     */
    SharedPreferences versionPrefs;
    /**
     * Holds the last chosen location names, the anniversary switch and the anniversary data that
     * the jobs read.
     */
    SharedPreferences dataPrefs;

    private PushBinder binder = new PushBinder();
    private HttpListener responseCallback;

    /**
     * Assigned in onCreate, so getInstance returns null until the service has been created.
     */
    private static PushService instance;
    /**
     * True until the first onStartCommand, which schedules every job instead of dispatching a
     * single action.
     */
    private boolean firstStarted = true;
    /**
     * Created lazily by updateStatusBar on its first notification.
     */
    private NotificationManager notificationManager;

    public static PushService getInstance() {
        return instance;
    }

    /**
     * Any exception from startService is only printed, so the caller is never told that the start
     * failed.
     */
    public static void actionStart(Context context) {
        Logger.debug(TAG, "[actionStart] + Begin");
        try {
            context.startService(new Intent(context, PushService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.debug(TAG, "[actionStart] + Begin");
    }

    /**
     * Cancels the two notification ids this service posts: 1 for push messages and 2 for
     * anniversary reminders.
     */
    public static void clearNotification(Context context) {
        try {
            Logger.debug(TAG, "[clearNotification] + Begin");
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(1);
            notificationManager.cancel(2);
            Logger.debug(TAG, "[clearNotification] + End");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug(TAG, "[onBind] ...");
        return binder;
    }

    public class PushBinder extends Binder {

    }

    public class MyBinder extends Binder {
        /**
         * Lets whoever holds this binder reach the running service object.
         */
        public PushService getService() {
            return PushService.this;
        }
    }

    @Override
    public void onCreate() {
        Logger.debug(TAG, "[onCreate] + Begin");
        super.onCreate();
        initResponseCallback();

        PushService.instance = this;
        // The version code and device id go into every push request header.
        appVersionCode = QPUtil.getAppVersionCode(this);
        imei = QPUtil.getImei(this);
        dataPrefs = getSharedPreferences("data_mgr_prefs", Context.MODE_PRIVATE);
        versionPrefs = getSharedPreferences("prefs_versions", Context.MODE_PRIVATE);
        Logger.debug(TAG, "[onCreate] + End");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Logger.debug(TAG, "[onStart] + Begin");
        super.onStart(intent, startId);
        Logger.debug(TAG, "[onStart] + End");
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "[onDestroy] + Begin");
        super.onDestroy();
        Logger.debug(TAG, "[onDestroy] + End");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.debug(TAG, "[onUnbind] ...");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "[onStartCommand] startId = " + startId + ", mFirstStarted = " + firstStarted + ", intent = " + intent);

        // A later start that carries an intent, such as a fired alarm, runs only the job named by
        // its action. The first start, or any start with a null intent, schedules all three jobs
        // instead.
        if (!firstStarted && (intent != null)) {
            startTaskAction(intent.getAction()); // 定时开启某种服务
        } else {
            scheduleDelayedTasks();
            firstStarted = false;
        }

        // Asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    /**
     * 初始化请求的回调
     */
    private void initResponseCallback() {
        // Only the byte-array success path does any work; the string variant ignores its response.
        responseCallback = new HttpListener() {
            @Override
            public void onGetResponseSucceed(String response, int responseType) {

            }
            /**
             * 处理request请求成功后的反馈
             */
            @Override
            public void onGetResponseSucceed(byte[] response, int responseType) {
                try {
                    // An empty body is logged and dropped, but the finally block below still
                    // schedules the next poll.
                    if (response == null || response.length == 0) {
                        Logger.error(TAG, "[onGetResponseSucceed] push response is empty");
                        return;
                    }

                    Logger.info(TAG, "[onGetResponseSucceed] push response, code = " + responseType + ", response length = "
                            + response.length);

                    UniPacket packet = new UniPacket();
                    packet.setEncodeName("UTF-8");
                    packet.decode(response);

                    stRspHeader m_stRspHeader = (stRspHeader) packet.get("stRspHeader");
                    // A missing header or a nonzero iRet means the server rejected the call.
                    if (m_stRspHeader == null ||
                            m_stRspHeader.iRet != 0) {
                        Logger.error(TAG, "[onGetResponseSucceed] push response got header empty");
                        return;
                    }

                    stWMDBAndroidPushRsp m_stWMDBAndroidPushRsp = (stWMDBAndroidPushRsp) packet
                            .get("stWMDBAndroidPushRsp");

                    // retAndroidPush is read as follows: a negative value is an error, and 1 means
                    // a message is present. Any other non-negative value leads only to the
                    // reschedule in finally.
                    if ((m_stWMDBAndroidPushRsp == null) || (m_stWMDBAndroidPushRsp.retAndroidPush < 0)) {
                        Logger.error(TAG, "[onGetResponseSucceed] push response got rsp is null or rsp.retAndroidPush has exception");
                        return;
                    }
                    if (m_stWMDBAndroidPushRsp.retAndroidPush == 1) {
                        stAndroidPush pushData = m_stWMDBAndroidPushRsp.androidPush;
                        // The next request, built in startTask, sends this stored version.
                        PushService.this.setPushVersion(m_stWMDBAndroidPushRsp.curPushVersion);

                        Bundle bundle = new Bundle();
                        Logger.debug(
                                TAG,
                                "[onGetResponseSucceed] got push data, mode = " + pushData.mode
                                        + ", wmId = " + pushData.wmId + ", keyname = " + pushData.keyname
                                        + ", sceneId = " + pushData.sceneId);

                        // These extras reach CameraActivity through the notification's intent.
                        bundle.putInt("mode", pushData.mode);
                        bundle.putString("wmId", pushData.wmId);
                        bundle.putString("keyname", pushData.keyname);
                        bundle.putString("sceneId", pushData.sceneId);

                        // Id 1 means a new push replaces any earlier push notification that is
                        // still shown.
                        updateStatusBar(pushData.content,
                                PushService.instance.getString(R.string.push_title), pushData.content,
                                1, bundle);
                        ReportInfo reportInfo = ReportInfo.create(10, 1);
                        DataReport.getInstance().report(reportInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every outcome here, including the early returns and caught
                    // exceptions, so the hourly poll keeps going.
                    PushService.this.scheduleKeepAlive("com.tencent.zebra.getPush");
                }
            }

            /**
             * 请求失败回调
             */
            @Override
            public void onGetResponseFailed(Exception ex, int status) {
                ex.printStackTrace();
                // A failed poll is retried at the next hour, like a successful one.
                PushService.this.scheduleKeepAlive("com.tencent.zebra.getPush");
            }

            /**
             * 关闭流失败回调
             */
            @Override
            public void onCloseReaderFailed(Exception ex) {
                ex.printStackTrace();
            }

        };
    }

    /**
     * 记录当前的最新版本，用于push
     */
    private void setPushVersion(int version) {
        Logger.debug(TAG, "[setPushVersion] Put version = " + version);
        // commit writes synchronously, so the version is stored before any later poll reads it.
        versionPrefs.edit().putInt("prefs_push_version", version).commit();
    }

    /**
     * 获取当前版本
     */
    private int getPushVersion() {
        // Returns 0 when no version has been stored yet.
        int version = versionPrefs.getInt("prefs_push_version", 0);
        Logger.debug(TAG, "[getPushVersion] Get Version = " + version);
        return version;
    }

    public boolean canCheckAnniversary() {
        // Defaults to false, so anniversary checks do nothing until the switch has been saved as
        // true.
        boolean checkAnniversary = dataPrefs.getBoolean("check_anniversary", false);
        Logger.debug(TAG, "[canCheckAnniversary] Get Anniversary = " + checkAnniversary);
        return checkAnniversary;
    }

    /**
     * 状态栏更新
     */
    private void updateStatusBar(String message, String title, String content, int resAction, Bundle extras) {
        Logger.debug(TAG, "[updateStatusBar] + Begin");

        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        /**
         * 创建通知
         */
        int icon = R.drawable.ic_launcher;
        long when = System.currentTimeMillis();
        // The message argument becomes the ticker text; title and content are applied further
        // down.
        Notification notification = new Notification(icon, message, when);
        // The notification is dismissed once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        Intent notificationIntent = new Intent(this,
                CameraActivity.class);
        if (extras != null)
        {
            notificationIntent.putExtras(extras);
        }
        notificationIntent.putExtra("notification_request",
                resAction);
        Logger.debug(TAG,
                "[updateStatusBar] extras = " + extras);
        // resAction serves as both the request code and the notification id, so push and
        // anniversary notifications keep separate PendingIntents. FLAG_UPDATE_CURRENT replaces the
        // extras of an earlier one of the same kind.
        PendingIntent contentIntent = PendingIntent.getActivity(this, resAction,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(this, title, content, contentIntent);
        notification.icon = R.drawable.ic_launcher;
        notificationManager.notify(resAction, notification);
    }

    private void scheduleDelayedTasks() {
        // The push poll runs at once, the report after 5 s and the anniversary check after 8 s.
        // The handlers are created on the thread that runs onStartCommand and post their runnables
        // there.
        startTaskAction("com.tencent.zebra.getPush");
        new Handler().postDelayed(new Runnable() {
            public void run() {
                PushService.this.startTaskAction("com.tencent.zebra.dataReport");
            }
        }, 5000L);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                PushService.this.startTaskAction("com.tencent.zebra.anniversary");
            }
        }, 8000L);
    }

    /**
     * Runs the one job named by action. isRetryReq forces a push request even while the app is in
     * the foreground, and asks for the previous version. An empty or unknown action only schedules
     * the next push poll.
     */
    public void startTask(String action, boolean isRetryReq) {
        if (TextUtils.isEmpty(action)) {
            Logger.error(TAG, "[startTask]---------- action string is null");
            scheduleKeepAlive("com.tencent.zebra.getPush");
        } else if ("com.tencent.zebra.getPush".equals(action)) {
            Logger.debug(TAG, "[startTask]---------- ACTION_GET_PUSH");
            // While the app is in the foreground, a normal poll is skipped and deferred by an
            // hour.
            if ((Util.isOnForeground(this)) && (!isRetryReq)) {
                scheduleKeepAlive("com.tencent.zebra.getPush");
            } else {
                // Makes sure a global context is set before the request helpers below are used.
                if (GlobalConfig.getContext() == null) {
                    GlobalConfig.setContext(this);
                }

                stReqHeader reqHeader = JceUtils.buildHeader("WatermarkDB", "WMDBAndroidPush",
                        String.valueOf(appVersionCode), imei);
                stWMDBAndroidPushReq pushReq = new stWMDBAndroidPushReq();
                int pushVersion = getPushVersion();
                // 重试时请求上一个版本
                if ((isRetryReq) && (pushVersion != 0)) {
                    pushVersion -= 1;
                    if (pushVersion < 0) {
                        pushVersion = 0;
                    }
                }

                pushReq.pushVersion = pushVersion;

                // Empty strings are sent when no location has been chosen.
                String provinceCenter = dataPrefs.getString("last_chosen_location_province",
                        "");
                String cityName = dataPrefs.getString("last_chosen_location_name", "");

                pushReq.province = provinceCenter;
                pushReq.city = cityName;

                String countryName = DataReport.getInstance().getLBSCountry();
                pushReq.country = countryName;

                Log.d("LBSCountry", pushReq.country);
                UniPacket packet = new UniPacket();
                packet.setServantName("WatermarkDB");
                packet.setFuncName("WMDBAndroidPush");
                packet.setEncodeName("UTF-8");
                packet.put("stReqHeader", reqHeader);
                packet.put("stWMDBAndroidPushReq", pushReq);
                byte[] body = packet.encode();
                Logger.debug(TAG, "[startTask] new thread to get push bebgin");
                // The network call runs on its own thread. Its outcome arrives through
                // responseCallback, which also schedules the next poll.
                new Thread(new HttpUtil(JceUtils.buildJceUrl("WatermarkDB",
                        "WMDBAndroidPush"), responseCallback, body)).start();
            }
        } else if ("com.tencent.zebra.anniversary".equals(action)) {
            Logger.debug("startTask", "---------- Action Check Anniversary");
            // Reminders are checked only while the app is in the background; otherwise the check
            // is retried after six hours.
            if ((Util.isOnForeground(this))) {
                scheduleKeepAlive("com.tencent.zebra.anniversary");
            } else {
                checkAnniversary();
            }
        } else if ("com.tencent.zebra.dataReport".equals(action)) {
            Logger.debug("startTask", "---------- Action Data Report");
            // The report is sent only when DataReport allows it, but the hourly alarm is set
            // either way.
            if (DataReport.getInstance().canStartReport()) {
                DataReport.getInstance().sendReport();
            }
            scheduleKeepAlive("com.tencent.zebra.dataReport");
        } else {
            scheduleKeepAlive("com.tencent.zebra.getPush");
        }
    }

    private void startTaskAction(String action) {
        startTask(action, false);
    }

    /**
     * Looks up the last chosen anniversary and compares its date string with today's date. On a
     * match it posts notification id 2.
     */
    private void checkAnniversary() {
        try {

            if (canCheckAnniversary()) {
                MemorialDayHistoryItem anniversaryItem = DataManager
                        .generateRecentAnniversary();
                int calType = 0;

                MemorialDayHistoryItem anniversary = DataManager.getLastChosenAniversary(dataPrefs,
                        anniversaryItem, calType);

                if ((anniversary != null)
                        && (!TextUtils.isEmpty(anniversary.date))) {

                    Calendar today = Calendar.getInstance();

                    StringBuffer date = new StringBuffer();
                    date.append(String.valueOf(today.get(Calendar.YEAR)));
                    // Calendar months start at 0, so March is read as 2 and written as 3. No field
                    // is zero-padded, so one-digit months and days stay one digit.
                    date.append("-").append(String.valueOf(today.get(Calendar.MONTH) + 1));
                    date.append("-").append(String.valueOf(today.get(Calendar.DAY_OF_MONTH)));

                    // An exact string match is required, so the stored date must use the same
                    // unpadded form for a reminder to be shown.
                    if (date.toString().equals(anniversary.date)) {
                        updateStatusBar(
                                "\u7eaa\u5ff5\u65e5\u5230\u671f",
                                "\u6c34\u5370\u76f8\u673a",
                                "\u60a8\u7684\u7eaa\u5ff5\u65e5 " + anniversary.name + " \u5230\u671f",
                                2, null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The six-hour check is rescheduled whether the lookup ran, matched, was skipped or
            // threw.
            scheduleKeepAlive("com.tencent.zebra.anniversary");
        }
    }

    /**
     * Sets a one-shot wake-up alarm that restarts this service with the given action after an
     * interval. Push polls and reports wait one hour; anniversary checks and any other action wait
     * six hours.
     */
    private void scheduleKeepAlive(String action) {
        Logger.debug(TAG, "[startKeepAlives] action = " + action);
        try {
            long interval = 0L;
            if ("com.tencent.zebra.getPush".equals(action)) {
                interval = 1 * 60 * 60 * 1000;
            } else if ("com.tencent.zebra.anniversary".equals(action)) {
                interval = 6 * 60 * 60 * 1000;
            } else if ("com.tencent.zebra.dataReport".equals(action)) {
                interval = 1 * 60 * 60 * 1000;
            }

            // An unlisted action, including null, leaves the interval at 0 and therefore gets six
            // hours.
            if (interval <= 0) {
                interval = 6 * 60 * 60 * 1000;
            }

            Intent keepAliveIntent = new Intent();
            keepAliveIntent.setClass(this, PushService.class);
            keepAliveIntent.setAction(action);
            // Request code 0 is shared, but the intents differ by action, so each action keeps its
            // own PendingIntent. A new alarm for an action replaces that action's pending one.
            PendingIntent pendingIntent = PendingIntent.getService(this, 0,
                    keepAliveIntent, 0);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP wakes the device at the given wall-clock time. The alarm fires only once,
            // which is why each job sets its next one.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                    + interval, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

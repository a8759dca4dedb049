/*
 * Starts and stops speed detection and keeps the watermark's speed and GPS fields in step with
 * whether the GPS provider is enabled. Starting lazily creates one SpeedDetector held in a static
 * field, checks GPS, and writes either a warning set or a default set of watermark values before
 * asking DataManager to refresh. Two static flags make the two sets alternate, so a set is written
 * only when the GPS state differs from the last one written. stopDetect re-arms the warning.
 * Speed-range and dial-angle lookups are delegated to SpeedDetector.
 */
package com.tencent.zebra.util.detector;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.provider.Settings;

import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.util.logging.Logger;

/**
 * 传感器管理类
 *
 */
public class DetectorManager {
    /**
     * Passed to each detector this class creates, which then reports through it.
     */
    private Handler mHandler = null;
    Context mContext = null;

    /**
     * Static and created only while null, so the first manager's handler and context stay with the
     * detector. Later DetectorManager instances reuse it.
     */
    private static SpeedDetector speedDetector;
    private static DirectionDetector directionDetector;
    private static final String DEFAULT_SPEED = "< 5km/h";

    /**
     * With the starting values, a first start with GPS on writes nothing, and a first start with
     * GPS off writes the warning set.
     */
    private static boolean needNoticeGps = true;
    private static boolean needRestoreDefaultView = false;
    /**
     * Guards against stacking GPS dialogs. Both dialog buttons clear it.
     */
    private Boolean isSettingGPS = false;

    /**
     * Declares Exception but only stores its arguments.
     */
    public DetectorManager(Handler handler, Context context) throws Exception {
        mHandler = handler;
        mContext = context;
    }

    public void startDetect() {
        startSpeedDetect();
    }

    public void stopDetect() {
        // Re-arming here means that the next start with GPS still off writes the warning again,
        // even if it was already shown.
        needNoticeGps = true;
        stopSpeedDetect();
    }

    // for speed
    private void startSpeedDetect() {
        // A failed construction is only printed. speedDetector stays null, the start below is
        // skipped, and creation is tried again on the next call.
        if (speedDetector == null) {
            try {
                speedDetector = new SpeedDetector(mHandler, mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!IsGpsOn()) {
            restoreWarningView();
        } else {
            restoreDefaultView();
        }


        // A detector that is already running is left alone, even if GPS has been switched off
        // since it started. With GPS off, startDetect only registers the listener, so switching
        // GPS on starts detection.
        if (speedDetector != null && !speedDetector.isRunning()) {
            speedDetector.startDetect();
        }

    }

    private void restoreWarningView(){
        // Trace: the first call with GPS off writes eight_square 9 and gps.status "-" and flips
        // both flags. Further calls do nothing until restoreDefaultView or stopDetect sets
        // needNoticeGps back to true.
        if(needNoticeGps){
            // 显示提示
            WaterMarkDictionary.getInstance().updateLogicData("eight_square", String.valueOf(9));
            WaterMarkDictionary.getInstance().updateLogicData("speed_icon", String.valueOf(0));
            WaterMarkDictionary.getInstance().updateLogicData("speedString", "- KM/h");
            WaterMarkDictionary.getInstance().updateLogicData("speedPlate", String.valueOf(0));
            WaterMarkDictionary.getInstance().updateLogicData("gps.status", "-");
            Logger.d("DetectorManager", "refreshSingleWatermarkData in restoreWarningView");
            // The five updates go into the dictionary first, so this single refresh message covers
            // all of them.
            DataManager.getInstance().sendRefreshWmMsg();
            needNoticeGps = false;
            needRestoreDefaultView = true;
        }
    }

    private void restoreDefaultView() {
        // Runs only after a warning set was written. It writes eight_square 8, clears gps.status,
        // and re-arms the warning for the next time GPS is found off.
        if (needRestoreDefaultView) {
            WaterMarkDictionary.getInstance().updateLogicData("eight_square", String.valueOf(8));
            WaterMarkDictionary.getInstance().updateLogicData("speed_icon", String.valueOf(0));
            WaterMarkDictionary.getInstance().updateLogicData("speedString", "- KM/h");
            WaterMarkDictionary.getInstance().updateLogicData("speedPlate", String.valueOf(0));
            WaterMarkDictionary.getInstance().updateLogicData("gps.status", "");
            Logger.d("DetectorManager", "refreshSingleWatermarkData in resotreDefaultView");
            DataManager.getInstance().sendRefreshWmMsg();
            needNoticeGps = true;
            needRestoreDefaultView = false;
        }
    }

    private void stopSpeedDetect() {
        if (speedDetector != null)
            speedDetector.stopDetect();
    }

    private void showGpsSettingDialog() {
        if (!isSettingGPS) {
            isSettingGPS = true;
            new AlertDialog.Builder(mContext)
                    .setTitle("信息")
                    .setMessage("GPS必须开启才能定位")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    isSettingGPS = false;
                                    Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    mContext.startActivity(callGPSSettingIntent);
                                }
                            }).setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            isSettingGPS = false;
                        }
                    }).show();
        }
    }

    /**
     * Only the GPS provider is checked, so network-based location being enabled does not count.
     */
    public boolean IsGpsOn() {
        LocationManager alm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        return alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }

    /**
     * Both lookups are static pass-throughs to SpeedDetector, so no manager instance or running
     * detector is needed.
     */
    public static int getSpeedRangeIndex(double speed) {
        return SpeedDetector.getSpeedRangeIndex(speed);
    }

    public static int getPlatePointerAngle(double speed) {
        return SpeedDetector.extendGetPlatePointerAngle(speed);
    }

    // for direction
    private void startDirectionDetect() {
        // Uses the same lazy static creation as the speed detector, so one direction detector is
        // shared across managers.
        if (directionDetector == null) {
            try {
                directionDetector = new DirectionDetector(mHandler, mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        directionDetector.startDetect();
    }

    private void stopDirectionDetect() {
        if (directionDetector != null)
            directionDetector.stopDetect();
    }
}

/*
 * Keeps the watermark template values in WaterMarkDictionary current: time and date, lunar and sun
 * data, location, altitude, weather, anniversaries, face analysis, speed, heading, decibel level
 * and profile fields. Most public notifiers can be called from any thread. They remove any pending
 * message of the same kind and post a new one, so a burst of calls collapses into one run on a
 * private HandlerThread. The handler case rewrites the keys and usually ends with
 * DataManager.sendRefreshWmMsg() to redraw. init() must come first, because it creates that thread
 * and registers the time receiver, and destroy() undoes both and clears the singleton. When
 * mSavedTime is set, every time-derived key is frozen at that instant, while two daemon Timers
 * tick the seconds clock and the altitude on their own threads.
 */
package com.tencent.zebra.logic.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.android.camera.CameraActivity;
import com.tencent.ibg.camera.R;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.watermark.DynamicData;
import com.tencent.watermark.WMRelativeLayout;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkXMlSpecialKeyAndValue;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.foundation.widget.DynamicFullScreenView;
import com.tencent.zebra.foundation.widget.DynamicImageView;
import com.tencent.zebra.logic.dynamic.DynamicDataManager;
import com.tencent.zebra.logic.listener.WatermarkChangeListener;
import com.tencent.zebra.logic.memory.CacheManager;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.LunarCalendar;
import com.tencent.zebra.util.MathUtil;
import com.tencent.zebra.util.SosoMapLocation;
import com.tencent.zebra.util.SunRiseSet;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.data.database.LocNameAndType;
import com.tencent.zebra.util.data.database.MemorialDayHistoryItem;
import com.tencent.zebra.util.data.database.WeatherInfoItem;
import com.tencent.zebra.util.decibel.SplEngine;
import com.tencent.zebra.util.detector.DetectorManager;
import com.tencent.zebra.util.qqface.QQFaceNode;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WatermarkChangeListener, so watermark switches arrive through onWatermarkChanged and
 * onWatermarkTypeChanged and are turned into handler messages like every other event.
 */
public class WatermarkDataObserver implements WatermarkChangeListener{
	private static final String TAG = "WatermarkDataObserver";
	/**
	 * Created lazily by getInstance and set back to null by destroy, so a later getInstance builds
	 * a fresh observer that needs init again before any notifier does anything.
	 */
	private static WatermarkDataObserver instance = null;
	/**
	 * Set by init and cleared by destroy. Many handler cases call into it without a null check, so
	 * they depend on init having run and destroy not yet having run.
	 */
	private CameraActivity mActivity;
	private SharedPreferences mPref;
	private IntentFilter mTimeIntentFilter;
	private Timer mClockTimer;	 //计时
    private Timer mAltitudeTimer; //海拔
	/**
	 * Volatile because updateTimeData reads it on the observer thread while startTimer and
	 * stopTimer write it from other threads. While it is true, the per-second timer owns the digit
	 * keys and updateTimeData leaves them alone.
	 */
	private volatile boolean mIsTimerClockRunning = false;
	/**
	 * Set only by the local-picture case, to the loaded watermark's type or, if that is empty, its
	 * sid. It is emptied on return to the camera. collectDecibel and detectorFilter treat a
	 * non-empty value as album mode.
	 */
	private String lastWatermarkType = "";
	/**
	 * Emptied here on a local-picture load. collectDecibel treats a non-empty value other than
	 * "db" like album mode.
	 */
	public String lastShotWatermarkType = "";
	private volatile boolean mIsAltitudeTimmerRunning = false;
	/**
	 * Null means the live clock is used. Returning to the camera nulls it, entering preview sets
	 * it only if it is still null, and album and real-place cases copy SosoMapLocation's fixed
	 * date into it.
	 */
	private volatile Date mSavedTime;	//效果预览时的时间保存给水印数据，以保持停留在水印预览界面的时间一致
	/**
	 * Index-to-key map filled by addTimeEnumpickerKeyToCache. Entries are appended at index
	 * size(), so it behaves as a list and keeps duplicates. Calls lock on the map object itself.
	 */
	private SparseArray<String> mTimeEnumPickerKeyCache;
	/**
	 * Rebuilt by startDecibelCollect whenever it is missing or not running. stopDecibelCollect
	 * only halts it and keeps the object.
	 */
	private SplEngine splEngine;//检测噪音
	private DetectorManager detectorManager;//测速，朝向
	/**
	 * When true, the next decibel reading also stops collection and resets the flag, so album mode
	 * takes a single sample instead of a live stream.
	 */
	private boolean specialDetectMode = false;
	//handler线程
	private ObserverThread mObserverThread;
	
	/**
	 * Message codes handled in ObserverThread's switch. Each posting method removes pending
	 * messages with the same code before sending, so only the newest value of each kind is
	 * processed.
	 */
	private static final int MSG_TIME_CHANGE = 1;
    private static final int MSG_ANNIVERSARY_EDIT = 2;
    private static final int MSG_CAMERA_CHANGE_TO_PREVIEW = 3;
    private static final int MSG_LOAD_LOCAL_PIC = 4;
    private static final int MSG_CHANGE_TO_CAMERA = 5;
    private static final int MSG_ON_LOCATION_UPDATE = 6;
    private static final int MSG_ON_WEATHER_UPDATE = 7;
    private static final int MSG_ON_LONG_DISTANCE_UPDATE = 8;
    private static final int MSG_ON_LONG_DISTANCE_LOVE_UPDATE = 9;
    private static final int MSG_ON_SPEED_UPDATE = 10;
    private static final int MSG_ON_CAMPASS_UPDATE = 11;
    private static final int MSG_ON_DECIBEL_UPDATE = 12;
    private static final int MSG_WATERMARK_FONT_CHANGE = 13;
    private static final int MSG_ON_WATERMARK_CHANGE = 14;
    private static final int MSG_REAL_TYPE_WATERMARK = 15;
    private static final int MSG_FACE_SET = 16;
    private static final int MSG_FACE_RESET = 17;
    private static final int MSG_FACE_DETECTOR_UPDATE_IN_CAMERA = 18;
    private static final int MSG_PREVIEW_IMAGE_UPDATE = 19;
    private static final int MSG_INIT = 0;
 
    /**
     * Joined with a picker name in addTimeEnumpickerKeyToCache to form per-picker keys. For
     * example, the hour prefix plus "x" gives "mutableHour_x", and the week and month prefixes
     * follow the same pattern.
     */
    public static final String TIME_ENUM_PICKER_HOUR_PREFIX = "mutableHour_";
    public static final String TIME_ENUM_PICKER_WEEK_PREFIX = "mutableWeek_";
    public static final String TIME_ENUM_PICKER_MONTH_PREFIX = "mutableMonth_";
	
    /**
     * Double-checked lazy creation. A new instance has no activity, thread or receiver until init
     * is called on it.
     */
    public static WatermarkDataObserver getInstance() {
		if (instance == null) {
			synchronized (WatermarkDataObserver.class) {
				if (instance == null) {
					instance = new WatermarkDataObserver();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Must run before any notifier, because they all check mObserverThread and send through its
	 * handler. The receiver is registered last, so a tick arriving at once already finds the
	 * thread object set.
	 */
	public void init(CameraActivity activity) {
		Logger.d(TAG, "init with context");
		mActivity = activity;
        mTimeIntentFilter = new IntentFilter();
        // TIME_TICK arrives once a minute, which is enough for the minute-level keys. DATE_CHANGED
        // is registered, but onReceive does not act on it.
        mTimeIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        mTimeIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        mTimeIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        mTimeIntentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        mTimeEnumPickerKeyCache = new SparseArray<String>();
        // The thread's handler is not ready when start() returns. It is assigned later in
        // onLooperPrepared, on the new thread.
        mObserverThread = new ObserverThread("observerThread");
        mObserverThread.start();
        registReceiver();
	}
	
	/**
	 * Loads the data layer first, then the observer's values from it. Runs off the main thread.
	 */
	public void start() {
		// DataManager is initialised before MSG_INIT is queued, because initializeData reads
		// location, profile and weather through it.
		DataManager.getInstance().init();
		initData();
	}

	/**
	 * Only queues MSG_INIT, and does nothing if init has not created the thread. The actual
	 * loading happens later on the observer thread.
	 */
	public void initData(){
		if(mObserverThread != null){
			mObserverThread.mObserverHandler.sendEmptyMessage(MSG_INIT);
		}
	}
	
	/**
	 * A single background looper that serialises all dictionary updates posted through
	 * mObserverHandler, so handler cases never overlap each other. Timer callbacks and direct
	 * public calls still write the dictionary from their own threads.
	 */
	private class ObserverThread extends HandlerThread{
    	Handler mObserverHandler;
    	/**
    	 * The last face count written by the in-camera face case. It starts at -100 so that the
    	 * first real count, even 0, differs from it and is written.
    	 */
    	int lastCount = -100;
		public ObserverThread(String name) {
			super(name);
		}

		@Override
		protected void onLooperPrepared() {
			mObserverHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					Logger.d(TAG, "ObserverThread->handleMessage(), msg.what = " + msg.what);
					 // The current sid is read before every message for the cases that act on the
					 // active watermark. The local-picture case reads it again after switching the
					 // place/time mode.
					 String sid = WatermarkDataManager.getInstance()
	                            .getCurrentWatermarkSid();
					switch (msg.what) {
					// initializeData runs before updateTimeData so that location, and through it
					// the sunrise and sunset data, are in place. No redraw is requested here.
					case MSG_INIT:
						initializeData();
						updateTimeData();
						break;
					// Posted by the time receiver and by updateCaptureInfo. It rebuilds the time
					// keys from mSavedTime, or from now when nothing is held.
					case  MSG_TIME_CHANGE:
						updateTimeData();
						DataManager.getInstance().sendRefreshWmMsg();
						break;
					// Uses mSavedTime, so an anniversary edited while previewing counts days from
					// the held moment. updateMemorialData falls back to the fixed date or now when
					// it is null.
					case MSG_ANNIVERSARY_EDIT:
						updateMemorialData(mSavedTime);
						DataManager.getInstance().sendRefreshWmMsg();
						break;
					// On entering preview the time is pinned if nothing held it yet, and both live
					// timers are stopped so the frozen values stay. A final time and altitude
					// snapshot is then written. Location and hometown keys are refreshed only for
					// watermarks that realPlaceOrTimeRelated marks as tied to a real place or
					// time.
					case MSG_CAMERA_CHANGE_TO_PREVIEW:
						if (mSavedTime == null) {
	                        mSavedTime = new Date();
	                    }
	                    collectDecibel(sid);
	                    detectorFilter(sid);
	                    stopTimer();
	                    stopAltitudeTimer();
	                    updateTimeData();
	                    updateAltitudeData();
	                    if (SosoMapLocation.getInstance().realPlaceOrTimeRelated(sid)) {
	                        updateLocationData();
	                        updateHometownInfo(true);
	                        updateHometownInfo(false);
	                    }
	                    DataManager.getInstance().sendRefreshWmMsg();
						break;
					// Album mode. The location is switched to the picture's real place and time
					// when the watermark needs it, and the time then comes from getFixedDate.
					// lastWatermarkType is set before collectDecibel and detectorFilter run,
					// because both branch on it.
					case MSG_LOAD_LOCAL_PIC:
						 String currentSid2 = WatermarkDataManager.getInstance()
	                                .getCurrentWatermarkSid();
	                        if (SosoMapLocation.getInstance().realPlaceOrTimeRelated(
	                                currentSid2)) {
	                            SosoMapLocation.getInstance()
	                                    .setRealPlaceOrTime(currentSid2);
	                        } 
	                        mSavedTime = SosoMapLocation.getInstance()
	                                .getFixedDate();
	                        sid =  WatermarkDataManager.getInstance()
	                                .getCurrentWatermarkSid();
	                        WaterMarkDomData data = CacheManager.getInstance().getWatermarkCache().getWatermarkDomFromCache(sid);
	                        if (data != null) {
	                            lastWatermarkType = data.mWatermarkType;
	                        } 
	                        if (TextUtils.isEmpty(lastWatermarkType)) {
	                            lastWatermarkType = sid;
	                        }
	                        // Cleared so that only lastWatermarkType decides album behaviour in
	                        // the checks that follow.
	                        lastShotWatermarkType = "";
	                        collectDecibel(sid);
	                        detectorFilter(sid);
	                        stopTimer();
	                        stopAltitudeTimer();
	                        updateTimeData();
	                        updateAltitudeData();
	                        DataManager.getInstance().sendRefreshWmMsg();

						break;
					// Back to the live camera. Album state and face data are cleared first, then
					// the per-sid checks restart whichever sensors and timers the current
					// watermark needs. resoreExifInfo puts the EXIF keys back to placeholders.
					case MSG_CHANGE_TO_CAMERA:
						lastWatermarkType = "";
	                    mSavedTime = null;
	                    DataManager.getInstance().isMakeuped = false;
	                    DataManager.getInstance().clearFaceInfo();
	                    DataManager.getInstance().clearFaceNodes();
	                    String sid1 =  WatermarkDataManager.getInstance().getCurrentWatermarkSid();
	                    WaterMarkDomData data2 = CacheManager
	                            .getInstance().getWatermarkCache().getWatermarkDomFromCache(sid1);
	                    // Only watermarks whose cached DOM reports needSnapPostion have their
	                    // stored distance reset through DataManager.
	                    if(data2!=null && data2.needSnapPostion()) {
	                    	DataManager.getInstance().resetWatermarkDistBySid(sid1);
	                    }
	                    collectDecibel(sid1);
	                    detectorFilter(sid1);
	                    checkTimer(sid1);
	                    checkAltitudeTimer(sid1);
	                    checkBusinessCardInfo(sid1);
	                    updateTimeData();
	                    updateAltitudeData();
	                    resoreExifInfo();
	                    DataManager.getInstance().sendRefreshWmMsg();
						break;
					// A new location also changes both long-distance readings, so the hometown and
					// lover-city keys are recomputed before the redraw.
					case MSG_ON_LOCATION_UPDATE:
						updateLocationData();
						updateHometownInfo(true);
						updateHometownInfo(false);
						DataManager.getInstance().sendRefreshWmMsg();
						break;
					case MSG_ON_WEATHER_UPDATE:
						updateWeatherData();
						DataManager.getInstance().sendRefreshWmMsg();
						break;
					case MSG_ON_LONG_DISTANCE_UPDATE:
						updateHometownInfo(true);
						DataManager.getInstance().sendRefreshWmMsg();
						break;
					case MSG_ON_LONG_DISTANCE_LOVE_UPDATE:
						updateHometownInfo(false);
						DataManager.getInstance().sendRefreshWmMsg();
						break;
					// Each sensor case writes its keys and redraws. arg1 or obj holds the newest
					// reading, because older pending messages were removed when this one was
					// posted.
					case MSG_ON_SPEED_UPDATE:
						updateSpeedInfo(msg.arg1);
						DataManager.getInstance().sendRefreshWmMsg();
						break;
					case MSG_ON_CAMPASS_UPDATE:
						updateDirectionInfo(msg.arg1);
						DataManager.getInstance().sendRefreshWmMsg();
						break;
					case MSG_ON_DECIBEL_UPDATE:
						// onDecibelUpdate boxes the double into msg.obj, and it is unboxed back
						// here.
						updateDecibelInfo((Double) msg.obj);
						DataManager.getInstance().sendRefreshWmMsg();
						break;
					case MSG_WATERMARK_FONT_CHANGE:
						// Only marks the cached DOM data dirty. No redraw is sent from this case.
						CacheManager.getInstance().getWatermarkCache().setWatermarkDomDataDirty();
						break;
					case MSG_ON_WATERMARK_CHANGE:
						// On a watermark switch, sensors and timers are re-evaluated for the new
						// sid. Unlike most cases, no redraw is sent.
						String newSid = (String) msg.obj;
			            collectDecibel(newSid);
			            detectorFilter(newSid);
			            checkTimer(newSid);
			            checkAltitudeTimer(newSid);
			            checkBusinessCardInfo(newSid);
						break;
					case MSG_REAL_TYPE_WATERMARK:
						// obj carries a sid string. After switching the place/time mode, the time
						// comes from getFixedDate and refreshLocation is called with an empty
						// string.
						SosoMapLocation.getInstance().setRealPlaceOrTime(
                                (String) msg.obj);
                        mSavedTime = SosoMapLocation.getInstance().getFixedDate();
                        DataManager.getInstance().refreshLocation("");
						updateTimeData();
                        updateAltitudeData();
                        DataManager.getInstance().sendRefreshWmMsg();
						break;
					case MSG_FACE_SET:
						 // A fresh face result cancels any pending in-camera count update, so that
						 // stale count cannot overwrite the preview face keys just written.
						 mObserverThread.mObserverHandler.removeMessages(MSG_FACE_DETECTOR_UPDATE_IN_CAMERA);
						updateFaceInfoToPreview((QQFaceNode[]) msg.obj);
						DataManager.getInstance().sendRefreshWmMsg();
						break;
					case MSG_FACE_RESET:
						 updateFaceInfoToCamera();
						 DataManager.getInstance().sendRefreshWmMsg();
						break;
					case MSG_FACE_DETECTOR_UPDATE_IN_CAMERA:
						// Live face count, handled only outside preview. A changed count writes
						// five keys. 0 gives -1 for all of them. 1 gives -2 for the four
						// single-face keys and -2 for the twin key, 2 gives twin -3, and any other
						// count gives twin -4. An unchanged count is skipped, so repeated frames
						// cause no redraw.
						if (!mActivity.isPreviewState()) {
							int count = msg.arg1;
							if (count != lastCount) {
								lastCount = count;
								int animeId0 = -2; //默认表示无显示
								int animeId3;
								switch (count) {
									case 0:
										animeId0 = -1;
										animeId3 = -1;
										break;
									case 1:
										animeId3 = -2;
										break;
									case 2:
										animeId3 = -3;
										break;
									default:
										animeId3 = -4;
										break;
								}
								WaterMarkDictionary.getInstance().updateLogicData("faceLevelString",
										String.valueOf(animeId0));
								WaterMarkDictionary.getInstance().updateLogicData("faceHappyString",
										String.valueOf(animeId0));
								WaterMarkDictionary.getInstance().updateLogicData("facePoemString",
										String.valueOf(animeId0));
								WaterMarkDictionary.getInstance().updateLogicData("faceTwinString",
										String.valueOf(animeId3));
								WaterMarkDictionary.getInstance().updateLogicData("faceDynamicImage",
										String.valueOf(animeId0));
								DataManager.getInstance().sendRefreshWmMsg();
							}
						}
						break;
					case MSG_PREVIEW_IMAGE_UPDATE:
		                 // Hands the bitmap to DataManager. No redraw is sent from here.
		                 DataManager.getInstance().updatePreviewImage((Bitmap)msg.obj);
		                 break;
					}
				}
			};	
		}
		
 }

    /**
     * Exceptions are printed and swallowed, so init completes even if registration fails. The same
     * holds for unregistering in destroy.
     */
    private void registReceiver() {
		Logger.d(TAG, "registReceiver");
		try {
			mActivity.registerReceiver(mTimeChangedReceiver, mTimeIntentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private void unregistReceiver() {
		Logger.d(TAG, "unregistReceiver");
		try {
			mActivity.unregisterReceiver(mTimeChangedReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The receiver goes first, so no new time messages are posted while the thread quits. quit()
	 * drops messages still queued. The timers, decibel sampling and detector are then stopped
	 * before the activity and singleton references are cleared.
	 */
	public void destroy() {
        unregistReceiver();
        if (mObserverThread != null) {
        	mObserverThread.quit();
        }
		stopTimer();
        stopDecibelCollect();
        stopAltitudeTimer();
        stopDetect();
        mActivity = null;
        instance = null;
        Logger.d(TAG, "destroy data observer");
    }
	
	/**
	 * Runs on the main thread, because it is registered without a scheduler handler. It only posts
	 * MSG_TIME_CHANGE, and it does not remove pending copies first.
	 */
	private final BroadcastReceiver mTimeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "mTimeChangedReceiver action: " + intent.getAction() + "|date:" + new Date());
            String action = intent.getAction();
            if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                if(mObserverThread != null)
                	mObserverThread.mObserverHandler.sendEmptyMessage(MSG_TIME_CHANGE);
            }
        }
    }; 
    
  
    /**
     * Removing before sending means several quick edits produce a single recount.
     */
    public void onAnniversaryEdit() {
    	if(mObserverThread!=null) {
    		mObserverThread.mObserverHandler.removeMessages(MSG_ANNIVERSARY_EDIT);
    		mObserverThread.mObserverHandler.sendEmptyMessage(MSG_ANNIVERSARY_EDIT);
    	}
    }
    
	public void onCameraChangeToPreview() {
		// Starts decibel capture on the calling thread before posting. The handler case then calls
		// collectDecibel(sid), which stops it again if the watermark and mode do not need it.
		collectDecibel();
		if(mObserverThread!=null){
			Logger.d(TAG, "onCameraChangeToPreview()");
			mObserverThread.mObserverHandler.removeMessages(MSG_CAMERA_CHANGE_TO_PREVIEW);
			mObserverThread.mObserverHandler.sendEmptyMessage(MSG_CAMERA_CHANGE_TO_PREVIEW);
		}
    }
	
	/**
	 * Starts collection without checking the watermark. startDecibelCollect skips the start if an
	 * engine is already running.
	 */
	public void collectDecibel(){
		startDecibelCollect();
	}
	
    public void onChangeToCamera() {
    	if(mObserverThread != null){
    		mObserverThread.mObserverHandler.removeMessages(MSG_CHANGE_TO_CAMERA);
    		mObserverThread.mObserverHandler.sendEmptyMessage(MSG_CHANGE_TO_CAMERA);
    	}
    }
    
    /**
     * Only posts. The place, time and album-state changes happen on the observer thread in the
     * matching case.
     */
    public void onLoadLocalPic(){
    	if(mObserverThread != null){
    		mObserverThread.mObserverHandler.removeMessages(MSG_LOAD_LOCAL_PIC);
    		mObserverThread.mObserverHandler.sendEmptyMessage(MSG_LOAD_LOCAL_PIC);
    	}
    }
    
    
    
	// /////////////////////////////////////////////////////////////////////////
	// watermark font changed

	public void onWatermarkFontChange() {
		// Coalesced like the other notifiers. The handler only marks the watermark cache dirty.
		if(mObserverThread != null){
			mObserverThread.mObserverHandler.removeMessages(MSG_WATERMARK_FONT_CHANGE);
			mObserverThread.mObserverHandler.sendEmptyMessage(MSG_WATERMARK_FONT_CHANGE);
		}
	}

	public void onLocationUpdate(){
		if(mObserverThread != null){
			mObserverThread.mObserverHandler.removeMessages(MSG_ON_LOCATION_UPDATE);
			mObserverThread.mObserverHandler.sendEmptyMessage(MSG_ON_LOCATION_UPDATE);
		}
	}
	
	public void onWeatherUpdate(){
		if(mObserverThread != null){
			mObserverThread.mObserverHandler.removeMessages(MSG_ON_WEATHER_UPDATE);
			mObserverThread.mObserverHandler.sendEmptyMessage(MSG_ON_WEATHER_UPDATE);
		}
	}
	
	public void onLongDistanceUpdate(){
		if(mObserverThread != null){
			mObserverThread.mObserverHandler.removeMessages(MSG_ON_LONG_DISTANCE_UPDATE);
			mObserverThread.mObserverHandler.sendEmptyMessage(MSG_ON_LONG_DISTANCE_UPDATE);
		}
	}
	
	public void onLongDistanceLoveUpdate(){
		if(mObserverThread != null){
			mObserverThread.mObserverHandler.removeMessages(MSG_ON_LONG_DISTANCE_LOVE_UPDATE);
			mObserverThread.mObserverHandler.sendEmptyMessage(MSG_ON_LONG_DISTANCE_LOVE_UPDATE);
		}
	}
	
	public void onSpeedUpdate(int speed){
		if(mObserverThread != null){
			mObserverThread.mObserverHandler.removeMessages(MSG_ON_SPEED_UPDATE);
			// obtainMessage binds the message to the handler, so sendToTarget delivers it there.
			// arg1 carries the speed reading.
			Message msg = mObserverThread.mObserverHandler.obtainMessage(MSG_ON_SPEED_UPDATE);
			msg.arg1 = speed;
			msg.sendToTarget();
		}
	}
	
	public void onCampassUpdate(int directionIndex){
		if(mObserverThread != null){
			mObserverThread.mObserverHandler.removeMessages(MSG_ON_CAMPASS_UPDATE);
			// arg1 carries the direction index, which is written to the layout key unchanged.
			Message msg = mObserverThread.mObserverHandler.obtainMessage(MSG_ON_CAMPASS_UPDATE);
			msg.arg1 = directionIndex;
			msg.sendToTarget();
		}
	}
	
	public void onDecibelUpdate(double splValue){
		if(mObserverThread != null){
			mObserverThread.mObserverHandler.removeMessages(MSG_ON_DECIBEL_UPDATE);
			Message msg = mObserverThread.mObserverHandler.obtainMessage(MSG_ON_DECIBEL_UPDATE);
			// The double is autoboxed into obj and cast back to Double by the handler.
			msg.obj = splValue;
			msg.sendToTarget();
		}
	}
	
	public void onFaceUpdate(boolean toPreview, QQFaceNode[] nodes) {
		Logger.d(TAG, "onFaceUpdate(), toPreview = " + toPreview
				+ ", nodes = " + (nodes==null ? null : nodes.length));
		if (mObserverThread != null) {
			// true posts the nodes for analysis, and false posts a reset of all face keys. nodes
			// may be null, and updateFaceInfoToPreview treats null like an empty array.
			if (toPreview) {
				mObserverThread.mObserverHandler.removeMessages(MSG_FACE_SET);
				Message msg = mObserverThread.mObserverHandler.obtainMessage(MSG_FACE_SET);
				msg.obj = nodes;
				Logger.d(TAG, "onFaceUpdate(), toPreview = " + toPreview + ", MSG_FACE_SET sent");
				msg.sendToTarget();
			} else {
				mObserverThread.mObserverHandler.removeMessages(MSG_FACE_RESET);
				mObserverThread.mObserverHandler.sendEmptyMessage(MSG_FACE_RESET);
			}
		}
	}

	public void onPreviewImageUpdate(Bitmap bitmap) {
		 if(mObserverThread != null){
			 // Only the newest bitmap is kept: an earlier queued one is dropped before this one is
			 // sent.
			 mObserverThread.mObserverHandler.removeMessages(MSG_PREVIEW_IMAGE_UPDATE);
	         Message msg = mObserverThread.mObserverHandler.obtainMessage(MSG_PREVIEW_IMAGE_UPDATE);
	         msg.obj = bitmap;
	         Logger.d(TAG, "onPreviewImageUpdate() MSG_PREVIEW_IMAGE_UPDATE sent");
	         msg.sendToTarget();
         }
	}
	
	public void onFaceDetectorUpdateInCamera(int faceCount) {
		Logger.d(TAG, "onFaceDetectorUpdateInCamera(), faceCount = " + faceCount);
		 if(mObserverThread != null){
			 // Coalesced so that only the latest count reaches the handler. The handler also
			 // ignores a count equal to the last one written.
			 mObserverThread.mObserverHandler.removeMessages(MSG_FACE_DETECTOR_UPDATE_IN_CAMERA);
	         Message msg = mObserverThread.mObserverHandler.obtainMessage(MSG_FACE_DETECTOR_UPDATE_IN_CAMERA);
	         msg.arg1 = faceCount;
	         msg.sendToTarget();
         }
	}
	
	/**
	 * Writes the keys that depend on device and user rather than on time: phone model, zeroed face
	 * counts, location with sun data, profile card and temperature unit.
	 */
	private void initializeData() {
		Logger.d(TAG, "initializeData");
		
		// A model name starting with a fixed prefix is shown under a fixed display name, and other
		// models show Build.MODEL as is. An empty model leaves the key unchanged.
		if (!TextUtils.isEmpty(Build.MODEL)) {
            if (Build.MODEL.startsWith("2013022")) {
                WaterMarkDictionary.getInstance().updateLogicData("phone", "红米");
            }else
                WaterMarkDictionary.getInstance().updateLogicData("phone",
            		Build.MODEL);
        }
        
        WaterMarkDictionary.getInstance().updateLogicData("faceCount",
                "0");
        WaterMarkDictionary.getInstance().updateLogicData("faceInfoCount",
                "0");
        updateLocationData();
        updateBusinessCardInfo();
        initTemperatureUnit();
    }

    private void initTemperatureUnit() {
        if (mPref == null) {
        	mPref = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
        }
        // The default unit is the setting_temperature_1 string, which updateTemperatureUnit treats
        // as the unit that needs no conversion.
        String tempUnit = mPref.getString("save_temperature", mActivity.getString(R.string.setting_temperature_1));
        WaterMarkDictionary.getInstance().updateLogicData(
                "temperatureUnit",
                tempUnit);
    }
    
    /**
     * Compares minutes since midnight with the sunrise and sunset minutes, inclusive at both ends.
     * With sunrise 360 and sunset 1080, 18:00 is 1080 and still day; 18:01 is night and gets the
     * moon phase of the held date.
     */
    public void setCurrentMoonPhaseAndPosition(){
		Date currentTime = mSavedTime;
        if (currentTime == null) {
            currentTime = new Date();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentTime);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        long sunRiseMins = DateUtils.getSunrizeMins();
        long sunSetMins = DateUtils.getSunsetMins();
        long currentMins = hour * 60 + min;
        if(currentMins >= sunRiseMins && currentMins <= sunSetMins){//白天
        	WaterMarkDictionary.getInstance().updateLogicData("sunrise_IconDayAndNight", LunarCalendar.getSunPhase());
        }else{//黑夜
        	WaterMarkDictionary.getInstance().updateLogicData("sunrise_IconDayAndNight", LunarCalendar.getMoonPhase(cal));
        }
        //更新日出日落的月亮或太阳轨迹位置
        if(DataManager.getInstance().sunrisesetRalativedValueParsed){
            int [] sunrizesetMovedCood = SunRiseSet.calculatePhasePosition(sunRiseMins, sunSetMins, currentMins,
            		DataManager.getInstance().sunrizesetRadius,
            		DataManager.getInstance().sunrizesetCenterPtX,
            		DataManager.getInstance().sunrizesetCenterPtY);
            WaterMarkDictionary.getInstance().updateLogicData("sunrizeset_moved_x", String.valueOf(sunrizesetMovedCood[0]));
            WaterMarkDictionary.getInstance().updateLogicData("sunrizeset_moved_y", String.valueOf(sunrizesetMovedCood[1]));
        }
    }
    
    /**
     * Same computation as the public version, but with the calendar and hour and minute supplied
     * by the caller instead of derived from mSavedTime.
     */
    private void setCurrentMoonPhaseAndPosition(Calendar cal, int hour, int min){
    	long sunRiseMins = DateUtils.getSunrizeMins();
        long sunSetMins = DateUtils.getSunsetMins();
        long currentMins = hour * 60 + min;
        if(currentMins >= sunRiseMins && currentMins <= sunSetMins){//白天
        	WaterMarkDictionary.getInstance().updateLogicData("sunrise_IconDayAndNight", LunarCalendar.getSunPhase());
        }else{//黑夜
        	WaterMarkDictionary.getInstance().updateLogicData("sunrise_IconDayAndNight", LunarCalendar.getMoonPhase(cal));
        }
        //更新日出日落的月亮或太阳轨迹位置
        if(DataManager.getInstance().sunrisesetRalativedValueParsed){
            int [] sunrizesetMovedCood = SunRiseSet.calculatePhasePosition(sunRiseMins, sunSetMins, currentMins,
            		DataManager.getInstance().sunrizesetRadius,
            		DataManager.getInstance().sunrizesetCenterPtX,
            		DataManager.getInstance().sunrizesetCenterPtY);
            WaterMarkDictionary.getInstance().updateLogicData("sunrizeset_moved_x", String.valueOf(sunrizesetMovedCood[0]));
            WaterMarkDictionary.getInstance().updateLogicData("sunrizeset_moved_y", String.valueOf(sunrizesetMovedCood[1]));
        }
    }

    private void updateTimeData() {
    	Logger.d(TAG, "updateTimeData");
        // The time source is mSavedTime when held, otherwise now, so a preview or capture shows
        // one fixed instant across all keys.
        Date currentTime = mSavedTime;
        if (currentTime == null) {
            currentTime = new Date();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentTime);
        String dateString = DateUtils.DATE_YYMMDD_FORMAT.format(currentTime);
        String dateStringWithPoint = DateUtils.DATE_YY_DOT_MM_DOT_DD_FORMAT.format(currentTime);
        Logger.d(TAG, "updateTimeData, currentTime:" + currentTime + ", dateString:" 
        		+ dateString);
        String year = null;
        String month = null;
        String day = null;
        // The date string is split on '-'. If it does not give exactly three parts, year, month
        // and day stay null and are written as null below.
        if (dateString != null) {
            String temptime[] = dateString.split("-");
            if (temptime.length == 3) {
                year = temptime[0];
                month = temptime[1];
                day = temptime[2];
            }
        }
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        String hour_s = DateUtils.toTwoChars(cal.get(Calendar.HOUR_OF_DAY));
        String min_s = DateUtils.toTwoChars(cal.get(Calendar.MINUTE));
        String monthDay = null;
        // A formatting failure leaves month.day null instead of aborting the rest of the update.
        try {
            monthDay = DateUtils.DATE_M_D_FORMAT.format(currentTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String hourAndMin = hour_s + ":" + min_s;
        String time12 = DateUtils.DATE_12_HOUR_AND_MIN_FORMAT.format(currentTime);
        Logger.d(TAG, "mIsTimerClockRunning:" + mIsTimerClockRunning);
        // The ticking digit keys are written here only while the per-second timer is off. When the
        // timer runs, it owns them.
        if (!mIsTimerClockRunning) {
            updateTimeClockData(currentTime);
        }

        //更新自定义的时间值
        WaterMarkDictionary.getInstance().updateLogicData("hour",hour_s);
        WaterMarkDictionary.getInstance().updateLogicData("month.day",monthDay);
        WaterMarkDictionary.getInstance().updateLogicData("day",day);

        // DAY_OF_WEEK is Calendar's 1-based index, with Sunday as 1 and Saturday as 7, stored as
        // weekNumber.
        String week = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
        String weekCn = DateUtils.getWeek(cal, false);
        // Both long-form strings reuse day and year from the split above, so they carry null parts
        // whenever that split failed.
        String weekMonthDayYear =  DateUtils.getWeek(cal, false) + ", " + DateUtils.getMonth(cal, true) + " " + day + ", " + year;
        String monthDayYear =  DateUtils.getMonth(cal, true) + " " + day + ", " + year;
   
        WaterMarkDictionary.getInstance().updateLogicData("time", hourAndMin);
        WaterMarkDictionary.getInstance().updateLogicData("time12", time12);
        WaterMarkDictionary.getInstance().updateLogicData("date", monthDayYear);
        WaterMarkDictionary.getInstance().updateLogicData("year", year);
        WaterMarkDictionary.getInstance().updateLogicData("monthString", month);
        WaterMarkDictionary.getInstance().updateLogicData("month", month);
        
        
        WaterMarkDictionary.getInstance().updateLogicData("weekNumber", week);
        WaterMarkDictionary.getInstance().updateLogicData("week", weekCn);
        WaterMarkDictionary.getInstance().updateLogicData("week,MMM_dd,yyyy", weekMonthDayYear);
        WaterMarkDictionary.getInstance().updateLogicData("MMM_dd,yyyy", monthDayYear);
        WaterMarkDictionary.getInstance().updateLogicData("pointDate", dateStringWithPoint);

        
        // Hours 0 through 11 count as AM, so noon, hour 12, is already PM.
        if (hour < 12) {
            WaterMarkDictionary.getInstance().updateLogicData("moment", mActivity.getString(R.string.time_am));
            WaterMarkDictionary.getInstance().updateLogicData("momentEN", "AM");
        } else {
            WaterMarkDictionary.getInstance().updateLogicData("moment", mActivity.getString(R.string.time_pm));
            WaterMarkDictionary.getInstance().updateLogicData("momentEN", "PM");
        }

        // The day's solar term as "节气" + name, else its lunar date; the solar-term word list
        // reads it back.
        WaterMarkDictionary.getInstance().updateLogicData("lunarCalendar", LunarCalendar.getFinalLunarTerm(cal));

        // Writes weekday0 to weekday6 with the day-of-month of each day in the calendar's current
        // week. With a Sunday-first week, a Wednesday that is day 15 gives weekday0 = 12 through
        // weekday6 = 18. This moves cal, so it has to stay after every other read of cal.
        for (int i = 1; i <= 7; i++) {
            cal.set(Calendar.DAY_OF_WEEK, i);
            WaterMarkDictionary.getInstance().updateLogicData("weekday" + (i - 1), ""
                    + cal.get(Calendar.DATE));
        }
    }

    // //////////////////////////////////////////////////////////////////////////////
    // timer
    public void onCameraPaused() {
        stopAltitudeTimer();
        stopTimer();
    }

    /**
     * Starts again the timers that onCameraPaused stopped, as far as the current watermark uses
     * them.
     */
    public void onActivityResume() {
        String sid = WatermarkDataManager.getInstance().getCurrentWatermarkSid();
        checkTimer(sid);
        checkAltitudeTimer(sid);
    }

    /**
     * While a capture is on, the time keys hold captureTime; false returns them to the live clock.
     */
    public void setCaptureState(boolean capturing, Date captureTime) {
        // Only writes the field. The keys change when a later message runs updateTimeData, for
        // example after updateCaptureInfo.
        mSavedTime = capturing ? captureTime : null;
    }

    /**
     * Holds the time of the shutter press, so the preview and the saved photo show it.
     */
    public void beginCapture() {
        setCaptureState(true, new Date());
    }

    /**
     * Writes the held capture time into the watermark and refreshes it, on the observer thread.
     */
    public void updateCaptureInfo() {
        if (mObserverThread != null) {
            // Reuses the time message and drops any pending tick, so one update carries the held
            // capture time.
            mObserverThread.mObserverHandler.removeMessages(MSG_TIME_CHANGE);
            mObserverThread.mObserverHandler.sendEmptyMessage(MSG_TIME_CHANGE);
        }
    }

    private void updateTimeClockData(Date date) {
    	// A null date means a timer tick: now is used and a redraw is sent here, since no handler
    	// case follows. A date passed in comes from updateTimeData, whose handler case redraws.
    	boolean shouldRefresh = false;
    	if(date == null){
    		date = new Date();
    		shouldRefresh = true;
    	} 
        String dateString = DateUtils.DATE_YYMMDD_FORMAT.format(date);
        String hourMinSecString = DateUtils.DATE_HHMMSS_FORMAT.format(date);
        WaterMarkDictionary.getInstance().updateLogicData("tickingDate", dateString);
        WaterMarkDictionary.getInstance().updateLogicData("tickingTimetosec", hourMinSecString);
        // One key per character, so the layout can draw each digit on its own. For 13:05:09, hour0
        // = 1, hour1 = 3, min0 = 0, min1 = 5, sec0 = 0 and sec1 = 9; a four-character year becomes
        // year0 to year3 the same way. Parts that fail to split stay null.
        String year[] = new String[4];
        String month[] = new String[2];
        String day[] = new String[2];
        String hour[] = new String[2];
        String min[] = new String[2];
        String sec[] = new String[2];
        if (dateString != null) {
            String temptime[] = dateString.split("-");
            if (temptime != null && temptime.length == 3) {
                year[0] = temptime[0].substring(0, 1);
                year[1] = temptime[0].substring(1, 2);
                year[2] = temptime[0].substring(2, 3);
                year[3] = temptime[0].substring(3);
                month[0] = temptime[1].substring(0, 1);
                month[1] = temptime[1].substring(1);
                day[0] = temptime[2].substring(0, 1);
                day[1] = temptime[2].substring(1);
            }
        }

        if (hourMinSecString != null) {
            String tmp[] = hourMinSecString.split(":");
            if (tmp != null && tmp.length == 3) {
                hour[0] = tmp[0].substring(0, 1);
                hour[1] = tmp[0].substring(1, 2);
                min[0] = tmp[1].substring(0, 1);
                min[1] = tmp[1].substring(1, 2);
                sec[0] = tmp[2].substring(0, 1);
                sec[1] = tmp[2].substring(1, 2);
            }
        }

        //更新自定义的时间值
        WaterMarkDictionary.getInstance().updateLogicData("year0", year[0]);
        WaterMarkDictionary.getInstance().updateLogicData("year1", year[1]);
        WaterMarkDictionary.getInstance().updateLogicData("year2", year[2]);
        WaterMarkDictionary.getInstance().updateLogicData("year3", year[3]);
        WaterMarkDictionary.getInstance().updateLogicData("month0", month[0]);
        WaterMarkDictionary.getInstance().updateLogicData("month1", month[1]);
        WaterMarkDictionary.getInstance().updateLogicData("day0", day[0]);
        WaterMarkDictionary.getInstance().updateLogicData("day1", day[1]);
        WaterMarkDictionary.getInstance().updateLogicData("hour0", hour[0]);
        WaterMarkDictionary.getInstance().updateLogicData("hour1", hour[1]);
        WaterMarkDictionary.getInstance().updateLogicData("min0", min[0]);
        WaterMarkDictionary.getInstance().updateLogicData("min1", min[1]);
        WaterMarkDictionary.getInstance().updateLogicData("second.sec0", sec[0]);
        WaterMarkDictionary.getInstance().updateLogicData("second.sec1", sec[1]);
		if(shouldRefresh){
			DataManager.getInstance().sendRefreshWmMsg();
		}
    }

    private void updateLocationData() {
    	Logger.d(TAG, "updateLocationData");
		// Without location info, only the sunrise, sunset and phase keys below are refreshed, and
		// the place keys keep their old values.
		LocNameAndType locationinfo = DataManager.getInstance().getCurrentLocInfo();
		
		if(locationinfo != null){
			Log.d("WatermarkShow", "WatermarkShow getWatermarkViewAtIndex locationinfo.type=" + locationinfo.type + ", "
					+ locationinfo.name + ", " + locationinfo.countryName);
            WaterMarkDictionary.getInstance().updateLogicData("poiType",
            		locationinfo.type);
            WaterMarkDictionary.getInstance().updateLogicData("placeOrCity",
            		locationinfo.name);
            WaterMarkDictionary.getInstance().updateLogicData("country",
            		locationinfo.countryName);
            
            double latitude = SosoMapLocation.getInstance().getLatitude();
            String latitudeStr = String.valueOf(latitude);
            double longitude = SosoMapLocation.getInstance().getLongitude();
            String longitudeStr = String.valueOf(longitude);
            WaterMarkDictionary.getInstance().updateLogicData("latitude",
                    latitudeStr);
            WaterMarkDictionary.getInstance().updateLogicData("longitude",
                    longitudeStr);
            
            // The sign keys are 1 for north or east, -1 for south or west, and 0 exactly on the
            // equator or prime meridian.
            int latitudePosition = 0;
	        if(SosoMapLocation.getInstance().getLatitude() > 0){//北纬
	        	latitudePosition = 1;
	        }else if(SosoMapLocation.getInstance().getLatitude() < 0){//南纬
	        	latitudePosition = -1;
	        }
	        WaterMarkDictionary.getInstance().updateLogicData("latitudePosition",
	        		String.valueOf(latitudePosition));
	        int longitudePosition = 0;
	        if(SosoMapLocation.getInstance().getLongitude() > 0){//东经
	        	longitudePosition = 1;
	        }else if(SosoMapLocation.getInstance().getLongitude() < 0){//西经
	        	longitudePosition = -1;
	        }
	        WaterMarkDictionary.getInstance().updateLogicData("longitudePosition",
	        		String.valueOf(longitudePosition));
	        
            // Formatted by cutting the decimal string, not by converting to minutes: 39.9087 gives
            // 39°90' and 116.4 gives 116°4'. At most two decimal digits are kept.
            if (latitudeStr != null) {
                String[] latitudeStr2Parts = latitudeStr.split("\\.");
                if (latitudeStr2Parts != null && latitudeStr2Parts.length > 0) {
                    String formatedLatitude = latitudeStr2Parts[0] + "°";
                    if (latitudeStr2Parts.length > 1) {
                        if (latitudeStr2Parts[1].length() > 2) {
                            latitudeStr2Parts[1] = latitudeStr2Parts[1].substring(0, 2);
                        }
                        formatedLatitude += latitudeStr2Parts[1] + "'";
                    }
                    WaterMarkDictionary.getInstance().updateLogicData("formatedLatitude",
                            formatedLatitude);
                }
            }
            if (longitudeStr != null) {
                String[] longtitudeStr2Parts = longitudeStr.split("\\.");
                if (longtitudeStr2Parts != null && longtitudeStr2Parts.length > 0) {
                    String formatedLongitude = longtitudeStr2Parts[0] + "°";
                    if (longtitudeStr2Parts.length > 1) {
                        if (longtitudeStr2Parts[1].length() > 2) {
                            longtitudeStr2Parts[1] = longtitudeStr2Parts[1].substring(0, 2);
                        }
                        formatedLongitude += longtitudeStr2Parts[1] + "'";
                    }
                    WaterMarkDictionary.getInstance().updateLogicData("formatedLongitude",
                            formatedLongitude);
                }
            }
        }
        // Runs whether or not a location exists, so the sun and moon phase still follows the time.
        updateSunriseAndSunsetData();
    }

    private void updateAltitudeData() {
    	Logger.d(TAG, "updateAltitudeData");
        // -10000.0 is the value deleteAltitude stores when no shutter-press altitude is kept, so
        // the live altitude is used instead. -20000.0 then shows "-" in place of the number.
        double altitude = DataManager.getInstance().getLastShutterButtonPressAltitude();
        if (altitude == -10000.0) {
            altitude = DataManager.getInstance().getCurrentAltitude();
            Log.d("Altitude", "WatermarkShow / getWatermarkViewAtIndex() / current Altitude = " + altitude);
        }
       
        WaterMarkDictionary.getInstance().updateLogicData("gps.altitudeValue", String.valueOf(altitude));
        double height = altitude;
        if (height == -20000.0) {// 无GPS海拔
        	WaterMarkDictionary.getInstance().updateLogicData("gps.altitudeValue", "-");
		}
        // The ruler band uses the raw height, including the -20000.0 marker. A redraw is sent here
        // because the altitude timer calls this method directly.
        updateAltitudeMarkPos(height);
		DataManager.getInstance().sendRefreshWmMsg();
    }
    
    /**
     * Called on return to the camera. It restores the phone name and sets the ISO, aperture and
     * shutter keys back to "--", leaving no values from the last picture.
     */
    private void resoreExifInfo() {
        if (!TextUtils.isEmpty(Build.MODEL)) {
            if (Build.MODEL.startsWith("2013022")) {
                WaterMarkDictionary.getInstance().updateLogicData("phone", "红米");
            }else
                WaterMarkDictionary.getInstance().updateLogicData("phone",
    					Build.MODEL);
        }
        WaterMarkDictionary.getInstance().updateLogicData("ISOSpeedRatings",
                "--");
        WaterMarkDictionary.getInstance().updateLogicData("FNumber",
                "--");
        WaterMarkDictionary.getInstance().updateLogicData("ShutterSpeedValue",
                "--");

    }

    private void updateWeatherData() {
    	Logger.d(TAG, "updateWeatherData");
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String weatherText = "";
        String weatherIconText = "";
        String temperatrue = "";
        String temperatrueL = "";
        String temperatrueH = "";
        // Missing weather leaves every text empty except pm2.5, which defaults to "-1".
        String pm2p5 = "-1";
        String windPower = "";
        String ultraviolet = "";
        WeatherInfoItem weatherInfo = DataManager.getInstance().getCurWeatherInfo();
        if (weatherInfo != null) {
            weatherText = weatherInfo.getWeatherPhenomena();
            weatherIconText = weatherInfo.getCategory();
            temperatrue = weatherInfo.getRealTimeTemperature();
            temperatrueL = weatherInfo.getLowTemperature();
            temperatrueH = weatherInfo.getHightTemperature();
            pm2p5 = weatherInfo.getPm2_5();
            windPower = weatherInfo.getWeatherWindPower();
            ultraviolet = weatherInfo.getUltraviolet();
        }

        // At night, meaning hours 0 to 6 or 18 to 23 of the live clock rather than mSavedTime, the
        // sunshine and cloudy icons switch to their night variants. This applies only when weather
        // text exists.
        if (!TextUtils.isEmpty(weatherText)) {
            if (hour <= 6 || hour >= 18) {
                if (mActivity.getString(R.string.weather_sunshine).equals(weatherIconText)) {
                    weatherIconText = mActivity.getString(R.string.weather_sunshine_night);
                } else if (mActivity.getString(R.string.weather_cloudy).equals(weatherIconText)) {
                    weatherIconText = mActivity.getString(R.string.weather_cloudy_night);
                }
            }
        }

        WaterMarkDictionary.getInstance().updateLogicData("temperature", temperatrue);
        if (!TextUtils.isEmpty(temperatrue)) {
            // Parsed and printed back as an int, so a value such as "07" becomes "7" in
            // temperatureLogic.
            int t = Integer.valueOf(temperatrue);
            WaterMarkDictionary.getInstance().updateLogicData("temperatureLogic", Integer.toString(t));
        }
        WaterMarkDictionary.getInstance().updateLogicData("temperatureLow",
                temperatrueL);
        WaterMarkDictionary.getInstance().updateLogicData("temperatureHigh",
                temperatrueH);
        WaterMarkDictionary.getInstance().updateLogicData("weatherText", weatherText);
        WaterMarkDictionary.getInstance().updateLogicData("weather",
                weatherIconText);
        WaterMarkDictionary.getInstance().updateLogicData("pm2.5",
                pm2p5);
        WaterMarkDictionary.getInstance().updateLogicData("windPower",
                windPower);
        WaterMarkDictionary.getInstance().updateLogicData("ultraviolet",
                ultraviolet);
        // Runs last because it overwrites temperature, low and high with unit-converted values.
        // temperatureLogic stays as written above.
        updateTemperatureUnit();
    }

    private void updateSunriseAndSunsetData() {
        // The sunrise and sunset keys change only when exactly two entries come back, while the
        // phase update below runs in every case.
        String[] sunRiseSet = DataManager.getInstance().getSunRiseSet();
        if (sunRiseSet.length == 2) {
            WaterMarkDictionary.getInstance().updateLogicData("sunrise", sunRiseSet[0]);
            WaterMarkDictionary.getInstance().updateLogicData("sunset", sunRiseSet[1]);
            Log.d("SunRiset", "Rise-time = " + sunRiseSet[0] + "; Set-time = " + sunRiseSet[1]);
        }
        setCurrentMoonPhaseAndPosition();
    }

    private void updateMemorialData(Date dateInput) {
        // With no date given, the fixed date from SosoMapLocation is used, or now if that is null,
        // so the album and preview flows count from the picture's time.
        if(dateInput == null) {
        	Date date = SosoMapLocation.getInstance().getFixedDate();
        	if(date!=null)  dateInput = date;
        	else dateInput =  new Date();
        }
    	Logger.d(TAG, "updateMemorialData date:" + dateInput);
        // Slot 0 holds the day-counter anniversary and slot 1 the baby birthday. Each is skipped
        // when its name or date is missing.
        MemorialDayHistoryItem item = DataManager.getInstance().getLastChosenAniversary(0);
		if(item != null && item.name != null && item.date != null) {
			// Names longer than 8 characters are cut to 7 plus an ellipsis, so the shown name is
			// at most 8 characters: a 10-character name becomes 7 characters and "…".
			int maxNameLen = 8;
			String nameToShow = item.name;
			if(nameToShow.length() > maxNameLen) {
				nameToShow = nameToShow.substring(0, maxNameLen-1) + "…";
			}
			Logger.d(TAG, "updateMemorialData nameToShow ="+nameToShow);
			int delt = 0;
			Log.d(TAG, "WaterMarkDictionary initDefaultData nameAndValue[1]="+item.date);
           try {
                if (dateInput != null && item.date != null) {
                    // The sign of getDaysBetween picks the display mode below. A ParseException
                    // leaves delt at 0, which displays as "today".
                    delt = DateUtils.getDaysBetween(dateInput, item.date);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
           Log.d(TAG, "WaterMarkDictionary initDefaultData days="+delt);
           
           // For a negative day count, the digit keys are built from one more than its magnitude.
           // With delt = -5, Math.abs(delt + m) is 6, so memorialDay0 is 6. anniversary_day_digits
           // counts the digits of that number; anniversary_day_count keeps the unadjusted delt.
           int m = 0;
           if(delt < 0){
               m--;
           }
            
            //先计算显示大数字
            int num4 = Math.abs(delt+m)/10000;//万 
            int num3 = Math.abs(delt+m)/1000%10;//千 
            int num2 = Math.abs(delt+m)/100%10;//百 
            int num1 = Math.abs(delt+m)/10%10;//十 
            int num0 = Math.abs(delt+m)%10;//个 
            
            WaterMarkDictionary.getInstance().updateLogicData("memorialDay4", ""+num4);
            WaterMarkDictionary.getInstance().updateLogicData("memorialDay3", ""+num3);
            WaterMarkDictionary.getInstance().updateLogicData("memorialDay2", ""+num2);
            WaterMarkDictionary.getInstance().updateLogicData("memorialDay1", ""+num1);
            WaterMarkDictionary.getInstance().updateLogicData("memorialDay0", ""+num0);
            
            //根据位数计算长数字时的个、十、百位数
            int  digits= Util.calNumDigits(Math.abs(delt+m)); //根据位数计算
            WaterMarkDictionary.getInstance().updateLogicData("anniversary_day_digits", digits + "");
            WaterMarkDictionary.getInstance().updateLogicData("anniversary_day_count", delt+"");
            
            //不同情况下图案和文字的显示
            if(delt > 0) {
            	WaterMarkDictionary.getInstance().updateLogicData("memorialDayDi", "");
            	WaterMarkDictionary.getInstance().updateLogicData("memorialDayTian", "");
            	WaterMarkDictionary.getInstance().updateLogicData("memorialDayToday", "");
            	WaterMarkDictionary.getInstance().updateLogicData("memorialDayEvent", WatermarkXMlSpecialKeyAndValue.memorialDayText[0] + nameToShow + WatermarkXMlSpecialKeyAndValue.memorialDayText[1]);
            } else if(delt == 0) {
            	WaterMarkDictionary.getInstance().updateLogicData("memorialDayDi",  "");
            	WaterMarkDictionary.getInstance().updateLogicData("memorialDayTian",  "1");
            	WaterMarkDictionary.getInstance().updateLogicData("memorialDayToday", "1");
            	WaterMarkDictionary.getInstance().updateLogicData("memorialDayEvent", WatermarkXMlSpecialKeyAndValue.memorialDayText[2] + nameToShow);
            } else if(delt < 0){
            	WaterMarkDictionary.getInstance().updateLogicData("memorialDayDi", "1");
            	WaterMarkDictionary.getInstance().updateLogicData("memorialDayTian", "");
            	WaterMarkDictionary.getInstance().updateLogicData("memorialDayToday", "");
            	WaterMarkDictionary.getInstance().updateLogicData("memorialDayEvent", WatermarkXMlSpecialKeyAndValue.memorialDayText[3] + nameToShow + WatermarkXMlSpecialKeyAndValue.memorialDayText[4]);
            } 
        }
		item = DataManager.getInstance().getLastChosenAniversary(1);
		if(item != null && item.name != null && item.date != null) {
			Date babyDate;
			try {
				// The stored date is parsed with the same YYMMDD format. The same day gives
				// "birth" and a future date gives "notBirth", both with zero age. A past date
				// gives "overBirth" with year, month and day from getDateDiff. A parse failure
				// leaves the keys untouched.
				babyDate = DateUtils.DATE_YYMMDD_FORMAT.parse(item.date);
				Log.d(TAG, "baby birthday:" + babyDate + "|curDate:" + dateInput);
				if(DateUtils.isSameDay(babyDate,dateInput)){//当天生日
					WaterMarkDictionary.getInstance().updateLogicData("memorialDayIsBrithbabymemorialDay", "birth");
					WaterMarkDictionary.getInstance().updateLogicData("memorialDayYearbabymemorialDay", String.valueOf(0));
			        WaterMarkDictionary.getInstance().updateLogicData("memorialDayMonthbabymemorialDay", String.valueOf(0));
			        WaterMarkDictionary.getInstance().updateLogicData("memorialDayDaybabymemorialDay", String.valueOf(0));
				}else if(babyDate.after(dateInput)){//没出生
					WaterMarkDictionary.getInstance().updateLogicData("memorialDayIsBrithbabymemorialDay", "notBirth");
					WaterMarkDictionary.getInstance().updateLogicData("memorialDayYearbabymemorialDay", String.valueOf(0));
			        WaterMarkDictionary.getInstance().updateLogicData("memorialDayMonthbabymemorialDay", String.valueOf(0));
					WaterMarkDictionary.getInstance().updateLogicData("memorialDayDaybabymemorialDay", String.valueOf(0));
				}else{//过生日了
					WaterMarkDictionary.getInstance().updateLogicData("memorialDayIsBrithbabymemorialDay", "overBirth");
					int [] datediff = DateUtils.getDateDiff(babyDate, dateInput);
					Log.d(TAG, "baby birthday, year:" + datediff[0] + "|month:" + datediff[1] + "|day:" + datediff[2]);
					WaterMarkDictionary.getInstance().updateLogicData("memorialDayYearbabymemorialDay", String.valueOf(datediff[0]));
			        WaterMarkDictionary.getInstance().updateLogicData("memorialDayMonthbabymemorialDay", String.valueOf(datediff[1]));
			        WaterMarkDictionary.getInstance().updateLogicData("memorialDayDaybabymemorialDay", String.valueOf(datediff[2]));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
    }
    
    /**
     * Writes the values the layouts use for no face, then strips dynamic face and full-screen
     * elements from every dynamic watermark, and finally clears the scene index.
     */
    private void updateFaceInfoToCamera() {
        WaterMarkDictionary.getInstance().updateLogicData("faceCount",
                "0");
        WaterMarkDictionary.getInstance().updateLogicData("faceInfoCount",
                "0");
        WaterMarkDictionary.getInstance().updateLogicData("faceLevelString",
                "-1");
        WaterMarkDictionary.getInstance().updateLogicData("faceLevelImage",
                "0");
        WaterMarkDictionary.getInstance().updateLogicData("faceLevelValue",
                "");
        WaterMarkDictionary.getInstance().updateLogicData("faceHappyString",
                "-1");
        WaterMarkDictionary.getInstance().updateLogicData("faceHappyValue-1",
                "1");
        WaterMarkDictionary.getInstance().updateLogicData("faceHappyValue0",
                "nil");
        WaterMarkDictionary.getInstance().updateLogicData("faceHappyValue1",
                "nil");
        WaterMarkDictionary.getInstance().updateLogicData("faceHappyValue2",
                "nil");
        WaterMarkDictionary.getInstance().updateLogicData("facePoemString",
                "-1");
        WaterMarkDictionary.getInstance().updateLogicData("facePoemImage",
                "0");
        WaterMarkDictionary.getInstance().updateLogicData("faceTwinString",
                "-1");
        WaterMarkDictionary.getInstance().updateLogicData("faceTwinImage",
                "0");
        WaterMarkDictionary.getInstance().updateLogicData("faceTwinValueOperating",
                "?");
        // Each key is classified by its update type prefix. Keys with an empty type are skipped,
        // and the view removal is posted to the main thread inside the remove methods.
        Set<String> dynamicKeySet = WatermarkDataManager.getInstance().getDynamicKeySet();
        if (dynamicKeySet != null && dynamicKeySet.size() > 0) {
            for (String key : dynamicKeySet) {
                String currentUpdateType = WatermarkDataManager
                        .getInstance().getWatermarkUpdateType(key);
                if (TextUtils.isEmpty(currentUpdateType)) {
                    continue;
                } else {
                    if (currentUpdateType.startsWith("dynamicFace")) {
                        removeFaceElementAndView(key);
                    } else if (currentUpdateType
                            .startsWith("dynamicFullScreen")) {
                        removeDynamicFullScreenElementAndView(key);
                    }
                }
            }
        }
        DataManager.getInstance().sceneIndexForFaces = null;
        WaterMarkDictionary.getInstance().updateLogicData("faceDynamicImage","-1");
    }

    private void updateFaceInfoToPreview(QQFaceNode[] faces) {
    	Logger.d(TAG, "updateFaceInfoToPreview(), faces length = " + (faces==null ? "null" : faces.length));
    	if(faces!=null && faces.length > 0) {
    		// faceCount is the raw number of nodes, including null entries. The copy made next is
    		// shallow, so the node objects are shared with the caller.
    		WaterMarkDictionary.getInstance().updateLogicData("faceCount",
        			String.valueOf(faces.length));
    		QQFaceNode[] faces1 = faces.clone();
    		updateFaceTwin(faces1);
    		// The largest face by w*h drives level, happiness and poem. Ties keep the earlier
    		// index: with sizes 40x40, 60x50 and 50x60 the second wins, because the third only
    		// equals it.
    		int face_max_index = 0;
    		int len = faces1.length;
    		for(int i=0; i<len; i++) {
    			if(faces1[face_max_index].w*faces1[face_max_index].h < faces1[i].w*faces1[i].h) face_max_index = i;
    		}
    		QQFaceNode face =  faces1[face_max_index];
    		if(face != null) {
                int gender = face.gender;
                int beauty = face.beauty;
                int expression = face.expression;
                int facePoem = face.facePoem;

                updateFaceLevel(gender,beauty);
                updateFaceHappy(expression);
                updateFacePoem(facePoem);
    		}
            // One face writes faceInfoCount 1 and the tag keys for that face, and more than one
            // writes 2.
            if(len == 1){
            	WaterMarkDictionary.getInstance().updateLogicData("faceInfoCount",
               			 "1");
            	// 更新面部表情相关
            	updateSingleFaceTag(face);
            } else if(len < 1) {
            	WaterMarkDictionary.getInstance().updateLogicData("faceInfoCount",
                			"0");
            } else {
            	WaterMarkDictionary.getInstance().updateLogicData("faceInfoCount",
                			"2");
            }
            
           // 情景标签
            WaterMarkDictionary.getInstance().updateLogicData(
            		"faceDynamicImage",
                    (faces1 == null || faces1.length == 0) ? "-3" : "1");
            // Only dynamic face elements are removed here; full-screen ones stay, unlike in
            // updateFaceInfoToCamera.
            Set<String> dynamicKeySet = WatermarkDataManager
                    .getInstance().getDynamicKeySet();
            if (dynamicKeySet != null && dynamicKeySet.size() > 0) {
                for (String key : dynamicKeySet) {
                    String currentUpdateType = WatermarkDataManager
                            .getInstance().getWatermarkUpdateType(key);
                    if (TextUtils.isEmpty(currentUpdateType)) {
                        continue;
                    } else {
                        if (currentUpdateType.startsWith("dynamicFace")) {
                            removeFaceElementAndView(key);
                        }
                    }
                }
            }
    	}
    	else{
    		// Null or empty input writes the no-face values: -1 for level and twin, and -3 for
    		// happy, poem and the dynamic image.
    		WaterMarkDictionary.getInstance().updateLogicData("faceLevelString",
        				"-1"); 
    		 WaterMarkDictionary.getInstance().updateLogicData("faceCount",
         			 "0");
    		 WaterMarkDictionary.getInstance().updateLogicData("faceHappyString",
             				"-3"); 
    		 WaterMarkDictionary.getInstance().updateLogicData("facePoemString",
     				"-3"); 
            	WaterMarkDictionary.getInstance().updateLogicData("faceTwinString",
         			"-1");
            
            	WaterMarkDictionary.getInstance().updateLogicData("faceDynamicImage",
         			"-3");
    	}

    }
    //更新表情标签
    private void updateSingleFaceTag(QQFaceNode face){
    	// The tag keys change only when DynamicDataManager reports that it filled dynamicData.
    	// impressionColor is the first character of impressionId.
    	DynamicData dynamicData = new DynamicData();
    	if(DynamicDataManager.getInstance().generateDynamicData(face, dynamicData)){
    		Logger.d(TAG, "updateSingleFaceTag face"+face.toString()+"dynamicData = " + dynamicData.toString());
            WaterMarkDictionary.getInstance().updateLogicData("mainImpression", dynamicData.impression);
            WaterMarkDictionary.getInstance().updateLogicData("character", dynamicData.character);
            WaterMarkDictionary.getInstance().updateLogicData("looks", dynamicData.look);
            WaterMarkDictionary.getInstance().updateLogicData("features0", dynamicData.getFeature(0));
            //color
    		String impressionId=face.impressionId;
    		if(!TextUtils.isEmpty(impressionId))
    		  WaterMarkDictionary.getInstance().updateLogicData("impressionColor", String.valueOf(impressionId.charAt(0)));
    	}
    }

    private void updateFaceTwin(QQFaceNode[] faces) {
        // One face gives -2, and any other count except two gives -4. Two faces write keys only
        // when both report the same honey value. Each gender-0 face adds 1: a sum of 0 gives
        // sexType 2, text 100–105 and image 2200 + honey/25; 1 gives 3, 300–305 and 1200 + ...; 2
        // gives 1, 200–205 and 1100 + .... For example, honey 80 with one gender-0 face gives
        // image 1203.
        int faceCount = faces.length;
        switch(faceCount) {
	        case 1:
	        	WaterMarkDictionary.getInstance().updateLogicData("faceTwinString",
	        			 "-2");
	        	break;
	        case 2:
	        	int honey_1 = faces[0].honey;
	        	int honey_2 = faces[1].honey;
	        	if(honey_1 == honey_2) {//经过统计后的的亲密度
	        		int delt = honey_1;
	        		int sex_1 = (faces[0].gender==0)?1:0;//0->女
	        		int sex_2 = (faces[1].gender==0)?1:0;//0->女
	        		int sex_count = sex_1+sex_2;
	        		int addIndex = (int) (Math.random() * 6);
	        		int sexType = 0;
	        		int textIndex = 0;
	        		int imageIndex = 0;
	        		switch(sex_count) {
	        			case 0: //男+男
	        				sexType = 2;
	        				textIndex = 100 + addIndex;
	        				imageIndex = 2200 + (delt/25);
	        				break;
	        			case 1: //男+女
	        				sexType = 3;
	        				textIndex = 300 + addIndex;
	        				imageIndex = 1200 + (delt/25);
	        				break;
	        			case 2: //女+女
	        				sexType = 1;
	        				textIndex = 200 + addIndex;
	        				imageIndex = 1100 + (delt/25);
	        				break;
	        			default:
	        				return;
	        		}
	        		DataManager.getInstance().setCurrentFaceInfo(null, null, null, null, null, String.valueOf(sexType), String.valueOf(delt));
	        		//显示效果
	        		WaterMarkDictionary.getInstance().updateLogicData("faceTwinString",
	    	        			 String.valueOf(textIndex));
	        		WaterMarkDictionary.getInstance().updateLogicData("faceTwinImage",
		        			 String.valueOf(imageIndex));
	        		WaterMarkDictionary.getInstance().updateLogicData("faceTwinValueOperating",
	        				String.valueOf(delt)+"%");
	        	}
	        	break;			
	        default:
	        	WaterMarkDictionary.getInstance().updateLogicData("faceTwinString",
	        			 "-4");
        }
    }
    
    private void updateFacePoem(int poem) {
    	// Values outside -1 to 24 give -3. -1 passes this check but reaches the default case and
    	// returns without writing anything.
    	if(poem < -1 || poem > 24) {
    		WaterMarkDictionary.getInstance().updateLogicData("facePoemString", "-3");
    		return ;
    	}
    	// The cases fall through, adding 10 for each case passed, so order within a group matters:
    	// in the base-0 group, 0 gives 40, 2 gives 30, 3 gives 20, 1 gives 10 and 4 gives 0. The
    	// index is base + cidian + a random 0–4, so poem 7 with addIndex 2 gives 300 + 20 + 2 =
    	// 322 and image 4.
    	int cidian = 0;
    	int base = 0;
    	int actIndex = 0;
    	int addIndex = (int) (Math.random()*5);
    	// 各组内按顺序逐级累加偏移，组基数决定文字段和图片
    	switch(poem) {
	        case 0: cidian += 10;
	        case 2: cidian += 10;
	        case 3: cidian += 10;
	        case 1: cidian += 10;
	        case 4: 
	        	base = 0;
	        	actIndex = 1;
	        	break;
	        case 9: cidian += 10;
	        case 8: cidian += 10;
	        case 7: cidian += 10;
	        case 6: cidian += 10;
	        case 5: 
	        	base = 300;
	        	actIndex = 4;
	        	break;
	        case 10: cidian += 10;
	        case 13: cidian += 10;
	        case 12: cidian += 10;
	        case 11: cidian += 10;
	        case 14: 
	        	base = 400;
	        	actIndex = 5;
	        	break;
	        case 19: cidian += 10;
	        case 18: cidian += 10;
	        case 17: cidian += 10;
	        case 16: cidian += 10;
	        case 15: 
	        	base = 100;
	        	actIndex = 2;
	        	break;
	        case 20: cidian += 10;
	        case 24: cidian += 10;
	        case 21: cidian += 10;
	        case 22: cidian += 10;
	        case 23: 
	        	base = 200;
	        	actIndex = 3;
	        	break;
	        default:
	        	return;
        }
    	int index = base + cidian + addIndex;
    	DataManager.getInstance().setCurrentFaceInfo(null, null, null, String.valueOf(poem), String.valueOf(index), null, null);
		WaterMarkDictionary.getInstance().updateLogicData("facePoemString", index+"");
		WaterMarkDictionary.getInstance().updateLogicData("facePoemImage", actIndex+"");
    }
    
    /**
     * The face element is removed from the DOM on the calling thread. DynamicImageView children
     * and children tagged "Dynamic" are collected, then removed in a runnable on the main looper,
     * where view changes belong, with a redraw sent after the removal.
     */
    public void removeFaceElementAndView(String sid) {
	// 1.remove face map
		WaterMarkDomData domData = CacheManager.getInstance().getWatermarkCache().getWatermarkDomFromCache(sid);
		if (domData != null && domData.rootElement != null) {
			domData.rootElement.removeFaceElement();
			final WMRelativeLayout rootLayout = domData.rootLayout;
			if (domData.rootLayout != null) {
				ArrayList<View> childList = new ArrayList<View>();
				for (int i = 0; i < rootLayout.getChildCount(); i++) {
					View childView = rootLayout.getChildAt(i);
					if (childView instanceof DynamicImageView) {
						childList.add(childView);
					}
					Object tag = childView.getTag();
					if (tag != null && tag instanceof String) {
						if ("Dynamic".equals((String) tag)) {
							childList.add(childView);
						}
					}
				}
				final ArrayList<View> toBeDelete = childList;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						for (View view : toBeDelete) {
							rootLayout.removeView(view);
						}
						DataManager.getInstance().sendRefreshWmMsg();
					}
				});
			}
		}
    }

    /**
     * Same pattern for DynamicFullScreenView children. Without a root layout, only the DOM element
     * is removed and no redraw is posted.
     */
    public void removeDynamicFullScreenElementAndView(String sid){
    	WaterMarkDomData domData = CacheManager.getInstance().getWatermarkCache().getWatermarkDomFromCache(sid);
        if(domData != null && domData.rootElement !=  null){
        	domData.rootElement.removeDynamicFullScreenElement();
        	final WMRelativeLayout rootLayout = domData.rootLayout;
        	if (rootLayout == null) return;
        	ArrayList<View> childList = new ArrayList<View>();
        	for (int i = 0; i < rootLayout.getChildCount(); i++) {
        		View childView = rootLayout.getChildAt(i);
        		if(childView instanceof DynamicFullScreenView){
        			childList.add(childView);
        		}
        	}
        	final ArrayList<View> toBeDelete = childList;
        	new Handler(Looper.getMainLooper()).post(new Runnable() {   
        		@Override  
        		public void run(){
                   for(View view : toBeDelete){
                		rootLayout.removeView(view);
                	 }
                	   DataManager.getInstance().sendRefreshWmMsg();
        		}
        	});
        	
        }
    }

    private void updateFaceLevel(int gender, int beauty) {
    	// Gender -1, or beauty outside 0–100, writes -1. Gender 0 uses base 100, 1 uses 200, and
    	// anything else 300. The text index is base plus a random 0–10, except below 40 where it
    	// is the base alone. The image is base below 70, base+1 for 70–89, and base+2 from 90.
    	// Base 300 always takes base + seed. For example, gender 1, beauty 75 and seed 4 give text
    	// 204 and image 201.
    	if(gender==-1 || beauty < 0 || beauty > 100) { 
    		WaterMarkDictionary.getInstance().updateLogicData("faceLevelString",
    				"-1");
    		return ;
    	}
        int seed = (int) (Math.random() * 11);
        Logger.d(TAG, "[updateFaceInfo] gender=" + gender + 
        		",beauty=" + beauty + ",seed=" + seed);
        int type = 100;
        int sexType = 1;
        int resIndex = 100;//文字
        int imageIndex = 0;//图片
        if (gender == 0) {
            type = 100;
            sexType = 1;
        } else if (gender == 1) {
            type = 200;
            sexType = 2;
        } else {
            type = 300;
            sexType = 3;
        }
        DataManager.getInstance().setCurrentFaceInfo(String.valueOf(sexType), String.valueOf(beauty), null, null, null, null, null);
        if (beauty < 40) {
            int delt = 0;
            resIndex = type + delt;
            imageIndex = type;
        } else if (beauty < 60) {
            int delt = 0;
            delt += seed;
            resIndex = type + delt;
            imageIndex = type;
        } else if (beauty < 70) {
            int delt = 0;
            resIndex = type + delt + seed;
            imageIndex = type;
        } else if (beauty < 80) {
            int delt = 0;
            resIndex = type + delt + seed;
            imageIndex = type+1;
        } else if (beauty < 90) {
            int delt = 0;
            resIndex = type + delt + seed;
            imageIndex = type+1;
        } else if (beauty < 100) {
            int delt = 0;
            resIndex = type + delt + seed;
            imageIndex = type+2;
        } else {
            int delt = 0;
            resIndex = type + delt + seed;
            imageIndex = type+2;
        }
        if(type == 300) {
        	resIndex = type + seed;
        }
        WaterMarkDictionary.getInstance().updateLogicData("faceLevelString",
        		String.valueOf(resIndex));
        WaterMarkDictionary.getInstance().updateLogicData("faceLevelImage",
        		String.valueOf(imageIndex));
        WaterMarkDictionary.getInstance().updateLogicData("faceLevelValue",
        		String.valueOf(beauty));
    }

    private void updateFaceHappy(int expression) {
        // Values outside 0–100 give -3. The digit keys spell the score, with "nil" for absent
        // places, and faceHappyValue-1 stays "1" only when no digit was written. 0 gives all nil;
        // 7 gives A=7; 40 gives B=4 and A=0; 100 gives C=1, B=0 and A=0.
        if (expression < 0 || expression > 100) {
            WaterMarkDictionary.getInstance().updateLogicData("faceHappyString",
                    "-3");
            return;
        }
        DataManager.getInstance().setCurrentFaceInfo( null, null, String.valueOf(expression), null, null, null, null);
        int type = 100;
        // digitA为个位，digitB为十位，digitC为百位，位数不够补nil
        String digitA = "nil";
        String digitB = "nil";
        String digitC = "nil";
        String nodigit = "1";
        int seed =  (int) (Math.random()*6);
        Logger.d(TAG,"[updateFaceInfo] expression="+expression+",seed="+seed);
        int resIndex = type;
        int num = expression;
        boolean isIgnore = true;//是否忽略个位的0
        if(num == 100) {
             nodigit = "0";
        	 digitC = String.valueOf(1);
        	 digitB =String.valueOf(0);
 	         digitA = String.valueOf(0);
        } else {
            int flag = num/10;
	       	int bit = 0;
	       	if(flag != 0) {
	       		bit = flag;
	       	    isIgnore = false;
	       	    nodigit = "0";
	       	    digitB = String.valueOf(bit);
	        }
	       	flag = num%10;
	       	if(!isIgnore || (isIgnore&&(flag!=0))) {
	       		bit = flag;
	       		nodigit = "0";
	       		digitA = String.valueOf(bit);
	       	}
        }
        Logger.d(TAG, "updateFaceHappy(), nodigit = " + nodigit +
          ", digit0 = " + digitA + ", digit1 = " + digitB + ", digit2 = " + digitC);
       WaterMarkDictionary.getInstance().updateLogicData("faceHappyValue-1",
                nodigit);
       WaterMarkDictionary.getInstance().updateLogicData("faceHappyValue0",
                digitA);
       WaterMarkDictionary.getInstance().updateLogicData("faceHappyValue1",
                digitB);
       WaterMarkDictionary.getInstance().updateLogicData("faceHappyValue2",
               digitC); 
       Logger.d(TAG, "updateFaceHappy(), digit0="+digitA+",digit1="+digitB+",digit2="+digitC+",num="+num);
        
        // The text index is 100 below 40 and 100 + seed for 40–59, then adds 10 per band from 60.
        // For example, 85 with seed 3 gives 133, and 100 gives 150 + seed.
        if (expression < 40) {
            int delt = 0;
            resIndex = type + delt;
        } else if (expression < 60) {
            int delt = 0;
            delt += seed;
            resIndex = type + delt;
        } else if (expression < 70) {
            int delt = 10;
            resIndex = type + delt + seed;
        } else if (expression < 80) {
            int delt = 20;
            resIndex = type + delt + seed;
        } else if (expression < 90) {
            int delt = 30;
            resIndex = type + delt + seed;
        } else if (expression < 100) {
            int delt = 40;
            resIndex = type + delt + seed;
        } else {
            int delt = 50;
            resIndex = type + delt + seed;
        }
        WaterMarkDictionary.getInstance().updateLogicData("faceHappyString",
                String.valueOf(resIndex));
        
    }

    // ////////////////////////////////////////////////////////////////////////////////////
    public void startTimer() {
        // A daemon Timer fires at once and then every 1000 ms on its own thread, writing the digit
        // keys and redrawing through updateTimeClockData(null). The flag is set under the lock
        // after scheduling.
        if (!mIsTimerClockRunning) {
        	Logger.d(TAG, "startTimer");
            synchronized (this) {
            	mClockTimer = new Timer(true);
                mClockTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                    	Logger.d(TAG, "update timer clock");
                        updateTimeClockData(null);
                    }
                }, 0, 1000);
                mIsTimerClockRunning = true;
            }
        }
    }

    public void stopTimer() {
    	Logger.d(TAG, "stopTimer");
        // cancel stops future ticks, but a tick already running on the timer thread finishes. The
        // flag is cleared so updateTimeData writes the digit keys again.
        if (mIsTimerClockRunning) {
            synchronized (this) {
                if (mClockTimer != null) {
                	mClockTimer.cancel();
                	mClockTimer = null;
                }
                mIsTimerClockRunning = false;
            }
        }
    }
	
	public void startAltitudeTimer(){
    	Logger.d(TAG, "startAltitudeTimer");
        if(!mIsAltitudeTimmerRunning){
            // The stored shutter-press altitude is reset first, so each update reads the live
            // altitude. Updates then come every 2000 ms.
            deleteAltitude();
            synchronized (this) {
            	mAltitudeTimer = new Timer(true);
            	mAltitudeTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                    	Logger.d(TAG, "update altitude data by timer");
                        updateAltitudeData();
                    }
                }, 0, 2000);
            	mIsAltitudeTimmerRunning = true;
            }
        }
    }
	
	public void stopAltitudeTimer(){
    	Logger.d(TAG, "stopAltitudeTimer");
        if(mIsAltitudeTimmerRunning){
            synchronized (this) {
                if (mAltitudeTimer != null) {
                	mAltitudeTimer.cancel();
                    mAltitudeTimer = null;
                }
                mIsAltitudeTimmerRunning = false;
            }
        }
    }
    
    private void checkTimer(String sid) {
        // The seconds clock runs only for watermarks whose update type is "tickingTime" while the
        // camera is in front. A null type and every other type stop it.
        String currentUpdateType = WatermarkDataManager.getInstance()
                .getWatermarkUpdateType(sid);
        if(currentUpdateType == null){//新水印类型
        	stopTimer();
        } else if("tickingTime".equals(currentUpdateType) && mActivity.isCameraInFront()) {
            startTimer();
        } else {
            stopTimer();
        }
    }
    
    private void checkAltitudeTimer(String sid){
    	// The altitude timer runs only when the cached DOM for sid has type "gps." and the camera
    	// is in front. A missing cache entry stops it.
    	WaterMarkDomData data = CacheManager.getInstance().getWatermarkCache().getWatermarkDomFromCache(sid);
        if (data != null && data.mWatermarkType!=null && data.mWatermarkType.equals("gps.") && mActivity.isCameraInFront()) {
            startAltitudeTimer();
        } else {
        	stopAltitudeTimer();
        }
    }

	private void checkBusinessCardInfo(String sid) {
	}
	
	@Override
	public void onWatermarkTypeChanged(String old, String tid) {
		Logger.d(TAG, "onWatermarkChanged, oldTid:" + old + ", newTid = " + tid);
		boolean show = "beauty".equals(tid);
		mActivity.setFaceDetectorEnabled(show);
		if (show) {
			mActivity.checkFaceAnalysis();
		}
	}

	@Override
	public void onWatermarkChanged(String old,String sid) {
		Logger.d(TAG, "[onWatermarkChanged] oldSid:" + old + ", newSid = " + sid);
        long st = System.currentTimeMillis();
        if(mObserverThread != null && mObserverThread.mObserverHandler != null){
        	mObserverThread.mObserverHandler.removeMessages(MSG_ON_WATERMARK_CHANGE);
        	Message msg = mObserverThread.mObserverHandler.obtainMessage(MSG_ON_WATERMARK_CHANGE);
        	msg.obj = sid;
        	msg.sendToTarget();
        }
        if ("moodLove".equals(sid)) {
			mActivity.handler.sendEmptyMessage(10050);
		}
        Logger.d(TAG, "[onWatermarkChanged] time cost = " + (System.currentTimeMillis()-st));
	}
	
	// ////////////////////////////////////////////////////////////////////////////////////
	// detector

	public void updateSpeedInfo(int nowSpeed) {
		// update speed view when can detect.
		String speedStr;
		// Speeds below 5 show as "< 5KM/h". The icon index and pointer angle come from
		// DetectorManager's static mappings of the same speed.
		if (5 > nowSpeed) {
			speedStr = "< 5KM/h";
		} else {
			speedStr = String.valueOf(nowSpeed) + " KM/h";
		}
		WaterMarkDictionary.getInstance().updateLogicData("speedString",
				speedStr);
		int iconIndex = DetectorManager.getSpeedRangeIndex(nowSpeed);
		WaterMarkDictionary.getInstance().updateLogicData("speed_icon",
				String.valueOf(iconIndex));

		// update plate
		int pointerAngel = DetectorManager.getPlatePointerAngle(nowSpeed);
		WaterMarkDictionary.getInstance().updateLogicData("speedPlate",
				String.valueOf(pointerAngel));
	}

	public void updateDirectionInfo(int directionIndex) {
		// update direction view when can detect.
		
		WaterMarkDictionary.getInstance().updateLogicData("eight_square",
				String.valueOf(directionIndex));
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	public void updateDecibelInfo(double splValue) {
		// db is the value rounded to two places and then truncated, and dbfive is its band of 5:
		// 63.7 gives db 63 and dbfive 12.
		double round = MathUtil.round(splValue, 2);
		WaterMarkDictionary.getInstance().updateLogicData("db",
				"" + ((int)round));
		WaterMarkDictionary.getInstance().updateLogicData("dbfive",
				"" + ((int)(round/5)));
		
		//采集得到有效的分贝值后，关闭分贝采集
		if(specialDetectMode){
			stopDecibelCollect();
			specialDetectMode = false;
		}
		
	}

	/**
	 * "{}" from DataManager means no profile. account_index and page_index pick key names in
	 * KEY_PROFILE_ACCOUNTS and KEY_PROFILE_HOSTPAGES, whose values are then read. Empty fields
	 * leave existing keys alone, while both icon indexes are always written, 0 when absent.
	 */
	public void updateBusinessCardInfo() {
		String nickname = null;
		String avatar = "";
		String weibotype = "";
		String weibo = "";
		String accounttype = "";
		String account = "";
		String qq = "";
		String weixin = "";
		String telephone = "";
		String signature = "";
		String company = "";
		String school = "";
		int ia = 0;
		int ii = 0;
		try {
			String jsonStr = DataManager.getInstance().getPersonalInfo();
			Logger.d(TAG, "InitParms: jsonStr=" + jsonStr);
			if (!jsonStr.equals("{}")) {
				JSONObject json = new JSONObject(jsonStr);
				nickname = json.optString("nickName");
				ia = json.optInt("account_index");
				accounttype = DataManager.KEY_PROFILE_ACCOUNTS[ia];
				account = json.optString(accounttype);
				ii = json.optInt("page_index");
				weibotype = DataManager.KEY_PROFILE_HOSTPAGES[ii];
				weibo = json.optString(weibotype);
				avatar = json.optString("avatar");
				qq = json.optString("account_qq");
				weixin = json.optString("account_wechat");
				telephone = json.optString("account_phone");
				signature = json.optString("signature");
				company = json.optString("company");
				school = json.optString("school");
			}
		} catch (JSONException e) {
			Logger.d(TAG, "InitParm: Get JSON FAIL!");
			e.printStackTrace();
		}

		if (!TextUtils.isEmpty(nickname)) {
			WaterMarkDictionary.getInstance().updateLogicData("NickNameString",
					nickname);
		}
		WaterMarkDictionary.getInstance().updateLogicData("AccountTypeIcon",
				String.valueOf(ia));
		if (!TextUtils.isEmpty(account)) {
			WaterMarkDictionary.getInstance().updateLogicData("AccountTypeString",
					account);
		}
		WaterMarkDictionary.getInstance().updateLogicData("WeiboTypeIcon",
				String.valueOf(ii));
		if (!TextUtils.isEmpty(weibo)) {
			WaterMarkDictionary.getInstance().updateLogicData("WeiboTypeString",
					weibo);
		}
		if (!TextUtils.isEmpty(qq)) {
			WaterMarkDictionary.getInstance().updateLogicData("profileQQ", qq);
		}
		if (!TextUtils.isEmpty(weixin)) {
			WaterMarkDictionary.getInstance().updateLogicData("profileWeixin", weixin);
		}
		if (!TextUtils.isEmpty(telephone)) {
			WaterMarkDictionary.getInstance().updateLogicData("profileTelephone",
					telephone);
		}
		if (!TextUtils.isEmpty(signature)) {
			WaterMarkDictionary.getInstance().updateLogicData("profileSignature",
					signature);
		}
		if (!TextUtils.isEmpty(company)) {
			WaterMarkDictionary.getInstance().updateLogicData("profileCompany", company);
		}
		if (!TextUtils.isEmpty(school)) {
			WaterMarkDictionary.getInstance().updateLogicData("profileSchool", school);
		}
		if (!TextUtils.isEmpty(avatar)) {
			WaterMarkDictionary.getInstance().updateLogicData("profileAvatar", avatar);
			WaterMarkDictionary.getInstance().updateLogicData("profileAvatarCircle", avatar);
		}
	}

    // 获取老家或爱人信息
    public void updateHometownInfo(boolean is) {
        double latitude = 0;
        double longtitude = 0;
        boolean isReal = true;
        try{
        	latitude = SosoMapLocation.getInstance().getLatitude();
            longtitude = SosoMapLocation.getInstance().getLongitude();
            if(latitude == 0 || longtitude == 0) {
            	isReal = false;
            }
        }catch (Exception e) {
        	isReal = false;
        	Log.i("Hometown","setHometownAndRefresh:get latitude&longitude FAIL!");
			e.printStackTrace();
		}

        if (is) {
            String hometown = DataManager.getInstance().getHometownCity();
            String distance = "-";
            if(isReal){
            	distance = DataManager.getInstance().getHometownDistance(latitude,longtitude);
            }
            WaterMarkDictionary.getInstance().updateLogicData("longDistanceCity", hometown);
            WaterMarkDictionary.getInstance().updateLogicData("longDistanceCityDistance", String.valueOf(distance));
        } else {
            String love = DataManager.getInstance().getLoverCity();
            String distance = "-";
            if(isReal){
            	distance = DataManager.getInstance().getLoverCityDistance(latitude, longtitude);
            }
            WaterMarkDictionary.getInstance().updateLogicData("longDistanceLoveCity", love);
            WaterMarkDictionary.getInstance().updateLogicData("longDistanceLoveCityDistance", distance);
        }

    }

	/**
	 * A new SplEngine, given the activity's handler and the activity, is built whenever none
	 * exists or the old one is not running. A failing constructor leaves the previous reference,
	 * and start_engine is called on whatever is held.
	 */
	private void startDecibelCollect() {
		if (splEngine == null || !splEngine.isRunning()) {
			try {
				splEngine = new SplEngine(mActivity.handler, mActivity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (splEngine != null) {
				splEngine.start_engine();
				Log.d(TAG, "startDecibelCollect()");
				Logger.d(TAG, "startDecibelCollect(), spl start, special mode = " + specialDetectMode);
			}
		}
	}

	/**
	 * The engine object is kept after stopping, so startDecibelCollect can tell from isRunning
	 * that it needs a new one.
	 */
	public void stopDecibelCollect() {
		if (splEngine != null) {
			Logger.d(TAG, "stopDecibelCollect(), spl stop, special mode = " + specialDetectMode);
			splEngine.stop_engine();
		}
	}

	/**
	 * Decides whether decibel sampling runs for sid. It starts only when the cached type is "db"
	 * and either the camera is in front or album mode is active, meaning lastWatermarkType is set,
	 * or lastShotWatermarkType is set and is not "db". In album mode specialDetectMode is set, so
	 * only one reading is taken. In every other case collection stops.
	 */
	public void collectDecibel(String sid) {
		Logger.d(TAG, "collectDecibel(), spl, lastWatermarkType = " + lastWatermarkType
				+ ", lastShotWatermarkType = " + lastShotWatermarkType);
		
		WaterMarkDomData data = CacheManager.getInstance().getWatermarkCache().getWatermarkDomFromCache(sid);

		if (!TextUtils.isEmpty(lastWatermarkType)) {
			if ("db".equals(lastWatermarkType))
				WaterMarkDictionary.getInstance().updateLogicData(
						"decibel.album.status", "");
			else {
				WaterMarkDictionary.getInstance().updateLogicData(
						"decibel.album.status", "");
			}
			// In album mode, a "db" watermark redraws at once so its status key shows before any
			// reading arrives.
			if (data != null && data.mWatermarkType!=null && data.mWatermarkType.equals("db")) {
				DataManager.getInstance().sendRefreshWmMsg();
			}
		} else {
			WaterMarkDictionary.getInstance().updateLogicData(
					"decibel.album.status", "");
		}

		if (mActivity != null
				&& (mActivity.isCameraInFront()
						|| !TextUtils.isEmpty(lastWatermarkType) || (!TextUtils
						.isEmpty(lastShotWatermarkType) && !"db"
						.equals(lastShotWatermarkType)))
				&& data != null
				&& "db"
						.equals(data.mWatermarkType)) {
			if (!TextUtils.isEmpty(lastWatermarkType)
					|| (!TextUtils.isEmpty(lastShotWatermarkType) && !"db"
							.equals(lastShotWatermarkType))) {
				Logger.d(TAG, "collectDecibel(), spl, lastWatermarkType = "
						+ lastWatermarkType + ", lastShotWatermarkType = "
						+ lastShotWatermarkType + ", set special mode to true");
				specialDetectMode = true;
			}
			startDecibelCollect();
		} else {
			stopDecibelCollect();
		}
	}

	/**
	 * In album mode gps.status is cleared. A watermark whose type is not "speedString" gets "-"
	 * for gps.album.status and zeroed speed icon, text and plate. Outside album mode only
	 * gps.album.status is cleared.
	 */
	public void detectorFilter(String sid) {
		WaterMarkDomData data = CacheManager.getInstance().getWatermarkCache().getWatermarkDomFromCache(sid);

		if (!TextUtils.isEmpty(lastWatermarkType)) {
			WaterMarkDictionary.getInstance().updateLogicData(
					"gps.status", "");

			if ("speedString"
					.equals(lastWatermarkType))
				WaterMarkDictionary.getInstance().updateLogicData(
						"gps.album.status", "");
			else {
				WaterMarkDictionary.getInstance().updateLogicData(
						"gps.album.status", "-");
				WaterMarkDictionary.getInstance().updateLogicData(
						"speed_icon", String.valueOf(0));
				WaterMarkDictionary.getInstance().updateLogicData(
						"speedString", "- KM/h");
				WaterMarkDictionary.getInstance().updateLogicData(
						"speedPlate", String.valueOf(0));
			}
		} else {
			WaterMarkDictionary.getInstance().updateLogicData(
					"gps.album.status", "");
		}

		// On the live camera, a speed watermark redraws right away.
		if (TextUtils.isEmpty(lastWatermarkType) && data != null && data.mWatermarkType != null && data.mWatermarkType.equals("speedString")) {
			Logger.d(TAG, "refreshSingleWatermarkData in detectorFilter");
			DataManager.getInstance().sendRefreshWmMsg();
		}

		// Speed and heading detection runs only for a "speedString" watermark while the camera is
		// in front. Album mode alone never starts it.
		if (mActivity.isCameraInFront() && data != null && data.mWatermarkType != null && data.mWatermarkType.equals("speedString")) {
			startDetect();
		} else {
			stopDetect();
		}

	}

	/**
	 * The DetectorManager is created on first use and then reused across later start and stop
	 * calls.
	 */
	private void startDetect() {
		if (detectorManager == null) {
			try {
				detectorManager = new DetectorManager(mActivity.handler,
						mActivity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		detectorManager.startDetect();
	}

	public void stopDetect() {
		if (detectorManager != null) {
			detectorManager.stopDetect();
		}
	}

	/**
	 * Clears the three status keys that collectDecibel and detectorFilter write.
	 */
	public void removeUselessData() {
		WaterMarkDictionary.getInstance().updateLogicData(
				"gps.status", "");
		WaterMarkDictionary.getInstance().updateLogicData(
				"gps.album.status", "");
		WaterMarkDictionary.getInstance().updateLogicData(
				"decibel.album.status", "");

	}
	
	/**
	 * Picks the smallest listed upper bound that height does not exceed: 150 gives 200, 4500 gives
	 * 5000, and anything above 8000 gives 8848. -20000.0 keeps its own marker, -1 or lower gives
	 * -10, and values above -1 up to 5, such as 3.2, give 0.
	 */
	private void updateAltitudeMarkPos(double height){
		// 无GPS海拔
		if (height == -20000.0) {
			WaterMarkDictionary.getInstance().updateLogicData("gps.altitudeRulerType",
					String.valueOf(-20000.0));
		} else if(height <= -1){
			WaterMarkDictionary.getInstance().updateLogicData("gps.altitudeRulerType",
					String.valueOf(-10));
		}else if(height <= 5){//海平面
			WaterMarkDictionary.getInstance().updateLogicData("gps.altitudeRulerType",
					String.valueOf(0));
		}else if(height <= 200){
			WaterMarkDictionary.getInstance().updateLogicData("gps.altitudeRulerType",
					String.valueOf(200));
		}else if(height <= 500){
			WaterMarkDictionary.getInstance().updateLogicData("gps.altitudeRulerType",
					String.valueOf(500));
		}else if(height <= 1000){
			WaterMarkDictionary.getInstance().updateLogicData("gps.altitudeRulerType",
					String.valueOf(1000));
		}else if(height <= 2000){
			WaterMarkDictionary.getInstance().updateLogicData("gps.altitudeRulerType",
					String.valueOf(2000));
		}else if(height <= 4000){
			WaterMarkDictionary.getInstance().updateLogicData("gps.altitudeRulerType",
					String.valueOf(4000));
		}else if(height <= 5000){
			WaterMarkDictionary.getInstance().updateLogicData("gps.altitudeRulerType",
					String.valueOf(5000));
		}else if(height <= 6000){
			WaterMarkDictionary.getInstance().updateLogicData("gps.altitudeRulerType",
					String.valueOf(6000));
		}else if(height <= 8000){
			WaterMarkDictionary.getInstance().updateLogicData("gps.altitudeRulerType",
					String.valueOf(8000));
		}else{//世界屋脊
			WaterMarkDictionary.getInstance().updateLogicData("gps.altitudeRulerType",
					String.valueOf(8848));
		}
	}

	protected void deleteAltitude() {
        // -10000.0 is the value updateAltitudeData reads as no stored shutter-press altitude.
        DataManager.getInstance().setLastShutterButtonPressAltitude(-10000.0);
    }
	
	public boolean ismIsAltitudeTimmerRunning(){
    	return mIsAltitudeTimmerRunning;
    }
	
	/**
	 * Keeps the smallest index set so far, starting at 100: setTextIndex(120) changes nothing, and
	 * setTextIndex(40) lowers it to 40.
	 */
	class WeatherForecastText
	{
		private final int DEFAULT_INDEX = 100;
		private int textIndex = 100;
		
		public int getTextIndex() {
			return textIndex;
		}

		public void setTextIndex(int indexIn) {
			if(indexIn < textIndex){
				textIndex = indexIn;
			}
		}
	}
	
	/**
	 * For picker keyname, three keys are built from the hour, week and month prefixes. Each keeps
	 * its current value, or is seeded from the hour, weekNumber or month key that updateTimeData
	 * writes. The month loses one leading zero, so "03" becomes "3". Every call appends three
	 * cache entries, even for a name already added.
	 */
	public void addTimeEnumpickerKeyToCache(String keyname){
		 synchronized (mTimeEnumPickerKeyCache) {
			 //hour
			 String logicKey0 = TIME_ENUM_PICKER_HOUR_PREFIX+keyname;
			 String hour = (String)WaterMarkDictionary.getInstance().getOriginLogicData(logicKey0);
			 if (TextUtils.isEmpty(hour)) {
				 hour =  (String)WaterMarkDictionary.getInstance().getOriginLogicData("hour"); 
				}
			 mTimeEnumPickerKeyCache.put(mTimeEnumPickerKeyCache.size(), logicKey0);
			 Logger.d(TAG, "addTimeEnumpickerKeyToCache, logicKey = " + logicKey0 +
					 ", hour = " + hour);
			 WaterMarkDictionary.getInstance().updateLogicData(logicKey0, hour);
			 
			 //week
			 String logicKey1 = TIME_ENUM_PICKER_WEEK_PREFIX+keyname;
			 String week = (String)WaterMarkDictionary.getInstance().getOriginLogicData(logicKey1);
			 if (TextUtils.isEmpty(week)) {
				 week =  (String)WaterMarkDictionary.getInstance().getOriginLogicData("weekNumber"); 
				}
			 mTimeEnumPickerKeyCache.put(mTimeEnumPickerKeyCache.size(), logicKey1);
			 Logger.d(TAG, "addTimeEnumpickerKeyToCache, logicKey = " + logicKey1 +
					 ", week = " + week);
			 WaterMarkDictionary.getInstance().updateLogicData(logicKey1, week);
			 
			 //month
			 String logicKey2 = TIME_ENUM_PICKER_MONTH_PREFIX+keyname;
			 String month= (String)WaterMarkDictionary.getInstance().getOriginLogicData(logicKey2);
			 if (TextUtils.isEmpty(month)) {
				 month=  (String)WaterMarkDictionary.getInstance().getOriginLogicData("month"); 
				}
			 mTimeEnumPickerKeyCache.put(mTimeEnumPickerKeyCache.size(), logicKey2);
			 if(month.startsWith("0")){
				 month = month.substring(1);
			 }
			 Logger.d(TAG, "addTimeEnumpickerKeyToCache, logicKey = " + logicKey2 +
					 ", month = " + month);
			 WaterMarkDictionary.getInstance().updateLogicData(logicKey2, month);
			 
		 }
	}
	
	/**温度单位切换，影响气温、最低气温、最高气温，同时更新单位文案*/
	public void updateTemperatureUnit(){
		if (mPref == null) {
        	mPref = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
        }
        
		WeatherInfoItem weatherInfo = DataManager.getInstance().getCurWeatherInfo();
        // Values are read again from DataManager as whole numbers, with 0 when missing. They are
        // treated as Celsius, overriding the strings updateWeatherData wrote.
        int temp = 0;
        int tempL = 0;
        int tempH = 0;
        if (weatherInfo != null) {
            if (!TextUtils.isEmpty(weatherInfo.getRealTimeTemperature())) temp = Integer.parseInt(weatherInfo.getRealTimeTemperature());
            if (!TextUtils.isEmpty(weatherInfo.getLowTemperature())) tempL = Integer.parseInt(weatherInfo.getLowTemperature());
            if (!TextUtils.isEmpty(weatherInfo.getHightTemperature())) tempH = Integer.parseInt(weatherInfo.getHightTemperature());
        }
        
		String tempUnit = mPref.getString("save_temperature",mActivity.getString(R.string.setting_temperature_1));
		// Any unit other than setting_temperature_1 converts with F = C*9/5 + 32, truncated toward
		// zero: 21 gives 69 (from 69.8) and -3 gives 26 (from 26.6).
		if(!mActivity.getString(R.string.setting_temperature_1).equals(tempUnit)){// 摄氏转华氏
			 temp = (int) (1.0f * temp * 9 / 5 + 32);
			 tempL = (int) (1.0f * tempL * 9 / 5 + 32);
			 tempH = (int) (1.0f * tempH * 9 / 5 + 32);
		}
		
		WaterMarkDictionary.getInstance().updateLogicData("temperature", String.valueOf(temp));
		WaterMarkDictionary.getInstance().updateLogicData("temperatureLow", Integer.toString(tempL));
		WaterMarkDictionary.getInstance().updateLogicData("temperatureHigh", Integer.toString(tempH));
		WaterMarkDictionary.getInstance().updateLogicData("temperatureUnit", tempUnit);
	}
	
}

/*
 * Keeps one shared location state: a background HandlerThread registers a SOSOMapLBSApi listener
 * whose updates fill the live latitude, longitude, altitude and accuracy fields, and a picture's
 * EXIF tags can pin a fixed position and time that the getters return instead. init must run
 * first; it stores the context and callbacks and starts the thread, whose handler runs message 0
 * (build listener, verify, queue message 1), while messages 1 and 2 register and remove the
 * listener. Usable updates also construct LocInfo and WeatherInfo; failed ones reach both
 * callbacks. The sid list decides whether the current sid bypasses fixed values.
 */
package com.tencent.zebra.util;

import android.content.Context;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.tencent.map.lbsapi.api.SOSOMapLBSApi;
import com.tencent.map.lbsapi.api.SOSOMapLBSApiListener;
import com.tencent.map.lbsapi.api.SOSOMapLBSApiResult;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.logic.mgr.callbacks.LocationReqCallback;
import com.tencent.zebra.logic.mgr.callbacks.WeatherReqCallback;
import com.tencent.zebra.util.logging.Logger;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class SosoMapLocation
{
  private static final String TAG = "SosoMapLocation";
  /**
   * Cleared by destroy, so the next getInstance call builds a fresh object that needs init again.
   */
  private static SosoMapLocation instance = null;
  public double accuracy;
  /**
   * Set only on the handler thread by verifyRegCode during message 0; while false, message 1 logs
   * and registers nothing.
   */
  private boolean mIsVerifySuccess;
  private double altitude;
  /**
   * Created by init; its handler stays null until the looper is prepared, and start or stop
   * requests made before then are dropped.
   */
  private LocListenerThread mMapThread;
  private double latitude;
  private double longitude;
  private LocationUpdateListener mListener;
  private Context mContext;
  /**
   * Fixed values read from EXIF by setFixedLoc; null means the tags were missing, and the matching
   * getter then falls back to the live value.
   */
  private Double mFixedLon = null;
  private Double mFixedLat = null;
  private Double mFixedAlt = null;
  /**
   * True only between a successful requestLocationUpdate in message 1 and removeLocationUpdate in
   * message 2; read from other threads by checkLocListener.
   */
  private volatile Boolean mIsRegListener = Boolean.valueOf(false);
  /**
   * Set by setRealPlaceOrTime; when true every getter ignores the fixed EXIF values and
   * getFixedDate returns the current time.
   */
  private volatile boolean mIsRealPlaceOrTime = false;
  /**
   * Filled by addRealPlaceOrTime; duplicates are kept, which does not change the contains checks.
   */
  private volatile ArrayList<String> realPlaceOrTimeSids = new ArrayList();
  /**
   * Request parameters set by init and passed unchanged to the listener constructor.
   */
  private int mReqLevel;
  private int mReqGeoType;
  private int mReqDelay;
  private int mReqType;
  private LocationReqCallback mLocationReqCallback;
  private WeatherReqCallback mWeatherReqCallback;
  public String city = null;
  /**
   * Checked in onLocationUpdate before constructing LocInfo and WeatherInfo; nothing in this class
   * sets them to true.
   */
  public volatile boolean hasLocation = false;
  public volatile boolean hasWeather = false;
  /**
   * Must be set before setFixedLoc; resetFixedLoc clears it.
   */
  public String picPath = null;
  /**
   * Message codes of the handler switch; the code sends the matching literals 0, 1 and 2.
   */
  private static final int MSG_INIT = 0;
  private static final int MSG_START_LISTENER = 1;
  private static final int MSG_STOP_LISTENER = 2;
  public Date mFixedDate = null;
  private static volatile boolean mIsTypeWeather = false;
  /**
   * Static, so an active fix outlives destroy and a new instance until resetFixedLoc clears it.
   */
  private static volatile boolean mIsPosFix = false;
  
  /**
   * Creates the instance lazily; the constructor does nothing, so init must still be called before
   * any listener can start.
   */
  public static SosoMapLocation getInstance()
  {
    if (instance == null) {
      synchronized (SosoMapLocation.class)
      {
        if (instance == null) {
          synchronized (SosoMapLocation.class)
          {
            instance = new SosoMapLocation();
          }
        }
      }
    }
    return instance;
  }
  
  private SosoMapLocation() {}
  
  /**
   * HandlerThread.quit drops messages still queued, and removeLocationUpdate is not called here.
   */
  public void destroy()
  {
    this.mContext = null;
    if (this.mMapThread != null) {
      this.mMapThread.quit();
    }
    instance = null;
  }
  
  /**
   * Defaults of type 1, geo type 1, level 4 and delay 8 go to the listener; starting the thread
   * leads to onLooperPrepared, which queues message 0. Calling init again starts a second thread
   * and replaces mMapThread.
   */
  public void init(Context context, LocationReqCallback callback, WeatherReqCallback callback2)
  {
    this.mContext = context;
    this.mLocationReqCallback = callback;
    this.mWeatherReqCallback = callback2;
    
    this.mReqType = 1;
    this.mReqGeoType = 1;
    this.mReqLevel = 4;
    this.mReqDelay = 8;
    this.mListener = null;
    
    this.mMapThread = new LocListenerThread("mapThread");
    this.mMapThread.start();
  }
  
  public void addRealPlaceOrTime(String sid)
  {
    this.realPlaceOrTimeSids.add(sid);
  }
  
  /**
   * A listed sid switches to live values, any other sid to the fixed ones.
   */
  public void setRealPlaceOrTime(String sid)
  {
    if (this.realPlaceOrTimeSids.contains(sid)) {
      this.mIsRealPlaceOrTime = true;
    } else {
      this.mIsRealPlaceOrTime = false;
    }
  }
  
  public boolean realPlaceOrTimeRelated(String sid)
  {
    return this.realPlaceOrTimeSids.contains(sid);
  }
  
  public boolean hasAddedSid(String sid)
  {
    return this.realPlaceOrTimeSids.contains(sid);
  }
  
  /**
   * True only when a fix is active and the current sid is not listed; the fixed latitude and
   * longitude may still be null if the EXIF had no GPS tags.
   */
  public boolean isFixedLoaction()
  {
    return (!this.mIsRealPlaceOrTime) && (mIsPosFix);
  }
  
  /**
   * May return null when no fix is set or the EXIF date failed to parse on the first fix.
   */
  public Date getFixedDate()
  {
    if (this.mIsRealPlaceOrTime) {
      return new Date();
    }
    return this.mFixedDate;
  }
  
  /**
   * Turns on fixed mode once the EXIF data is read, even without GPS tags, so each getter decides
   * per value between fixed and live.
   */
  public void setFixedLoc()
  {
    if (this.picPath == null)
    {
      Logger.debug("SosoMapLocation", "picPath should be initial first");
      return;
    }
    Logger.debug("SosoMapLocation", "setFixedLoc, picPath=" + this.picPath);
    try
    {
      // Position, altitude and time are taken from the picture's EXIF data
      ExifInterface exif = new ExifInterface(this.picPath);
      if (exif != null)
      {
        Logger.debug("SosoMapLocation", "exif!=null,exif=" + exif.toString());
        String lonStr = exif.getAttribute("GPSLongitude");
        String lonRef = exif.getAttribute("GPSLongitudeRef");
        String latStr = exif.getAttribute("GPSLatitude");
        String latRef = exif.getAttribute("GPSLatitudeRef");
        String altStr = exif.getAttribute("GPSAltitude");
        String altRef = exif.getAttribute("GPSAltitudeRef");
        String dateStr = exif.getAttribute("DateTime");
        // On ParseException mFixedDate keeps its earlier value; without the tag the file's
        // last-modified time is used, which File.lastModified gives as 0 for a missing file.
        if (dateStr != null) {
          try
          {
            this.mFixedDate = DateUtils.DATE_YYMMDD_HHMMSS_FORMAT.parse(dateStr);
          }
          catch (ParseException e)
          {
            e.printStackTrace();
          }
        } else {
          this.mFixedDate = new Date(new File(this.picPath).lastModified());
        }
        // Latitude and longitude need all four tags; if any is missing both are cleared, so a fix
        // from an earlier picture never mixes with this one.
        if ((lonStr != null) && (lonRef != null) && (latStr != null) && (latRef != null))
        {
          this.mFixedLat = QPUtil.ConvertRationalLatLonToDouble(latStr, latRef);
          this.mFixedLon = QPUtil.ConvertRationalLatLonToDouble(lonStr, lonRef);
        }
        else
        {
          this.mFixedLat = null;
          this.mFixedLon = null;
        }
        // Altitude needs both the value and its ref tag, otherwise it is cleared and getAltitude
        // uses the live path.
        if ((altStr != null) && (altRef != null))
        {
          this.mFixedAlt = QPUtil.convertRationalAltToDouble(altStr, altRef);
        }
        else
        {
          this.mFixedAlt = null;
        }
        mIsPosFix = true;
        
        // DataManager's fixed altitude comes from its own last altitude, not from mFixedAlt.
        DataManager.getInstance().setPlaceName("");
        DataManager.getInstance().setLastShutterButtonPressAltitude(DataManager.getInstance().getLastUpdatedAltitude().doubleValue());
      }
    }
    catch (Exception e)
    {
      Logger.debug("SosoMapLocation", "fix LocInfo FAIL!");
      e.printStackTrace();
    }
  }
  
  /**
   * Does nothing unless a fix is active; otherwise clears picPath and every fixed value, so
   * setFixedLoc needs a new picPath before it can work again.
   */
  public void resetFixedLoc()
  {
    Logger.debug("SosoMapLocation", "[resetFixedLoc] + Begin");
    if (mIsPosFix)
    {
      if (this.mFixedDate != null) {}
      mIsPosFix = false;
      this.picPath = null;
      this.mFixedLat = null;
      this.mFixedLon = null;
      this.mFixedAlt = null;
      this.mFixedDate = null;
      DataManager.getInstance().setPlaceName("");
      // -10000.0 is the value DataManager gets on reset, distinct from the -20000.0 used in
      // getAltitude().
      DataManager.getInstance().setLastShutterButtonPressAltitude(-10000.0D);
    }
    Logger.debug("SosoMapLocation", "[resetFixedLoc] + End");
  }
  
  /**
   * The fixed latitude wins only when a fix is active, the current sid is not listed and the EXIF
   * had GPS tags; otherwise the last live value, 0.0 before any update.
   */
  public double getLatitude()
  {
    if ((this.mIsRealPlaceOrTime) || (!mIsPosFix) || (this.mFixedLat == null))
    {
      Logger.debug("SosoMapLocation", "[getLongitude] latitude = " + this.latitude);
      return this.latitude;
    }
    Logger.debug("SosoMapLocation", "[getLongitude] mFixedLat = " + this.mFixedLat);
    return this.mFixedLat.doubleValue();
  }
  
  public double getLongitude()
  {
    if ((this.mIsRealPlaceOrTime) || (!mIsPosFix) || (this.mFixedLon == null))
    {
      Logger.debug("SosoMapLocation", "[getLongitude] longitude = " + this.longitude);
      return this.longitude;
    }
    Logger.debug("SosoMapLocation", "[getLongitude] mFixedLon = " + this.mFixedLon);
    return this.mFixedLon.doubleValue();
  }
  
  /**
   * The live altitude is reported only while DataManager says GPS is on; otherwise -20000.0 comes
   * back, so callers must tell that number apart from a real altitude.
   */
  public double getAltitude()
  {
    if ((this.mIsRealPlaceOrTime) || (!mIsPosFix) || (this.mFixedAlt == null))
    {
      if (DataManager.getInstance().getCurrentGPSStatus())
      {
        Logger.debug("SosoMapLocation", "[getAltitude] GPS: altitude = " + this.altitude);
        return this.altitude;
      }
      Logger.debug("SosoMapLocation", "[getAltitude] No GPS: altitude = -20000.0");
      return -20000.0D;
    }
    Logger.debug("SosoMapLocation", "[getAltitude] Exif: altitude = " + this.altitude);
    return this.mFixedAlt.doubleValue();
  }
  
  /**
   * Called on the handler thread by message 0, and by message 1 when the listener is still null.
   */
  private void initLocationListener()
  {
    Logger.debug("SosoMapLocation", "[initLocationListener] + Begin");
    this.mListener = new LocationUpdateListener(this.mReqType, this.mReqGeoType, this.mReqLevel, this.mReqDelay);
    Logger.debug("SosoMapLocation", "[initLocationListener] + End");
  }
  
  /**
   * Queues message 1 only when the flag says nothing is registered; the flag itself changes later
   * on the handler thread.
   */
  public void checkLocListener()
  {
    if (this.mIsRegListener.booleanValue())
    {
      Logger.debug("SosoMapLocation", "[checkLocListener] loc listener is already registered, do skip");
    }
    else
    {
      Logger.debug("SosoMapLocation", "[checkLocListener] loc listener have not been registered, do startLocListener");
      Logger.debug("SosoMapLocation", "check loc listener start");
      startLocListener();
    }
  }
  
  /**
   * Posts to the handler thread; before onLooperPrepared has created the handler the request is
   * silently dropped.
   */
  private void startLocListener()
  {
    if ((this.mMapThread != null) && (this.mMapThread.handler != null)) {
      this.mMapThread.handler.sendEmptyMessage(1);
    }
  }
  
  public void stopLocListener()
  {
    if ((this.mMapThread != null) && (this.mMapThread.handler != null)) {
      this.mMapThread.handler.sendEmptyMessage(2);
    }
  }
  
  /**
   * True if either the GPS or the network provider is enabled; any exception while asking, such as
   * from a null context, yields false.
   */
  public static boolean isLocationEnabled(Context context)
  {
    try
    {
      LocationManager mgr = (LocationManager)context.getSystemService("location");
      return (mgr.isProviderEnabled("gps")) || (mgr.isProviderEnabled("network"));
    }
    catch (Exception e) {}
    return false;
  }
  
  /**
   * Runs every SOSOMapLBSApi register and remove call on its own looper, in order after message
   * 0's verification.
   */
  private class LocListenerThread
    extends HandlerThread
  {
    Handler handler;
    
    public LocListenerThread(String name)
    {
      super(name);
    }
    
    protected void onLooperPrepared()
    {
      // The no-argument Handler binds to the current looper, which is this thread's because
      // onLooperPrepared runs on it.
      this.handler = new Handler()
      {
        public void handleMessage(Message msg)
        {
          Logger.debug("SosoMapLocation", "MapThread->handleMessage(), msg.what = " + msg.what);
          switch (msg.what)
          {
          case 0: 
            long start = System.currentTimeMillis();
            Logger.debug("SosoMapLocation", "[init] + Begin");
            SosoMapLocation.this.initLocationListener();
            
            SosoMapLocation.this.mIsVerifySuccess = SOSOMapLBSApi.getInstance().verifyRegCode("YOUR_APP_ID", "YOUR_REG_CODE");
            
            // Queued from here so message 1 is handled only after mIsVerifySuccess has been set.
            SosoMapLocation.this.startLocListener();
            
            long end = System.currentTimeMillis();
            Logger.debug("SosoMapLocation", "[init] + End, time cost = " + (end - start));
            break;
          case 1: 
            Logger.debug("SosoMapLocation", "[startLocListener] + Begin");
            if (SosoMapLocation.this.mIsVerifySuccess)
            {
              Logger.debug("SosoMapLocation", "[startLocListener] verify successed, do SOSOMapLBSApi.requestLocationUpdate");
              if (SosoMapLocation.this.mListener == null) {
                SosoMapLocation.this.initLocationListener();
              }
              SOSOMapLBSApi.getInstance().requestLocationUpdate(SosoMapLocation.this.mContext.getApplicationContext(), SosoMapLocation.this.mListener);
              
              SosoMapLocation.this.mIsRegListener = Boolean.valueOf(true);
            }
            else
            {
              Logger.debug("SosoMapLocation", "[startLocListener] verify failed, do requestLocationUpdate");
            }
            Logger.debug("SosoMapLocation", "[startLocListener] + End");
            break;
          case 2: 
            Logger.debug("SosoMapLocation", "[stopLocListener] + Begin");
            // A stop without a registration is ignored, so repeated stop requests do nothing
            // extra.
            if (!SosoMapLocation.this.mIsRegListener.booleanValue())
            {
              Logger.debug("SosoMapLocation", "[stopLocListener] the mIsRegListener have not been registered, no need destroy, do return");
              return;
            }
            Logger.debug("SosoMapLocation", "[stopLocListener] do SOSOMapLBSApi.removeLocationUpdate");
            SOSOMapLBSApi.getInstance().removeLocationUpdate();
            SosoMapLocation.this.mIsRegListener = Boolean.valueOf(false);
            Logger.debug("SosoMapLocation", "[stopLocListener] + End");
          }
        }
      };
      // Initialization starts as soon as the looper exists, on this thread.
      this.handler.sendEmptyMessage(0);
    }
  }
  
  private class LocationUpdateListener
    extends SOSOMapLBSApiListener
  {
    public LocationUpdateListener(int iReqType, int iReqGeoType, int iReqLevel, int iReqDelay)
    {
      super(iReqType, iReqGeoType, iReqLevel, iReqDelay);
    }
    
    /**
     * Every status code is ignored.
     */
    public void onStatusUpdate(int iStatusCode)
    {
      switch (iStatusCode)
      {
      case 2: 
      case 3: 
      default: 
        return;
      }
    }
    
    public void onLocationUpdate(SOSOMapLBSApiResult locRes)
    {
      Logger.debug("SosoMapLocation", "[onLocationUpdate] + Begin");
      int errorCode;
      if (locRes == null)
      {
        Logger.error("SosoMapLocation", "[onLocationUpdate] locRes == null");
        return;
      }
      Logger.debug("SosoMapLocation", "[onLocationUpdate] locRes = " + locRes.toString());
      // Only results whose isMars flag is true update the live position; all others are reported
      // as failures below.
      if (locRes.isMars)
      {
        SosoMapLocation.this.longitude = locRes.Longitude;
        SosoMapLocation.this.latitude = locRes.Latitude;
        SosoMapLocation.this.altitude = locRes.Altitude;
        SosoMapLocation.this.accuracy = locRes.Accuracy;
        Logger.debug("SosoMapLocation", "[onLocationUpdate] Pos = (" + SosoMapLocation.this.longitude + ", " + SosoMapLocation.this.latitude + ", " + SosoMapLocation.this.altitude + ")");
        try
        {
          // Each usable update constructs LocInfo and WeatherInfo again until hasLocation or
          // hasWeather is true; an exception from either is only logged.
          if (!SosoMapLocation.this.hasLocation)
          {
            Logger.debug("SosoMapLocation", "[onLocationUpdate] generate LocInfo");
            new LocInfo(SosoMapLocation.this.mContext, SosoMapLocation.this.mLocationReqCallback, null);
          }
          if (!SosoMapLocation.this.hasWeather)
          {
            Logger.debug("SosoMapLocation", "[onLocationUpdate] generate WeatherInfo");
            new WeatherInfo(SosoMapLocation.this.mContext, SosoMapLocation.this.mWeatherReqCallback);
          }
        }
        catch (Exception e)
        {
          Logger.debugException("SosoMapLocation", "[onLocationUpdate] Loc Info Get Fail!!! ", e);
        }
      }
      else
      {
        // Error code 1 is passed on as 1 and any other becomes 6, e.g. ErrorCode 3 gives
        // onGetLocationInfoFail(5, 6) and onGetWeatherInfoFail(5, 6).
        errorCode = locRes.ErrorCode;
        Logger.error("SosoMapLocation", "[onLocationUpdate] SOSOMapLBSApiResult is not useful ,errorCode = " + errorCode);
        if (errorCode == 1) {
          errorCode = 1;
        } else {
          errorCode = 6;
        }
        SosoMapLocation.this.mLocationReqCallback.onGetLocationInfoFail(5, errorCode);
        SosoMapLocation.this.mWeatherReqCallback.onGetWeatherInfoFail(5, errorCode);
      }
      Logger.debug("SosoMapLocation", "[onLocationUpdate] + End");
    }
  }
  
  /**
   * Same message handling as LocListenerThread, logging through Logger.
   */
  private class MapThread
    extends HandlerThread
  {
    /**
     * Assigned in onLooperPrepared; null until this thread's looper runs.
     */
    Handler mHandler;
    
    public MapThread(String name)
    {
      super(name);
    }
    
    protected void onLooperPrepared()
    {
      this.mHandler = new Handler()
      {
        public void handleMessage(Message msg)
        {
          Logger.d("SosoMapLocation", "MapThread->handleMessage(), msg.what = " + msg.what);
          switch (msg.what)
          {
          case 0: 
            long start = System.currentTimeMillis();
            Logger.d("SosoMapLocation", "[init] + Begin");
            SosoMapLocation.this.initLocationListener();
            
            SosoMapLocation.this.mIsVerifySuccess = SOSOMapLBSApi.getInstance().verifyRegCode("YOUR_APP_ID", "YOUR_REG_CODE");
            
            SosoMapLocation.this.startLocListener();
            
            long end = System.currentTimeMillis();
            Logger.d("SosoMapLocation", "[init] + End, time cost = " + (end - start));
            break;
          case 1: 
            Logger.d("SosoMapLocation", "[startLocListener] + Begin");
            if (SosoMapLocation.this.mIsVerifySuccess)
            {
              Logger.d("SosoMapLocation", "[startLocListener] verify successed, do SOSOMapLBSApi.requestLocationUpdate");
              if (SosoMapLocation.this.mListener == null) {
                SosoMapLocation.this.initLocationListener();
              }
              SOSOMapLBSApi.getInstance().requestLocationUpdate(SosoMapLocation.this.mContext.getApplicationContext(), SosoMapLocation.this.mListener);
              
              SosoMapLocation.this.mIsRegListener = Boolean.valueOf(true);
            }
            else
            {
              Logger.d("SosoMapLocation", "[startLocListener] verify failed, do requestLocationUpdate");
            }
            Logger.d("SosoMapLocation", "[startLocListener] + End");
            break;
          case 2: 
            Logger.d("SosoMapLocation", "[stopLocListener] + Begin");
            if (!SosoMapLocation.this.mIsRegListener.booleanValue())
            {
              Logger.d("SosoMapLocation", "[stopLocListener] the mIsRegListener have not been registered, no need destroy, do return");
              return;
            }
            Logger.d("SosoMapLocation", "[stopLocListener] do SOSOMapLBSApi.removeLocationUpdate");
            SOSOMapLBSApi.getInstance().removeLocationUpdate();
            SosoMapLocation.this.mIsRegListener = Boolean.valueOf(false);
            Logger.d("SosoMapLocation", "[stopLocListener] + End");
          }
        }
      };
      // Initialization starts as soon as this thread's looper is ready.
      this.mHandler.sendEmptyMessage(0);
    }
  }
  
  /**
   * Same result handling as LocationUpdateListener, logging through Logger.
   */
  private class LocListener
    extends SOSOMapLBSApiListener
  {
    public LocListener(int iReqType, int iReqGeoType, int iReqLevel, int iReqDelay)
    {
      super(iReqType, iReqGeoType, iReqLevel, iReqDelay);
    }
    
    public void onStatusUpdate(int iStatusCode)
    {
      switch (iStatusCode)
      {
      case 2: 
      case 3: 
      default: 
        return;
      }
    }
    
    public void onLocationUpdate(SOSOMapLBSApiResult locRes)
    {
      Logger.d("SosoMapLocation", "[onLocationUpdate] + Begin");
      int errorCode;
      if (locRes == null)
      {
        Logger.e("SosoMapLocation", "[onLocationUpdate] locRes == null");
        return;
      }
      Logger.d("SosoMapLocation", "[onLocationUpdate] locRes = " + locRes.toString());
      if (locRes.isMars)
      {
        SosoMapLocation.this.longitude = locRes.Longitude;
        SosoMapLocation.this.latitude = locRes.Latitude;
        SosoMapLocation.this.altitude = locRes.Altitude;
        SosoMapLocation.this.accuracy = locRes.Accuracy;
        Logger.d("SosoMapLocation", "[onLocationUpdate] Pos = (" + SosoMapLocation.this.longitude + ", " + SosoMapLocation.this.latitude + ", " + SosoMapLocation.this.altitude + ")");
        try
        {
          if (!SosoMapLocation.this.hasLocation)
          {
            Logger.d("SosoMapLocation", "[onLocationUpdate] generate LocInfo");
            new LocInfo(SosoMapLocation.this.mContext, SosoMapLocation.this.mLocationReqCallback, null);
          }
          if (!SosoMapLocation.this.hasWeather)
          {
            Logger.d("SosoMapLocation", "[onLocationUpdate] generate WeatherInfo");
            new WeatherInfo(SosoMapLocation.this.mContext, SosoMapLocation.this.mWeatherReqCallback);
          }
        }
        catch (Exception e)
        {
          Logger.e("SosoMapLocation", "[onLocationUpdate] Loc Info Get Fail!!! ", e);
        }
      }
      else
      {
        errorCode = locRes.ErrorCode;
        Logger.e("SosoMapLocation", "[onLocationUpdate] SOSOMapLBSApiResult is not useful ,errorCode = " + errorCode);
        // Same mapping: 1 stays 1, any other code becomes 6 before both callbacks are told.
        if (errorCode == 1) {
          errorCode = 1;
        } else {
          errorCode = 6;
        }
        SosoMapLocation.this.mLocationReqCallback.onGetLocationInfoFail(5, errorCode);
        SosoMapLocation.this.mWeatherReqCallback.onGetWeatherInfoFail(5, errorCode);
      }
      Logger.d("SosoMapLocation", "[onLocationUpdate] + End");
    }
  }
}

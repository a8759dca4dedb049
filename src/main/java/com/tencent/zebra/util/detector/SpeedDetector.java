/*
 * Turns GPS fixes into a speed reading and a coarse compass direction, and maps speeds onto
 * dashboard icons and dial pointer angles. startDetect registers locListener with the
 * LocationManager. Each fix then uses the previous coordinates and stepTime to work out distance
 * and elapsed seconds, sends the speed to WatermarkDataObserver, and sends a direction index once
 * enough consecutive fixes were fast enough. mIsRunning, positioningTimes, the last coordinates
 * and speedSlidingWindow are shared by the listener and by start and stop. The static helpers
 * below it are pure lookups on a speed in km/h.
 */
package com.tencent.zebra.util.detector;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.util.MathUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取GPS速度
 */
public class SpeedDetector{
	
	/**
	 * Compared against the window's size, so the compass is first updated on the third consecutive
	 * fix at or above DEFAULT_STABLE_SPEED.
	 */
	public final static double DEFAULT_SLIDING_WINDOW_SIZE = 3;// 连续达到稳定速度的周期数，达到后更新方向
	/**
	 * A single slower fix empties the window, so the count of qualifying fixes starts over from
	 * zero.
	 */
	public final static double DEFAULT_STABLE_SPEED = 3;// km/h,小于这个速度认为静止
	public final static double DEFAULT_MAX_STEP_SPEED_PER_SECOND = 8;
	
	public final static String DEFAULT_SPEED = "< 5KM/h";
	public final static String DEFAULT_NO_SPEED = "- KM/h";

	public static final int ORIENTAION_NORTH_INDEX = 0;// 正北
	public static final int ORIENTAION_NORTH_EAST_INDEX = 1;// 北偏东
	public static final int ORIENTAION_EAST_INDEX = 2;// 正东
	public static final int ORIENTAION_SOUTH_EAST_INDEX = 3;// 东偏南
	public static final int ORIENTAION_SOUTH_INDEX = 4;// 正南
	public static final int ORIENTAION_SOUTH_WEST_INDEX = 5;// 南偏西
	public static final int ORIENTAION_WEST_INDEX = 6;// 正西
	public static final int ORIENTAION_NORTH_WEST_INDEX = 7;// 西偏北
	/**
	 * calculateOrientationIndex returns this only when no sector matches, which happens for NaN
	 * because every comparison is false.
	 */
	public static final int ORIENTAION_DEFAULT_FORWARD_INDEX = 8;// 默认正前方
	public static final int ORIENTAION_FAILURE_INDEX = 9;

	/**
	 * Buckets chosen by calculatePlatePointerIndex; calculatePlatePointerAngle turns each bucket
	 * into one of the SPEED_POINTER_ANGEL_* values.
	 */
	private static final int SPEED_POINTER_5 = 0;
	private static final int SPEED_POINTER_20 = 1;
	private static final int SPEED_POINTER_40 = 2;
	private static final int SPEED_POINTER_80 = 3;
	private static final int SPEED_POINTER_120 = 4;
	private static final int SPEED_POINTER_200 = 5;
	private static final int SPEED_POINTER_400 = 6;
	private static final int SPEED_POINTER_MAX = 7;

	/**
	 * Values returned by getSpeedRangeIndex; that method never returns SPEED_ICON_WARNING_INDEX.
	 */
	public static final int SPEED_SNAIL_SPEED_INDEX = 0;
	public static final int SPEED_BIKE_SPEED_INDEX = 1;
	public static final int SPEED_BUS_SPEED_INDEX = 2;
	public static final int SPEED_TRAIN_SPEED_INDEX = 3;
	public static final int SPEED_ROCKET_SPEED_INDEX = 4;
	public static final int SPEED_ICON_WARNING_INDEX = 5;

	/**
	 * Upper bounds in km/h used by getSpeedRangeIndex; there is no bound between 20 and 120, so
	 * that whole span maps to the bus index.
	 */
	public static final int SNAIL_SPEED = 5;
	public static final int BIKE_SPEED = 20;
	public static final int CAR_SPEED = 120;
	public static final int TRAIN_SPEED = 400;

	private static final String PATTERN_SPEED = "{0}m/s {1}Km/h";
	private static final String PATTERN_SPEED_KM = "{0}Km/h";
	private static final String PATTERN_DISTANCE = "{0}m {1}Km";

	/**
	 * In km/h; onLocationChanged drops any computed speed above this before it reaches the
	 * observer.
	 */
	private static final int MAX_SPEED_RANGE = 10000;

	/**
	 * The "what" of the Message that startDetect posts to mHandler when it catches an exception.
	 */
	private static final int ERROR_MSG = -1;

	/**
	 * Dial angles in degrees, 30 apart, from 0 for the lowest bucket to 210 for the highest.
	 */
	public static final int SPEED_POINTER_ANGEL_5 = 0;
	public static final int SPEED_POINTER_ANGEL_20 = 30;
	public static final int SPEED_POINTER_ANGEL_40 = 60;
	public static final int SPEED_POINTER_ANGEL_80 = 90;
	public static final int SPEED_POINTER_ANGEL_120 = 120;
	public static final int SPEED_POINTER_ANGEL_200 = 150;
	public static final int SPEED_POINTER_ANGEL_400 = 180;
	public static final int SPEED_POINTER_ANGEL_MAX = 210;

	/**
	 * extendGetPlatePointerAngle gives 6 degrees for each 5 km/h; extreAngle equals 39 * 6, the
	 * angle reached at 195 km/h.
	 */
	public static final int stepAngle = 6;
	public static final int stepSpeed = 5;
	public static final int extreAngle = 234;

	/**
	 * Set only when startDetect finds GPS enabled; cleared by stopDetect and onProviderDisabled.
	 * makeEmulatingGPSData also checks it to stop its loop.
	 */
	private volatile boolean mIsRunning = false;
	private Handler mHandler = null;
	Context mContext = null;

	/**
	 * Speeds of consecutive qualifying fixes; it keeps growing while fixes stay fast, so every
	 * such fix after the third updates the compass.
	 */
	private List<Double> speedSlidingWindow;

	private static String TAG = "LOCATION:";
	// 定位次数
	private Integer positioningTimes = 0;
	private double lastAltitude;
	/**
	 * Coordinates of the previous fix; they only have meaning once positioningTimes is above 1.
	 */
	private double lastLongtitude ;
	private double lastLatitude;
	private LocationManager locationManager = null;
	/**
	 * Wall-clock times kept as "yyyy-MM-dd HH:mm:ss" strings, so every interval taken from them is
	 * in whole seconds.
	 */
	String startTime = "";
	String endTime = "";
	String stepTime = "";
	long totalSeconds = 0;
	long stepSeconds = 0;

	double v1 = 0.36;
	/**
	 * Sum of the rounded per-fix distances in metres; only onLocationChanged writes it, and
	 * startDetect does not zero it.
	 */
	private double mTotalDistance = 0.0;
	
	/**
	 * Only gets the LocationManager and creates the window; no updates arrive until startDetect is
	 * called.
	 */
	public SpeedDetector(Handler handler, Context context) throws Exception
	{
		mHandler = handler;
		mContext = context;
		init();
	}
	private void init()
	{
		if (locationManager == null) {
			locationManager = (LocationManager) mContext
					.getSystemService(Context.LOCATION_SERVICE);
		}
		
		speedSlidingWindow = new ArrayList<Double>();
	}

	/**
	 * Registered for the GPS provider with a 1000 ms minimum interval and a 2 m minimum distance.
	 */
	LocationListener locListener = new LocationListener() {
		// Each fix is compared with the one before it: distance divided by the wall-clock seconds
		// since stepTime gives the speed. The first fix after startDetect only stores its
		// coordinates.
		public void onLocationChanged(Location location) {
			//判断位置信息是否为空
			if(location !=null){
				//得到位置更新的时间
				long time = location.getTime();
				//得到纬度
				double latitude= location.getLatitude();
				//得到经度
				double Longitude = location.getLongitude() ;
				//得到速度
				float speed = location.getSpeed();

				// Builds a log line only; some labels are appended with no value after them.
				StringBuffer sb = new StringBuffer(256);
				sb.append("time : ");
				sb.append(time);
				sb.append("\nlatitude : ");
				sb.append(latitude);
				sb.append("\nlontitude : ");
				sb.append(Longitude);
				sb.append("\nradius : ");
				sb.append("\nspeed : ");
				sb.append(speed);
				sb.append("\nsatellite : ");
				sb.append("\nsdk version : ");
				sb.append("\nisCellChangeFlag : ");
				Log.i(TAG,sb.toString());
				positioningTimes++;
				double lat = location.getLatitude();
				double lng = location.getLongitude();
				double atd = location.getSpeed();
				Log.i(TAG,"nihaospeed 纬度:" + String.valueOf(lat));
				Log.i(TAG,"nihaospeed 经度:" + String.valueOf(lng));
				// The first fix has no earlier point to measure from.
				if (positioningTimes != 1) {
					double mDistance = GetDistance(lastLatitude, lastLongtitude,
							lat, lng);
					// 保留两位小数
					mDistance = Math.round(mDistance * 100) / 100d;

					mTotalDistance = mTotalDistance + mDistance;

					// Elapsed time comes from the device clock at delivery, not from
					// location.getTime(). Formatting and parsing again drops the milliseconds.
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					
					endTime = formatter.format(new java.util.Date());

					Log.i(TAG, "LASTDATE:" + stepTime);
					Log.i(TAG, "ENDDATE:" + endTime);
					// If parsing fails, stepSeconds keeps its value from the previous fix.
					try {
						stepSeconds = (formatter.parse(endTime).getTime()
								- formatter.parse(stepTime).getTime()) / 1000;
					} catch (ParseException e) {
						e.printStackTrace();
					}
					stepTime = endTime;
					
					// 计算速度km/h
					double nowSpeed = mDistance / stepSeconds;
					// Converts m/s to km/h, e.g. 10 m over 2 s is 5 m/s, which is 18 km/h. Two
					// fixes in the same second give stepSeconds 0, so a nonzero distance yields
					// Infinity and the check below drops it.
					nowSpeed = (nowSpeed * 3600) / 1000;
					if(nowSpeed > MAX_SPEED_RANGE)
					{
						// Returning here skips the coordinate update below while stepTime has
						// already moved forward.
						return;
					}
					
					WatermarkDataObserver.getInstance().onSpeedUpdate((MathUtil.round3(nowSpeed)));
					
					if (nowSpeed >= DEFAULT_STABLE_SPEED)// 小于3认为静止
					{
						speedSlidingWindow.add(nowSpeed);
					}
					else
					{
						if (speedSlidingWindow != null)
						{
							speedSlidingWindow.clear();
						}
					}

					// Bearing from the previous fix to this one, for example three fixes in a row
					// at 3 km/h or more.
					if (speedSlidingWindow.size() >= DEFAULT_SLIDING_WINDOW_SIZE)
					{
						
						double degrees = getDegrees(lastLatitude, lastLongtitude, lat, lng);
						int directionIndex = calculateOrientationIndex(degrees);
						WatermarkDataObserver.getInstance().onCampassUpdate(directionIndex);
					}
				}
				// The current fix becomes the reference for the next one.
				lastLongtitude = lng;
				lastLatitude = lat;
				lastAltitude = atd;
				
				try {
					// Blocks whichever thread delivers the callback for half a second after each
					// fix.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		// The listener stays registered, so onProviderEnabled can still arrive and call
		// startDetect.
		public void onProviderDisabled(String provider) {
			mIsRunning = false;
		}

		public void onProviderEnabled(String provider) {
			startDetect();
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};
	
	/**
	 * Does nothing while already running. positioningTimes is reset, so the next fix only seeds
	 * the coordinates. stepTime is set to the start time and is not advanced by that first fix, so
	 * the second fix's interval is measured from this call.
	 */
	public void startDetect()
	{
		// If GPS is off, this only registers the listener and mIsRunning stays false, so a later
		// call, such as from onProviderEnabled, can try again.
		if (mIsRunning == false)
		{
			// Any exception below, such as a SecurityException from the LocationManager, is
			// reported through mHandler instead of being thrown.
			try
			{
				if (IsGpsOn())
				{
					mIsRunning = true;
					positioningTimes = 0;
					speedSlidingWindow.clear();
				}
				else
				{
					locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, 1000, 2, locListener);
					return;
				}
				
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				startTime = formatter.format(new java.util.Date());
				Log.i(TAG, "STARTDATE:" + startTime);
				stepTime = startTime;
				Criteria Criteria = new Criteria();
				// 设置定位精确度 Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
				Criteria.setAccuracy(Criteria.ACCURACY_FINE);
				// 设置是否需要海拔
				Criteria.setAltitudeRequired(true);
				// 设置是否需要方位
				Criteria.setBearingRequired(true);
				// 设置是否允许运营商收费
				Criteria.setCostAllowed(false);
				// 设置对电源的需求
				Criteria.setPowerRequirement(Criteria.POWER_HIGH);

				// This last known GPS fix is used only for the timing log below; its coordinates
				// and speed are not kept.
				Location location = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);

				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 1000, 2, locListener);

				if (location != null) {
					double latitude = location.getLatitude();
					double longitude = location.getLongitude();
					double speed = location.getSpeed();
					SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					endTime = formatter2.format(new java.util.Date());
					Log.i(TAG, "ENDDATE:"  + endTime);
					
					try {
						// startTime was taken just above, so this is usually 0 or 1 second.
						totalSeconds = (formatter2.parse(endTime).getTime()
								- formatter2.parse(startTime).getTime()) / 1000;
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					Log.i(TAG, "时间:" + String.valueOf(totalSeconds) + "\r\n" );
				} else if (locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
					// Shown when there is no cached GPS fix but a cached network fix exists.
					Toast.makeText(mContext, "无法启动定位服务", Toast.LENGTH_SHORT).show();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				// The message object is the exception's text concatenated onto an empty string, so
				// a null message arrives as the text "null".
				Message msg = mHandler.obtainMessage(ERROR_MSG,"" + e.getLocalizedMessage());
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * After this, startDetect can register again.
	 */
	public void stopDetect()
	{
		// The last coordinates and the window stay as they are until the next startDetect resets
		// them.
		locationManager.removeUpdates(locListener);
		mIsRunning = false;
	}

	public boolean isRunning()
	{
		return mIsRunning;
	}

	// 判断GPS是否开启
	public boolean IsGpsOn() {
		// Checks only the GPS provider; network location does not count.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 角度转弧度，用于计算距离
	 */
	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	/**
	 * 求出两点之间的距离，经纬度格式为浮点型，返回距离单位为米。
	 */
	public static double GetDistance(double Latitude, double Longitude,
			double lat, double lon) {
		// Haversine great-circle distance on a sphere with this radius in km, then converted to
		// metres. For example, 0.001 degrees of latitude gives about 111.3 m.
		double EARTH_RADIUS = 6378.137;
		double radLatitude = rad(Latitude);
		double radLatitude2 = rad(lat);
		double a = radLatitude - radLatitude2;
		double b = rad(Longitude) - rad(lon);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLatitude) * Math.cos(radLatitude2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		s = s * 1000;
		return s;
	}
	
	/**
	 * Maps a bearing in degrees to an ORIENTAION_* index: north spans 345 to 15, and the other
	 * sectors are 30 or 60 degrees wide. Where two ranges share a boundary, the earlier branch
	 * wins, e.g. 105 gives east and 45 gives north-east.
	 */
	private int calculateOrientationIndex(double orientationValue)
	{
		int orientationIndex = ORIENTAION_DEFAULT_FORWARD_INDEX;
		if ((orientationValue >= 345) || (orientationValue < 15))
		{
			orientationIndex = ORIENTAION_NORTH_INDEX;
		}
		else if (orientationValue >= 15 && orientationValue < 75)
		{
			orientationIndex = ORIENTAION_NORTH_EAST_INDEX;
		}
		else if (orientationValue >= 75 && orientationValue <= 105)
		{
			orientationIndex = ORIENTAION_EAST_INDEX;
		}
		else if (orientationValue >= 105 && orientationValue <= 165)
		{
			orientationIndex = ORIENTAION_SOUTH_EAST_INDEX;
		}
		else if (orientationValue >= 165 && orientationValue <= 195)
		{
			orientationIndex = ORIENTAION_SOUTH_INDEX;
		}
		else if (orientationValue >= 195 && orientationValue <= 255)
		{
			orientationIndex = ORIENTAION_SOUTH_WEST_INDEX;
		}
		else if (orientationValue >= 255 && orientationValue < 285)
		{
			orientationIndex = ORIENTAION_WEST_INDEX;
		}
		else if (orientationValue >= 285 && orientationValue <= 345)
		{
			orientationIndex = ORIENTAION_NORTH_WEST_INDEX;
		}
		return orientationIndex;
	}
	
	/**
	 * Unboxes speed, so null throws NullPointerException. Examples: 4.9 gives snail, 20 gives
	 * bike, 20.1 gives bus, and 401 gives rocket. NaN matches no branch and stays 0.
	 */
	public static int getSpeedRangeIndex(Double speed)
	{
		int index = 0;
		if(SNAIL_SPEED > speed)
		{
			index = SPEED_SNAIL_SPEED_INDEX;
		}
		else if(BIKE_SPEED >= speed && SNAIL_SPEED <= speed)
		{
			index = SPEED_BIKE_SPEED_INDEX;
		}
		else if(CAR_SPEED >= speed && BIKE_SPEED < speed)
		{
			index = SPEED_BUS_SPEED_INDEX;
		}
		else if(TRAIN_SPEED >= speed && CAR_SPEED < speed)
		{
			index = SPEED_TRAIN_SPEED_INDEX;
		}
		else if(TRAIN_SPEED < speed)
		{
			index = SPEED_ROCKET_SPEED_INDEX;
		}
		return index;
	}
	
	/**
	 * The speed divided by 5 and cut to an integer gives a step, and each step is worth 6 degrees.
	 * For example, 37 km/h is step 7, which gives 42 degrees; 200 km/h is step 40, which is capped
	 * at 234. Negative speeds above -5 cut to step 0.
	 */
	public static int extendGetPlatePointerAngle(double orientationValue)
	{
		int index = (int) (orientationValue / stepSpeed);
		if(index >= 39)
		{
			return extreAngle;
		}
		else{
			return index * stepAngle;
		}
	}
	
	/**
	 * 获得仪表盘上的指针所在的角度
	 */
	public static int getPlatePointerAngle(double orientationValue) {
		// Snaps the speed to one of eight fixed dial positions, unlike the continuous
		// extendGetPlatePointerAngle.
		return calculatePlatePointerAngle(
				calculatePlatePointerIndex(orientationValue));
	}
	
	/**
	 * Speeds of 5 or less, including negative ones, fall in the first bucket; 100 km/h falls in
	 * SPEED_POINTER_120.
	 */
	private static int calculatePlatePointerIndex(double orientationValue)
	{
		int platditInde = SPEED_POINTER_5;
		if (orientationValue <= 5)
		{
			platditInde = SPEED_POINTER_5;
		}
		else if (orientationValue > 5 && orientationValue <= 20)
		{
			platditInde = SPEED_POINTER_20;
		}
		else if (orientationValue > 20 && orientationValue <= 40)
		{
			platditInde = SPEED_POINTER_40;
		}
		else if (orientationValue > 40 && orientationValue <= 80)
		{
			platditInde = SPEED_POINTER_80;
		}
		else if (orientationValue > 80 && orientationValue <= 120)
		{
			platditInde = SPEED_POINTER_120;
		}
		else if (orientationValue > 120 && orientationValue <= 200)
		{
			platditInde = SPEED_POINTER_200;
		}
		else if (orientationValue > 200 && orientationValue <= 400)
		{
			platditInde = SPEED_POINTER_400;
		}
		else if (orientationValue > 400)
		{
			platditInde = SPEED_POINTER_MAX;
		}
		return platditInde;
	}
	
	/**
	 * An index outside the eight constants leaves the angle at 0.
	 */
	public static int calculatePlatePointerAngle(int platePointerIndex) {
		int angle = 0;
		switch (platePointerIndex) {
		case SPEED_POINTER_5:
			angle = SPEED_POINTER_ANGEL_5;
			break;
		case SPEED_POINTER_20:
			angle = SPEED_POINTER_ANGEL_20;
			break;
		case SPEED_POINTER_40:
			angle = SPEED_POINTER_ANGEL_40;
			break;
		case SPEED_POINTER_80:
			angle = SPEED_POINTER_ANGEL_80;
			break;
		case SPEED_POINTER_120:
			angle = SPEED_POINTER_ANGEL_120;
			break;
		case SPEED_POINTER_200:
			angle = SPEED_POINTER_ANGEL_200;
			break;
		case SPEED_POINTER_400:
			angle = SPEED_POINTER_ANGEL_400;
			break;
		case SPEED_POINTER_MAX:
			angle = SPEED_POINTER_ANGEL_MAX;
			break;
		}
		return angle;
	}

	/**
	 * Builds a Chinese direction label. Near the cardinal and diagonal points it gives the plain
	 * name; elsewhere it adds the offset from the nearest cardinal direction, e.g. 60 gives 90 -
	 * 60 = 30 degrees east-of-north. At shared boundaries the earlier branch wins, so 95 gives 正东.
	 */
	private String calculateOrientation(double orientationValue)
	{
		Log.i(TAG, "nihaonihao " + orientationValue);
		String oritation = "";
		if (orientationValue >= 355 || orientationValue < 5)
		{
			oritation = "正北";
		}
		else if(orientationValue >= 5 && orientationValue < 40)
		{
			oritation = "北偏东"+String.valueOf(MathUtil.round(orientationValue, 1))+"°";
		}
		else if(orientationValue >= 40 && orientationValue < 50)
		{
			oritation = "东北";
		}
		else if(orientationValue >= 50 && orientationValue < 85)
		{
			oritation = "东偏北"+String.valueOf(MathUtil.round(90 -orientationValue, 1))+"°";
		}
		else if(orientationValue >= 85 && orientationValue <= 95)
		{
			oritation = "正东";
		}
		else if(orientationValue >= 95 && orientationValue <= 130)
		{
			oritation = "东偏南"+String.valueOf(MathUtil.round(orientationValue-90, 1))+"°";
		}
		else if(orientationValue >= 130 && orientationValue < 140)
		{
			oritation = "东南";
		}
		else if(orientationValue >= 140 && orientationValue <= 175)
		{
			oritation = "南偏东"+String.valueOf(MathUtil.round(180 - orientationValue, 1))+"°";
		}
		else if(orientationValue >= 175 && orientationValue <= 185)
		{
			oritation = "正南";
		}
		else if(orientationValue >= 185 && orientationValue <= 220)
		{
			oritation = "南偏西"+String.valueOf(MathUtil.round( orientationValue- 180, 1))+"°";
		}
		else if(orientationValue >= 220 && orientationValue < 230)
		{
			oritation = "西南";
		}
		else if(orientationValue >= 230 && orientationValue <= 265)
		{
			oritation = "西偏南"+String.valueOf(MathUtil.round( 270 - orientationValue, 1))+"°";
		}
		else if(orientationValue >= 265 && orientationValue < 275)
		{
			oritation = "正西";
		}
		else if(orientationValue >= 275 && orientationValue <= 310)
		{
			oritation = "西偏北"+String.valueOf(MathUtil.round( orientationValue -270, 1))+"°";
		}
		else if(orientationValue >= 310 && orientationValue < 320)
		{
			oritation = "西北";
		}
		else if(orientationValue >= 320 && orientationValue <= 355)
		{
			oritation = "北偏西"+String.valueOf(MathUtil.round( 360 - orientationValue, 1))+"°";
		}
		Log.i(TAG, "nihaonihao " + oritation);
		return oritation;
	}
	
	// 计算方位角
	private double getDegrees(double Latitude, double Longitude,
			double lat, double lon) {
		// Initial great-circle bearing from the first point to the second. atan2 returns -180 to
		// 180; adding 360 and subtracting once leaves a result above 0 and up to 360. Due west
		// (-90) becomes 270, and due north (0) becomes 360, which calculateOrientationIndex still
		// treats as north.
		double  lat1 =  toRad(Latitude) ;
		double 	lat2 =  toRad(lat) ;
		double  lon1 =  toRad(Longitude) ;
		double 	lon2 =  toRad(lon) ;
		double dlon =  lon2 - lon1;
		double y =  Math.sin(dlon) *  Math.cos(lat2);
		double x =  Math.cos(lat1) *  Math.sin(lat2)
		        -  Math.sin(lat1) *  Math.cos(lat2) *  Math.cos(dlon);
		double brng =  Math.atan2(y, x);
		brng = Math.toDegrees(brng);
		brng = brng + 360;
		if (brng > 360)
		{
			brng -= 360;
		}
		return brng;
	}
	
	private double toRad(double degrees)
	{
		return  degrees *  Math.PI / 180;
	}
	
	/**
	 * Used only by makeEmulatingGPSData; the listener's local variable of the same name hides it.
	 */
	double nowSpeed = 2;
	/**
	 * While running, posts a task to mHandler every second that raises the fake speed by a fixed
	 * step and schedules itself again. The first value sent is about 4.43, and the loop ends at
	 * the first run after mIsRunning turns false.
	 */
	public void makeEmulatingGPSData() {
		if(mIsRunning)
		{
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					nowSpeed += 2.4312314125223446;
					Log.i(TAG,"nihaospeed 即时速度 1:" + String.valueOf(nowSpeed));
					Log.i(TAG,"nihaospeed 即时速度 2:" + String.valueOf(MathUtil.round3(nowSpeed)));
					
					WatermarkDataObserver.getInstance().onSpeedUpdate((MathUtil.round3(nowSpeed)));
					makeEmulatingGPSData();
				}
			}, 1000);
		}
		
	}
}

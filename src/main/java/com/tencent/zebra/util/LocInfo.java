/*
 * Looks up the place names around the device's current coordinates, or the points of interest
 * matching a keyword, from an LBS service, and passes the parsed list to a LocationReqCallback.
 * The constructor copies longitude and latitude from SosoMapLocation and sends the request
 * straight away, so creating an instance is the call. doJceRequest chooses the service function
 * from mKeyword, and resolvePoiListInfo decodes the reply using the same test. The two stay in
 * step because mKeyword never changes after construction. Failures carry a stage (1 before
 * sending, 2 transport, 3 parsing the reply) plus a detail value.
 */
package com.tencent.zebra.util;

import CommonClientInterface.stReqHeader;
import CommonClientInterface.stRspHeader;

import LBSClientInterfaceV2.GPSTYPE;
import LBSClientInterfaceV2.stGPS;
import LBSClientInterfaceV2.stGetLbsCombinReq;
import LBSClientInterfaceV2.stGetLbsCombinRsp;
import LBSClientInterfaceV2.stGetPoiInfoReq;
import LBSClientInterfaceV2.stGetPoiInfoRsp;
import LBSClientInterfaceV2.stPoiInfo;

import android.content.Context;
import android.text.TextUtils;

import com.qq.jce.wup.UniPacket;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.logic.mgr.callbacks.LocationReqCallback;
import com.tencent.zebra.util.data.database.LocNameAndType;
import com.tencent.zebra.util.data.database.LocationInfoItem;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.zebra.util.lz4.Lz4Utils;
import com.tencent.zebra.util.network.JceUtils;
import com.tencent.zebra.util.network.HttpUtil;
import com.tencent.zebra.util.network.HttpListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends one LBS request per instance, built from the coordinates current at construction. Results
 * go to onGetLocationInfo, and failures go to onGetLocationInfoFail(stage, detail).
 */
public class LocInfo
{
  private static final String TAG = LocInfo.class.getSimpleName();
  private List<NameValuePair> mReq = new ArrayList<NameValuePair>();
  private LocationReqCallback mLocationReqCallback;
  /**
   * Coordinates captured once in the constructor. Later location updates do not change this
   * request, and these values are copied into the result item.
   */
  double mLon;
  double mLat;
  private JSONObject mRes;
  private Context mContext;
  private byte[] mReqData = null;
  /**
   * Never null after construction: a null or empty keyword becomes "", which selects the
   * GetLBSCombin path.
   */
  private String mKeyword = "";
  private static final double FACTOR = 1E6;


  /**
   * Category codes that getTypeStr compares against poiInfo.iType / 10000. kWMC_POI_CITY has no
   * case there, so it maps to the default "place".
   */
  public static final int kWMC_POI_CITY = -1;
  public static final int kWMC_POI_FOOD = 10;                         //餐饮
  public static final int kWMC_POI_COM = 11;                         //商务
  public static final int kWMC_POI_ORG = 12;                         //机构
  public static final int kWMC_POI_SHOPPING = 13;                         //购物
  public static final int kWMC_POI_SERVICE = 14;                         //生活服务
  public static final int kWMC_POI_ENTM = 16;                         //休闲娱乐
  public static final int kWMC_POI_BEAUTY = 17;                         //医疗美容
  public static final int kWMC_POI_SPORT = 18;                         //体育健身
  public static final int kWMC_POI_CAR = 19;                         //汽车服务
  public static final int kWMC_POI_HEALTH = 20;                         //医疗
  public static final int kWMC_POI_HOTEL = 21;                         //宾馆/酒店
  public static final int kWMC_POI_TOUR = 22;                         //旅游
  public static final int kWMC_POI_CULTURE = 23;                         //文化传媒
  public static final int kWMC_POI_SCHOOL = 24;                         //学校
  public static final int kWMC_POI_BANK = 25;                         //金融
  public static final int kWMC_POI_PLACE = 26;                         //地点
  public static final int kWMC_POI_INFRA = 27;                         //基础设施
  public static final int kWMC_POI_ESTATE = 28;                         //房产
  public static final int kWMC_POI_USER = -2;                        //用户自定义的数据

  /**
   * Although this declares Exception, doJceRequest catches its own failures and reports them
   * through the callback. So when coordinates are missing or the request cannot be built, the
   * callback fires synchronously, before the constructor returns.
   */
  public LocInfo(Context context, LocationReqCallback locationCallback, String keyWord) throws Exception
  {
    Logger.info(TAG, "[LocInfo] Constructor + Begin");
    mLocationReqCallback = locationCallback;
    mContext = context;
    mLon = SosoMapLocation.getInstance().getLongitude();
    mLat = SosoMapLocation.getInstance().getLatitude();
    mKeyword = TextUtils.isEmpty(keyWord) ? "" : keyWord;
    doJceRequest();
    Logger.info(TAG, "[LocInfo] Constructor + End");
  }

  private void doJceRequest()
  {
    try
    {
      // Exactly (0, 0) is treated as having no fix. The failure detail is 5 when a current context
      // exists and location services are off. It is 6 when location services are on, or when there
      // is no context to check.
      if (mLon == 0 && mLat == 0)
      {
        if (mLocationReqCallback != null)
        {
          if (DataManager.getInstance().getCurrentContext() != null)
          {
            if (SosoMapLocation.isLocationEnabled(DataManager.getInstance().getCurrentContext()))
            {
              mLocationReqCallback.onGetLocationInfoFail(1, 6);
            } else
            {

              mLocationReqCallback.onGetLocationInfoFail(1, 5);
            }
          } else
          {
            mLocationReqCallback.onGetLocationInfoFail(1, 6);
          }
        }

      } else if (TextUtils.isEmpty(mKeyword))
      {// 经纬度不为0而且没有给keyword,则走getlbscombin,否则getpoi
        // 获取附近的地址
        stReqHeader header = JceUtils.buildHeader("LBS", "GetLBSCombin",
                DataManager.getInstance().getCurAppVerCode(), DataManager.getInstance().getDeviceImei());

        // Both branches build the GPS block the same way: coordinates from the snapshot, altitude
        // read live from SosoMapLocation and truncated to int, and type GPS_MARS.
        stGPS stGPS = new stGPS();
        stGPS.fLon = mLon;
        stGPS.fLat = mLat;
        stGPS.iAlt = (int) SosoMapLocation.getInstance().getAltitude();
        stGPS.eType = GPSTYPE.GPS_MARS.value();

        stGetLbsCombinReq request = new stGetLbsCombinReq();
        request.stGps = stGPS;
        request.iReqNum = 30; // 获取地址的数量
        request.iAccuracy = (int) SosoMapLocation.getInstance().accuracy;
        request.iForecastDay = 5;

        // The servant "LBS" and the function "GetLBSCombin" appear in the header, the packet and
        // the URL, so renaming one means changing all three.
        UniPacket uniPacket = new UniPacket();
        uniPacket.setServantName("LBS");
        uniPacket.setFuncName("GetLBSCombin");
        uniPacket.setEncodeName("UTF-8");
        uniPacket.put("stReqHeader", header);
        uniPacket.put("stGetLbsCombinReq", request);
        // The encoded bytes are kept in mReqData and handed to HttpUtil together with the URL.
        mReqData = uniPacket.encode();
        // The exchange runs on a new thread and reports back through this listener, so results
        // arrive after this method has returned.
        Thread getPositionThread = new Thread(new HttpUtil(
                JceUtils.buildJceUrl("LBS", "GetLBSCombin"), new HttpListener()
        {

          @Override
          public void onGetResponseSucceed(String responseStr, int responseTime)
          {
          }

          @Override
          public void onGetResponseSucceed(byte[] responseData, int responseTime)
          {
            // Passed with iscompress false, so the bytes are decoded directly as a UniPacket.
            resolvePoiListInfo(responseData, false);
          }

          @Override
          public void onGetResponseFailed(Exception exception, int responseTime)
          {
            if (mLocationReqCallback != null)
            {
              // For stage 2, the detail is the responseTime value that HttpUtil supplied.
              mLocationReqCallback.onGetLocationInfoFail(2, responseTime);
            }
          }

          @Override
          public void onCloseReaderFailed(Exception exception)
          {
          }

        }, mReqData));
        getPositionThread.start();
      } else
      {
        // getPoi
        stReqHeader header = JceUtils.buildHeader("LBS", "GetPoiInfo",
                DataManager.getInstance().getCurAppVerCode(), DataManager.getInstance().getDeviceImei());
        stGPS stGPS = new stGPS();
        stGPS.fLon = mLon;
        stGPS.fLat = mLat;
        stGPS.iAlt = (int) SosoMapLocation.getInstance().getAltitude();
        stGPS.eType = GPSTYPE.GPS_MARS.value();

        stGetPoiInfoReq request = new stGetPoiInfoReq();
        request.stGps = stGPS;
        request.strKeyWord = mKeyword;
        // A keyword search asks for up to 30 results, from page 1, within a distance of 500.
        request.iDistance = 500;
        request.iPage = 1;
        request.iNum = 30;
        request.iAccuracy = (int) SosoMapLocation.getInstance().accuracy;

        UniPacket uniPacket = new UniPacket();
        uniPacket.setServantName("LBS");

        uniPacket.setFuncName("GetPoiInfo");
        uniPacket.setEncodeName("UTF-8");
        uniPacket.put("stReqHeader", header);
        uniPacket.put("stGetPoiInfoReq", request);
        mReqData = uniPacket.encode();

        Thread getPositionThread = new Thread(new HttpUtil(
                JceUtils.buildJceUrl("LBS", "GetPoiInfo"), new HttpListener()
        {

          @Override
          public void onGetResponseSucceed(String responseStr, int responseTime)
          {
          }

          @Override
          public void onGetResponseSucceed(byte[] responseData, int responseTime)
          {
            resolvePoiListInfo(responseData, false);
          }

          @Override
          public void onGetResponseFailed(Exception exception, int responseTime)
          {
            if (mLocationReqCallback != null)
            {
              mLocationReqCallback.onGetLocationInfoFail(2, responseTime);
            }
          }

          @Override
          public void onCloseReaderFailed(Exception exception)
          {
          }

        }, mReqData));
        getPositionThread.start();
      }

    } catch (Exception e)
    {
      e.printStackTrace();
      // Any exception while building or encoding the request is reported as stage 1, detail 7.
      if (mLocationReqCallback != null)
      {
        mLocationReqCallback.onGetLocationInfoFail(1, 7);
      }
    }
  }

  private void sendCommond(String strCmd)
  {
  }

  private void resolvePoiListInfo(byte[] responseData, boolean iscompress)
  {
    Logger.info(TAG, "[resolvePoiListInfo] + Begin");
    try
    {
      // Null or empty bytes, a failed decompression, a missing response object and any exception
      // during parsing are all reported the same way: stage 3, detail 4.
      if (responseData == null || responseData.length == 0)
      {
        if (mLocationReqCallback != null)
          mLocationReqCallback.onGetLocationInfoFail(3, 4);
        return;
      }
      // response data
      byte[] data = responseData;
      // When iscompress is set, the body is LZ4-decompressed first. Both callers in this class
      // pass false.
      if (iscompress)
      {
        data = Lz4Utils.decompress(responseData, responseData.length, 100000);
        if (data == null || data.length == 0)
        {
          if (mLocationReqCallback != null)
            mLocationReqCallback.onGetLocationInfoFail(3, 4);
          return;
        } else
        {
          Logger.info(TAG, "[resolvePoiListInfo], response is compressed,"
                  + " length = " + data.length);
        }
      }
      UniPacket uniPacket = new UniPacket();
      uniPacket.setEncodeName("UTF-8");
      uniPacket.decode(data);

      // If the header is null, this log call throws and the catch reports stage 3, detail 4. iRet
      // is only logged, and parsing of the response body goes on either way.
      stRspHeader header = (stRspHeader) uniPacket.get("stRspHeader");
      Logger.error(TAG,
              "[resolvePoiListInfo] stRspHeader Poi header = " + header.iRet + ", " + header.sErrmsg);
      List<LocNameAndType> locList = new ArrayList<LocNameAndType>();
      // Branches on mKeyword, which matches the request that was sent because the field is fixed
      // at construction.
      if (TextUtils.isEmpty(mKeyword))
      {
        stGetLbsCombinRsp response = (stGetLbsCombinRsp) uniPacket.get("stGetLbsCombinRsp");
        if (response == null || response.stPoiInfo == null || response.stPoiInfo.vPoiList == null)
        {
          if (mLocationReqCallback != null)
          {
            mLocationReqCallback.onGetLocationInfoFail(3, 4);
          }
          return;
        }
        // 经纬度不为0而且没有给keyword,则走getlbscombin,否则getpoi
        // 首先取得当前位置
        if (response.stPosition != null)
        {
          LocNameAndType loc = new LocNameAndType();
          loc.poiId = "";
          loc.countryName = response.stPosition.strCountry;
          loc.name = response.stPosition.strDisplayName.replace("市", "");
          loc.provinceName = response.stPosition.strProvince;
          loc.type = "place";
          loc.longitude = mLon;
          loc.latitude = mLat;
          locList.add(loc);
        }
        List<stPoiInfo> vPoiList = response.stPoiInfo.vPoiList;
        for (stPoiInfo poiInfo : vPoiList)
        {
          LocNameAndType loc = new LocNameAndType();
          loc.poiId = poiInfo.strPoiId;
          loc.countryName = poiInfo.strCountry;
          loc.name = poiInfo.strName;
          // Every POI takes the province of the reported position, or null when there is no
          // position.
          loc.provinceName = response.stPosition != null ? response.stPosition.strProvince : null;
          // Integer division keeps the leading digits of iType. For example, 210305 / 10000 = 21
          // gives "hotel", and a code with no matching case gives "place".
          loc.type = getTypeStr(poiInfo.iType / 10000);
          loc.longitude = poiInfo.stGps.fLon;
          loc.latitude = poiInfo.stGps.fLat;
          locList.add(loc);
        }
      } else
      {
        stGetPoiInfoRsp response = (stGetPoiInfoRsp) uniPacket.get("stGetPoiInfoRsp");
        if (response == null || response.vPoiList == null)
        {
          if (mLocationReqCallback != null)
          {
            mLocationReqCallback.onGetLocationInfoFail(3, 4);
          }
          return;
        }
        List<stPoiInfo> vPoiList = response.vPoiList;
        for (stPoiInfo poiInfo : vPoiList)
        {
          // Keyword results leave poiId and provinceName unset.
          LocNameAndType loc = new LocNameAndType();
          loc.countryName = poiInfo.strCountry;
          loc.name = poiInfo.strName;
          loc.type = getTypeStr(poiInfo.iType / 10000);
          loc.longitude = poiInfo.stGps.fLon;
          loc.latitude = poiInfo.stGps.fLat;
          locList.add(loc);
        }
      }
      // The item carries the request's own coordinates, not those of any POI.
      LocationInfoItem locationInfo = new LocationInfoItem();
      locationInfo.setLocList(locList);
      locationInfo.setLatitude(mLat);
      locationInfo.setLongitude(mLon);
      if (mLocationReqCallback != null)
      {
        mLocationReqCallback.onGetLocationInfo(locationInfo);
        // hasLocation is set only when a callback was present to receive the result.
        SosoMapLocation.getInstance().hasLocation = true;
      }

    } catch (Exception e)
    {
      e.printStackTrace();
      if (mLocationReqCallback != null)
      {
        mLocationReqCallback.onGetLocationInfoFail(3, 4);
      }
    }
  }

  /**
   * Collapses the service categories into a smaller set of strings that
   * LocationUtil.getLocCategoryByName turns into type codes. For example, 11, 12, 18 and 28 all
   * become "group", and "hotel" later becomes LOC_TYPE_HOTEL. The -2 case gives "creat by me", the
   * same text as LocationUtil.LOC_TYPE_STARRED_STR.
   */
  private String getTypeStr(int type)
  {
    String retStr = "place";
    switch (type)
    {
      case kWMC_POI_FOOD:
        retStr = "food";
        break;
      case kWMC_POI_COM:
        retStr = "group";
        break;
      case kWMC_POI_ORG:
        retStr = "group";
        break;
      case kWMC_POI_SHOPPING:
        retStr = "shopping";
        break;
      // Life service is reported as "edu", the same as culture and school.
      case kWMC_POI_SERVICE:
        retStr = "edu";
        break;
      case kWMC_POI_ENTM:
        retStr = "entertainment";
        break;
      case kWMC_POI_BEAUTY:
        retStr = "entertainment";
        break;
      case kWMC_POI_SPORT:
        retStr = "group";
        break;
      case kWMC_POI_CAR:
        retStr = "traffic";
        break;
      case kWMC_POI_HEALTH:
        retStr = "hospital";
        break;
      case kWMC_POI_HOTEL:
        retStr = "hotel";
        break;
      case kWMC_POI_TOUR:
        retStr = "travel";
        break;
      case kWMC_POI_CULTURE:
        retStr = "edu";// edu
        break;
      case kWMC_POI_SCHOOL:
        retStr = "edu"; // edu
        break;
      case kWMC_POI_BANK:
        retStr = "office";
        break;
      case kWMC_POI_PLACE:
        retStr = "place";
        break;
      case kWMC_POI_INFRA:
        retStr = "place";
        break;
      case kWMC_POI_ESTATE:
        retStr = "group";
        break;
      case kWMC_POI_USER:
        retStr = "creat by me";
        break;
    }
    return retStr;

  }
}

/*
 * Push poll carrying the push version held and the province, city and country strings, all empty
 * or 0 by default.
 */
package WMDBClientInterface;

import com.qq.jce.JceStruct;

/**
 * WatermarkDB servant. Push poll: the version held and the place.
 */
public final class stWMDBAndroidPushReq extends JceStruct {

    public int pushVersion = 0;
    public String province = "";
    public String city = "";
    public String country = "";
}

/*
 * JCE struct of public fields, each defaulting to zero or an empty string, so no field of the
 * common header starts null.
 */
package CommonClientInterface;

import com.qq.jce.JceStruct;

/**
 * Common header of every request and reply. Device and app fields sent with each request.
 */
public final class stReqComm extends JceStruct {

    public int iAppId = 0;
    public int iPlat = 0;
    public String sAppVersion = "";
    public String sDeviceName = "";
    public String sOSVersion = "";
    public String sDeviceID = "";
    public String sUid = "";
}

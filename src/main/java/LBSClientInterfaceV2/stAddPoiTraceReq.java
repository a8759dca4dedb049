/*
 * Single-field request; setStrPoiId stores the argument as given, so a null argument stores null.
 */
package LBSClientInterfaceV2;

import com.qq.jce.JceStruct;

/**
 * LBS servant. Records that a place was picked.
 */
public final class stAddPoiTraceReq extends JceStruct {

    public String strPoiId = "";

    public void setStrPoiId(String strPoiId) {
        this.strPoiId = strPoiId;
    }
}

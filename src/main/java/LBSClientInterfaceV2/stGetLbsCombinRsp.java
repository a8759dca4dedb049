/*
 * Combined reply that pairs an stPosition with an stPoiList; both start null until filled.
 */
package LBSClientInterfaceV2;

import com.qq.jce.JceStruct;

/**
 * LBS servant. Area of the point and the places near it.
 */
public final class stGetLbsCombinRsp extends JceStruct {

    public stPosition stPosition;
    public stPoiList stPoiInfo;
}

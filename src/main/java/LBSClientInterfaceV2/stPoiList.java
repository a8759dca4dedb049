/*
 * Holder of a place list, also used inside stGetLbsCombinRsp; the list starts null.
 */
package LBSClientInterfaceV2;

import com.qq.jce.JceStruct;
import java.util.List;

/**
 * LBS servant. A list of places.
 */
public final class stPoiList extends JceStruct {

    public List<stPoiInfo> vPoiList;
}

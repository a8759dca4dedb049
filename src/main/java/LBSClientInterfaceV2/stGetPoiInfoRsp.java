/*
 * Search reply; vPoiList starts null, so an unfilled reply has no list at all.
 */
package LBSClientInterfaceV2;

import com.qq.jce.JceStruct;
import java.util.List;

/**
 * LBS servant. Places found.
 */
public final class stGetPoiInfoRsp extends JceStruct {

    public List<stPoiInfo> vPoiList;
}

/*
 * Place record; the category comes from integer division, e.g. an iType of 130201 divided by 10000
 * gives category 13.
 */
package LBSClientInterfaceV2;

import com.qq.jce.JceStruct;

/**
 * LBS servant. A place; iType / 10000 is its category.
 */
public final class stPoiInfo extends JceStruct {

    public String strPoiId = "";
    public String strCountry = "";
    public String strName = "";
    public int iType = 0;
    public stGPS stGps;
}

/*
 * Area struct of three strings, each empty by default: country, province and display name.
 */
package LBSClientInterfaceV2;

import com.qq.jce.JceStruct;

/**
 * LBS servant. The administrative area of a point.
 */
public final class stPosition extends JceStruct {

    public String strCountry = "";
    public String strProvince = "";
    public String strDisplayName = "";
}

/*
 * Flat struct of one forecast day, every field public with a zero or empty default. The pairs
 * _bwea/_ewea, _bwd/_ewd and _bws/_ews hold the value at the start and at the end of the day. Each
 * index field is followed by an _n field that holds the description of that value, e.g. _ct with
 * _ct_n.
 */
package LBSClientInterfaceV2;

import com.qq.jce.JceStruct;

/**
 * LBS servant. Forecast of one day: weather, wind and temperatures from begin to end of day, and the living indexes with their descriptions.
 */
public final class ForecastInfo extends JceStruct {

    public String _date = "";
    public String _bwea = "";
    public String _ewea = "";
    public String _bwd = "";
    public String _ewd = "";
    public String _bws = "";
    public String _ews = "";
    /**
     * The temperatures are shorts while _uv_idx is an int, so a caller must not mix the two types
     * when reading them.
     */
    public short _tmax = 0;
    public short _tmin = 0;
    public int _uv_idx = 0;
    public String _ct = "";
    public String _ct_n = "";
    public String _co = "";
    public String _co_n = "";
    public String _cl = "";
    public String _cl_n = "";
    public String _ac = "";
    public String _ac_n = "";
    public String _xc = "";
    public String _xc_n = "";
    public String _ys = "";
    public String _ys_n = "";
    public String _pl = "";
    public String _pl_n = "";
    public String _pj = "";
    public String _pj_n = "";
    public String _ls = "";
    public String _ls_n = "";
    public String _gj = "";
    public String _gj_n = "";
    public String _uv = "";
    public String _uv_n = "";
    public String _zs = "";
    public String _zs_n = "";
}

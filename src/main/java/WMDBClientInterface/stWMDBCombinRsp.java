/*
 * Sync reply: for each part, its retures flag tells whether the matching list or object below is
 * new, and every reference field starts null. The three watermark lists share the stWatermark
 * type.
 */
package WMDBClientInterface;

import com.qq.jce.JceStruct;
import java.util.ArrayList;

/**
 * WatermarkDB servant. Catalogue sync reply: the current versions, what changed, and the new data.
 */
public final class stWMDBCombinRsp extends JceStruct {

    public stVersions curVersions;
    public stRetures retures;
    public ArrayList<stCategory> categories;
    public ArrayList<stWatermark> watermarks;
    public ArrayList<stWatermark> watermarksInt;
    public ArrayList<stWatermark> watermarksAdv;
    public stFlashScreen flashScreen;
    public ArrayList<stWMResource> wmResources;
    public ArrayList<stAD> ads;
    public ArrayList<stOpDataItem> opData;
}

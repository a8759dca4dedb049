/*
 * Category record: id and name, icon addresses for the normal and the selected state, and an int
 * priority.
 */
package WMDBClientInterface;

import com.qq.jce.JceStruct;

/**
 * WatermarkDB servant. A watermark category.
 */
public final class stCategory extends JceStruct {

    public String id = "";
    public String name = "";
    public String iconUrl = "";
    public String iconSelectedUrl = "";
    public int priority = 0;
}

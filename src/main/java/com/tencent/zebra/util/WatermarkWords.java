/*
 * Holds a list of WatermarkInfo entries that starts empty; the setter replaces the list reference
 * outright.
 */
package com.tencent.zebra.util;

import java.util.ArrayList;
import java.util.List;

public class WatermarkWords {

    private List<WatermarkInfo> watermarks = new ArrayList<WatermarkInfo>();

    public  List<WatermarkInfo>  getWatermarks() {
        return watermarks;
    }

    public void setWatermarks(List<WatermarkInfo> watermarks) {
        this.watermarks = watermarks;
    }
}

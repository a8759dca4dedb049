/*
 * Plain holder of a picker key, its values and an integer default.
 */
package com.tencent.watermark;

import java.util.ArrayList;

public class MarkPickerValue {
    public MarkPickerValue() {}

    public String keyName; //key

    public ArrayList<Object> pickerDataValues; //values

    public int defaultValue;

}

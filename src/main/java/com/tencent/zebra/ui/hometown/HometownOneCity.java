/*
 * Innermost record of the parsed city data: a SortedMap from attribute keys such as "name",
 * "latitude" and "longitude" to string values, filled by HometownsData with addKey for each key
 * element and put once its value is read. The adapters display get("name"), and the activity
 * stores the name and coordinates on selection.
 */
package com.tencent.zebra.ui.hometown;

import java.util.List;

public class HometownOneCity
{
    /**
     * 属性 到 属性值 的映射，比如"latitude"、"name".
     */
    private SortedMap<String, String> mOneCity;

    public HometownOneCity()
    {
        mOneCity = new SortedMap<String, String>();
    }

    /**
     * 按键的顺序拼接所有属性值.
     */
    @Override
    public String toString()
    {
        String output = "";
        for (String attr_key : mOneCity.getKeys())
        {
            output += mOneCity.get(attr_key);
        }

        return output;
    }

    public void addKey(String key)
    {
        mOneCity.addKey(key);
    }

    public String getKey()
    {
        return mOneCity.getKey();
    }

    public List<String> getKeys()
    {
        return mOneCity.getKeys();
    }

    public String get(String key)
    {
        return mOneCity.get(key);
    }

    public void put(String key, String value)
    {
        mOneCity.put(key, value);
    }
}

/*
 * Middle level of the parsed data: a SortedMap from city keys to HometownOneCity records for one
 * letter, filled by HometownsData in the same addKey-then-put(getKey()) order and read back in
 * getKeys order when the flat lists are built.
 */
package com.tencent.zebra.ui.hometown;

import java.util.List;

public class HometownCitysInLetter
{
    /**
     * 城市的键到城市详细信息的映射.
     */
    private SortedMap<String, HometownOneCity> mCitysInLetter;

    public HometownCitysInLetter()
    {
        mCitysInLetter = new SortedMap<String, HometownOneCity>();
    }

    public void addKey(String key)
    {
        mCitysInLetter.addKey(key);
    }

    public String getKey()
    {
        return mCitysInLetter.getKey();
    }

    public List<String> getKeys()
    {
        return mCitysInLetter.getKeys();
    }

    public HometownOneCity get(String key)
    {
        return mCitysInLetter.get(key);
    }

    public void put(String key, HometownOneCity one_city)
    {
        mCitysInLetter.put(key, one_city);
    }
}

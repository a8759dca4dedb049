/*
 * Top level of the parsed city data: a SortedMap from index-letter keys to each letter's
 * HometownCitysInLetter. HometownsData's parser calls addKey for each key element and then put
 * with getKey() for the dict that follows it.
 */
package com.tencent.zebra.ui.hometown;

import java.util.List;

public class HometownAllCitys
{
    /**
     * 字母到该字母的城市列表的映射.
     */
    private SortedMap<String, HometownCitysInLetter> mAllCitys;

    public HometownAllCitys()
    {
        mAllCitys = new SortedMap<String, HometownCitysInLetter>();
    }

    public void addKey(String key)
    {
        mAllCitys.addKey(key);
    }

    /**
     * @return 最后一个加进去的key.
     */
    public String getKey()
    {
        return mAllCitys.getKey();
    }

    public List<String> getKeys()
    {
        return mAllCitys.getKeys();
    }

    public HometownCitysInLetter get(String key)
    {
        return mAllCitys.get(key);
    }

    public void put(String key, HometownCitysInLetter value)
    {
        mAllCitys.put(key, value);
    }
}

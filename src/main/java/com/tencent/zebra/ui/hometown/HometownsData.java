/*
 * Loads the bundled hometown_list.xml asset into a three-level tree (letter, city, attribute) and
 * exposes it as flat lists for the adapters. The private constructor parses the XML once;
 * getInstance creates the singleton on first use and calls init on every call, which rebuilds
 * allCitys in key order, picks mainCitys by name from a fixed set, computes each letter's start
 * offset in groupPosition and fills the two group titles. A load failure is only printed and
 * leaves instance null, so the next getInstance tries again and callers must handle null.
 */
package com.tencent.zebra.ui.hometown;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class HometownsData
{
    /**
     * getInstance has no locking around this field, so it must only be called from one thread.
     */
    private static HometownsData instance = null;

    /**
     * XML的配置文件名.
     */
    private final String confNames = "hometown_list.xml";

    /**
     * 主要城市列表.
     */
    private String[] mMainCityList =
    { "北京", "上海", "广州", "深圳" };
    /**
     * 主要城市列表的城市名集合.
     */
    private Set<String> mMainCitySet = null;

    /**
     * 所有城市列表.
     */
    private HometownAllCitys mHometownsInfo = null;

    /**
     * 所有城市列表.
     */
    public List<HometownOneCity> allCitys = null;
    /**
     * 主要的城市列表.
     */
    public List<HometownOneCity> mainCitys = null;
    /**
     * 列表标题的集合，譬如："主要城市","所有城市".
     */
    public List<String> groupTitiles = null;
    /**
     * 每个分组的键到该分组在所有城市列表中起始索引的映射.
     */
    public SortedMap<String, Integer> groupPosition = null;

    /**
     * Under the root, each key element names a letter and the dict after it holds city key/dict
     * pairs; each city dict holds attribute key/value element pairs. Any exception from opening or
     * parsing the asset propagates to getInstance.
     */
    private HometownsData(Context context) throws Exception
    {
        initMainCitySet();

        InputStream is = context.getAssets().open(confNames);
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
        Node root = doc.getFirstChild();

        // 所有的城市数据的抽取.
        String citys_in_letter_key = null;
        String one_city_key = null;
        HometownOneCity one_city = null;
        mHometownsInfo = new HometownAllCitys();
        // Text nodes between elements match neither "key" nor "dict" and are passed over.
        for (Node letter_node = root.getFirstChild(); letter_node != null; letter_node = letter_node
                .getNextSibling())
        {
            if (letter_node.getNodeName().equals("key"))
            {
                citys_in_letter_key = letter_node.getFirstChild().getNodeValue();
                mHometownsInfo.addKey(citys_in_letter_key);
            }
            else if (letter_node.getNodeName().equals("dict"))
            {
                HometownCitysInLetter citys_in_letter = new HometownCitysInLetter();
                for (Node one_city_node = letter_node.getFirstChild(); one_city_node != null; one_city_node = one_city_node
                        .getNextSibling())
                {
                    if (one_city_node.getNodeName().equals("key"))
                    {
                        one_city_key = one_city_node.getFirstChild().getNodeValue();
                        citys_in_letter.addKey(one_city_key);
                    }
                    else if (one_city_node.getNodeName().equals("dict"))
                    {
                        one_city = new HometownOneCity();

                        String one_attribute__key = null;
                        String one_attribute_value = null;
                        for (Node one_attribute_node = one_city_node.getFirstChild(); one_attribute_node != null; one_attribute_node = one_attribute_node
                                .getNextSibling())
                        {
                            if (!one_attribute_node.getNodeName().startsWith("#"))
                            { // 过滤掉干扰节点
                                // A key and a value are paired once both are seen and then both
                                // reset; with a key element "name" followed by a value element
                                // "X", addKey records the key, the value arrives next and put
                                // stores name=X. Any element name other than key counts as a
                                // value.
                                if (one_attribute_node.getNodeName().equals("key"))
                                {
                                    one_attribute__key = one_attribute_node.getFirstChild().getNodeValue();
                                    one_city.addKey(one_attribute__key);
                                }
                                else
                                {
                                    one_attribute_value = one_attribute_node.getFirstChild().getNodeValue();
                                }
                                if ((one_attribute__key != null) && (one_attribute_value != null))
                                {
                                    one_city.put(one_attribute__key, one_attribute_value);
                                    one_attribute__key = null;
                                    one_attribute_value = null;
                                }
                            }
                        }
                        // Stored under the last city key added, which is the key element just
                        // before this dict.
                        citys_in_letter.put(citys_in_letter.getKey(), one_city);
                    }
                }
                // Same pairing one level up: the letter's cities go under the letter key read just
                // before this dict.
                mHometownsInfo.put(mHometownsInfo.getKey(), citys_in_letter);
            }
        }
    }

    /**
     * The set gives constant-time name lookups while init scans every city.
     */
    private void initMainCitySet()
    {
        mMainCitySet = new HashSet<String>();
        for (String one_city_name : mMainCityList)
        {
            mMainCitySet.add(one_city_name);
        }
    }

    /**
     * Every call, not only the first, runs init, so the public lists are replaced by new objects
     * each time; a caller holding the earlier lists keeps those objects, which have the same
     * content.
     */
    public static HometownsData getInstance(Context context)
    {
        if (instance == null)
        {
            try
            {
                instance = new HometownsData(context);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // 重新初始化以便与UI交互.
        if (instance != null)
        {
            instance.init();
        }

        return instance;
    }

    /**
     * Walks letters and their cities in getKeys order, appending each non-null city to allCitys
     * and, if its name is in mMainCitySet, to mainCitys as well, so mainCitys follows letter order
     * rather than the array order. groupPosition first maps each letter to its city-key count; the
     * pass below turns those counts into start offsets.
     */
    public void init()
    {
        mainCitys = new ArrayList<HometownOneCity>();
        allCitys = new ArrayList<HometownOneCity>();

        groupPosition = new SortedMap<String, Integer>();

        HometownCitysInLetter city_in_letter = null;
        HometownOneCity one_city = null;
        if (mHometownsInfo != null)
        {
            for (String key : mHometownsInfo.getKeys())
            {
                groupPosition.addKey(key);
                // Temporary value: the number of city keys under this letter, overwritten with an
                // offset further down.
                groupPosition.put(key, mHometownsInfo.get(key).getKeys().size());

                city_in_letter = mHometownsInfo.get(key);
                if (city_in_letter != null)
                {
                    for (String key_city_in_letter : city_in_letter.getKeys())
                    {
                        one_city = city_in_letter.get(key_city_in_letter);
                        if (one_city != null)
                        {
                            allCitys.add(one_city);

                            if (mMainCitySet.contains(one_city.get("name")))
                            {
                                mainCitys.add(one_city);
                            }
                        }
                    }
                }
            }
        }

        // Prefix-sum pass: each letter gets the total count of all letters before it. With counts
        // A=3, B=5, C=2: A gets 0; at i=1 acc becomes 3 and B gets 3; at i=2 acc becomes 8 and C
        // gets 8. keyNum is read before each put because the put overwrites the count.
        int accKeyNum = 0;
        // Requires at least one letter, since get(0) reads the first key.
        String key = groupPosition.getKeys().get(0);
        int keyNum = groupPosition.get(key);
        groupPosition.put(key, accKeyNum);

        for (int i = 1; i < groupPosition.getKeys().size(); ++i)
        {
            accKeyNum += keyNum;

            key = groupPosition.getKeys().get(i);
            keyNum = groupPosition.get(key);
            groupPosition.put(key, accKeyNum);
        }

        // Order matches the adapter's groups: index 0 titles mainCitys and index 1 titles
        // allCitys.
        groupTitiles = new ArrayList<String>();
        groupTitiles.add("主要城市");
        groupTitiles.add("所有城市");
    }
}

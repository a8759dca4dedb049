/*
 * Converts the place-category strings carried by location entries into integer type codes. A
 * static map, filled once when the class loads, holds the known strings: the plain names, the i18n
 * names and "creat by me". getLocCategoryByName looks a name up in that map and falls back to
 * LOC_TYPE_PLACE.
 */
package com.tencent.zebra.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class LocationUtil
{

  /**
   * Null, empty and unknown names all return LOC_TYPE_DEFAULT (9). For example, "hotel" gives 6
   * and "creat by me" gives 11. The static block runs before any call, so the map is already
   * filled even though it is declared below this method.
   */
  public static int getLocCategoryByName(String category)
  {
    if (!TextUtils.isEmpty(category))
    {
      if (LOCATION_CATEGORY_MAP.containsKey(category))
      {
        return LOCATION_CATEGORY_MAP.get(category);
      }
    }
    return LOC_TYPE_DEFAULT;
  }

  /**
   * LOC_TYPE_ADD (0) has no string in the map, so no name resolves to it.
   */
  public static final int LOC_TYPE_ADD = 0;
  public static final int LOC_TYPE_EDU = 1;
  public static final int LOC_TYPE_ENTERTAINMENT = 2;
  public static final int LOC_TYPE_FOOD = 3;
  public static final int LOC_TYPE_GROUP = 4;
  public static final int LOC_TYPE_HOSPITAL = 5;
  public static final int LOC_TYPE_HOTEL = 6;
  public static final int LOC_TYPE_LIFE_SERVICE = 7;
  public static final int LOC_TYPE_OFFICE = 8;
  public static final int LOC_TYPE_PLACE = 9;
  public static final int LOC_TYPE_SHOPPING = 10;
  public static final int LOC_TYPE_STARRED = 11;
  public static final int LOC_TYPE_TRAFFIC = 12;
  public static final int LOC_TYPE_TRAVEL = 13;

  public static final int I18N_LOC_TYPE_FINANCE = 14;
  public static final int I18N_LOC_TYPE_HOUSE = 15;
  public static final int I18N_LOC_TYPE_INFRAS = 16;
  public static final int I18N_LOC_TYPE_CARS = 17;
  public static final int I18N_LOC_TYPE_SPORT = 18;

  /**
   * Fallback for unknown names, equal to the code for "place".
   */
  private static final int LOC_TYPE_DEFAULT = LOC_TYPE_PLACE;

  public static final String LOC_TYPE_STARRED_STR = "creat by me";

  public static final String I18N_POI_FINANCE = "i18n_finance";
  public static final String I18N_POI_LIFE_SERVICE = "i18n_life_service";
  public static final String I18N_POI_HOUSE = "i18n_house";
  public static final String I18N_POI_INFRAS = "i18n_infrastructure";
  public static final String I18N_POI_CARS = "i18n_cars";
  public static final String I18N_POI_SPORTS = "i18n_sports";

  private static final Map<String, Integer> LOCATION_CATEGORY_MAP = new HashMap<String, Integer>();

  static
  {
    LOCATION_CATEGORY_MAP.put("food", LOC_TYPE_FOOD);
    LOCATION_CATEGORY_MAP.put("group", LOC_TYPE_GROUP);
    LOCATION_CATEGORY_MAP.put("shopping", LOC_TYPE_SHOPPING);
    LOCATION_CATEGORY_MAP.put("entertainment", LOC_TYPE_ENTERTAINMENT);
    LOCATION_CATEGORY_MAP.put("traffic", LOC_TYPE_TRAFFIC);
    LOCATION_CATEGORY_MAP.put("hospital", LOC_TYPE_HOSPITAL);
    LOCATION_CATEGORY_MAP.put("hotel", LOC_TYPE_HOTEL);
    LOCATION_CATEGORY_MAP.put("travel", LOC_TYPE_TRAVEL);
    LOCATION_CATEGORY_MAP.put("edu", LOC_TYPE_EDU);
    LOCATION_CATEGORY_MAP.put("place", LOC_TYPE_PLACE);
    LOCATION_CATEGORY_MAP.put(I18N_POI_FINANCE, I18N_LOC_TYPE_FINANCE);
    // The life-service name maps to the shared LOC_TYPE_LIFE_SERVICE (7) rather than to an
    // I18N_LOC_TYPE code.
    LOCATION_CATEGORY_MAP.put(I18N_POI_LIFE_SERVICE, LOC_TYPE_LIFE_SERVICE);
    LOCATION_CATEGORY_MAP.put(I18N_POI_HOUSE, I18N_LOC_TYPE_HOUSE);
    LOCATION_CATEGORY_MAP.put(I18N_POI_INFRAS, I18N_LOC_TYPE_INFRAS);
    LOCATION_CATEGORY_MAP.put(I18N_POI_CARS, I18N_LOC_TYPE_CARS);
    LOCATION_CATEGORY_MAP.put(I18N_POI_SPORTS, I18N_LOC_TYPE_SPORT);
    LOCATION_CATEGORY_MAP.put(LOC_TYPE_STARRED_STR, LOC_TYPE_STARRED);
  }

}

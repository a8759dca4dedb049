/*
 * Defines one holder of public compile-time constants: string keys and values, plus a block of int
 * codes, with no methods, no mutable state and no call order to respect. Every field is static
 * final and set from a literal, so Java copies each value into the classes that read it. Editing a
 * value here therefore takes effect in those classes only after they are recompiled. Many fields
 * with different names hold the same string, so code that matches on the text alone cannot tell
 * which constant was used. Several keys are other keys with a prefix such as "a_" or a suffix such
 * as "Land" added, and nothing in the class enforces that pattern.
 */
package com.tencent.watermark;

/**
 * Declares only static fields and no constructor, so Java supplies a public no-argument one;
 * callers read the fields through the class name.
 */
public class WatermarkXMLTag {
	/**
	 * The value "type" is also held by XMLTag_item_texttype, XMLTag_item_move_type and
	 * XMLTag_item_relative_type, so four differently named fields share one key string.
	 */
	public static final String XMLTag_item_type = "type";

	/**
	 * These four values equal XMLTag_interval_Top, _Bottom, _Left and _Right. "top" and "bottom"
	 * also equal XMLTag_yoriginTop and XMLTag_yoriginBottom, and "left" and "right" equal
	 * XMLTag_alignLeft and XMLTag_alignRight.
	 */
	public static final String XMLTag_top = "top";
	public static final String XMLTag_bottom = "bottom";
	public static final String XMLTag_left = "left";
	public static final String XMLTag_right = "right";
	/**
	 * "leftRight" is camel case, so a case-sensitive equals against "left" or "right" never
	 * matches it, though a startsWith("left") check does.
	 */
	public static final String XMLTagleftRight = "leftRight";
	public static final String XMLTag_vip = "vip";

	/**
	 * The codes are -1 followed by 1 through 22, with no gaps and no zero, 23 values in all. Each
	 * is distinct, so all of them can appear as case labels of one switch statement.
	 */
	public static final int CLICK_TYPE_NULL = -1;
	public static final int CLICK_TYPE_TEXT = 1;
	public static final int CLICK_TYPE_ANNI = 2;
	public static final int CLICK_TYPE_NUM = 3;
	public static final int CLICK_TYPE_LOC = 4;
	public static final int CLICK_TYPE_LONG_TEXT = 5;
	public static final int CLICK_TYPE_HOMETOWN = 6;
	public static final int CLICK_TYPE_BUSINESS_CARD_ACCOUNT = 7;
	public static final int CLICK_TYPE_STARRATING = 8;
	public static final int CLICK_TYPE_ENUM_PICKER = 9;
	public static final int CLICK_TYPE_ENUM_SELECTOR = 10;
	public static final int CLICK_TYPE_DIALECT_TEXT = 11;
	public static final int CLICK_TYPE_VERTICAL_TEXT = 12;
	public static final int CLICK_TYPE_STAMP_TEXT = 13;
	public static final int CLICK_TYPE_TIME_ENUM_PICKER = 14;
	public static final int CLICK_TYPE_FOOD_MOOD_VERTICAL_TEXT = 15;
	public static final int CLICK_TYPE_STAMP_LONG_TEXT = 16;
	public static final int CLICK_TYPE_STAMP_SHORT_TEXT = 17;
	public static final int CLICK_TYPE_SET_AVATAR = 18;
	public static final int CLICK_TYPE_LYRICS_TEXT = 19;
	public static final int CLICK_TYPE_ACCOUNT_NICK_NAME = 20;
	public static final int CLICK_TYPE_ACCOUNT = 21;
	public static final int CLICK_TYPE_WEIBO = 22;

	public static final String WATERMARK_XML_TEXTTYPE_TEXT = "text";
	public static final String WATERMARK_XML_TEXTTYPE_NUMBER = "number";
	public static final String WATERMARK_XML_TEXTTYPE_LOCATION = "location";
	public static final String WATERMARK_XML_TEXTTYPE_HOMETOWN = "hometown";
	/**
	 * Unlike the other text-type values, this one starts with a capital letter; String.equals is
	 * case-sensitive, so "accountLogin" would not match it.
	 */
	public static final String WATERMARK_XML_TEXTTYPE_BUSINESS_CARD_ACCOUNT = "AccountLogin";
	/**
	 * These three values share the prefix "accountTag", followed by Account, NickName or Weibo.
	 */
	public static final String WATERMARK_XML_TEXTTYPE_ACCOUNT = "accountTagAccount";
	public static final String WATERMARK_XML_TEXTTYPE_NICK_NAME = "accountTagNickName";
	public static final String WATERMARK_XML_TEXTTYPE_WEIBO = "accountTagWeibo";
	public static final String WATERMARK_XML_TEXTTYPE_CIRCLE_LABEL = "circleLabel";
	public static final String WATERMARK_XML_TEXTTYPE_MOVABLE_LABEL = "movableLabel";
	public static final String WATERMARK_XML_TEXTTYPE_SPEED_PLATE_LABEL = "speedPlateLabel";

	/**
	 * "timeEnumpicker" has a capital E, so a case-sensitive contains("enumpicker") is false for
	 * it; only an exact or case-insensitive comparison finds it.
	 */
	public static final String WATERMARK_XML_TYPE_ENUM_PICKER = "enumpicker";
	public static final String WATERMARK_XML_TYPE_ENUM_SELECTOR = "enumselector";
	public static final String WATERMARK_XML_TYPE_TIME_ENUM_PICKER = "timeEnumpicker";
	/**
	 * Both starrating fields hold the same string, so either name matches the same text.
	 */
	public static final String WATERMARK_XML_TYPE_STARRATING = "starrating";
	public static final String WATERMARK_XML_KEY_TYPE_STARRATING = "starrating";
	public static final String WATERMARK_XML_TEXTTYPE_LONG_TEXT = "longText";
	/**
	 * Holds the same "fangyan" value as XMLTagDialect.
	 */
	public static final String WATERMARK_XML_TEXTTYPE_DIALECT_TEXT = "fangyan";
	public static final String WATERMARK_XML_TEXTTYPE_VERTICAL_TEXT = "verticalText";
	public static final String WATERMARK_XML_TEXTTYPE_STAMP_TEXT = "stamptext";
	public static final String WATERMARK_XML_TEXTTYPE_FOOD_MOOD_VERTICAL_TEXT = "foodMoodVerticalText";
	public static final String WATERMARK_XML_TEXTTYPE_STAMP_LONG_TEXT = "stampLongText";
	public static final String WATERMARK_XML_TEXTTYPE_STAMP_SHORT_TEXT = "stampShortText";
	public static final String WATERMARK_XML_TYPE_AVATAR = "avatar";
	public static final String WATERMARK_XML_TEXTTYPE_LYRICS_TEXT = "lyric";

	/**
	 * "memorialDayEvent" and the four baby memorial keys further down all start with
	 * "memorialDay", so a startsWith check on this value also accepts them.
	 */
	public static final String WATERMARK_XML_TEXTTYPE_MEMORIALDAY = "memorialDay";
	public static final String WATERMARK_SET_DATE_KEY = "memorialDayEvent";
	public static final String WATERMARK_XML_TEXTTYPE_LUNAR_CALENDAR_TEXT = "lunarCalendarText";

	/**
	 * These two values are distinct from XMLTagAltitudeRuler ("gps.altitudeRulerType") and
	 * XMLTagTime ("time"), so equality checks keep them apart.
	 */
	public static final String XMLTag_ALTITUDE_CLOCK_SID_KEY = "altitudeRuler";// 海拔尺子用到的sid
	public static final String XMLTag_TIME_CLOCK_SID_KEY = "timeClock";// 时间尺子用到的sid

	// 字体属性名称
	public static final String XMLTag_item_fontsize = "size";
	/**
	 * Every key here and below that starts with "a_", such as a_size, a_top, a_width and a_x, is
	 * the plain key with "a_" in front. The two a_watermark version keys have no plain counterpart
	 * in the class.
	 */
	public static final String XMLTag_item_Android_fontsize = "a_size";
	/**
	 * "max_size" and "min_size" differ from XMLTag_min_font_size ("minimumfontsize"), so the two
	 * spellings are separate keys.
	 */
	public static final String XMLTag_item_max_fontsize = "max_size";
	public static final String XMLTag_item_min_fontsize = "min_size";
	public static final String XMLTag_item_fontname = "fontname";
	public static final String XMLTag_item_text_placeholderimage = "placeholderimage";
	public static final String XMLTag_item_text_line_space = "lineSpace";
	public static final String XMLTag_item_text_replaceSymbol = "replaceSymbol";
	/**
	 * The stroke group has Enable, Color and Offset keys, and the shadow blur group adds Radius.
	 * These field names begin with XMLTAG in capitals, and Java names are case-sensitive, so a
	 * search for XMLTag_ misses them.
	 */
	public static final String XMLTAG_item_text_lineStrokeEnable = "lineStrokeEnable";
	public static final String XMLTAG_item_text_lineStrokeColor = "lineStrokeColor";
	public static final String XMLTAG_item_text_lineStrokeOffset = "lineStrokeOffset";
	public static final String XMLTAG_item_text_shadowBlurEnable = "shadowBlurEnable";
	public static final String XMLTAG_item_text_shadowBlurColor = "shadowBlurColor";
	public static final String XMLTAG_item_text_shadowBlurOffset = "shadowBlurOffset";
	public static final String XMLTAG_item_text_shadowBlurRadius = "shadowBlurRadius";
	/**
	 * "angle" is also held by XMLTag_attr_angle. "angleLand" is the same key with "Land" appended,
	 * the pattern also used by marginLand, originLand, sizeLand, visibleInsetLand and
	 * filenameLand.
	 */
	public static final String XMLTAG_item_text_rotateAngle = "angle";
	public static final String XMLTAG_item_text_rotateAngleLand = "angleLand";

	/**
	 * document文档字体
	 */
	public static final String XMLTag_documentfont = "documentfont";
	/**
	 * "bundlefont" and XMLTag_documentfont's "documentfont" share only the "font" ending, so they
	 * never compare equal.
	 */
	public static final String XMLTag_bundlefont = "bundlefont";

	// 与背景相对关系
	public static final String XMLTag_interval = "interval";
	/**
	 * Apart from "center", these interval values repeat those of XMLTag_top and its siblings;
	 * "center" is also held by XMLTag_yoriginCenter and XMLTag_alignCenter.
	 */
	public static final String XMLTag_interval_Top = "top";
	public static final String XMLTag_interval_Bottom = "bottom";
	public static final String XMLTag_interval_Left = "left";
	public static final String XMLTag_interval_Right = "right";
	public static final String XMLTag_interval_Center = "center";
	public static final String XMLTag_relative = "relative";
	/**
	 * "width" and "height" are also the values of XMLTag_attr_imagearray_item_width and
	 * XMLTag_attr_imagearray_item_height. The a_width and a_height forms are separate keys.
	 */
	public static final String XMLTag_item_width = "width";
	public static final String XMLTag_item_height = "height";
	// 与背景相对关系end

	public static final String XMLTag_min_font_size = "minimumfontsize";

	// 文字：字体
	public static final String XMLTag_item_color_red = "red";
	/**
	 * The four colour component names are repeated by XMLTag_item_param_color_r, _g, _b and _a.
	 * Those are declared in r, b, g, a order, but each holds the value its letter names.
	 */
	public static final String XMLTag_item_color_green = "green";
	public static final String XMLTag_item_color_blue = "blue";
	public static final String XMLTag_item_color_alpha = "alpha";
	/**
	 * Same "type" string as XMLTag_item_type.
	 */
	public static final String XMLTag_item_texttype = "type";
	public static final String XMLTag_item_changefontenable = "changefontenable";
	/**
	 * XMLTag_item_textcolor's "textcolor" ends with "color", so an endsWith("color") check accepts
	 * both keys.
	 */
	public static final String XMLTag_item_name_color = "color";
	/**
	 * "marginLand" is "margin" with "Land" appended, following the Land suffix pattern.
	 */
	public static final String XMLTag_item_margin = "margin";
	public static final String XMLTag_item_marginLand = "marginLand";
	/**
	 * Each value is "a_" in front of the matching side name held by XMLTag_top, XMLTag_right,
	 * XMLTag_bottom and XMLTag_left.
	 */
	public static final String XMLTag_item_android_marginTop = "a_top";
	public static final String XMLTag_item_android_marginRight = "a_right";
	public static final String XMLTag_item_android_marginBottom = "a_bottom";
	public static final String XMLTag_item_android_marginLeft = "a_left";
	/**
	 * "align" is also the value of XMLTag_item_layout_align.
	 */
	public static final String XMLTag_item_align = "align";
	/**
	 * The three position values that follow are "top", "center" and "bottom", the same strings
	 * used by the interval and side keys.
	 */
	public static final String XMLTag_item_yorigin = "yorigin";
	public static final String XMLTag_yoriginTop = "top";
	public static final String XMLTag_yoriginCenter = "center";
	public static final String XMLTag_yoriginBottom = "bottom";
	public static final String XMLTag_item_android_height = "a_height";
	public static final String XMLTag_item_android_width = "a_width";
	/**
	 * "centerPoint" and "circleRadius" differ from the bare "center", "x" and "y" values, so
	 * equality checks keep them apart.
	 */
	public static final String XMLTag_item_center_point = "centerPoint";
	public static final String XMLTag_item_center_radius = "circleRadius";
	// 文字上限
	public static final String XMLTag_item_textmaxlen = "maxlen";
	/**
	 * "languageMaxlen" has a capital M, so a case-sensitive endsWith("maxlen") accepts
	 * XMLTag_item_textmaxlen's value but not this one.
	 */
	public static final String XMLTag_item_textsubmaxlen = "languageMaxlen";
	public final static String XMLTag_item_textnumberoflines = "numberoflines";
	public final static String XMLTag_item_textbuttonoutset = "buttonoutset";
	/**
	 * "textcolor" is also held by XMLTag_attr_textColor.
	 */
	public final static String XMLTag_item_textcolor = "textcolor";
	public final static String XMLTag_item_textshadowcolor = "shadowcolor";
	public final static String XMLTag_item_textshadowoffset = "shadowoffset";
	/**
	 * "x" and "y" are shared with XMLTag_item_point_x and _y and with
	 * XMLTag_attr_imagearray_item_x and _y, giving six fields over two strings.
	 */
	public final static String XMLTag_item_textshadowx = "x";
	public final static String XMLTag_item_textshadowy = "y";
	/**
	 * "specialfont" is also the value of XMLTag_specialfont, and "specialfonttype" starts with it.
	 */
	public final static String XMLTag_item_specialfont = "specialfont";
	public final static String XMLTag_item_specialfonttype = "specialfonttype";
	public final static String XMLTag_numberofcharperline = "numberofcharperline";
	public final static String XMLTag_item_bundle_path = "bundlePath";
	public final static String XMLTag_item_enterBackgroundSave = "enterBackgroundSave";
	public final static String XMLTag_item_visibility = "visibility";
	/**
	 * These three values are spelled like the EXIF tag names, capitals included, so a
	 * case-sensitive String.equals needs that exact casing.
	 */
	public final static String XMLTag_exif_ISOSpeedRatings = "ISOSpeedRatings";
	public final static String XMLTag_exif_shutterSpeed = "ShutterSpeedValue";
	public final static String XMLTag_exif_FNumber = "FNumber";

	public final static String XMLTag_prefix_real = "real";
	/**
	 * "datasource" is also held by XMLTag_item_param_data_values.
	 */
	public final static String XMLTag_item_datasource = "datasource";
	public final static String XMLTag_item_bold = "bold";
	public final static String XMLTag_item_italic = "italic";
	public final static String XMLTag_item_keyname = "keyname";
	public final static String XMLTag_item_id = "id";
	public final static String XMLTag_item_basePosition = "basePosition";
	public final static String XMLTag_item_objectType = "objectType";
	public final static String XMLTag_item_randomTextID = "randomTextID";
	public final static String XMLTag_item_renderPriority = "renderPriority";

	/**
	 * "offset_x" and "offset_y" differ from the bare "x" and "y" keys and from "shadowoffset".
	 */
	public final static String XMLTag_offset_x = "offset_x";
	public final static String XMLTag_offset_y = "offset_y";
	/**
	 * "frame" is also the value of XMLTag_frame_item_image_key, and the "size" of
	 * XMLTag_frame_size equals XMLTag_item_fontsize.
	 */
	public final static String XMLTag_frame = "frame";
	public final static String XMLTag_imageArray = "imageArray";
	public final static String XMLTag_frame_origin = "origin";
	public final static String XMLTag_frame_originLand = "originLand";
	public final static String XMLTag_frame_size = "size";
	public final static String XMLTag_frame_sizeLand = "sizeLand";
	public final static String XMLTag_frame_item_image_key = "frame";
	/**
	 * "moveType" differs from XMLTag_item_move_type, whose value is only "type".
	 */
	public final static String XMLTag_move_movetype = "moveType";
	public final static String XMLTag_move_visibleInset = "visibleInset";
	public final static String XMLTag_move_visibleInsetLand = "visibleInsetLand";
	public final static String XMLTag_item_point_x = "x";
	public final static String XMLTag_item_point_y = "y";
	public final static String XMLTag_item_move_type = "type";
	/**
	 * "a_x" and "a_y" are "a_" in front of XMLTag_item_point_x and XMLTag_item_point_y.
	 */
	public final static String XMLTag_item_point_android_x = "a_x";
	public final static String XMLTag_item_point_android_y = "a_y";
	public final static String XMLTag_item_relative_type = "type";
	public final static String XMLTag_item_relative_item = "item";
	/**
	 * XMLTag_item_param_filenameLand and XMLTAG_item_param_filenameLand have names that differ
	 * only in letter case, and both hold "filenameLand".
	 */
	public static final String XMLTag_item_param_filename = "filename";
	public static final String XMLTag_item_param_filenameLand = "filenameLand";
	public static final String XMLTAG_item_param_filenameLand = "filenameLand";
	public static final String XMLTag_text = "text";
	/**
	 * "title" is also the value of XMLTag_attr_title.
	 */
	public static final String XMLTag_item_param_title = "title";
	public final static String XMLTag_item_param_default_id = "defaultid";
	public final static String XMLTag_item_param_data_values = "datasource";
	public final static String XMLTag_item_param_color_r = "red";
	public final static String XMLTag_item_param_color_b = "blue";
	public final static String XMLTag_item_param_color_g = "green";
	public final static String XMLTag_item_param_color_a = "alpha";
	/**
	 * XMLTagWeekMonthDayYear's value "week,MMM_dd,yyyy" is this value with "week," in front.
	 */
	public static final String XMLTAG_MONTH_DAY_YEAR = "MMM_dd,yyyy"; // month
																// day year
																// format
	public static final String XMLTAG_TEMPERATURE_UNIT = "temperatureUnit"; // watermark.xml
																		// 温度单位字段
	public static final String XMLTagSpeedGPSStatus = "gps.status"; // GPS状态
	/**
	 * "speedDirection" shares only its "speed" start with XMLTag_speed_key ("speedString") and
	 * XMLTag_speed_plate_key ("speedPlate").
	 */
	public static final String XMLTagSpeedDirection = "speedDirection"; // 速度方向
	public static final String XMLTAG_item_key_defaulttext = "defaulttext";
	public static final String XMLTag_item_key_textvalue = "textvalue";

	/**
	 * "time12" and XMLTag_TIME_CLOCK_SID_KEY's "timeClock" both start with "time", so a
	 * startsWith("time") check accepts all three.
	 */
	public static final String XMLTagDate = "date";
	public static final String XMLTagPointDate = "pointDate";
	public static final String XMLTagTime = "time";

	public static final String XMLTagTime12 = "time12";
	public static final String XMLTagDateCN = "dateCN";

	public static final String XMLTagMonth = "month";
	/**
	 * "month.day" contains a dot, as do the seconds keys "second.sec0" and "second.sec1".
	 */
	public static final String XMLTagMonthDay = "month.day";
	public static final String XMLTag_hour = "hour";
	/**
	 * The clock digit keys are a unit name plus a digit index: year0 to year3 give four year
	 * digits, and month, day, hour and min give two each. The seconds keys carry the "second."
	 * prefix instead.
	 */
	public static final String XMLTagTimeClockYear0 = "year0";
	public static final String XMLTagTimeClockYear1 = "year1";
	public static final String XMLTagTimeClockYear2 = "year2";
	public static final String XMLTagTimeClockYear3 = "year3";
	public static final String XMLTagTimeClockMonth0 = "month0";
	public static final String XMLTagTimeClockMonth1 = "month1";
	public static final String XMLTagTimeClockDay0 = "day0";
	public static final String XMLTagTimeClockDay1 = "day1";
	public static final String XMLTagTimeClockHour0 = "hour0";
	public static final String XMLTagTimeClockHour1 = "hour1";
	public static final String XMLTagTimeClockMin0 = "min0";
	public static final String XMLTagTimeClockMin1 = "min1";
	public static final String XMLTagTimeClockSec0 = "second.sec0";
	public static final String XMLTagTimeClockSec1 = "second.sec1";
	/**
	 * XMLTagHometownDistance is XMLTagHometown's value plus "Distance", and XMLTagLoveDistance is
	 * XMLTagDistanceLove's value plus "Distance". All four start with "longDistance".
	 */
	public static final String XMLTagHometown = "longDistanceCity";
	public static final String XMLTagHometownDistance = "longDistanceCityDistance";
	public static final String XMLTagLoveDistance = "longDistanceLoveCityDistance";
	public static final String XMLTagDistanceLove = "longDistanceLoveCity";
	/**
	 * This value and XMLTagDaylife end in an underscore, as do the two weatherSignal default-name
	 * values below, unlike the other values in this block.
	 */
	public static final String XMLTagBreakFirst = "breakfastDinner_";
	public static final String XMLTagFoodCommentStar = "foodComment";
	public static final String XMLTagDaylife = "dayLife_";
	public static final String XMLTagWeek = "week";
	/**
	 * "monthString" starts with XMLTagMonth's "month", as do "month.day", "month0" and "month1".
	 */
	public static final String XMLTagWeekMonthString = "monthString";
	public static final String XMLTagWeekNumber = "weekNumber";
	public static final String XMLTagWeekMonthDayYear = "week,MMM_dd,yyyy";
	public static final String XMLTagTimeDayLifeYear = "year";
	/**
	 * "weather" starts "weatherText", "weatherIcon", "weatherTemperature", "weatherWeekString",
	 * "weatherWeekDefaultStringIndex" and the weatherSentence and weatherSignal keys, so a
	 * startsWith("weather") check accepts all of them.
	 */
	public static final String XMLTagWeatherIcon = "weather";
	public static final String XMLTagRealTimetemperature = "temperature";
	public static final String XMLTagWeatherText = "weatherText";
	public static final String XMLTagWindDirection = "windDirection";
	public static final String XMLTagWindPower = "windPower";
	/**
	 * "temperatureHigh" and "temperatureLow" start with XMLTagRealTimetemperature's "temperature",
	 * as do "temperatureLogic" and "temperatureUnit".
	 */
	public static final String XMLTagHighTemperature = "temperatureHigh";
	public static final String XMLTagLowTemperature = "temperatureLow";
	public static final String XMLTagWeatherSignalLevel = "weatherSentenceSignalLevel";
	/**
	 * Unlike the other signal keys, this value ends in the digit 0.
	 */
	public static final String XMLTagWeatherSignalLevelForBgWhite = "bigWhiteBGSignalLevel0";
	public static final String XMLTagWeatherSignalType = "weatherSentenceSignalType";
	public static final String XMLTagWeatherSignalTypeDefaultName = "weatherSignalType_";
	public static final String XMLTagWeatherSignalLevelDefaultName = "weatherSignalLevel_";
	public static final String XMLTagPoiType = "poiType";
	public static final String XMLTagPlaceOrCity = "placeOrCity";
	public static final String XMLTagDeviceInfo = "phone";
	public static final String XMLTagTimetemperatureLogic = "temperatureLogic";
	public static final String XMLTagSunrise = "sunrise";
	public static final String XMLTagSunset = "sunset";
	public static final String XMLTagGeiLi = "geili";
	/**
	 * Same value as WATERMARK_XML_TEXTTYPE_DIALECT_TEXT.
	 */
	public static final String XMLTagDialect = "fangyan";
	/**
	 * "jieqiText" starts with XMLTagLunarTerm's value "jieqi", and "lunarCalendar" starts
	 * WATERMARK_XML_TEXTTYPE_LUNAR_CALENDAR_TEXT's "lunarCalendarText".
	 */
	public static final String XMLTagLunarWords = "jieqiText";
	public static final String XMLTagLunarCalendar = "lunarCalendar";
	public static final String XMLTagSMSMood = "SMSBubble";
	public static final String XMLTagMoodRibbon = "moodRibbon";
	/**
	 * "momentEN" is "moment" with "EN" appended, so a startsWith("moment") check accepts both.
	 */
	public static final String XMLTagMoment = "moment";
	public static final String XMLTagMomentEN = "momentEN";
	/**
	 * "tickingTimetosec" starts with "tickingTime", and "tickingDate" shares only the "ticking"
	 * start.
	 */
	public static final String XMLTagUpdateTypeTicking = "tickingTime"; // updateType="tickingTime"
	public static final String XMLTagExifInfoTickingDate = "tickingDate";
	public static final String XMLTagExifInfoTickingTimetosec = "tickingTimetosec";
	/**
	 * Four of these six values start with "dynamicFullScreen". Two, this one and
	 * "dynamicFaceExpression", start with "dynamicFace", so a startsWith("dynamicFace") check
	 * accepts two of them and a startsWith("dynamicFullScreen") check accepts four.
	 */
	public static final String XMLTagUpdateTypeDynamicFace = "dynamicFace";
	public static final String XMLTagUpdateTypeDynamicFullScreen = "dynamicFullScreen";
	public static final String XMLTagUpdateTypeDynamicFullScreenHappy = "dynamicFullScreenHappy";
	public static final String XMLTagUpdateTypeDynamicFullScreenCharm = "dynamicFullScreenCharm";
	public static final String XMLTagUpdateTypeDynamicFullScreenTag = "dynamicFullScreenTag";
	public static final String XMLTagUpdateTypeDynamicFaceExpression = "dynamicFaceExpression";

	public static final String XMLTagBigCalendarHeart = "bigCalendar_redHeart";
	/**
	 * Each of these four keys is a prefix such as "memorialDayYear" followed by
	 * XMLTag_Sid_babyMemorial's value, "babymemorialDay". The logic key uses "memorialDayIsBrith"
	 * as its prefix, spelled as it stands.
	 */
	public static final String XMLTagBabyMemorialLogicKey = "memorialDayIsBrithbabymemorialDay";
	public static final String XMLTagBabyMemorialYear = "memorialDayYearbabymemorialDay"; // logic
																						// year
	public static final String XMLTagBabyMemorialMonth = "memorialDayMonthbabymemorialDay"; // logic
																							// month
	public static final String XMLTagBabyMemorialDay = "memorialDayDaybabymemorialDay"; // logic
																						// day
	public static final String XMLTag_Sid_babyMemorial = "babymemorialDay"; // sid

	/**
	 * "logic" and "default" sit apart from the logic attribute names "key", "case" and "value"
	 * declared further down.
	 */
	public static final String XMLTag_logic = "logic";
	public static final String XMLTag_logic_default_name = "default";
	/**
	 * A case-sensitive contains("latitude") matches "latitude" and "latitudePosition" but not
	 * "formatedLatitude", whose L is capital; the longitude keys behave the same way.
	 */
	public static final String XMLTag_latitude = "latitude";
	public static final String XMLTag_longitude = "longitude";
	public static final String XMLTag_latitudePosition = "latitudePosition";
	public static final String XMLTag_longitudePosition = "longitudePosition";
	public static final String XMLTag_formatedLatitude = "formatedLatitude";
	public static final String XMLTag_formatedLongitude = "formatedLongitude";
	public static final String XMLTag_propertyText = "propertyText";
	/**
	 * "background" is also the value of XMLTag_relation_include and XML_TAG_DATASOURCE_BG_PATH.
	 */
	public static final String XMLTag_background = "background";
	public static final String XMLTag_attributeList = "attributeList";
	public static final String XMLTag_item_font = "font";
	public static final String XMLTag_item_logicKey = "logicKey"; // 存放关联letter的key
	public static final String XMLTag_layout = "layout";
	public static final String XMLTag_lunarCal_lunarDate = "lunarDate"; // 阴历
	public static final String XMLTag_lunarCal_day = "day"; // 阴历日期

	// Layout
	public static final String XMLTag_item_layout_align = "align"; // 位置，字体和背景的相对位置，相对于起点来说
	/**
	 * "topleft", "topright" and "bottomright" are lower-case joined words, and the class holds no
	 * "bottomleft" value.
	 */
	public static final String XMLTag_relation_topleft = "topleft";
	public static final String XMLTag_relation_topright = "topright";
	public static final String XMLTag_relation_bottomright = "bottomright";
	public static final String XMLTag_relation_include = "background";

	// 属性值
	public static final String XMLTag_logic_key_name = "key"; // LOGIC的key
																// key是透传过来的名字
	public static final String XMLTag_logic_case_name = "case"; // LOGIC的value数据来源
	public static final String XMLTag_logic_value_name = "value"; // 透传过来的值
	public static final String XMLTag_logic_default_value = ""; // 默认值
	/**
	 * XMLTag_logic_fenbei_five's "dbfive" starts with this "db" key, so a startsWith("db") check
	 * accepts both.
	 */
	public static final String XMLTag_fenbei_key = "db"; // 分贝key
	/**
	 * "speed_icon" uses an underscore, while "speedString" and "speedPlate" use camel case.
	 */
	public static final String XMLTag_speed_key = "speedString"; // 速度key
	public static final String XMLTag_speed_icon_key = "speed_icon"; // 速度图标
	public static final String XMLTag_speed_plate_key = "speedPlate";
	/**
	 * "lyricString" and "lyricTitle" both start with WATERMARK_XML_TEXTTYPE_LYRICS_TEXT's value
	 * "lyric" but do not equal it.
	 */
	public static final String XMLTag_lyrics_key = "lyricString";
	public static final String XMLTag_lyrics_title_key = "lyricTitle";
	public static final String XMLTag_logic_fenbei_five = "dbfive"; // 分贝5组
	public static final String XMLTag_logic_direction = "eight_square"; // 8方位
	/**
	 * "sunrise_IconDayAndNight" starts with XMLTag_sunrise_icon_key's "sunrise_Icon", which in
	 * turn starts with XMLTagSunrise's "sunrise".
	 */
	public static final String XMLTag_logic_sunrize = "sunrise_IconDayAndNight";
	/**
	 * "gps.album.status" and "decibel.album.status" share the ".album.status" ending.
	 */
	public static final String XMLTagGPSAlbumStatus = "gps.album.status";
	public static final String XMLTagAltitude = "altitude";
	/**
	 * "gps." ends with a dot and starts "gps.status", "gps.album.status", "gps.altitudeRulerType"
	 * and "gps.altitudeValue", so a startsWith check on it accepts those four.
	 */
	public static final String XMLTag_altitude_key = "gps.";
	public static final String XMLTagDecibelAlbumStatus = "decibel.album.status";
	public static final String XMLTagAltitudeRuler = "gps.altitudeRulerType";
	public static final String XMLTagAltitudeValue = "gps.altitudeValue";
	public static final String XMLTagDecibelIcon = "decibelIcon";
	public static final String XMLMoodIconPNG = "moodIcon"; // mood图片
	/**
	 * Apart from "features0", whose index is part of the value, these face keys are plain words.
	 */
	public static final String XMLTag_faceTag_character_key = "character";
	public static final String XMLTag_faceTag_looks_key = "looks";
	public static final String XMLTag_faceTag_impression_key = "mainImpression";
	public static final String XMLTag_faceTag_faceTagSign_key = "faceTagSign";
	public static final String XMLTag_faceTag_features0_key = "features0";

	public static final String XMLTag_faceTag_logic_faceInfoCount = "faceInfoCount";
	public static final String XMLTag_faceTag_logic_impressionColor = "impressionColor";

	public static final String XMLTagLunarTerm = "jieqi";
	public static final String XMLTagPM2_P_5 = "pm2.5";
	public static final String XMLTag_sunrise_icon_key = "sunrise_Icon";

	public static final String XMLTagCountry = "country";
	/**
	 * "notBirth" and "overBirth" end with a capital "Birth", so a case-sensitive endsWith("birth")
	 * accepts only XMLTagLogicBirth_Birth's value.
	 */
	public static final String XMLTagLogicBirth_NoBirth = "notBirth"; // 没生日
	public static final String XMLTagLogicBirth_Birth = "birth"; // 生日
	public static final String XMLTagLogicBirth_Overbirth = "overBirth"; // 过生日
	public static final String XMLTagWeatherForecastIcon = "weatherIcon"; // 多日天气预报的天气图标
	public static final String XMLTagWeatherForecastTemperature = "weatherTemperature"; // 多日天气预报的温度
	public static final String XMLTagWeatherForecastText = "weatherWeekString"; // 多日天气预报的天气描述
	public static final String weatherWeekDefaultStringIndex = "weatherWeekDefaultStringIndex";
	public static final String XMLTagOnTheWay = "onTheWay"; // 一触即发的常用语
	public static final String XMLTagLikeHate = "likeHate"; // 水印吐槽的导流

	// 水印标识，用于工具，以xml里面的属性名、属性值、logic的key作为xml的id来区分不是同一水印里面的信息
	public static final String XMLTag_attr_watermarkCoreVersion = "a_watermarkCoreVersion";
	public static final String XMLTag_attr_watermarkIDVersion = "a_watermarkIDVersion";

	/**
	 * "onlineRequest" and "onlineURL" share the "online" start, with URL in capitals.
	 */
	public static final String XMLTag_attr_onlineRequest = "onlineRequest";
	public static final String XMLTag_attr_onlineURL = "onlineURL";
	public static final String XMLTag_attr_v_onlineUrl_get_wm_e_info = "jce://requestWmElementInfoByParams";

	// 背景属性，用于存储信息
	/**
	 * 层级通知属性
	 */
	public static final String XMLTag_attr_updateType = "updateType";
	/**
	 * 锁屏界面最大显示水印个数
	 */
	public static final String XMLTag_attr_maxFaceNum = "maxFaceNum";
	/**
	 * 人脸数量标签
	 */
	public static final String XMLTag_face_count = "faceCount";
	/**
	 * 人脸属性锁屏状动态图像标签
	 */
	public static final String XMLTag_face_dynamic_image = "faceDynamicImage";
	/**
	 * 人脸属性锁屏词性标签
	 */
	public static final String XMLTag_face_level_string = "faceLevelString";
	/**
	 * 人脸属性锁屏图片标签
	 */
	public static final String XMLTag_face_level_image = "faceLevelImage";
	/**
	 * 人脸词性值标签
	 */
	public static final String XMLTag_face_level_value = "faceLevelValue";

	/**
	 * 人脸属性锁屏标签
	 */
	public static final String XMLTag_face_twin_string = "faceTwinString";
	/**
	 * 人脸属性锁屏图片标签
	 */
	public static final String XMLTag_face_twin_image = "faceTwinImage";
	/**
	 * 人脸属性锁屏标签
	 */
	public static final String XMLTag_face_twin_value = "faceTwinValueOperating";

	/**
	 * 人脸属性锁屏词性标签
	 */
	public static final String XMLTag_face_poem_string = "facePoemString";
	/**
	 * 人脸属性锁屏图片标签
	 */
	public static final String XMLTag_face_poem_image = "facePoemImage";

	/**
	 * 人脸属性锁屏快乐度词性标签
	 */
	public static final String XMLTag_face_happy_string = "faceHappyString";

	/**
	 * 快乐度为 0 数字
	 */
	public static final String XMLTag_face_happy_digit0 = "faceHappyValue0";
	/**
	 * 快乐度为 1 数字
	 */
	public static final String XMLTag_face_happy_digit1 = "faceHappyValue1";
	/**
	 * 快乐度为 2 数字
	 */
	public static final String XMLTag_face_happy_digit2 = "faceHappyValue2";

	/**
	 * 无人脸情形
	 */
	public static final String XMLTag_face_happy_nodigit = "faceHappyValue-1";

	/**
	 * 情侣标签相关属性，保存在水印里
	 */
	public static final String XMLTag_faceArray = "faceArray";

	/**
	 * Several of these names repeat earlier values: "text" as XMLTag_text, "image" as
	 * XMLTag_image, "id" as XMLTag_item_id, "angle" as XMLTAG_item_text_rotateAngle, "location" as
	 * WATERMARK_XML_TEXTTYPE_LOCATION, and "textcolor" as XMLTag_item_textcolor.
	 */
	public static final String XMLTag_attr_text = "text";
	public static final String XMLTag_attr_title = "title";
	public static final String XMLTag_attr_image = "image";
	public static final String XMLTag_attr_path = "path";
	public static final String XMLTag_attr_backgroundImage = "backgroundImage";
	public static final String XMLTag_attr_parameter = "parameter";
	public static final String XMLTag_attr_textColor = "textcolor";
	public static final String XMLTag_attr_id = "id";
	public static final String XMLTag_attr_textInset = "textInset";
	/**
	 * The image-array x, y, width and height keys hold the bare words, matching
	 * XMLTag_item_point_x and _y and XMLTag_item_width and _height.
	 */
	public static final String XMLTag_attr_imagearray_item_x = "x";
	public static final String XMLTag_attr_imagearray_item_y = "y";
	public static final String XMLTag_attr_imagearray_item_width = "width";
	public static final String XMLTag_attr_imagearray_item_height = "height";
	public static final String XMLTag_attr_randomText = "randomText";
	public static final String XMLTag_attr_snapPosition = "snapPosition";
	public static final String XMLTag_attr_headSymbol = "headSymbol";
	public static final String XMLTag_attr_endSymbol = "endSymbol";
	public static final String XMLTag_attr_length = "length";
	public static final String XMLTag_attr_angle = "angle";
	public static final String XMLTag_attr_dstWidth = "dstWidth";
	public static final String XMLTag_attr_dstHeight = "dstHeight";
	public static final String XMLTag_attr_locationType = "locationType";
	public static final String XMLTag_attr_location = "location";
	public static final String XMLTag_attr_shareTopic = "shareTopic";
	/**
	 * "rangeWeek", "rangeMonth" and "rangeHour" share the "range" start.
	 */
	public static final String XMLTag_attr_rangeWeek = "rangeWeek";
	public static final String XMLTag_attr_rangeMonth = "rangeMonth";
	public static final String XMLTag_attr_rangeHour = "rangeHour";
	public static final String XMLTag_attr_random_people_tags = "randomPeopleTags";

	// profile
	public static final String XMLTag_profile_avatar = "profileAvatar"; // 头像
	/**
	 * Every profile key starts with "profile", and "profileAvatarCircle" starts with
	 * "profileAvatar", so a startsWith check on the avatar key accepts both.
	 */
	public static final String XMLTag_profile_avatar_circle = "profileAvatarCircle"; // 圆形头像
	public static final String XMLTag_profile_qq = "profileQQ";
	public static final String XMLTag_profile_telephone = "profileTelephone";
	public static final String XMLTag_profile_weixin = "profileWeixin";
	public static final String XMLTag_profile_signature = "profileSignature";
	public static final String XMLTag_profile_company = "profileCompany";
	public static final String XMLTag_profile_school = "profileSchool";

	// 图片
	public static final String XMLTag_image = "image";

	// account
	public static final String XMLTag_account_icon = "AccountTypeIcon";
	/**
	 * The account and weibo values come in Icon and String pairs, while the nickname has only a
	 * String value; all five start with a capital letter.
	 */
	public static final String XMLTag_nickname_string = "NickNameString";
	public static final String XMLTag_account_string = "AccountTypeString";
	public static final String XMLTag_weibo_icon = "WeiboTypeIcon";
	public static final String XMLTag_weibo_string = "WeiboTypeString";

	/**
	 * "GPSStatus" differs from XMLTagSpeedGPSStatus's "gps.status" in both letter case and the
	 * dot.
	 */
	public static final String XMLTagGPSStatus = "GPSStatus";
	public static final String XMLTag_Recommand_text = "recommandtext";
	/**
	 * 多文字换行符号
	 */
	public final static String XMLTag_item_text_array = "textArray";
	/**
	 * "textAttr" differs from XMLTag_item_text_array's "textArray" only after "text".
	 */
	public final static String XMLTag_textAttr = "textAttr";

	/**
	 * These align values equal XMLTag_left, XMLTag_right and XMLTag_interval_Center.
	 */
	public final static String XMLTag_alignLeft = "left";
	public final static String XMLTag_alignRight = "right";
	public final static String XMLTag_alignCenter = "center";

	/**
	 * Holds "background", as do XMLTag_background and XMLTag_relation_include.
	 */
	public final static String XML_TAG_DATASOURCE_BG_PATH = "background";

	/**
	 * Same value as XMLTag_item_specialfont.
	 */
	public final static String XMLTag_specialfont = "specialfont";
	public final static String XMLTag_ultraviolet = "ultraviolet"; // 紫外线指数
}

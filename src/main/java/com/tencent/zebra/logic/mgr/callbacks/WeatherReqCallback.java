/*
 * Callback pair through which a weather request delivers its result item or reports a failure's
 * type and code.
 */
package com.tencent.zebra.logic.mgr.callbacks;

import com.tencent.zebra.util.data.database.WeatherInfoItem;

/**
 * 获得天气信息的回调接口
 */
public interface WeatherReqCallback {
	void onGetWeatherInfoFail(int errorType,int errorCode);

	void onGetWeatherInfo(WeatherInfoItem item);
}

/*
 * Callback pair through which a location request delivers its result item or reports a failure's
 * type and code.
 */
package com.tencent.zebra.logic.mgr.callbacks;

import com.tencent.zebra.util.data.database.LocationInfoItem;

/**
 * 定位的回调接口
 */
public interface LocationReqCallback {
	void onGetLocationInfoFail(int errorType,int errorCode);
	
	void onGetLocationInfo(LocationInfoItem item);
}

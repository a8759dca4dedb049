/*
 * Collects timing and result records for whitelisted network commands and sends them in batches to
 * a report URL. collectingBegin creates a MMDataModel with the start time, network label, command
 * id and frequency. collectingEnd adds version, device, result code and elapsed time, then appends
 * the record to the in-memory mmDataList. report() sends up to 20 records from the front on a
 * background HttpUtil thread, and the HttpListener callbacks remove the sent records on HTTP 200
 * and clear the reporting flag. MMDataCacheService persists unsent records: the constructor loads
 * the cache and then deletes it, and flush and the success callback write it back.
 */
package com.tencent.zebra.util.report.mmreport;

import android.text.TextUtils;

import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.zebra.util.network.HttpListener;
import com.tencent.zebra.util.network.HttpUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 上报统计信息manager
 */
public class MMReportManager implements HttpListener {
	/**
	 * Upper bound on records per report. Both generators truncate to it, and report() stores the
	 * same bound in reportedCount, so the success callback removes exactly the records that were
	 * sent.
	 */
	private static final int CONST_MAX_REPORT_COUNT = 20;
	/**
	 * Created on the first getInstance call. The constructor is public, so other instances can
	 * exist, and each one loads and deletes the cache when it is created.
	 */
	private static MMReportManager instance;
	/**
	 * Pending records in the order they were collected. report() sends from the front and a
	 * successful response removes from the front, so this order must be kept.
	 */
	private List<MMDataModel> mmDataList; //mmdata list
	// how many records from the front of mmDataList the last report sent
	private int reportedCount;
	// true while a report request is waiting for its response
	private boolean reporting;
	private static final String TAG = "MMReportManager";
	//支持的操作类型
	public static final String FLASH2GET = "net.flash2get";
	public static final String GETCATEGORY = "net.getcategory";
	public static final String GETLIBRARYVER = "net.getlibraryver";
	public static final String GETWATERMARK = "net.getwatermark";
	public static final String GETWATERMARKSCENE = "net.getwatermarkscene";
	public static final String POIFEEDBACK = "net.poifeedback";
	public static final String POIGET = "net.poiget";
	public static final String POISEARCH = "net.poisearch";
	public static final String RECOMMENDGET = "net.recommendget";
	/**
	 * Whitelist checked by isContain. A command id missing here makes collectingBegin return null,
	 * so a new operation needs an entry in this array as well as a constant.
	 */
	public static final String[] OPERATIONS = {
		FLASH2GET,
		GETCATEGORY,
		GETLIBRARYVER,
		GETWATERMARK,
		GETWATERMARKSCENE,
		POIFEEDBACK,
		POIGET,
		POISEARCH,
		RECOMMENDGET
	};
	
	public static MMReportManager getInstance() {
		if (null == instance) {
			instance = new MMReportManager();
		}
		return instance;
	}
	
	public MMReportManager() {
		initMMData();
	}
	
	/**
	 * Moves the persisted records into memory and then deletes the cache, so until saveMMData or
	 * the success callback runs they exist only in memory.
	 */
	private void initMMData() {
		if (null == mmDataList) {
			mmDataList = new ArrayList<MMDataModel>();
		}
		List<MMDataModel> temp = getCachedMMDataList();
		if (null != temp) {
			mmDataList.addAll(temp);
			deleteCachedMMData();
		}
	}
	
	/**
	 * 保存缓存数据，该方法与deleteAllMMData()对应。
	 */
	public void saveMMData() {
		// With no pending records the existing cache is left untouched, not overwritten with an
		// empty list.
		if (0 == mmDataList.size()) { //无数据不进行保存操作
			return;
		}
		MMDataCacheService.saveMMData(mmDataList);
	}
	/**
	 * 删除所有统计数据，包括内存中数据以及缓存的数据，该方法与saveMMData()对应。
	 */
	public void deleteAllMMData() {
		deleteMMData();
		deleteCachedMMData();
	}

	public List<MMDataModel> getMMDataList() {
		return mmDataList;
	}

	/**
	 * Every later report, save and delete call works on the list passed here.
	 */
	public void setMMDataList(List<MMDataModel> mmDataList) {
		this.mmDataList = mmDataList;
	}
	
	public void addMMData(MMDataModel mmData) {
		mmDataList.add(mmData);
	}
	
	public void deleteMMData() {
		if (mmDataList.size() > 0) {
			mmDataList.clear();
		}
	}
	
	/**
	 * Builds form parameters for a batch. Keys whose value is the same in every record are sent
	 * once, taken from the first record; keys whose values differ are listed in "key" and sent
	 * once per record. Returns null for a null list and for a list of one record or none. Example:
	 * three records that differ only in tmcost and stime give eight shared pairs, key="<tmcost
	 * key>,<stime key>", pairs 1_1..3_1 and 1_2..3_2, and count=3.
	 */
	public List<NameValuePair> generateMultipleReportData(List<MMDataModel> mmDatalist) {
		List<NameValuePair> result = null;
		int operationcount;
		if (null == mmDatalist) {
			return result;
		}
		operationcount = mmDatalist.size();
		if (CONST_MAX_REPORT_COUNT < operationcount) { //每次上报限制在20条数据以内
			// subList is a view, so truncating here leaves mmDataList itself unchanged.
			mmDatalist = mmDatalist.subList(0, CONST_MAX_REPORT_COUNT);
			operationcount = CONST_MAX_REPORT_COUNT;
		}
		//判断哪些数据是相同的
		List<String> samevaluekeylist = new ArrayList<String>(10);
		samevaluekeylist.add(MMDataModel.getApnkey());
		samevaluekeylist.add(MMDataModel.getResultcodekey());
		samevaluekeylist.add(MMDataModel.getFrequencykey());
		samevaluekeylist.add(MMDataModel.getReleaseversionkey());
		samevaluekeylist.add(MMDataModel.getAppidkey());
		samevaluekeylist.add(MMDataModel.getSdkversionkey());
		samevaluekeylist.add(MMDataModel.getDevicekey());
		samevaluekeylist.add(MMDataModel.getCommandidkey());
		samevaluekeylist.add(MMDataModel.getTmcostkey());
		samevaluekeylist.add(MMDataModel.getStimekey());
		// A single record produces no result, so this returns null; report() sends a single record
		// through generateSingleReportData instead.
		if (1 < operationcount) {
			List<String> difvaluekeylist = new ArrayList<String>();
			result = new ArrayList<NameValuePair>();
			if (null != mmDatalist || mmDatalist.size() > 0) {
				MMDataModel sampleModel = mmDatalist.get(0);
				// The first pass compares the sample with itself. Once any record differs from the
				// sample on a key, that key joins difvaluekeylist and is not compared again. The
				// list's order follows the checks below, not the records.
				for (int i = 0; i < mmDatalist.size(); i++) {
					MMDataModel operate = mmDatalist.get(i);
					if (!difvaluekeylist.contains(MMDataModel.getApnkey())) {
						if (!MMDataModel.equals(sampleModel.getValue(MMDataModel.getApnkey()), operate.getValue(MMDataModel.getApnkey()))) {
							difvaluekeylist.add(MMDataModel.getApnkey());
						}
					}
					if (!difvaluekeylist.contains(MMDataModel.getResultcodekey())) {
						if (!MMDataModel.equals(sampleModel.getValue(MMDataModel.getResultcodekey()), operate.getValue(MMDataModel.getResultcodekey()))) {
							difvaluekeylist.add(MMDataModel.getResultcodekey());
						}
					}
					if (!difvaluekeylist.contains(MMDataModel.getFrequencykey())) {
						if (!MMDataModel.equals(sampleModel.getValue(MMDataModel.getFrequencykey()), operate.getValue(MMDataModel.getFrequencykey()))) {
							difvaluekeylist.add(MMDataModel.getFrequencykey());
						}
					}
					if (!difvaluekeylist.contains(MMDataModel.getReleaseversionkey())) {
						if (!MMDataModel.equals(sampleModel.getValue(MMDataModel.getReleaseversionkey()), operate.getValue(MMDataModel.getReleaseversionkey()))) {
							difvaluekeylist.add(MMDataModel.getReleaseversionkey());
						}
					}
					if (!difvaluekeylist.contains(MMDataModel.getAppidkey())) {
						if (!MMDataModel.equals(sampleModel.getValue(MMDataModel.getAppidkey()), operate.getValue(MMDataModel.getAppidkey()))) {
							difvaluekeylist.add(MMDataModel.getAppidkey());
						}
					}
					if (!difvaluekeylist.contains(MMDataModel.getSdkversionkey())) {
						if (!MMDataModel.equals(sampleModel.getValue(MMDataModel.getSdkversionkey()), operate.getValue(MMDataModel.getSdkversionkey()))) {
							difvaluekeylist.add(MMDataModel.getSdkversionkey());
						}
					}
					if (!difvaluekeylist.contains(MMDataModel.getDevicekey())) {
						if (!MMDataModel.equals(sampleModel.getValue(MMDataModel.getDevicekey()), operate.getValue(MMDataModel.getDevicekey()))) {
							difvaluekeylist.add(MMDataModel.getDevicekey());
						}
					}
					if (!difvaluekeylist.contains(MMDataModel.getCommandidkey())) {
						if (!MMDataModel.equals(sampleModel.getValue(MMDataModel.getCommandidkey()), operate.getValue(MMDataModel.getCommandidkey()))) {
							difvaluekeylist.add(MMDataModel.getCommandidkey());
						}
					}
					if (!difvaluekeylist.contains(MMDataModel.getTmcostkey())) {
						if (!MMDataModel.equals(sampleModel.getValue(MMDataModel.getTmcostkey()), operate.getValue(MMDataModel.getTmcostkey()))) {
							difvaluekeylist.add(MMDataModel.getTmcostkey());
						}
					}
					if (!difvaluekeylist.contains(MMDataModel.getStimekey())) {
						if (!MMDataModel.equals(sampleModel.getValue(MMDataModel.getStimekey()), operate.getValue(MMDataModel.getStimekey()))) {
							difvaluekeylist.add(MMDataModel.getStimekey());
						}
					}
				}
				// What remains are the keys that are equal in all records; their values come from
				// sampleModel.
				samevaluekeylist.removeAll(difvaluekeylist);
				//拼装通用部分
				int samecount = samevaluekeylist.size();
				if (samecount > 0) {
					for (int i = 0; i < samecount; i++) {
						result.add(new BasicNameValuePair(samevaluekeylist.get(i), String.valueOf(sampleModel.getValue(samevaluekeylist.get(i)))));
					}
				}
				//拼装差异部分
				int difcount = difvaluekeylist.size();
				if (difcount > 0) {
					StringBuffer sb = new StringBuffer();
					for (String key : difvaluekeylist) {
						sb.append(key + ",");
					}
					// Drops the trailing comma left by the loop above.
					sb.deleteCharAt(sb.length() - 1);
					result.add(new BasicNameValuePair("key", sb.toString()));
					for (int i = 0; i < difcount; i++) {
						String key = difvaluekeylist.get(i);
						for (int j = 0; j < operationcount; j++) {
							Object value = mmDatalist.get(j).getValue(key);
							// The name is the record number, then the key's position in "key",
							// both counted from 1. For example, 2_1 is the second record's value
							// for the first differing key.
							result.add(new BasicNameValuePair(String.valueOf(j + 1) + "_" + String.valueOf(i + 1), String.valueOf(value)));
						}
					}
				}
				// count is the number of records actually encoded, so it is never more than 20.
				result.add(new BasicNameValuePair("count", String.valueOf(operationcount)));
			}
		}
		return result;
	}
	
	/**
	 * Builds a query string from the first record only, covering all ten keys, for example
	 * "?k1=v1&k2=&...". The list must not be empty; report() calls this only when exactly one
	 * record is pending.
	 */
	public String generateSingleReportData(List<MMDataModel> mmDatalist) {
		String result = null;
		int operationcount;
		if (null == mmDatalist) {
			return result;
		}
		operationcount = mmDatalist.size();
		if (CONST_MAX_REPORT_COUNT < operationcount) { //每次上报限制在20条数据以内
			mmDatalist = mmDatalist.subList(0, CONST_MAX_REPORT_COUNT);
		}
		List<String> samevaluekeylist = new ArrayList<String>(10);
		samevaluekeylist.add(MMDataModel.getApnkey());
		samevaluekeylist.add(MMDataModel.getResultcodekey());
		samevaluekeylist.add(MMDataModel.getFrequencykey());
		samevaluekeylist.add(MMDataModel.getReleaseversionkey());
		samevaluekeylist.add(MMDataModel.getAppidkey());
		samevaluekeylist.add(MMDataModel.getSdkversionkey());
		samevaluekeylist.add(MMDataModel.getDevicekey());
		samevaluekeylist.add(MMDataModel.getCommandidkey());
		samevaluekeylist.add(MMDataModel.getTmcostkey());
		samevaluekeylist.add(MMDataModel.getStimekey());
		StringBuffer sb = new StringBuffer();
		sb.append("?");
		MMDataModel mmModel = mmDatalist.get(0);
		int len = samevaluekeylist.size();
		for (int i = 0; i < len; i++) {
			sb.append(samevaluekeylist.get(i));
			sb.append("=");
			// Values are URL-encoded. A null value still emits its key, with an empty value.
			sb.append(mmModel.getValue(samevaluekeylist.get(i)) != null ? URLEncoder.encode(String.valueOf(mmModel.getValue(samevaluekeylist.get(i)))) : "");
			sb.append("&");
		}
		// Removes the final '&'. There are always ten keys, so there is always one to remove.
		sb.deleteCharAt(sb.length() - 1);
		result = sb.toString();
		return result;
	}
	
	/**
	 * 获得缓存的MMData对象
	 */
	public List<MMDataModel> getCachedMMDataList() {
		return MMDataCacheService.getMMData();
	}
	
	public void deleteCachedMMData() {
		MMDataCacheService.deleteMMData();
	}
	
	/**
	 * 存放未上报的数据，与已缓存的数据合并。
	 */
	public void saveCachedMMData(List<MMDataModel> cachedData) {
		List<MMDataModel> temp = MMDataCacheService.getMMData();
		if (null != temp) {
			temp.addAll(cachedData);
			MMDataCacheService.saveMMData(temp);
		}
		else {
			MMDataCacheService.saveMMData(cachedData);
		}
	}
	
	/**
	 * Reads the whole cache, appends one record and rewrites it, so the cost grows with the size
	 * of the cache.
	 */
	public void addCachedMMData(MMDataModel cachedMMData) {
		List<MMDataModel> tempCaches = MMDataCacheService.getMMData();
		if (null == tempCaches) {
			tempCaches = new ArrayList<MMDataModel>();
		}
		tempCaches.add(cachedMMData);
		MMDataCacheService.saveMMData(tempCaches);
	}
	
	/**
	 * Exact, case-sensitive match against OPERATIONS. A null or empty id logs a warning and
	 * returns false.
	 */
	private boolean isContain(String operation) {
		boolean result = false;
		if (!TextUtils.isEmpty(operation)) {
			int count = OPERATIONS.length;
			for (int i = 0; i < count; i++) {
				if (OPERATIONS[i].equals(operation)) {
					result = true;
					break;
				}
			}
		}
		else {
			Logger.w(TAG, "operation type is null");
		}
		return result;
	}
	
	/**
	 * Returns null for command ids not in OPERATIONS, so callers must check the result before
	 * calling collectingEnd, which dereferences it. The start time is kept twice: in seconds as a
	 * report value, and in milliseconds on the model for computing tmcost.
	 */
	public MMDataModel collectingBegin(String commandid, int frequency) {
		MMDataModel result = null;
		//只有在支持的命令范围内才进行上报
		if (isContain(commandid)) {
			result = new MMDataModel();
			long stime = Calendar.getInstance().getTimeInMillis();
			//确定apn信息
			int apn = QPUtil.getNetworkType(GlobalConfig.getContext());
			String apnstr = null;
			// Maps the network type code to a label. Any other code leaves apnstr null, which the
			// single-record report sends as an empty value.
			switch (apn) {
			case 1 :
				apnstr = "wifi";
				break;
			case 3 :
				apnstr =  "2G";
				break;
			case 2 :
				apnstr = "3G";
				break;
			case 0 :
				apnstr = "unknow";
				break;
			default :
				break;
			}
			result.addValue(MMDataModel.getApnkey(), apnstr);
			// Truncated to whole seconds; for example, 123,456 ms is stored as 123.
			result.addValue(MMDataModel.getStimekey(), stime / 1000);
			result.addValue(MMDataModel.getCommandidkey(), commandid);
			result.addValue(MMDataModel.getFrequencykey(), frequency);
			result.setStimeInMillis(stime);
			result.setStime(stime / 1000);
		}
		return result;
	}
	
	/**
	 * 收集网络命令的统计信息。
	 * @param data 从collectingBegin方法获取的对象
	 * @param result 接口结果
	 */
	public void collectingEnd(MMDataModel data, String result) {
		// An empty result, or text that does not parse as a JSON object, drops the record; it is
		// never added to the list. tmcost is the number of milliseconds since collectingBegin.
		if (TextUtils.isEmpty(result)) {
			return;
		}
		long etime = Calendar.getInstance().getTimeInMillis();
		long tmcost = etime - data.getStimeInMillis();
		JSONObject rslt = null;
		try {
			rslt = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null == rslt) {
			Logger.e(TAG, "collectingEnd result error --> null value");
			return;
		}
		// optInt yields 0 when "Ret" is missing or not numeric, so such a response is reported
		// with result code 0.
		int resultcode = rslt.optInt("Ret");
		String releaseversion = "AND_QZ_" + QPUtil.getAppVersionName(GlobalConfig.getContext());
		String sdkversion = QPUtil.getOSVersion();
		String device = QPUtil.getImei(GlobalConfig.getContext());
		data.addValue(MMDataModel.getReleaseversionkey(), releaseversion);
		data.addValue(MMDataModel.getSdkversionkey(), sdkversion);
		data.addValue(MMDataModel.getDevicekey(), device);
		data.addValue(MMDataModel.getResultcodekey(), resultcode);
		data.addValue(MMDataModel.getTmcostkey(), tmcost);
		addMMData(data);
	}
	
	/**
	 * Sets the same fields as the other overload, but takes the result code directly and always
	 * adds the record.
	 */
	public void collectingEnd(MMDataModel data, int resultcode) {
		long etime = Calendar.getInstance().getTimeInMillis();
		long tmcost = etime - data.getStimeInMillis();
		String releaseversion = "AND_QZ_" + QPUtil.getAppVersionName(GlobalConfig.getContext());
		String sdkversion = QPUtil.getOSVersion();
		String device = QPUtil.getImei(GlobalConfig.getContext());
		data.addValue(MMDataModel.getReleaseversionkey(), releaseversion);
		data.addValue(MMDataModel.getSdkversionkey(), sdkversion);
		data.addValue(MMDataModel.getDevicekey(), device);
		data.addValue(MMDataModel.getResultcodekey(), resultcode);
		data.addValue(MMDataModel.getTmcostkey(), tmcost);
		
		addMMData(data);
	}
	
	/**
	 * Sends what is collected and keeps it in the cache until the server has taken it.
	 */
	public void flush() {
		report();
		saveMMData();
	}

	/**
	 * 直接调用上报方法即可。单条数据拼接到url中上报，多条数据以参数形式一次性上报。
	 */
	public synchronized void report() {
		// Synchronized together with the callbacks' blocks so that reporting and reportedCount
		// stay consistent. It returns early when nothing is pending or a request is outstanding,
		// so at most one request is in flight. Example: with 25 pending records, reportedCount is
		// 20, the first 20 are encoded and 5 wait.
		int rptcount = mmDataList.size();
		if (0 == rptcount || reporting) {
			return;
		}
		String url = AddressUtil.MM_REPORT_URL;
		List<NameValuePair> params = null;
		reportedCount = Math.min(rptcount, CONST_MAX_REPORT_COUNT);
		try {
			// A single record goes into the URL, and params stays null.
			if (1 == rptcount) { //只有一项上报
				url += generateSingleReportData(mmDataList);
				Logger.d(TAG, "nihao mmdatareport url: " + url);
			}
			else {
				params = generateMultipleReportData(mmDataList);
				Logger.d(TAG, "nihao mmdatareport params: " + params.toString());
			}
			// Set before the thread starts. If building the data or starting the thread throws,
			// the catch clears it so a later call can try again.
			reporting = true;
			new Thread(new HttpUtil(url, params, this)).start();
		} catch (Exception e) {
			reporting = false;
		}
	}

	/**
	 * Any code other than 200 keeps every record for the next report.
	 */
	@Override
	public void onGetResponseSucceed(String response, int code) {
		//清除上报的数据
		if (200 == code) {
			// Only the records sent (at most CONST_MAX_REPORT_COUNT, from the front) are cleared;
			// the cache then holds what is left.
			synchronized (this) {
				// Removes from the front, and min keeps the range valid if the list has shrunk in
				// the meantime. Records added during the request sit after the sent ones and are
				// kept. Example: 25 pending plus 3 added while in flight makes 28; 20 are removed
				// and 8 remain.
				mmDataList.subList(0, Math.min(reportedCount, mmDataList.size())).clear();
				// When the list is empty the cache is deleted so that a new instance does not
				// reload records already sent; otherwise the cache is rewritten with the
				// remainder.
				if (mmDataList.isEmpty()) {
					deleteCachedMMData();
				} else {
					saveMMData();
				}
			}
		}
		synchronized (this) {
			reporting = false;
		}
	}

	/**
	 * A byte response never clears any records; it only allows the next report.
	 */
	@Override
	public void onGetResponseSucceed(byte[] data, int code) {
		synchronized (this) {
			reporting = false;
		}
	}

	@Override
	public void onGetResponseFailed(Exception e, int code) {
		synchronized (this) {
			reporting = false;
		}
	}

	@Override
	public void onCloseReaderFailed(Exception e) {
	}
}

/*
 * Keeps a map from device model names to int flag bits: bit value 1 means blacklisted and bit
 * value 2 means EXIF-blacklisted. The constructor reads the map from GlobalConfig under a key tied
 * to the app version code. If no entry exists for this version, it parses the "list" asset instead
 * and saves the result. isInBlackList answers from the map as it stands, then starts a server
 * check for the current model on a new thread. A valid reply rewrites that model's entry and saves
 * the whole map again. Every outcome is sent to DataReport as a numeric code. Saved data is a JSON
 * array of "model::value" strings.
 */
package com.tencent.zebra.util;

import AndroidClientInterface.stVerifyBlackListReq;
import AndroidClientInterface.stVerifyBlackListRsp;

import CommonClientInterface.stReqHeader;
import CommonClientInterface.stRspHeader;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.qq.jce.wup.UniPacket;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.zebra.util.network.JceUtils;
import com.tencent.zebra.util.network.HttpUtil;
import com.tencent.zebra.util.network.HttpListener;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;

/**
 * 机型黑名单。
 * 
 * 使用方法：初始化BlackList，调用isInBlackList() 查看当前机型是否存在黑名单。
 */
public class BlackList {

	private static final int BUFFER_SIZE = 1024;

	/**
	 * createKey prefixes this with the version code. Version 57 gives "57_black_new", so a new
	 * version rebuilds the map from assets once.
	 */
	private static final String KEY_BLACKLIST = "black_new";
	private static final String ASSETS_LIST_FILE_NAME = "list";
	private static final String SEP = "::";
	private Context mContext = null;
	
	/**
	 * Values are bit sets, decoded by isInBlackByResult and isInExifBlackByResult.
	 */
	private HashMap<String, Integer> mDevMap = new HashMap<String, Integer>();
	/**
	 * Read once at construction. It is used both for lookups and as the model name sent to the
	 * server.
	 */
	private String currentModel = Build.MODEL;

	/**
	 * 初始化，BlackList的 KEY 为 版本号_black_new，若当前版本号变化，会从assets重新初始化一次并保存。
	 */
	public BlackList(Context context) {
		try {
			mContext = context;
			
			GlobalConfig.setContext(mContext);
			if (GlobalConfig.containsKey(createKey())) {
				if (null == mDevMap || mDevMap.size() == 0) {
					// If the stored text fails to parse, this yields an empty map, so the queries
					// return false.
					mDevMap = getBalckListFromJson(GlobalConfig.getValue(createKey(), null));
				}
			} else {
				// Runs on the first construction for a given version code.
				initBlackList();
			}
		} catch(Exception e) {
			// Any failure is swallowed, which leaves the map empty or partly filled.
			e.printStackTrace();
		}
	}

	/**
	 * 当前机型是否存在黑名单。
	 */
	public boolean isInBlackList() {
		boolean ret = false;
		try {
			Logger.info("BlackList", "BlackList model=" + currentModel);
			// The answer comes from the map before the server call. The server's reply can only
			// change the results of later calls.
			if (mDevMap.containsKey(currentModel)) {
				ret = isInBlackByResult(mDevMap.get(currentModel).intValue());
			}
			// Every call starts a new network request.
			getBlackFromServer();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * 当前机型是否存在EXIF黑名单。
	 */
	public boolean isInExifBlackList() {
		boolean ret = false;
		try {
			// These two model names always count as EXIF-blacklisted, whatever the map holds.
			if ("MT788".equals(currentModel) || "M9".equals(currentModel)) {	
				return true;
			} else if (mDevMap.containsKey(currentModel)) {
				ret = isInExifBlackByResult(mDevMap.get(currentModel).intValue());
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public void getBlackFromServer() {
		try {
			// With no connection, code 1 is reported and nothing is sent. If there is no current
			// context, the request goes ahead anyway.
			if (DataManager.getInstance().getCurrentContext() != null
					&& !Util.hasNetworkConnection(DataManager.getInstance().getCurrentContext())) {
				reportBlackListData(1);
				return;
			}
			
			// The header carries the app version code and the device IMEI.
			stReqHeader stReqHeader = JceUtils.buildHeader("Android", "VerifyBlackList",
					DataManager.getInstance().getCurAppVerCode(), DataManager.getInstance().getDeviceImei());
			stVerifyBlackListReq strReq = new stVerifyBlackListReq();
			strReq.strModelName = currentModel;
			UniPacket packet = new UniPacket();
            packet.setServantName("Android");
            packet.setFuncName("VerifyBlackList");
            packet.setEncodeName("UTF-8");
            packet.put("stReqHeader", stReqHeader);
            packet.put("stVerifyBlackListReq", strReq);
			byte[] postData = packet.encode();

			String uri = JceUtils.buildJceUrl("Android", "VerifyBlackList");
			HttpListener listener = new HttpListener() {

				@Override
				public void onGetResponseSucceed(byte[] response, int requestId) {
					resolveResult(response);
				}

				@Override
				public void onGetResponseFailed(Exception ex, int requestId) {
					// The failure's requestId is reported as the code.
					reportBlackListData(requestId);
				}

				@Override
				public void onGetResponseSucceed(String response, int requestId) {
				}

				@Override
				public void onCloseReaderFailed(Exception ex) {
				}
			};
			// Runs in the background, so this method returns before any reply arrives.
			new Thread(new HttpUtil(uri, listener, postData)).start();
		} catch(Exception e) {
			e.printStackTrace();
			// Code 5 means building or starting the request failed.
			reportBlackListData(5);
		}
	}
	
	private String createKey() {
		String result = KEY_BLACKLIST;
		try {
			int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			// If the version lookup throws, the bare "black_new" key is used instead.
			result = versionCode + "_" + KEY_BLACKLIST;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 初始化黑名单数据，这里从assets/list中读取数据。
	 */
	private void initBlackList() {
		try {
			String blacklist = readStringFromAssets(mContext, ASSETS_LIST_FILE_NAME, "utf-8");
			if (!TextUtils.isEmpty(blacklist)) {
				// Each line reads "type::model::result", and only type 1001 with a non-empty model
				// is kept. For example, "1001::ABC::3" maps ABC to 3, which sets both flags. A bad
				// number skips only its own line, through the inner catch.
				String[] lists = blacklist.replace("\r", "").split("\n");
				if(lists != null && lists.length > 0) {
					for(String item : lists) {
						try {
							if (!TextUtils.isEmpty(item)) {
								String[] array = item.split(SEP);
								if (array != null && array.length >= 3) {
									int type = Integer.parseInt(array[0]);
									int result = Integer.parseInt(array[2]);
									if (type == 1001 && !TextUtils.isEmpty(array[1])) {
										mDevMap.put(array[1], result);
									}
								}
							}
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
					// The map is saved even when no line qualified.
					GlobalConfig.setContext(mContext);
					GlobalConfig.setKeyValue(createKey(), blackListToString(mDevMap));
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any read failure, such as a missing asset, returns "". initBlackList then saves nothing, so
	 * the next construction tries the assets again.
	 */
	private String readStringFromAssets(Context context, String fileName, String encoding) {
		InputStream in = null;
		ByteArrayOutputStream outputStream = null;
		try {
			in = context.getAssets().open(fileName);
			byte[] buf = new byte[BUFFER_SIZE];
			int len = -1;

			outputStream = new ByteArrayOutputStream();
			while ((len = in.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			return outputStream.toString(encoding);
		} catch (Exception e) {
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Code 4 covers an empty reply, a nonzero header iRet, a missing body or a decode error. Code
	 * 0 means the map was updated.
	 */
	private void resolveResult(byte[] response) {
		try {
			if (null == response || response.length == 0) {
				//返回结果异常
				reportBlackListData(4);
				return;
			}
			
			UniPacket up = new UniPacket();
			up.setEncodeName("UTF-8");
			up.decode(response);
			
			stRspHeader header = (stRspHeader)up.get("stRspHeader");
			stVerifyBlackListRsp verifyBlackListRsp = (stVerifyBlackListRsp)up.get("stVerifyBlackListRsp");
			if (header != null && header.iRet == 0) {
				Logger.error("BlackList", "stRspHeader BlackList header = " + header.iRet + ", " + header.sErrmsg);
				if (verifyBlackListRsp == null) {
					reportBlackListData(4);
				} else {
					Logger.error("BlackList", "stRspHeader BlackList verifyBlackListRsp iValue = " + verifyBlackListRsp.iValue);
					// Only the current model's entry is touched.
					updateLocalBlackList(currentModel, verifyBlackListRsp.iValue);
					reportBlackListData(0);
				}
			} else {
				reportBlackListData(4);
			}
		} catch(Exception e) {
			e.printStackTrace();
			reportBlackListData(4);
		}
	}

	/**
	 * If neither flag bit is set, the model is removed; otherwise it is stored. For example, a
	 * stored 1 followed by a server 0 removes the model, while a server 2 replaces it. The whole
	 * map is then saved under the versioned key.
	 */
	private void updateLocalBlackList(String model, int result) {
		try {
			if (mDevMap.containsKey(model)) {
				if (isInBlackByResult(result) || isInExifBlackByResult(result)) {
					mDevMap.put(model, result);
				} else {
					mDevMap.remove(model);
				}
			} else {
				if (isInBlackByResult(result) || isInExifBlackByResult(result)) {
					mDevMap.put(model, result);
				}
			}
			GlobalConfig.setContext(mContext);
			GlobalConfig.setKeyValue(createKey(), blackListToString(mDevMap));
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void reportBlackListData(int errCode) {
		try {
			ReportInfo reportInfo = ReportInfo.create(10, 45);
			reportInfo.setRet(errCode);
			DataReport.getInstance().report(reportInfo);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isInBlackByResult(int result) {
		// Tests the lowest bit: 3 and 1 give true, 2 gives false.
		return (result & 0x00000001) == 1;
	}
	
	private boolean isInExifBlackByResult(int result) {
		// Tests the second bit: 2 and 3 give true, 1 gives false.
		return (result & 0x00000002) == 2;
	}
	
	/**
	 * Each element must split on "::" into exactly two parts, with a non-empty model and an int
	 * value. Elements that fail are skipped one by one. Text that is not a JSON array yields an
	 * empty map.
	 */
	private HashMap<String, Integer> getBalckListFromJson(String jstr) {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		try {
			if (!TextUtils.isEmpty(jstr)) {
				JSONArray array = new JSONArray(jstr);
				if (array.length() != 0) {
					for(int i = 0; i < array.length(); ++i) {
						try {
							String value = array.getString(i);
							if (!TextUtils.isEmpty(value)) {
								String[] keyValue = value.split(SEP);
								if (keyValue != null && keyValue.length == 2 && !TextUtils.isEmpty(keyValue[0])) {
									int intValue = Integer.parseInt(keyValue[1]);
									map.put(keyValue[0], intValue);
								}
							}
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * The output is the form that getBalckListFromJson reads back. An empty map is written as
	 * "{}", which is not a JSON array, so reading it back yields an empty map.
	 */
	private String blackListToString(HashMap<String, Integer> blackMap) {
		String result;
		try {
			if (blackMap == null || blackMap.size() == 0) {
				result = "{}";
			} else {
				JSONArray jsonArray = new JSONArray();
				Iterator<String> itor = blackMap.keySet().iterator();
				while(itor.hasNext()) {
					String key = itor.next();
					// Entries follow HashMap iteration order, which is unspecified.
					String value = key + SEP + String.valueOf(blackMap.get(key));
					jsonArray.put(value);
				}
				result = jsonArray.toString();
			}
		} catch(Exception e) {
			result = "{}";
			e.printStackTrace();
		}
		return result;
	}
}

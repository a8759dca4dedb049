package com.tencent.zebra.logic.mgr;

import WMDBClientInterface.stCategory;
import WMDBClientInterface.stWMResource;
import WMDBClientInterface.stWatermark;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import com.tencent.zebra.logic.memory.CacheManager;
import com.tencent.zebra.util.StringUtil;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.data.database.DBHelper;
import com.tencent.zebra.util.data.database.WMResoucesItem;
import com.tencent.zebra.util.data.database.WaterMarkSceneItem;
import com.tencent.zebra.util.data.database.WatermarkItem;
import com.tencent.zebra.util.data.database.WatermarkTypeItem;
import com.tencent.zebra.util.log.QZLog;
import com.tencent.zebra.util.network.HttpFileListener;
import com.tencent.zebra.util.network.HttpFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

// Syncs watermark types, watermark items, scenes and watermark resources between the server
// data, the in-memory maps and the local database.
public class DataManager {
    
	public static final String DEFAULT_STORATE_PATH = DataManager.EXTERNAL_STORATE_ROOT_PATH + File.separator + "tencent" + File.separator + "StoryCam";
    
	/**
	 * These pending lists are filled by the compare methods, written by the transaction methods,
	 * and always cleared afterwards.
	 */
	private ArrayList<WatermarkItem> toAddItemList = new ArrayList<WatermarkItem>();
	private ArrayList<WatermarkItem> toDelItemList = new ArrayList<WatermarkItem>();
	private ArrayList<WatermarkItem> toUpdateItemList = new ArrayList<WatermarkItem>();
	private ArrayList<WatermarkTypeItem> toAddTypeList = new ArrayList<WatermarkTypeItem>();
	private ArrayList<WatermarkTypeItem> toUpdateTypeList = new ArrayList<WatermarkTypeItem>();
	
	private HashMap<String, WatermarkTypeItem> mSeverWmPresetTypeMap = new HashMap<String, WatermarkTypeItem>();
	private HashMap<String, WatermarkItem> mSeverWmPresetItemMap = new HashMap<String, WatermarkItem>();
	private HashMap<String, WatermarkTypeItem> mSeverWmOnlineTypeMap = new HashMap<String, WatermarkTypeItem>();
	private HashMap<String, WatermarkItem> mSeverWmOnlineItemMap = new HashMap<String, WatermarkItem>();
	private HashMap<String, WatermarkTypeItem> mSeverWmHideTypeMap = new HashMap<String, WatermarkTypeItem>();
	private HashMap<String, WatermarkItem> mSeverWmHideItemMap = new HashMap<String, WatermarkItem>();
	
	private DBHelper dbHelper;
	private ConcurrentHashMap<String, WatermarkTypeItem> dbWatermarkTypeMap = new ConcurrentHashMap<String, WatermarkTypeItem>();
	private ConcurrentHashMap<String, WatermarkItem> dbWatermarkItemMap = new ConcurrentHashMap<String, WatermarkItem>();
	/**
	 * This map is keyed by tid, and each value maps sid to item.
	 */
	private ConcurrentHashMap<String, HashMap<String, WatermarkItem>> dbWatermarkMap = new ConcurrentHashMap<String, HashMap<String, WatermarkItem>>();
    
    /**
     * The lock is static, so it is shared by every instance, unlike the method-level synchronized.
     */
    private static final Object sceneLock = new Object();
	private ArrayList<WaterMarkSceneItem> sceneList = new ArrayList<WaterMarkSceneItem>();
	
	private SparseArray<WMResoucesItem> mLocalResources = new SparseArray<WMResoucesItem>();

	private boolean mIsWmResDataSaveFailed = false;

	/**
	 * New items are taken from the end and inserted at index 0, so they keep their incoming order
	 * at the head. For example, [x,y] with no matches gives [x,y,...old]. Items are treated as the
	 * same when sid, scene id, picture path and scene name are all equal.
	 */
	public synchronized void addMemWaterMarkScene(ArrayList<WaterMarkSceneItem> sceneItemList){
		WaterMarkSceneItem item = null;
		WaterMarkSceneItem itemTmp = null;
		boolean isFind = false;
		int size;
		
        synchronized (sceneLock) {
            ArrayList<WaterMarkSceneItem> listCopy = new ArrayList<WaterMarkSceneItem>(
                    sceneList);
            int orgSize = sceneItemList.size();
            Log.d("Scene", "addMemWaterMarkScene(start) / sceneList = "
                    + sceneList.size() + "; sceneItemList = " + orgSize);
            for (int index = orgSize - 1; index >= 0; index--) {
                // 需要遍历所有元素, 两两相等判断
                item = sceneItemList.get(index);
                // When the current list is empty, the whole incoming list is copied, duplicates
                // included, and the loop stops.
                if (null == sceneList || sceneList.size() == 0) {
                    sceneList = new ArrayList<WaterMarkSceneItem>(sceneItemList);
                    break;
                }

                size = listCopy.size();
                isFind = false;
                for (int i = 0; i < size; i++) {

                    itemTmp = sceneList.get(i);

                    if (itemTmp == null || item == null) {
                        QZLog.d("DataManager", "addMemWaterMarkScene itemTmp:" + itemTmp
                                + " item:" + item);
                        continue;
                    }
                    if (itemTmp.getSid().equals(item.getSid())
                            && itemTmp.getSceneId().equals(item.getSceneId())
                            && itemTmp.getPicPath().equals(item.getPicPath())
                            && itemTmp.getSceneName().equals(
                                    item.getSceneName())) {
                        QZLog.d("DataManager", "find the same one.");
                        isFind = true;
                        break;
                    }
                }

                if (!isFind) { // 如果在映射表中没有找到相同元素, 则需要添加到最新的列表中
                    QZLog.d("DataManager", "add item.");
                    sceneList.add(0, item);
                }
                QZLog.d("DataManager", "addMemWaterMarkScene sceneList.size = "
                        + sceneList.size());
            }
            QZLog.d("DataManager", "addMemWaterMarkScene(end) / sceneList = "
                    + sceneList.size() + "; sceneItemList = " + orgSize);
        }
	}
	/**
	 * Nothing changes unless all three arguments are non-empty. Every entry matching both sid and
	 * scene id is updated, not only the first.
	 */
	public synchronized void updateSceneText(String sid, String scene_id, String scene_text) {
		QZLog.d("DataManager", "updateSceneText. sid, scene_id, scene_text = " + sid + ", " + scene_id  + ", " + scene_text);
		WaterMarkSceneItem item = null;
        if (!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(scene_id)
                && !TextUtils.isEmpty(scene_text)) {
            final int size = sceneList.size();
            synchronized (sceneLock) {
                for (int i = 0; i < size; i++) {
                    item = sceneList.get(i);
                    if (item.getSid().equals(sid)
                            && item.getSceneId().equals(scene_id)) {
                        item.setSceneText(scene_text);
                    }
                }
            }
        }
	}
	private Handler mCameraHandler;
	private void compareWithExistWmItem(ConcurrentHashMap<String, WatermarkItem> result) {
		WatermarkItem item = null;
		WatermarkItem svrMarkItem = null;
		WatermarkItem localMarkItem = null;
		Set<String> memoryItemSet = null;
		Set<String> serverItemSet = null;
		clearTodoItemsCacheList();
		// With an empty local map, every server item is inserted and marked new. Nothing is
		// updated or deleted in this branch.
		if(dbWatermarkItemMap != null && dbWatermarkItemMap.isEmpty()){
			for(String sid : result.keySet()){
				item = result.get(sid);
				item.setNewItem(true);
				toAddItemList.add(item);
			}
		}else{
			memoryItemSet = dbWatermarkItemMap.keySet();
			serverItemSet = result.keySet();
			QZLog.d("DataManager", "[compareWithExistWmItem] memoryItemSet.size = " + memoryItemSet.size());
			QZLog.d("DataManager", "[compareWithExistWmItem] serverItemSet.size = " + serverItemSet.size());
			// The three sets are split by key. Example: database {a,b} and server {b,c} give add
			// {c}, update {b} and delete {a}.
			Set<String> toAddSet = new HashSet<String>(serverItemSet);
			Set<String> toUpdSet = new HashSet<String>(memoryItemSet);
			Set<String> toDelSet = new HashSet<String>(memoryItemSet);
			toDelSet.removeAll(serverItemSet);
			toAddSet.removeAll(memoryItemSet);
			toUpdSet.retainAll(serverItemSet);
			QZLog.d("DataManager", "[compareWithExistWmItem] toAddSet.size = " + toAddSet.size());
			QZLog.d("DataManager", "[compareWithExistWmItem] toUpdSet.size = " + toUpdSet.size());
			QZLog.d("DataManager", "[compareWithExistWmItem] toDelSet.size = " + toDelSet.size());
			for(Iterator<String> iter = toAddSet.iterator(); iter.hasNext();){
				String sid = iter.next();
				item = result.get(sid);
				item.setNewItem(true);
				toAddItemList.add(item);
			}
			
			for(Iterator<String> iter = toUpdSet.iterator(); iter.hasNext();){
				String sid = iter.next();
				svrMarkItem = result.get(sid);
				localMarkItem = dbWatermarkItemMap.get(sid);
				// Server items arrive with a null path and main file name, so the local values are
				// copied over. Without this, an update would erase where a downloaded watermark
				// lives. The local index is kept for the same reason.
				if(!TextUtils.isEmpty(localMarkItem.getResPath())){
					svrMarkItem.setResPath(localMarkItem.getResPath());
				}
				if(!TextUtils.isEmpty(localMarkItem.getMainFileName())){
					svrMarkItem.setMainFileName(localMarkItem.getMainFileName());
				}
				svrMarkItem.setLocalIndex(localMarkItem.getLocalIndex());
				toUpdateItemList.add(svrMarkItem);
			}
			for(Iterator<String> iter = toDelSet.iterator(); iter.hasNext();){
				String sid = iter.next();
				item = dbWatermarkItemMap.get(sid);
				// Items in mode 1 are never deleted here. A sid missing from the map is skipped.
				if(null == item || item.getMode() == 1){
					continue;
				}
				
				//针对拉取结果为空值的情况，不能直接删除所有拉取下来的item
				if(!serverItemSet.isEmpty()) {
					//wm对应的资源是最新的话不删除
					if(!isWmResLegal(item)){
						toDelItemList.add(item);
					}
				}
			}
		}
    	QZLog.i("DataManager", "[compareWithExistWmItem] add size = " + toAddItemList.size() 
				+ ", delete size = " + toDelItemList.size() + ", update size = " + toUpdateItemList.size());
		updateWmItemsByTransaction();
	}

	

	private void compareWithExistWmTypes(ConcurrentHashMap<String, WatermarkTypeItem> result) {
		clearTodoTypesCacheList();
		boolean isTypeMapEmpty = dbWatermarkTypeMap != null && dbWatermarkTypeMap.isEmpty();
		boolean isMarkMapEmpty = dbWatermarkMap != null && dbWatermarkMap.isEmpty();
		Set<String> memoryTypeSet = null;
		Set<String> serverTypeSet = null;
		// If either local map is empty, every server type is inserted. Types are never deleted on
		// any path.
		if(isTypeMapEmpty || isMarkMapEmpty){
			for(WatermarkTypeItem typeItem : result.values()){
				toAddTypeList.add(typeItem);
			}
		}else{
			if(null == dbWatermarkTypeMap){
				return;
			}
			memoryTypeSet = dbWatermarkTypeMap.keySet();
			serverTypeSet = result.keySet();
			QZLog.d("DataManager", "[compareWithExistWmTypes] memoryTypeSet.size = " + memoryTypeSet.size());
			QZLog.d("DataManager", "[compareWithExistWmTypes] serverTypeSet.size = " + serverTypeSet.size());
			Set<String> toAddSet = new HashSet<String>(serverTypeSet);
			Set<String> toUpdSet = new HashSet<String>(memoryTypeSet);
			toAddSet.removeAll(memoryTypeSet);
			toUpdSet.retainAll(serverTypeSet);
			QZLog.d("DataManager", "[compareWithExistWmTypes] toAddSet.size = " + toAddSet.size());
			QZLog.d("DataManager", "[compareWithExistWmTypes] toUpdSet.size = " + toUpdSet.size());
			String tidTmp;
			WatermarkTypeItem svrTypeItem;
			WatermarkTypeItem localTypeItem;
			for(Iterator<String> iter = toAddSet.iterator(); iter.hasNext();){
				tidTmp = iter.next();
				toAddTypeList.add(result.get(tidTmp));
			}
			for(Iterator<String> iter = toUpdSet.iterator(); iter.hasNext();){
				tidTmp = iter.next();
				svrTypeItem = result.get(tidTmp);
				localTypeItem = dbWatermarkTypeMap.get(tidTmp);
				if(localTypeItem != null){
					// The server copy is written back, but the local index and current mark count
					// are kept from the database.
					svrTypeItem.setLocalIndex(localTypeItem.getLocalIndex());
					svrTypeItem.setCurMarkNum(localTypeItem.getCurMarkNum());
				}
				toUpdateTypeList.add(svrTypeItem);
			}
		}
		QZLog.i("DataManager", "[compareWithExistWmTypes] add size = " + toAddTypeList.size() + ", update size = " + toUpdateTypeList.size());
		updateWmTypesByTransaction();
	}
	
	/**
	 * The inserts and updates run in one transaction. Any exception is logged, not rethrown, and
	 * endTransaction then rolls back the whole batch. The pending lists are cleared either way, so
	 * a failed batch is not retried.
	 */
	private void updateWmTypesByTransaction() {
		SQLiteDatabase db = dbHelper.getDBHelper();
		db.beginTransaction();
		try{
			for(WatermarkTypeItem watermarkTypeItem :  toAddTypeList){
				dbHelper.insertWmType(watermarkTypeItem);
			}
			for(WatermarkTypeItem watermarkTypeItem :  toUpdateTypeList){
				dbHelper.updateWmType(watermarkTypeItem);
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			Log.e("DataManager", "Error caught in updateWmTypesByTransaction", e);
		}finally{
			db.endTransaction();
			clearTodoTypesCacheList();
		}
	}

	/**
	 * Inserts run first, then updates, then deletes, all in one transaction with the same rollback
	 * and clearing rules as the type batch.
	 */
	private void updateWmItemsByTransaction() {
		SQLiteDatabase db = dbHelper.getDBHelper();
		db.beginTransaction();
		try{
			for(WatermarkItem markItem :  toAddItemList){
				dbHelper.insertWmItem(markItem);
			}
			for(WatermarkItem markItem :  toUpdateItemList){
				dbHelper.updateWmItem(markItem);
			}
			for(WatermarkItem markItem :  toDelItemList){
				dbHelper.deleteWmItem(markItem);
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			QZLog.e("DataManager", "Error caught in updateWmItemsByTransaction", e);
		}finally{
			db.endTransaction();
			clearTodoItemsCacheList();
		}
	}
	
	/**
	 * The flag is cleared in memory and in the database only when both the tid and the sid are
	 * found.
	 */
	public void updateWmNewItemFlag(String sid, String tid) {
		HashMap<String, WatermarkItem> markMap = dbWatermarkMap.get(tid);
		if(null != markMap){
			WatermarkItem item =  markMap.get(sid);
			if(null != item){
				item.setNewItem(false);
				dbHelper.updateWmItemNewType(item);
			}
		}
	}
	
	/**
	 * dataMode 0 gives mode 0 and enabled, 1 gives mode 1 and enabled, and any other value gives
	 * mode 2 and disabled. Maps are keyed by tid or sid, so a repeated id keeps the last entry.
	 * The maps are not cleared here, so entries from earlier calls remain.
	 */
	private void generateServerWmData(int dataMode,ArrayList<stCategory> categories,ArrayList<stWatermark> watermarks,int version){
		QZLog.i("DataManager", "[generateServerWmData] + Begin, dataMode = " + dataMode);
		for(stCategory category : categories){
			WatermarkTypeItem type = new WatermarkTypeItem();
			type.setTid(category.id);
			type.setTName(category.name);
			type.setSvrIndex(category.priority);
			type.setIconUrl(category.iconUrl);
			type.setIconSelectedUrl(category.iconSelectedUrl);
			if(dataMode == 0){
				mSeverWmOnlineTypeMap.put(type.getTid(), type);
			}else if(dataMode == 1){
				mSeverWmPresetTypeMap.put(type.getTid(), type);
			}else{
				mSeverWmHideTypeMap.put(type.getTid(), type);
			}
			QZLog.d("DataManager", "[generateServerWmData] WatermarkTypeItem = " + type);
		}
		
		QZLog.d("DataManager", "[generateServerWmData] mSeverWmOnlineTypeMap.size = " + mSeverWmOnlineTypeMap.size());
		QZLog.d("DataManager", "[generateServerWmData] mSeverWmPresetTypeMap.size = " + mSeverWmPresetTypeMap.size());
		QZLog.d("DataManager", "[generateServerWmData] mSeverWmHideTypeMap.size = " + mSeverWmHideTypeMap.size());
		
		for(stWatermark watermark : watermarks){
			WatermarkItem item = new WatermarkItem();
			item.setTid(watermark.categoryId);
			item.setSid(watermark.id);
			item.setName(watermark.name);
			item.setThumbUrl(watermark.thumbUrl);
			item.setUrl(watermark.packageUrl4Android);
			item.setJsnurl(watermark.packageUrl4iPhone);
			item.setAppv(watermark.miniSupportVersion);
			item.setMask(watermark.mask);
			item.setResPath(null);
			item.setMainFileName(null);
			item.setCurVer(watermark.version);
			item.setPriority(watermark.priority);
			if(dataMode == 0){
				item.setMode(0);
				item.setEnableFlag(1);
				mSeverWmOnlineItemMap.put(item.getSid(), item);
			}else if(dataMode == 1){
				item.setMode(1);
				item.setEnableFlag(1);
				mSeverWmPresetItemMap.put(item.getSid(), item);
			}else{
				item.setMode(2);
				item.setEnableFlag(0);
				mSeverWmHideItemMap.put(item.getSid(), item);
			}
			QZLog.d("DataManager", "[generateServerWmData] WatermarkItem = " + item);
		}
		// The version is saved only after every category and watermark has been put into the maps.
		VersionManager.getInstance().saveWmVersion(dataMode, version);
		QZLog.d("DataManager", "[generateServerWmData] mSeverWmOnlineItemMap.size = " + mSeverWmOnlineItemMap.size());
		QZLog.d("DataManager", "[generateServerWmData] mSeverWmPresetItemMap.size = " + mSeverWmPresetItemMap.size());
		QZLog.d("DataManager", "[generateServerWmData] mSeverWmHideItemMap.size = " + mSeverWmHideItemMap.size());
		QZLog.i("DataManager", "[generateServerWmData] + End");
	}
	
	/**
	 * Types are compared before items, and both are reloaded from the database after the writes,
	 * so memory matches what was stored before the listeners are notified.
	 */
	private void processWmAllData(ConcurrentHashMap<String, WatermarkTypeItem> allTypes,ConcurrentHashMap<String, WatermarkItem> allItems){
		QZLog.i("DataManager", "[processWmAllData] + Begin");
		compareWithExistWmTypes(allTypes);
		compareWithExistWmItem(allItems);
		loadTypesDataFromDB();
		loadWaterMarkDataFromDB();
		sendMsgToWatermarkShop(10001, 10017);
        if (null != mCameraHandler) {
			mCameraHandler.sendEmptyMessage(10001);
		}
		sendRefreshWmMsg();
		QZLog.i("DataManager", "[processWmAllData] + End");
	}
	
	private void processWmResData(ArrayList<stWMResource> list, int version) {
		WatermarkItem item;
		QZLog.d("DataManager", "processWmResData");
		if (null != list) {
			try {
				SparseArray<WMResoucesItem> lists = new SparseArray<WMResoucesItem>();
				SparseArray<WMResoucesItem> toUpdateList = new SparseArray<WMResoucesItem>();
				for (stWMResource stItem : list) {
					WMResoucesItem resItem = new WMResoucesItem();
					resItem.setWmId(stItem.wmId);
					resItem.setEncrypted(stItem.isEncrypted);
					resItem.setVersion(stItem.getVersion());
					resItem.setXmlResUrl(stItem.getXmlResUrl());
					// Both sparse arrays use this derived key. Two ids that map to the same key
					// overwrite each other, and the last one wins.
					int index = StringUtil.calStringInt(resItem.getWmId());
					lists.put(index, resItem);
					WMResoucesItem localItem = mLocalResources.get(StringUtil.calStringInt(resItem.getWmId()));
					// A resource is fetched only when it is unknown locally or the server version
					// is strictly higher. Equal or older versions are kept.
					if(null == localItem || localItem.getVersion() < resItem.getVersion()){
						toUpdateList.put(index, resItem);
					}
				}
				QZLog.d("DataManager", "processWmResData xml merge begin");
				// The flag is reset before any download starts. Only the listener failure
				// callbacks set it to true.
				mIsWmResDataSaveFailed = false;
				for (int i = 0; i < toUpdateList.size(); i++) {
					WMResoucesItem wmr = toUpdateList.get(toUpdateList.keyAt(i));
					QZLog.d("DataManager", "processWmResData xml merge, sid = " + wmr.getWmId());
					String tid = getTidBySid(wmr.getWmId());
					if (TextUtils.isEmpty(tid)) {
						QZLog.d("DataManager", "processWmResData xml merge tid is null");
						continue;
					}
					QZLog.d("DataManager", "processWmResData xml merge sid = "+ wmr.getWmId() + ", tid = " + tid);
					if (!dbWatermarkMap.containsKey(tid)) {
						QZLog.d("DataManager","processWmResData xml merge got dbWatermark havn't got this tid = " + tid);
						continue;						
					}
					item = dbWatermarkMap.get(tid).get(wmr.getWmId());
					if (null == item) {
						QZLog.d("DataManager", "processWmResData got memory cache null");
						continue;
					}
					// Only watermarks that already have a local path and main file are refreshed.
					// Items never downloaded are left for their normal download.
					if (!TextUtils.isEmpty(item.getResPath()) && !TextUtils.isEmpty(item.getMainFileName())) {
						String url = wmr.getXmlResUrl();
						// When the url has no "/", lastIndexOf gives -1, so start + 1 is 0 and the
						// whole url becomes the file name.
						int start = url.lastIndexOf("/");
						String fileNameFromSrv = url.substring(start + 1);
						QZLog.d("DataManager", "processWmResData url = " + url);
						final String sid = wmr.getWmId();
						final String targetDir = DataManager.DEFAULT_STORATE_PATH + File.separator + sid;
						final String cacheDir = DataManager.DEFAULT_STORATE_PATH + File.separator + "watermarkcache";
						// Both the sid and the file name come from server data. A download is
						// skipped unless its unzip folder stays under the storage root and the zip
						// stays under the cache folder. For example, a sid of "../x" resolves
						// outside the root and is rejected.
						if (!isPathInside(DataManager.DEFAULT_STORATE_PATH, targetDir)
								|| !isPathInside(cacheDir, cacheDir + File.separator + fileNameFromSrv)) {
							QZLog.d("DataManager", "processWmResData invalid path, sid = " + sid + ", file = " + fileNameFromSrv);
							continue;
						}
						HttpFileListener listener = new HttpFileListener() {

							@Override
							public void onSaveSuccess(File file) {
								QZLog.d("DataManager", "processWmResData onSaveSuccess, file = " + file.getAbsolutePath());
								// The zip is unpacked into the sid folder and then deleted from
								// the cache. The cached DOM for the sid is evicted so the next
								// load reads the new files.
								String wmcFile = Util.unZip(file.getAbsolutePath(), targetDir);
								file.delete();
								QZLog.d("DataManager", "processWmResData, wmcFile = " + wmcFile);
								CacheManager.getInstance().getWatermarkCache()
										.removeWatermarkDomFromCache(sid);
							}

							@Override
							public void onSaveFailed(Exception e) {
								e.printStackTrace();
								mIsWmResDataSaveFailed = true;
							}

							@Override
							public void onGetResponseFailed(Exception e,
									int size) {
								e.printStackTrace();
								mIsWmResDataSaveFailed = true;
							}

							@Override
							public void onCloseReaderFailed(Exception e) {
							}

							@Override
							public void onProgressUpdate(int progress) {
							}
						};
						Thread t1 = new Thread(new HttpFileUtil(url,
								cacheDir, fileNameFromSrv,
								listener, false));
						t1.start();
					}
				}
				
				// On success the whole server list replaces the local table, not just the changed
				// entries. Resources the server no longer lists are therefore dropped from memory
				// and from the database, and the resource version is saved only in this branch.
				if(!mIsWmResDataSaveFailed){
					mLocalResources.clear();
					mLocalResources = lists;
					updateResourcesDataByTransaction(mLocalResources);
					VersionManager.getInstance().saveWmResVersion(version);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix test. Appending the
	 * separator means the base directory itself is not counted as inside it, and neither is a
	 * sibling whose name merely starts with the same text (for example "StoryCam2" next to
	 * "StoryCam"). If either path cannot be resolved, the answer is false.
	 */
	private static boolean isPathInside(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

}

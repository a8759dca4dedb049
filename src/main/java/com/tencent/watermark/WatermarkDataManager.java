/*
 * Holds, as one shared instance, the watermarks of a single type that are loaded, which one is
 * selected, and per-sid settings such as face limits, text-update flags and update types.
 * initWatermarkData loads a type's items from DataManager, fills the list through resetData,
 * selects a sid and then asks WatermarkShow to refresh. The selected sid changes only in
 * setCurrentWatermarkSid and the type only in setCurrentWatermarkTid; both are synchronized and
 * notify the WatermarkDataObserver listener with the old and new value. Each sid change first
 * records the old sid as the pre-focus sid.
 */
package com.tencent.watermark;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.zebra.logic.listener.WatermarkChangeListener;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.util.data.database.WatermarkItem;
import com.tencent.zebra.util.data.database.WatermarkTypeItem;
import com.tencent.zebra.util.logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class WatermarkDataManager
{
  private static final String TAG = "WatermarkDataManager";
  private static WatermarkDataManager instance;
  /**
   * Raw JPEG bytes and URI of the current photo; resetPhotoData and clearWaterMarkData clear both
   * together.
   */
  public byte[] PHOTO_JPEG_DATA = null;
  public Uri PHOTO_URI = null;
  private String mCurrentWatermarkSid = null;
  private String mCurrentWatermarkTid = null;
  /**
   * May hold a value outside the list's range: setCurrentWatermarkIndex stores any index, and
   * releaseWatermarkData resets it to 0 even when the list is empty.
   */
  private int mCurrentWatermarkIndex = 0;
  /**
   * mPreFocusSid is rewritten on every sid change, while mPreFocusTid and mPreFocusIndex change
   * only through their setters, so the index stays -1 until set.
   */
  private String mPreFocusSid;
  private String mPreFocusTid;
  private int mPreFocusIndex = -1;
  public ArrayList<WatermarkItem> mWatermarksOfSingleType;
  /**
   * Per-sid maps whose entries are never removed here, so they survive resetData and
   * releaseWatermarkData; destroy drops only the update-type map.
   */
  private HashMap<String, Integer> WatermarkMaxFaceNumMap;
  private HashMap<String, Boolean> WatermarkIsTextNeedUpdateMap;
  private HashMap<String, String> WatermarkUpdateTypeMap;
  private WatermarkChangeListener mWatermarkChangeListener;

  private WatermarkDataManager()
  {
    this.mWatermarksOfSingleType = new ArrayList<>();
    this.WatermarkUpdateTypeMap = new HashMap<>();
    this.WatermarkMaxFaceNumMap = new HashMap<>();
    this.WatermarkIsTextNeedUpdateMap = new HashMap<>();
    // The listener is fetched once, and every sid and type change notification goes to it.
    this.mWatermarkChangeListener = WatermarkDataObserver.getInstance();
  }

  /**
   * Returns the map's live key view, the sids that have an update type, which grows as
   * setWatermarkUpdateType adds entries.
   */
  public Set<String> getDynamicKeySet()
  {
    return this.WatermarkUpdateTypeMap.keySet();
  }

  /**
   * Creates the instance lazily under the class lock; after destroy clears it, the next call
   * builds a new manager with empty maps and list.
   */
  public static WatermarkDataManager getInstance()
  {
    if (instance == null)
      synchronized (WatermarkDataManager.class)
      {
        if (instance == null)
          synchronized (WatermarkDataManager.class)
          {
            if (instance == null)
              instance = new WatermarkDataManager();
          }
      }
    return instance;
  }

  /**
   * The list and update-type map become null on this object, so callers must get a new manager
   * through getInstance rather than keep the old reference.
   */
  public void destroy()
  {
    releaseWatermarkData();
    this.mWatermarksOfSingleType = null;
    this.WatermarkUpdateTypeMap = null;
    instance = null;
  }

  /**
   * Setting the sid to null goes through setCurrentWatermarkSid, so the listener sees (oldSid,
   * null) and the old sid becomes the pre-focus sid.
   */
  public void releaseWatermarkData()
  {
    this.mWatermarksOfSingleType.clear();
    this.mCurrentWatermarkIndex = 0;
    setCurrentWatermarkSid(null);
  }

  public void resetPhotoData()
  {
    this.PHOTO_JPEG_DATA = null;
    this.PHOTO_URI = null;
  }

  /**
   * Copies the items in order after emptying the list; a null list leaves it empty. Because
   * releaseWatermarkData runs first, the current sid is null afterwards, so a following
   * updateCurrentWatermarkSid never stops early as "same as previous".
   */
  public void resetData(List<WatermarkItem> watermarks)
  {
    releaseWatermarkData();
    if (watermarks != null)
      for (int i = 0; ; i++)
      {
        if (i >= watermarks.size())
        {
          Logger.d("WatermarkDataManager", "resetData() mWatermarksOfSingleType, watermark count = " + this.mWatermarksOfSingleType.size());
          return;
        }
        WatermarkItem watermark = watermarks.get(i);
        Logger.d("WatermarkDataManager", "resetData() tid = " + watermark.getTid() + ", sid = " + watermark.getSid() + ", resPath =" + watermark.getResPath() + ", wmcFile = " + watermark.getMainFileName());
        this.mWatermarksOfSingleType.add(i, watermark);
      }
  }

  public synchronized String getPreFocusTid()
  {
    return this.mPreFocusTid;
  }

  public synchronized void setPreFocusTid(String preFocusTid)
  {
    this.mPreFocusTid = preFocusTid;
  }

  public synchronized String getPreFocusSid()
  {
    return this.mPreFocusSid;
  }

  public synchronized void setPreFocusSid(String preFocusSid)
  {
    this.mPreFocusSid = preFocusSid;
  }

  public synchronized int getPreFocusIndex()
  {
    return this.mPreFocusIndex;
  }

  public synchronized void setPreFocusIndex(int preFocusIndex)
  {
    this.mPreFocusIndex = preFocusIndex;
  }

  public synchronized int getCurrentWatermarkIndex()
  {
    return this.mCurrentWatermarkIndex;
  }

  /**
   * Stores the index even when it is out of range, but changes the sid and returns the index only
   * when 0 <= index < size; with 3 items, 5 is stored, the sid stays and -1 is returned.
   */
  public synchronized int setCurrentWatermarkIndex(int index)
  {
    this.mCurrentWatermarkIndex = index;
    int i;
    if ((this.mCurrentWatermarkIndex >= 0) && (this.mCurrentWatermarkIndex < this.mWatermarksOfSingleType.size()))
    {
      setCurrentWatermarkSid(this.mWatermarksOfSingleType.get(this.mCurrentWatermarkIndex).getSid());
      i = this.mCurrentWatermarkIndex;
    }
    else
      i = -1;
    return i;
  }

  private synchronized void setCurrentWatermarkSid(String sid)
  {
    // The old sid is read before it is overwritten so both the pre-focus field and the listener
    // receive it; the listener fires even when old and new sid are equal.
    String preFocusSid = this.mCurrentWatermarkSid;
    setPreFocusSid(preFocusSid);
    this.mCurrentWatermarkSid = sid;
    if (this.mWatermarkChangeListener != null)
      this.mWatermarkChangeListener.onWatermarkChanged(preFocusSid, this.mCurrentWatermarkSid);
  }

  public synchronized void setCurrentWatermarkTid(String tid)
  {
    // Unlike a sid change, the old tid is not saved as the pre-focus tid.
    String oldTid = this.mCurrentWatermarkTid;
    this.mCurrentWatermarkTid = tid;
    if (this.mWatermarkChangeListener != null)
      this.mWatermarkChangeListener.onWatermarkTypeChanged(oldTid, this.mCurrentWatermarkTid);
  }

  public String getCurrentWatermarkTid()
  {
    return this.mCurrentWatermarkTid;
  }

  /**
   * The tid to show when the watermark types change: the current one, or else the first local
   * type.
   */
  public String getDefaultTid()
  {
    String tid = getCurrentWatermarkTid();
    if (TextUtils.isEmpty(tid))
    {
      ArrayList<WatermarkTypeItem> types = DataManager.getInstance().getLocalWmTypes();
      if ((types != null) && (!types.isEmpty()))
        tid = types.get(0).getTid();
    }
    return tid;
  }

  /**
   * True when the index equals size - 1, e.g. 4 items and index 3; with an empty list it is true
   * only while the index is -1.
   */
  public boolean isLastWatermarkNow()
  {
    return this.mCurrentWatermarkIndex == -1 + this.mWatermarksOfSingleType.size();
  }

  public String getCurrentWatermarkSid()
  {
    return this.mCurrentWatermarkSid;
  }

  /**
   * Returns null for a null or empty list or an index outside [0, size).
   */
  public String getCurrentWatermarkSidAtIndex(int index)
  {
    if ((this.mWatermarksOfSingleType != null) && (this.mWatermarksOfSingleType.size() > 0) && (index >= 0) && (index < this.mWatermarksOfSingleType.size()))
    {
      WatermarkItem watermark = this.mWatermarksOfSingleType.get(index);
      return watermark.getSid();
    }
    return null;
  }

  /**
   * Selects a sid by finding its first position in the list. Does nothing when sid equals a
   * non-empty current sid, when the list is null or empty, or when a non-empty sid is not in the
   * list; an empty or null sid selects index 0. Example: sids [a, b, c], current a, update("c")
   * sets index 2 and notifies (a, c).
   */
  public void updateCurrentWatermarkSid(String sid)
  {
    Logger.d("WatermarkDataManager", "[updateCurrentWatermarkSid] sid = " + sid);
    if ((!TextUtils.isEmpty(this.mCurrentWatermarkSid)) && (this.mCurrentWatermarkSid.equals(sid)))
      Logger.v("WatermarkDataManager", "[updateCurrentWatermarkSid] The same with previous, do return");
    else if ((this.mWatermarksOfSingleType != null) && (this.mWatermarksOfSingleType.size() > 0))
    {
      if (!TextUtils.isEmpty(sid))
      {
        Logger.d("WatermarkDataManager", "[updateCurrentWatermarkSid] mWatermarksOfSingleType.size() =" + this.mWatermarksOfSingleType.size());
        for (int i = 0; ; i++)
        {
          if (i >= this.mWatermarksOfSingleType.size())
            break;
          String tempSid = this.mWatermarksOfSingleType.get(i).getSid();
          Logger.d("WatermarkDataManager", " [updateCurrentWatermarkSid] i = " + i + ", tempSid = " + tempSid);
          if ((!TextUtils.isEmpty(tempSid)) && (tempSid.equals(sid)))
          {
            this.mCurrentWatermarkIndex = i;
            setCurrentWatermarkSid(sid);
            Logger.v("WatermarkDataManager", " [updateCurrentWatermarkSid] find current i = " + i + ", Sid = " + tempSid);
            break;
          }
        }
        return;
      }
      this.mCurrentWatermarkIndex = 0;
      setCurrentWatermarkSid(this.mWatermarksOfSingleType.get(this.mCurrentWatermarkIndex).getSid());
    }
  }

  /**
   * Only positive counts are stored; 0 or a negative count leaves any earlier entry in place.
   * maxFaceNum must not be null, since unboxing it throws NullPointerException.
   */
  public void setMaxFaceNum(String sid, Integer maxFaceNum)
  {
    if (maxFaceNum.intValue() > 0)
      this.WatermarkMaxFaceNumMap.put(sid, maxFaceNum);
  }

  /**
   * Null when no positive count was stored for this sid.
   */
  public Integer getMaxFaceNum(String sid)
  {
    return this.WatermarkMaxFaceNumMap.get(sid);
  }

  public void setTextUpdateMark(String sid, Boolean needUpdate)
  {
    this.WatermarkIsTextNeedUpdateMap.put(sid, needUpdate);
  }

  public Boolean getTextUpdateMark(String sid)
  {
    return this.WatermarkIsTextNeedUpdateMap.get(sid);
  }

  /**
   * Returns the type previously mapped to sid, or null if there was none.
   */
  public String setWatermarkUpdateType(String sid, String type)
  {
    return this.WatermarkUpdateTypeMap.put(sid, type);
  }

  /**
   * A missing or empty type becomes "", so the result is never null.
   */
  public String getWatermarkUpdateType(String sid)
  {
    String updateType = this.WatermarkUpdateTypeMap.get(sid);
    if (TextUtils.isEmpty(updateType))
      updateType = "";
    return updateType;
  }

  public int getWatermarkCount()
  {
    if (this.mWatermarksOfSingleType == null)
      return 0;
    return this.mWatermarksOfSingleType.size();
  }

  /**
   * Returns null when the list is empty or the index is at or past its end.
   */
  public String getWatermarkResPath(int index)
  {
    int size = this.mWatermarksOfSingleType.size();
    Logger.d("WatermarkDataManager", "index=" + index + ";mWatermarksOfSingleType.size()=" + size);
    if ((size == 0) || (index >= size))
      return null;
    String path = this.mWatermarksOfSingleType.get(index).getResPath();
    Logger.d("WatermarkDataManager", "index=" + index + ";path=" + path);
    return path;
  }

  public String getWatermarkMainFilename(int index)
  {
    Logger.d("WatermarkDataManager", "index=" + index + ";mWatermarksOfSingleType.size()=" + this.mWatermarksOfSingleType.size());
    if (this.mWatermarksOfSingleType.size() == 0)
      return null;
    String fileName = this.mWatermarksOfSingleType.get(index).getMainFileName();
    Logger.d("WatermarkDataManager", "index=" + index + ";fileName=" + fileName);
    return fileName;
  }

  /**
   * Returns true for any pos once the list has items, even if setCurrentWatermarkIndex rejects
   * pos; an empty list returns false and leaves the index as it was.
   */
  public boolean moveTo(int pos)
  {
    if ((this.mWatermarksOfSingleType != null) && (this.mWatermarksOfSingleType.size() != 0))
    {
      setCurrentWatermarkIndex(pos);
      return true;
    }
    return false;
  }

  /**
   * Clears only the photo data; the watermark list and selection stay.
   */
  public void clearWaterMarkData()
  {
    resetPhotoData();
  }

  /**
   * If tid is empty or has no local items, resetData is skipped and the previous list stays. The
   * tid is set, notifying the listener, before the sid, and the sid search then runs on the
   * freshly loaded items. An empty sid moves the page to 0 and selects the first item's sid;
   * refreshData is called only after list and selection are set.
   */
  public void initWatermarkData(String tid, String sid)
  {
    long startTime = System.currentTimeMillis();
    Logger.d("WatermarkDataManager", "[initWatermarkData] tid = " + tid + ", sid = " + sid);
    WatermarkItem firstItem = null;
    if (!TextUtils.isEmpty(tid))
    {
      ArrayList<WatermarkItem> itemList = DataManager.getInstance().getLocalWmItemsByTid(tid);
      if ((itemList != null) && (!itemList.isEmpty()))
      {
        firstItem = itemList.get(0);
        resetData(itemList);
      }
    }
    setCurrentWatermarkTid(tid);
    if (TextUtils.isEmpty(sid))
    {
      WatermarkShow.getInstance().movePageToPos(0);
      if (firstItem != null)
      {
        String firstItemSid = firstItem.getSid();
        updateCurrentWatermarkSid(firstItemSid);
        Logger.d("WatermarkDataManager", "[initWatermarkData] update current sid to firstItemSid = " + firstItemSid);
      }
    }
    else
    {
      Logger.d("WatermarkDataManager", "[initWatermarkData] update current sid = " + sid);
      updateCurrentWatermarkSid(sid);
    }
    WatermarkShow.getInstance().refreshData();
    Logger.d("WatermarkDataManager", "[initWatermarkData] time cost = " + (System.currentTimeMillis() - startTime));
  }
}

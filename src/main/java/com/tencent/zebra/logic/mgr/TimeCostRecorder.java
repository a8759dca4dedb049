/*
 * Measures elapsed time between named points and appends each result to a text file on external
 * storage, doing nothing unless Util.TIME_COST_DEBUG_MODE is set. add stores the current time
 * under a key. A later log with the same name and data computes the difference, formats a
 * timestamped line through getMessage, writes it with logToFile and drops the key, so each start
 * pairs with at most one log entry. Start times live in one lazily created map guarded by the SYNC
 * lock, and getInstance hands out the single shared recorder.
 */
package com.tencent.zebra.logic.mgr;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.logging.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TimeCostRecorder {

    private static final String TAG = "TimeCostRecorder";
    private static TimeCostRecorder instance;
    /**
     * Resolved once, when the class loads, from the external storage root.
     */
    private static final String LOG_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tencent" + File.separator + "zebralog"; 
    private static final String LOG_FILE = "time_cost.txt";
    
    public static TimeCostRecorder getInstance()
    {
        if (instance == null)
        {
            synchronized (TimeCostRecorder.class)
            {
                if (instance == null)
                {
                    synchronized (TimeCostRecorder.class)
                    {
                        instance = new TimeCostRecorder();
                    }
                }
            }
        }
        
        return instance;
    }
    
    /**
     * Maps each key to its start time in milliseconds; check() creates it on first use, always
     * while SYNC is held.
     */
    private Map<String, Long> mTimeRecorder;
    /**
     * A static lock, so every access to the map is serialized even if more than one recorder
     * existed.
     */
    private static final Object SYNC = new Object();
    
    private void check()
    {
        if (mTimeRecorder == null)
        {
            mTimeRecorder = new HashMap<String, Long>();
        }
    }
    
    public void add(String name)
    {
        if (Util.TIME_COST_DEBUG_MODE)
        {
            synchronized(SYNC)
            {
                check();
                // A second add with the same name before log replaces the earlier start, so the
                // span is measured from the latest add.
                mTimeRecorder.put(name, System.currentTimeMillis());
            }
        }
    }
    
    public Long get(String name)
    {
        if (!Util.TIME_COST_DEBUG_MODE)
        {
            // Returns 0 both when debug mode is off and when no start is stored, so a caller
            // cannot tell these cases apart.
            return 0L;
        }
        
        synchronized(SYNC)
        {
            check();
            // The value is the stored start timestamp, not an elapsed time.
            return (mTimeRecorder.get(name) != null ? mTimeRecorder.get(name) : 0L);
        }
    }
    
    public void add(String name, String data)
    {
        if(Util.TIME_COST_DEBUG_MODE)
        {
            // Builds the same name$data key that log(name, data) rebuilds when data is non-empty.
            add(name + "$" + data);
        }
    }
    
    public void log(String name)
    {
        log(name, null);
    }
    
    public void log(String name, String data)
    {
        if (Util.TIME_COST_DEBUG_MODE)
        {
            synchronized(SYNC)
            {
                check();
                // With null or empty data the key is the bare name, which matches add(name).
                String key = (TextUtils.isEmpty(data) ? name : (name + "$" + data));
                // A log with no matching add writes nothing; removing the key afterwards makes a
                // second log for the same start a no-op. Example: add at 1000 ms and log at 1250
                // ms writes "<date> name 250ms sid = data".
                if (mTimeRecorder.containsKey(key))
                {
                    long seed = System.currentTimeMillis();
                    logToFile(getMessage(name, seed - mTimeRecorder.get(key), data));
                    mTimeRecorder.remove(key);
                }
            }
        }
    }
    
    private String getMessage(String name, long timeCost, String data)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(DateUtils.DATE_YY_MM_DD_HHMMSS_FORMAT.format(new Date())).append(" ").append(name).append(" ").append(timeCost).append("ms");
        if (!TextUtils.isEmpty(data))
        {
            buffer.append(" sid = ").append(data);
        }
        buffer.append("\n");
        
        return buffer.toString();
    }
    
    private FileWriter getWriter() throws IOException
    {
        File file = new File(LOG_DIR);
        if (!file.exists())
        {
            file.mkdirs();
        }
        // Opens in append mode, so entries accumulate at the end of the file; if the directory
        // still does not exist, FileWriter throws and logToFile catches it.
        return new FileWriter(LOG_DIR + File.separator + LOG_FILE, true);
    }

    /**
     * Opens, writes, flushes and closes the file for every entry. IO errors are printed and
     * swallowed, so a failed write never reaches the caller, and the debug line reports how long
     * the write itself took.
     */
    private synchronized void logToFile(String data)
    {
    	long seed = System.currentTimeMillis();
        OutputStreamWriter writer = null;
        
        try
        {
            writer = getWriter();
            writer.write(data);
            writer.flush();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        Logger.d(TAG, "logToFile(), time cost = " + (System.currentTimeMillis() - seed));
    }
    
    public static final String KEY_FIRST_LAUNCH_TIME = "first_launch_time";
    public static final String KEY_FINISH_SWITCH_TIME = "finish_switch_time";
    public static final String KEY_MARK_DATA_TIME = "mark_data_time";
    public static final String KEY_STORE_DATA_TIME = "store_data_time";
    public static final String KEY_COVER_DATA_TIME = "cover_data_time";    
    public static final String KEY_SWITCH_VIEW_TIME = "switch_view_time";
    public static final String KEY_PARSE_MARK_TIME = "parse_mark_time";
    public static final String KEY_SHOW_MARK_TIME = "show_mark_time";
    
    public static final String KEY_TAKE_PHOTO_TIME = "take_photo_time";
    public static final String KEY_PIC_SHOW_TIME = "pic_show_time";
    public static final String KEY_CANCEL_PIC_TIME = "cancel_pic_time";
    public static final String KEY_TOTAL_SAVE_TIME = "total_save_time";
    public static final String KEY_DRAFT_MARK_TIME = "draft_mark_time";
    public static final String KEY_TOTAL_PHOTO_TIME = "total_photo_time";
}

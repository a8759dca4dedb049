/*
 * Wraps one SQLite database named water_mark_database, at version 7, behind a lazily built
 * singleton: callers call getInstance, then init with a Context, and every later read or write
 * goes through getDBHelper, which opens the connection on first use. Generic insert, delete,
 * update, query and execSQL wrappers back the typed helpers for watermark types, watermark items,
 * weather info and ad items. Opening a database stored at an older version runs
 * OpenHelper.onUpgrade, which adds columns per old version, converts old encrypted data files on
 * disk, remaps old ids through OldDataUtil and drops three tables. The Context, the singleton and
 * the open helper are the shared state; closeDatabase drops the helper so the next call reopens
 * it.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.zebra.util.OldDataUtil;
import com.tencent.zebra.util.Tea;
import com.tencent.zebra.util.json.XML;
import com.tencent.zebra.util.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DBHelper
{
    private static final String TAG = "DBHelper";
    /**
     * Set by getInstance and cleared by destroy.
     */
    private static DBHelper instance;
    /**
     * Set by init and read only when openConnection builds the helper, so init must come before
     * the first database call.
     */
    private Context mContext;
    /**
     * Null until the first getDBHelper call and again after closeDatabase; getDBHelper creates it
     * while holding the lock on this.
     */
    private OpenHelper openHelper;
    private static final String DB_NAME = "water_mark_database";
    /**
     * SQLite compares this with the stored version on open; a stored value below 7 makes onUpgrade
     * run with the stored value as oldVersion.
     */
    private static final int CUR_DB_VERSION = 7;
    
    /**
     * Markers tested in onUpgrade; stored versions 3 and 4 have no block of their own and fall
     * under the oldVersion <= 5 branch.
     */
    private static final int DB_VERSION_1 = 1;
    private static final int DB_VERSION_2 = 2;
    private static final int DB_VERSION_5 = 5;
    private static final int DB_VERSION_6 = 6;
    private static final int DB_VERSION_7 = 7;

    /**
     * Checks for null before and after taking the class lock, so once the instance exists no lock
     * is taken, and only a caller that still finds it null while holding the lock creates it.
     */
    public static DBHelper getInstance()
    {
        if (instance == null)
            synchronized (DBHelper.class)
            {
                if (instance == null)
                    synchronized (DBHelper.class)
                    {
                        instance = new DBHelper();
                    }
            }
        return instance;
    }

    /**
     * Only stores the Context; no connection is opened until getDBHelper.
     */
    public void init(Context context)
    {
        mContext = context;
    }

    /**
     * Clears the Context and the singleton so the next getInstance builds a fresh object; the open
     * helper is left as it is, and closeDatabase is the call that closes it.
     */
    public void destroy()
    {
        mContext = null;
        instance = null;
    }

    /**
     * getWritableDatabase is what triggers onCreate or onUpgrade, so whichever call opens the
     * database first runs the whole migration on its own thread.
     */
    public SQLiteDatabase getDBHelper()
    {
        synchronized (this)
        {
            if (openHelper == null)
            {
                openConnection(DB_NAME);
            }
            return openHelper.getWritableDatabase();
        }
    }

    /**
     * Any exception from building the helper is logged and swallowed, leaving openHelper as it
     * was.
     */
    private void openConnection(String dbName)
    {
        Log.i(TAG, "Try open connection.");
        Logger.d("zebra", "DBHelper>>> Try open connection.");
        try
        {
            openHelper = new OpenHelper(mContext, dbName, null, CUR_DB_VERSION);
        } catch (Exception e)
        {
            Log.e(TAG, "error in openConnection.", e);
            Logger.d("zebra", "DBHelper>>> error in openConnection. " + e.toString());
        }
    }

    /**
     * Afterwards openHelper is null, and the next getDBHelper call builds a new helper and reopens
     * the database.
     */
    public void closeDatabase()
    {
        Log.i(TAG, "closeDatabase now.");
        Logger.d("zebra", "DBHelper>>> closeDatabase now.");
        if (openHelper != null)
        {
            Logger.d("zebra", "DBHelper>>> close openHelper and set to null.");
            openHelper.close();
            openHelper = null;
        }
    }

    public boolean exist(String tableName)
    {
        return existTable(getDBHelper(), tableName);
    }

    /**
     * Takes the db directly so onUpgrade can call it on the database it is given. Returns true
     * when sqlite_master holds at least one table row with exactly that name; the cursor is closed
     * in finally even when moveToNext throws.
     */
    public static boolean existTable(SQLiteDatabase db, String tableName)
    {
        StringBuilder builder = new StringBuilder(
                "select 1 from sqlite_master where type='table' and name='");
        builder.append(tableName).append("';");
        Cursor cur = null;
        try
        {
            cur = db.rawQuery(builder.toString(), null);
            if (cur.moveToNext())
                return true;
           
        } finally
        {
            if (cur != null)
                cur.close();
        }
        return false;
    }

    /**
     * Null or empty sql is skipped, and any failure is logged and swallowed, so callers get no
     * sign that the statement failed.
     */
    public void execSQL(String sql)
    {
        try
        {
            if (!TextUtils.isEmpty(sql))
            {
                getDBHelper().execSQL(sql);
            }
        } catch (Exception e)
        {
            Log.e(TAG, "Error in execSQL sql : " + sql, e);
            Logger.e("zebra", "DBHelper>>> Error in execSQL sql : " + sql, e);
        }
    }

    // Same as execSQL(String), with values bound to the statement's placeholders.
    private void execSQL(String sql, Object[] bindArgs)
    {
        try
        {
            if (!TextUtils.isEmpty(sql))
            {
                getDBHelper().execSQL(sql, bindArgs);
            }
        } catch (Exception e)
        {
            Log.e(TAG, "Error in execSQL sql : " + sql, e);
            Logger.e("zebra", "DBHelper>>> Error in execSQL sql : " + sql, e);
        }
    }

    /**
     * Every query overload passes null selectionArgs, so selection must carry literal values; the
     * short forms leave groupBy, having, orderBy and limit null. The returned Cursor belongs to
     * the caller, who must close it.
     */
    public synchronized Cursor query(String table, String selection)
    {
        return query(false, table, selection, null, null, null, null);
    }
    
    public synchronized Cursor query(String table, String[] columns, String selection)
    {
        return query(false, table, columns, selection, null, null, null, null);
    }

    /**
     * Selects every column by passing the single column "*".
     */
    public synchronized Cursor query(boolean distinct, String table, String selection,
            String groupBy, String having, String orderBy, String limit)
    {
        return getDBHelper().query(distinct, table, new String[]
        {
            "*"
        }, selection, null, groupBy, having, orderBy, limit);
    }

    public synchronized Cursor query(boolean distinct, String table, String[] columns,
            String selection, String groupBy, String having, String orderBy, String limit)
    {
        return getDBHelper().query(distinct, table, columns, selection, null, groupBy, having,
                orderBy, limit);
    }

    /**
     * Returns the number of rows removed; a null whereClause removes every row, as
     * SQLiteDatabase.delete does.
     */
    public int delete(String tableName, String whereClause)
    {
        return delete(tableName, whereClause, null);
    }

    public int delete(String tableName, String whereClause, String[] whereArgs)
    {
        int rowCount  = getDBHelper().delete(tableName, whereClause, whereArgs);
        return rowCount;
    }

    /**
     * Returns the new row id narrowed to int, or -1 when SQLiteDatabase.insert fails; the "Null"
     * column name is used by SQLite only when values is empty, to insert a row with that column
     * set to NULL.
     */
    public int insert(String tableName, ContentValues values)
    {
        int id = (int) getDBHelper().insert(tableName, "Null", values);
        return id;
    }

    public int update(String table, ContentValues values, String whereClause)
    {
        return update(table, values, whereClause, null);
    }

    /**
     * Returns the number of rows changed, 0 when nothing matches the where clause.
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs)
    {
        int rowCount = getDBHelper().update(table, values, whereClause, whereArgs);
        return rowCount;
    }

    // ----------------------watermark type operate ------------

    public void insertWmType(WatermarkTypeItem watermarkTypeItem)
    {
        // The row id or -1 from insert is discarded here, so a failed insert is not reported.
        Logger.d(TAG, "[insertWmType] WatermarkTypeItem = " + watermarkTypeItem);
        insert("TABLE_MARK_TYPE", watermarkTypeItem.getContentValues());
    }

    /**
     * Removes every row whose TID equals the item's TID.
     */
    public void deleteWmType(WatermarkTypeItem watermarkTypeItem)
    {
        Logger.d(TAG, "[deleteWmType] WatermarkTypeItem = " + watermarkTypeItem);
        String[] whereArgs = new String[1];
        whereArgs[0] = watermarkTypeItem.getTid();
        delete("TABLE_MARK_TYPE", "TID" + "=?", whereArgs);
    }

    public void updateWmTypeLocalIndex(String tid, int index)
    {
        Logger.d(TAG, "[updateWmTypeLocalIndex] type item tid = " + tid + ", index = " + index);
        // The index is written into the SQL text while the tid is bound as an argument.
        String sql = "UPDATE TABLE_MARK_TYPE SET LOCAL_INDEX = " + index + " WHERE TID = ?";
        execSQL(sql, new Object[] { tid });
    }

    /**
     * Replaces rather than updates: every row with the item's TID is deleted, then one row is
     * inserted from getContentValues, so columns absent from those values take their defaults
     * instead of keeping old data. The two steps run as separate statements.
     */
    public void updateWmType(WatermarkTypeItem item)
    {
        Logger.d(TAG, "[updateWmType] WatermarkTypeItem = " + item);
        
        String[] whereArgs = new String[1];
        whereArgs[0] = item.getTid();
        delete("TABLE_MARK_TYPE", "TID" + "=?", whereArgs);
        insert("TABLE_MARK_TYPE", item.getContentValues());
    }

    /**
     * Sets CUR_MARK_NUM to num for that TID. For num <= 0 the error is logged and sql stays null;
     * execSQL treats null as empty and runs nothing, so the stored count is unchanged.
     */
    public void updateWmTypeLegalCount(String tid, int num)
    {
        Logger.d(TAG, "[updateWmTypeLegalCount] tid = " + tid + ", num = " + num);
        String sql = null;
        if (num > 0)
        {
            sql = "UPDATE TABLE_MARK_TYPE SET CUR_MARK_NUM = " + num + " WHERE TID = ?";
        } else {
            Logger.e(TAG, "[updateWmTypeLegalCount] the num must be > 0");
        }
        execSQL(sql, new Object[] { tid });
    }

    /**
     * Changes CUR_MARK_NUM by one inside the SQL, so the read and the write happen in one
     * statement. No bound is applied, so a count of 0 decremented becomes -1, and a NULL count
     * stays NULL under SQL arithmetic.
     */
    public void updateWmTypeLegalCount(String tid, boolean increase)
    {
        Logger.d(TAG, "[updateWmTypeLegalCount] tid = " + tid + ", increase = " + increase);
        String sql = null;
        if (increase)
        {
            sql = "UPDATE TABLE_MARK_TYPE SET CUR_MARK_NUM = (CUR_MARK_NUM + 1) WHERE TID = ?";

        } else
        {
            sql = "UPDATE TABLE_MARK_TYPE SET CUR_MARK_NUM = (CUR_MARK_NUM - 1) WHERE TID = ?";
        }
        execSQL(sql, new Object[] { tid });

    }

    // --------------watermark item operate --------------
    public void insertWmItem(WatermarkItem markItem)
    {
        Logger.d(TAG, "[insertWmItem] WatermarkItem = " + markItem);
        insert("TABLE_WATERMARK", markItem.getContentValues());
    }

    /**
     * Removes every row whose SID equals the item's SID.
     */
    public void deleteWmItem(WatermarkItem markItem)
    {
        Logger.d(TAG, "[deleteWmItem] WatermarkItem = " + markItem);
        String[] whereArgs = new String[1];
        whereArgs[0] = markItem.getSid();
        delete("TABLE_WATERMARK", "SID" + "=?", whereArgs);
    }

    /**
     * Same delete-then-insert replacement as updateWmType, keyed on SID; the delete count and the
     * insert id (-1 on failure) are only logged.
     */
    public void updateWmItem(WatermarkItem item)
    {
        Logger.d(TAG, "[updateWmItem] WatermarkItem = " + item);
        String[] whereArgs2 = new String[1];
        whereArgs2[0] = item.getSid();
        
        int result = delete("TABLE_WATERMARK", "SID"
                + " = ?", whereArgs2);
        
        Logger.d(TAG, "[updateWmItem] delete result = " + result + ", sid = " + item.getSid());
        result = insert("TABLE_WATERMARK", item.getContentValues());
        Logger.d(TAG, "[updateWmItem] insert result = " + result + ", sid = " + item.getSid());
    }

    public void updateWmItemLocalIndex(String sid, int index)
    {
        Logger.d(TAG, "[updateWmItemLocalIndex] mark item tid = " + sid + ", index = " + index);
        // The index is written into the SQL text while the sid is bound.
        String sql = "UPDATE TABLE_WATERMARK SET LOCAL_INDEX = " + index + " WHERE SID = ?";
        execSQL(sql, new Object[] { sid });
    }

    /**
     * Matches on both the item's SID and TID, so a row stored under a different TID is not touched
     * and the call changes nothing for it.
     */
    public void updateWmItemNewType(WatermarkItem item)
    {
        Logger.d(TAG, "[updateWmItemNewType] WatermarkItem = " + item);
        String[] whereArgs = new String[2];
        whereArgs[0] = item.getSid();
        whereArgs[1] = item.getTid();
        update("TABLE_WATERMARK", item.getContentValues(),
                "SID = ? AND TID = ?", whereArgs);
    }

    /**
     * 
     * 描述 : watermark enable open or close.
     *
     * @param item below fields must be sure.
     * SID, ENABLE
     */
    public void updateWmItemEnableFlag(WatermarkItem item)
    {
        Logger.d(TAG, "[updateWmItemEnableFlag] item sid = " + item.getSid());
        // The flag's value is written into the SQL text; only the SID is bound.
        String sql = "UPDATE TABLE_WATERMARK SET ENABLE = " + item.getEnableFlag()
                + " WHERE SID = ?";
        execSQL(sql, new Object[] { item.getSid() });
    }

    /**
     * Returns the number of rows changed, 0 when the SID is not stored.
     */
    public int updateWmItemResPath(String sid, String resPath, String mainFilePath)
    {
        Logger.d(TAG, "[updateWmItemResPath] sid = " + sid + ",mainFilePath = " + mainFilePath
                + ",resPath = " + resPath);
        String whereClause = "SID=?";
        ContentValues values = new ContentValues();
        values.put("RESPATH", resPath);
        values.put("MAIN_FILE", mainFilePath);
        int rowCount = update("TABLE_WATERMARK", values, whereClause, new String[] { sid });
        return rowCount;
    }

    /**
     * Sets both path columns to NULL, which also takes the row out of the MAIN_FILE <> '' query in
     * updateLocalDownloadedWatermarkData.
     */
    public void resetWmItemResPath(String sid)
    {
        resetWmItemResPath(getDBHelper(), sid);
    }

    // Takes the db, so the upgrade can call it while the helper is still opening.
    private void resetWmItemResPath(SQLiteDatabase db, String sid)
    {
        Logger.d(TAG, "[resetWmItemResPath] sid = " + sid);
        String whereClause = "SID=?";
        ContentValues values = new ContentValues();
        values.putNull("RESPATH");
        values.putNull("MAIN_FILE");
        db.update("TABLE_WATERMARK", values, whereClause, new String[] { sid });
    }

    /**
     * Called by onUpgrade for a version-2 database, with the database being upgraded. Walks rows
     * whose MAIN_FILE is non-empty (NULL fails the <> '' test, so those rows are skipped too) and
     * checks the file resPath/MAIN_FILE. A missing file clears the row's paths; an existing file
     * ending in wmcx is converted to a .wmc file; any other name is left alone. Every exception is
     * caught, so the upgrade carries on.
     */
    public void updateLocalDownloadedWatermarkData(SQLiteDatabase db)
    {
        long st = System.currentTimeMillis();
        Cursor cursor = null;
        try
        {
            cursor = db.query("TABLE_WATERMARK", new String[]
            { "MAIN_FILE",
                    "RESPATH",
                    "SID" }, "MAIN_FILE <>''", null, null, null, null);
            while (cursor.moveToNext())
            {
                String resPath = cursor
                        .getString(cursor
                                .getColumnIndex("RESPATH"));
                String mainFile = cursor.getString(cursor
                        .getColumnIndex("MAIN_FILE"));
                String sid = cursor.getString(cursor
                        .getColumnIndex("SID"));

                Logger.d(TAG, "main file:" + mainFile + "|respath:" + resPath);
                File file = new File(resPath + File.separator + mainFile);
                if (file.exists())
                {
                    // Example: MAIN_FILE "star.wmcx" in resPath "/x/a" gives newFileName "star"
                    // and output file "/x/a/star.wmc".
                    if (mainFile.endsWith("wmcx")) // old data file, upgrade to
                                                   // new one
                    {
                        String newFileName = mainFile
                                .substring(0, mainFile.indexOf(".wmcx"));
                        Logger.d(TAG, "find old data file:" + newFileName + "|in path:" + resPath);
                        FileInputStream fin = null;
                        FileOutputStream fos = null;
                        ByteArrayOutputStream buffer = null;
                        try
                        {
                            // Reads the whole file into memory in 1024-byte chunks, because the
                            // decrypt call takes the full array and its length.
                            byte[] b = new byte[1024];
                            int n;
                            fin = new FileInputStream(file);
                            buffer = new ByteArrayOutputStream();
                            while ((n = fin.read(b, 0, b.length)) != -1)
                            {
                                buffer.write(b, 0, n);
                            }
                            buffer.flush();
                            byte[] oldData = buffer.toByteArray();
                            oldData = Tea.decryptUsingTea(oldData, oldData.length,
                                    Tea.key.getBytes());
                            // Decrypted bytes become text with the platform default charset, the
                            // text goes through XML.toJSONObject and back to a string, and that
                            // string is turned back into bytes and encrypted with the same key.
                            String c = new String(oldData);
                            Logger.d(TAG, "decode data:\n" + c);
                            c = XML.toJSONObject(c).toString();
                            Logger.d(TAG, "json data:\n" + c);
                            byte[] data = c.getBytes();
                            data = Tea.encryptUsingTea(data, data.length, Tea.key.getBytes());
                            fos = new FileOutputStream(new File(resPath + File.separator
                                    + newFileName + ".wmc"));
                            fos.write(data);
                            fos.flush();
                            Logger.d(TAG, "change old data finished:" + newFileName + ".wmc");
                            // Adds 10000 to LOCAL_INDEX, so 5 becomes 10005, and points MAIN_FILE
                            // at the new .wmc name; the old file is deleted only after this
                            // statement succeeds.
                            db.execSQL("UPDATE TABLE_WATERMARK SET LOCAL_INDEX = LOCAL_INDEX + 10000, "
                                    + "MAIN_FILE = '" + newFileName + ".wmc' WHERE "
                                    + "SID = '" + sid + "'");
                            file.delete();
                        } catch (FileNotFoundException e)
                        {
                            e.printStackTrace();
                        } catch (Exception e)
                        {
                            Logger.d(TAG, "upgrade local watermark got exception, reset data!");
                            e.printStackTrace();
                            resetWmItemResPath(db, sid);
                        } finally
                        {
                            // Closes whichever of the three streams were opened.
                            try
                            {
                                if (fos != null)
                                    fos.close();
                                if (buffer != null)
                                    buffer.close();
                                if (fin != null)
                                    fin.close();
                            } catch (Exception e2)
                            {
                                e2.printStackTrace();
                            }
                        }
                    } else
                    {
                        Logger.d(TAG, "data file:" + mainFile + " is new data file, skip upgrade");
                    }
                } else
                {
                    // The file is gone, so RESPATH and MAIN_FILE are set to NULL for this SID.
                    resetWmItemResPath(db, sid);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        Logger.d(TAG, "updateLocalDownloadedWatermarkData time cost:" + (System.currentTimeMillis() - st));
    }
    
    public void updateWeatherInfo(WeatherInfoItem weatherInfoItem)
    {
        Logger.d(TAG, "[updateWeatherInfo] WeatherInfoItem = " + weatherInfoItem.toString());
        
        // Only one weather info row is kept, so the table is cleared before inserting.
        String sql = "DELETE FROM TABLE_WEATHER_INFO";
        Logger.d(TAG, "[updateWeatherInfo] sql= " + sql);
        execSQL(sql);
        
        // The DELETE above has already run, so if this insert fails the table is left empty.
        insert("TABLE_WEATHER_INFO", weatherInfoItem.getContentValues());
    }

	/**
	 * Does not remove rows: sets ON_OFF to 0 on rows matching both POSITION_ID and MODE, with both
	 * ints written into the SQL text.
	 */
	public void deleteAdInfo(int positionId,int mode) {
    	String sql = "UPDATE TABLE_AD_ITEM SET "
        + "ON_OFF = " + 0 + " WHERE "
        + "POSITION_ID = "
        + positionId    +" AND "
        + "MODE = "
        + mode;
		execSQL(sql);
	}


    /**
     * A non-static inner class, so onUpgrade can call the outer instance's
     * updateLocalDownloadedWatermarkData and resetWmItemResPath.
     */
    private class OpenHelper extends SQLiteOpenHelper
    {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
        {
            super(context, name, factory, version);
        }

        /**
         * Creates nothing; a new database starts empty at version 7, and onUpgrade never runs for
         * it.
         */
        @Override
        public void onCreate(SQLiteDatabase db)
        {
        }

        /**
         * The blocks are separate ifs, not else-if, so an old database runs every block that
         * applies: version 1 runs the first block, then the oldVersion <= 5 and <= 6 blocks;
         * version 2 runs the file conversion, then the same two; version 6 only adds ENABLE. Only
         * a database at exactly version 2 runs the file conversion.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            Log.d(TAG, "oldVersion , newVersion = " + oldVersion + " , " + newVersion);
            Logger.d(TAG, "DBHelper>>> oldVersion , newVersion = " + oldVersion + " , " + newVersion);
            if (oldVersion == DB_VERSION_1)
            {
                // All ALTERs here share one try, so the first failure, such as a column that
                // already exists, skips every later statement in this block.
                try
                {
                    if (existTable(db, "TABLE_MARK_TYPE"))
                    {
                        db.execSQL(DBHelper.ALTER_TABLE_PREFIX
                                + " TABLE_MARK_TYPE ADD COLUMN ICON_SELECTED_URL TEXT ");
                        db.execSQL(DBHelper.ALTER_TABLE_PREFIX
                                + " TABLE_MARK_TYPE ADD COLUMN LOCAL_INDEX INTEGER ");
                        db.execSQL(DBHelper.ALTER_TABLE_PREFIX
                                + " TABLE_MARK_TYPE ADD COLUMN SVR_INDEX INTEGER ");
                        db.execSQL(DBHelper.ALTER_TABLE_PREFIX
                                + " TABLE_MARK_TYPE ADD COLUMN CUR_MARK_NUM INTEGER ");
                    }

                    if (existTable(db, "TABLE_WATERMARK"))
                    {
                        db.execSQL(DBHelper.ALTER_TABLE_PREFIX
                                + " TABLE_WATERMARK ADD COLUMN JSNURL TEXT ");
                        db.execSQL(DBHelper.ALTER_TABLE_PREFIX
                                + " TABLE_WATERMARK ADD COLUMN MAIN_FILE TEXT ");
                        db.execSQL(DBHelper.ALTER_TABLE_PREFIX
                                + " TABLE_WATERMARK ADD COLUMN LOCAL_INDEX INTEGER ");
                        db.execSQL(DBHelper.ALTER_TABLE_PREFIX
                                + " TABLE_WATERMARK ADD COLUMN SVR_INDEX INTEGER ");
                    }
                } catch (Exception e)
                {
                    Logger.d(TAG, "DBHelper>>> Error in db upgrade oldVersion , newVersion = " + oldVersion + " , " + newVersion, e);
                }
            }
            
            if (oldVersion == DB_VERSION_2)
            {
                updateLocalDownloadedWatermarkData(db);
            }
            
            // Adds four watermark columns and POI_ID, then drops three tables if present; a
            // failure is logged and skips the rest of this try, but not the id remapping below.
            if (oldVersion <= DB_VERSION_5)
            {
                try {
                    if (existTable(db, "TABLE_WATERMARK")) {
                        String sql = DBHelper.ALTER_TABLE_PREFIX
                                + " TABLE_WATERMARK ADD COLUMN OLD_VER INTEGER ";
                        db.execSQL(sql);
                        sql = DBHelper.ALTER_TABLE_PREFIX
                                + " TABLE_WATERMARK ADD COLUMN CUR_VER INTEGER ";
                        db.execSQL(sql);
                        sql = DBHelper.ALTER_TABLE_PREFIX
                                + " TABLE_WATERMARK ADD COLUMN IS_LOCAL_DATA INTEGER ";
                        db.execSQL(sql);
                        sql = DBHelper.ALTER_TABLE_PREFIX
                                + " TABLE_WATERMARK ADD COLUMN PRIORITY INTEGER ";
                        db.execSQL(sql);
                    }
                    if (existTable(db, "TABLE_USED_LOCATION")) {
                        db.execSQL(DBHelper.ALTER_TABLE_PREFIX
                                + " TABLE_USED_LOCATION ADD COLUMN POI_ID TEXT ");
                    }
                    db.execSQL("DROP TABLE IF EXISTS TABLE_SCENE_ITEM");
                    db.execSQL("DROP TABLE IF EXISTS TABLE_RECOMM_ITEM");
                    db.execSQL("DROP TABLE IF EXISTS TABLE_SHARE_TOPIC");
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, "onUpgrade while execute oldVersion <= DB_VERSION_3 got exception. oldVersion = " + oldVersion + ", newVersion = " + newVersion, e);
                    
                }
                
                Cursor cur = null;
                // Both maps go from an old id to a new one; ids not found in a map are kept
                // unchanged.
                Map<String, String> oldTypes = OldDataUtil.getOldTypes();
                Map<String, String> oldItems = OldDataUtil.getOldItems();
                
                // Every watermark type row is removed, whatever its id.
                if (existTable(db, "TABLE_MARK_TYPE")) {                    
                    try {
                        String sql = "DELETE FROM TABLE_MARK_TYPE";
                        db.execSQL(sql);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        if (cur != null) cur.close();
                    }                    
                }
                if (existTable(db, "TABLE_WATERMARK")) {
                    List<WatermarkItem> items = new ArrayList<WatermarkItem>();
                    try {
                        // All rows are read into the list before any UPDATE runs, so the updates
                        // never change rows the cursor has not yet read.
                        cur = db.rawQuery("SELECT * FROM TABLE_WATERMARK", null);
                        while (cur!=null && cur.moveToNext()) {
                            WatermarkItem item = new WatermarkItem();
                            item.loadFromCursor(cur);
                            items.add(item);
                        }                        
                        for (WatermarkItem item : items) { 
                            String oldSid = item.getSid();
                            String oldTid = item.getTid();
                            
                            String newSid;
                            if (oldItems.containsKey(oldSid))
                                newSid = oldItems.get(oldSid);
                            else
                                newSid = oldSid;
                                
                            String newTid;
                            if (oldTypes.containsKey(oldTid))
                                newTid = oldTypes.get(oldTid);
                            else 
                                newTid = oldTid;
                            
                            String resPath = item.getResPath();
                            String mainFile = item.getMainFileName();
                            String newResPath = resPath;
                            // Rows with a null or empty resPath keep their path and main file
                            // unchanged.
                            if (!TextUtils.isEmpty(resPath)) {
                                // These two new ids get an empty RESPATH and MAIN_FILE.
                                if ("blackBlock".equals(newSid) || "weatherTwoColor".equals(newSid)) {
                                    newResPath = "";
                                    mainFile = "";
                                } else {
                                    // Example: resPath "/r/old1" with oldItems mapping "old1" to
                                    // "new1" gives pathRoot "/r", pathFolder "old1" and newResPath
                                    // "/r/new1", and the folder is renamed on disk if it exists;
                                    // the rename's result is not checked.
                                    int index = resPath.lastIndexOf(File.separator);
                                    String pathRoot = resPath.substring(0, index);
                                    String pathFolder = resPath.substring(index + 1);
                                    if (oldItems.containsKey(pathFolder)) {
                                        String newSidFolder = oldItems.get(pathFolder);
                                        newResPath = pathRoot + File.separator + newSidFolder;
                                        // rename folder 
                                        File olderFolder = new File(resPath);
                                        if (olderFolder.exists()) {
                                            Logger.d(TAG, "onUpgrade(), rename folder from: " 
                                                    + olderFolder.getAbsolutePath() + " to new folder: " + newResPath);
                                            File newFolder = new File(newResPath);
                                            olderFolder.renameTo(newFolder);
                                        }                                        
                                    }
                                }
                            }
                            Logger.d(TAG, "onUpgrade(), oldSid = " + oldSid + ", newSid = " + newSid + ", oldTid = " + oldTid + ", oldSid = " + oldSid
                                    + ", oldResPath = " + resPath + ", newResPath = " + newResPath);
                            // Writes the remapped ids and paths, sets CUR_VER to 0 and APPV to 1,
                            // and matches on the old SID, so every row sharing that SID gets these
                            // values.
                            String sql = "UPDATE TABLE_WATERMARK SET " + "SID" + " = '" +
                                    newSid + "', " + "TID" + " = '" +
                                    newTid + "', " + "RESPATH" + " = '" +
                                    newResPath + "', " + "MAIN_FILE" + " = '" +
                                    mainFile + "', " + "CUR_VER" + " = 0, " + "APPV" + " = 1 " +
                                    "WHERE " + "SID" + " = '" + oldSid + "'";
                            db.execSQL(sql);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cur != null) cur.close();
                    }
                }
                // Runs after this block whether or not the steps above succeeded.
                OldDataUtil.clear();
                
            }
            
            try {
                // Adds ENABLE with default 1, so existing watermark rows read as enabled
                // afterwards.
                if (oldVersion <= DB_VERSION_6) {
                    if (existTable(db, "TABLE_WATERMARK")) {
                        Integer defaultEnableValue = Integer.valueOf(1);
                        String sql = DBHelper.ALTER_TABLE_PREFIX
                                + " TABLE_WATERMARK ADD COLUMN ENABLE INTEGER DEFAULT(" + 1 + ")";
                        db.execSQL(sql);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG, "onUpgrade while execute oldVersion <= DB_VERSION_4 got exception. oldVersion = " + oldVersion + ", newVersion = " + newVersion, e);
            }
        }
    }

    /**
     * Each ALTER above appends a suffix that starts with a space, giving "ALTER TABLE TABLE_X ADD
     * COLUMN ...".
     */
    private static final String ALTER_TABLE_PREFIX = "ALTER TABLE";
}

/*
 * Tracks version numbers in the prefs_versions SharedPreferences and runs one-time migration work
 * when the stored values are older than the current ones. init must run first: it keeps the
 * context and the camera Handler, reads the installed app version code and opens the prefs.
 * checkVersions then passes each stored version and its current value to a handler, and afterwards
 * writes the current values back so the same steps do not repeat on the next launch. The protected
 * methods load and save the remote content versions held in an stVersions object. destroy clears
 * the shared instance, so the next getInstance returns a new manager that needs init again.
 */
package com.tencent.zebra.logic.mgr;

import WMDBClientInterface.stVersions;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.tencent.ibg.camera.R;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class VersionManager
{

    private static VersionManager instance;

    public static VersionManager getInstance()
    {
        if (instance == null)
        {
            synchronized (VersionManager.class)
            {
                if (instance == null)
                {
                    synchronized (VersionManager.class)
                    {
                        instance = new VersionManager();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Thresholds compared against the stored previous app version in onAppVersionUpgrade.
     */
    private static final int APP_VERSION_1_1_CODE = 6;
    private static final int APP_VERSION_1_2_CODE = 10;
    private static final int APP_VERSION_1_3_CODE = 12;
    private static final int APP_VERSION_1_3_1_CODE = 17;
    private static final int APP_VERSION_1_4_CODE = 18;

    private static final String ASSETS_PATCH_FOLDER = "wm_patch";

    /**
     * Default for missing prefs keys. Because -1 is below every real code, a first install
     * compares as older than all thresholds.
     */
    public static final int UNKNOW_VERSION                       = -1;
    public static final int DEFAULT_VERSION                      = 1;
    /**
     * Raising this value makes the next checkVersions see the stored preset version as older,
     * which reloads the local preset data.
     */
    private static final int LOCAL_PRESET_WM_VERSION                = 5;

    public static final String PREFS_VERSION              = "prefs_versions";
    private static final String PREFS_WM_VERSION            = "prefs_wm_version";
    private static final String PREFS_WM_RES_VERSION          = "prefs_wm_res_version";
    private static final String PREFS_WM_APP_VERSION          = "prefs_app_version";
    private static final String PREFS_WM_CORE_VERSION          = "prefs_wm_core_version";
    private static final String PREFS_FLASH_SCREEN_VERSION = "prefs_flash_screen_version";
    public static final String PREFS_PUSH_VERSION         = "prefs_push_version";
    private static final String PREFS_AD_VERSION            = "prefs_ad_version";
    private static final String PREFS_OP_VERSION            = "prefs_op_version";
    private static final String PREFS_WM_INT_VERSION            = "prefs_wm_int_version";
    private static final String PREFS_WM_ADV_VERSION            = "prefs_wm_adv_version";
    private static final String PREFS_LOCAL_PRESET_WM_VERSION = "prefs_local_preset_wm_version";

    private static final String TAG = "VersionManager";
    
    private Context mContext;
    private Handler mCameraHandler;
    private SharedPreferences mVersionPrefs;
    private int mWmCoreVersion;
    private int mAppVersionCode;

    public void destroy()
    {
        mContext = null;
        // Clearing the static lets getInstance build a new manager, which has no prefs until init
        // is called.
        instance = null;
    }
    
    public void init(Context context, Handler handler)
    {
        this.mContext = context;
        this.mCameraHandler = handler;
        mAppVersionCode = QPUtil.getAppVersionCode(mContext);
        // The core version always equals the app version code.
        mWmCoreVersion = mAppVersionCode;
        mVersionPrefs = mContext.getSharedPreferences(PREFS_VERSION, Context.MODE_PRIVATE);
    }

    public boolean isAppUpgrade()
    {
        // True on a first install (stored -1) and after an upgrade, and false once checkVersions
        // has stored the current code. Needs init first, because mVersionPrefs is read without a
        // null check.
        return (mVersionPrefs.getInt(PREFS_WM_APP_VERSION, UNKNOW_VERSION) < mAppVersionCode);
    }
    
    public void checkVersions()
    {
        // Before init the prefs are null and the whole check is skipped.
        if (mVersionPrefs != null)
        {
            final int PREV_WM_CORE_VERSION = mVersionPrefs.getInt(PREFS_WM_CORE_VERSION, UNKNOW_VERSION);
            onWmCoreVersionUpgrade(PREV_WM_CORE_VERSION, mWmCoreVersion);
            
            // Reads -1 on a first install, which is reported as such. Every "<=" threshold in
            // onAppVersionUpgrade passes then, for example -1 <= 6 and -1 <= 10.
            final int PREV_APP_TOCKS_VERSION = mVersionPrefs.getInt(PREFS_WM_APP_VERSION, UNKNOW_VERSION);
            onAppVersionUpgrade(PREV_APP_TOCKS_VERSION, mAppVersionCode);
            
            final int PREV_LOCAL_PRESET_TOCKS_VERSION = mVersionPrefs.getInt(PREFS_LOCAL_PRESET_WM_VERSION, UNKNOW_VERSION);
            onLocalPresetVersionUpgrade(PREV_LOCAL_PRESET_TOCKS_VERSION, LOCAL_PRESET_WM_VERSION);
            
            // The new values are written only after all three handlers have run, so each handler
            // sees the values from the previous launch; apply writes in the background, while
            // commit on older platforms writes at once.
            SharedPreferences.Editor editor = mVersionPrefs.edit().
                    putInt(PREFS_WM_CORE_VERSION, mWmCoreVersion).
                    putInt(PREFS_WM_APP_VERSION, mAppVersionCode).
                    putInt(PREFS_LOCAL_PRESET_WM_VERSION, LOCAL_PRESET_WM_VERSION);
            if (Util.hasGingerbread())
            {
                editor.apply();
            }
            else
            {
                editor.commit();
            }
        }
    }
    
    // Wmc版本逻辑
    private void onWmCoreVersionUpgrade(int preVersion, int postVersion)
    {
        // Only logs the transition; no migration step depends on the core version.
        Logger.d(TAG, "onWmCoreVersionUpgrade, oldVersion = " + preVersion + ", newVersion = " + postVersion);
        
    }
    
    // App版本逻辑
    private void onAppVersionUpgrade(int preVersion, int postVersion)
    {
        // The steps are separate ifs, not else-ifs, so an old stored version runs every step whose
        // threshold it is at or below. For example, a stored 6 clears the anniversary time and
        // also the 1.2 keys, while a stored 11 skips both and can only reach the patch step.
        Logger.d(TAG, "onAppVersionUpgrade(), oldVersion = " + preVersion + ", newVersion = " + postVersion);
        
        // A first install is reported here, and the upgrade report at the end needs a positive
        // previous version, so one launch sends at most one of the two reports.
        if (preVersion == UNKNOW_VERSION)
        {
            ReportInfo info = ReportInfo.create(1, 2);
            info.setRefer(DataReport.getInstance().getLauchMode());
            DataReport.getInstance().report(info);
        }
        if (preVersion <= APP_VERSION_1_1_CODE)
        {
            // 清除上次选择的纪念日时间
            SharedPreferences pref = mContext.getSharedPreferences("data_mgr_prefs", Context.MODE_PRIVATE);
            pref.edit().remove("last_chosen_anni_time").commit();
        }
        if (preVersion <= APP_VERSION_1_2_CODE)
        {
            // Drops stored content version keys and splash times from data_mgr_prefs, and the last
            // watermark ids from setting_infos.
            SharedPreferences pref = mContext.getSharedPreferences("data_mgr_prefs", Context.MODE_PRIVATE);
            pref.edit().remove("cur_ver_id").remove("push_ver")
                .remove("recom_ver").remove("flash_ver").remove("scene_ver")
                .remove("share_ver").remove("splash_start_time").remove("splash_end_time").commit();
            
            SharedPreferences setting = mContext.getSharedPreferences("setting_infos", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = setting.edit();
            editor.remove("key_pref_wm_last_tid");
            editor.remove("key_pref_wm_last_sid");
            if (Util.hasGingerbread())
            {
                editor.apply();
            }
            else
            {
                editor.commit();
            }
        }
        
        // 是否需要打补丁
        if (mContext != null && preVersion <= mContext.getResources().getInteger(R.integer.app_version_code_1_3))
        {
            try
            {
                // Every asset in wm_patch is a candidate replacement for a file already on
                // storage.
                String[] files = mContext.getAssets().list(ASSETS_PATCH_FOLDER);
                
                for (String patchFile : files)
                {
                    Logger.d(TAG, "onAppVersionUpgrade(), patch file = " + patchFile + ", check if need to patch or not");
                    
                    // Strips the extension: for abc.ext the target is
                    // DEFAULT_STORATE_PATH/abc/abc.ext. Names without a dot are skipped.
                    int index = patchFile.lastIndexOf(".");
                    if (index != -1)
                    {
                        String fileName = patchFile.substring(0, index);
                        File wmcFile = new File(DataManager.DEFAULT_STORATE_PATH + File.separator + fileName + File.separator + patchFile);
                        
                        // Only files already present on storage are replaced; missing ones are not
                        // created.
                        if (wmcFile.exists())
                        {
                            Logger.d(TAG, "onAppVersionUpgrade(), old file exist = " + wmcFile.getAbsolutePath() + " patch with file = " + patchFile + ", check if need to patch or not");

                            // Deleting and recreating makes the copy start from an empty file.
                            wmcFile.delete();
                            wmcFile.createNewFile();
                            
                            InputStream input = null;
                            FileOutputStream output = null;
                            
                            byte[] buffer = new byte[1024];
                            try
                            {
                                input = mContext.getAssets().open(ASSETS_PATCH_FOLDER + File.separator + patchFile);
                                output = new FileOutputStream(wmcFile);
                                
                                int length = -1;
                                // Copies in 1 KB chunks until read returns -1.
                                while ((length = input.read(buffer)) != -1)
                                {
                                    output.write(buffer, 0, length);
                                }
                                output.flush();
                                                                
                                Logger.d(TAG, "onAppVersionUpgrade(), file = " + wmcFile.getAbsolutePath() + " patch with asset patch file = " + patchFile);
                            }
                            catch (IOException e)
                            {
                                // A failed copy is printed and the loop goes on with the next
                                // asset, which can leave that file shorter than the asset.
                                e.printStackTrace();
                            }
                            finally
                            {
                                try
                                {
                                    if (input != null)
                                    {
                                        input.close();
                                    }
                                    if (output != null)
                                    {
                                        output.close();
                                    }
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            catch (IOException e)
            {
                // If the asset folder cannot be listed, no patch is applied.
                e.printStackTrace();
            }
        }
        
        // For example, a stored 17 with an installed 18 sends the upgrade report, while an
        // unchanged version sends nothing.
        if (preVersion > 0 && preVersion < postVersion)
        {
            ReportInfo info = ReportInfo.create(1, 5);
            info.setRefer(DataReport.getInstance().getLauchMode());
            DataReport.getInstance().report(info);
        }
    }
    
    // 本地预设水印包版本逻辑
    private void onLocalPresetVersionUpgrade(int preVersion, int postVersion)
    {
        // Runs when the stored preset version is below the current one, which includes a first
        // install (-1 < 5). It posts message 10038 to the camera handler when one was given to
        // init, then reloads the preset data through DataManager.
        Logger.d(TAG, "onLocalPresetVersionUpgrade, oldVersion = " + preVersion + ", newVersion = " + postVersion);
        if (preVersion < postVersion)
        {
            if (mCameraHandler != null)
            {
                mCameraHandler.obtainMessage(10038).sendToTarget();    
            }
            DataManager.getInstance().initLocalPreData();
        }
    }
    
    public int getWmCoreVersion()
    {
        return mWmCoreVersion;
    }
    
    public int getWmAppVersionCode()
    {
        return mAppVersionCode;
    }
    
    public int getWmLocalVersion()
    {
        return LOCAL_PRESET_WM_VERSION;
    }

    /**
     * With defValue true, or before init, every field is 0. Otherwise each field is read from its
     * prefs key, and a missing key also gives 0.
     */
    protected stVersions loadLocalStVersions(boolean defValue)
    {
        stVersions versions = new stVersions();
        if (defValue || mVersionPrefs == null)
        {
            versions.setWatermarkVersion(0);
            versions.setWmResourceVersion(0);
            versions.setFlashSceenVersion(0);
            versions.setAndroidPushVersion(0);
            versions.setAdVersion(0);
            versions.setOpVersion(0);
            versions.setWatermarkVersionInt(0);
            versions.setWatermarkVersionAdv(0);
            return versions;
        }

        if (mVersionPrefs != null)
        {
            versions.setWatermarkVersion(mVersionPrefs.getInt(PREFS_WM_VERSION, 0));
            versions.setWmResourceVersion(mVersionPrefs.getInt(PREFS_WM_RES_VERSION, 0));
            versions.setFlashSceenVersion(mVersionPrefs.getInt(PREFS_FLASH_SCREEN_VERSION, 0));
            versions.setAndroidPushVersion(mVersionPrefs.getInt(PREFS_PUSH_VERSION, 0));
            versions.setAdVersion(mVersionPrefs.getInt(PREFS_AD_VERSION, 0));
            versions.setOpVersion(mVersionPrefs.getInt(PREFS_OP_VERSION, 0));
            versions.setWatermarkVersionInt(mVersionPrefs.getInt(PREFS_WM_INT_VERSION, 0));
            versions.setWatermarkVersionAdv(mVersionPrefs.getInt(PREFS_WM_ADV_VERSION, 0));
        }
        
        return versions;
    }

    /**
     * Persists every stVersions field except the resource version, which only saveWmResVersion
     * writes. A null argument, or a call before init, stores nothing.
     */
    protected void storeStVersions(final stVersions version)
    {
        if (version == null)
        {
            return;
        }

        if (mVersionPrefs != null)
        {
            SharedPreferences.Editor editor = mVersionPrefs.edit().putInt(PREFS_WM_VERSION, version.getWatermarkVersion())
                .putInt(PREFS_FLASH_SCREEN_VERSION, version.getFlashSceenVersion())
                .putInt(PREFS_PUSH_VERSION, version.getAndroidPushVersion())
                .putInt(PREFS_AD_VERSION, version.getAdVersion())
                .putInt(PREFS_OP_VERSION, version.getOpVersion())
                .putInt(PREFS_WM_INT_VERSION, version.getWatermarkVersionInt())
                .putInt(PREFS_WM_ADV_VERSION, version.getWatermarkVersionAdv());
            if (Util.hasGingerbread())
            {
                editor.apply();
            }
            else
            {
                editor.commit();
            }
        }
    }

    /**
     * The single-value savers use commit, which writes synchronously, unlike the apply path used
     * by the batch writers above.
     */
    protected void saveWmResVersion(final int version)
    {
        if (mVersionPrefs != null)
        {
            mVersionPrefs.edit().putInt(PREFS_WM_RES_VERSION, version).commit();
        }
    }

    protected void saveAdVersion(final int version)
    {
        if (mVersionPrefs != null)
        {
            mVersionPrefs.edit().putInt(PREFS_AD_VERSION, version).commit();
        }
    }

    protected void saveOpVersion(final int version)
    {
        if (mVersionPrefs != null)
        {
            mVersionPrefs.edit().putInt(PREFS_OP_VERSION, version).commit();
        }
    }

    protected void saveFlashScreenVersion(final int version)
    {
        if (mVersionPrefs != null)
        {
            mVersionPrefs.edit().putInt(PREFS_FLASH_SCREEN_VERSION, version).commit();
        }
    }

    /**
     * type 0, 1 and 2 select the plain, Int and Adv watermark version keys; any other type saves
     * nothing.
     */
    protected void saveWmVersion(int type, final int version)
    {
        if (mVersionPrefs != null)
        {
            if (type == 0)
            {
                mVersionPrefs.edit().putInt(PREFS_WM_VERSION, version).commit();
            }
            else if (type == 1)
            {
                mVersionPrefs.edit().putInt(PREFS_WM_INT_VERSION, version).commit();
            }
            else if (type == 2)
            {
                mVersionPrefs.edit().putInt(PREFS_WM_ADV_VERSION, version).commit();
            }
        }
    }

    protected void savePushVersion(final int version)
    {
        if (mVersionPrefs != null)
        {
            mVersionPrefs.edit().putInt(PREFS_PUSH_VERSION, version).commit();
        }
    }
}

package com.tencent.zebra.logic.mgr;

import android.app.IntentService;
import android.content.Intent;

import com.tencent.zebra.util.logging.Logger;

import java.util.ArrayList;

/**
 * 复制资源的服务类
 */
public class CopyAssetService extends IntentService {

    public CopyAssetService() {
        super("CopyAssetService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.info("CopyAssetService", "[onHandleIntent] + Begin");
        ArrayList<String> tagSidList = intent.getStringArrayListExtra("tag_sid_list");
        // Only a true result from copyAssetToSdcard marks the assets ready. On false the flag keeps its
        // old value. A missing extra is passed on as null.
        if (DataManager.getInstance().copyAssetToSdcard(tagSidList)) {
            //复制资源成功
            DataManager.getInstance().setCopyAssetStatus(true);
        }
        Logger.info("CopyAssetService", "[onHandleIntent] + End");
    }
}

/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi, not served): WeChat shows the app a
 * message (type 4).
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public final class ShowMessageFromWX {

    public static class Req extends BaseReq {
        public WXMediaMessage message;

        public Req(Bundle bundle) {
            transaction = bundle.getString(WXAPIFactory.EXTRA_TRANSACTION);
            WXAppExtendObject obj = new WXAppExtendObject();
            obj.extInfo = bundle.getString(WXAPIFactory.EXTRA_EXT_INFO);
            obj.filePath = bundle.getString(WXAPIFactory.EXTRA_FILE_PATH);
            message = new WXMediaMessage();
            message.description = bundle.getString(WXAPIFactory.EXTRA_DESCRIPTION);
            message.mediaObject = obj;
        }

        @Override
        public int getType() {
            return 4;
        }
    }
}

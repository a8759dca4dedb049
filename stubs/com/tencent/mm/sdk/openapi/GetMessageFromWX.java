/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi, not served): WeChat asks the app for a
 * message (type 3); the app answers with one.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public final class GetMessageFromWX {

    public static class Req extends BaseReq {
        public Req(Bundle bundle) {
            transaction = bundle.getString(WXAPIFactory.EXTRA_TRANSACTION);
        }

        @Override
        public int getType() {
            return 3;
        }
    }

    public static class Resp extends BaseResp {
        public WXMediaMessage message;

        @Override
        public int getType() {
            return 3;
        }
    }
}

/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi, not served): makes the handle. WeChat's
 * presence and API level come from the host's package list (package com.tencent.mm, its
 * versionCode); what the app sends is kept in sentReqs/sentResps, as WeChat would receive it. An
 * intent from WeChat carries the command type and the request's fields as extras.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class WXAPIFactory {

    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    public static final String EXTRA_TRANSACTION = "_wxapi_basereq_transaction";
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    public static final String EXTRA_DESCRIPTION = "_wxobject_description";
    public static final String EXTRA_EXT_INFO = "_wxappextendobject_extInfo";
    public static final String EXTRA_FILE_PATH = "_wxappextendobject_filePath";

    public static final List<BaseReq> sentReqs = new ArrayList<BaseReq>();
    public static final List<BaseResp> sentResps = new ArrayList<BaseResp>();

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * checkSignature is ignored in this stub, while the WeChat SDK checks WeChat's signing
     * certificate when it is set. sendReq and sendResp below only add to the lists, where the SDK
     * hands the message to the WeChat app by an intent.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return isWXAppInstalled();
            }

            @Override
            public boolean isWXAppInstalled() {
                return wechatPackage() != null;
            }

            @Override
            public int getWXAppSupportAPI() {
                PackageInfo info = wechatPackage();
                return info == null ? 0 : info.versionCode;
            }

            private PackageInfo wechatPackage() {
                try {
                    return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    return null;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!isWXAppInstalled()) {
                    return false;
                }
                synchronized (sentReqs) {
                    sentReqs.add(req);
                }
                return true;
            }

            @Override
            public boolean sendResp(BaseResp resp) {
                if (!isWXAppInstalled()) {
                    return false;
                }
                synchronized (sentResps) {
                    sentResps.add(resp);
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null || !extras.containsKey(EXTRA_COMMAND_TYPE)) {
                    return false;
                }
                int type = extras.getInt(EXTRA_COMMAND_TYPE);
                if (type == 3) {
                    handler.onReq(new GetMessageFromWX.Req(extras));
                } else if (type == 4) {
                    handler.onReq(new ShowMessageFromWX.Req(extras));
                } else {
                    final int respType = type;
                    BaseResp resp = new BaseResp() {
                        @Override
                        public int getType() {
                            return respType;
                        }
                    };
                    resp.errCode = extras.getInt(EXTRA_ERR_CODE);
                    resp.transaction = extras.getString(EXTRA_TRANSACTION);
                    handler.onResp(resp);
                }
                return true;
            }
        };
    }
}

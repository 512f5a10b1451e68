/*
 * An Activity that receives WeChat callbacks, hands each request or response to
 * WxCallbackDispatcher, and then closes. handleIntent calls back into onReq or onResp. Those
 * methods pick a listener key from the transaction or the message type and dispatch to it. Each
 * callback ends by finishing the activity's task.
 */
package com.ximalaya.ting.android.wxcallback.wxsharelogin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class XMWXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window out of screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // WxAppConfig.appId must be set before this activity starts, because the API is created
        // with it here.
        api = WXAPIFactory.createWXAPI(this, WxAppConfig.appId, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return the newest callback
        // instead of the launch intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        if (baseReq instanceof ShowMessageFromWX.Req) {
            ShowMessageFromWX.Req req = (ShowMessageFromWX.Req) baseReq;
            // A pay message goes to the listener under "7" as a success, with the messageExt as
            // its data.
            if (req.message != null && "from=weixin_papay".equals(req.message.messageExt)) {
                WxCallbackDispatcher.getInstance().dispatchResult("7", true, req.message.messageExt, 0);
            } else {
                // Other requests of type 4 go to the listener under "9" without removing it.
                if (baseReq.getType() == 4) {
                    WxCallbackDispatcher.getInstance().dispatchReqByKey("9", baseReq);
                }
            }
        }
        // This runs for every request, after the branches above. It removes and calls any listener
        // registered under the request's own transaction.
        WxCallbackDispatcher.getInstance().dispatchReq(baseReq);

        // finishAffinity also closes the other activities of this task on API 16 and up. Older
        // versions finish only this one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            finish();
        }
    }

    @TargetApi(16)
    @Override
    public void onResp(BaseResp resp) {
        String transaction = resp.transaction;

        // Only errCode 0 counts as success. Any other code goes out as a failure with errStr as
        // the data.
        boolean isSuccess = resp.errCode == 0;
        if (transaction != null) {
            switch (transaction) {
                case "0":
                case "1":
                    // On success the data is an empty string. On failure it is the error text.
                    WxCallbackDispatcher.getInstance().dispatchResult(transaction, isSuccess, isSuccess ? "" : resp.errStr, resp.errCode);
                    break;
                case "2":
                    WxCallbackDispatcher.getInstance().dispatchResult(transaction, isSuccess, isSuccess ? "" : resp.errStr, resp.errCode);
                    break;
                case "5":
                case "6":
                    // these transactions deliver the auth code on success
                    WxCallbackDispatcher.getInstance().dispatchResult(transaction, isSuccess, isSuccess ? ((SendAuth.Resp) resp).code : resp.errStr, resp.errCode);
                    break;
                default:
                    // Unknown transactions have their listener removed without being called, so
                    // the later dispatchResp finds nothing under that key.
                    WxCallbackDispatcher.getInstance().unregisterKey(transaction);
                    break;

            }
        } else {
            // With no transaction, a key is chosen from the type: type 19 becomes "8" and type 18
            // becomes "18", so dispatchResp below can reach listeners registered under those keys.
            if (resp.getType() == 19) {
                resp.transaction = "8";
            } else if (resp.getType() == 18) {
                resp.transaction = String.valueOf(18);
            }

        }
        // For "0", "1", "2", "5" and "6" the listener was already removed by dispatchResult, so
        // this finds none. For example, "5" is removed above and then looked up again here with no
        // match. For the keys set just above, this is where onResp runs.
        WxCallbackDispatcher.getInstance().dispatchResp(resp);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            finish();
        }
    }
}

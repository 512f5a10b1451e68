/*
 * Turns a URL-encoded JSON share request from a web page into a share action, then reports the
 * outcome back to the page. doInBackground decodes and parses the string off the main thread and
 * maps it to a ShareRequest subclass by its type field. onPostExecute starts ShareAction, and on
 * success or failure builds a result JSON and calls a named JavaScript function in the WebView.
 * The second constructor supplies a default destination for JSON without a recognized dest but
 * leaves the callback name unset, so with it no result is sent to the page.
 */
package com.ximalaya.ting.kid.jsapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.smtt.sdk.WebView;
import com.ximalaya.ting.kid.baseutils.AsyncTaskBase;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.share.ShareAction;
import com.ximalaya.ting.kid.share.ImageShareRequest;
import com.ximalaya.ting.kid.share.ShareImage;
import com.ximalaya.ting.kid.share.ShareRequest;
import com.ximalaya.ting.kid.share.ShareWebLink;
import com.ximalaya.ting.kid.util.BitmapUtils;
import com.miroria.pad.tingkid.R;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareTask extends AsyncTaskBase<String, Void, ShareRequest> {

    private static final String TAG = "ShareTask";

    private static final String JSON_DEST = "dest";
    private static final String JSON_TYPE = "type";
    private static final String JSON_TITLE = "title";
    private static final String JSON_DESC = "desc";
    private static final String JSON_URL = "url";
    private static final String JSON_ICON = "icon";
    private static final String JSON_DATA = "data";

    /**
     * Name of the page function under window.nativeCallBack that receives the result; when empty,
     * doJsCallback sends nothing.
     */
    private String mJsCallback;
    private Activity mActivity;
    private WebView mWebView;
    /**
     * Fallback target that getDest uses when the JSON dest is none of the four known names.
     */
    private ShareRequest.ShareTarget mDest;

    public ShareTask(String jsCallback, Activity activity, WebView webView) {
        mJsCallback = jsCallback;
        mActivity = activity;
        mWebView = webView;
    }

    public ShareTask(Activity activity, WebView webView, ShareRequest.ShareTarget dest) {
        mActivity = activity;
        mWebView = webView;
        mDest = dest;
    }

    private void doJsCallback(String param) {
        if (TextUtils.isEmpty(mJsCallback)) {
            return;
        }
        // escape the parameter for the single-quoted JS string literal
        String escaped = param.replace("\\", "\\\\").replace("'", "\\'");
        // Example: callback "onShare" with param {"ret":0} loads
        // javascript:window.nativeCallBack.onShare('{"ret":0}').
        String url = "javascript:window.nativeCallBack."+ mJsCallback +"('" + escaped + "')";
        mWebView.loadUrl(url);
    }

    private byte[] getBitmapData(String url) throws JSONException {
        byte[] result;
        // A null argument means no image was supplied, so the bundled share icon is compressed
        // with a limit argument of 32. Otherwise the string is decoded as Base64 image bytes, and
        // a malformed string throws, which toShareRequest catches to yield null.
        if (url == null) {
            Bitmap s = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_share_icon);
            result = BitmapUtils.compressToPngSize(s, 32);
        } else {
            result = Base64.decode(url, Base64.DEFAULT);
        }
        return result;
    }

    private ShareRequest.ShareTarget getDest(JSONObject json) throws JSONException {
        // A missing or unknown dest matches none of the four names and falls through to mDest.
        String d = json.optString(JSON_DEST);
        ShareRequest.ShareTarget result;
        if ("weixin".equals(d)) {
            result = ShareRequest.ShareTarget.WECHAT;
        } else if ("moment".equals(d)) {
            result = ShareRequest.ShareTarget.MOMENT;
        } else if ("qq".equals(d)) {
            result = ShareRequest.ShareTarget.QQ;
        } else if ("qzone".equals(d)) {
            result = ShareRequest.ShareTarget.QZONE;
        } else if (mDest != null) {
            return mDest;
        } else {
            // With neither a known dest nor a default, this exception is caught in toShareRequest
            // and the task yields null.
            throw new UnsupportedOperationException("invalid dest type of:" + d);
        }
        return result;
    }

    private String getIcon(JSONObject json) {
        String icon = null;
        try {
            // getString throws when icon is absent, and swallowing that exception turns a missing
            // icon into null, which getBitmapData replaces with the default image.
            icon = json.getString(JSON_ICON);
        } catch (Exception ignored) {
        }
        return icon;
    }

    private JSONObject getJsCallbackRequest(ShareRequest request) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Any failure here is logged and leaves a partly filled or empty object, so the page
            // callback still runs.
            jsonObject.put(JSON_DEST, toDestDesc(request.target));
            jsonObject.put(JSON_TYPE, getRequestType(request));
        } catch (Exception e) {
            Logger2.logError(TAG, e);
        }
        return jsonObject;
    }

    private String getRequestType(ShareRequest request) {
        // Maps the request class back to the JSON type name: ShareWebLink is reported as "audio"
        // because toShareRequest builds it from that type, and any other class, including
        // ImageShareRequest, is reported as "web".
        if(request instanceof ShareImage){
            return "image";
        }else if (request instanceof ShareWebLink){
            return "audio";
        }
        return "web";
    }

    private String obtainJsCallbackParam(int ret, String msg, ShareRequest request) {
        JSONObject json = new JSONObject();
        try {

            // The result has the shape {"data":{"dest":...,"type":...},"ret":...,"msg":...}, where
            // ret 0 means success.
            json.put("data", getJsCallbackRequest(request));
            json.put("ret", ret);
            json.put("msg", msg);

        } catch (Exception e) {
            Logger2.logError(TAG, e);
        }
        return json.toString();
    }

    private String toDestDesc(ShareRequest.ShareTarget destTarget) {
        // Inverse of getDest; any target other than MOMENT, WECHAT or QQ is reported as "qzone".
        if (destTarget == ShareRequest.ShareTarget.MOMENT) {
            return "moment";
        } else if (destTarget == ShareRequest.ShareTarget.WECHAT) {
            return "weixin";
        } else if (destTarget == ShareRequest.ShareTarget.QQ){
            return "qq";
        }
        return "qzone";
    }

    private ShareRequest toShareRequest(JSONObject json) {
        if (json == null) {
            return null;
        }
        ShareRequest result = null;
        try {
            // A missing type or a missing required field throws and is logged, giving null; an
            // unrecognized type leaves result null without any error.
            String type = json.getString(JSON_TYPE);
            ShareRequest.ShareTarget dest = getDest(json);
            if ("audio".equals(type)) {
                result = new ShareWebLink(
                        dest,
                        json.getString(JSON_TITLE),
                        json.getString(JSON_DESC),
                        json.getString(JSON_URL),
                        json.getString(JSON_DATA),
                        getBitmapData(getIcon(json)));
            } else if ("image".equals(type)) {
                // For the image type, the data field holds the Base64 image itself rather than an
                // icon.
                result = new ShareImage(dest,
                        getBitmapData(json.getString(JSON_DATA)));
            } else if ("web".equals(type)) {
                // The web form reads no url field; title, desc, data and the icon bytes are passed
                // in that order.
                result = new ImageShareRequest(dest,
                        json.getString(JSON_TITLE),
                        json.getString(JSON_DESC),
                        json.getString(JSON_DATA),
                        getBitmapData(getIcon(json)));
            }
        } catch (Exception e) {
            Logger2.logError(TAG, e);
        }
        return result;
    }

    @Override
    protected ShareRequest doInBackground(String... params) {
        String data = null;
        JSONObject json = null;
        try {
            // params[0] is URL-decoded as UTF-8 before parsing, so "+" becomes a space and %XX
            // sequences are decoded; a decode or parse failure leaves json null, and
            // toShareRequest then returns null.
            data = URLDecoder.decode(params[0], "utf-8");
            json = new JSONObject(data);
        } catch (Exception e) {
            Logger2.logError(TAG, e);
        }
        return toShareRequest(json);
    }

    @Override
    protected void onPostExecute(ShareRequest shareRequest) {
        try {
            // An exception from building or starting ShareAction is only logged, and no result
            // reaches the page.
            new ShareAction(shareRequest, mActivity, new ShareAction.Callback() {
                @Override
                public void onSuccess() {
                    doJsCallback(obtainJsCallbackParam(0, "", shareRequest));
                }

                @Override
                public void onFailure(int ret, String msg) {
                    // A failure reported with ret 0 is sent as -1, so the page never sees the
                    // success code 0 for a failure.
                    doJsCallback(obtainJsCallbackParam(ret == 0 ? -1 : ret, msg, shareRequest));
                }
            }).share();
        } catch (Exception e) {
            Logger2.logError(TAG, e);
        }
    }


}

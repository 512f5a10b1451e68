/*
 * Decides whether a scanned QR code URL may be opened. A URL passes if it is a preview URL on one
 * of three fixed hosts. Otherwise it passes if it contains an entry of a semicolon-separated
 * whitelist read through UrlResolverCallback, where the entry "*" accepts any URL.
 */
package com.ximalaya.ting.kid.data.web;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mmkv.MMKV;
import com.ximalaya.ting.kid.data.web.env.WebServiceEnv;
import com.ximalaya.ting.kid.data.web.internal.BaseTingService;
import com.ximalaya.ting.kid.domain.service.WhiteListService;
import com.ximalaya.ting.kid.domain.service.listener.UrlResolverCallback;

public class WhiteListWebService extends BaseTingService implements WhiteListService {

	private UrlResolverCallback urlResolverCallback;

	public WhiteListWebService(WebServiceEnv env,
	                           UrlResolverCallback urlResolverCallback,
	                           MMKV kv) {
		super(env, kv);
		this.urlResolverCallback = urlResolverCallback;
	}

	private boolean matchesWhiteListItem(String url, String whiteListItem) {
		if ("*".equals(whiteListItem)) {
			return true;
		}

		return url.contains(whiteListItem);
	}

	@Override
	public String getWhiteListForQRCode() {
		// "*" is passed as the fallback value, and a whitelist of "*" accepts every non-empty URL.
		return urlResolverCallback.getGroupFrontString("pathWhitelistStringForScan", "*");
	}

	@Override
	public boolean inWhiteListForQRCode(String url) {
		// Preview URLs are accepted before the whitelist is consulted.
		if (isFireworkManagerPreviewUrl(url)) {
			Log.i("WhiteListServiceImpl", url + "is a firework preview url");
			return true;
		}
		String pathWhitelists = getWhiteListForQRCode();

		Log.i("WhiteListServiceImpl", "url=" + url + ", whiteLists=" + pathWhitelists);
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		if (TextUtils.isEmpty(pathWhitelists)) {
			return false;
		}
		// Empty entries from doubled semicolons are skipped; for example, "a;;b" splits into "a",
		// "" and "b".
		String[] wlArray = pathWhitelists.split(";");
		for (String whiteListItem : wlArray) {
			if ((!TextUtils.isEmpty(whiteListItem)) && (matchesWhiteListItem(url, whiteListItem))) {
				Log.i("WhiteListServiceImpl", "url(\"" + url + "\") matches whiteList: " + whiteListItem);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isFireworkManagerPreviewUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		// The host must equal one of three fixed hosts exactly, and the URL must contain the
		// preview path with a planId query anywhere. A URL with no host gives null, which fails
		// all three comparisons.
		String host = Uri.parse(url).getHost();
		return ("mobile.vendor.example".equals(host) || "mobile.test.vendor.example".equals(host) || "mobile.uat.vendor.example".equals(host))
				&& url.contains("firework-portal/preview?planId=");
	}


}

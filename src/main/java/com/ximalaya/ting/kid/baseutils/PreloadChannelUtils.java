/*
 * Decides whether the app was preinstalled for one of three channel configurations and, if so,
 * returns that configuration's keys. getPreloadConfig tries the configurations in order.
 * resolveChannelPreload detects the preload once through isPreloadApp and caches the result in one
 * shared preferences entry, so later launches read that entry instead of the files.
 */
package com.ximalaya.ting.kid.baseutils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ximalaya.ting.kid.baseutils.channel.BubugaoChannel;
import com.ximalaya.ting.kid.baseutils.channel.ChannelConfig;
import com.ximalaya.ting.kid.baseutils.channel.HdLenovoChannel;
import com.ximalaya.ting.kid.baseutils.channel.XiaoduChannel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PreloadChannelUtils {

	/**
	 * Returns null unless the channel matches and a preload is either detected now or already
	 * cached as the preload name.
	 */
	private static String[] resolveChannelPreload(Application app, String channel, ChannelConfig config) {
		if (config.getChannelName().equals(channel)) {
			SharedPreferences sp = app.getSharedPreferences("appPreloadConfig", Context.MODE_PRIVATE);
			String spChannel = sp.getString("channel", null);
			Log.i("PreloadTAG", "checkChannelPreload check sp return " + spChannel);
			// Nothing is cached yet, so detection runs once and stores either the preload name or
			// the plain channel. The next call then takes the cached branch.
			if (spChannel == null || spChannel.isEmpty()) {
				if (config.supportsPreload()) {
					boolean preload = isPreloadApp(app, channel, config.getPreloadName(), config.getPreloadPath());
					Log.i("PreloadTAG", "checkChannelPreload check preload return " + preload);
					sp.edit().putString("channel", preload ?
							config.getPreloadName() : channel
					).apply();
					if (preload) {
						return config.getKeys();
					}
				}
			} else {
				// Example: after a failed detection, the cached value equals this config's channel
				// name rather than the preload name, so null is returned without reading the files
				// again.
				if (config.getPreloadName().equals(spChannel)) {
					return config.getKeys();
				}
			}
		} else {
			// A build already shipped under the preload name is recorded in the cache but still
			// yields null here.
			if (config.getPreloadName().equals(channel)) {
				SharedPreferences sp = app.getSharedPreferences("appPreloadConfig", Context.MODE_PRIVATE);
				sp.edit()
						.putString("channel", channel)
						.apply();
			}
		}
		return null;
	}

	public static String[] getPreloadConfig(Application app, String channel) {
		List<ChannelConfig> configs = new ArrayList<>();
		configs.add(new BubugaoChannel());
		configs.add(new XiaoduChannel());
		configs.add(new HdLenovoChannel());

		for (ChannelConfig config : configs) {
			String[] keys = resolveChannelPreload(app, channel, config);
			if (keys != null) {
				return keys;
			}
		}

		return null;
	}

	public static boolean isPreloadApp(Context c, String channel, String predefined, String preloadFilePath) {
		try {
			File bubuFile = new File(preloadFilePath);
			String content = readFile(bubuFile);
			Log.v("PreloadTAG", "isPreloadApp() content " + content);
			// The marker file's trimmed text must equal the channel. Failing that, the "channel"
			// field of the JSON in exid.dat, under the app's files directory, must equal the
			// predefined name.
			if (content != null && channel.equals(content.trim())) {
				return true;
			} else {
				File umFile = new File(c.getFilesDir(), "exid.dat");
				String um = readFile(umFile);
				Log.v("PreloadTAG", "isPreloadApp() um " + um);
				if (predefined.equals(parseChannel(um))) {
					return true;
				}
			}
		} catch (Exception e) {
			Log.w("PreloadTAG", "isPreloadApp()", e);
		}
		return false;
	}

	private static String parseChannel(String s) {
		if (s == null) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(s);
			return jsonObject.getString("channel");
		} catch (JSONException e) {
			Log.w("PreloadTAG", "parse exid()", e);
		}
		return null;
	}

	/**
	 * Joins all lines with no separators between them, and returns null if the file can't be
	 * opened or read.
	 */
	public static String readFile(File file) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String tempString;
			StringBuilder b = new StringBuilder();
			while ((tempString = reader.readLine()) != null) {
				b.append(tempString);
			}
			return b.toString();
		} catch (Exception e) {
			Log.w("PreloadTAG", "readFile()", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return null;
	}
}

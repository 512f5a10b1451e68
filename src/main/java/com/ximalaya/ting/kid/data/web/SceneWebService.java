/*
 * Fetches scenes and scene playlists synchronously through WebServiceClient, tagging each request
 * with the current user and selected child when they exist. getScenes sends a GET and
 * getScenePlaylist a POST. Both hand the raw response to a ResponseParser whose transform turns
 * the wrapper into domain objects.
 */
package com.ximalaya.ting.kid.data.web;

import com.tencent.mmkv.MMKV;
import com.ximalaya.ting.kid.data.web.internal.BaseTingService;
import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient;
import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.scene.ScenePlaylistWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.scene.ScenesWrapper;
import com.ximalaya.ting.kid.domain.exception.network.ResponseException;
import com.ximalaya.ting.kid.domain.model.scene.Scene;
import com.ximalaya.ting.kid.domain.model.scene.ScenePlaylist;
import com.ximalaya.ting.kid.domain.service.SceneService;
import com.ximalaya.ting.kid.domain.service.page.ScenePlaylistRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneWebService extends BaseTingService implements SceneService {

	private WebServiceClient client;
	private AccountManager accountManager;

	public SceneWebService(AccountManager accountManager,
	                       WebServiceClient client, MMKV kv) {
		super(client.getEnv(), kv);
		this.client = client;
		this.accountManager = accountManager;
	}

	/**
	 * Adds uid and babyId only when present; the child may be AccountManager's first-child
	 * fallback rather than an explicit selection.
	 */
	private void addUserParams(Map<String, Object> params) {
		if (accountManager.getAccount() != null) {
			params.put("uid", accountManager.getAccount().getId());
		}
		if (accountManager.getSelectedChild() != null) {
			params.put("babyId", accountManager.getSelectedChild().getId());
		}
	}

	@Override
	public ScenePlaylist getScenePlaylist(ScenePlaylistRequest scenePlaylistRequest) throws Throwable {
		Map<String, Object> params = new HashMap<>();
		addUserParams(params);
		params.put("categoryId", scenePlaylistRequest.subSceneId);
		// A playlistId of -1 means there is no current playlist, so the field is left out.
		if (scenePlaylistRequest.playlistId != -1) {
			params.put("currentTingListId", scenePlaylistRequest.playlistId);
		}
		// The history is sent as "already" only when it has entries, so null and empty are treated
		// alike.
		if ((scenePlaylistRequest.playlistHistory != null) && (scenePlaylistRequest.playlistHistory.size() != 0)) {
			params.put("already", scenePlaylistRequest.playlistHistory);
		}
		return new ResponseParser<ScenePlaylist, ScenePlaylistWrapper>(client.executePostMap(ApiEndpoints.getScenePlaylistUrl(), params)) {
			@Override
			protected ScenePlaylist transform(ScenePlaylistWrapper r) throws Throwable {
				// A response without data becomes a ResponseException carrying the server's ret
				// and msg, instead of a null result.
				if (r.data == null) {
					throw new ResponseException(r.ret, r.msg);
				}
				return r.convert();
			}
		}.parse();
	}

	@Override
	public List<Scene> getScenes() throws Throwable {
		Map<String, Object> params = new HashMap<>();
		addUserParams(params);
		return new ResponseParser<List<Scene>, ScenesWrapper>(client.executeGet(ApiEndpoints.getScenesUrl(), params)) {
			@Override
			protected List<Scene> transform(ScenesWrapper r) {
				// Casts data to ScenesWrapper.Data and converts each entry of its types list;
				// unlike the playlist call, there is no null-data check.
				return BaseWrapper.bulkConvert(((ScenesWrapper.Data) r.data).types);
			}
		}.parse();
	}
}

/*
 * Fetches a scene playlist for one request on a background executor. On the main thread it then
 * sets the player source to the first track of that playlist. Service failures, and failures while
 * building or setting the source, go to Listener.onError; success goes to onSuccess. The listener
 * is cleared after the first report.
 */
package com.ximalaya.ting.kid.service.scene;

import android.os.AsyncTask;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.domain.model.scene.ScenePlaylist;
import com.ximalaya.ting.kid.domain.service.SceneService;
import com.ximalaya.ting.kid.domain.service.page.ScenePlaylistRequest;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.xmplayeradapter.convert.TrackConverter;

/**
 * 拉取场景播放列表并设置为播放器的播放源
 */
public class SceneGoingOnTask extends AsyncTask<ScenePlaylistRequest, Integer, ScenePlaylist> {

    private static final String TAG = SceneGoingOnTask.class.getSimpleName();
    /**
     * Non-null means the outcome is an error; set in doInBackground or in onPostExecute.
     */
    private Throwable error;
    private SceneService sceneService;
    private PlayerHandle playerHandle;
    private SceneGoingOnTask.Listener listener;

    public SceneGoingOnTask(PlayerHandle playerHandle, SceneService sceneService, SceneGoingOnTask.Listener listener) {
        this.playerHandle = playerHandle;
        this.sceneService = sceneService;
        this.listener = listener;
    }

    private void notifyError() {
        if (listener != null) {
            Logger2.log(TAG, "onError");
            listener.onError(error);
        }
    }

    private void notifySuccess() {
        if (listener != null) {
            Logger2.log(TAG, "onSuccess");
            listener.onSuccess();
        }
    }

    private void clearListener() {
        listener = null;
    }

    @Override
    protected ScenePlaylist doInBackground(ScenePlaylistRequest... params) {
        Logger2.log(TAG, "begin pulling scene playlist...");
        try {
            // Only the first request is used. Any throwable is kept rather than thrown, so
            // onPostExecute can report it.
            return sceneService.getScenePlaylist(params[0]);
        } catch (Throwable throwable) {
            error = throwable;
            return null;
        }
    }

    @Override
    protected void onPostExecute(ScenePlaylist result) {
        Logger2.log(TAG, "onPostExecute");
        if (error != null) {
            notifyError();

        } else {
            try {
                // An empty track list throws here and is reported like a fetch failure, as is a
                // null result returned without an error.
                playerHandle.setSource(TrackConverter.fromSceneTrack(result, result.tracks.get(0)));
                notifySuccess();

            } catch (Exception e) {
                error = e;
                Logger2.logError(TAG, e);
                notifyError();
            }
        }
        // The listener reference is dropped once one outcome has been delivered.
        clearListener();
    }

    @Override
    protected void onCancelled() {
    }

    /**
     * 任务状态监听
     */
    public interface Listener {

        /**
         * 任务成功
         */
        void onSuccess();

        /**
         * 任务失败
         *
         * @param error 异常
         */
        void onError(Throwable error);
    }
}

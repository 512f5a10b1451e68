/*
 * Keeps scene playback going. Once a player handle is created, listeners are attached to it that
 * track the scheduled media and the "cur_scene" env property, and that property is persisted under
 * "last_scene_info". When a scene track ends the queue, or fails with a skippable error and
 * nothing follows it, startSceneTask records the played playlist in SubSceneIndexCache. It then
 * launches a SceneGoingOnTask with a request built from that history, which sets the next scene
 * source on the player. The sceneRunning flag blocks a second launch until the running task
 * reports back.
 */
package com.ximalaya.ting.kid.service.scene;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.domain.model.scene.ScenePlaylist;
import com.ximalaya.ting.kid.domain.model.scene.SubScene;
import com.ximalaya.ting.kid.domain.service.page.ScenePlaylistRequest;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;
import com.ximalaya.ting.kid.playerservice.listener.EnvListener;
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener;
import com.ximalaya.ting.kid.playerservice.model.Env;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerError;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;
import com.ximalaya.ting.kid.xmplayeradapter.exception.SkippableException;

import java.util.concurrent.Executor;

public class SceneController {
    private static final String TAG = "b";
    private TingApplication application;
    private Executor executor;
    /**
     * Per-sub-scene history of played playlist ids, filled by recordProgress and read by
     * buildRequest.
     */
    private SubSceneIndexCache cache;
    private PlayerHandle playerHandle;
    /**
     * True from task launch until taskListener reports success or error; startSceneTask returns
     * early while it is set.
     */
    private boolean sceneRunning = false;
    /**
     * Latest scene selection, restored from the data store in the constructor and replaced on
     * every env change.
     */
    private SceneInfo lastSceneInfo;
    private SceneGoingOnTask sceneTask;
    /**
     * Set by onScheduled; startSceneTask reads it to decide whether the finished media was a scene
     * track.
     */
    private Media currentMedia;

    /**
     * Clears sceneRunning when the task ends either way, so the next completion can start another
     * fetch.
     */
    private SceneGoingOnTask.Listener taskListener = new SceneGoingOnTask.Listener() {
        @Override
        public void onSuccess() {
            synchronized (SceneController.this) {
                sceneRunning = false;
            }
        }

        @Override
        public void onError(Throwable error) {
            Logger2.logError(TAG, error);
            sceneRunning = false;
        }
    };

    private EnvListener envListener = new EnvListener() {
        @Override
        public void onEnvChanged(String s, Env env) {
            // Reads "cur_scene" whatever key changed, then writes that value to the data store so
            // the constructor can restore it later.
            lastSceneInfo = (SceneInfo) env.getProperty("cur_scene");
            Logger2.log(TAG, "scene info:" + lastSceneInfo + ", key:" + s);
            application.getDataStore().putObject("last_scene_info", lastSceneInfo);
        }
    };

    private PlayerHelper.OnPlayerHandleCreatedListener handleCreatedListener = new PlayerHelper.OnPlayerHandleCreatedListener() {
        @Override
        public void onPlayerHandleCreated(PlayerHandle playerHandle) {
            // Without attaching both listeners to the new handle, no env or state events reach
            // this controller and currentMedia stays null, so startSceneTask does nothing.
            SceneController.this.playerHandle = playerHandle;
            SceneController.this.playerHandle.addEnvListener(envListener);
            SceneController.this.playerHandle.addPlayerStateListener(playerStateListener);
        }
    };

    private PlayerListener playerStateListener = new PlayerListener() {

        @Override
        public void onScheduled(Media media) {
            currentMedia = media;
        }

        @Override
        public void onSourceSet(Media media) {
            // source 5 marks a scene track
            if (media instanceof ConcreteTrack && ((ConcreteTrack) media).getSource() == 5) {
                //do nothing
            } else {
                // Any source other than a scene track removes the scene marker from the player
                // env.
                playerHandle.removeEnv("cur_scene");
            }
        }

        @Override
        public void onAllComplete() {
            // The queue is exhausted, so an attempt is made to continue with the next scene
            // playlist.
            startSceneTask();
        }

        @Override
        public void onError(Media current, PlayerError error) {
            if (!(current instanceof ConcreteTrack)) {
                return;
            }
            // Only a skippable error on a scene track with no following media continues the scene;
            // any other error is left to the player.
            if (error.getThrowable() instanceof SkippableException && ((ConcreteTrack) current).getSource() == 5 &&
                    !playerHandle.hasNextMedia()) {
                startSceneTask();
            }
        }
    };

    public SceneController(TingApplication application, Executor executor) {
        this.application = application;
        cache = new SubSceneIndexCache();
        this.executor = executor;
        // Restores the selection saved by envListener, so startSceneTask can run before any env
        // change arrives.
        lastSceneInfo = (SceneInfo) application.getDataStore().getObject("last_scene_info");
        Logger2.log(TAG, "scene info:" + lastSceneInfo);
    }

    public void recordProgress(long subSceneId, long playlistId) {
        cache.recordProgress(subSceneId, playlistId);
    }

    public void recordPlaylist(ScenePlaylist scenePlaylist) {
        cache.recordPlaylist(scenePlaylist);
    }

    public SceneInfo getLastSceneInfo() {
        return lastSceneInfo;
    }

    public ScenePlaylistRequest buildRequest(SubScene subScene) {
        return cache.getRequest(subScene);
    }

    public void startSceneTask() {
        Media media = currentMedia;
        if (media == null) {
            return;
        }
        // Only a scene track, meaning source 5, continues the scene; all other media end the
        // attempt here.
        if (!(media instanceof ConcreteTrack) || ((ConcreteTrack) media).getSource() != 5) {
            return;
        }
        ConcreteTrack track = (ConcreteTrack) media;
        if (sceneRunning) {
            Logger2.log(TAG, "is going on...return...");
            return;
        }
        // With no known scene selection nothing is fetched, and sceneRunning stays false.
        if (lastSceneInfo != null) {
            sceneRunning = true;
            // The track just played is recorded first, so the request built below already lists
            // its playlist id.
            recordProgress(track.getSubSceneId(), track.getScenePlaylistId());
            sceneTask = new SceneGoingOnTask(
                    playerHandle,
                    application.getServiceManager().getSceneService(),
                    taskListener
            );
            // The fetch runs on the given executor, and the player source is set when the task
            // posts its result.
            sceneTask.executeOnExecutor(
                    executor,
                    buildRequest(lastSceneInfo.getCurSubScene())
            );
        }
    }

    public void unregisterHandleListener() {
        application.getPlayerHelper().addListener(handleCreatedListener);
    }

}

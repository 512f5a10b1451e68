/* Stand-in for the reader framework's video presenter, which turns a video id into a play URL through the
   publisher's video service. That service is not part of this build: every lookup reports failure. */
package lib.reader.core.video.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VideoPresenter {

    /** Result of loadPlayUrl, delivered on the main thread. */
    public interface PlayUrlCallback {
        void onSuccess(String playUrl);

        void onFail(int code, String msg);
    }

    public VideoPresenter() {
    }

    public void loadPlayUrl(Context context, final String videoId, final PlayUrlCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(-1, "video service unavailable for id " + videoId);
            }
        });
    }
}

/* Stand-in for the in-house memory-leak watcher's installer. This watcher runs in the app process itself; there
   is no separate analyzer process. */
package memory.leak.watch;

import android.app.Application;

public final class LeakWatchInstaller {

    private LeakWatchInstaller() {
    }

    /** Always false: no separate analyzer process exists. */
    public static boolean isInAnalyzerProcess(Application application) {
        return false;
    }

    public static LeakWatcher install(Application application) {
        return new LeakWatcher();
    }
}

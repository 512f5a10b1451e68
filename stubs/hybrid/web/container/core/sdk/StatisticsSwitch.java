/* Stand-in for the in-house hybrid web container's switch for per-call statistics upload (on by default). */
package hybrid.web.container.core.sdk;

public final class StatisticsSwitch {

    private static volatile boolean closed;

    private StatisticsSwitch() {
    }

    public static boolean isClosed() {
        return closed;
    }
}

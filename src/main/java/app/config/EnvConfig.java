/*
 * Holds a process-wide test-mode flag, false by default, that ApiUrls reads when choosing hosts.
 */
package app.config;

public class EnvConfig {
    private static boolean testMode = false;

    static public boolean isTestMode() {
        return testMode;
    }

    static public void setTestMode(boolean testMode) {
        EnvConfig.testMode = testMode;
    }

}

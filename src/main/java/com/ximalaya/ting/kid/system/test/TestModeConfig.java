/*
 * Stores test-mode settings in the app's ConfigService under keys prefixed with this class's
 * simple name, and hands out one lazily created shared instance. Nothing is cached: every getter
 * goes back to the ConfigService, so a value written by setEnv or a flag setter is seen by the
 * next read. setEnv stores the environment code and then applyEnv pushes the derived
 * production/test state into EnvFlags, EnvConfig and UploadFlags, so that write must happen before
 * the apply.
 */
package com.ximalaya.ting.kid.system.test;

import com.ximalaya.ting.android.upload.UploadFlags;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.EnvFlags;
import com.ximalaya.ting.kid.baseutils.LazyValue;
import com.ximalaya.ting.kid.service.ConfigService;

import app.config.EnvConfig;

public class TestModeConfig {

    /**
     * Built on the first getInstance call through LazyValue.create, then reused for every later
     * call.
     */
    private static final LazyValue<TestModeConfig> instance = new LazyValue<TestModeConfig>() {

        @Override
        protected TestModeConfig create() {
            return new TestModeConfig();
        }
    };

    /**
     * Looked up on every call, so TingApplication must be initialised before any setting is read
     * or written.
     */
    private static ConfigService configService() {
        return TingApplication.getInstance().getConfigService();
    }

    public static TestModeConfig getInstance() {
        return instance.get();
    }

    private boolean readFlag(String key) {
        return configService().getBoolean(prefixedKey(key));
    }

    private int readEnvCode(String key) {
        // With no stored code, the default is PROD's code (1), so an unset environment counts as
        // production.
        return configService().getInt(prefixedKey(key), Env.PROD.getCode());
    }

    private String prefixedKey(String key) {
        // For example, the key "env" becomes "TestModeConfig.env".
        return TestModeConfig.class.getSimpleName() + "." + key;
    }

    private void writeFlag(String key, boolean newState) {
        configService().putBoolean(prefixedKey(key), newState);
    }

    public Env getEnv() {
        return Env.fromCode(readEnvCode("env"));
    }

    public int getLogLevel() {
        // Production gets level 1; DEV, the only other environment, gets 4.
        if (isProd()) {
            return 1;
        }
        return 4;
    }

    public boolean isDev() {
        return getEnv() == Env.DEV;
    }

    public boolean isNewUserMarked() {
        return readFlag("KEY_MARK_AS_NEW_USER");
    }

    public boolean isMemoryLeakDetectionOn() {
        // Always off in production, whatever the stored flag says.
        return !isProd() && readFlag("memory_leak_detection");
    }

    public boolean isProd() {
        return getEnv() == Env.PROD;
    }

    public boolean isUnicomFreeFlowEntranceOn() {
        return readFlag("unicom_free_flow_entrance");
    }

    public boolean isMiniProgramPreviewDebugOn() {
        return readFlag("KEY_XCX_PREVIEW_DEBUG_ENABLED");
    }

    public void setEnv(Env env) {
        configService().putInt(prefixedKey("env"), env.getCode());
        // Runs after the write because applyEnv reads the environment back from storage through
        // isProd.
        applyEnv();
    }

    /**
     * Each isProd call re-reads the stored code. Production turns on EnvFlags' production flag and
     * upload, and turns test mode off; DEV does the reverse.
     */
    public void applyEnv() {
        EnvFlags.setProd(isProd());
        EnvConfig.setTestMode(!isProd());
        UploadFlags.setEnabled(isProd());
    }

    public boolean isModeSwitchable() {
        return true;
    }

    public void setMiniProgramPreviewDebug(boolean on) {
        writeFlag("KEY_XCX_PREVIEW_DEBUG_ENABLED", on);
    }

    public enum Env {

        DEV(0),
        PROD(1);

        private int code;

        Env(int code) {
            this.code = code;
        }

        public static Env fromCode(int code) {
            // Only 0 maps to DEV; any other code, such as 7 or -1, falls back to PROD.
            switch (code) {
                case 0:
                    return DEV;
                default:
                    return PROD;
            }
        }

        public int getCode() {
            return code;
        }
    }
}

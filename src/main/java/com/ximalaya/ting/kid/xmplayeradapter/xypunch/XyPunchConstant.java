/*
 * Keys and defaults shared by XyPunchClient and XyPunchService: env keys, storage names, a default
 * threshold of 600 play-time units (the service divides by 60 to get minutes) and a first retry
 * delay of 15000 ms.
 */
package com.ximalaya.ting.kid.xmplayeradapter.xypunch;

interface XyPunchConstant {

    String DIR_DATA = "xy_punch_data_dir";
    String KEY_PUNCH_DATA = "xy_punch_data";

    String ENV_PLAY_TIME = "xy_punch_env_play_time";
    String ENV_THRESHOLD = "xy_punch_env_threshold";
    String ENV_PUNCH_AGAIN = "xy_punch_env_punch_again";
    String ENV_PUNCH_START = "xy_punch_env_punch_start";
    String ENV_PUNCH_STATE = "xy_punch_env_punch_state";

    String MMKV_MMAP_ID = "xy_punch";
    String MMKV_KEY_PLAY_TIME = "mmkv_play_time";

    int PUNCH_THRESHOLD = 600;

    long RETRY_DELAY = 15 * 1000L;
    int MILLISECONDS_PER_DAY = 24 * 60 * 60 * 1000;
}

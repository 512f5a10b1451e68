/*
 * No-op callback that receives a channel type with its changed Env.
 */
package com.ximalaya.ting.kid.playerservice.listener;

import com.ximalaya.ting.kid.playerservice.model.Env;

public class EnvListener {
    public void onEnvChanged(String channelType, Env env) {

    }
}

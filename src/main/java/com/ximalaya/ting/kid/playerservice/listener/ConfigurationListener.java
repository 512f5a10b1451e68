/*
 * No-op callback for a changed Configuration; subclasses override it to react.
 */
package com.ximalaya.ting.kid.playerservice.listener;

import com.ximalaya.ting.kid.playerservice.model.config.Configuration;

public class ConfigurationListener {
    public void onConfigurationChanged(Configuration configuration) {

    }
}

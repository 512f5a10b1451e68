package com.ximalaya.xiaoya.bean;

import androidx.annotation.Keep;

/**
 * A search result entry of kind "track".
 */
@Keep
public class NluTrack extends NluPlayable {
}

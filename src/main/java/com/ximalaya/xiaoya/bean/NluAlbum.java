package com.ximalaya.xiaoya.bean;

import androidx.annotation.Keep;

/**
 * A search result entry of kind "album".
 */
@Keep
public class NluAlbum extends NluPlayable {
}

package com.ximalaya.ting.kid.playerservice.model;

import android.os.Parcelable;

/**
 * Identifies the content a Media stands for. Media parcels its id with writeParcelable, so every
 * id type brings its own CREATOR.
 */
public interface MediaId extends Parcelable {
}

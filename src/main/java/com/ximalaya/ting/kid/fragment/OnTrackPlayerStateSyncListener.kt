/*
 * Links a play/pause button click with the player's reported playing state.
 */
package com.ximalaya.ting.kid.fragment

interface OnTrackPlayerStateSyncListener {

  fun onClickPlayPauseButton()

  fun onPlayerStateChanged(isPlaying: Boolean)

}

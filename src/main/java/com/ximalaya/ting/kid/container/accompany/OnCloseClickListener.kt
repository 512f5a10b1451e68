package com.ximalaya.ting.kid.container.accompany

/**
 * Told when the first-meet video is closed (skip, back or end of video) while it is shown inside
 * a host page; the host removes the video.
 */
interface OnCloseClickListener {

    fun onCloseClick()
}

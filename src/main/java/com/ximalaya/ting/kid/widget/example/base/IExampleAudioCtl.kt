package com.ximalaya.ting.kid.widget.example.base

/**
 * A view of an example question that carries an audio button: it plays and stops its own audio
 * and can have the audio button enabled or disabled.
 */
interface IExampleAudioCtl {

    fun playAudio()

    fun stopAudio()

    fun enableImgAudio()

    fun disableImgAudio()
}

package com.ximalaya.ting.kid.widget.example.base

/**
 * A step of an example question flow that is paused and resumed with its host view.
 */
interface IExampleState {

    fun resume()

    fun pause()
}

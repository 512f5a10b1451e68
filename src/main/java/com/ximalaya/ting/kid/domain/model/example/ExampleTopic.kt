/*
 * Immutable value pairing topic text with audio, picture and reading duration.
 */
package com.ximalaya.ting.kid.domain.model.example

data class ExampleTopic(
    val text: String,
    val audio: Long,
    val picture: String,
    val readDuration: Long
)

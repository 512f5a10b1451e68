/*
 * Immutable value describing one answer choice; right marks the correct one.
 */
package com.ximalaya.ting.kid.domain.model.example

data class ExampleChoice(
    val sortIndex: Int,
    val picture: String,
    val audio: Long,
    val text: String,
    val right: Boolean,
    val selection: String) {
}

/*
 * Wraps a single integer point time as an immutable value.
 */
package com.ximalaya.ting.kid.domain.model.example

data class ExamplePlayPoint(
    val pointTime: Int
)

/*
 * Holds a class's units as a nullable list, so callers must null-check.
 */
package com.ximalaya.ting.kid.domain.model.example

data class ExampleClass (
    val units: List<ExampleUnit>?
)

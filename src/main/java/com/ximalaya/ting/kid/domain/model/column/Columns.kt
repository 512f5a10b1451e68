/*
 * A serializable, named list of Column entries, empty unless one is given.
 */
package com.ximalaya.ting.kid.domain.model.column

import java.io.Serializable

data class Columns(
    val name: String,
    val columns: List<Column> = emptyList()
) : Serializable

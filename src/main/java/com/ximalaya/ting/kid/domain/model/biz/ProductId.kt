/*
 * Identifies a product by its numeric ID together with a type code.
 */
package com.ximalaya.ting.kid.domain.model.biz

data class ProductId(
        val id: Long,
        val type: Int
)

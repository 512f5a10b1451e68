/*
 * Open holder pairing a product and its id with a title, name and optional extra order items; the
 * four required values are assigned once in init and never change.
 */
package com.ximalaya.ting.kid.domain.model.payment

import com.ximalaya.ting.kid.domain.model.biz.Product
import com.ximalaya.ting.kid.domain.model.biz.ProductId

open class ProductInfo(
    productId: ProductId,
    title: String,
    name: String,
    product: Product,
    val extraInfo: List<OrderExtraItem>? = null
) {
    val productId: ProductId
    val title: String
    val name: String
    val product: Product

    init {
        this.productId = productId
        this.title = title
        this.name = name
        this.product = product
    }
}

package com.ximalaya.ting.kid.domain.model.biz

/**
 * Implementers supply both prices; nothing here ties vipPrice to price.
 */
interface Product {
    // 普通价格
    val price: Long
    // vip 价格
    val vipPrice: Long
}

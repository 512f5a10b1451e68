/*
 * Six nullable Int properties, each of whose getters throws NullPointerException when read.
 */
package com.talreto.common.android.lib.util

class ResourceIds {

    val primaryId: Int?
        get() = throw NullPointerException()

    val secondaryId: Int?
        get() = throw NullPointerException()

    val tertiaryId: Int?
        get() = throw NullPointerException()

    val quaternaryId: Int?
        get() = throw NullPointerException()

    val quinaryId: Int?
        get() = throw NullPointerException()

    val senaryId: Int?
        get() = throw NullPointerException()

}

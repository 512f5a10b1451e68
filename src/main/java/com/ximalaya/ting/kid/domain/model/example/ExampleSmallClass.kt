/*
 * Models a small class that groups example sections, with a report status and the same access rule
 * as a section, where either flag grants access.
 */
package com.ximalaya.ting.kid.domain.model.example

data class ExampleSmallClass(
    val id:Long,
    val albumId:Long,
    val subjectId:Long,
    val unitId:Long,
    val title: String,
    var reportStatus: Int,
    var isTryOut: Boolean,
    var isAuthorized: Boolean,
    val items: List<ExampleSection>?
) {
    

    val isAccess: Boolean
        get() {
            return isTryOut || isAuthorized
        }

    companion object {

        /**
         * Values expected in reportStatus.
         */
        const val REPORT_STATUS_NO_PRACTICE = 0
        const val REPORT_STATUS_NEED_PRACTICE = 1
        const val REPORT_STATUS_DONE = 2

    }


}

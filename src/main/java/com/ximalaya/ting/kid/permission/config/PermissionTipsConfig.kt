package com.ximalaya.ting.kid.permission.config

/**
 * Explanation shown before the system permission prompt. Shared by every later request in the
 * process.
 */
object PermissionTipsConfig {

    /**
     * Title and text resources used for a permission that has no entry in permissionTips; 0 means
     * none.
     */
    var titleRes: Int = 0
        private set
    var contentRes: Int = 0
        private set

    /**
     * key = permission name, value = <title, content>
     */
    var permissionTips: Map<String, Pair<String, String>> = emptyMap()
        private set

    @JvmStatic
    fun setTitleRes(titleRes: Int) {
        this.titleRes = titleRes
    }

    @JvmStatic
    fun setContentRes(contentRes: Int) {
        this.contentRes = contentRes
    }

    @JvmStatic
    fun setPermissionTips(permissionTips: Map<String, Pair<String, String>>) {
        this.permissionTips = permissionTips
    }
}

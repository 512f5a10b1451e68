/*
 * Touches GateToken when the companion initializes; begin itself always becomes true.
 */
package app.download

internal interface StartupGate {
    private object GateToken

    companion object {
        private val begin: Boolean = run {
            // 访问 GateToken 以触发其初始化
            @Suppress("UNUSED_VARIABLE")
            val token = GateToken
            true
        }
    }
}

/*
 * String MD5 to lowercase hex, floored percentages, and unsigned byte values.
 */
package app.download.util

import java.math.BigDecimal
import java.security.MessageDigest

fun String.md5(): String? {
    val md5Instance: MessageDigest
    return try {
        // Any exception here, such as an unavailable algorithm, makes md5 return null.
        md5Instance = MessageDigest.getInstance("md5")
        val digestByteArray = md5Instance.digest(this.toByteArray())
        val sb = StringBuffer()
        for (b in digestByteArray) {
            // Masking maps negative bytes into 0..255, so -1 becomes 255.
            val i: Int = b and 0xff
            var hexString = Integer.toHexString(i)
            // Padding gives two hex digits per byte, so a digest yields 32 characters.
            if (hexString.length < 2) {
                hexString = "0" + hexString
            }
            sb.append(hexString)
        }
        sb.toString()
    } catch (e: Exception) {
        null
    }
}

///百分比，保留两位小数（向下取整）
fun percent(part: Long, total: Long): Double {
    // A zero or negative total returns 0.0 without dividing.
    if (total <= 0) return 0.0
    val scaledPart = part.toDouble() * 100
    val bDecimal = BigDecimal(scaledPart.toString())
    val bInteger = BigDecimal.valueOf(total)
    // For example, part 1 and total 3 give 100/3, floored to 33.33.
    val result = bDecimal.divide(bInteger, 2, BigDecimal.ROUND_FLOOR).toDouble()
    return result
}

// 按掩码取字节的无符号值
infix fun Byte.and(mask: Int): Int = this.toInt() and mask

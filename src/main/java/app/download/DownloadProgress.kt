/*
 * Holds byte counts and reports their floored two-decimal percentage.
 */
package app.download

import app.download.util.percent

class DownloadProgress {
    var downloaded : Long = 0
    var total : Long = 0

    fun percent(): Double {
        return percent(downloaded, total)
    }
}

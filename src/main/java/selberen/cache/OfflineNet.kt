/*
 * Supplies config fetching and file downloads, each reporting a Result through a callback.
 */
package selberen.cache

import com.galtefen.android.selberen.bean.Result
import java.io.File

interface OfflineNet {

    fun fetchConfig(callback:(Result) -> Unit)

    fun downloadFile(url: String, file: File, callback:(Result) -> Unit)
}

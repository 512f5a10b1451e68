/*
 * Records a downloaded file's key with its HTTP validators, etag and last-modified. Two records
 * are equal only when all three fields match, with null matching null.
 */
package app.download

// 缓存结构
class CacheInfo(
    val fileKey: String,
    val etag: String?,
    val lastModified: String?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CacheInfo) return false

        if (fileKey != other.fileKey) return false
        if (etag != other.etag) return false
        if (lastModified != other.lastModified) return false

        return true
    }

    override fun hashCode(): Int {
        var result = fileKey.hashCode()
        // A null validator hashes as 0, which keeps hashCode consistent with the null-tolerant
        // equals above.
        result = 31 * result + (etag?.hashCode() ?: 0)
        result = 31 * result + (lastModified?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CacheInfo(fileKey=$fileKey, etag=$etag, lastModified=$lastModified)"
    }


}

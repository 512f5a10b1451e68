/*
 * Builds the address of a hosted ranking page for a web fragment, picking the record or album page
 * from the rank type in its arguments. create packs the album id, record id and rank type into a
 * Bundle. onCreate reads them back under the same keys, and getPageUrl assembles the redirect URL
 * from them.
 */
package com.ximalaya.ting.kid.fragment.record

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ximalaya.ting.kid.fragment.BaseWebFragment
import java.net.URLEncoder

class RankWebFragment : BaseWebFragment() {

    private var albumId = 0L
    private var recordId = 0L
    private var rankType = 0

    /**
     * The whole target URL is percent-encoded as UTF-8, so its slashes, colons and query
     * characters survive as one query value.
     */
    private fun wrapRedirectUrl(url: String): String {

        return "https://m.kidsaudio.example/redirect?url=" + URLEncoder.encode(
            url,
            "utf-8"
        )
    }

    // Rank type 2 shows the record ranking, any other type the album ranking
    override fun getPageUrl(): String {
        // The parameters are appended after the encoded value, so they belong to the redirect URL
        // itself; for albumId 42 the album branch ends with "&albumId=42&readType=1&rankType=1".
        return if (rankType == 2) {
            wrapRedirectUrl("https://cdn.kidsaudio.example/platform-static-website/last/dist/speakRank.html") +
                    String.format(
                        "&albumId=%s&recordId=%s",
                        albumId,
                        recordId
                    )
        } else {
            // rankType in this query is always the literal 1, whatever the field holds.
            wrapRedirectUrl("https://cdn.kidsaudio.example/platform-static-website/last/dist/albumRank.html") +
                    String.format(
                        "&albumId=%s&readType=1&rankType=%s",
                        albumId,
                        1
                    )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        albumId = arguments?.getLong("arg.albumId") ?: 0L
        recordId = arguments?.getLong("arg.recordId") ?: 0L
        // Absent arguments leave both ids at 0 and the type at 0, which selects the album branch.
        rankType = arguments?.getInt("arg.rankType") ?: 0
    }

    override fun getInitialUrl(): String? {
        return ""
    }

    override fun isTitleBarEnabled(): Boolean {
        return false
    }

    override fun isDividerVisible(): Boolean {
        return false
    }

    companion object RankFragmentFactory {

        /**
         * The keys must match those read in onCreate.
         */
        fun create(albumId: Long, recordId: Long, rankType: Int): Fragment {

            val fragment = RankWebFragment()
            fragment.arguments = Bundle().apply {
                putLong("arg.albumId",albumId)
                putLong("arg.recordId",recordId)
                putInt("arg.rankType",rankType)
            }
            return fragment
        }
    }
}

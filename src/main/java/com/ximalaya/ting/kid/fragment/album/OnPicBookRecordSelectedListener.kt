/*
 * Callback for when a picture book record is chosen, with a click-trigger flag.
 */
package com.ximalaya.ting.kid.fragment.album

import com.ximalaya.ting.kid.domain.model.book.PictureBookDetail

interface OnPicBookRecordSelectedListener {
    fun onPicBookRecordSelected(record: PictureBookDetail.Record, triggerClick: Boolean)
}

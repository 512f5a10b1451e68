/*
 * A TextWatcher that only writes each callback's arguments to the debug log. It is open, so
 * subclasses can override just the callbacks they need.
 */
package com.talreto.common.android.lib.widget

import android.text.Editable
import android.text.TextWatcher
import com.talreto.common.android.lib.util.LogUtil

open class DefaultTextWatcher : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        // When s is null, this logs the text "null".
        LogUtil.debug("DefaultTextWatcher", s.toString())
    }

    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) {
        LogUtil.debug(
            "DefaultTextWatcher",
            "onTextChanged $s start $start count $count after $after"
        )
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        LogUtil.debug(
            "DefaultTextWatcher",
            "onTextChanged $s start $start count $count before $before"
        )
    }

}

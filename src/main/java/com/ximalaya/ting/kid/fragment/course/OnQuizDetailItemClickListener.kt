/*
 * Callback for a clicked quiz detail item, identified by a Long position.
 */
package com.ximalaya.ting.kid.fragment.course

interface OnQuizDetailItemClickListener {
    fun onQuizDetailItemClicked(position: Long)
}

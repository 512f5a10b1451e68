/*
 * Callback the tag layouts call with the name of a newly chosen tag.
 */
package com.ximalaya.ting.kid.widget.contenttag

/**
 * 选择列表标签发生变化时的监听
 */
interface ITagChangeListener {
    fun onTagChange(tag: String?)
}

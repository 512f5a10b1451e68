/*
 * Wraps plain strings as ITagEntity values for a tag layout.
 */
package com.ximalaya.ting.kid.widget.course

import com.ximalaya.ting.kid.widget.taglayout.ITagEntity

class TagEntity(private val tag: String) : ITagEntity {

    override fun getTagString(): String {
        return tag
    }

    companion object TagEntityFactory {

        /**
         * A null list yields an empty list. Each string becomes an ITagEntity built from a lambda,
         * not a TagEntity instance.
         */
        fun createEntities(list: List<String>?): List<ITagEntity> {
            list ?: return emptyList()

            return mutableListOf<ITagEntity>().apply {
                for (str in list) {
                    add(ITagEntity { str })
                }
            }
        }
    }
}

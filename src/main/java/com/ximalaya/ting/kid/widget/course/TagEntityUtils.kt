package com.ximalaya.ting.kid.widget.course

import com.ximalaya.ting.kid.widget.taglayout.ITagEntity

class TagEntityUtils {

    companion object {

        /**
         * One tag entity per label, in order; a null list gives an empty list.
         */
        fun getTagEntities(labels: List<String>?): List<ITagEntity> =
                labels?.map { label -> ITagEntity { label } } ?: emptyList()
    }
}

/*
 * Contract for a view that can be asked to load content for a given resource id.
 */
package com.ximalaya.ting.kid.picturebook

import com.ximalaya.ting.kid.domain.model.ResId

interface PictureBookDetailView {

    fun load(resId: ResId)

}

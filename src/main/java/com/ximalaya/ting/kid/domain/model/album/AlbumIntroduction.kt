package com.ximalaya.ting.kid.domain.model.album

/**
 * 专辑图文简介: rich-text sections shown one after another.
 */
data class AlbumIntroduction(
        val sections: List<Section>?
) {
    /**
     * One section; content is HTML.
     */
    data class Section(
            val content: String
    )
}

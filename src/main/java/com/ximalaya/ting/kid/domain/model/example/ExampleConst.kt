/*
 * Groups integer codes for item types, question content types and question types, plus bit tests
 * that read content-type flags.
 */
package com.ximalaya.ting.kid.domain.model.example

class ExampleConst {
    interface ItemType {
        companion object {
            const val AUDIO = 1
            const val VIDEO = 2
            const val EXERCISE = 3
        }
    }


    /**
     * Each value is a single bit, so one content type can combine several, e.g. 1+4=5 for text
     * with audio.
     */
    interface QuesContentType {
        companion object {
            const val TEXT = 1
            const val PIC = 2
            const val AUDIO = 4
        }
    }


    interface QuesType {
        companion object{
            const val CHOICE = 1 //选择
            const val FOLLOW = 2 //跟读
        }
    }

    companion object {
        /**
         * 是否有文字
         * 如果 contentType 的最末位为 1，则表示有文字，反之无文字
         */
        fun hasText(contentType: Int): Boolean {
            // Masks the lowest bit: for 5 (binary 101), 5 and 1 = 1, so text is present, while 5
            // and 2 = 0 means no picture.
            return contentType and 1 == 1
        }

        /**
         * 是否有图片
         * 如果 contentType 的倒数第二位为 1，则表示有图片，反之无图片
         */
        fun hasPic(contentType: Int): Boolean {
            return contentType and 2 == 2
        }

        /**
         * 是否有音频
         * 如果 contentType 的倒数第三位为 1，则表示有音频，反之无音频
         */
        fun hasAudio(contentType: Int): Boolean {
            return contentType and 4 == 4
        }
    }
}

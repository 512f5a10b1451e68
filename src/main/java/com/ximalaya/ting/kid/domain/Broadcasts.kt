/*
 * Shared string constants for broadcast actions. The delete and upload actions each come with a
 * key for the affected record id.
 */
package com.ximalaya.ting.kid.domain

interface Broadcasts {
    companion object {
        const val ACTION_RECORD_DEL_SUCCESS = "action.record_del_success"
        const val KEY_RECORD_DEL_SUCCESS_RECORD_ID = "key.record_del_success_record_id"

        const val ACTION_RECORD_UPLOAD_SUCCESS = "action.record_upload_success"
        const val KEY_RECORD_UPLOAD_SUCCESS_RECORD_ID = "key.record_upload_success_record_id"

        const val ACTION_CONTENT_AUTH_CHANGED = "action.content_auth_changed"

        const val ACTION_PUNCH_INFO_CHANGED = "action.punch_info_changed"


        /**
         * Unlike the other actions, this value does not use the "action." prefix.
         */
        const val ACTION_REFRESH_READ_ZONE = "com.ximalaya.tind.kid.home_data_refresh_action"
    }
}

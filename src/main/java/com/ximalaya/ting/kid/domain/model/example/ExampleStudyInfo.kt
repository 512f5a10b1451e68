/*
 * Holds one album's study progress: units studied out of the total, sign activity, optional camp
 * info and study records.
 */
package com.ximalaya.ting.kid.domain.model.example

class ExampleStudyInfo {

    var albumId = 0L

    var unitTotal = 0
    var unitStudied = 0

    var hasSignActivity = false

    var campInfo: ExampleSubjectCampSignInfo? = null


    var recordList: List<ExampleStudyRecord> = ArrayList()

}

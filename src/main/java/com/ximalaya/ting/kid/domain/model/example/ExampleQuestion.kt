/*
 * Mutable question model with zero defaults and a nullable topic and choices; as a plain class it
 * compares by identity, not by fields.
 */
package com.ximalaya.ting.kid.domain.model.example

class ExampleQuestion {
    var id:Long = 0
    var type = 0
    var coverPath: String? =null
    var playPoint: Long = 0

    var sortIndex = 0

    var questionType = 0
    var answerType = 0
    var gradeType = 0

    var question : ExampleTopic? = null
    var answer: List<ExampleChoice>? = null

    /**
     * Leaves sortIndex and gradeType out of the printed form.
     */
    override fun toString(): String {
        return "ExampleQuestion(id=$id, type=$type, coverPath=$coverPath, playPoint=$playPoint, questionType=$questionType, answerType=$answerType, question=$question, answer=$answer)"
    }

    // grade type 2 marks an English voice test
    val isEnVoiceTest: Boolean get() = gradeType == 2
}

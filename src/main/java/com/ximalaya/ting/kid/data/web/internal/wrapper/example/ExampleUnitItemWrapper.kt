/*
 * Turns a Gson-parsed server response for one example unit item into domain objects. The outer
 * wrapper holds a Data, which holds the ItemInfo. ItemInfo.convert() copies its scalar fields into
 * a new ExampleUnitItem. It converts the point and exercise lists through BaseWrapper.bulkConvert
 * and the optional read and UGC records through their own convert methods. Some nested wrappers
 * receive fields as JSON text embedded in the JSON (question, answer, wrongWord, scoreInfo). Their
 * convert methods parse that text a second time with the shared ResponseHandler.gson, and every
 * convert call builds fresh domain objects.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.example

import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.ximalaya.ting.kid.data.web.internal.request.ResponseHandler
import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible
import com.ximalaya.ting.kid.domain.model.example.ExampleChoice
import com.ximalaya.ting.kid.domain.model.example.ExamplePlayPoint
import com.ximalaya.ting.kid.domain.model.example.ExampleQuestion
import com.ximalaya.ting.kid.domain.model.example.ExampleReadRecord
import com.ximalaya.ting.kid.domain.model.example.ExampleTopic
import com.ximalaya.ting.kid.domain.model.example.ExampleUgcInfo
import com.ximalaya.ting.kid.domain.model.example.ExampleUnitItem
import com.ximalaya.ting.kid.domain.model.upload.ScoreInfo
import com.ximalaya.ting.kid.domain.model.upload.WrongWord

/**
 * The envelope has no convert of its own, so callers reach the domain model through
 * data.itemInfo.convert().
 */
data class ExampleUnitItemWrapper (val msg: String="", val ret: Long=0L, val data: ExampleUnitItemWrapper.Data){

    /**
     * errorCode travels beside itemInfo, but no convert method in this file reads it.
     */
    data class Data (val itemInfo: ExampleUnitItemWrapper.ItemInfo, val errorCode: Int=0)

   data class ItemInfo (val id: Long=0L, val subjectId: Long=0L,
                    val albumId:Long=0L, val unitId: Long=0L, val instructionId: Long=0L,
                    val title: String? = null, val type: Int=0, val coverPath: String? = null,
                    val stars: Int=0, val finishStatus: Int=0, val recordId: Long=0L,
                    val point: List<ExampleUnitItemWrapper.PlayPointWrapper>? = null,
                    val exercises: List<ExampleUnitItemWrapper.QuestionWrapper>? = null,
                    val read: ExampleUnitItemWrapper.ReadRecordWrapper? = null,
                    val ugcInfo: ExampleUnitItemWrapper.UgcInfoWrapper? = null

   ):
   Convertible<ExampleUnitItem> {
       /**
        * Scalars are copied one to one. Null handling differs for the nested parts: read and
        * ugcInfo stay null through the safe calls, while the point and exercise lists go to
        * bulkConvert as they are, so that method decides what a null list becomes.
        */
       override fun convert(): ExampleUnitItem {
           return ExampleUnitItem().apply {
              this.id = this@ItemInfo.id
              this.subjectId = this@ItemInfo.subjectId
              this.albumId = this@ItemInfo.albumId
              this.unitId = this@ItemInfo.unitId
              this.instructionId = this@ItemInfo.instructionId
              this.title = this@ItemInfo.title
              this.type = this@ItemInfo.type
              this.coverPath =this@ItemInfo.coverPath
              this.stars = this@ItemInfo.stars
              this.finishStatus = this@ItemInfo.finishStatus
              this.recordId = this@ItemInfo.recordId
              this.point = BaseWrapper.bulkConvert(this@ItemInfo.point)
              this.exercises = BaseWrapper.bulkConvert(this@ItemInfo.exercises)
               this.read = this@ItemInfo.read?.convert()
               this.ugcInfo = this@ItemInfo.ugcInfo?.convert()
          }
       }

   }

    /**
     * pointTime is passed straight to the ExamplePlayPoint constructor without checks.
     */
    data class PlayPointWrapper(val pointTime: Int):Convertible<ExamplePlayPoint>{
    override fun convert(): ExamplePlayPoint {
     return ExamplePlayPoint(pointTime)
    }

    }

   data class QuestionWrapper(val id: Long=0L, val type: Int=0, val coverPath: String? = null,
    val playPoint: Long=0L, val questionType: Int=0
                              ,val sortIndex: Int=0, val answerType: Int=0
   ,val question: String? = null,   val gradeType: Int=0,val answer: String? = null):
    Convertible<ExampleQuestion>{
        /**
         * question is parsed whether or not it is present, while answer is parsed only when it is
         * non-empty. Gson's fromJson returns null for a null string, so a missing question leaves
         * this.question null rather than throwing.
         */
        override fun convert(): ExampleQuestion {
            return ExampleQuestion().apply {
                this.id = this@QuestionWrapper.id
                this.type = this@QuestionWrapper.type
                this.coverPath = this@QuestionWrapper.coverPath
                this.playPoint = this@QuestionWrapper.playPoint
                this.questionType = this@QuestionWrapper.questionType
                this.answerType = this@QuestionWrapper.answerType
                this.sortIndex = this@QuestionWrapper.sortIndex
                this.gradeType = this@QuestionWrapper.gradeType
               // The anonymous TypeToken subclass captures the ExampleTopic target type for Gson;
               // the question text must be a JSON object that matches that class.
               this.question =  ResponseHandler.gson.fromJson(this@QuestionWrapper.question, object :TypeToken<ExampleTopic>(){} .type)
               // TextUtils.isEmpty is true for both null and "", so in those cases answer keeps
               // whatever value a new ExampleQuestion starts with.
               if (!TextUtils.isEmpty(this@QuestionWrapper.answer)) {
                   // The answer text is expected to be a JSON array of choices (ExampleChoice).
                   this.answer = ResponseHandler.gson.fromJson(this@QuestionWrapper.answer, object : TypeToken<ArrayList<ExampleChoice>>() {}.type)
            }
            }
        }

    }

    data class ReadRecordWrapper(val setId: Long=0L, val recordId: Long=0L
                             , val readText: String? = null,   val readTitle: String? = null
,   val author: String? = null,   val readType: Int=0, val gradeType: Int=0, val no: Int=0):
        Convertible<ExampleReadRecord>{



        /**
         * This is a plain field copy. readText and the other strings are passed through unparsed,
         * unlike the JSON-in-string fields of the question and UGC wrappers.
         */
        override fun convert(): ExampleReadRecord {
            return ExampleReadRecord().apply {
              this.setId = this@ReadRecordWrapper.setId
                this.recordId =  this@ReadRecordWrapper.recordId
                this.readText =  this@ReadRecordWrapper.readText
                this.readTitle =  this@ReadRecordWrapper.readTitle
                this.author =  this@ReadRecordWrapper.author
                this.readType =  this@ReadRecordWrapper.readType
                this.gradeType =  this@ReadRecordWrapper.gradeType
                this.no =  this@ReadRecordWrapper.no
            }
        }

    }

    data class UgcInfoWrapper(val recordId: Long=0L, val readType: Int=0
                              , val wrongWord: String? = null,   val scoreInfo: String? = null
    ,   val readTitle: String? = null,   val duration: Long=0, val practiceType: Int=0):
        Convertible<ExampleUgcInfo>{

        /**
         * wrongWord and scoreInfo hold JSON text. wrongWord is decoded into a WrongWord, and only
         * its wrongList is kept on the domain object.
         */
        override fun convert(): ExampleUgcInfo {
            return ExampleUgcInfo().apply {
this.recordId = this@UgcInfoWrapper.recordId
                this.readType =  this@UgcInfoWrapper.readType
                // The guard matters because fromJson yields null for a null string, and reading
                // .wrongList from that result would throw. For example, a record with wrongWord =
                // null skips this block entirely.
                if (!TextUtils.isEmpty(this@UgcInfoWrapper.wrongWord)) {
                    this.wrongWord =  ResponseHandler.gson.fromJson(this@UgcInfoWrapper.wrongWord,WrongWord::class.java).wrongList
                }
                // No guard is needed here because nothing is read from the parsed result. A null
                // scoreInfo string simply leaves the domain scoreInfo null.
                this.scoreInfo =  ResponseHandler.gson.fromJson(this@UgcInfoWrapper.scoreInfo,ScoreInfo::class.java)
                this.readTitle =  this@UgcInfoWrapper.readTitle
                this.duration =  this@UgcInfoWrapper.duration
                this.practiceType =  this@UgcInfoWrapper.practiceType
            }
        }

    }
}

/*
 * Models a quiz, the user's answers to it, and converts each of them to and from an Android Parcel
 * by hand. Every writeToParcel emits fields in a fixed order, and the matching createFromParcel
 * reads them back in that same order, so any added or reordered field must change both sides
 * together. Questions go through writeParcelable so the reader can restore the right subclass,
 * while options and answers are written inline. List sizes are written before their elements so
 * readers can presize the list and bound the loop.
 */
package com.ximalaya.ting.kid.domain.model.course

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.account.UserId

@SuppressLint("ParcelCreator")
data class Quiz(
        val resId: ResId,
        val questions: List<Question>
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Layout: the resource id's own fields, then the question count, then each question.
     * writeParcelable also records the question's class so createFromParcel can rebuild the right
     * subclass. For example, two questions give the id fields, then 2, then two tagged question
     * records.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        resId.writeToParcel(dest, flags)
        dest.writeInt(questions.size)
        for (question in questions) {
            dest.writeParcelable(question, flags)
        }
    }

    /**
     * Only the concrete subclasses have a CREATOR, so only they can be read back, and each one
     * writes its own fields.
     */
    abstract class Question : Parcelable {

        abstract val index: Long
        /**
         * This field is not written to any parcel and is not a constructor property of any
         * subclass. It is therefore left out of data-class equality and reads back as 0 after a
         * round trip.
         */
        var position: Int = 0
        abstract val question: String
        abstract val options: List<Option>
        abstract val analysis: String

        data class Option(
                val label: String,
                val option: String,
                val isAnswer: Boolean
        ) : Parcelable {

            override fun describeContents(): Int = 0

            /**
             * isAnswer is stored as an int, 1 or 0, and the reader treats any nonzero value as
             * true.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(label)
                dest.writeString(option)
                dest.writeInt(if (isAnswer) 1 else 0)
            }

            companion object CREATOR : Parcelable.Creator<Option> {
                /**
                 * Arguments are evaluated left to right, which keeps the reads in the same order
                 * as writeToParcel. A null string makes the !! throw.
                 */
                override fun createFromParcel(source: Parcel): Option = Option(
                        source.readString()!!,
                        source.readString()!!,
                        source.readInt() != 0
                )

                override fun newArray(size: Int): Array<Option?> = arrayOfNulls(size)
            }
        }
    }

    data class SimpleQuestion(
            override val index: Long,
            override val question: String,
            override val options: List<Option>,
            override val analysis: String
    ) : Question() {

        override fun describeContents(): Int = 0

        /**
         * Options carry no class tag, so the reader must call Option.createFromParcel exactly
         * options.size times before it reads analysis. For three options the stream is index,
         * question, 3, three option records, then analysis.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeLong(index)
            dest.writeString(question)
            dest.writeInt(options.size)
            for (option in options) {
                option.writeToParcel(dest, flags)
            }
            dest.writeString(analysis)
        }

        companion object CREATOR : Parcelable.Creator<SimpleQuestion> {
            /**
             * A count of 0 yields an empty list, and the loop is skipped.
             */
            override fun createFromParcel(source: Parcel): SimpleQuestion {
                val index = source.readLong()
                val question = source.readString()!!
                val optionsSize = source.readInt()
                val options = ArrayList<Option>(optionsSize)
                for (i in 0 until optionsSize) {
                    options.add(Option.createFromParcel(source))
                }
                val analysis = source.readString()!!
                return SimpleQuestion(
                        index,
                        question,
                        options,
                        analysis
                )
            }

            override fun newArray(size: Int): Array<SimpleQuestion?> = arrayOfNulls(size)
        }
    }

    data class ImageQuestion(
            override val index: Long,
            val imagePath: String,
            override val question: String,
            override val options: List<Option>,
            override val analysis: String
    ) : Question() {

        override fun describeContents(): Int = 0

        /**
         * The layout matches SimpleQuestion except that imagePath sits between index and question.
         * The two kinds therefore depend on the class tag written by Quiz to be told apart.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeLong(index)
            dest.writeString(imagePath)
            dest.writeString(question)
            dest.writeInt(options.size)
            for (option in options) {
                option.writeToParcel(dest, flags)
            }
            dest.writeString(analysis)
        }

        companion object CREATOR : Parcelable.Creator<ImageQuestion> {
            override fun createFromParcel(source: Parcel): ImageQuestion {
                val index = source.readLong()
                val imagePath = source.readString()!!
                val question = source.readString()!!
                val optionsSize = source.readInt()
                val options = ArrayList<Option>(optionsSize)
                for (i in 0 until optionsSize) {
                    options.add(Option.createFromParcel(source))
                }
                val analysis = source.readString()!!
                return ImageQuestion(
                        index,
                        imagePath,
                        question,
                        options,
                        analysis
                )
            }

            override fun newArray(size: Int): Array<ImageQuestion?> = arrayOfNulls(size)
        }
    }

    /**
     * answers is null when nothing has been submitted, and that state is kept distinct from an
     * empty list.
     */
    data class Answers(
            val userId: UserId,
            val resId: ResId,
            val answers: List<Answer>? = null,
            val stars: Int = 0
    ) : Parcelable {

        /**
         * Returns true for any non-null list, including an empty one.
         */
        fun hasAnswers(): Boolean = answers != null

        override fun describeContents(): Int = 0

        /**
         * A 0/1 presence flag comes before the list, so null and empty survive the round trip
         * separately. Null writes 0, an empty list writes 1 then 0, and stars always comes last.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            userId.writeToParcel(dest, flags)
            resId.writeToParcel(dest, flags)
            if (answers == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(answers.size)
                for (answer in answers) {
                    answer.writeToParcel(dest, flags)
                }
            }
            dest.writeInt(stars)
        }

        data class Answer(
                val index: Long,
                val label: String
        ) : Parcelable {

            override fun describeContents(): Int = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeLong(index)
                dest.writeString(label)
            }

            companion object CREATOR : Parcelable.Creator<Answer> {
                override fun createFromParcel(source: Parcel): Answer = Answer(
                        source.readLong(),
                        source.readString()!!
                )

                override fun newArray(size: Int): Array<Answer?> = arrayOfNulls(size)
            }
        }

        companion object CREATOR : Parcelable.Creator<Answers> {
            override fun createFromParcel(source: Parcel): Answers {
                // The user id is read as two longs directly, so this must stay in step with what
                // UserId.writeToParcel emits.
                val userId: UserId = UserId(source.readLong(), source.readLong())
                val resId: ResId = ResId.CREATOR.createFromParcel(source)
                var answers: ArrayList<Answer>? = null
                if (source.readInt() != 0) {
                    val length: Int = source.readInt()
                    answers = ArrayList<Answer>(length)
                    for (i in 0 until length) {
                        answers.add(Answer.CREATOR.createFromParcel(source))
                    }
                }
                val stars: Int = source.readInt()
                return Answers(
                        userId,
                        resId,
                        answers,
                        stars
                )
            }

            override fun newArray(size: Int): Array<Answers?> = arrayOfNulls(size)
        }

    }

    companion object CREATOR : Parcelable.Creator<Quiz> {
        override fun createFromParcel(source: Parcel): Quiz {
            // Quiz's class loader resolves the nested question subclass from the class tag. A null
            // entry makes the !! throw.
            val resId: ResId = ResId.CREATOR.createFromParcel(source)
            val length = source.readInt()
            val questions = ArrayList<Question>(length)
            for (i in 0 until length) {
                questions.add(source.readParcelable(Quiz::class.java.classLoader)!!)
            }
            return Quiz(
                    resId,
                    questions
            )
        }

        override fun newArray(size: Int): Array<Quiz?> = arrayOfNulls(size)
    }
}

/*
 * Runs a course quiz: it loads a quiz and any earlier answers, shows the questions one per page,
 * records the option chosen for each question, posts the answers and then shows a star result with
 * a right/wrong marker for each question. onCreate reads the arguments, onViewCreated injects the
 * two tasks and wires the buttons, and onRetry starts the load, whose result is handled on a
 * posted task. QuizAdapter builds QuestionView pages for the ViewFlow and reports picks to
 * onOptionSelected, which writes into the shared selectedAnswers map. onQuizFinish submits that
 * map, and both the post result and earlier saved answers lead to showResult, where
 * QuizDetailAdapter shows each question's outcome and opens the answer review when an item is
 * tapped.
 */
package com.ximalaya.ting.kid.fragment.course

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.ximalaya.ting.kid.MainActivity
import com.ximalaya.ting.kid.R.id
import com.ximalaya.ting.kid.analytics.Event
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.channel.CourseProgressViewModel
import com.ximalaya.ting.kid.domain.exception.GenericException
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.account.UserId
import com.ximalaya.ting.kid.domain.model.course.Quiz
import com.ximalaya.ting.kid.domain.rx.course.PostQuizAnswersTask
import com.ximalaya.ting.kid.fragment.SlideTitleFragment
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback
import com.ximalaya.ting.kid.preload.QuizLoadTask
import com.ximalaya.ting.kid.preload.UserQuiz
import com.ximalaya.ting.kid.util.Navigator
import com.ximalaya.ting.kid.widget.MarqueeTextView
import com.ximalaya.ting.kid.widget.course.QuestionView
import com.ximalaya.ting.kid.widget.course.QuizProgressBar
import com.ximalaya.ting.kid.widget.dialog.AlertDialog2
import com.miroria.pad.tingkid.R
import javax.inject.Inject
import org.taptwo.android.widget.ViewFlow

open class QuizFragment: SlideTitleFragment(), ViewFlowSupport, QuestionView.OnOptionSelectListener,
    OnQuizDetailItemClickListener, BaseDialogFragmentCallback {
    /**
     * userId and quizId are set in readArguments during onCreate; quiz is set only once showQuiz
     * runs, so it is read only after a load has succeeded.
     */
    lateinit var userId: UserId
    lateinit var quizId: ResId
    lateinit var quiz: Quiz
    var answers: Quiz.Answers? = null
    /**
     * Back handling depends on this flag: showQuiz sets it false, so back asks before quitting,
     * and showResult sets it true, so back passes to the superclass.
     */
    private var inProgress = true
    private var exitDialog: AlertDialog2? = null
    var pageId: String? = null
    private var sectionSeq = 0
    /**
     * Keyed by question index. LinkedHashMap keeps the order in which questions were answered, and
     * a repeated pick for the same question replaces the earlier entry.
     */
    var selectedAnswers: MutableMap<Long, Quiz.Answers.Answer> = LinkedHashMap()
    @Inject lateinit var getUserQuiz: QuizLoadTask
    @Inject lateinit var postAnswers: PostQuizAnswersTask
    lateinit var quizDetailAdapter:QuizDetailAdapter

    /**
     * Backs the result grid with one numbered cell per question, coloured by whether the stored
     * answer matches the question's correct option.
     */
    class QuizDetailAdapter(private val context: Context, private val quiz: Quiz, private val onQuizDetailItemClickListener: OnQuizDetailItemClickListener) : RecyclerView.Adapter<QuizDetailAdapter.QuizDetailViewHolder>() {

        class QuizDetailViewHolder (view:View): RecyclerView.ViewHolder(view){
            val seqText: TextView = view.findViewById(R.id.txtSeq)
        }

        private val inflater: LayoutInflater = LayoutInflater.from(context)

        private var answers: Map<Long, Quiz.Answers.Answer> = LinkedHashMap()

        override fun onBindViewHolder(vh: QuizDetailViewHolder, position: Int) {
            // The position is stored as a Long tag so the click listener set in onCreateViewHolder
            // can read the bound position of a recycled view.
            vh.itemView.tag = position.toLong()
            vh.seqText.text = "${position + 1}"
            val question = quiz.questions[position]
            // If several options are marked as answers, the last one counts. A question with no
            // marked option and no stored answer still shows as right, because both labels are
            // null.
            val correctAnswer = question.options.lastOrNull { it.isAnswer }?.label
            val userAnswer = answers[question.index]?.label
            if (correctAnswer == userAnswer) {
                vh.seqText.setBackgroundResource(R.drawable.ic_quiz_detail_right)
                vh.seqText.setTextColor(context.resources.getColor(R.color.option_answer))
            } else {
                vh.seqText.setBackgroundResource(R.drawable.ic_quiz_detail_wrong)
                vh.seqText.setTextColor(context.resources.getColor(R.color.option_error))
            }
        }

        override fun getItemCount(): Int {
            return quiz.questions.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuizDetailViewHolder {
            val view = inflater.inflate(R.layout.item_quiz_detail, parent, false)
            val holder = QuizDetailViewHolder(view)
            holder.itemView.setOnClickListener {
                val position = it.tag as Long
                onQuizDetailItemClickListener.onQuizDetailItemClicked(position)
            }
            return holder
        }

        /**
         * Called from showResult. It replaces the whole map and redraws every cell, so the grid
         * shows the answers at result time.
         */
        fun setAnswers(value: Map<Long, Quiz.Answers.Answer>) {
            this.answers = value
            notifyDataSetChanged()
        }
    }

    /**
     * Supplies one QuestionView per question to the ViewFlow and sends option picks and page moves
     * back to the owning fragment.
     */
    class QuizAdapter(private val context: Context, private val quiz: Quiz, private val quizFragment: QuizFragment)
        : BaseAdapter() {
        var answers: Map<Long, Quiz.Answers.Answer> = LinkedHashMap()
            set(value) {
                field = value
                notifyDataSetChanged()
            }
        var reviewMode = false
        /**
         * One-shot marker, where -1 means none. onOptionSelected sets it to the picked question's
         * position, and the next getView for that position clears it and scrolls that page to the
         * top.
         */
        var selectedPosition = -1

        override fun getCount(): Int {
            return quiz.questions.size
        }

        override fun getItem(position: Int): Quiz.Question {
            return quiz.questions[position]
        }

        override fun getItemId(position: Int): Long {
            // The id is the question's index, not its position, so it matches the keys used in
            // answers.
            return getItem(position).index
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var view: QuestionView? = convertView as? QuestionView
            if (view == null) {
                view = QuestionView(context, null)
            }
            view.review = reviewMode
            view.viewFlowSupport = quizFragment
            view.onOptionSelectListener = quizFragment
            view.bindQuestion(getItem(position), count)
            view.answer = answers[getItemId(position)]
            if (selectedPosition != -1 && position == selectedPosition) {
                selectedPosition = -1
                val questionView = view
                // Posting with no delay runs the scroll after the current layout pass, once the
                // rebound view has its new content.
                view.postDelayed({ questionView.scrollToTop() }, 0)
            }
            return view
        }
    }

    /**
     * Besides moving the ViewFlow, it reports an analytics click. Moving forward to index 3 sends
     * itemId "3", and moving back to index 3 sends "5".
     */
    override fun select(index: Int, isForward: Boolean) {
        Logger2.log(logTag, "select: $index")
        val item = Event.Item().apply {
            item = if (isForward) "next" else "previous"
            module = "botton-tool"
            itemId = "${index + if(isForward) 0 else 2}"
        }
        sendClickEvent(item)
        requireView().findViewById<ViewFlow>(R.id.viewFlow).setSelection(index)
    }

    open fun isInteractive(): Boolean = false

    open fun isReviewMode(): Boolean = false

    override fun isSwipeEnabled() = false

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_quiz
    }

    override fun getTitleRes(): Int {
        return R.string.title_quiz
    }

    private fun onQuizLoaded(t: UserQuiz) {
        postTask { handleQuizLoaded(t) }
    }

    /**
     * Positions are stored on each question first, because onOptionSelected uses question.position
     * to find the adapter row. showQuiz clears selectedAnswers; if the server already has answers,
     * they replace the map and the result screen is shown at once.
     */
    private fun handleQuizLoaded(t: UserQuiz) {
        t.quiz.questions.forEachIndexed { i, q ->
            q.position = i
        }
        showQuiz(t.quiz)
        val answer = t.answers
        if (null != answer && answer.hasAnswers()) {
            Logger2.log(logTag, "answer:$answer")
            selectedAnswers = answer.toAnswerMap()
            showResult(answer.stars)
        }
        showContent()
    }

    private fun handleQuizLoadError(e: Throwable) {
        // A GenericException, or a RuntimeException caused by one, shows the update prompt
        // (grpUpdate) instead of the generic error view. Any other error is logged and shown as an
        // error.
        if (e is GenericException || e is RuntimeException && e.cause != null && e.cause is GenericException) {
            requireView().findViewById<RelativeLayout>(R.id.grpUpdate).visibility = View.VISIBLE
            showContent()
        } else {
            Logger2.logError(logTag, e)
            showErrorFor(e)
        }
    }

    /**
     * Sets up the shared injected load task with this fragment's ids before each run, so retries
     * reuse the same task object.
     */
    override fun onRetry() {
        getUserQuiz.apply {
            resId = quizId
            this.userId = this@QuizFragment.userId
        }.execute({ t -> onQuizLoaded(t) }, { e -> handleQuizLoadError(e) })
    }

    /**
     * Rebuilds both adapters from scratch. The retry button also uses it, so it always clears the
     * current answers and starts again at page 0.
     */
    private fun showQuiz(quiz: Quiz) {
        this@QuizFragment.inProgress = false

        quizDetailAdapter = QuizDetailAdapter(activity, quiz, this)

        val size = quiz.questions.size
        if (isLandscape()) {
            requireView().findViewById<RecyclerView>(R.id.quizDetail).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        } else {
            //这里需要动态改变的列表数
            val number = if (size > 4) 4 else size
            requireView().findViewById<RecyclerView>(R.id.quizDetail).layoutManager = GridLayoutManager(activity, number)
        }

        requireView().findViewById<RecyclerView>(R.id.quizDetail).adapter = quizDetailAdapter

        this@QuizFragment.quiz = quiz
        requireView().findViewById<RelativeLayout>(R.id.grpQuiz).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.grpResult).visibility = View.INVISIBLE

        selectedAnswers.clear()
        showQuizPages(quiz, selectedAnswers, 0)
    }

    /**
     * Open so subclasses can start at another page or pass other answers. The progress bar counts
     * from 1, so startPos 0 shows 1 of the question count.
     */
    open fun showQuizPages(quiz: Quiz, answers: MutableMap<Long, Quiz.Answers.Answer>, startPos:Int) {
        val vf = requireView().findViewById<ViewFlow>(R.id.viewFlow)
        val quizAdapter = QuizAdapter(activity, quiz, this)
        quizAdapter.reviewMode = isReviewMode()
        quizAdapter.answers = answers
        vf.setAdapter(quizAdapter,startPos)
        val pb = requireView().findViewById<QuizProgressBar>(R.id.progressBar)
        pb.max = quiz.questions.size
        pb.cur = startPos + 1
    }

    override fun onQuizFinish() {
        val item = Event.Item().apply {
            item = "finish"
            itemId = "${quiz.questions.size}"
        }
        sendClickEvent(item)
        // QuizAnswerFragment reuses this flow for reviewing answers, so finishing there only logs
        // the click and posts nothing.
        if (this !is QuizAnswerFragment) {
            submitAnswers()
        }
    }

    /**
     * Compares each question's stored label with the label of its last correct option. Unanswered
     * questions match only when the question has no correct option.
     */
    private fun countCorrectAnswers(): Int {
        return quiz.questions.count {
            val correctAnswer = selectedAnswers[it.index]?.label
            val label = it.options.lastOrNull { it.isAnswer }?.label
            correctAnswer == label
        }
    }

    private fun showResult(result: Int) {
        // Clamps the star count to the available animations: 0 stars plays star1.json and 5 plays
        // star3.json.
        val st = result.coerceIn(1..3)

        pageId = "${quizId.id}-finish"
        sendPageView(true)

        inProgress = true
        quizDetailAdapter.setAnswers(selectedAnswers)

        requireView().findViewById<RelativeLayout>(R.id.grpQuiz).visibility = View.INVISIBLE
        requireView().findViewById<View>(R.id.grpResult).visibility = View.VISIBLE

        // Posted so the scroll and animation setup run after grpResult has become visible and been
        // laid out.
        postTask {
            requireView().findViewById<NestedScrollView>(R.id.resultScrollView).scrollTo(0, 0)
            requireView().findViewById<LottieAnimationView>(R.id.animView).setImageAssetsFolder("quiz/")
            requireView().findViewById<LottieAnimationView>(R.id.animView).setAnimation("quiz/star$st.json")
            requireView().findViewById<LottieAnimationView>(R.id.animView).playAnimation()
        }
        requireView().findViewById<MarqueeTextView>(R.id.lblResult).text = Html.fromHtml(resources.getString(R.string.fmt_quiz_result, countCorrectAnswers()))
    }

    private fun onAnswersPosted(result: Quiz.Answers) {
        showContent()
        showResult(result.stars)
        // Saves the server's star count, not the local correct count, as the progress for this
        // quiz.
        CourseProgressViewModel.getInstance().saveProgress(quizId, result.stars)
    }

    private fun onAnswersPostError(e: Throwable) {
        showToastFromRes(R.string.tips_loading_error)
        showContent()
    }

    private fun submitAnswers() {
        showErrorState()
        try {
            postAnswers.apply {
                setResId(this@QuizFragment.quizId)
                setUserId(this@QuizFragment.userId)
                // The answer type sent is the number of correct answers from countCorrectAnswers.
                setAnswerType(countCorrectAnswers())
                // collectAnswers needs an answer for every question. A missing one throws inside
                // this try, so the error is shown instead of a post being started.
                setAnswers(quiz.questions.collectAnswers(this@QuizFragment.selectedAnswers))
            }.execute({ t -> onAnswersPosted(t) }, { e -> onAnswersPostError(e) })
        } catch (e: Throwable) {
            Logger2.logError(logTag, e)
            showErrorFor(e)
        }
    }

    private fun showQuitConfirm() {
        // The dialog is built once and reused. onDialogClick recognises it by comparing it with
        // this same instance.
        if (exitDialog == null) {
            exitDialog = AlertDialog2.AlertDialogBuilder().apply {
                setMessage(R.string.tips_quit_quiz)
                setPositiveButton(R.string.confirm_quit_quiz)
                setNegativeButton(R.string.cancel)
            }.build()
        }
        showDialog2(exitDialog!!, 1)
    }

    /**
     * Assumes answers is non-null; handleQuizLoaded calls this only after hasAnswers() is true. If
     * an index appears twice, the later answer wins.
     */
    private fun Quiz.Answers.toAnswerMap(): MutableMap<Long, Quiz.Answers.Answer> {
        return LinkedHashMap<Long, Quiz.Answers.Answer>().also {
            answers!!.forEach { a -> it[a.index] = a}
        }
    }

    /**
     * The result follows question order, not answer order, and throws if any question has no entry
     * in the map.
     */
    private fun List<Quiz.Question>.collectAnswers(map: Map<Long, Quiz.Answers.Answer>): List<Quiz.Answers.Answer> {
        return ArrayList<Quiz.Answers.Answer>().also { l ->
            forEach { q -> l.add(map[q.index]!!)}
        }
    }

    /**
     * Open for subclasses with other arguments. It throws if the arguments or either parcelable
     * are missing. pageId starts as the quiz id and showResult changes it to the finish page id.
     */
    open fun readArguments() {
        val arguments = this.arguments!!
        userId = arguments.getParcelable<UserId>("user_id")!!
        quizId = arguments.getParcelable<ResId>("res_id")!!
        pageId = quizId.id.toString()
        sectionSeq = arguments.getInt("section_seq")
    }

    override fun onBackPressed(): Boolean {
        if (!inProgress) {
            showQuitConfirm()
            return true
        }
        return super.onBackPressed()
    }

    override fun onDialogCancel(dialog: BaseDialogFragment?) {
    }

    override fun onDialogClick(dialog: BaseDialogFragment?, which: Int) {
        // Only the positive button of the quit dialog closes the page; other buttons and other
        // dialogs are ignored.
        if (dialog == exitDialog && which == DialogInterface.BUTTON_POSITIVE) {
            popBack2()
        }
    }

    override fun onDialogDismiss(dialog: BaseDialogFragment?) {
    }

    override fun onDialogShow(dialog: BaseDialogFragment?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
    }

    override fun onDestroyView() {
        // Both tasks are cancelled before the view is torn down, because every callback they
        // deliver looks up views through requireView.
        getUserQuiz.cancel()
        postAnswers.cancel()
        super.onDestroyView()
    }

    /**
     * Stores the pick under the question index, then marks the picked page for a scroll-to-top and
     * reassigns the same map so the adapter redraws with the new answer.
     */
    override fun onOptionSelected(questionView: QuestionView, question: Quiz.Question, option: Quiz.Question.Option) {
        selectedAnswers[question.index] = Quiz.Answers.Answer(question.index, option.label)
        val quizAdapter = (requireView().findViewById<ViewFlow>(R.id.viewFlow).adapter as QuizAdapter).apply {
            this.selectedPosition = question.position
            this.answers = selectedAnswers
        }
        Logger2.log(logTag, selectedAnswers.toString())
    }
    override fun onQuizDetailItemClicked(position: Long) {
        try {
            // Builds an Answers object in question order, so this also throws if any question is
            // unanswered; the error is shown instead of opening the review.
            Navigator.openQuizAnswer(activity, quiz, Quiz.Answers(userId, quizId, quiz.questions.collectAnswers(selectedAnswers)), position.toInt())
        } catch (e: Throwable) {
            Logger2.logError(logTag, e)
            showErrorFor(e)
        }
    }

    override fun getCurPage2(): Event.Page = Event.Page().apply {
        page = "test"
        this.pageId = this@QuizFragment.pageId
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection has to run before onRetry or the finish flow use getUserQuiz or postAnswers.
        getTingApplication().getAppComponent().inject(this)

        requireView().findViewById<MarqueeTextView>(R.id.lblComplete).text = resources.getString(R.string.fmt_finish_quiz, sectionSeq)
        // Whether the user can swipe between pages depends on isInteractive, which is false here;
        // page changes then come through select.
        requireView().findViewById<ViewFlow>(R.id.viewFlow).setInteractivityEnabled(isInteractive())
        // Keeps the progress bar in step with the page shown. It reads the view through the
        // nullable property so a late switch after the view is gone does nothing.
        requireView().findViewById<ViewFlow>(R.id.viewFlow).setOnViewSwitchListener { _, position ->
            this@QuizFragment.view?.findViewById<QuizProgressBar>(R.id.progressBar)?.cur = position + 1
        }
        requireView().findViewById<RelativeLayout>(R.id.grpUpdate).setOnClickListener {
            MainActivity.checkUpdate(activity, false)
        }
        requireView().findViewById<Button>(R.id.btnQuit).setOnClickListener {
            val item = Event.Item().apply {
                module = "botton-tool"
                item = "finish"
            }
            sendClickEvent(item)
            popBack2()
        }
        requireView().findViewById<Button>(R.id.btnRetry).setOnClickListener {
            // The guard returns early if quizId is not set. Otherwise the page id is reset from
            // the finish id to the quiz id before the quiz is shown again.
            if (!this::quizId.isInitialized) {
                return@setOnClickListener
            }
            val item = Event.Item().apply {
                module = "botton-tool"
                item = "again"
            }
            sendClickEvent(item)
            pageId = quizId.id.toString()
            sendPageView(true)
            showQuiz(quiz)
        }
    }
}

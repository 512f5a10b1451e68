/*
 * Runs a voice and text chat around an interactive story work. onViewCreated reads workId and
 * workName from the arguments, then loadStoryDialogs resolves a work through fetchWorkInfo and
 * passes it to LoadWorkInfoFunction and WorkInfoSubscriber. AI dialog lines wait in pendingDialogs
 * and play one at a time through playDialog, playDialogVoice and onDialogPlayEnd. After the last
 * queued line finishes, the microphone flow starts through requestRecordPermission and
 * toggleRecording, and RecordHandler stops recording after 60 seconds. Typed text comes back
 * through onActivityResult and, like other input passed to sendUserInput, goes to the chat API,
 * whose replies ChatSubscriber handles. The static workCache and searchResults outlive the
 * fragment, while subscriptions, the ASR observer, the countdown, the cloud animator, the player
 * and audio focus are all released in onDestroyView.
 */
package com.ximalaya.ting.kid.fragment.story;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltalor.platform.dynamicpage.view.BaseView;
import com.jaltalor.platform.http.api.qiwu.QiwuApi;
import com.jaltalor.platform.http.bean.qiwu.BaseEntity;
import com.jaltalor.platform.http.bean.qiwu.ChatInfo.DialogList;
import com.jaltalor.platform.http.bean.qiwu.SearchWorks;
import com.jaltalor.platform.http.bean.qiwu.WorkInfo;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceEvent;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.ui.base.adapter.BaseRecyclerAdapter;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.jaltalor.platform.utils.AppContext;
import com.jaltalor.platform.utils.DensityUtils;
import com.jaltalor.platform.utils.GsonHelper;
import com.jaltalor.platform.utils.JaltalorLog;
import com.jaltalor.rxcore.Observable;
import com.jaltalor.rxcore.Subscription;
import com.jaltalor.rxcore.common.SubscriptionEnable;
import com.jaltalor.rxcore.subscriptions.CompositeSubscription;
import com.ximalaya.ting.kid.baseutils.VoicePlayer;
import com.ximalaya.ting.kid.baseutils.ToastUtils;
import com.ximalaya.ting.kid.util.DensityUtil;
import com.ximalaya.ting.kid.fragment.SlideTitleFragment;
import com.ximalaya.ting.kid.permission.PermissionManager;
import com.ximalaya.ting.kid.widget.LottieAnimationView;
import com.ximalaya.ting.kid.widget.story.RecordView;
import com.ximalaya.xiaoya.XiaoyaSDK;
import com.ximalaya.xiaoya.observer.ASRResultObserver;
import com.miroria.pad.tingkid.R;
import voice.recorder.core.audio.manager.RecordManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 互动故事
 */
public class InteractiveStoryFragment extends SlideTitleFragment implements SubscriptionEnable {

    /**
     * Static, so the chosen work and fetched entities are shared by every instance of this
     * fragment and survive view recreation; fetchWorkInfo reads the current works, and
     * resetConversation clears them.
     */
    static final WorkCache workCache = new WorkCache();

    /**
     * 静态缓存的作品列表
     */
    static List<SearchWorks.Works> searchResults;


    RecyclerView chatRecyclerView;

    ChatAdapter chatAdapter;

    /**
     * 录音按钮
     */
    RecordView recordView;

    /**
     * 录音超时逻辑
     */
    final RecordHandler recordHandler = new RecordHandler(this);

    /**
     * 云朵动画
     */
    private ValueAnimator cloudAnimator;

    /**
     * Created lazily by addSubscription and set back to null by clearSubscriptions, so a later
     * addSubscription starts a fresh composite.
     */
    private CompositeSubscription subscriptions;

    /**
     * 对话语音播放
     */
    VoicePlayer voicePlayer;

    /**
     * Registered with the SDK in onViewCreated and removed in onDestroyView; the same instance
     * must be used for both calls.
     */
    private final ASRResultObserver asrObserver = new StoryAsrObserver(this);


    /**
     * Set from the arguments or a new intent and cleared by the switch button; fetchWorkInfo uses
     * it only when workName is also non-empty.
     */
    private String workId;

    private String workName;

    /**
     * 对话逻辑，播放音频队列
     */
    final List<DialogList> pendingDialogs = new ArrayList<>();

    StoryGuideHintHelper guideHintHelper;

    /**
     * One shared instance, because abandonAudioFocus only releases focus that was requested with
     * the same listener.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new StoryAudioFocusListener(this);

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_base_full_screen;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_interactive_story;
    }

    /**
     * Only unsubscribes and drops the composite when it holds subscriptions; an empty composite is
     * kept and reused.
     */
    public void clearSubscriptions() {
        if (subscriptions != null && subscriptions.hasSubscriptions()) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
    }

    @Override
    public void addSubscription(Subscription subscription) {
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        subscriptions.add(subscription);
    }

    /**
     * Holds the work currently shown and a map of fetched WorkInfo entities keyed by work id, with
     * no eviction; the private constructor leaves the single static instance as the only one.
     */
    static class WorkCache {

        private SearchWorks.Works currentWorks;

        private final Map<String, BaseEntity<WorkInfo>> entityCache = new HashMap<>();

        private WorkCache() {}

        public void setCurrentWorks(SearchWorks.Works works) {
            this.currentWorks = works;
        }

        public SearchWorks.Works getCurrentWorks() {
            return currentWorks;
        }

        public void clearCurrentWorks() {
            currentWorks = null;
        }

        public BaseEntity<WorkInfo> getEntity(String workId) {
            return entityCache.get(workId);
        }

        public void putEntity(String workId, BaseEntity<WorkInfo> entity) {
            entityCache.put(workId, entity);
        }
    }

    /**
     * Bound to the main looper, so the timeout runs on the UI thread; the weak reference stops a
     * pending delayed message from keeping a destroyed fragment alive.
     */
    static class RecordHandler extends Handler {

        private final WeakReference<InteractiveStoryFragment> fragmentRef;

        public RecordHandler(InteractiveStoryFragment fragment) {
            super(Looper.getMainLooper());
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * 开始录音倒计时，到时后停止录音
         */
        public void startCountdown(int duration) {
            // Dropping any earlier message first keeps at most one countdown pending; duration is
            // in seconds, so 60 becomes a 60000 ms delay.
            removeMessages(1);
            sendEmptyMessageDelayed(1, duration * 1000);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the fragment has already been collected, the timeout is logged and dropped.
            InteractiveStoryFragment fragment = fragmentRef.get();
            if (fragment == null) {
                Log.w("TingKidTAG", "RecordHandler handleMessage fragment is null.");
                return;
            }
            if (msg.what == 1) {
                fragment.stopRecording();
            }
        }

        /**
         * 取消录音倒计时
         */
        public void cancelCountdown() {
            removeMessages(1);
            // Removes every pending message and callback, which already includes what the line
            // above removes.
            removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 8801 is the request code used by the keyboard button in initViews; an empty text extra
        // is ignored, and valid text is traced with extValue "im".
        if (requestCode == 8801 && resultCode == Activity.RESULT_OK && data != null) {
            String text = data.getStringExtra("text");
            if (TextUtils.isEmpty(text)) {
                return;
            }
            sendUserInput(text, "im");
        }
    }

    private String getPageOrigin() {
        // Gives "" when there are no arguments, but null when the arguments exist without a
        // pageOrigin entry.
        return getArguments() == null ? "" : getArguments().getString("pageOrigin");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops network work first, then recording, speech recognition, the timeout, the
        // animation, the queued dialogs and the player, so no callback reaches a view that is
        // gone.
        clearSubscriptions();
        RecordManager.getInstance().stopRecord();
        XiaoyaSDK.getInstance().removeASRResultObserver(asrObserver);
        recordHandler.cancelCountdown();
        if (cloudAnimator != null) {
            cloudAnimator.cancel();
        }
        pendingDialogs.clear();
        if (voicePlayer != null) {
            voicePlayer.release();
        }
        releaseAudioFocus();
    }

    @Override
    public void onPause() {
        super.onPause();
        TraceReporter.reportTraceEvent(TraceEvent.INTERACTIVE_STORY, new Pair<String, String>("item", getPageOrigin()));
    }

    @Override
    public void onPauseView() {
        super.onPauseView();
        // Only pauses; the player is kept so onResumeView can continue from the same position.
        if (voicePlayer != null) {
            voicePlayer.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TraceReporter.reportTraceEventCode(TraceEvent.INTERACTIVE_STORY, new Pair<String, String>("item", getPageOrigin()));
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        if (voicePlayer != null) {
            voicePlayer.resume();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        showContent();
        initCloudAnimation();
        // Arguments must be read before loadStoryDialogs, because fetchWorkInfo first checks
        // workId and workName.
        if (getArguments() != null) {
            workId = getArguments().getString("workId");
            workName = getArguments().getString("workName");
        }
        loadStoryDialogs();
        XiaoyaSDK.getInstance().addASRResultObserver(asrObserver);
        requestAudioFocus();
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    private void initViews() {
        findChild(R.id.iv_back).setOnClickListener(v -> onTitleLeftClick());
        recordView = findChild(R.id.record_view);
        ((LottieAnimationView) findChild(R.id.iv_cat)).setAnimation("story_lottie_cat.zip");
        chatRecyclerView = findChild(R.id.recycler_view);
        chatRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        chatAdapter = new ChatAdapter(getContext());
        chatRecyclerView.setAdapter(chatAdapter);
        // Replays use the tag "ItemReplay", which the play-end listener ignores, so replaying an
        // old line never advances the dialog queue or opens the microphone; user messages have no
        // voice URL and do nothing.
        chatAdapter.setOnItemClickListener((position, itemView, item) -> {
            if (!TextUtils.isEmpty(item.voiceUrl)) {
                stopRecording();
                playDialogVoice(item.voiceUrl, "ItemReplay");
            }
        });
        recordView.setOnClickListener(v -> requestRecordPermission());
        // The result comes back through onActivityResult with the same request code 8801.
        findChild(R.id.iv_keyboard).setOnClickListener(v -> startActivityForResult(new Intent(getActivity(), IMEActivity.class), 8801));
        findChild(R.id.iv_more).setOnClickListener(v -> startFragment(new Intent(getContext(), ListStoryFragment.class)));
        // Clearing the id and name, plus the cache reset inside resetConversation, forces
        // fetchWorkInfo to fall through to the search results.
        findChild(R.id.iv_switch).setOnClickListener(v -> {
            workId = null;
            workName = null;
            resetConversation();
        });
        guideHintHelper = new StoryGuideHintHelper(getContext(), (ViewGroup) getView(), chatRecyclerView, findChild(R.id.iv_more), recordView);
    }

    private void initCloudAnimation() {
        View yun2View = findChild(R.id.spirit_cloud2);
        View yun3View = findChild(R.id.spirit_cloud3);

        // Both clouds move across 52% of the screen width; on a 1000 px wide screen w is 520, so
        // cloud 2 starts at 520 − 27 dp and loops over 520 + 50 dp, while cloud 3 starts at 104
        // dp, loops over 520 + 56 dp and runs the other way.
        int w = (int) (DensityUtil.getScreenWidth(getContext()) * 0.52f);
        CloudPosition yun2Anim = new CloudPosition(w - DensityUtils.dpToPx(27.0f), w + DensityUtils.dpToPx(50.0f), w, false);
        CloudPosition yun3Anim = new CloudPosition(DensityUtils.dpToPx(104.0f), w + DensityUtils.dpToPx(56.0f), w, true);
        JaltalorLog.debug("AnimYunTAG", "initYunAnim() yun1Anim", GsonHelper.toJson(yun2Anim), "yun2Anim", GsonHelper.toJson(yun3Anim));
        // One linear 0-to-1 cycle every 20 s after a 1 s delay, repeating forever; computeOffset
        // returns to its start value at fraction 1, so each restart is seamless.
        cloudAnimator = ValueAnimator.ofFloat(0.f, 1.f);
        cloudAnimator.setStartDelay(1000);
        cloudAnimator.setDuration(20000);
        cloudAnimator.setRepeatMode(ValueAnimator.RESTART);
        cloudAnimator.setRepeatCount(ValueAnimator.INFINITE);
        cloudAnimator.setInterpolator(new LinearInterpolator());
        cloudAnimator.addUpdateListener(new CloudUpdateListener(this, yun2View, yun2Anim, yun3View, yun3Anim));
        cloudAnimator.start();
    }

    private void loadStoryDialogs() {
        // The subscription is kept so that onDestroyView or a reset can cancel a load that is
        // still running.
        addSubscription(
                fetchWorkInfo()
                        .flatMap(new LoadWorkInfoFunction(this))
                        .subscribeOnMainUI(new WorkInfoSubscriber(this)));
    }

    /**
     * 还原到不录音状态
     */
    void stopRecording() {
        // The countdown is cancelled first so the timeout cannot fire a second stop; state 0 puts
        // the button back to idle, and the null check covers calls made before initViews.
        recordHandler.cancelCountdown();
        RecordManager.getInstance().stopRecord();
        // 切换按钮
        if (recordView != null) {
            recordView.setState(0);
        }
    }

    private void releaseAudioFocus() {
        AudioManager audioManager = (AudioManager) AppContext.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    private void requestAudioFocus() {
        AudioManager audioManager = (AudioManager) AppContext.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }
        // Transient focus on the music stream, held until releaseAudioFocus in onDestroyView.
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    private void resetConversation() {
        // Empties the queue before releasing the player, so a play-end callback cannot start a
        // line from the old story; then it clears the chat and the cached works and loads again.
        pendingDialogs.clear();
        if (voicePlayer != null) {
            voicePlayer.release();
        }
        chatAdapter.clearItems();
        chatAdapter.notifyDataSetChanged();
        workCache.clearCurrentWorks();
        loadStoryDialogs();
    }

    private void toggleRecording() {
        // When the recorder is not ready, the storage-space toast is shown only if the SDK failed
        // to initialise with code -2; any other case gets the waiting toast.
        if (!RecordManager.getInstance().isReady()) {
            if (!XiaoyaSDK.getInstance().isSdkInited() && XiaoyaSDK.getInstance().initFailCode() == -2) {
                ToastUtils.showShortToast(getContext(), "啊哦，你的存储空间不足");
            } else {
                ToastUtils.showShortToast(getContext(), "准备中，请等待");
            }
            return;
        }
        if (recordView.isRecording()) {
            stopRecording();
        } else {
            // The button switches to recording and the 60 s timeout starts only if startRecord
            // reports success; otherwise the button stays idle.
            if (RecordManager.getInstance().startRecord()) {
                // 切换按钮
                recordView.setState(1);
                recordHandler.startCountdown(60);
            }
        }
    }

    private void requestRecordPermission() {
        // Checks the network before asking for the permission, and toggleRecording runs only when
        // RECORD_AUDIO is granted.
        if (!DensityUtils.isNetworkConnected(getContext())) {
            ToastUtils.showShortToastById(getContext(), R.string.app_no_internet);
            return;
        }
        PermissionManager.withFragmentActivity(activity).permissions(Manifest.permission.RECORD_AUDIO).request((allGranted, deniedList, rationaleList) -> {
            if (allGranted) {
                toggleRecording();
            } else {
                ToastUtils.showLongToast(getContext(), "请同意录音权限，进行语音识别~");
            }
        });
    }

    private Observable<String[]> fetchWorkInfo() {
        // 外部直接传入
        if (!TextUtils.isEmpty(workId) && !TextUtils.isEmpty(workName)) {
            return Observable.create(emitter -> new String[]{workId, workName});
        }
        // 内部保存
        SearchWorks.Works works = workCache.getCurrentWorks();
        if (works != null) {
            return Observable.create(emitter -> new String[]{works.getId(), works.getName()});
        }
        // 搜索结果
        return (searchResults != null && searchResults.size() > 0
                ? Observable.create(emitter -> searchResults)
                : QiwuApi.Client.searchWorks(0, 20).flatMap(listObservable -> Observable.create(emitter -> listObservable.getWorks())))
                .flatMap(new PickWorksFunction(this));
    }

    /**
     * Used when playback is interrupted: every remaining queued line is shown at once without
     * audio, and the queue is emptied.
     */
    final void flushPendingDialogs() {
        if (pendingDialogs.isEmpty()) {
            return;
        }
        for (DialogList dialog : pendingDialogs) {
            ChatMessage chatMessage = ChatMessage.ofDialog(dialog.getSpeaker(), trimBreakTags(dialog.getText()))
                    .setVoiceUrl(dialog.getVoiceUrl());
            chatAdapter.addItem(chatMessage);
        }
        chatAdapter.notifyDataSetChanged();
        chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
        pendingDialogs.clear();
    }

    /**
     * With 3 queued lines that each finish playing, the three play one after another and then the
     * microphone is requested; if any line is cut short, the rest are only shown as text.
     */
    private void onDialogPlayEnd(boolean playCompleted) {
        if (!playCompleted) {
            flushPendingDialogs();
        } else if (!pendingDialogs.isEmpty()) {
            playDialog(pendingDialogs.remove(0));
        } else {
            requestRecordPermission();
        }
    }

    private void playDialogVoice(String voiceUrl, String playSource) {
        if (getContext() == null) {
            return;
        }
        // A line without audio counts as finished, so the queue keeps moving.
        if (TextUtils.isEmpty(voiceUrl)) {
            onDialogPlayEnd(true);
            return;
        }
        // Releasing the old player first means only one voice plays at a time.
        if (voicePlayer != null) {
            voicePlayer.release();
        }
        voicePlayer = new VoicePlayer(getContext(), voiceUrl);
        voicePlayer.setTag(playSource);
        voicePlayer.setOnPlayEndListener((p, playCompleted) -> {
            if (!"AIDialog".equals(p.getTag())) {
                return;
            }
            onDialogPlayEnd(playCompleted);
        });
        voicePlayer.start();
    }

    void playDialog(DialogList dialog) {
        ChatMessage chatMessage = ChatMessage.ofDialog(dialog.getSpeaker(), trimBreakTags(dialog.getText()))
                .setVoiceUrl(dialog.getVoiceUrl());
        chatAdapter.addItem(chatMessage);
        chatAdapter.notifyDataSetChanged();
        chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
        playDialogVoice(dialog.getVoiceUrl(), "AIDialog");
    }

    final String[] splitSpeaker(String text) {
        // "【猫】你好<br>" gives {"猫", "你好"}; group 1 is lazy, so it stops at the first 】. Because '.'
        // does not match line breaks and matches() needs the whole string, multi-line text falls
        // back to {"", trimmed text}.
        Matcher matcher = Pattern.compile("^【(.+?)】(.+)").matcher(text);
        if (matcher.matches()) {
            return new String[]{matcher.group(1), trimBreakTags(matcher.group(2))};
        }
        return new String[]{"", trimBreakTags(text)};
    }

    void sendUserInput(String text, String extValue) {
        // Any voice that is playing and any recording in progress are stopped before the user's
        // line is added and sent; the trace reports the text length.
        if (voicePlayer != null) {
            voicePlayer.release();
        }
        stopRecording();
        chatAdapter.addItem(ChatMessage.ofUser(text));
        chatAdapter.notifyDataSetChanged();
        chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
        sendChatMessage(text);
        TraceReporter.report(TraceEventId.INTERACTIVE_STORY_ANSWER,
                String.valueOf(text.length()), new Pair<String, String>("extValue", extValue));
    }

    final void sendChatMessage(String content) {
        addSubscription(QiwuApi.Client.chat(content).subscribeOnMainUI(new ChatSubscriber(this)));
    }

    /**
     * Trims, then strips one trailing "<br>" or "<br/>" and recurses. For example "hi <br><br/> "
     * becomes "hi <br>", then "hi ", then "hi". Other spellings such as "<br />" are kept.
     */
    private String trimBreakTags(String content) {
        // 去掉结尾的br标签
        content = content.trim();
        if (content.endsWith("<br>")) {
            return trimBreakTags(content.substring(0, content.length() - 4));
        } else if (content.endsWith("<br/>")) {
            return trimBreakTags(content.substring(0, content.length() - 5));
        }
        return content;
    }

    @Override
    public boolean handleNewIntent(Intent intent) {
        // Returns true whenever the superclass handles the intent, but it only switches work and
        // resets when both extras are non-empty.
        if (super.handleNewIntent(intent)) {
            String id = intent.getStringExtra("workId");
            String name = intent.getStringExtra("workName");
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(id)) {
                workId = id;
                workName = name;
                resetConversation();
            }
            return true;
        }
        return false;
    }

    public static class ChatAdapter extends BaseRecyclerAdapter<ChatMessage> {

        public ChatAdapter(Context context) {
            super(context);
        }

        @Override
        protected BaseRecyclerAdapter.ItemViewFactory createViewFactory() {
            return new ChatItemViewFactory(context);
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the message type, 1 for dialog lines and 0 for user input, and
            // ChatItemViewFactory receives it.
            return getItem(position).type;
        }
    }

    public static class ChatLeftItemView extends BaseView implements ItemBindable<ChatMessage> {

        private TextView messageView;

        public ChatLeftItemView(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_dialog_left;
        }

        @Override
        protected void findViews() {
            messageView = findViewById(R.id.tv_message);
        }

        @Override
        public void bindData(int position, ChatMessage item) {
            // The text is rendered as HTML, so markup other than the stripped trailing breaks is
            // interpreted.
            messageView.setText(Html.fromHtml(item.text));
        }

        @Override
        protected void initListeners() {

        }
    }

    /**
     * Same binding as the left item; only the layout differs.
     */
    public static class ChatRightItemView extends ChatLeftItemView {

        public ChatRightItemView(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_dialog_right;
        }
    }

    /**
     * Built only through ofDialog (type 1) or ofUser (type 0); user messages carry no speaker or
     * voice URL.
     */
    public static class ChatMessage {

        private int type;

        private String speaker;

        private String text;

        private String voiceUrl;

        public static ChatMessage ofDialog(String speaker, String text) {
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.type = 1;
            chatMessage.speaker = speaker;
            chatMessage.text = text;
            return chatMessage;
        }

        public static ChatMessage ofUser(String text) {
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.type = 0;
            chatMessage.text = text;
            return chatMessage;
        }

        public ChatMessage setVoiceUrl(String voiceUrl) {
            this.voiceUrl = voiceUrl;
            return this;
        }

    }

    /**
     * 计算云朵随动画进度的位置
     */
    public static class CloudPosition {

        /**
         * 初始偏移量
         */
        private final int offsetX;

        /**
         * 总移动距离
         */
        private final int range;

        /**
         * 移动的边界位置
         */
        private final int cloudWidth;

        /**
         * 移动反转
         */
        private final boolean reverse;


        public CloudPosition(int offsetX, int range, int cloudWidth, boolean reverse) {
            this.offsetX = offsetX;
            this.range = range;
            this.cloudWidth = cloudWidth;
            this.reverse = reverse;
        }

        /**
         * Loops the offset with period range and returns to offsetX at fraction 1. For example,
         * not reversed with offsetX 100, range 300 and cloudWidth 200: fraction 0.5 gives 100 −
         * 150 = −50, and 0.8 gives 200 − (240 − 200) = 160. Reversed with offsetX 50: 0.25 gives
         * 125, and 0.75 gives 50 + 225 − 200 − 100 = −25. The not-reversed case moves toward
         * smaller offsets and the reversed case toward larger ones, and each wraps by range at the
         * cloudWidth boundary.
         */
        public int computeOffset(float fraction) {
            int currentOffset = (int) (range * fraction);
            if (reverse) {
                return (currentOffset + offsetX < cloudWidth) ?
                        (offsetX + currentOffset) :
                        (offsetX + currentOffset - cloudWidth - (range - cloudWidth));
            } else {
                return (currentOffset < range - cloudWidth + offsetX) ? (offsetX - currentOffset) :
                        (cloudWidth - (currentOffset - (range - cloudWidth + offsetX)));
            }
        }
    }
}

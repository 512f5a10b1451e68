/*
 * Shows one group of sentences for spoken-language evaluation, one sentence per page in a
 * horizontally snapping list. The user can replay each sentence's slice of its reference audio,
 * record themselves, and get a score and a list of low-scoring words. A background thread walks
 * the sentences to make sure each reference audio file is in the cache directory. The reference
 * audio is played from a copy in a small temp folder. The sentence list and the track list each
 * get one extra empty entry at the end, so the last page has no sentence of its own; on that page
 * recording is disabled and the share button becomes active once every sentence is scored. Shared
 * state (currentIndex, downloadIndex, the two MediaPlayers and the sentence list) is read by the
 * UI thread, the timer and the helper threads. onCreate must read the intent extras before
 * initViews, which must run before loadGroup.
 */
package com.velvalix.frame.diandu.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.ise.result.Result;
import com.iflytek.ise.result.entity.Word;
import com.iflytek.ise.result.xml.XmlResultParser;
import com.velvalix.frame.analytics.event.Analytics;
import com.velvalix.frame.common.log.Logger;
import com.velvalix.frame.diandu.R;
import com.velvalix.frame.diandu.XunFei.XFEvaluate;
import com.velvalix.frame.diandu.XunFei.callback.RecordStateCallback;
import com.velvalix.frame.diandu.XunFei.view.RecordButton;
import com.velvalix.frame.diandu.adapter.IndicatorAdapter;
import com.velvalix.frame.diandu.adapter.SentenceAdapter;
import com.velvalix.frame.diandu.api.ApiService;
import com.velvalix.frame.diandu.bean.EvaluateGroup;
import com.velvalix.frame.diandu.bean.EvaluateSentence;
import com.velvalix.frame.diandu.bean.PlayTrackInfo;
import com.velvalix.frame.diandu.bean.TracksData;
import com.velvalix.frame.diandu.cache.AudioCache;
import com.velvalix.frame.diandu.config.AppConfig;
import com.velvalix.frame.diandu.event.ChangePositionEvent;
import com.velvalix.frame.diandu.event.ChangeTitleEvent;
import com.velvalix.frame.diandu.event.SystemShareEvent;
import com.velvalix.frame.diandu.event.UploadEvaluateDataEvent;
import com.velvalix.frame.diandu.event.UploadSignEvent;
import com.velvalix.frame.diandu.http.HttpClients;
import com.velvalix.frame.diandu.utils.BitmapUtil;
import com.velvalix.frame.diandu.utils.EvaluateUtil;
import com.velvalix.frame.diandu.utils.FileCopyUtils;
import com.velvalix.frame.diandu.utils.HashUtils;
import com.velvalix.frame.diandu.utils.NetworkUtils;
import com.velvalix.frame.diandu.utils.PrefsUtils;
import com.velvalix.frame.diandu.view.SnapScrollHelper;
import com.velvalix.frame.diandu.view.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ext.lib.core.io.stream.WrappedInputStream;
import ext.lib.core.text.check.StringUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 点读，口语测评界面
 */
public class EvaluateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Start page handed to the snap helper in showGroup; read from the "index" extra, default 0.
     */
    private int index;

    //录音button
    private RecordButton recordButton;

    //书的页码
    private int page;
    String titleText;
    //单元
    private TextView unitText;
    //分享
    ImageView shareImage;
    /**
     * Shows "bookInfo·第page页", set once in initViews.
     */
    private TextView gradeText;
    //录音提示
    private TextView recordText;
    //返回
    private ImageView backIv;

    //评测
    private XFEvaluate evaluator;
    private RecyclerView contentRecycler, indicatorRecycler;
    IndicatorAdapter indicatorAdapter;

    int counter = 0;
    /**
     * Index of the sentence whose reference audio is checked or fetched next. The helper threads
     * advance it when a file is already cached, so it is written off the UI thread.
     */
    int downloadIndex = 0;

    //本书的bookId
    private String bookId;
    //本章的chapterId
    private String chapterId;
    private int currentPage;

    //当前句子位置
    int currentIndex;

    /**
     * Last sentence index that onPositionChanged handled. It starts at 0 and currentIndex also
     * starts at 0, so the first page is played directly from onCreate rather than through
     * onPositionChanged.
     */
    private int lastPosition;
    /**
     * Receives the what == 4 messages that the helper threads send after skipping an
     * already-cached file.
     */
    Handler handler = new EvaluateHandler(this);
    //当前页面的bookInfo
    private String bookInfo;
    /**
     * The timer and its task are created together in startProgressTimer and cancelled together in
     * onDestroy.
     */
    private TimerTask timerTask;
    private Timer timer;
    SentenceAdapter sentenceAdapter;
    /**
     * Written by AudioCacheThread with the path of the sentence at downloadIndex, then handed to
     * the download task.
     */
    private String currentFilePath;

    /**
     * Checks whether the sentence at downloadIndex needs downloading and, if so, fetches the given
     * url asynchronously with OkHttp. filePath is captured when the thread is constructed, but
     * downloadIndex is read again in run.
     */
    class AudioPrefetchThread extends Thread {
        List<EvaluateSentence> sentences;
        String filePath, url;

        public AudioPrefetchThread(List<EvaluateSentence> sentences, String url) {
            this.sentences = sentences;
            this.url = url;
            Log.i("evaluate_dl", sentences.size() + "______" + downloadIndex);
            // filePath stays null when downloadIndex is already past the end of the list.
            if (sentences != null && sentences.size() > downloadIndex) {
                this.filePath = sentences.get(downloadIndex).getFile_path();
            }
        }

        @Override
        public void run() {
            if (sentences.size() <= downloadIndex) return;
            try {

                String currentFilePath = sentences.get(downloadIndex).getFile_path();
                // For the first sentence there is no previous one, so the empty string keeps the
                // same-path test from matching.
                String previousFilePath = downloadIndex == 0 ? "" : sentences.get(downloadIndex - 1).getFile_path();
                // Only the last path segment is used as the cache name, e.g. "books/u1/track3.mp3"
                // becomes "track3.mp3" under getCacheDir().
                String[] str = filePath.split("/");
                String musicFileName = str[str.length - 1];
                File file = new File(getCacheDir(), musicFileName);
                // && binds tighter than ||, so the download is skipped when the previous sentence
                // has the same non-empty path, or when the cached file already exists.
                if (!TextUtils.isEmpty(previousFilePath) && previousFilePath.equals(currentFilePath) || file.exists()) {
                    Message message = new Message();
                    message.what = 4;
                    // The index is advanced before the message is sent, so whatever handles what
                    // == 4 sees the next sentence.
                    downloadIndex++;
                    handler.sendMessage(message);
                    return;
                }
            } catch (Exception e) {
                // Any exception here is only printed, and execution falls through to the network
                // request.
                e.printStackTrace();
            }
            // The request goes to the url given at construction, not to the sentence's own file
            // path.
            Request request = new Request.Builder().url(url).build();
            new OkHttpClient().newCall(request).enqueue(new OkHttpCallback(this));
        }
    }

    /**
     * Started once from showGroup with the full list, including the trailing empty entry. It
     * handles only the sentence at downloadIndex: an empty path ends it, a cached file advances
     * the index, and otherwise it creates a download task.
     */
    class AudioCacheThread extends Thread {
        List<EvaluateSentence> sentences;

        public AudioCacheThread(List<EvaluateSentence> sentences) {
            this.sentences = sentences;
        }

        @Override
        public void run() {
            try {
                currentFilePath = sentences.get(downloadIndex).getFile_path();
                // A null or empty path stops the walk without advancing downloadIndex or posting a
                // message.
                if (currentFilePath == null || currentFilePath.isEmpty()) {
                    return;
                }
                String[] str = sentences.get(downloadIndex).getFile_path().split("/");
                String musicFileName = str[str.length - 1];
                if (new File(getCacheDir(), musicFileName).exists()) {
                    // On the last index the index is not advanced and no message is sent. For a
                    // list of 5, index 4 is cached but stays at 4.
                    if (downloadIndex < sentences.size() - 1) {
                        Message message = new Message();
                        message.what = 4;
                        downloadIndex++;
                        handler.sendMessage(message);
                    }
                    return;
                }
                // Only constructed; the reference is not kept, so any work must start from the
                // constructor.
                new AudioDownloadTask(this, getApplicationContext(), AppConfig.userId, currentFilePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set when the user shares; onDestroy skips posting the evaluation data when it is true.
     */
    private boolean uploaded;
    /**
     * From the "isFromCpbg" extra; chooses the analytics flag on share and is passed on to
     * ShareActivity.
     */
    private boolean fromCpbg;
    /**
     * 此参数为判斷是否可以分享口语評測
     */
    private String sharePermission;
    /**
     * The group's sentences plus one empty EvaluateSentence appended in showGroup, so index size()
     * - 1 is the empty last page.
     */
    List<EvaluateSentence> sentences;
    /**
     * Built from the group in showGroup, with one empty TracksData appended so its track indices
     * line up with sentences.
     */
    private PlayTrackInfo playTrackInfo;
    private TracksData tracksData;
    /**
     * Low-scoring words from the latest English result, joined with "-"; onResult rebuilds it each
     * time.
     */
    String lowWordText;
    ArrayList<Word> lowScoreWords;
    private EvaluateGroup group;
    private boolean completed;
    /**
     * Start and end of the current sentence in milliseconds, converted from seconds strings; e.g.
     * "1.25" becomes 1250.
     */
    int startMs = 0, endMs = 0;
    /**
     * Flags for whether the user's recording (offline) or the reference slice (online) is playing;
     * they are copied onto the sentence so the adapter can show the state.
     */
    boolean offlineListening, onlineListening;
    /**
     * offlinePlayer plays a recording path; onlinePlayer plays the temp copy of the reference
     * audio.
     */
    MediaPlayer offlinePlayer, onlinePlayer;
    SnapScrollHelper snapHelper;
    LinearLayoutManager layoutManager;
    String groupId;
    private boolean englishBook;

    /**
     * Created here so the list exists before showGroup hands it to SentenceAdapter.
     */
    public EvaluateActivity() {
        lowScoreWords = new ArrayList<>();
    }

    /**
     * "1" shows the share icon and "2" hides it. Any other value, including null, triggers a
     * request to the server, whose answer goes to SharePermissionCallback. A Retrofit instance is
     * built on every call.
     */
    public void loadSharePermission() {
        String isCanShare = sharePermission;
        if (isCanShare != null) {
            if (isCanShare.equals("1")) {
                shareImage.setVisibility(View.VISIBLE);
                return;
            } else if (sharePermission.equals("2")) {
                shareImage.setVisibility(View.GONE);
                return;
            }
        }
        // 分享权限未指定时向服务端查询
        retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder();
        builder.client(HttpClients.getClient());
        // Retrofit requires a base URL that ends in "/", so one is appended to the configured
        // base.
        builder.baseUrl(com.velvalix.frame.diandu.data.HttpClients.getBaseUrl() + "/");
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        ApiService service = builder.build().create(ApiService.class);
        (AppConfig.useAltApi ? service.getSharePermissionAlt(AppConfig.appId)
                : service.getSharePermission(AppConfig.appId)).enqueue(new SharePermissionCallback(this));
    }

    @Subscribe
    public void getPosition(ChangePositionEvent event) {
    }

    /**
     * Stores the completion flag carried by the event; a null event is ignored.
     */
    @Subscribe
    public void changeTitle(ChangeTitleEvent event) {
        if (event != null) {
            completed = event.isCompleted();
        }
    }

    /**
     * Runs ProgressTimerTask immediately and then every 100 ms on the Timer's own thread, not on
     * the UI thread.
     */
    private void startProgressTimer() {
        timer = new Timer();
        timerTask = new ProgressTimerTask(this);
        timer.schedule(timerTask, 0, 100);
    }

    /**
     * Plays the reference slice for a sentence, but only if its file is already in the cache
     * directory; otherwise it does nothing. The start and end come from the sentence's seconds
     * strings, and the listeners receive the index.
     */
    public void playOnlineSentence(int currentIndex) {
        if (sentences != null && sentences.size() > 0 && sentences.get(currentIndex) != null && sentences.get(currentIndex).getFile_path() != null) {
            Logger.info("EvaluateActivity", "onListenOnline: sid==" + sentences.get(currentIndex).getS_id() + "...start==" + sentences.get(currentIndex).getStr_date() + "...stop==" + sentences.get(currentIndex).getEnd_date());
            try {
                String[] str = sentences.get(currentIndex).getFile_path().split("/");
                String musicFileName = str[str.length - 1];
                File file = new File(getCacheDir(), musicFileName);
                if (file.exists()) {
                    // e.g. str_date "2.5" and end_date "4.75" give startMs 2500 and endMs 4750.
                    startMs = (int) (Double.parseDouble(sentences.get(currentIndex).getStr_date()) * 1000);
                    endMs = (int) (Double.parseDouble(sentences.get(currentIndex).getEnd_date()) * 1000);
                    playOnlineFile(file);
                    onlinePlayer.setOnPreparedListener(new OnlinePreparedListener(this, currentIndex));

                    onlinePlayer.setOnCompletionListener(new OnlineCompletionListener(this, currentIndex));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds the views and connects the record button to the evaluator. The button starts disabled
     * and unclickable; onPositionChanged is where it is turned back on.
     */
    private void initViews() {
        backIv = findViewById(R.id.iv_back);
        contentRecycler = findViewById(R.id.recy_content);
        indicatorRecycler = findViewById(R.id.recy_indictor);
        recordButton = findViewById(R.id.record_btn);
        unitText = findViewById(R.id.tv_unit);
        gradeText = findViewById(R.id.tv_grade);
        recordText = findViewById(R.id.tv_record);
        shareImage = findViewById(R.id.iv_upload_share);
        evaluator = new XFEvaluate(this);
        recordButton.setRecordStrategy(evaluator);
        evaluator.setCallback(new RecordStateListener());
        backIv.setOnClickListener(this);
        recordButton.setEnabled(false);
        recordButton.setClickable(false);
        recordButton.setEva(new RecordEvaluateCallback(this));

        // Needs bookInfo and page to be read from the intent first; e.g. page 12 shows "…·第12页".
        gradeText.setText(bookInfo + "·第" + page + "页");
        shareImage.setImageResource(R.drawable.share_black);
    }

    /**
     * Share works only when logged in and online. On the last page it shares if every sentence is
     * evaluated, or shows a toast if not; on earlier pages the tap is ignored. Back closes the
     * screen.
     */
    @Override
    public void onClick(View view) {
        //分享
        if (view.getId() == R.id.iv_upload_share) {
            if (TextUtils.isEmpty(AppConfig.userId)) {
                ToastUtils.makeText(this, "登入后才能分享", Toast.LENGTH_SHORT).show();
                return;
            }
            if (NetworkUtils.isNetworkAvailable(this)) {
                if (EvaluateUtil.isAllEvaluated(sentences) && currentIndex == sentences.size() - 1) {
                    uploaded = true;
                    try {
                        String flag = "dd010014";
                        if (!fromCpbg) {
                            flag = "dd010041";
                        }
                        Analytics.onEvent(flag, "", "", groupId);
                        // This local group only wraps the sentences and id for JSON; the name in
                        // the description comes from the field this.group.
                        EvaluateGroup group = new EvaluateGroup();
                        group.setSentences(sentences);
                        group.setG_id(groupId);
                        Gson gson = new Gson();
                        // Must run while the empty last entry is still in the list, because
                        // averageScore skips the last element.
                        int avgScore = averageScore();
                        String des = bookInfo + this.group.getName() + " 得分" + avgScore + "分";

                        UploadSignEvent uploadSignEvent = new UploadSignEvent();
                        uploadSignEvent.setSentence(gson.toJson(group));
                        uploadSignEvent.setItem_translate(gson.toJson(playTrackInfo));
                        uploadSignEvent.setDes(des);
                        uploadSignEvent.setFromPcbg(fromCpbg);
                        shareEvaluation(uploadSignEvent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (currentIndex == sentences.size() - 1) {
                    Analytics.onEvent("dd010040", "", "", "g_id:" + groupId);
                    ToastUtils.makeText(this, "请评测完再分享", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (view.getId() == R.id.iv_back) {
            finish();
        }
    }

    /**
     * Forwards the three serialized strings and the source flag to ShareActivity unchanged as
     * extras.
     */
    private void shareEvaluation(UploadSignEvent event) {
        String sentenceString = event.getSentence();
        String playTrackInfoString = event.getItem_translate();
        String desString = event.getDes();
        Gson gson = new Gson();
        EvaluateGroup sentenceEvaluate = gson.fromJson(sentenceString, EvaluateGroup.class);
        PlayTrackInfo sentencePlayInfo = gson.fromJson(sentenceString, PlayTrackInfo.class);
        sentenceEvaluate.getSentences();
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("sentence", sentenceString);
        intent.putExtra("playInfo", playTrackInfoString);
        intent.putExtra("str", desString);
        intent.putExtra("isFromPcbg", event.isFromPcbg());
        startActivity(intent);
    }

    /**
     * Creates the player on first use, then prepares the temp copy asynchronously; playback is
     * left to the prepared listener set by the caller. MediaPlayer accepts setDataSource only in
     * its idle state, and the exception is only printed.
     */
    private void playOnlineFile(File file) {
        if (onlinePlayer == null) {
            onlinePlayer = new MediaPlayer();
        }
        // cacheAudioFile returns the original file if copying fails, so a data source is always
        // provided.
        File tempFile = cacheAudioFile(file);
        try {
            onlinePlayer.setDataSource(tempFile.getAbsolutePath());
            onlinePlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignored while a recording is already playing. Otherwise it prepares the given path
     * asynchronously, and the listeners, bound to the sentence, handle start and finish.
     */
    void playOfflineSentence(String path, EvaluateSentence sentenceItem) {
        if (offlineListening) return;
        try {
            if (offlinePlayer == null) {
                offlinePlayer = new MediaPlayer();
            }
            offlinePlayer.setDataSource(path);
            offlinePlayer.setOnPreparedListener(new OfflinePreparedListener(this, sentenceItem));
            offlinePlayer.setOnCompletionListener(new OfflineCompletionListener(this, sentenceItem));
            offlinePlayer.prepareAsync();
        } catch (Exception e) {
            // Clears the flag so a failed start does not block the next attempt.
            offlineListening = false;

            e.printStackTrace();
        }
    }
    /**
     * Once the folder holds more than 3 entries, deletes every entry except the one with the
     * target's name (case-insensitive). With 4 files including the target, 3 are deleted; if the
     * target is not there yet, all 4 are.
     */
    void cleanOldAudio(File audioCacheDir, File file) {
        File[] files = audioCacheDir.listFiles();
        // listFiles returns null when the path is not a readable directory; the loop uses the
        // first listing taken.
        if (audioCacheDir.listFiles() != null && audioCacheDir.listFiles().length > 3) {
            for (File f : files) {
                if (!f.getName().equalsIgnoreCase(file.getName())) {
                    f.delete();
                }
            }
        }
    }
    /**
     * Copies the reference file into a temp folder and returns the copy, reusing an existing copy
     * of the same name. On any exception it returns the original file.
     */
    private File cacheAudioFile(File file) {
        FileInputStream fis = null;
        try {

            // No separator is added, so a cache path "/x/cache" becomes the folder
            // "/x/cacheaudio_d_temp", next to the cache directory rather than inside it.
            String audio_temp = getCacheDir() + "audio_d_temp";//temp
            File audioCacheDir = new File(audio_temp);
            if (!audioCacheDir.exists()) {
                audioCacheDir.mkdirs();
            }
            File tempFile = new File(audio_temp, file.getName());
            // Cleanup runs before the existence check and keeps the target's name, so a copy that
            // is already there survives and is reused.
            cleanOldAudio(audioCacheDir, tempFile);
            if (tempFile.exists()) {
                return tempFile;
            } else {
                fis = new FileInputStream(file);
                FileCopyUtils.copyToFile(new WrappedInputStream(fis), tempFile);
                Logger.info("EvaluateActivity", "file size is" + tempFile.length());
                return tempFile;

            }

        } catch (Exception e) {
            e.printStackTrace();
            return file;
        }
    }

    /**
     * MediaPlayer.isPlaying throws IllegalStateException in some states; in that case the player
     * is replaced with a fresh one and false is returned.
     */
    final boolean isOnlinePlaying() {
        //是否正在播放
        try {
            return onlinePlayer != null ? onlinePlayer.isPlaying() : false;
        } catch (Exception e) {
            onlinePlayer = null;
            onlinePlayer = new MediaPlayer();
            return false;
        }
    }

    final boolean isOfflinePlaying() {
        //是否正在播放
        try {
            return offlinePlayer != null ? offlinePlayer.isPlaying() : false;
        } catch (Exception e) {
            offlinePlayer = null;
            offlinePlayer = new MediaPlayer();
            return false;
        }
    }

    /**
     * Request code 10001 is matched in onRequestPermissionsResult. If permission is already
     * granted, recording starts at once; after a new grant, that callback only logs, so the user
     * has to start again.
     */
    final void checkRecordPermission() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
            Logger.info("EvaluateActivity", "获取录音权限");
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECORD_AUDIO"}, 10001);
        } else {
            startEvaluate();
        }
    }

    /**
     * Stops any playback so it does not overlap the recording, then evaluates the current sentence
     * into an mp3 in the external cache. The file is named by the MD5 of userId + s_id, so
     * re-recording a sentence overwrites its earlier file.
     */
    private void startEvaluate() {
        Logger.info("EvaluateActivity", "startEvaluate");
        if (isOfflinePlaying() && sentenceAdapter != null) {
            offlinePlayer.reset();
            offlineListening = false;
            sentences.get(currentIndex).setOfflineListening(offlineListening);
            sentenceAdapter.notifyDataSetChanged();
        }
        if (isOnlinePlaying() && sentenceAdapter != null) {
            onlineListening = false;
            onlinePlayer.reset();
            sentences.get(currentIndex).setOnlineListening(onlineListening);
            sentenceAdapter.notifyDataSetChanged();
        }
        if (sentences != null && sentences.size() > 0) {
            if (evaluator == null) {
                evaluator = new XFEvaluate(this);
            }
            EvaluateSentence sentenceItem = sentences.get(currentIndex);
            // Index works because both lists got the same trailing empty entry in showGroup.
            tracksData = playTrackInfo.getTracks().get(currentIndex);
            String fileMd5 = HashUtils.md5(AppConfig.userId + sentenceItem.getS_id());
            String fileMd51 = "/" + fileMd5 + ".mp3";
            String audioFilePath = getExternalCacheDir().getAbsolutePath() + fileMd51;
            // English books, or sentences with no translation, are scored on the plain text.
            // Otherwise the translation is prefixed with the interphonic customizer line, and
            // literal two-character "\n" sequences become real newlines.
            if (englishBook || StringUtils.isEmpty(sentenceItem.getTranslate())) {
                evaluator.evaluate(sentences.get(currentIndex).getText(), new File(audioFilePath), new EvaluationCallback(sentenceItem, tracksData));
            } else {
                String text = "<customizer:interphonic>\n" + sentenceItem.getTranslate().replace("\\n", "\n");
                evaluator.evaluate(text, new File(audioFilePath), new EvaluationCallback(sentenceItem, tracksData));
            }
            // The path is stored under the sentence id as soon as recording starts, before any
            // result arrives.
            AudioCache.getInstance().put(sentenceItem.getS_id(), audioFilePath);
            Analytics.onEvent("dd010039", sentences.get(currentIndex).getS_id(), "", "g_id:"+groupId);
        }
    }

    /**
     * Does nothing when the index has not changed since the last call. Otherwise it stops
     * playback, sets the record and share controls for the new page, saves the index as
     * "last_position", and plays the new sentence's reference slice.
     */
    public void onPositionChanged() {
        try {
            if (lastPosition == currentIndex) {
                return;
            }
            lastPosition = currentIndex;
            PrefsUtils.getInt(EvaluateActivity.this, "last_position", 0);
            if (isOfflinePlaying()) {
                offlinePlayer.reset();
                offlineListening = false;
                sentences.get(currentIndex).setOfflineListening(offlineListening);
            }

            if (isOnlinePlaying()) {
                onlineListening = false;
                onlinePlayer.stop();
                onlinePlayer.release();
                onlinePlayer = null;
                sentences.get(currentIndex).setOnlineListening(onlineListening);
            }
            // The last index is the empty page, where recording is disabled and the coloured share
            // icon is shown.
            if (currentIndex == sentences.size() - 1) {
                shareImage.setImageResource(R.drawable.share);
                recordButton.setImageResource(R.drawable.tape_3);
                recordText.setVisibility(View.INVISIBLE);
                recordButton.setClickable(false);
                recordButton.setEnabled(false);
                recordButton.setCancele(true);
            } else {
                shareImage.setImageResource(R.drawable.share_black);
                recordButton.setImageResource(R.drawable.tape_1);
                recordText.setVisibility(View.VISIBLE);
                recordButton.setClickable(true);
                recordButton.setEnabled(true);
                recordButton.setCancele(false);
            }
            sentences.get(currentIndex).setOnlineListening(true);
            PrefsUtils.putInt(EvaluateActivity.this, "last_position", currentIndex);
            playOnlineSentence(currentIndex);
            sentenceAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Averages all entries except the last (empty) one. Each score is truncated to an int and the
     * mean is rounded half up; e.g. 80, 91 and 76 give 247 / 3 = 82.33, which becomes 82. A score
     * that is not numeric throws.
     */
    private int averageScore() {
        int totalScore = 0;
        for (int i = 0; i < sentences.size() - 1; i++) {
            totalScore += (int) Double.parseDouble(sentences.get(i).getScore());
        }
        int avgScore = (int) (1.0 * totalScore / (sentences.size() - 1) + .5);
        return avgScore;
    }

    /**
     * Must run after initViews; both views are routed to onClick.
     */
    private void bindClickListeners() {
        recordButton.setOnClickListener(this);
        shareImage.setOnClickListener(this);
    }

    /**
     * e.g. words cat (1.5), dog (3) and sil (0) give [cat].
     */
    private ArrayList<Word> filterLowScoreWords(ArrayList<Word> wordsNode) {
        ArrayList<Word> list = new ArrayList<>();
        for (Word item : wordsNode) {
            // A word counts as low-scoring below 2. Entries whose content is "sil" or "fil"
            // are left out.
            if (item.total_score < 2 && !"sil".equals(item.content) && !"fil".equals(item.content)) {
                list.add(item);
            }
        }
        return list;
    }

    private void loadGroup(EvaluateGroup group) {
        showGroup(group);
    }

    /**
     * Shows the group, or closes the screen with a toast if it has no sentences. Appends the empty
     * last entry to both sentences and tracks, sets up the snapping content list and the indicator
     * list, and starts the audio cache walk.
     */
    private void showGroup(EvaluateGroup group) {
        unitText.setText(group.getName());
        sentences = group.getSentences();
        groupId = group.getG_id();
        if (sentences == null || sentences.size() == 0) {
            ToastUtils.makeText(getApplicationContext(), "当前页面没有测评内容", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Built before the empty sentence is appended, so the empty track is added separately to
        // keep both lists the same length.
        playTrackInfo = EvaluateUtil.buildPlayTrackInfo(group, bookId, chapterId);
        TracksData fillTrackInfo = new TracksData();
        playTrackInfo.getTracks().add(fillTrackInfo);
        EvaluateSentence fillSentence = new EvaluateSentence();
        fillSentence.setOnlineListening(false);
        sentences.add(sentences.size(), fillSentence);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        contentRecycler.setLayoutManager(layoutManager);
        sentenceAdapter = new SentenceAdapter(sentences, lowScoreWords, this);
        contentRecycler.setAdapter(sentenceAdapter);
        snapHelper = new SnapScrollHelper();
        snapHelper.setStartPosition(index);
        // SnapHelper.attachToRecyclerView throws if an OnFlingListener is already set, so any
        // existing one is cleared first.
        contentRecycler.setOnFlingListener(null);
        snapHelper.attachToRecyclerView(contentRecycler);
        attachAdapterListener(sentenceAdapter, sentences);

        // Started after the empty entry is appended, so the walk covers it too.
        new AudioCacheThread(sentences).start();

        //底部indicator的初始化
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Shares the same list instance as the content adapter, so changes to sentences affect
        // both.
        indicatorAdapter = new IndicatorAdapter(this, sentences);
        indicatorRecycler.setLayoutManager(manager);
        indicatorRecycler.setAdapter(indicatorAdapter);
        contentRecycler.addOnScrollListener(new ScrollListener(this));
    }

    /**
     * Gives the adapter a listener that holds this activity, the list and the adapter; a null
     * adapter is skipped.
     */
    private void attachAdapterListener(SentenceAdapter adapter, List<EvaluateSentence> sentences) {
        if (adapter != null) {
            adapter.setListener(new AdapterListener(this, sentences, adapter));
        }
    }

    /**
     * Registers with EventBus before anything else, then reads the extras. bookInfo must not be
     * null, because contains is called on it. Because lastPosition and currentIndex both start at
     * 0, the first sentence is played here directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        EventBus.getDefault().register(this);
        currentPage = getIntent().getIntExtra("currentPage", 0);
        chapterId = getIntent().getStringExtra("chapter_id");
        bookId = getIntent().getStringExtra("book_ID");
        bookInfo = getIntent().getStringExtra("book_info");
        index = getIntent().getIntExtra("index", 0);
        page = getIntent().getIntExtra("page", 1);
        fromCpbg = getIntent().getBooleanExtra("isFromCpbg", false);
        sharePermission = getIntent().getStringExtra("isCanSharePermission");
        group = (EvaluateGroup) this.getIntent().getSerializableExtra("groupsBean");
        englishBook = bookInfo.contains("英语");
        initViews();
        loadSharePermission();
        bindClickListeners();
        // The empty-group case calls finish inside here, but the timer and the first playback
        // below still run.
        loadGroup(group);//直接展示测评内容
        startProgressTimer();//定时器
        playOnlineSentence(0);
        PrefsUtils.putInt(this, "last_position", 0);
    }

    /**
     * Clears the sentences, posts the unshared evaluation data for a logged-in user, releases both
     * players, stops the timer, and drops pending handler messages before unregistering.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sentences != null) {
            sentences.clear();
        }
        // Reads the id from the group field, which must be non-null.
        Analytics.onEvent("dd010036", group.getG_id());
        // playTrackInfo still holds the scores written by EvaluationCallback, even though
        // sentences was cleared above.
        if (!uploaded && !TextUtils.isEmpty(AppConfig.userId)) {
            Gson gson = new Gson();
            String playTrackInfoString = gson.toJson(playTrackInfo);
            UploadEvaluateDataEvent uploadEvaluateDataEvent = new UploadEvaluateDataEvent();
            uploadEvaluateDataEvent.setEvaluateData(playTrackInfoString);
            EventBus.getDefault().post(uploadEvaluateDataEvent);
        }
        if (offlinePlayer != null) {
            offlinePlayer.reset();
            offlinePlayer.release();
            offlinePlayer = null;
        }
        if (onlinePlayer != null) {
            onlinePlayer.reset();
            onlinePlayer.release();
            onlinePlayer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        // Removes queued messages from the helper threads so none are handled after destruction.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Holds the sentence and track that were current when recording began, so a result lands on
     * that sentence even if the user has swiped away.
     */
    private class EvaluationCallback implements EvaluatorListener {
        private EvaluateSentence sentence;
        private TracksData tracks;

        public EvaluationCallback(EvaluateSentence sentence, TracksData tracks) {
            this.sentence = sentence;
            this.tracks = tracks;
        }

        @Override
        public void onError(SpeechError error) {
            // A failed evaluation scores 0 and clears the low-word text.
            sentence.setScore("0");
            sentence.setLowWord("");
            if (sentenceAdapter != null) {
                sentenceAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            // Only the final result is parsed; earlier calls just refresh the adapter.
            if (isLast) {
                String resultString = "";
                resultString += result.getResultString();
                if (!TextUtils.isEmpty(resultString)) {
                    XmlResultParser resultParser = new XmlResultParser();
                    Result result_data = resultParser.parse(resultString);
                    if (result_data != null) {
                        String language = result_data.language;
                        float total_score = result_data.total_score;
                        ArrayList<Word> words = result_data.sentences.get(0).words;
                        // Scaled by 20 and rounded by truncation; e.g. 4.3 becomes 86.5, then 86.
                        total_score = total_score * 20 + 0.5f;
                        sentence.setScore((int) total_score + "");
                        tracks.setScore((int) total_score);
                        ArrayList<Integer> durations = new ArrayList<>();
                        if (sentence != null) {
                            // Computed in whole seconds, truncated, unlike startMs; e.g. 3.8 - 1.2
                            // = 2.6 gives 2.
                            int duration = (int) (Double.parseDouble(sentence.getEnd_date()) - Double.parseDouble(sentence.getStr_date()));
                            durations.add(duration);
                        }
                        tracks.setDurations(durations);
                        // Chinese results store no word list. English results store converted
                        // words and low words such as "cat-dog-", which keeps a trailing dash. Any
                        // other language leaves the words unchanged.
                        if (language.equals("cn")) {
                            tracks.setWords(null);
                        } else if (language.equals("en")) {
                            tracks.setWords(EvaluateUtil.convertWords(words));
                            lowScoreWords.clear();
                            lowWordText = "";
                            lowScoreWords = filterLowScoreWords(words);
                            for (int i = 0; i < lowScoreWords.size(); i++) {
                                lowWordText += lowScoreWords.get(i).content + "-";
                            }
                            sentence.setLowScore(lowScoreWords);
                            sentence.setLowWord(lowWordText);
                        }
                    } else {
                        ToastUtils.makeText(getApplicationContext(), "解析结果为空", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            if (sentenceAdapter != null) {
                sentenceAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // Passes the recording volume to the button's dialog image.
            recordButton.setDialogImage(volume);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    }

    /**
     * Only volume changes have an effect; progress and messages are ignored.
     */
    private class RecordStateListener implements RecordStateCallback {

        @Override
        public void onProgress(float recordTime) {
        }

        @Override
        public void onMessage(String message) {

        }

        @Override
        public void onVolumeChanged(int volume) {
            recordButton.setDialogImage(volume);
        }
    }

    /**
     * Empty results, as from a cancelled request, are ignored. When denied and
     * shouldShowRequestPermissionRationale returns false (permission permanently refused), a
     * dialog offers to open the settings; the toast is shown on every denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 10001) {
            if (grantResults.length == 0) {
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.info("EvaluateActivity", "获取录音权限成功");
            } else {
                Logger.info("EvaluateActivity", "获取录音权限失败");
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.RECORD_AUDIO")) {
                    new AlertDialog.Builder(this)
                            .setMessage("获取录音权限失败,将导致部分功能无法正常使用，需要到设置页面手动授权")
                            .setPositiveButton("去授权", new PermissionSettingsListener(this))
                            .setNegativeButton("取消", new PermissionDenyListener(this))
                            .setOnCancelListener(new PermissionCancelLogListener(this))
                            .show();
                }
                ToastUtils.makeText(getApplicationContext(), "请打开录音权限", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Builds a 666-pixel QR code for the group's share URL, merges it onto a background image,
     * saves it to the media store, and opens a chooser to share the image.
     */
    @Subscribe
    public void share(SystemShareEvent event) {
        String url = HttpClients.getShareUrl(groupId);
        Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.share_back);
        Bitmap bitmap = BitmapUtil.createQrCode(url, 666);
        Bitmap shareBitmap = BitmapUtil.mergeBitmap(img, bitmap);
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), shareBitmap, null, null);
        // insertImage returns null when saving fails, and then nothing is shared.
        if (path == null) {
            return;
        }
        Uri uri = Uri.parse(path);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, "分享"));
    }

}

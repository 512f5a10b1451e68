/*
 * Runs a listen-and-spell drill over the emphasised words of one catalog. It fetches the word list
 * with Retrofit, keeps the words flagged for emphasis, plays each word's audio, and lets the
 * learner build the spelling from letter keys shown in a grid. Input changes arrive as EventBus
 * events handled by the @Subscribe methods, which work on the shared lists keyboardChars and
 * answerChars and on the userInput string. Each answer is stored in spellDatas for the server and
 * in resultList for the caller. After the last word the answers are submitted when a user id is
 * set, and a result dialog appears. Word audio plays from a hashed cache file or is streamed and
 * downloaded in the background.
 */
package com.velvalix.frame.diandu.activity;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.velvalix.frame.diandu.R;
import com.velvalix.frame.diandu.adapter.InputAdapter;
import com.velvalix.frame.diandu.adapter.KeyboardAdapter;
import com.velvalix.frame.diandu.api.ApiService;
import com.velvalix.frame.diandu.bean.Markdata;
import com.velvalix.frame.diandu.bean.PracticeDataBean;
import com.velvalix.frame.diandu.bean.Spelldata;
import com.velvalix.frame.diandu.bean.WordPracticeBean;
import com.velvalix.frame.diandu.bean.WordPracticeData;
import com.velvalix.frame.diandu.bean.WordPracticeSubmitData;
import com.velvalix.frame.diandu.config.AppConfig;
import com.velvalix.frame.diandu.event.AddCharacterEvent;
import com.velvalix.frame.diandu.event.CharacterRightEvent;
import com.velvalix.frame.diandu.event.ClearCompareMarksEvent;
import com.velvalix.frame.diandu.event.CompareCharacterEvent;
import com.velvalix.frame.diandu.event.CompletionEvent;
import com.velvalix.frame.diandu.event.DeleteCharacterEvent;
import com.velvalix.frame.diandu.event.UpdateWordEvent;
import com.velvalix.frame.diandu.http.HttpClients;
import com.velvalix.frame.diandu.utils.FileUtils;
import com.velvalix.frame.diandu.utils.HashUtils;
import com.velvalix.frame.diandu.utils.StudyTimeUtils;
import com.velvalix.frame.diandu.utils.TimeUtils;
import com.velvalix.frame.diandu.utils.ViewUtils;
import com.velvalix.frame.diandu.utils.WordUtils;
import com.velvalix.frame.diandu.view.ConfirmDialogFragment;
import com.velvalix.frame.diandu.view.ResultDialogFragment;
import com.velvalix.frame.diandu.view.ToastUtils;
import com.velvalix.frame.diandu.webview.bean.ListenWorldResult;
import com.velvalix.frame.pepbook.net.OkHttpClientProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 听音拼写界面
 */
public class PracticeWordActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView titleText, questionText, distanceText;
    private RecyclerView keyboardRecycler, inputRecycler;
    private Button confirmButton, retryButton;
    private String currentWord;
    /**
     * Letters of the current word as split by WordUtils.splitLetters; loadWordData builds the
     * keyboard keys from this list.
     */
    private ArrayList<String> currentWordChars;
    /**
     * Keyboard keys built from currentWordChars. The KeyboardAdapter created in setupRecyclers
     * shows this list, so it must be rebuilt before setupRecyclers runs for a new word.
     */
    ArrayList<String> currentWordSplitChars;
    private KeyboardAdapter keyboardAdapter;
    private InputAdapter inputAdapter;
    private Toolbar toolbar;
    private GridLayoutManager keyboardLayoutManager;
    private Chronometer timer;
    private ImageView collectIcon, playButton;
    private TextView collectText;

    private String unitName;
    private String unitId;
    private String bookName;
    private String token;
    private String catalogId;
    private PracticeDataBean practiceData;
    /**
     * Number of earlier results read from this unit's listen-word cache file.
     */
    private int resultCount;
    private File cacheFile;
    /**
     * Per-word outcomes appended by recordResult and seeded from the cache file; returnResult
     * serialises this list for the caller.
     */
    private List<ListenWorldResult.TestListBean> resultList = new ArrayList<>();

    /**
     * Only the words with flag_emphasis == 1, in server order; every word index in this activity
     * refers to this list.
     */
    List<WordPracticeBean> practiceWords;
    private WordPracticeBean currentWordBean;
    /**
     * Zero-based position in practiceWords of the word on screen. nextWord moves it forward, and
     * after the last word steps it back so it stays in range.
     */
    int currentIndex;

    private MediaPlayer mediaPlayer;

    /**
     * Letters typed so far for the current word. recordAnswer compares it with the normalised
     * word, and it is reset to empty on retry or on the next word.
     */
    String userInput = "";
    public ArrayList<String> keyboardChars = new ArrayList<>();    //输入框存的字符
    /**
     * recordResult sets this to the same list object as keyboardChars.
     */
    public ArrayList<String> inputChars = new ArrayList<>();
    public ArrayList<String> answerChars = new ArrayList<>(); //对比用的正确答案的字符

    WordPracticeData practiceWordData;
    WordPracticeSubmitData submitData;
    private long startTime;
    /**
     * 0 while unanswered, 1 after a correct check, 2 after a wrong one; onClick uses it to decide
     * whether the confirm button checks the answer or moves on.
     */
    private int answerState;
    /**
     * 点击拼写正确进入下个词或点击重试重头开始拼写的判定
     */
    boolean inputEnabled = true;

    /**
     * Index of the word most recently written into spellDatas, or -1; a repeated answer at the
     * same index replaces the earlier entry.
     */
    private int lastSpellIndex = -1;

    ConfirmDialogFragment exitDialog;

    /**
     * Epoch milliseconds of the last playAudio call, used to drop taps that come too close
     * together.
     */
    private long lastPlayTime;

    /**
     * Entry point for fetched data. It starts a fresh spellDatas list and filters the words to the
     * emphasised ones. With none left it shows a toast and closes. When halfway data carries a
     * spell_index other than -1, a resume dialog replaces the first question, and its
     * ResumeDialogListener receives the dialog and the data.
     */
    void showPracticeData(WordPracticeData data) {
        // catalog_id is set before any branch, so every later submit of this object carries it.
        submitData.setCatalog_id(catalogId);
        spellDatas = new ArrayList<>();
        practiceWords = getEmphasisWords(data.getWords());
        if (practiceWords != null && practiceWords.size() != 0) {
            if (data.getHalfway_datas() != null && data.getHalfway_datas().getSpell_index() != -1) {
                //有未完成的拼写记录，询问是否继续
                ConfirmDialogFragment resumeDialog = new ConfirmDialogFragment();
                resumeDialog.setContent(getResources().getString(R.string.dialog_title_word),
                        getResources().getString(R.string.dialog_message_word), null,
                        getResources().getString(R.string.dialog_yes_word),
                        getResources().getString(R.string.dialog_no_word));
                resumeDialog.setListener(new ResumeDialogListener(this, resumeDialog, data));
                resumeDialog.show(getFragmentManager(), "breakDdialog");
            } else {
                showQuestion(0);
            }
            return;
        }
        ToastUtils.makeText(this, "没有重点单词", 0).show();
        finish();
    }

    /**
     * Prepares one question: it loads the cached results, selects and plays the word at the given
     * index, then builds both lists. setupRecyclers must come after loadCurrentWord because it
     * reads the keyboard built for that word.
     */
    void showQuestion(int currentIndex) {
        confirmButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        loadListenCache();
        loadCurrentWord(currentIndex);
        setupRecyclers();

    }

    /**
     * Creates fresh adapters on each call, replacing the previous ones and their listeners. The
     * input row is horizontal and reads keyboardChars and answerChars. The keyboard is a 6-column
     * grid, so 14 keys fill two rows and two keys of a third.
     */
    private void setupRecyclers() {
        keyboardAdapter = new KeyboardAdapter(this, currentWordSplitChars);
        keyboardLayoutManager = new GridLayoutManager(this, 6);
        inputAdapter = new InputAdapter(keyboardChars, answerChars, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        inputRecycler.setLayoutManager(layoutManager);
        inputRecycler.setAdapter(inputAdapter);
        keyboardRecycler.setLayoutManager(keyboardLayoutManager);
        keyboardRecycler.setAdapter(keyboardAdapter);


        keyboardAdapter.setOnItemClickListener(new KeyboardClickListener(this));
    }

    /**
     * index is one-based: callers pass currentIndex + 1, so index 1 reads practiceWords[0]. With
     * muteFirstWord set, the word data is reloaded without playing audio.
     */
    private void loadWord(int index, boolean muteFirstWord) {
        currentWord = practiceWords.get(index - 1).getWord();
        loadWordData(currentWord);
        if (!muteFirstWord) {
            playWordAudio();
        }
    }

    /**
     * Reads earlier results for this unit from a cache file named "listenword" plus unitId. A null
     * read becomes an empty list. A read error is printed and leaves resultList and resultCount as
     * they were.
     */
    private void loadListenCache() {
        cacheFile = FileUtils.getCacheFile(this, "listenword" + unitId);
        if (cacheFile.exists()) {
            try {
                resultList = FileUtils.readResults(cacheFile);
                if (resultList == null) {
                    resultList = new ArrayList<>();
                }
                resultCount = resultList.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds a Retrofit client whose callbacks are posted to the main looper through a Handler, so
     * WordFetchCallback runs on the UI thread. The base URL gets a trailing slash because Retrofit
     * requires a base URL that ends in '/'.
     */
    private void fetchPracticeData(String token) {
        retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder();
        builder.client(HttpClients.getClient());
        builder.callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post);
        builder.baseUrl(com.velvalix.frame.diandu.data.HttpClients.getBaseUrl() + "/");
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        ApiService apiService = builder.build().create(ApiService.class);
        apiService.getWordPractice(AppConfig.appKey, catalogId, token).enqueue(new WordFetchCallback(this));
    }

    /**
     * Plays only when the word has a non-empty mp3 URL; each request then passes through
     * playAudio's throttle.
     */
    private void playWordAudio() {
        if (!currentWordBean.getMp3().isEmpty()) {
            playAudio();
        }

    }

    /**
     * reset clears the previous source so the one player can be reused. prepareAsync returns at
     * once, and the prepared listener set in playAudio is called when preparation finishes.
     */
    void playUri(Uri uri) throws IOException {
        mediaPlayer.reset();
        mediaPlayer.setDataSource(this, uri);
        mediaPlayer.prepareAsync();
    }

    private void showToast(int messageId) {
        ToastUtils.makeText(this, messageId, 0).show();
    }

    /**
     * Derives the three per-word lists from the word text: letters, keyboard keys and answer
     * cells. answerChars is replaced by a new list on each call.
     */
    private void loadWordData(String word) {
        currentWordChars = WordUtils.splitLetters(word);
        currentWordSplitChars = WordUtils.buildKeyboard(currentWordChars);
        answerChars = WordUtils.splitAnswer(word);
    }

    /**
     * Binds the views and click handlers. The toolbar's navigation click goes to
     * NavigationClickListener, while onClick handles play, collect, confirm and retry.
     */
    private void initViews() {
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle("");
        toolbar.setBackgroundColor(ViewUtils.getColor(this, R.color.ddsdk_theme_color));
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left_black_24dp);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        titleText = findViewById(R.id.tv_title);
        playButton = findViewById(R.id.iv_paly);
        keyboardRecycler = findViewById(R.id.recy_keyboard);
        inputRecycler = findViewById(R.id.recy_input);
        questionText = findViewById(R.id.question_item);
        confirmButton = findViewById(R.id.confirm);
        distanceText = findViewById(R.id.tv_distance);
        retryButton = findViewById(R.id.btn_retry);
        timer = findViewById(R.id.time_sum);
        collectIcon = findViewById(R.id.iv_collect);
        collectText = findViewById(R.id.tv_collect);
        playButton.setOnClickListener(this);
        collectIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));


    }

    /**
     * Sends a collect or uncollect change with the same Retrofit setup as submitWithFlags, but
     * without the login check; its caller in onClick checks userId first. SubmitResultCallback
     * receives the sent data.
     */
    private void submitRecord(WordPracticeSubmitData submitData) {
        String json = new Gson().toJson(submitData);
        retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder();
        builder.client(HttpClients.getClient());
        builder.callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post);
        builder.baseUrl(com.velvalix.frame.diandu.data.HttpClients.getBaseUrl() + "/");
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        ApiService apiService = builder.build().create(ApiService.class);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        apiService.submitWordPractice(requestBody, AppConfig.appKey, AppConfig.userId, token).enqueue(new SubmitResultCallback(this, submitData));
    }

    /**
     * Same reset-and-prepare sequence as playUri, but from a local file path.
     */
    private void playFile(final File file) throws IOException {
        mediaPlayer.reset();
        mediaPlayer.setDataSource(file.getAbsolutePath());
        mediaPlayer.prepareAsync();
    }

    /**
     * Each mp3 URL maps to one file named by its hash in a dedicated cache directory, so a word
     * downloaded once can play offline later. The name depends on currentWordBean at the time of
     * the call.
     */
    private File getCacheMp3File() {
        File dir = new File(getCacheDir().getAbsolutePath(), "listen_word_mp3_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, HashUtils.hash(currentWordBean.getMp3()));
    }

    /**
     * Throttles taps: any call within 1500 ms of the previous call only moves lastPlayTime and
     * returns. With calls at T, T+1000 and T+2000, only T plays, because each later gap is 1000
     * ms; a call at T+3600 plays again.
     */
    private void playAudio() {
        try {
            long now = System.currentTimeMillis();
            if (now - lastPlayTime < 1000 + 500) {
                lastPlayTime = now;
                return;
            }
            lastPlayTime = now;
            // Stopping first keeps two words from overlapping when play is tapped during playback.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            // The player is created once and reused; onDestroy releases it.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnPreparedListener(new PreparedListener(this));
                mediaPlayer.setOnCompletionListener(new CompletionListener(this));
            }

            // A cached file takes priority over the network, and any running download is cancelled
            // before the file is played.
            if (getCacheMp3File().exists()) {
                //如果存在缓存文件，优先使用文件
                stopDownload();
                playFile(getCacheMp3File());
            } else if (ViewUtils.isNetworkAvailable(this)) {
                // With no cached file, the URL is handed to AudioDownloadTask.
                stopDownload();
                Uri uri = Uri.parse(currentWordBean.getMp3());
                AudioDownloadTask task = new AudioDownloadTask(this, uri);
                task.start();
            } else {
                showToast(R.string.check_network);
            }

            // Whenever the network is up, a fresh background download replaces any earlier one and
            // rewrites this word's cache file, even when the word was just played from cache.
            if (ViewUtils.isNetworkAvailable(this)) {
                if (downloadThread != null) {
                    downloadThread.cancel();
                }
                downloadThread = new AudioDownloadThread(currentWordBean.getMp3());
                downloadThread.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the running download and drops the reference, so a second call does nothing.
     */
    private void stopDownload() {
        if (downloadThread != null) {
            downloadThread.cancel();
            downloadThread = null;
        }
    }

    /**
     * Downloads one mp3 into the cache file on its own thread. cancel stops both the copy loop and
     * the OkHttp call, and a cancelled download deletes what it wrote.
     */
    private class AudioDownloadThread extends Thread {
        private boolean cancelled;
        private String url;
        private Call call;

        public AudioDownloadThread(String url) {
            super("DownloadThread");
            this.url = url;
        }

        public void cancel() {
            cancelled = true;
            if (call != null) {
                call.cancel();
            }
        }

        @Override
        public void run() {
            super.run();
            InputStream dis = null;
            FileOutputStream output = null;
            File dest = null;
            try {
                // The target path comes from currentWordBean when run starts, not from url.
                dest = getCacheMp3File();

                // FORCE_NETWORK makes OkHttp fetch the body from the server instead of its HTTP
                // cache.
                Request request = new Request.Builder().url(ViewUtils.formatUrl(url)).cacheControl(CacheControl.FORCE_NETWORK).build();
                OkHttpClient client = OkHttpClientProvider.getClient(PracticeWordActivity.this);
                if (dest.exists()) {
                    dest.delete();
                }
                call = client.newCall(request);
                Response response = call.execute();
                if (response.isSuccessful()) {
                    dis = response.body().byteStream();
                    // Responses without a known length are rejected. These IllegalStateExceptions
                    // are caught below, and the finally block closes the
                    // streams.
                    if (response.body().contentLength() == -1) {
                        throw new IllegalStateException("invalid contentLength");
                    }
                    output = new FileOutputStream(dest);
                    byte[] buffer = new byte[1024];
                    int count;
                    // The cancelled flag is checked before each 1 KB read, so cancel ends the copy
                    // at the next chunk boundary.
                    while ((!cancelled) && (count = dis.read(buffer)) != -1) {
                        output.write(buffer, 0, count);
                    }

                } else {
                    response.close();
                    throw new IllegalStateException("Response is not successful.");
                }

            } catch (IOException | IllegalStateException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (dis != null) {
                        dis.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // A cancelled copy is incomplete, so it is deleted rather than left for playAudio to
            // find.
            if (cancelled && dest != null && dest.exists()) {
                dest.delete();
            }
        }
    }

    private AudioDownloadThread downloadThread;

    /**
     * Resets practiceData to a placeholder with one empty WordsBean and an empty catalog id. An
     * index past the end wraps to 0, so with 5 words, index 5 shows word 1 with the title 1/5. It
     * then loads and plays the word and shows its collect state from flag_mark.
     */
    private void loadCurrentWord(int index) {
        practiceData = new PracticeDataBean();
        PracticeDataBean.WordsBean wordsBean = new PracticeDataBean.WordsBean();
        List<PracticeDataBean.WordsBean> list = new ArrayList<>();
        list.add(wordsBean);
        practiceData.setWords(list);
        practiceData.setCatalog_id("");

        if (index >= practiceWords.size()) {
            currentWordBean = practiceWords.get(0);
            index = 0;
        } else {
            currentWordBean = practiceWords.get(index);
        }

        currentIndex = index;

        loadWord(currentIndex + 1, false);

        titleText.setText("拼写评测(" + (currentIndex + 1) + "/" + practiceWords.size() + ")");

        if (practiceWords.get(currentIndex).getFlag_mark() == 1) {
            collectIcon.setBackgroundResource(R.drawable.word_collect);
            collectText.setText("已收藏");
        } else {
            collectIcon.setBackgroundResource(R.drawable.word_uncollect);
            collectText.setText("收藏");
        }

    }


    /**
     * Refills the shared keyboardChars with one entry per character and returns that same list;
     * "ab" gives ["a","b"].
     */
    private List<String> splitToInputChars(String input) {
        keyboardChars.clear();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            keyboardChars.add("" + chars[i]);
        }
        return keyboardChars;
    }

    /**
     * Keeps words with flag_emphasis == 1 in their order; null or empty input gives an empty list,
     * never null.
     */
    private List<WordPracticeBean> getEmphasisWords
            (List<WordPracticeBean> words) {
        List<WordPracticeBean> emphasisWords = new ArrayList<>();
        if (words != null && words.size() > 0) {
            for (int i = 0; i < words.size(); i++) {
                if (words.get(i).getFlag_emphasis() == 1) {
                    emphasisWords.add(words.get(i));
                }
            }
        }
        return emphasisWords;
    }
    /**
     * 获取字符中是非字母的字符及其标下
     */

    private ArrayList<Integer> getNonLetterIndexes(ArrayList<String> answerArray) {
        // An entry counts as non-letter when its first character is below 'A' or above 'z'.
        // Indexes are appended in ascending order, so the answer cells ["i","t","'","s"] give [2].
        ArrayList<Integer> listIndex = new ArrayList<>();
        int index = 0;
        for (int i = 0; i < answerArray.size(); i++) {
            if (answerArray.get(i).toCharArray()[0] < 'A' || answerArray.get(i).toCharArray()[0] > 'z') {
                listIndex.add(index, i);
                index++;
            }
        }
        return listIndex;
    }


    /**
     * Scores the typed cells against word and appends a TestListBean to resultList. Empty cells
     * become a space in inputChars, which is the same list as keyboardChars, before the text is
     * joined. Spaces are then dropped, and the text is compared, ignoring case, with the word
     * minus spaces or minus apostrophes. For "it's", typed "its" matches; for "ice cream",
     * "icecream" matches. A correct entry stores the word itself, a wrong one the typed text.
     */
    private void recordResult(String word) {
        inputChars = keyboardChars;
        String noSpaceWord = word.replace(" ", "");
        String right = word.replace("'", "");
        String testWord = "";
        for (int i = 0; i < inputChars.size(); i++) {
            if (TextUtils.isEmpty(inputChars.get(i))) {
                String temp = keyboardChars.get(i);
                inputChars.remove(i);
                inputChars.add(i, " ");
            }
            testWord = testWord + keyboardChars.get(i);
        }
        int result = 0;
        String trimmedTestWord = testWord.replace(" ", "");
        if (trimmedTestWord.equalsIgnoreCase(noSpaceWord) || trimmedTestWord.equalsIgnoreCase(right)) {
            result = 1;
        }
        ListenWorldResult.TestListBean test = new ListenWorldResult.TestListBean();
        test.setResult(result);
        if (result == 1) {
            test.setTestWord(word);
        } else {
            test.setTestWord(testWord);
        }
        test.setWord(currentWordBean.getWord());
        test.setWordId(currentWordBean.getId());
        resultList.add(test);
    }

    /**
     * Records the current result, then advances. When the index reaches the end, the last word is
     * reloaded silently (loadWord is one-based). All answers are sent with submit type 1, the
     * timer stops, and ResultDialogFragment receives submitData and the shown time. The index then
     * steps back so currentIndex still names the last word.
     */
    private void nextWord() {
        recordResult(currentWordBean.getWord());
        currentIndex++;
        if (currentIndex == practiceWords.size()) {
            //练习结束，显示结果
            loadWord(currentIndex, true);
            submitData.setSpell_datas(spellDatas);
            submitData.setSubmit_type(1);
            submitWithFlags(submitData, false, true, true, true);
            practiceData.setCatalog_id(unitId);

            String time = timer.getText().toString();
            timer.stop();
            DialogFragment dialog = new ResultDialogFragment();
            Bundle args = new Bundle();
            args.putSerializable("submitData", submitData);
            args.putString("time", timer.getText().toString());
            dialog.setArguments(args);
            dialog.show(getFragmentManager(), "practiceDialog");
            currentIndex--;

        } else {
            //获取下一个单词
            currentWordBean = practiceWords.get(currentIndex);
            titleText.setText("拼写评测(" + (currentIndex + 1) + "/" + practiceWords.size() + ")");
            if (practiceWords.get(currentIndex).getFlag_mark() == 1) {
                collectIcon.setBackgroundResource(R.drawable.word_collect);
                collectText.setText("已收藏");
            } else {
                collectIcon.setBackgroundResource(R.drawable.word_uncollect);
                collectText.setText("收藏");
            }

            loadWord(currentIndex + 1, false);

        }
    }
    /**
     * Cuts typed text to the number of answer cells: with 3 cells "cats" becomes "cat", and "ca"
     * is returned whole. splitToInputChars refills keyboardChars as a side effect.
     */
    private String trimInputTo(String testSting) {
        ArrayList<String> spliteStrings = new ArrayList<>();
        spliteStrings.clear();
        spliteStrings = (ArrayList<String>) splitToInputChars(testSting);
        if (spliteStrings.size() <= answerChars.size()) {
            return testSting;
        }
        String result = "";
        for (int i = 0; i < answerChars.size(); i++) {
            result += spliteStrings.get(i);
        }
        return result;
    }

    /**
     * Hands resultList back to the calling activity as JSON under "cmd_type", with command
     * "wordwrite" and the unit id, then closes.
     */
    public void returnResult() {
        Intent intent = new Intent();
        ListenWorldResult resultData = new ListenWorldResult();
        resultData.setCommand("wordwrite");
        resultData.setUnitId(unitId);
        resultData.setTestList(resultList);
        String json = new Gson().toJson(resultData);
        intent.putExtra("cmd_type", json);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Posts the submit data unless no user id is set; in that case nothing is sent and no callback
     * runs. The four flags go unchanged to SubmitCallback; nextWord passes fromPause true and
     * confirmExit passes false.
     */
    final void submitWithFlags(final WordPracticeSubmitData data, boolean showResult, boolean finishIfSuc, boolean hideOnSucess, final boolean fromPause) {
        if (TextUtils.isEmpty(AppConfig.userId)) {
            return;
        }
        String json = new Gson().toJson(data);
        retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder();
        builder.client(HttpClients.getClient());
        builder.callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post);
        builder.baseUrl(com.velvalix.frame.diandu.data.HttpClients.getBaseUrl() + "/");
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        ApiService apiService = builder.build().create(ApiService.class);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        apiService.submitWordPractice(requestBody, AppConfig.appKey, AppConfig.userId, token)
                .enqueue(new SubmitCallback(this, fromPause, hideOnSucess, showResult, finishIfSuc));
    }

    /**
     * 删除最后一个输入的字符，并按答案中非字母字符的位置清空输入框对应的格子
     */
    public List<String> adjustInputChars(String character) {
        // userInput loses its last character, so an input of "cat" becomes "ca".
        userInput = "";
        char[] chars = character.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            userInput += chars[i];
        }
        ArrayList<Integer> listIndex = getNonLetterIndexes(answerChars);

        // The cell to clear is the removed letter's position, chars.length - 1, shifted right by
        // one for each non-letter cell before it. The shift is found by comparing chars.length
        // with the first three non-letter positions. For answer ["i","t","'","s"] (non-letter at
        // 2) and input "its", chars.length equals firstIndex + 1, so cell 3, holding 's', is
        // cleared; with input "it", cell 1 is cleared. keyboardChars must already hold a cell at
        // that index, or remove throws IndexOutOfBoundsException.
        if (listIndex.size() > 0) {
            int firstIndex = listIndex.get(0);
            int secondIndex;
            int thirdIndex;
            if (listIndex.size() < 2) {
                secondIndex = -1;
                thirdIndex = -1;
            } else if (listIndex.size() < 3) {
                secondIndex = listIndex.get(1);
                thirdIndex = -1;
            } else {
                secondIndex = listIndex.get(1);
                thirdIndex = listIndex.get(2);
            }
            if (chars.length < firstIndex + 1) {
                keyboardChars.remove(chars.length - 1);
                keyboardChars.add(chars.length - 1, "");
            } else if (chars.length == firstIndex + 1) {
                keyboardChars.remove(chars.length);
                keyboardChars.add(chars.length, "");
            } else if (chars.length > firstIndex + 1) {
                // With two non-letter cells the shift is one before secondIndex and two from it
                // on. With three, it becomes three once chars.length passes thirdIndex - 2.
                if (secondIndex != -1) {
                    if (thirdIndex == -1) {
                        if (chars.length < secondIndex) {
                            keyboardChars.remove(chars.length);
                            keyboardChars.add(chars.length, "");
                        } else if (chars.length >= secondIndex) {
                            keyboardChars.remove(chars.length + 1);
                            keyboardChars.add(chars.length + 1, "");
                        }
                    } else {
                        if (chars.length < secondIndex) {
                            keyboardChars.remove(chars.length);
                            keyboardChars.add(chars.length, "");
                        } else if (chars.length >= secondIndex && chars.length <= thirdIndex - 2) {
                            keyboardChars.remove(chars.length + 1);
                            keyboardChars.add(chars.length + 1, "");
                        } else if (chars.length > thirdIndex - 2) {
                            keyboardChars.remove(chars.length + 2);
                            keyboardChars.add(chars.length + 2, "");
                        }
                    }
                } else {
                    keyboardChars.remove(chars.length);
                    keyboardChars.add(chars.length, "");
                }
            }
        } else {
            // With no non-letter cells, letters and cells line up one to one.
            keyboardChars.remove(chars.length - 1);
            keyboardChars.add(chars.length - 1, "");
        }

        return keyboardChars;
    }

    /**
     * Checks userInput against the normalised current word, shows the outcome and stores a
     * Spelldata entry at currentIndex. A wrong answer posts CompareCharacterEvent and
     * AddCharacterEvent and shows the retry button. Either way, the confirm button then reads as
     * the next-word button.
     */
    public void recordAnswer(int key) {
        Spelldata spelldata = new Spelldata();
        spelldata.setWord_id(practiceWords.get(currentIndex).getId());
        spelldata.setWord_user(userInput);

        PracticeDataBean.WordsBean words = new PracticeDataBean.WordsBean();
        // The word id must parse as an int, or parseInt throws NumberFormatException.
        words.setWord_id(Integer.parseInt(practiceWords.get(currentIndex).getId()));
        words.setWord(userInput);
        String word = WordUtils.normalize(currentWord);
        if (word.equals(userInput)) {//用户输入
            words.setCorrect(1);
            spelldata.setFlag(1);
            answerState = 1;
            questionText.setText("恭喜你,答对了!");
            questionText.setTextColor(Color.parseColor("#f68b12"));
            confirmButton.setText("下一个");
        } else {
            spelldata.setFlag(0);
            EventBus.getDefault().post(new CompareCharacterEvent());
            EventBus.getDefault().post(new AddCharacterEvent());
            answerState = 2;
            retryButton.setVisibility(View.VISIBLE);
            distanceText.setVisibility(View.VISIBLE);
            confirmButton.setText("下一个");
            questionText.setText("正确答案:" + currentWord);
            questionText.setTextColor(Color.parseColor("#444444"));
        }


        // A retry at the same index first drops the earlier entry, so each word keeps one answer;
        // a null at the head is removed instead. For [a0, a1, a2] and a retry at index 2, a2 is
        // removed and the new entry takes slot 2.
        if (spellDatas != null && spellDatas.size() > 0) {
            if (spellDatas.get(0) == null) {
                spellDatas.remove(0);
            } else if (lastSpellIndex == currentIndex) {
                Spelldata last = spellDatas.get(currentIndex);
                spellDatas.remove(last);
            }
        }

        // Null padding makes add(currentIndex, ...) legal when earlier words have no entry:
        // starting at index 2 on an empty list gives [null, null, entry]. confirmExit removes
        // empty entries before a full submit.
        while (spellDatas.size() < currentIndex) {
            spellDatas.add(null);
        }
        spellDatas.add(currentIndex, spelldata);
        // confirmExit requires spell_index to be above 0 before it submits on exit.
        submitData.setSpell_index(currentIndex);
        lastSpellIndex = currentIndex;
    }
    List<Spelldata> spellDatas;

    /**
     * The whole word has been entered: the answer is checked at once, and inputEnabled is cleared
     * until retry or the next word.
     */
    @Subscribe
    public void autoSubmit(CompletionEvent event) {
        EventBus.getDefault().post(new CharacterRightEvent());
        recordAnswer(currentIndex);
        inputEnabled = false;
    }

    /**
     * Clears the cell of the last typed letter, shortens userInput, then redraws the input row.
     */
    @Subscribe
    public void delete(DeleteCharacterEvent event) {
        keyboardChars = (ArrayList<String>) adjustInputChars(userInput);
        inputAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the typed cells from userInput and the answer cells from the current word. If more
     * letters are typed than the answer has cells, the adapter is left as it was.
     */
    @Subscribe
    public void refresh(AddCharacterEvent event) {
        keyboardChars.clear();
        keyboardChars = (ArrayList<String>) splitToInputChars(userInput);
        answerChars = WordUtils.splitAnswer(currentWord);
        if (keyboardChars.size() > answerChars.size()) {
            return;
        }
        inputAdapter.setData(keyboardChars, answerChars);
        inputAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Confirm works in two steps: while answerState is 0 it checks the answer, and once it is 1 or
     * 2 it moves on. Before the last word, nextWord runs first, so currentWord is already the new
     * word when its letters, keyboard and adapters are rebuilt. The posted AddCharacterEvent then
     * shows an empty input row. On the last word only nextWord runs, which ends the drill.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_paly) {
            playWordAudio();
        } else if (id == R.id.confirm) {
            inputEnabled = false;
            if (answerState != 1 && answerState != 2) {
                recordAnswer(currentIndex);
            } else if (currentIndex < practiceWords.size()) {
                if (currentIndex != practiceWords.size() - 1) {
                    inputEnabled = true;
                    retryButton.setVisibility(View.GONE);
                    distanceText.setVisibility(View.GONE);
                    loadWordData(currentWord);
                    answerState = 0;
                    confirmButton.setText("确定");
                    questionText.setText("");
                    nextWord();
                    userInput = "";
                    currentWordChars = WordUtils.splitLetters(currentWord);
                    currentWordSplitChars = WordUtils.buildKeyboard(currentWordChars);
                    setupRecyclers();
                    EventBus.getDefault().post(new AddCharacterEvent());
                } else {
                    nextWord();
                }
            }
        } else if (id == R.id.btn_retry) {
            // Retry clears the typed letters and compare marks and returns to the unanswered
            // state. On the last word, the chronometer is re-based from its shown text and
            // restarted, so it continues from that time.
            isLastWord = currentIndex == practiceWords.size() - 1;
            if (isLastWord) {
                timer.setBase(TimeUtils.getBase(timer.getText().toString()));
                timer.start();
            }
            inputEnabled = true;
            answerState = 0;
            userInput = "";
            EventBus.getDefault().post(new ClearCompareMarksEvent());
            EventBus.getDefault().post(new AddCharacterEvent());
            retryButton.setVisibility(View.GONE);
            distanceText.setVisibility(View.GONE);
            confirmButton.setText("确定");
            questionText.setText("");
        } else if (id == R.id.iv_collect) {
            // Collecting requires a login. The change goes in a separate WordPracticeSubmitData
            // that holds only mark data, and the icon and label switch before the server replies.
            if (TextUtils.isEmpty(AppConfig.userId)) {
                ToastUtils.makeText(this, "请先登入").show();
                return;
            }
            WordPracticeSubmitData submitData = new WordPracticeSubmitData();
            submitData.setCatalog_id(practiceWordData.getCatalog_id());
            List<Markdata> marks = new ArrayList<>();

            // The new flag is the opposite of the word's current flag_mark.
            WordPracticeBean currentWord = practiceWords.get(currentIndex);
            Markdata markdata = new Markdata();
            markdata.setWord_id(currentWord.getId());
            if (currentWord.getFlag_mark() == 0) {
                markdata.setFlag(1);
                collectIcon.setBackgroundResource(R.drawable.word_collect);
                collectText.setText("已收藏");
            } else {
                markdata.setFlag(0);
                collectIcon.setBackgroundResource(R.drawable.word_uncollect);
                collectText.setText("收藏");
            }
            marks.add(markdata);
            submitData.setMark_datas(marks);
            submitData.setSubmit_type(1);

            submitRecord(submitData);
        }
    }

    /**
     * Set when retry is pressed; true on the final word.
     */
    private boolean isLastWord;

    /**
     * 退出
     */
    final void confirmExit() {
        // On the last practised word, with a logged-in user and a full set of answers, exit
        // submits without asking. spell_index must be above 0 and, after empty entries are
        // removed, spellDatas must hold one entry per practised word. In every other case the exit
        // dialog is shown.
        if (practiceWordData != null && practiceWordData.getWords().size() > 0
                && currentIndex == practiceWords.size() - 1
                && !TextUtils.isEmpty(AppConfig.userId)
                && submitData.getSpell_index() > 0) {

            WordUtils.removeEmpty(spellDatas);
            if (spellDatas.size() == practiceWords.size()) {
                submitData.setSpell_datas(spellDatas);
                submitData.setSubmit_type(1);
                submitWithFlags(submitData, false, true, true, false);

                return;
            }
        }
        // One dialog instance is reused across back presses, with its content and listener set
        // again each time.
        if (exitDialog == null) {
            exitDialog = new ConfirmDialogFragment();
        }
        exitDialog.setContent(getResources().getString(R.string.dialog_title_word), getResources().getString(R.string.dialog_message_stop), null, getResources().getString(R.string.dialog_yes_word), "确认退出");
        exitDialog.setListener(new ExitDialogListener(this));
        exitDialog.show(getFragmentManager(), "breakDdialog");
    }

    /**
     * EventBus registration comes before the fetch so the activity is subscribed by the time
     * questions appear; onDestroy unregisters. The chronometer starts from zero when the screen
     * opens, before the data arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listen_word);

        EventBus.getDefault().register(this);
        initViews();
        Intent intent = getIntent();
        submitData = new WordPracticeSubmitData();
        unitName = intent.getStringExtra("unit_name");
        unitId = intent.getStringExtra("unit_id");
        bookName = intent.getStringExtra("bookName");
        token = intent.getStringExtra("token");
        catalogId = intent.getStringExtra("catalog_id");
        fetchPracticeData(token);
        timer.setBase(SystemClock.elapsedRealtime());
        timer.start();
    }


    /**
     * Posts UpdateWordEvent before unregistering, then stops and releases the player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().post(new UpdateWordEvent());
        EventBus.getDefault().unregister(this);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // startTime holds the onStart or onResume timestamp until here, where it becomes the visible duration
        // added to study time. onResume resets it.
        startTime = System.currentTimeMillis() - startTime;
        StudyTimeUtils.addStudyTime(this, startTime);
        // The chronometer and the audio stop while the screen is hidden.
        if (timer != null) {
            timer.stop();
        }

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * Re-basing from the displayed text makes the chronometer continue from where onPause stopped
     * it, so time in the background is not counted. startTime restarts the visible-time measure
     * that onPause reads.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startTime = System.currentTimeMillis();
        if (timer != null) {
            timer.setBase(TimeUtils.getBase(timer.getText().toString()));
            timer.start();
        }
    }

    /**
     * startTime is also set here; onResume sets it again before onPause reads it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
    }
}

/*
 * Runs the search screen. It has an index page of hot words, history and rankings, a suggestion
 * list that follows the typed text, and a child results fragment. Each text change cancels the
 * pending suggestion request, then either returns to the index page or asks userDataService for
 * suggestions, whose reply is posted back to fill the suggestion view. Keywords submitted from the
 * keyboard, history, a hot word, search-more or the shared StringViewModel all end in search(),
 * which stores the keyword in history and adds or shows the results fragment. The analytics page
 * fields switch in step with these views, and a global layout listener keeps the voice bar above
 * the soft keyboard.
 */
package com.ximalaya.ting.kid.fragment;

import android.Manifest;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.jaltalor.platform.trace.TraceEvent;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.ximalaya.ting.android.opensdk.util.BaseUtil;
import com.ximalaya.ting.kid.BaseAnalyticsFragment;
import com.ximalaya.ting.kid.adapter.search.FuzzySearchAlbumAdapter;
import com.ximalaya.ting.kid.adapter.search.FuzzySearchMoreAdapter;
import com.ximalaya.ting.kid.adapter.search.FuzzySearchTrackAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.baseutils.DeviceUtils;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.domain.model.search.AutoWord;
import com.ximalaya.ting.kid.domain.model.search.HotWord;
import com.ximalaya.ting.kid.domain.model.search.SearchAlbum;
import com.ximalaya.ting.kid.domain.model.search.SearchTrack;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.domain.service.UserDataService;
import com.ximalaya.ting.kid.domain.service.listener.SearchHistoryListener;
import com.ximalaya.ting.kid.fragment.search.SearchRankFragment;
import com.ximalaya.ting.kid.fragment.search.SearchRankLandFragment;
import com.ximalaya.ting.kid.fragment.search.SearchResultManageFragment;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback;
import com.ximalaya.ting.kid.listener.GuardedClickListener;
import com.ximalaya.ting.kid.listener.OnItemClickListener;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.permission.PermissionManager;
import com.ximalaya.ting.kid.search.viewmodel.StringViewModel;
import com.ximalaya.ting.kid.util.KeyboardUtil;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.viewmodel.common.LiveDataObserver;
import com.ximalaya.ting.kid.widget.AutomatedKeywordView;
import com.ximalaya.ting.kid.widget.HotWordView;
import com.ximalaya.ting.kid.widget.SearchHistoryView;
import com.ximalaya.ting.kid.widget.dialog.DeleteHistoryDialog;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFragment extends FloatingBarFragment implements BaseDialogFragmentCallback {

    private EditText keywordEditText;
    private NestedScrollView scrollView;
    private View indexPageView;
    private View focusView;
    private View clearButton;
    private ConstraintLayout voiceView;
    private RelativeLayout rootLayout;
    private SearchResultManageFragment searchResultFragment;
    private FrameLayout searchRankContainer;
    private HotWordView hotWordView;
    private AutomatedKeywordView automatedKeywordView;
    private SearchHistoryView searchHistoryView;
    private DeleteHistoryDialog clearHistoryDialog;
    private View voiceHintView;
    private UserDataService userDataService;

    private KeyboardUtil keyboardUtil;
    /**
     * These three fields are changed together by enterSearchHints, enterSearchResult and
     * resetToSearchPage. getCurPage2 and getDefaultRootPage read them.
     */
    private String pageName = "search";
    private String pageId;
    private boolean isDefaultPage = true;

    /**
     * This is the bottom edge reported by KeyboardUtil while suggestions are shown.
     * updateVoiceViewPosition subtracts it from the keyboard height. It is reset to 0 on every
     * text change and when the view is destroyed.
     */
    private int keyboardBottom;

    /**
     * The counter is static, so ids keep rising across every instance of this fragment in the
     * process. The first id handed out is "1".
     */
    private static long searchIdCounter;

    /**
     * Only the latest suggestion request is held. Each text change, each search and onDestroyView
     * mark it cancelled.
     */
    private TingService.CancelToken automatedKeywordRequest;

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int screenHeight = activity.getWindow().getDecorView().getRootView().getHeight();
            int navigationBarHeight = BaseUtil.getNavigationBarHeightIfRoom(activity);
            // For example, a root height of 2000, a visible frame bottom of 1200 and a navigation
            // bar of 100 give a keyboard height of 700. A result of 0 or less takes the hide
            // branch of updateVoiceViewPosition.
            int keyboardHeight = screenHeight - (r.bottom) - navigationBarHeight;

            updateVoiceViewPosition(keyboardHeight, navigationBarHeight);
        }
    };

    private TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs first, so the reply for the previous text is marked cancelled before anything
            // else changes.
            cancelAutomatedRequest();
            // This check uses the untrimmed length, so text of only spaces keeps the clear button
            // visible while still taking the empty branch below.
            clearButton.setVisibility(keywordEditText.getText().toString().length() == 0 ? View.INVISIBLE : View.VISIBLE);
            // Empty or whitespace-only text brings back the index page, drops the old suggestions
            // and the search id, and resets analytics to the plain search page.
            if (TextUtils.isEmpty(keywordEditText.getText().toString().trim())) {
                automatedKeywordView.setVisibility(View.GONE);
                indexPageView.setVisibility(View.VISIBLE);
                automatedKeywordView.setData(null);
                setSearchId(null);
                resetToSearchPage();
            } else {
                // The suggestion view stays hidden until the reply arrives. Every keystroke gets a
                // new search id, so typing "ab" uses two ids.
                automatedKeywordView.setVisibility(View.GONE);
                indexPageView.setVisibility(View.GONE);
                automatedKeywordRequest = userDataService.getAutomatedKeyword(getKeyword(), autoWordCallback);
                setSearchId(nextSearchId());
            }
            // The keyboard tracking is released here and attached again in showAutoWord when the
            // next suggestions arrive.
            keyboardUtil.release();
            keyboardBottom = 0;
        }
    };

    private View.OnFocusChangeListener focusChangeListener = this::onFocusChanged;

    private TextView.OnEditorActionListener editorActionListener = this::onEditorAction;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Any click on these controls hides the voice hint first.
            voiceHintView.setVisibility(View.GONE);
            switch (id) {
                case R.id.btn_clear:
                    TraceReporter.report(TraceEventId.SEARCH_KEYWORD_CLEAN, null);
                    hideSearchResult();
                    keywordEditText.setText("");
                    break;
                case R.id.iv_voice_soft:
                case R.id.iv_voice:
                    TraceReporter.report(TraceEventId.SEARCH_VOICE, null);
                    // Voice search opens only when RECORD_AUDIO is granted. Otherwise
                    // onRecordPermissionResult shows a toast.
                    PermissionManager.withFragmentActivity(activity)
                            .permissions(Manifest.permission.RECORD_AUDIO)
                            .request((allAllowed, grantedPermissions, deniedPermissions) -> {
                                onRecordPermissionResult(allAllowed, grantedPermissions, deniedPermissions);
                            });
                    break;
                case R.id.iv_back:
                    TraceReporter.report(TraceEventId.SEARCH_CANCEL, null);
                    sendClickEvent(new Event.Item().setItem("cancel"));
                    // Cancel clears the search id and pauses the page before the back event leaves
                    // the screen.
                    setSearchId(null);
                    notifyActivityFragmentPaused();
                    sendBackKeyEvent();
                    break;
            }
        }

        private void onRecordPermissionResult(boolean allAllowed, List<String> grantedPermissions, List<String> deniedPermissions) {
            if (allAllowed) {
                Navigator.openVoiceSearch(SearchFragment.this);
            } else {
                showToastFromRes(R.string.permission_deny_perm_record);
            }
        }
    };

    private TingService.Callback<List<HotWord>> hotWordsCallback = new TingService.CallbackAdapter<List<HotWord>>() {
        @Override
        protected void handleSuccess(List<HotWord> data) {
            // The views are only touched inside the posted task, never directly in the callback.
            postTask(() -> showHotWords(data));
        }

        private void showHotWords(List<HotWord> data) {
            hotWordView.setData(data);
            // The rank container is shown only after hot words load. On error it is only logged
            // and the container is not changed.
            searchRankContainer.setVisibility(View.VISIBLE);
        }

        @Override
        protected void handleError(Throwable throwable) {
            Logger2.d(logTag, throwable);
        }
    };

    private TingService.Callback<AutoWord> autoWordCallback = new TingService.CallbackAdapter<AutoWord>() {
        @Override
        protected void handleSuccess(AutoWord data) {
            postTask(() -> showAutoWord(data));
        }

        private void showAutoWord(AutoWord data) {
            // The hints page view is sent with the suggested result ids before the list appears.
            enterSearchHints(getKeyword(), data);
            // An empty corrected keyword is replaced by the raw typed text, so search-more still
            // has a keyword to search.
            if (TextUtils.isEmpty(data.getKeyValue())) {
                data.setKeyValue(keywordEditText.getText().toString());
            }
            automatedKeywordView.setData(data);
            automatedKeywordView.setVisibility(View.VISIBLE);
            // Once attached, the callback only records the latest bottom edge b in keyboardBottom
            // for updateVoiceViewPosition.
            keyboardUtil.attach();
            keyboardUtil.setCallback(new KeyboardUtil.OnGlobalLayoutListenerCallBack() {
                @Override
                public void onGlobalLayout(int l, int t, int r, int b) {
                    if (keyboardBottom != b) {
                        keyboardBottom = b;
                    }
                }
            });
        }

        @Override
        protected void handleError(Throwable throwable) {
            Logger2.d(logTag, throwable);
        }
    };

    private SearchHistoryListener searchHistoryListener = new SearchHistoryListener() {
        @Override
        public void onSearchHistoryChanged(final List<String> data) {
            postTask(() -> showHistory(data));
        }

        private void showHistory(List<String> data) {
            searchHistoryView.setData(data);
        }
    };

    private OnItemClickListener<HotWord> hotWordClickListener = this::onHotWordClick;

    private FuzzySearchAlbumAdapter.OnAlbumClickListener albumClickListener = this::onAlbumSuggestClick;

    private FuzzySearchTrackAdapter.OnTrackClickListener trackClickListener = this::onTrackSuggestClick;

    private FuzzySearchMoreAdapter.OnSearchMoreClickListener moreClickListener = this::onSearchMoreClick;

    private SearchHistoryView.OnActionListener historyActionListener = new SearchHistoryView.OnActionListener() {

        @Override
        public void onClearClick() {
            TraceReporter.report(TraceEventId.SEARCH_HISTORY_CLEAN, null);
            sendClickEvent(new Event.Item().setItem("delete").setModule("history"));
            showClearHistoryDialog();
        }

        @Override
        public void onItemClick(String keyword) {
            // The root item makes later events count as coming from history. searchKeyword then
            // fills the box and searches.
            TraceReporter.report(TraceEventId.SEARCH_HISTORY, null, Pair.create("title", keyword));
            sendClickEvent(new Event.Item().setModule("history").setItemId(keyword));
            setRootItem(new Event.Item().setModule("history").setItemId(keyword));
            searchKeyword(keyword);
        }
    };

    private void onHotWordClick(HotWord data) {
        sendClickEvent(new Event.Item().setModule("recommend").setItemId(data.value));
        setRootItem(new Event.Item().setModule("recommend").setItemId(data.value));
        TraceReporter.report(TraceEventId.SEARCH_HOT, null, Pair.create("title", data.value));
        // A hot word with a link opens that link through SchemaController instead of searching its
        // text.
        if (data.isJumpLink()) {
            notifyActivityFragmentPaused();
            SchemaController.jump(activity, data.linkUrl);
        } else {
            searchKeyword(data.value);
        }
    }

    private void onAlbumSuggestClick(SearchAlbum album, AutoWord data) {
        // The click is only reported when suggestion data exists. The position is 1-based, so the
        // first album is 1.
        if (data != null) {
            createClickEvent(new Event.Item().setModule("suggest"))
                    .setType("album")
                    .setTotalNumber(data.getItemCount())
                    .setKeyword(getKeyword())
                    .setSrcPosition(getAlbumPosition(data, album))
                    .setResults(buildResultIds(data))
                    .setProp("keywordCorrection", data.getKeyValue())
                    .send();
            setRootItem(new Event.Item().setModule("suggest").setItemId(getKeyword()));
        }
        // Example-class albums open their own screen, and all other albums open the default album
        // screen.
        if (album.isExampleClass()) {
            Navigator.openExampleAlbum(this, album.getAlbumId());
        } else {
            Navigator.openAlbumDefault(this, album.getAlbumId());
        }
    }

    private void onTrackSuggestClick(SearchTrack track, AutoWord data) {
        if (data != null) {
            createClickEvent(new Event.Item().setModule("suggest"))
                    .setType("track")
                    .setTotalNumber(data.getItemCount())
                    .setKeyword(getKeyword())
                    .setSrcPosition(getTrackPosition(data, track))
                    .setResults(buildResultIds(data))
                    .setProp("keywordCorrection", data.getKeyValue())
                    .send();
            setRootItem(new Event.Item().setModule("suggest").setItemId(getKeyword()));
        }
        // Class tracks open the course unit screen, passing 0L as the third id. All other tracks
        // open the track search screen.
        if (track.isClass()) {
            Navigator.openCourseUnitDetail(this, track.getAlbumId(), track.getCourseId(), 0L, track.getRecordId());
        } else {
            Navigator.openSearchTrack(this, track);
        }
    }

    private void onSearchMoreClick(AutoWord autoWord) {
        if (autoWord == null) {
            return;
        }
        createClickEvent(new Event.Item().setItem("searchMore"))
                .setProp("keywordCorrection", autoWord.getKeyValue())
                .send();
        // This calls search() directly, so the box keeps the typed text while the results use the
        // corrected keyword.
        search(autoWord.getKeyValue());
    }

    private boolean onIdleShowVoiceTip() {
        showVoiceTip();
        // Returning false removes this idle handler, so the tip check runs only once per
        // onViewCreated.
        return false;
    }

    private void hideVoiceTip() {
        voiceHintView.setVisibility(View.GONE);
    }

    @Override
    public boolean onBackPressed() {
        setSearchId(null);
        return super.onBackPressed();
    }

    /**
     * The page fields are set before sendPageView and setPageId2, and getCurPage2 returns them.
     */
    private void enterSearchHints(String keyword, AutoWord data) {
        isDefaultPage = false;
        pageName = "search-hints";
        pageId = keyword;
        Map<String, Object> item = new HashMap<>();
        item.put("resultID", buildResultIds(data));
        sendPageView(true, item);
        setPageId2(keyword);
    }

    private void resetToSearchPage() {
        isDefaultPage = true;
        // Clears the attribution set by history, hot word or suggestion clicks.
        setRootItem(null);
        pageName = "search";
        pageId = null;
        sendPageView(true);
        setPageId2(pageId);
    }

    private void enterSearchResult(String keyword) {
        isDefaultPage = false;
        pageName = "search-result";
        pageId = keyword;
        sendPageView(true);
        setPageId2(keyword);
    }

    /**
     * -------新搜索页内部函数-----------------------------------------------------------------------------------------------------------------------------------------------------
     */
    private void search(String keyword) {
        // Focus moves to a dummy view, so the edit text loses focus. This happens even for an
        // empty keyword, because it comes before the empty check. Otherwise, refocusing the edit
        // text would trigger onFocusChanged and hide the results.
        focusView.requestFocus();
        focusView.requestFocusFromTouch();
        notifyActivityFragmentPaused();
        if (keyword == null || TextUtils.isEmpty(keyword.trim())) {
            return;
        }
        // Only non-blank keywords reach the history and the search-result page view.
        userDataService.addSearchKey(keyword);
        enterSearchResult(keyword);
        // The first search adds the child under its simple class name. Later searches reuse it and
        // show it again if hideSearchResult hid it.
        if (searchResultFragment == null) {
            searchResultFragment = SearchResultManageFragment.newInstance(keyword);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.fl_container, searchResultFragment, searchResultFragment.getClass().getSimpleName());
            transaction.commit();
        } else {
            searchResultFragment.search(keyword);
            if (searchResultFragment.isHidden()) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.show(searchResultFragment);
                transaction.commit();
            }
        }
        // Hides the index page, which lives in the scroll view, while results are on screen.
        scrollView.setVisibility(View.GONE);
        // The suggestions (and a reply still on its way) would lie over the results.
        cancelAutomatedRequest();
        automatedKeywordView.setVisibility(View.GONE);
    }

    private void searchKeyword(String keyword) {
        notifyActivityFragmentPaused();
        if (keyword == null || TextUtils.isEmpty(keyword.trim())) {
            return;
        }
        // setText runs the text watcher and starts a suggestion request. search() then cancels
        // that request and hides the suggestion view.
        keywordEditText.setText(keyword);
        keywordEditText.setSelection(keyword.length());
        search(keyword);
    }

    /**
     * The dialog is made once and reused. The isAdded check keeps it from being shown twice, and 1
     * is the request code passed with it.
     */
    private void showClearHistoryDialog() {
        if (clearHistoryDialog == null) {
            clearHistoryDialog = new DeleteHistoryDialog();
        }
        if (!clearHistoryDialog.isAdded()) {
            showDialog2(clearHistoryDialog, 1);
        }
    }

    private void showSearchRank() {
        // The rank fragment depends on the orientation. replace keeps a single rank fragment in
        // the container.
        BaseAnalyticsFragment fragment = isLandscape() ? new SearchRankLandFragment() : new SearchRankFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_search_rank, fragment);
        transaction.commit();
    }

    private void showVoiceTip() {
        // The stored "tips_voice_search" flag limits the tip to one showing. The tip hides itself
        // after 3000 ms.
        if (getConfigService().getBoolean("tips_voice_search")) {
            return;
        }
        voiceHintView.setVisibility(View.VISIBLE);
        getConfigService().putBoolean("tips_voice_search", true);

        postTaskDelayed(this::hideVoiceTip, 3000L);
    }

    /**
     * Albums come first and then tracks, which is the order getTrackPosition numbers them in.
     */
    private List<Event.ModelId> buildResultIds(AutoWord autoWord) {
        List<Event.ModelId> list = new ArrayList<>();
        for (SearchAlbum album : autoWord.getAlbumList()) {
            list.add(new Event.ModelId(String.valueOf(album.getAlbumId()), "album"));
        }
        for (SearchTrack track : autoWord.getRecordList()) {
            list.add(new Event.ModelId(String.valueOf(track.getRecordId()), "track"));
        }
        return list;
    }

    private void cancelAutomatedRequest() {
        if (automatedKeywordRequest != null) {
            automatedKeywordRequest.markCancelled();
        }
    }

    private String nextSearchId() {
        // Pre-increment means the first call returns "1" and never "0".
        return String.valueOf(++searchIdCounter);
    }

    /**
     * An empty box falls back to the hint, which may come from the "arg.search_value" argument. If
     * the result is the default search bar hint, an empty keyword is returned instead.
     */
    private String getKeyword() {
        String keyword = keywordEditText.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            keyword = keywordEditText.getHint().toString().trim();
        }
        if (getString(R.string.hint_search_bar).equals(keyword)) {
            keyword = "";
        }
        return keyword;
    }

    private int getAlbumPosition(AutoWord data, SearchAlbum album) {
        // Returns a 1-based position, or 0 when the album is not in the list.
        return data.getAlbumList().indexOf(album) + 1;
    }

    private int getTrackPosition(AutoWord data, SearchTrack track) {
        // Tracks are numbered after all albums. With 3 albums, the track at index 1 gets 3 + 1 + 1
        // = 5.
        return data.getAlbumList().size() + data.getRecordList().indexOf(track) + 1;
    }

    private void hideSearchResult() {
        // Does nothing when no results fragment exists yet or it is already hidden.
        if (searchResultFragment == null || searchResultFragment.isHidden()) {
            return;
        }
        // The child's keyword and results are cleared before it is hidden, so showing it again
        // starts empty.
        searchResultFragment.search(null);
        searchResultFragment.clearResult();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.hide(searchResultFragment);
        transaction.commit();
        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * 事件处理--------------------------------------------------------------------------
     */

    private void onFocusChanged(View view, boolean hasFocus) {
        // Giving the box focus returns from results to the index page.
        if (hasFocus) {
            hideSearchResult();
        }
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Searches on the IME search action, or on Enter from a hardware key.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // With a key event, only ACTION_DOWN searches, so the key-up does not search twice.
            // Both events are consumed.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                search(getKeyword());
            }
            return true;
        }
        return false;
    }

    @Override
    public Event.Page getCurPage2() {
        return new Event.Page()
                .setPage(pageName)
                .setPageId(pageId);
    }

    public void updateVoiceViewPosition(int keyboardHeight, int navigationBarHeight) {
        // For example, a keyboard height of 800, keyboardBottom 0 and a navigation bar of 100 give
        // a bottom margin of 900.
        if (keyboardHeight > 0) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.bottomMargin = keyboardHeight - keyboardBottom + navigationBarHeight;
            // Unchanged params are not set again: setting them lays the bar out, which calls this again.
            if (voiceView.getVisibility() == View.VISIBLE
                    && ((RelativeLayout.LayoutParams) voiceView.getLayoutParams()).bottomMargin == lp.bottomMargin) {
                return;
            }
            // On devices without voice input the bar is never shown above the keyboard.
            if (!DeviceUtils.isVoiceInputUnsupported()) {
                voiceView.setLayoutParams(lp);
                voiceView.setVisibility(View.VISIBLE);
            }
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) voiceView.getLayoutParams();
            // Nothing is done when the bar is already gone with a zero margin, so layout passes
            // with the keyboard closed do not reset it again.
            if (voiceView.getVisibility() == View.GONE && lp.bottomMargin == 0) {
                return;
            }
            lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.bottomMargin = 0;
            voiceView.setLayoutParams(lp);
            voiceView.setVisibility(View.GONE);
        }
    }

    @Override
    public Event.Page getDefaultRootPage() {
        // A root page exists only on the default search page. Its id is the current keyword, which
        // may come from the hint.
        return isDefaultPage ?
                new Event.Page()
                        .setPage("search")
                        .setPageId(getKeyword()) : null;
    }

    @Override
    protected View getInsetView() {
        return getView().findViewById(R.id.layout_top_search_bar);
    }

    @Override
    protected void onViewStoppedChanged(boolean started) {
        super.onViewStoppedChanged(started);
        // On restart, focus goes to the dummy view, so the edit text does not gain focus and hide
        // the results.
        if (started) {
            if (focusView != null) {
                focusView.requestFocus();
                focusView.requestFocusFromTouch();
            }
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service belongs to the child selected when this fragment is created. All history and
        // suggestion calls use it.
        userDataService = getAccountService().getUserDataService(getAccountService().getSelectedChild());
    }

    @Override
    public void onDestroyView() {
        // Undoes the registrations made in onViewCreated before the parent tears the view down.
        cancelAutomatedRequest();
        userDataService.unregisterSearchHistoryListener(searchHistoryListener);
        keyboardUtil.release();
        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        keyboardBottom = 0;
        if (keywordEditText != null) {
            keywordEditText.removeTextChangedListener(searchTextWatcher);
            keywordEditText.setOnEditorActionListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDialogClick(BaseDialogFragment fragment, int button) {
        if (fragment == clearHistoryDialog) {
            // A click reported by the delete-history dialog clears the stored search history.
            // Other dialogs are ignored.
            userDataService.clearSearchHistory();
        }
    }

    @Override
    public void onDialogShow(BaseDialogFragment fragment) {
    }

    @Override
    public void onDialogDismiss(BaseDialogFragment fragment) {
    }

    @Override
    public void onDialogCancel(BaseDialogFragment fragment) {
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    protected boolean shouldShowLoading() {
        return false;
    }

    @Override
    public void onPauseView() {
        super.onPauseView();
        TraceReporter.reportTraceEvent(TraceEvent.PAGE_SEARCH);
        // Leaving the page drops focus from the box.
        if (keywordEditText != null && keywordEditText.hasFocus()) {
            keywordEditText.clearFocus();
        }
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        TraceReporter.reportTraceEventCode(TraceEvent.PAGE_SEARCH);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootLayout = findChild(R.id.rl_root);
        voiceView = findChild(R.id.cc_voice_view);
        findChild(R.id.iv_voice_soft).setOnClickListener(new GuardedClickListener(clickListener));
        scrollView = findChild(R.id.scroll_view);
        focusView = findChild(R.id.view_focus);
        findChild(R.id.iv_back).setOnClickListener(clickListener);
        findChild(R.id.iv_voice).setOnClickListener(clickListener);
        voiceHintView = findChild(R.id.iv_voice_hint);
        clearButton = findChild(R.id.btn_clear);
        keywordEditText = findChild(R.id.txt_key);
        indexPageView = findChild(R.id.index_page);
        searchRankContainer = findChild(R.id.fl_search_rank);
        if (getArguments() != null) {
            // The argument becomes the hint that getKeyword falls back to when the box is empty.
            keywordEditText.setHint(getArguments().getString("arg.search_value"));
        }
        if (DeviceUtils.isVoiceInputUnsupported()) {
            // INVISIBLE hides the voice icon but keeps its space in the layout.
            findChild(R.id.iv_voice).setVisibility(View.INVISIBLE);
        }
        keywordEditText.addTextChangedListener(searchTextWatcher);
        keywordEditText.setOnEditorActionListener(editorActionListener);
        clearButton.setOnClickListener(clickListener);

        automatedKeywordView = findChild(R.id.automated_keyword_view);
        automatedKeywordView.setOnAlbumClickListener(albumClickListener);
        automatedKeywordView.setOnTrackClickListener(trackClickListener);
        automatedKeywordView.setOnSearchMoreClickListener(moreClickListener);

        hotWordView = findChild(R.id.hot_word_view);
        hotWordView.setOnItemClickListener(hotWordClickListener);

        searchHistoryView = findChild(R.id.search_history_view);
        searchHistoryView.setOnActionListener(historyActionListener);

        userDataService.getHotWords(hotWordsCallback);
        userDataService.registerSearchHistoryListener(searchHistoryListener);
        // keyboardUtil must exist before any text change, because the text watcher calls release
        // on it.
        keyboardUtil = new KeyboardUtil(activity);
        keywordEditText.setOnFocusChangeListener(focusChangeListener);
        // Starts with the box focused, so the keyboard and the voice bar can appear at once.
        keywordEditText.requestFocus();
        keywordEditText.requestFocusFromTouch();

        showSearchRank();

        ViewModelProviders.of(this)
                .get(StringViewModel.class)
                .getText()
                .observe(getViewLifecycleOwner(), new LiveDataObserver<>(new LiveDataObserver.OnDataChangeListener<String>() {
                    @Override
                    public void onDataChange(String data) {
                        // Text from the shared view model fills the box and is searched. setText
                        // runs the watcher first, and search() then cancels the suggestion request
                        // it starts.
                        keywordEditText.setText(data);
                        search(data);
                    }

                    @Override
                    public void onError(Throwable error) {
                        showErrorFor(error);
                    }
                }));

        // Shows the voice tip once the main thread's message queue first becomes idle.
        Looper.myQueue().addIdleHandler(this::onIdleShowVoiceTip);

        // The listener is removed again in onDestroyView.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }
}

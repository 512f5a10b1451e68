package com.ximalaya.ting.kid.fragment.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.search.HotSearchSeriesAlbum;
import com.ximalaya.ting.kid.domain.model.search.SearchAlbum;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.fragment.SearchFragment;

import org.junit.Test;

/**
 * J54 Text search: the search screen opened from the home search button, searched offline.
 * (Opening it used to keep the main looper busy: its layout listener set the voice bar's layout
 * params on every layout pass, which requested the next pass.)
 */
public class SearchScreensTest extends ScreenFixture {

    private SearchFragment openSearch() {
        main.findViewById(R.id.iv_search).performClick();
        SearchFragment[] search = new SearchFragment[1];
        assertTrue("search screen opens",
                await(() -> (search[0] = child(main.getSupportFragmentManager(), SearchFragment.class)) != null
                        && search[0].getView() != null));
        return search[0];
    }

    /** The voice tip under the search bar, shown once on a device, is a picture one can make out (12dp or more). */
    @Test
    public void voiceTipShowsAtASize() {
        // A device that has not shown the tip yet (an earlier test's search page showed it).
        TingApplication.getInstance().getConfigService().putBoolean("tips_voice_search", false);
        View tip = openSearch().getView().findViewById(R.id.iv_voice_hint);
        float dp = tip.getResources().getDisplayMetrics().density;
        assertTrue("the tip shows at a size", await(() -> tip.isShown() && tip.getWidth() >= 12 * dp && tip.getHeight() >= 12 * dp));
    }

    /** J54: a typed keyword searched from the keyboard shows the result pages, which fail offline. */
    @Test
    public void keywordSearchShowsResultPagesWithNetworkError() {
        SearchFragment search = openSearch();
        EditText key = search.getView().findViewById(R.id.txt_key);
        key.setText("dinosaur");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(await(() -> child(search.getChildFragmentManager(), SearchResultManageFragment.class) != null));
        assertEquals(View.GONE, search.getView().findViewById(R.id.scroll_view).getVisibility());
        // The album page's own error: the track page's may show first when its answer comes first.
        SearchResultManageFragment results = child(search.getChildFragmentManager(), SearchResultManageFragment.class);
        assertTrue(await(() -> child(results.getChildFragmentManager(), SearchResultFragment.class) != null));
        assertEquals(string(R.string.tips_common_error),
                awaitError(child(results.getChildFragmentManager(), SearchResultFragment.class)));
    }

    /** Clearing the box after a search goes back to the index page, whose history lists the keyword. */
    @Test
    public void clearAfterSearchShowsKeywordInHistory() {
        SearchFragment search = openSearch();
        EditText key = search.getView().findViewById(R.id.txt_key);
        key.setText("dinosaur");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> child(search.getChildFragmentManager(), SearchResultManageFragment.class) != null);
        search.getView().findViewById(R.id.btn_clear).performClick();
        View history = search.getView().findViewById(R.id.search_history_view);
        assertTrue("history shows the keyword, shows " + texts(search.getView()),
                await(() -> search.getView().findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE
                        && texts(history).contains("dinosaur")));
        assertEquals("", key.getText().toString());
    }

    /** A series-album result holding an album is written out whole, as a Serializable extra is. */
    @Test
    public void seriesAlbumResultSerializes() throws Exception {
        HotSearchSeriesAlbum series = new HotSearchSeriesAlbum("", 0, "", "Series", java.util.Collections.singletonList(new SearchAlbum()));
        new java.io.ObjectOutputStream(new java.io.ByteArrayOutputStream()).writeObject(series);
    }
}

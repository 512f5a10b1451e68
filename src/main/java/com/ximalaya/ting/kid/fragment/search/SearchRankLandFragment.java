/*
 * Shows up to three hot-search rank lists side by side: album, picture book and knowledge, matched
 * by the type codes 1, 2 and 3. onViewCreated finds the three views, gives all of them one click
 * listener, then requests the hot searches from the selected child's user data service. A
 * successful result is posted to showRanks, which fills and reveals the view for each known type.
 * A click reports a trace event with the list's origin label, the album and its one-based
 * position, then opens the album through the parent fragment.
 */
package com.ximalaya.ting.kid.fragment.search;

import android.os.Bundle;
import android.view.View;

import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceParams;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.utils.DensityUtils;
import com.jaltalor.platform.utils.JaltalorLog;
import com.ximalaya.ting.kid.BaseAnalyticsFragment;
import com.ximalaya.ting.kid.adapter.search.SearchRankLandAdapter;
import com.ximalaya.ting.kid.domain.model.search.HotSearch;
import com.ximalaya.ting.kid.domain.model.search.HotSearches;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.domain.service.UserDataService;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.widget.SearchRankView;
import com.miroria.pad.tingkid.R;

import java.util.List;

public class SearchRankLandFragment extends BaseAnalyticsFragment {
    private UserDataService userDataService;
    private SearchRankView albumRankView;
    private SearchRankView pictureBookRankView;
    private SearchRankView knowledgeRankView;

    private TingService.Callback<List<HotSearches>> hotSearchesCallback = new TingService.Callback<List<HotSearches>>() {
        @Override
        public void onSuccess(List<HotSearches> result) {
            // postTask moves the update off the service callback before any view is touched.
            postTask(() -> applyRanks(result));
        }

        private void applyRanks(List<HotSearches> result) {
            showRanks(result);
        }

        @Override
        public void onError(Throwable t) {

        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * A null or empty result changes nothing. Unknown type codes are skipped. If a type appears
     * twice, the later group overwrites the earlier one in the same view.
     */
    private void showRanks(List<HotSearches> result) {
        if(DensityUtils.isEmpty(result)){
            return;
        }
        for(HotSearches hotSearches:result){
            switch (hotSearches.getType()){
                case 1:
                    // A view is made visible only when data of its type arrives; views without
                    // matching data keep the visibility set by the layout.
                    albumRankView.setVisibility(View.VISIBLE);
                    albumRankView.setRankData(hotSearches.getType(),hotSearches.getList(),R.drawable.icon_search_album_rank);
                    break;
                case 2:
                    pictureBookRankView.setVisibility(View.VISIBLE);
                    pictureBookRankView.setRankData(hotSearches.getType(),hotSearches.getList(),R.drawable.icon_search_picture_book_rank);
                    break;
                case 3:
                    knowledgeRankView.setVisibility(View.VISIBLE);
                    knowledgeRankView.setRankData(hotSearches.getType(),hotSearches.getList(),R.drawable.icon_search_knowledge_rank);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One listener serves all three views; the type argument tells which list was clicked.
     */
    private SearchRankLandAdapter.OnSearchRankItemClickListener rankItemClickListener=new SearchRankLandAdapter.OnSearchRankItemClickListener() {
        @Override
        public void onSearchRankItemClick(int type, HotSearch hotSearch, int position) {
            JaltalorLog.debug(logTag, "onSearchRankItemClick: position",position,type);
            TraceEventId event = TraceEventId.SEARCH_RANK;
            TraceParams params = new TraceParams();
            params.putString("origin",originOf(type));
            params.putString("title",hotSearch.getAlbumTitle());
            params.putLong("id",hotSearch.getAlbumId());
            // Positions are zero-based, and the report is one-based: the first row, position 0, is
            // sent as index 1.
            params.putInt("index",position+1);
            TraceReporter.report(event,null,params.toPairArray());
            // The parent fragment is cast to BaseFragment, so this fragment must be hosted inside
            // one.
            Navigator.openAlbumByType((BaseFragment) getParentFragment(), hotSearch.getAlbumType(), hotSearch.getAlbumId());
        }

        // Type 2 and type 3 get their own labels; type 1 and any other code fall through to the
        // album label.
        private String originOf(int type) {
            if(type==2){
                return "热搜绘本";
            }else if(type==3){
                return "热搜知识";
            }else{
                return "热搜专辑";
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userDataService = getAccountService().getUserDataService(getAccountService().getSelectedChild());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        albumRankView = findChild(R.id.search_album_rank);
        pictureBookRankView = findChild(R.id.search_picture_book_rank);
        knowledgeRankView = findChild(R.id.search_knowledge_rank);

        // The listeners are attached before the request starts, so the views can take clicks as
        // soon as data arrives.
        pictureBookRankView.setOnSearchRankItemClickListener(rankItemClickListener);
        knowledgeRankView.setOnSearchRankItemClickListener(rankItemClickListener);
        albumRankView.setOnSearchRankItemClickListener(rankItemClickListener);

        userDataService.getHotSearches(hotSearchesCallback);
    }

    @Override
    protected boolean shouldShowLoading() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_search_rank_land;
    }

    @Override
    protected boolean isDividerVisible() {
        return false;
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }
}

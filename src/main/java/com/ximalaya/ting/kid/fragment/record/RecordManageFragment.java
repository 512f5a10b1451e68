/*
 * Hosts a two-page pager: the record list (RecordUploadFragment2) at index 0 and the album list
 * (RecordAlbumFragment) at index 1, seeded from recordId, createTime and recordSetId. The fragment
 * registers as an upload listener for the life of its view. When the upload matching recordId and
 * createTime succeeds, it posts the track on EventBus and sends a refresh broadcast. Three seconds
 * later it runs a PlayTrackRunnable, whose callback comes back through onPlayInfoLoaded and may
 * share the track. shareTrack sends types 0 and 2 to the record share screen and other types to a
 * share popup.
 */
package com.ximalaya.ting.kid.fragment.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ximalaya.ting.android.shareservice.ShareContent;
import com.ximalaya.ting.android.shareservice.ShareContentBuilder;
import com.ximalaya.ting.android.shareservice.ShareProgressListener;
import com.ximalaya.ting.android.upload.callback.ItemListener;
import com.ximalaya.ting.android.upload.model.IToUploadObject;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.model.share.RecordShareInfo;
import com.ximalaya.ting.kid.domain.model.track.PlayInfo;
import com.ximalaya.ting.kid.domain.model.upload.FollowTrack;
import com.ximalaya.ting.kid.fragment.SlideTitleFragment;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.network.SchemaLoginTarget;
import com.ximalaya.ting.kid.service.ConfigService;
import com.ximalaya.ting.kid.service.upload.FollowTrackUploader;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.util.tabs.TabItem;
import com.ximalaya.ting.kid.util.tabs.TabPagerAdapter;
import com.ximalaya.ting.kid.ScreenUtils;
import com.ximalaya.ting.kid.widget.GlobalHintLayout;
import com.ximalaya.ting.kid.widget.popup.BasePopupWindow;
import com.ximalaya.ting.kid.widget.popup.SharePopupWindow;
import com.miroria.pad.tingkid.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RecordManageFragment extends SlideTitleFragment implements ItemListener, SchemaLoginTarget {
    public static final String ARG_RECORD_ID = "arg.recordId";
    public static final String ARG_CREATE_TIME = "arg.createTime";
    public static final String ARG_FROM_EDITOR_ALBUM = "arg:from_album_edit";

    /**
     * Config flag that stops the album guide once it is true; it is written when the album page is
     * selected, not when the guide is shown.
     */
    private static final String KEY_ALBUM_RECORD_GUIDE = "KEY_ALBUM_RECORD_GUIDE";
    private SharePopupWindow sharePopup;
    private RecordUploadFragment2 recordListFragment;
    /**
     * recordId and createTime name the upload this screen follows. They come from the arguments or
     * a new intent, and onItemSucceeded ignores everything while either is 0.
     */
    private long recordId;
    private long createTime;
    private RecordAlbumFragment albumFragment;
    private ViewPager viewPager;
    /**
     * Only prevents writing the config flag again within this instance; it does not control
     * whether the guide is shown.
     */
    private boolean guideShown = false;
    /**
     * Read only from the arguments in onViewCreated and handed to the record list; handleNewIntent
     * never updates it.
     */
    private long recordSetId;

    // child at index 1 of the second tab view in the tab strip
    private View getTabView(TabLayout tabLayout) {
        // The result is used both as the guide's anchor and as the view the hint leaves unblocked.
        ViewGroup parent = (ViewGroup) tabLayout.getChildAt(0);
        parent = (ViewGroup) parent.getChildAt(1);
        return parent.getChildAt(1);
    }

    /**
     * The title is the share_follow_info string formatted with the album title alone.
     */
    private String getShareText(Child child, FollowTrack track, String albumTitle) {
        return String.format(getString(R.string.share_follow_info), albumTitle);
    }

    private void trackShareCancel() {
        sendClickEvent(
                new Event.Item()
                        .setModule("record-share")
                        .setItem("cancel")
        );
    }

    private void showAlbumGuide(TabLayout tabLayout) {
        // While the flag is false, the guide appears on every view creation until the user selects
        // the album page.
        if (!ConfigService.getInstance().getBoolean(KEY_ALBUM_RECORD_GUIDE)) {
            ImageView imageView = (ImageView) LayoutInflater.from(activity)
                    .inflate(R.layout.view_record_album_guide, null);
            GlobalHintLayout.Builder builder = new GlobalHintLayout.Builder(activity);
            builder.setHintView(imageView);
            builder.setWidth(ScreenUtils.dpToPx(activity, 176.0f));
            builder.setHeight(ScreenUtils.dpToPx(activity, 60.0f));
            builder.setGravity(Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM);
            builder.setMarginPx(0, -5, 0, 9);
            builder.setAnchorView(getTabView(tabLayout));
            // The hint is attached to this fragment's root view, so it overlays only this screen.
            builder.setDecorView((ViewGroup) getView());

            builder.addUnblockedView(getTabView(tabLayout));

            GlobalHintLayout hintLayout = builder.build();
            hintLayout.showOnDecorView();
        }
    }

    private void loadPlayInfoDelayed(FollowTrack followTrack) {
        // Runs the play-info request 3000 ms later; its result arrives in onPlayInfoLoaded through
        // PlayInfoCallback.
        postTaskDelayed(new PlayTrackRunnable(this, followTrack), 3000);
    }

    private void setupSharePopup(SharePopupWindow popup, final FollowTrack track) {
        // Listeners are replaced on each call, so logged events carry the record id of the track
        // currently being shared.
        popup.setOnItemClickListener(new BasePopupWindow.OnItemClickListener() {
            @Override
            public void onClick(int button) {
                // Only the three share buttons log an event; any other id falls to default and
                // logs nothing.
                switch (button) {
                    case R.id.btn_share_wechat:
                        sendClickEvent(
                                new Event.Item()
                                        .setModule("record-share")
                                        .setItem("wechatFriend")
                                        .setItemId(track.getRecordId())
                        );
                        break;
                    case R.id.btn_share_moment:
                        sendClickEvent(
                                new Event.Item()
                                        .setModule("record-share")
                                        .setItem("wechatCircle")
                                        .setItemId(track.getRecordId())
                        );
                        break;
                    case R.id.btn_share_qq:
                        sendClickEvent(
                                new Event.Item()
                                        .setModule("record-share")
                                        .setItem("QQ")
                                        .setItemId(track.getRecordId())
                        );
                        break;
                    default:
                        break;
                }
            }
        });
        // Closing the popup without sharing logs the cancel event.
        popup.setOnCloseListener(() -> trackShareCancel());
    }

    private void showSharePopup(ShareContent shareContent, FollowTrack track) {
        // The popup is built once. Each call rebinds its click listeners to the current track and
        // swaps the share content.
        if (sharePopup == null) {
            sharePopup = new SharePopupWindow((BaseActivity) getActivity());
            // Set only when the popup is created; it maps share progress onto this fragment's
            // loading dialog.
            sharePopup.setShareInfo(new ShareProgressListener() {
                @Override
                public void showProgress() {
                    showLoadingDialog();
                }

                @Override
                public void hideProgress() {
                    dismissLoadingDialog();
                }
            });
        }
        setupSharePopup(sharePopup, track);
        sharePopup.setShareContent(shareContent);
        sharePopup.showAtBottom();
    }

    private void scheduleAlbumGuide(TabLayout tabLayout) {
        // The guide check runs 1000 ms after the tabs are attached in onViewCreated.
        postTaskDelayed(() -> showAlbumGuide(tabLayout) , 1000);
    }

    @Override
    protected boolean shouldShowLoading() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_record_manage;
    }

    @Override
    protected int getTitleRes() {
        return R.string.lbl_my_sounds;
    }

    @Override
    protected int getRightIconRes() {
        return R.drawable.ic_add_record;
    }

    @Override
    protected void onTitleRightClick() {
        Event.Item item = new Event.Item()
                .setModule("new_user")
                .setItem("albumList");
        sendClickEvent(item);
        Navigator.openReadingColumn(this);
    }

    @Override
    public int getPlayerGravity() {
        return 3;
    }

    public void showAlbumTab() {
        // Index 1 is the album page as ordered in onViewCreated. Called from handleNewIntent when
        // the intent's from-album flag is non-zero.
        viewPager.setCurrentItem(1);
        albumFragment.stopRefreshing();
    }

    public void showRecordTab() {
        // Does not change the current page; it only asks the record list to refresh its draft
        // hint.
        recordListFragment.updateDraftHint();
    }

    final void onPlayInfoLoaded(PlayInfo info, FollowTrack followTrack) {
        // The work is posted to the fragment's task queue rather than run inside the service
        // callback.
        postTask(new Runnable() {
            @Override
            public void run() {
                // Only a status of 2 triggers anything; any other status is ignored and no new
                // request is made.
                if (info.audioTransCodeStatus == 2) {
                    recordListFragment.reloadPages();
                    // Stores the fetched data source as the track's play path, then shares with
                    // type 0, which shareTrack routes to shareReading.
                    followTrack.setPlayPath(info.dataSource);
                    shareTrack(followTrack, 0);
                }
            }
        });
    }

    private void shareReading(FollowTrack followTrack, int shareType) {
        // The read set id wins unless it is 0; e.g. readSetId 0 and setId 42 give 42. Missing
        // score info gives a score of 0.
        long setId = followTrack.getReadSetId() == 0
                ? followTrack.getSetId() : followTrack.getReadSetId();
        long recordId = followTrack.getRecordId();
        int sourceType = followTrack.getReadType();
        int score = followTrack.getScoreInfo() == null ? 0 : followTrack.getScoreInfo().getOverall();
        String sourcePage;
        // Type 2 marks the source page as the score list, and any other type as the reading
        // record.
        if (shareType == 2) {
            sourcePage = "reading_list_score";
        } else {
            sourcePage = "reading_record";
        }
        // Opens the record share screen instead of the popup.
        Navigator.shareRecord(this, new RecordShareInfo(setId, recordId, sourcePage, sourceType, score, 0L), false);
    }

    @Override
    public Event.Page getCurPage2() {
        Event.Page page = new Event.Page().setPage("me-record");
        Child selectedChild = getAccountService().getSelectedChild();
        if (selectedChild == null) {
            return page;
        }
        // The page id is the child id plus "-record", e.g. child 15 gives "15-record"; with no
        // selected child the page carries no id.
        page.setPageId(String.valueOf(selectedChild.getId()) + "-record");
        return page;
    }

    public void shareTrack(FollowTrack followTrack, int shareType) {
        // Returns silently when the fragment is detached, since the steps below need a context for
        // strings and the popup.
        if (getContext() == null) {
            return;
        }
        if (shareType == 0 || shareType == 2) {
            shareReading(followTrack, shareType);
            return;
        }
        Child selectedChild = getAccountService().getSelectedChild();

        // Uses the same set-id rule as shareReading: readSetId unless it is 0.
        long setId = followTrack.getReadSetId() == 0 ? followTrack.getSetId() : followTrack.getReadSetId();
        String shareUrl = getContentService().getShareUrl(
                new ResId(7, followTrack.getRecordId(), setId));

        // Without a cover path no popup is shown and the call has no effect.
        if (followTrack.getCoverPath() != null) {
            ShareContentBuilder.Builder builder = ShareContentBuilder.create();
            builder.setUrl(shareUrl);
            builder.setAudioUrl(followTrack.getPlayPath());
            builder.setImageUrl(followTrack.getCoverPath());
            builder.setTitle(getShareText(selectedChild, followTrack, followTrack.getTitle()));
            builder.setDescription(getString(R.string.share_readings_desc));
            builder.setSource("reading_list");
            showSharePopup(builder.build(), followTrack);
        }
    }

    @Override
    public boolean handleNewIntent(Intent intent) {
        // Extras overwrite recordId and createTime, which changes which upload onItemSucceeded
        // reacts to. Without extras both keep their old values and the record tab is shown.
        int fromEditorAlbum = 0;
        if (intent.getExtras() != null) {
            recordId = intent.getExtras().getLong(ARG_RECORD_ID);
            createTime = intent.getExtras().getLong(ARG_CREATE_TIME);
            fromEditorAlbum = intent.getExtras().getInt(ARG_FROM_EDITOR_ALBUM, 0);
        }

        if (fromEditorAlbum == 0) {
            showRecordTab();
        } else {
            showAlbumTab();
        }

        return super.handleNewIntent(intent);
    }

    @Override
    public boolean onBackPressed() {
        // Super is always called first and its result is not used. The press counts as handled
        // only when ReadRecordFragment is restarted below.
        super.onBackPressed();

        if (getPreviousFragment() instanceof ReadRecordFragment) {
            Intent intent = new Intent(activity, ReadRecordFragment.class);
            // CLEAR_TOP together with the pop-back extra returns to the existing
            // ReadRecordFragment.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(BaseFragment.EXTRA_POP_BACK, true);
            startFragment(intent);
            return true;
        }

        return false;
    }

    @Override
    public void onItemStatus(IToUploadObject object, int status) {

    }

    @Override
    public void onItemError(IToUploadObject object, String msg) {

    }

    @Override
    public void onDestroyView() {
        // Paired with addListener in onViewCreated, so the uploader stops calling back once this
        // view is gone.
        FollowTrackUploader.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onResumeView() {
        super.onResumeView();

        // Marks the current page's fragment visible again on resume. The null checks cover a
        // resume before onViewCreated has set the adapter.
        if (viewPager != null && viewPager.getAdapter() != null) {
            TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
            adapter.getItem(viewPager.getCurrentItem()).setUserVisibleHint(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setGestureEnabled(false);
        viewPager = view.findViewById(R.id.view_pager);
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);

        if (getArguments() != null) {
            // recordSetId is read under a literal key and defaults to 0 when absent.
            recordId = getArguments().getLong(ARG_RECORD_ID);
            recordSetId = getArguments().getLong("arg.recordSetId", 0L);
            createTime = getArguments().getLong(ARG_CREATE_TIME);
        }
        List<TabItem> tabs = new ArrayList<>();
        // The tab order matters: showAlbumTab and onPageSelected both treat index 1 as the album
        // page.
        recordListFragment = RecordUploadFragment2.newInstance(recordId, createTime, recordSetId);
        tabs.add(new TabItem(getString(R.string.upload_title_record), recordListFragment));

        albumFragment = new RecordAlbumFragment();
        tabs.add(new TabItem(getString(R.string.lbl_album_name), albumFragment));

        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), tabs));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // The first selection of the album page stores the config flag, which ends the
                // guide for later views.
                if (i == 1 && !guideShown) {
                    guideShown = true;
                    ConfigService.getInstance().putBoolean(KEY_ALBUM_RECORD_GUIDE, true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Tab titles come from the TabItems given to the adapter.
        tabLayout.setupWithViewPager(viewPager);
        scheduleAlbumGuide(tabLayout);
        FollowTrackUploader.getInstance().addListener(this);
    }

    @Override
    public void onItemSucceeded(IToUploadObject object) {
        // The handler acts only on the followed upload. Both ids must be non-zero, the object must
        // be a FollowTrack, and its create time and set record id must equal createTime and
        // recordId. E.g. recordId 5 with createTime 1000 ignores a track whose set record id is 6.
        if (recordId == 0 || createTime == 0) {
            return;
        }
        if (object == null) {
            return;
        }

        if (!(object instanceof FollowTrack)) {
            return;
        }

        FollowTrack track = (FollowTrack) object;
        if (createTime != track.getCreateTime() || recordId != track.getSetRecordId()) {
            return;
        }

        // Posts the track to the default EventBus, then sends a local broadcast with the home
        // refresh action.
        EventBus.getDefault().post(track);

        Intent intent = new Intent("com.ximalaya.tind.kid.home_data_refresh_action");
        LocalBroadcastManager.getInstance(TingApplication.getAppContext()).sendBroadcast(intent);

        // The delayed load is itself posted, so the 3000 ms delay starts when this task runs, not
        // inside the uploader callback.
        postTask(new Runnable() {
            @Override
            public void run() {
                loadPlayInfoDelayed(track);
            }
        });
    }
}

/*
 * Runs a spoken-evaluation screen for one group of sentences, taken as the first group passed in
 * the launching intent. The screen shows the sentences in a horizontal paging carousel, with a
 * pointer strip and a page helper kept in step with it. Evaluation work goes to an
 * EvaluatePresenter, which sends updated sentences, the scroll lock and the submitting flag back
 * through the EvaluateView callbacks. Sharing either opens ShareActivity with the group as JSON,
 * or, on a SystemShareEvent from EventBus, saves a QR-code image and offers it to the system
 * chooser. If the screen closes without a share having started and the user is logged in, the play
 * info is posted as an upload event.
 */
package com.velvalix.frame.diandu.evaluate;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.velvalix.frame.analytics.event.Analytics;
import com.velvalix.frame.common.log.Logger;
import com.velvalix.frame.diandu.R;
import com.velvalix.frame.diandu.adapter.PointerAdapter;
import com.velvalix.frame.diandu.adapter.SentenceAdapterHD;
import com.velvalix.frame.diandu.activity.BaseActivity;
import com.velvalix.frame.diandu.activity.ShareActivity;
import com.velvalix.frame.diandu.bean.EvaluateGroup;
import com.velvalix.frame.diandu.bean.EvaluateSentence;
import com.velvalix.frame.diandu.config.AppConfig;
import com.velvalix.frame.diandu.http.HttpClients;
import com.velvalix.frame.diandu.event.SystemShareEvent;
import com.velvalix.frame.diandu.event.UploadEvaluateDataEvent;
import com.velvalix.frame.diandu.utils.BitmapUtil;
import com.velvalix.frame.diandu.utils.EvaluateUtil;
import com.velvalix.frame.diandu.utils.NetworkUtils;
import com.velvalix.frame.diandu.view.PageHelper;
import com.velvalix.frame.diandu.view.SpacingDecoration;
import com.velvalix.frame.diandu.view.ToastUtils;
import com.velvalix.frame.diandu.view.discretescrollview.DSVOrientation;
import com.velvalix.frame.diandu.view.discretescrollview.DSVTransformer;
import com.velvalix.frame.diandu.view.discretescrollview.DiscreteScrollView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class EvaluateActivityHD extends BaseActivity implements EvaluateView {

    /**
     * Set once a share to ShareActivity begins; it stops onDestroy from posting the upload event.
     */
    private boolean shareStarted;
    /**
     * First entry of groups; it stays null when onCreate finishes early, and onDestroy checks for
     * that.
     */
    private EvaluateGroup group;
    private ArrayList<EvaluateGroup> groups;

    ImageView titleIcon;
    private RelativeLayout backLayout;
    private RecyclerView pointerList;
    private SpacingDecoration spacingDecoration;
    /**
     * Written by the presenter through setSubmitting; only stored here.
     */
    boolean submitting;
    String tag = "EvaluateActivityHD";
    PageHelper pageHelper;

    private String bookInfo;
    private String chapterName;
    private String chapterId;

    DiscreteScrollView sentenceView;
    PointerAdapter pointerAdapter;
    private SentenceAdapterHD sentenceAdapter;
    ImageView shareIcon;
    private int pageIndex;

    /**
     * List shared by reference with group, pageHelper and both adapters until updateSentences
     * swaps in a new list.
     */
    List<EvaluateSentence> sentences;

    private void startEvaluation() {
        // Evaluates the sentence at currentPosition in the shared list.
        presenter.startEvaluate(sentences, currentPosition);
    }

    EvaluatePresenter presenter;
    View dividerLine;

    /**
     * Index of the sentence in focus; startEvaluation and the pointer strip both read it.
     */
    int currentPosition = 0;


    /**
     * Needs sentences and presenter set, so onCreate calls it after both exist.
     * presenter.initSentences then starts from index 0.
     */
    private void initDiscreteScroll() {
        sentenceAdapter = new SentenceAdapterHD(sentences,this);
        sentenceView.setOrientation(DSVOrientation.HORIZONTAL);
        sentenceView.setAdapter(sentenceAdapter);
        spacingDecoration =  new SpacingDecoration(NetworkUtils.getItemSpacing(this));
        sentenceView.addItemDecoration(spacingDecoration);
        sentenceView.setSlideOnFling(false);
        sentenceView.setNestedScrollingEnabled(false);
        DSVTransformer.Builder transformerBuilder = new DSVTransformer.Builder();
        transformerBuilder.setMinScale(0.9f);
        sentenceView.setItemTransformer(transformerBuilder.build());
        sentenceView.setSlideOnFlingThreshold(100);
        sentenceView.setItemTransitionTimeMillis(100);
        // A zero change duration stops a changed item from cross-fading each time updateSentences
        // refreshes it.
        sentenceView.getItemAnimator().setChangeDuration(0L);
        sentenceAdapter.setSentenceClickListener(new SentenceClickListener(this));
        sentenceView.addScrollListener(new DiscreteScrollListener(this));
        presenter.initSentences(sentences, 0);
    }

    private void initPointerList() {
        pointerAdapter = new PointerAdapter(this, sentences);
        pointerList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        pointerList.setAdapter(pointerAdapter);

    }

    private void initPageHelper() {
        pageHelper.setPageChangeListener(new PageChangeListener(this));
    }

    /**
     * With RECORD_AUDIO already granted, evaluation starts at once. Otherwise only the request is
     * made; the result arrives in onRequestPermissionsResult under the same request code, and no
     * evaluation starts there.
     */
    final void checkRecordPermission() {
        int checkRecordPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

        if (checkRecordPermission == PackageManager.PERMISSION_GRANTED) {//有录音权限
            startEvaluation();

        } else {
            Logger.debug(tag, "获取录音权限");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 0x2711);
        }
    }

    /**
     * Needs a login token and a network to do anything; with no network it returns without a
     * message.
     */
    final void shareEvaluation() {
        if(TextUtils.isEmpty(AppConfig.userToken)){
            ToastUtils.makeText(this,"登入后才能分享",Toast.LENGTH_SHORT).show();
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(this)) {
            return;
        }
        // If any sentence is still unevaluated, the user only gets a toast and an analytics event.
        if(EvaluateUtil.isAllEvaluated(sentences)){
            // Set before the try, so a failure to start ShareActivity still stops the upload in
            // onDestroy.
            shareStarted = true;
            try {

                Analytics.onEvent("dd010041", "", "", group.getG_id());
                // Puts the current list back on the group, so the JSON and play info carry the
                // latest scores.
                group.setSentences(sentences);
                // The total comes from the last list entry, which onCreate fills with the extra
                // entry built with true.
                int totalScore = sentences.get(sentences.size()-1).getTotalScore();
                String str = bookInfo + group.getName()+" 得分"+totalScore+"分";
                String json = new Gson().toJson(group);
                String playInfo = EvaluateUtil.buildPlayInfo(group);
                Intent intent = new Intent(EvaluateActivityHD.this, ShareActivity.class);
                intent.putExtra("sentence",json);
                intent.putExtra("playInfo", playInfo);
                intent.putExtra("str",str);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else{
            ToastUtils.makeText(this,"请评测完再分享").show();
            Analytics.onEvent("dd010040", "", "", "g_id:"+group.getG_id());
        }
    }

    @Override
    public void setPresenter(EvaluatePresenter presenter) {
        // A null presenter is ignored, so the one made in onCreate stays.
        if (presenter != null) {
            this.presenter = presenter;
        }
    }

    /**
     * Only the item at pos is redrawn in the carousel, while the pointer strip is fully redrawn
     * and marks currentPosition, not pos.
     */
    @Override
    public void updateSentences(List<EvaluateSentence> sentences, int pos) {
        this.sentences = sentences;
        sentenceAdapter.setData(this.sentences);
        sentenceAdapter.notifyItemChanged(pos);

        pointerAdapter.updateSentences(this.sentences, currentPosition);
        pointerAdapter.notifyDataSetChanged();

        pageHelper.setSentences(this.sentences);

    }

    @Override
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
        sentenceView.setCanScroll(this.canScroll);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setSubmitting(boolean submitting) {
        this.submitting = submitting;
    }

    /**
     * Mirrors the lock last sent to sentenceView by setCanScroll.
     */
    boolean canScroll = true;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Page layout and carousel items are rebuilt here instead of recreating the activity.
        pageHelper.refresh();
        sentenceAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the intent data is checked, so an early finish still pairs it with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        initStatusBar();

        setContentView(R.layout.activity_evaluate_hd);
        // Made before the data check, because onDestroy calls presenter.destroy even after an
        // early finish.
        presenter = new EvaluatePresenterImpl(this);
        pageIndex = getIntent().getIntExtra("page",0);
        chapterId = getIntent().getStringExtra("chapter_id");
        chapterName = getIntent().getStringExtra("chapter_name");
        bookInfo = getIntent().getStringExtra("book_info");
        groups = (ArrayList<EvaluateGroup>) getIntent().getSerializableExtra("groups");
        // Continues only if the first group has at least one sentence; a null or empty list, or a
        // first group with none, shows a toast and closes the screen.
        if (groups != null && groups.size() != 0 && groups.get(0).getSentences() != null && groups.get(0).getSentences().size() != 0) {
            group = groups.get(0);
            sentences = group.getSentences();
        }else{
            ToastUtils.makeText(this,"测评信息异常！").show();
            finish();
            return;
        }

        pageHelper = new PageHelper(this, sentences);

        titleIcon = findViewById(R.id.iv_title_icon);
        backLayout = findViewById(R.id.rl_back);
        pointerList = findViewById(R.id.rclv_pointer);
        sentenceView = findViewById(R.id.dcv_main_item);
        shareIcon = findViewById(R.id.iv_share);
        dividerLine = findViewById(R.id.v_line);

        titleIcon.setVisibility(View.VISIBLE);

        backLayout.setOnClickListener(new BackClickListener(this));
        titleIcon.setOnClickListener(new TitleIconClickListener(this));
        shareIcon.setOnClickListener(new ShareClickListener(this));

        // Adds one more entry built with true after the real sentences, before any view gets the
        // list, so every view counts it as an item.
        sentences.add(new EvaluateSentence(true));
        initPageHelper();
        initPointerList();
        initDiscreteScroll();

        presenter.start();

    }

    /**
     * Presenter and EventBus are released first. The upload only uses group, sentences and the
     * token, so it can run after super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        presenter.destroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Skipped when a share started, when no group was loaded, or when there is no login token.
        if (!shareStarted && group != null && !TextUtils.isEmpty(AppConfig.userToken)) {
            group.setSentences(sentences);
            String playInfo = EvaluateUtil.buildPlayInfo(group);
            UploadEvaluateDataEvent event = new UploadEvaluateDataEvent();
            event.setEvaluateData(playInfo);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the RECORD_AUDIO request made by checkRecordPermission is handled here.
        if (requestCode != 0x2711) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            // An empty result means the request was interrupted, so nothing is shown.
            if (grantResults.length == 0) {
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.debug(tag, "获取录音权限成功");
            } else {
                Logger.debug(tag, "获取录音权限失败");

                // false after a denial means the system will no longer show the prompt, so the
                // dialog sends the user to settings instead.
                boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO);
                if (!showRequestPermission) {
                    new AlertDialog.Builder(EvaluateActivityHD.this).setMessage("获取录音权限失败,将导致部分功能无法正常使用，需要到设置页面手动授权").setPositiveButton("去授权", new GoSettingsListener(this)).setNegativeButton("取消", new CancelListener(this)).setOnCancelListener(new CancelDialogListener(this)).show();
                }
                // Shown on every denial, whether or not the dialog appeared.
                ToastUtils.makeText(getApplicationContext(), "请打开录音权限", Toast.LENGTH_SHORT).show();
            }
        }
    }



    /**
     * Called by EventBus for each SystemShareEvent while the activity is registered.
     */
    @Subscribe
    public  void  share(SystemShareEvent event){
        String shareUrl = HttpClients.getShareUrl(group.getG_id());
        Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_back);
        // The QR code encodes the share URL for this group's id and is merged onto the background
        // image.
        Bitmap qrBitmap = BitmapUtil.createQrCode(shareUrl, 666);

        Bitmap drawBitmap = BitmapUtil.mergeBitmap(bgBitmap, qrBitmap);
        String url =  MediaStore.Images.Media.insertImage(getContentResolver(),drawBitmap,null,null);
        // insertImage returns null when the image could not be saved, and then no share is
        // offered.
        if (url == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent =new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // NEW_TASK lets the chosen app open in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM,uri);
        startActivity(Intent.createChooser(intent,"分享"));
    }


}

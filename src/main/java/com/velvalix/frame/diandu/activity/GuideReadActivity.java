/*
 * Shows a guide screen before an evaluation and forwards the chosen group to EvaluateActivity.
 * onCreate picks the group (the groupsBean extra, else the first entry of groups), starts
 * loadData, and binds the start and back buttons. loadData sends a use-permission request whose
 * GuideReadLoadCallback receives this activity. onClick starts the evaluation only once ready is
 * true.
 */
package com.velvalix.frame.diandu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.velvalix.frame.analytics.event.Analytics;
import com.velvalix.frame.diandu.R;
import com.velvalix.frame.diandu.api.ApiService;
import com.velvalix.frame.diandu.bean.EvaluateGroup;
import com.velvalix.frame.diandu.http.HttpClients;

import java.util.ArrayList;

/**
 * 引导页
 *
 */
public class GuideReadActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView menuBackView;
    private Button startReadButton;
    private ArrayList<EvaluateGroup> groups;
    private String bookId;
    private int page;
    private String bookInfo;
    private String chapterId;
    private String chapterName;
    private int currentPage;
    private EvaluateGroup group;
    /**
     * Starts false, and start_read clicks are ignored until it is true; this class only reads it.
     */
    boolean ready;
    /**
     * Forwarded to EvaluateActivity as isCanSharePermission; its initial value is "0".
     */
    String canSharePermission = "0";

    private void initViews(){
    startReadButton = findViewById(R.id.start_read);
    menuBackView = findViewById(R.id.iv_menu_back);
    }

    private void bindListeners() {
        startReadButton.setOnClickListener(this);
        menuBackView.setOnClickListener(this);
    }

    public void loadData(){
        retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder();
        builder.client(HttpClients.getClient());
        // Retrofit requires a base URL that ends in a slash, hence the appended "/".
        builder.baseUrl(com.velvalix.frame.diandu.data.HttpClients.getBaseUrl() + "/");
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        // AppConfig.isCenter picks which permission endpoint is called with the same appKey.
        // enqueue makes the call asynchronous, so the callback runs after onCreate has finished.
        ApiService apiService = builder.build().create(ApiService.class);
        (com.velvalix.frame.diandu.config.AppConfig.isCenter ? apiService.getCenterUsePermission(com.velvalix.frame.diandu.config.AppConfig.appKey)
                : apiService.getUsePermission(com.velvalix.frame.diandu.config.AppConfig.appKey)).enqueue(new GuideReadLoadCallback(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start_read) {
            // 开始评测
            if(!ready){
                return;
            }
            Analytics.onEvent("dd010035", group.getG_id());
            // finish() does not stop this method: the intent below is still built and started, and
            // this guide screen leaves the back stack.
            finish();
            Intent intent = new Intent(GuideReadActivity.this
                    ,EvaluateActivity.class);
            intent.putExtra("currentPage", currentPage);
            intent.putExtra("chapter_id",chapterId);
            intent.putExtra("chapter_name",chapterName);
            intent.putExtra("book_ID",bookId);
            intent.putExtra("groupsBean",group);
            intent.putExtra("book_info",bookInfo);
            // The evaluation always opens at index 0 of the chosen group.
            intent.putExtra("index",0);
            intent.putExtra("page",page);
            intent.putExtra("isCanSharePermission",canSharePermission);
            startActivity(intent);
        } else if (id == R.id.iv_menu_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_cepin_about);
        Intent intent = getIntent();
        currentPage = intent.getIntExtra("currentPage",0);
        page = intent.getIntExtra("page",0);
        chapterId = intent.getStringExtra("chapter_id");
        chapterName = intent.getStringExtra("chapter_name");
        bookId = intent.getStringExtra("book_ID");
        bookInfo = intent.getStringExtra("book_info");
        group = (EvaluateGroup) intent.getSerializableExtra("groupsBean");
        if (group == null) {
            groups = (ArrayList<EvaluateGroup>) intent.getSerializableExtra("groups");
            if (groups != null && groups.size() != 0) {
                group = groups.get(0);
            }
        }
        // finish() only schedules closing, so loadData and the view setup below still run when no
        // group was found.
        if (group == null) {
            finish();
        }
        loadData();
        // initViews must come before bindListeners, which would otherwise call setOnClickListener
        // on null views.
        initViews();
        bindListeners();
    }
}

/*
 * Lists the evaluation groups passed in the launching Intent and sizes a fixed item container to
 * the shape of the screen. onCreate reads the extras, wires a vertical RecyclerView to an
 * EvaluateGroupAdapter over the groups extra, then calls adjustItemLayout. It hands this activity
 * to the item and back listeners.
 */
package com.velvalix.frame.diandu.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvalix.frame.diandu.R;
import com.velvalix.frame.diandu.adapter.EvaluateGroupAdapter;
import com.velvalix.frame.diandu.bean.EvaluateGroup;
import com.velvalix.frame.diandu.view.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class EvaluateGroupActivity extends BaseActivity{

    List<EvaluateGroup> groupList;

    int currentPage;
    private int page;
    String chapterId;
    private String bookId;
    String bookInfo;
    private RelativeLayout itemLayout;
    private RelativeLayout backLayout;
    ArrayList<EvaluateGroup> groups;
    private EvaluateGroupAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Sizes rl_item from the screen. Landscape gives a square with side height*580/820, so
     * 1920x1080 yields 763x763. Portrait gives width*400/620 and a height of 5/4 of that width, so
     * 1080x1920 yields 696 wide and 870 tall. Multiplying before dividing keeps integer precision.
     */
    private void adjustItemLayout(){
        if(itemLayout == null){
            return;
        }
        int widthPixels = ScreenUtils.getScreenWidth(this);
        int heightPixels = ScreenUtils.getScreenHeight(this);
        ViewGroup.LayoutParams layoutParams = itemLayout.getLayoutParams();
        // Equal width and height count as portrait.
        if(widthPixels > heightPixels) {
            layoutParams.height = layoutParams.width = heightPixels * 580 / 820;
        }else{
            layoutParams.width =  widthPixels * 400 / 620;
            layoutParams.height =  layoutParams.width * 5 / 4;
        }
        itemLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        setContentView(R.layout.activity_evaluate_group);
        recyclerView = findViewById(R.id.rclv_groups);
        itemLayout = findViewById(R.id.rl_item);
        backLayout = findViewById(R.id.rl_back);
        // groupList starts empty; the adapter below is built from groups, not from this list.
        groupList= new ArrayList<EvaluateGroup>();
        Intent intent = getIntent();
        currentPage = intent.getIntExtra("currentPage",0);
        page = intent.getIntExtra("page",0);
        chapterId = intent.getStringExtra("chapter_id");
        bookId = intent.getStringExtra("book_ID");
        bookInfo = intent.getStringExtra("book_info");
        // Unchecked cast; a missing extra leaves groups null.
        groups = (ArrayList<EvaluateGroup>) intent.getSerializableExtra("groups");

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Runs after findViewById so itemLayout is already looked up; without an rl_item view the
        // method returns early.
        adjustItemLayout();
        adapter = new EvaluateGroupAdapter(groups, getApplicationContext());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new EvaluateGroupItemListener(this));
        backLayout.setOnClickListener(new EvaluateGroupBackListener(this));
    }
}

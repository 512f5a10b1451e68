/*
 * Shows the evaluation groups passed in the launching Intent as a vertical list and closes when
 * the back image is tapped. onCreate copies the paging, chapter, book and group extras into
 * fields, builds a ChooseGroupAdapter over the group list and attaches a ChooseGroupItemListener
 * that is given this activity. onClick reacts only to the back view.
 */
package com.velvalix.frame.diandu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvalix.frame.diandu.R;
import com.velvalix.frame.diandu.adapter.ChooseGroupAdapter;
import com.velvalix.frame.diandu.bean.EvaluateGroup;

import java.util.ArrayList;

public class ChooseGroupActivity extends Activity implements View.OnClickListener {

    private RecyclerView recyclerView;
    int currentPage;
    int page;
    String chapterId;
    String bookId;
    String bookInfo;
    ArrayList<EvaluateGroup> groups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_group);
        Intent intent = getIntent();
        currentPage = intent.getIntExtra("currentPage",0);
        page = intent.getIntExtra("page",0);
        chapterId = intent.getStringExtra("chapter_id");
        bookId = intent.getStringExtra("book_ID");
        bookInfo = intent.getStringExtra("book_info");
        // Unchecked cast: whatever was put under "groups" must be an ArrayList of EvaluateGroup,
        // or this line throws ClassCastException. A missing extra leaves groups null, and it is
        // passed to the adapter as null.
        groups = (ArrayList<EvaluateGroup>) intent.getSerializableExtra("groups");

        recyclerView = findViewById(R.id.recy_choose_group);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        ChooseGroupAdapter adapter = new ChooseGroupAdapter(groups, getApplicationContext());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ChooseGroupItemListener(this));
        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back){
            finish();
        }
    }
}

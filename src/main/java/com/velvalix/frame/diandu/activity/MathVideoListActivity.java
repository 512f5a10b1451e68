/*
 * Shows a titled vertical list of Knowledges items. Callers use start to pack the list, a title
 * and a mode into an Intent. onCreate unpacks them, feeds the list and mode to a MathVideoAdapter,
 * and hands this activity to the item and back listeners.
 */
package com.velvalix.frame.diandu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvalix.frame.diandu.R;
import com.velvalix.frame.diandu.adapter.MathVideoAdapter;
import com.velvalix.frame.diandu.bean.Knowledges;

import java.io.Serializable;
import java.util.List;

import lib.reader.core.util.text.StringUtils;

public class MathVideoListActivity extends BaseActivity {

    private ImageView backView;
    private RecyclerView recyclerView;
    List<Knowledges> knowledgesList;
    private String title;
    private TextView titleView;
    int mode;

    public static void start(Context context, List<Knowledges> list, String title, int mode){
        Intent intent = new Intent(context,MathVideoListActivity.class);
        // The cast compiles for any List, but the Intent can carry it only if the runtime list
        // object is Serializable, such as an ArrayList.
        intent.putExtra("knowledgesList",(Serializable)list);
        intent.putExtra("mode",mode);
        intent.putExtra("title",title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        knowledgesList = (List<Knowledges>) getIntent().getSerializableExtra("knowledgesList");
        title = getIntent().getStringExtra("title");
        // Mode defaults to 0 when the caller sent none.
        mode = getIntent().getIntExtra("mode",0);
        setContentView(R.layout.activity_math_videos);
        backView = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_videos_title);
        recyclerView = findViewById(R.id.rclv_math_videos);
        // A null or empty title keeps the text set in the layout.
        if(!StringUtils.isEmpty(title)){
            titleView.setText(title);
        }
        LinearLayoutManager manager = new LinearLayoutManager(this,RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(manager);
        MathVideoAdapter adapter = new MathVideoAdapter(this,mode);
        // Data is set before the adapter is attached to the RecyclerView.
        adapter.setData(knowledgesList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MathVideoItemListener(this));
        backView.setOnClickListener(new MathVideoBackListener(this));
    }
}

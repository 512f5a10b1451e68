/*
 * Runs a voice test on one document page. It asks for microphone permission, collects annotations
 * of the page into a PlayData, and drives a VoiceTestRecorder over them, with a VoiceTestAdapter
 * backing the list. The recorder follows the activity lifecycle: it is prepared in onCreate,
 * paused and resumed with the activity, and released in onDestroy. Recording events go to a
 * VoiceTestRecorderListener that holds this activity.
 */
package com.velvalix.frame.diandu.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.foxit.sdk.pdf.annots.Annot;
import com.velvalix.frame.common.log.Logger;
import com.velvalix.frame.diandu.R;
import com.velvalix.frame.diandu.adapter.VoiceTestAdapter;
import com.velvalix.frame.diandu.bean.PlayData;
import com.velvalix.frame.diandu.bean.PlayMode;
import com.velvalix.frame.diandu.bean.VoiceTestResult;
import com.velvalix.frame.diandu.listener.VoiceTestRecordListener;
import com.velvalix.frame.diandu.record.VoiceTestRecorder;
import com.velvalix.frame.diandu.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import lib.reader.core.document.DocumentManager;

public class ReadVoiceTestActivity extends BaseActivity {

    private RecyclerView recyclerView;

    private VoiceTestRecorder recorder;

    VoiceTestAdapter adapter;

    /**
     * 所有数据
     */
    List<VoiceTestResult> voiceTestResults = new ArrayList<>();

    private PlayData playData;

    private int currentNum;

    /**
     * Built during field initialization, before onCreate, and handed to the recorder once it is
     * prepared.
     */
    private VoiceTestRecordListener recordListener = new VoiceTestRecorderListener(this);

    private void requestRecordPermission(){
        int hasPermission  = androidx.core.content.ContextCompat.checkSelfPermission(this
                , Manifest.permission.RECORD_AUDIO);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            Logger.i("ReadVoiceTestActivity","获取录音权限");
            // Request code 10001 is the one onRequestPermissionsResult checks; nothing is
            // requested when permission is already granted.
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.RECORD_AUDIO},10001);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_test);
        recyclerView = findViewById(R.id.rclv_voice_test);
        requestRecordPermission();
        // Page index used to fetch the annotations; it is 5 when the caller sent none.
        currentNum = getIntent().getIntExtra("currentNum",5);

        playData = new PlayData(PlayMode.NORMAL);
        // A page without annotations adds nothing. With exactly one
        // annotation, the same one is added twice.
        List<Annot> annots = DocumentManager.getInstance().getDocument().getAnnots(currentNum);
        if (!annots.isEmpty()) {
            playData.addResData(annots.get(0));
            playData.addResData(annots.get(annots.size() - 1));
        }

        // The recorder is given playData only after it has been filled.
        recorder = new VoiceTestRecorder(this,playData);

        recorder.prepare();
        recorder.setListener(recordListener);

        // The adapter starts with no data and is given none here.
        adapter = new VoiceTestAdapter(this);
        LinearLayoutManager manager = new LinearLayoutManager(this,RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the recorder prepared in onCreate; onPause and onResume pause and resume it in
        // step with the activity.
        recorder.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        recorder.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 10001) {
            // An empty grantResults means the request was interrupted, and it counts as a denial
            // here.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.i("ReadVoiceTestActivity","获取录音权限成功");
            } else {
                Logger.i("ReadVoiceTestActivity","获取录音权限失败");
                // After a denial this returns false when the user chose not to be asked again, so
                // the dialog sends them to the system settings instead of asking again.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.RECORD_AUDIO)) {
                    new AlertDialog.Builder(this)
                            .setMessage("获取录音权限失败,将导致部分功能无法正常使用，需要到设置页面手动授权")
                            .setPositiveButton("去授权", new PermissionPositiveListener(this))
                            .setNegativeButton("取消", new PermissionNegativeListener(this))
                            .setOnCancelListener(new PermissionCancelListener(this))
                            .show();
                }
                // The toast is shown on every denial, with or without the dialog.
                ToastUtils.makeText(getApplicationContext(),"请打开录音权限",Toast.LENGTH_SHORT).show();

            }
        } else {
            // Other request codes go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        recorder.resume();
    }
}

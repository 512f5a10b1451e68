/*
 * Saves finished play records and drains the pending ones to the server six at a time.
 * saveAndUpload inserts a record and calls triggerUpload, which starts the chain unless a batch is
 * in flight. Each successful batch is deleted by its _id range and the next batch is queried at
 * once, until the query comes back empty. A failed batch is retried while the network is up and
 * dropped after its fourth failed attempt.
 */
package com.ximalaya.ting.kid.service.play.record;

import android.content.Context;

import com.jaltalor.platform.utils.DensityUtils;
import com.jaltalor.platform.utils.JaltalorLog;
import com.ximalaya.ting.kid.service.play.record.bean.StoredPlayRecord;

import java.util.Arrays;
import java.util.List;

public class UploadRecordsManager {
    /**
     * Receives one flag per attempt; uploadBatch passes a single flag.
     */
    private interface Callback{
        void onFinish(boolean[] result);
    }
    private static UploadRecordsManager instance;

    private final PlayRecordStore recordStore;

    private final Context context;

    /**
     * True from the start of a batch until its callback runs, and read by triggerUpload to refuse
     * a second chain.
     */
    private boolean uploading = false;

    private UploadRecordsManager(Context context){
        this.context = context;
        recordStore = PlayRecordStore.getInstance(context.getApplicationContext());
    }

    public static UploadRecordsManager getInstance(Context context){
        if(instance == null){
            instance = new UploadRecordsManager(context);
        }
        return instance;
    }

    /**
     * count is the number of consecutive failures so far, not the batch size, which is fixed at
     * six.
     */
    private void startUpload(final String tag , final int count){
        final List<StoredPlayRecord> records = recordStore.queryUnuploaded(6);
        JaltalorLog.debug("UploadListenerImpl",  "startUpload() size = ", records.size(), "   tag = "+tag);
        // An empty queue ends the chain without setting uploading, so the next trigger can start a
        // new one.
        if(records.isEmpty()) return;
        uploading = true;

        uploadBatch(records, new Callback() {
            @Override
            public void onFinish(boolean[] result) {
                uploading = false;
                boolean fail = true;
                for (boolean b : result) {
                    // fail stays true only when every flag is false.
                    fail &= !b;
                }
                JaltalorLog.info("UploadListenerImpl",  "onFinish()" ,tag, Arrays.toString(result), fail);
                if (fail) {
                    // continue failure,call upload again
                    if (DensityUtils.isNetworkAvailable(context)) {
                        // Reached only while the network is available; with no network nothing is
                        // deleted or retried, and the rows wait for the next trigger. Counts run
                        // 0, 1, 2, 3, so four failures in a row drop the batch, and each retry
                        // queries the store again.
                        if (count < 3) {
                            startUpload("error", count + 1);
                        } else {
                            // Records arrive in _id order, so the first and last ids bound the
                            // batch; rows inserted later get higher ids and fall outside the
                            // range.
                            int minId = records.get(0).getId();// [minId,maxId]
                            int maxId = records.get(records.size() - 1).getId();
                            recordStore.deleteUploaded(minId, maxId);
                            JaltalorLog.warn("UploadListenerImpl",  "startUpload() continue failure. minId =" , minId, "   maxId =", maxId);
                        }
                    }
                } else {
                    int minId = records.get(0).getId();// [minId,maxId]
                    int maxId = records.get(records.size() - 1).getId();
                    recordStore.deleteUploaded(minId, maxId);
                    // The fresh query picks up records saved while this batch was in flight.
                    startUpload("auto", 0);
                }
            }
        });


    }

    private void uploadBatch(final List<StoredPlayRecord> records, final Callback callback) {
        StatisticsUploadHelper.uploadRecords(records, new StatisticsUploadHelper.UploadCallback() {
            @Override
            public void onUploadSuccess() {
                JaltalorLog.debug("UploadListenerImpl", "startUpload() onUploadSuccess");
                callback.onFinish(new boolean[]{true});
            }

            @Override
            public void onUploadFailure(boolean network, String reason) {
                JaltalorLog.debug("UploadListenerImpl", "startUpload() onUploadFailure() isNetError = ", network, "      ", reason);
                callback.onFinish(new boolean[]{false});
            }
        });
    }

    public void triggerUpload(){
        if (uploading) {
            JaltalorLog.warn("UploadListenerImpl", "call() started");
            return;
        }
        startUpload("call", 0);
    }

    /**
     * Records that are null or have a duration of 0 or less are dropped without being stored.
     */
    public void saveAndUpload(StoredPlayRecord storedRecord){
        String title;
        if(storedRecord == null){
            JaltalorLog.debug("PlayRecordableImpl", "sendUploadRecords() can not record. title = null");
            return;
        }
        title = storedRecord.getTitle();
        JaltalorLog.debug("PlayRecordableImpl", "sendUploadRecords()", title);
        if(storedRecord.getDuration() <= 0){
            JaltalorLog.warn("PlayRecordableImpl", "sendUploadRecords() failure ", title, "   getDuration = 0");
            return;
        }
        long insertId = recordStore.insertRecord(storedRecord);
        UploadRecordsManager
                .getInstance(context)
                .triggerUpload();
        JaltalorLog.info("PlayRecordableImpl", "sendUploadRecords()", insertId, title);
    }
}

/*
 * Serializes a batch of stored play records into one JSON array and posts it, with the current
 * auth token, to the batch play-history endpoint, reporting the outcome through UploadCallback.
 * The JSON is built on the calling thread before the token is requested. The token stream is then
 * flat-mapped into the upload request, and its result or error becomes a success or failure call.
 * A reply whose isSuccess is false counts as a non-network failure, and a stream error counts as a
 * network one.
 */
package com.ximalaya.ting.kid.service.play.record;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.jaltalor.platform.http.bean.auth.PlayHistoryBatchResult;
import com.jaltalor.platform.utils.JaltalorLog;
import com.jaltalor.platform.utils.GsonHelper;
import com.jaltalor.rxcore.Observable;
import com.jaltalor.rxcore.common.CommonObserver;
import com.jaltalor.rxcore.functions.Func1;
import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.kid.service.play.record.bean.StoredPlayRecord;
import com.ximalaya.ting.kid.service.play.record.utils.Converter;
import com.ximalaya.ting.kid.service.play.record.utils.ListConverter;

import app.auth.TokenService;
import app.service.ServiceFactory;

import java.util.List;

public class StatisticsUploadHelper {

    @Keep
    private static class BatchRecord {
        @SerializedName(value = "track_id")
        public String track_id;
        @SerializedName(value = "album_id")
        public String albumId;
        @SerializedName(value = "duration")
        public int duration;
        @SerializedName(value = "played_secs")
        public int played_secs;
        @SerializedName(value = "started_at")
        public long started_at;
        @SerializedName(value = "play_type")
        public int play_type;
        @SerializedName(value = "xyos_query_id")
        public String xyos_query_id;
        @SerializedName(value = "business_type")
        public int business_type;
        @SerializedName(value = "extra_info")
        public String extra_info;
    }

    public interface UploadCallback{
        void onUploadSuccess();

        void onUploadFailure(boolean isNetwork, String reason);
    }

    /**
     * Each StoredPlayRecord becomes one BatchRecord; id, title and the other display fields are
     * not sent.
     */
    public static void uploadRecords(List<StoredPlayRecord> list, final UploadCallback callback){
        final String json = GsonHelper.toJson(
                ListConverter.convertAll(new Converter<StoredPlayRecord, BatchRecord>() {
                    @Override
                    public BatchRecord convert(StoredPlayRecord from) {
                        BatchRecord record = new BatchRecord();
                        record.albumId = from.getAlbumId();
                        record.duration = from.getDuration();
                        record.play_type = from.getPlayType();
                        record.played_secs = from.getPlayedSecs();
                        record.started_at = from.getStartedAt();
                        record.track_id = from.getTrackId();
                        // reserveInt1 carries the business type, as StoredPlayRecord stores it.
                        record.business_type = from.getReserveInt1();
                        // For business type 7 the query id comes from reserveText1 when it is
                        // non-empty, and extra_info is the JSON of this record as filled so far.
                        // It therefore includes the query id but not extra_info itself;
                        // serializing earlier would leave the query id out.
                        if(from.getReserveInt1() == 7){
                            if (!TextUtils.isEmpty(from.getReserveText1())) {
                                record.xyos_query_id = from.getReserveText1();
                            }
                            record.extra_info = GsonHelper.toJson(record);
                        }
                        return record;
                    }
                }, list));
        TokenService.TokenServiceHolder.getInstance()
                .callTokenAll()
                .flatMap(new Func1<String, Observable<PlayHistoryBatchResult>>() {
                    @Override
                    public Observable<PlayHistoryBatchResult> call(String token) {
                        // This sentinel string means there is no token, so the request is sent
                        // with a null token.
                        if ("null_observable_string".equals(token)) {
                            token = null;
                        }

                        JaltalorLog.debug("sid 接口传值合集", json);
                        return ServiceFactory.getAuthApi().trackBatchRecords(json, token, null, 1, 4, 4);
                    }
                })
                .subscribeOnMainUI(new CommonObserver<PlayHistoryBatchResult>() {
                    @Override
                    public void onNext(PlayHistoryBatchResult playHistoryBatchResult) {
                        // Returning here keeps a failed reply from also reporting success.
                        if(!playHistoryBatchResult.isSuccess()){
                            callback.onUploadFailure(false,"LocalService Error!");
                            return;
                        }
                        callback.onUploadSuccess();
                    }

                    // Stream errors are reported as network failures, with the error text.
                    @Override
                    public void onError(String s) {
                        callback.onUploadFailure(true,"onError()   "+s);
                    }
                });
    }
}

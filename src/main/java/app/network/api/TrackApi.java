package app.network.api;

import com.jaltalor.platform.http.bean.res.TrackPage;
import com.jaltalor.rxcore.Observable;

import app.http.annotation.GET;
import app.http.annotation.Priority;
import app.http.annotation.Query;

/**
 * Fetches a page of tracks. album_id, album_uid and record_id are all passed as strings.
 * track_quality_level and count are plain ints sent as query parameters.
 */
public interface TrackApi {

    /**
     * 根据列表获取声音列表
     * @param albumId albumId
     * @param albumUid albumUid
     * @param recordId recordId
     * @param trackQualityLevel trackQualityLevel
     * @param count count
     * @return 结果
     */
    @Priority
    @GET("openapi-jaltalor/smallClientApi/xxm/ops/query_tracks")
    Observable<TrackPage> queryTracks(@Query("album_id") String albumId,
                                      @Query("album_uid") String albumUid,
                                      @Query("record_id") String recordId,
                                      @Query("track_quality_level") int trackQualityLevel,
                                      @Query("count") int count);
}

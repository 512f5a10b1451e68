package com.velvalix.frame.diandu.api;

import com.velvalix.frame.diandu.bean.UsePermission;
import com.velvalix.frame.diandu.bean.WordPracticeData;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 点读模块服务接口
 */
public interface ApiService {

    /**
     * 查询测评使用权限
     */
    @GET("api/permission/use")
    Call<UsePermission> getUsePermission(@Query("appkey") String appKey);

    /**
     * 经中心服务查询测评使用权限
     */
    @GET("center/api/permission/use")
    Call<UsePermission> getCenterUsePermission(@Query("appkey") String appKey);

    /**
     * 查询测评分享权限(data.is_share)
     */
    @GET("api/permission/share")
    Call<UsePermission> getSharePermission(@Query("appid") String appId);

    /**
     * 经备用接口查询测评分享权限
     */
    @GET("center/api/permission/share")
    Call<UsePermission> getSharePermissionAlt(@Query("appid") String appId);

    /**
     * 获取单元的拼写练习单词
     */
    @GET("api/word/practice")
    Call<WordPracticeData> getWordPractice(@Query("appkey") String appKey, @Query("catalog_id") String catalogId,
                                           @Header("token") String token);

    /**
     * 提交拼写记录或收藏变更(JSON)
     */
    @POST("api/word/practice/submit")
    Call<ResponseBody> submitWordPractice(@Body RequestBody body, @Query("appkey") String appKey,
                                          @Query("userID") String userId, @Header("token") String token);
}

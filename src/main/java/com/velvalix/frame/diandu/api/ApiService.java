package com.velvalix.frame.diandu.api;

import com.velvalix.frame.diandu.bean.UsePermission;

import retrofit2.Call;
import retrofit2.http.GET;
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
}

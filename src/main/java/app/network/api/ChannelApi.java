package app.network.api;

import com.jaltalor.platform.http.bean.Dict;
import com.jaltalor.platform.http.bean.dynamicpage.ChannelCardPage;
import com.jaltalor.platform.http.bean.dynamicpage.ChannelList;
import com.jaltalor.platform.http.bean.dynamicpage.ChannelTop;
import com.jaltalor.platform.http.bean.res.RecommendAlbum;
import com.jaltalor.rxcore.Observable;

import app.http.ApiCall;
import app.http.annotation.Field;
import app.http.annotation.FormEncoded;
import app.http.annotation.GET;
import app.http.annotation.POST;
import app.http.annotation.Priority;
import app.http.annotation.Query;

import java.util.List;

public interface ChannelApi {

    /**
     * 获取首页频道TopBanner信息
     *
     * @param id        频道id
     * @param showType  展示类型
     */
    @GET("api/app/getChannelTop")
    @Priority
    Observable<ChannelTop> getChannelTop(@Query("id") String id,
                                         @Query("showType") int showType,
                                         @Query("productType") String productType,
                                         @Query("showSystemType") int showSystemType,
                                         @Query("showTerminalType") int showTerminalType
    );

    /**
     * 获取频道内卡片数据
     *
     * @param id       频道id
     * @param pageNo   页码
     * @param pageSize 分页大小
     */
    @GET("api/app/getChannelCardPage")
    @Priority
    Observable<ChannelCardPage> getChannelCardPage(@Query("id") String id,
                                                   @Query("pageNo") int pageNo,
                                                   @Query("pageSize") int pageSize,
                                                   @Query("productType") String productType,
                                                   @Query("showSystemType") int showSystemType,
                                                   @Query("showTerminalType") int showTerminalType
    );


    /** 获取频道列表
     */
    @GET("api/app/getChannelList")
    @Priority
    Observable<ChannelList> getChannelList(@Query("paramString") String paramString,
                                           @Query("productType") String productType
    );


    /**
     * 获取项目字典键值
     *
     * @return 字典数据
     */
    @GET("api/app/getProjectDictValueList")
    Observable<List<Dict>> getProjectDictValueList(@Query("keys") String keys);


    /**
     * Unlike the other calls in this interface, this returns an ApiCall of the raw String body rather
     * than an Observable. All activation data travels in the single ext_records form field.
     */
    @Priority
    @POST("openapi-jaltalor/reporting/device_activate")
    @FormEncoded
    ApiCall<String> reportDeviceActivate(@Field("ext_records") String ext_records);


    /**
     * 查询推荐专辑
     *
     * @param currentPage 当页
     * @param pageSize    每页数量
     * @return RecommendAlbum 返回数据
     */
    @GET("api/remote/record/queryRecommendAlbum")
    @Priority(-1)
    Observable<RecommendAlbum> queryRecommendAlbum(
            @Query("babyId") long babyId,
            @Query("clientType") String clientType,
            @Query("deviceId") String deviceId,
            @Query("ageGroupId") long ageGroupId,
            @Query("categoryId") int categoryId,
            @Query("payType") String payType,
            @Query("currentPage") int currentPage,
            @Query("pageSize") int pageSize);
}

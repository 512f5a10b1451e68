package app.network.api;

import com.jaltalor.platform.http.bean.subject.GetSubject;
import com.jaltalor.platform.http.bean.subject.GetSubjectCategory;
import com.jaltalor.platform.http.bean.subject.TextbookAlbum;
import com.jaltalor.platform.http.bean.subject.TextbookCategory;
import com.jaltalor.platform.http.bean.subject.VoiceSearchHotTips;
import com.jaltalor.rxcore.Observable;

import app.http.ApiCall;
import app.http.annotation.GET;
import app.http.annotation.Priority;
import app.http.annotation.Query;

/**
 * Textbook and subject endpoints. getSubject and getSubjectCall hit the same path with the same
 * parameters and differ only in return type, Observable versus ApiCall. Pick whichever matches how
 * the caller consumes the result. SubjectCategoryPresenter pages getSubjectCategory starting from
 * pageNo 1.
 */
public interface SubjectApi {
    /**
     * 教材专辑列表接口
     *
     * @param categoryId categoryId
     * @param tags tags
     * @param pageNo pageNo
     * @param pageSize pageSize
     * @return 结果
     */
    @Priority
    @GET("api/resource/getTextbookAlbumListByCategoryId")
    ApiCall<TextbookAlbum> getTextbookAlbumList(@Query("categoryId") String categoryId,
                                              @Query("tags") String tags,
                                              @Query("pageNo") int pageNo,
                                              @Query("pageSize") int pageSize);

    /**
     * 查询教材目录接口
     * @return 结果
     */
    @Priority
    @GET("api/resource/getTextbookCategoryList")
    ApiCall<TextbookCategory> getTextbookCategoryList();

    /**
     * 查询主题内容列表接口
     *
     * @param categoryId categoryId
     * @param pageNo pageNo
     * @param pageSize pageSize
     * @return 结果
     */
    @GET("api/resource/getSubjectCategory")
    Observable<GetSubjectCategory> getSubjectCategory(@Query("categoryId") String categoryId,
                                                      @Query("pageNo") int pageNo,
                                                      @Query("pageSize") int pageSize);

    /**
     * 查询主题内容接口
     *
     * @param id id
     * @param tags tags
     * @return 结果
     */
    @GET("api/resource/getSubject")
    Observable<GetSubject> getSubject(@Query("id") String id, @Query("tags") String tags);

    /**
     * 查询主题内容接口
     *
     * @param id id
     * @param tags tags
     * @return 结果
     */
    @GET("api/resource/getSubject")
    ApiCall<GetSubject> getSubjectCall(@Query("id") String id, @Query("tags") String tags);

    /**
     * 查询热词列表
     * @return 结果
     */
    @GET("api/xxm/os/get_hot_word_list")
    Observable<VoiceSearchHotTips> getHotWordList();
}

/*
 * Declares one form-encoded POST that pages through the albums containing a given content item. It
 * sends content_id, current_page and page_size as form fields and returns the parsed bean as an
 * observable.
 */
package app.network.api;

import com.jaltalor.rxcore.Observable;
import com.ximalaya.ting.kid.domain.model.album.QueryAlbumsByContentIdBean;

import app.http.annotation.Field;
import app.http.annotation.FormEncoded;
import app.http.annotation.POST;
import app.http.annotation.Priority;

public interface AlbumContentApi {

    /**
     * 根据内容 ID 查询其所在的所有专辑
     *
     * @param id        内容 ID
     * @param pageId    页数
     * @param pageSize  每页数量
     * @return 专辑列表
     */
    @FormEncoded
    @POST("openapi-jaltalor/xxm/query_albums_by_content_id")
    @Priority
    Observable<QueryAlbumsByContentIdBean> getQueryAlbumsByContentId(@Field("content_id") Long id,
                                                                     @Field("current_page") int pageId,
                                                                     @Field("page_size") int pageSize);

}

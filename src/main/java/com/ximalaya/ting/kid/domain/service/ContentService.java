/*
 * Declares the content side of the service layer: albums, tracks and play info, columns and
 * recommendations, courses and quizzes, UGC albums and records, example camps, rankings,
 * subscriptions and tag search. Methods come in two styles. Blocking ones return the result
 * directly and declare Throwable. Asynchronous ones deliver their result through a
 * TingService.Callback and mostly return a CancelToken, which can later be passed to the cancel
 * method inherited from TingService. A few asynchronous methods return void, so they give the
 * caller no token to cancel with.
 */
package com.ximalaya.ting.kid.domain.service;

import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.account.AgeGroup;
import com.ximalaya.ting.kid.domain.model.account.UserId;
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.domain.model.album.AlbumIntroduction;
import com.ximalaya.ting.kid.domain.model.album.NewerRecommendAlbumInfo;
import com.ximalaya.ting.kid.domain.model.album.ProductDetail;
import com.ximalaya.ting.kid.domain.model.book.PictureBook;
import com.ximalaya.ting.kid.domain.model.column.AgePageView;
import com.ximalaya.ting.kid.domain.model.column.Column;
import com.ximalaya.ting.kid.domain.model.column.ColumnItem;
import com.ximalaya.ting.kid.domain.model.column.ColumnItems;
import com.ximalaya.ting.kid.domain.model.column.Columns;
import com.ximalaya.ting.kid.domain.model.column.RecommendBItems;
import com.ximalaya.ting.kid.domain.model.column.RecommendCItems;
import com.ximalaya.ting.kid.domain.model.column.RecommendItems;
import com.ximalaya.ting.kid.domain.model.common.paging.PagingData;
import com.ximalaya.ting.kid.domain.model.common.paging.PagingRequest;
import com.ximalaya.ting.kid.domain.model.content.Content;
import com.ximalaya.ting.kid.domain.model.course.Course;
import com.ximalaya.ting.kid.domain.model.course.CourseMediaRecord;
import com.ximalaya.ting.kid.domain.model.course.CourseTab;
import com.ximalaya.ting.kid.domain.model.course.CourseUnit;
import com.ximalaya.ting.kid.domain.model.course.CourseUnitList;
import com.ximalaya.ting.kid.domain.model.course.GrowthCoursePage;
import com.ximalaya.ting.kid.domain.model.course.Quiz;
import com.ximalaya.ting.kid.domain.model.course.UserCourse;
import com.ximalaya.ting.kid.domain.model.example.ExampleClass;
import com.ximalaya.ting.kid.domain.model.example.ExampleSubject;
import com.ximalaya.ting.kid.domain.model.example.ExampleSubjectCampSignInfo;
import com.ximalaya.ting.kid.domain.model.example.ExampleUnit;
import com.ximalaya.ting.kid.domain.model.example.ExampleUnitItem;
import com.ximalaya.ting.kid.domain.model.example.ExampleUploadResult;
import com.ximalaya.ting.kid.domain.model.example.ExampleUploadUnitItem;
import com.ximalaya.ting.kid.domain.model.pep.PepOrderBooks;
import com.ximalaya.ting.kid.domain.model.rank.RankAlbums;
import com.ximalaya.ting.kid.domain.model.rank.RankHome;
import com.ximalaya.ting.kid.domain.model.record.RecordAlbumPagingData;
import com.ximalaya.ting.kid.domain.model.record.RecordUgcInfo;
import com.ximalaya.ting.kid.domain.model.search.TagAlbum;
import com.ximalaya.ting.kid.domain.model.search.TagDetail;
import com.ximalaya.ting.kid.domain.model.track.DownloadBgm;
import com.ximalaya.ting.kid.domain.model.track.FollowTracks;
import com.ximalaya.ting.kid.domain.model.track.PlayInfo;
import com.ximalaya.ting.kid.domain.model.track.SubscribeAlbums;
import com.ximalaya.ting.kid.domain.model.track.SubscribeTracks;
import com.ximalaya.ting.kid.domain.model.track.Track;
import com.ximalaya.ting.kid.domain.model.track.Tracks;
import com.ximalaya.ting.kid.domain.model.upload.FollowAlbum;
import com.ximalaya.ting.kid.domain.model.upload.FollowTrack;
import com.ximalaya.ting.kid.domain.service.listener.AlbumDetailMonitor;
import com.ximalaya.ting.kid.domain.service.page.AlbumTrackPage;
import com.ximalaya.ting.kid.domain.service.page.ResourcePage;
import com.ximalaya.ting.kid.domain.service.page.SortedPage;
import com.ximalaya.ting.kid.domain.service.page.TrackCountPage;
import com.ximalaya.ting.kid.domain.service.page.TypedTimePage;

import java.util.List;

/**
 * 内容服务
 */
public interface ContentService extends TingService {

    /**
     * 获取内容
     *
     * @param resId 资源Id
     * @return Content对象
     * @throws Throwable 系统异常
     */
    Content getContent(ResId resId) throws Throwable;

    /**
     * 获取播放信息
     *
     * @param resId    资源Id
     * @param needLogs 是否需要日志
     * @return PlayInfo对象
     * @throws Throwable 系统异常
     */
    PlayInfo getPlayInfo(ResId resId, boolean needLogs,boolean isPreview) throws Throwable;

    /**
     * 获取播放信息
     *
     * @param track    Track对象
     */
    CancelToken getPlayInfo(Track track, Callback<PlayInfo> callback);
    /**
     * Has the same shape as getPlayInfo(Track, Callback): the PlayInfo comes back through the
     * callback, and the returned token cancels the request.
     */
    CancelToken getDownloadInfo(Track track, Callback<PlayInfo> callback);


    /**
     * 获取播放信息
     *
     * @param resId Track Id
     * @return PlayInfo
     * @throws Throwable 系统异常
     */
    PlayInfo getPlayInfoSyn(ResId resId) throws Throwable;

    /**
     * 获取分页的Track
     *
     * @param resId       资源Id
     * @param pagingRequest 分页请求
     * @return PagingData<Track>
     * @throws Throwable 系统异常
     */
    PagingData<Track> getTracks(ResId resId, PagingRequest pagingRequest) throws Throwable;

    /**
     * 获取课程单元
     */
    PagingData<CourseUnit> getCourseUnits(ResId resId, PagingRequest pagingRequest) throws Throwable;

    /**
     * 获取分页的ColumnItem
     *
     * @param resId         资源Id
     * @param pagingRequest 分页请求
     * @return PagingData<ColumnItem>
     */
    PagingData<ColumnItem> getColumnItems(long resId, PagingRequest pagingRequest) throws Throwable;

    /**
     * 获取推荐页面数据
     */
    CancelToken getRecommend(SortedPage page, Callback<RecommendItems> callback);

    /**
     * 获取推荐页面数据b
     */
    CancelToken getRecommendB(SortedPage page, Callback<RecommendBItems> callback);

    /**
     * 推荐页面C
     */
    void getRecommendC(SortedPage page, Callback<RecommendCItems> callback);

    /**
     * 获取栏目页的内容
     *
     * @param page 栏目请求
     */
    CancelToken getColumn(ResourcePage page, Callback<ColumnItems> callback);

    /**
     * 获取栏目列表
     */
    Columns getColumns(long moduleId) throws Throwable;

    /**
     * Callback form of getColumns(long); it yields a bare List<Column> instead of the Columns
     * wrapper and can be cancelled with the returned token.
     */
    CancelToken getColumns(long moduleId, Callback<List<Column>> callback);

    /**
     * 获取专辑详情
     *
     * @param albumId 专辑ID
     */
    CancelToken getAlbumDetail(long albumId, Callback<AlbumDetail> callback);

    /**
     * 专辑介绍
     */
    CancelToken getAlbumIntroduction(long albumId, Callback<AlbumIntroduction> callback);

    /**
     * 专辑商品详情
     */
    CancelToken getProductDetail(long albumId, Callback<ProductDetail> callback);

    /**
     * Asynchronous overload of getTracks: the AlbumTrackPage carries the paging, and the result is
     * a Tracks object rather than PagingData<Track>.
     */
    CancelToken getTracks(AlbumTrackPage page, Callback<Tracks> callback);

    /**
     * Takes the same AlbumTrackPage and gives the same Tracks result as getTracks(AlbumTrackPage,
     * Callback), so both can share calling code.
     */
    CancelToken getSampleTracks(AlbumTrackPage page, Callback<Tracks> callback);

    /**
     * 添加专辑详情监听
     */
    void addAlbumDetailMonitor(AlbumDetailMonitor monitor);

    /**
     * 移除专辑详情监听
     */
    void removeAlbumDetailMonitor(AlbumDetailMonitor monitor);

    /**
     * 获取绘本
     */
    PictureBook getPictureBook(ResId resId) throws Throwable;

    /**
     * 获取用于分享的Url
     */
    String getShareUrl(ResId resId);

    /**
     * 获取录播记录.
     *
     * @param order 排序
     */
    RecordAlbumPagingData getRecords(int order, long albumId, PagingRequest request) throws Throwable;

    /**
     * 获取录播记录富文本.
     *
     * @param recordId 录播记录id
     */
    String getRecordRichInfo(long recordId);

    /**
     * 获取AgeGroups
     */
    CancelToken getAgeGroups(Callback<List<AgeGroup>> callback);

    /**
     * 获取缓存的AgeGroups
     */
    CancelToken getAgeGroupsCache(Callback<List<AgeGroup>> callback);

    /**
     * Needs a user, an age group and a paging request together; the CourseTab arrives through the
     * callback.
     */
    CancelToken getCourseTab(UserId userId, AgeGroup ageGroup, PagingRequest request, Callback<CourseTab> callback);

    /**
     * 获取推荐课程页面数据
     */
    void getRecommendCoursePageContent(TypedTimePage page, Callback<GrowthCoursePage> callback);



    /**
     * 获取分页的课程列表
     *
     * @throws Throwable 系统异常
     */
    PagingData<Course> getCourses(AgeGroup ageGroup, PagingRequest request) throws Throwable;

    /**
     * 获取所有的Course Channel
     */
    List<AgePageView> getRecommendCourseChannels() throws Throwable;

    /**
     * Blocking paged query of one user's courses; the freeCourse boolean is handed to the
     * implementation along with the paging request.
     */
    PagingData<UserCourse> getUserCourses(UserId uid, PagingRequest request, boolean freeCourse) throws Throwable;

    /**
     * Blocking and takes no PagingRequest, so the result comes back in a single List.
     */
    List<UserCourse> getUserCourseSummary(UserId uid) throws Throwable;

    /**
     * Takes no arguments, so its result can depend only on state held by the implementation.
     */
    NewerRecommendAlbumInfo getNewerRecommendAlbumInfo() throws Throwable;

    /**
     * 获得小程序分享的path
     */
    String getMiniProgramSharePath(ResId resId);

    /**
     * Maps one URL string to another and declares no checked exception, unlike the blocking fetch
     * methods.
     */
    String convertCorsUrl(String url);

    /**
     * Blocking fetch of a resource's Quiz; its nested Answers type is what postAnswers and
     * getAnswers exchange.
     */
    Quiz getQuiz(ResId resId) throws Throwable;

    /**
     * Returns nothing and declares no exception, so the caller gets no signal whether the record
     * was accepted.
     */
    void postCourseMediaRecord(CourseMediaRecord record);

    /**
     * Blocking; failures are thrown rather than reported through the boolean.
     */
    boolean incrementUgcLike(long ugcId) throws Throwable;

    /**
     * Asynchronous upload of a FollowTrack together with an accumulated time value; the Long
     * result arrives through the callback.
     */
    TingService.CancelToken uploadUgc(FollowTrack item, long accumulatedTime, Callback<Long> callback);

    /**
     * Sends a submit count and an answer list for one user and resource, and returns a
     * Quiz.Answers; getAnswers below takes only the resource and user.
     */
    Quiz.Answers postAnswers(ResId resId, UserId uid, int submitCount, List<Quiz.Answers.Answer> answers) throws Throwable;

    Quiz.Answers getAnswers(ResId resId, UserId uid) throws Throwable;

    /**
     * Batch call: one album id and many record ids per request, with a boxed Boolean result.
     */
    Boolean addUgcAlbumRecords(long filedId, List<Long>records) throws Throwable;

    /**
     * Takes the same album id and record id list as addUgcAlbumRecords, for removal.
     */
    Boolean delUgcAlbumRecords(long filedId, List<Long>records) throws Throwable;

    /**
     * Removes a whole album asynchronously, unlike the blocking record-level calls above.
     */
    CancelToken delUgcAlbumById(long filedId, Callback<Boolean> callback);

    /**
     * Blocking read of one UGC album as a FollowAlbum, keyed by the same filedId.
     */
    FollowAlbum queryUgcAlbumDetail(long filedId) throws Throwable;

    /**
     * Needs both the album id and the ugc id; the detail arrives as RecordUgcInfo.
     */
    CancelToken queryUGCDetail(long albumId,long ugcId, Callback<RecordUgcInfo> callback);

    /**
     * Creation takes a title, an intro and a cover path; updateUgcAlbum takes the same three plus
     * the id of the album to change.
     */
    CancelToken createUgcAlbum(String albumTitle, String albumIntro, String coverPath, Callback<Boolean> callback);

    CancelToken updateUgcAlbum(long albumId,String albumTitle, String albumIntro, String coverPath, Callback<Boolean> callback);

    /**
     * Pages by explicit pageNum and pageSize rather than a PagingRequest.
     */
    PagingData<FollowAlbum> queryUgcAlbums(int pageNum, int pageSize) throws Throwable;

    /**
     * Uses the same paging as queryUgcAlbums and returns records as FollowTrack.
     */
    PagingData<FollowTrack> queryRecordsNotInMyAlbums(int pageNum, int pageSize) throws Throwable;

    /**
     * Paged records of one album; albumId comes after the paging arguments.
     */
    PagingData<FollowTrack> queryUgcAlbumRecords(int pageNum, int pageSize, long albumId) throws Throwable;

    /**
     * The versionId string is the only input; the result is delivered as PepOrderBooks.
     */
    CancelToken queryPepBookList(String versionId, Callback<PepOrderBooks> callback);

    /**
     * Combines a column id, a track id and an isUgc flag into one lookup that returns a
     * FollowTrack.
     */
    CancelToken queryReadRecord(long columnId, long trackId, boolean isUgc, Callback<FollowTrack> callback);

    /**
     * This method, queryUnitByPage and queryUnitDetailByRecordId all take a funcType and yield
     * CourseUnit data. They differ in their key: a unit plus an album, a camp with paging, or a
     * track id.
     */
    CancelToken queryUnitDetail(long unitId, long albumId, long funcType, Callback<CourseUnit> callback);

    CancelToken queryUnitByPage(long campId, long funcType, int pageNum, int pageSize, Callback<CourseUnitList> callback);

    CancelToken queryUnitDetailByRecordId(long trackId, long funcType, Callback<CourseUnit> callback);

    /**
     * Callback form of the Bgm list query; queryReadBgmListSync returns the same list type
     * directly.
     */
    CancelToken queryReadBgmList(Callback<List<DownloadBgm>> callback);

    List<DownloadBgm> queryReadBgmListSync() throws Throwable;

    /**
     * Home data for rankings; queryRankList then pages within one rankType.
     */
    CancelToken queryRankListHome(Callback<RankHome> callback);

    CancelToken queryRankList(int rankType, int pageNum, int pageSize, Callback<RankAlbums> callback);

    /**
     * Pages subscriptions by pageNum and pageSize, with an extra int operate argument.
     */
    CancelToken querySubscribeByPage(int pageNum, int pageSize, int operate, Callback<SubscribeAlbums> callback);

    CancelToken querySubscribeRecordsByPage(int pageNum, int pageSize, Callback<SubscribeTracks> callback);

    /**
     * Paged by pageNum and pageSize, and takes a funcType like the unit queries.
     */
    CancelToken queryUgcPage(int funcType, int pageNum, int pageSize, Callback<FollowTracks> callback);

    /**
     * Gives the same FollowTracks result as queryUgcPage, but the paging comes from a
     * TrackCountPage.
     */
    CancelToken getReadings(TrackCountPage request, Callback<FollowTracks> callback);

    /**
     * Blocking; loads the listed unit ids of a camp, while queryUnitIds lists a camp's units by
     * the same camp id.
     */
    ExampleClass queryUnits(long campId, List<Long> ids) throws Throwable;

    List<ExampleUnit> queryUnitIds(long campId) throws Throwable;

    ExampleSubject getExampleSubjectInfo(ResId resId) throws Throwable;

    boolean startExampleCamp(long campId) throws Throwable;

    ExampleSubjectCampSignInfo queryStudyProgress(long campId) throws Throwable;

    /**
     * getExampleItemInfo reads an item by ResId; postExampleItemInfo uploads an
     * ExampleUploadUnitItem and returns an ExampleUploadResult.
     */
    ExampleUnitItem getExampleItemInfo(ResId resId) throws Throwable;

    ExampleUploadResult postExampleItemInfo(ExampleUploadUnitItem uploadParam) throws Throwable;

    /**
     * Blocking and takes no arguments.
     */
    TagDetail queryMetaData() throws Throwable;

    /**
     * channel, keyword and sort are plain strings passed through; the paging comes from the
     * PagingRequest.
     */
    PagingData<TagAlbum> queryAlbumsByTag(String channel, String keyword, String sort, PagingRequest pagingRequest) throws Throwable;

    /**
     * The parameter named albumId is a List, so several ids go in one call together with an int
     * type; success carries no value (Void).
     */
    TingService.CancelToken delUgc(List<Long> albumId, int type, TingService.Callback<Void> callback);

}

/*
 * Implements the content service over HTTP. Each method fills a parameter map, often adding the
 * account's uid and the selected child's babyId through addUserIds, sends it through the
 * WebServiceClient to a URL from the WebUrlProvider, and turns the wrapper reply into a domain
 * model. Asynchronous methods return a CancelToken and report through a ResponseHandler whose
 * handleResult calls the callback; synchronous methods run an execute call inside a ResponseParser
 * whose transform returns the value or throws. Play info takes one of two routes: free audio uses
 * the track play-info endpoint, while VIP, payable or video tracks use a play-URL endpoint whose
 * reply is turned into a signed download URL. Album details are broadcast to registered
 * AlbumDetailMonitors under the instance lock, and two blocking methods wait on a CountDownLatch
 * for the asynchronous play-info route.
 */
package com.ximalaya.ting.kid.data.web;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.tencent.mmkv.MMKV;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.interactiveplayerengine.model.Screen;
import com.ximalaya.ting.android.interactiveplayerengine.model.StageData;
import com.ximalaya.ting.kid.baseutils.CollectionUtils;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.data.DataStore;
import com.ximalaya.ting.kid.data.web.internal.BaseTingService;
import com.ximalaya.ting.kid.data.web.internal.WebUrlProvider;
import com.ximalaya.ting.kid.data.web.internal.request.HttpRequests;
import com.ximalaya.ting.kid.data.web.internal.request.ResponseHandler;
import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient;
import com.ximalaya.ting.kid.data.web.internal.wrapper.AgeGroupsWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.AlbumDetailResponseWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.AlbumIntroductionWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.BgmListWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.ColumnItemsWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.ColumnsWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.CourseUnitDetailWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.CourseUnitListWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.FollowAlbumDetailWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.FollowTracksWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.NewerRecommendAlbumInfoWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.PictureBookDetailWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.PlayInfoDataWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.PlayInfoWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.ProductWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.RankAlbumWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.RankHomeWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.ReadingsColumnWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.ReadingsWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.RecommendBWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.RecommendWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.RecordAlbumWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.RecordUgcInfoWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.SubscribeTracksWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.SubscriptionsWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.TracksWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.UgcBoolResultWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.UgcLikeWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.UploadAlbumWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.VoidWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.content.ColumnItemsWrapperV2;
import com.ximalaya.ting.kid.data.web.internal.wrapper.content.ColumnsWrapperV2;
import com.ximalaya.ting.kid.data.web.internal.wrapper.content.TracksWrapperV2;
import com.ximalaya.ting.kid.data.web.internal.wrapper.course.AnswersWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.course.CoursesWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.course.GrowthCoursePageWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.course.PostAnswersData;
import com.ximalaya.ting.kid.data.web.internal.wrapper.course.PostAnswersResultWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.course.QuizWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.course.UserCoursesWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.example.ExampleClassWrapperV2;
import com.ximalaya.ting.kid.data.web.internal.wrapper.example.ExamplePostWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.example.ExampleSubjectCampSignInfoWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.example.ExampleSubjectWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.example.ExampleUnitItemWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.example.ExampleUnitsWrapperV2;
import com.ximalaya.ting.kid.data.web.internal.wrapper.pep.PepOrderBooksWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.recommend.AgePageViewsWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.recommend.RecommendCWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.search.TagAlbumPageWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.search.TagDetailWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.upload.DelUgcWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.upload.FollowAlbumPageWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.upload.FollowTrackPageWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.upload.FollowTrackWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.UgcWrapper;
import com.ximalaya.ting.kid.domain.exception.CodedException;
import com.ximalaya.ting.kid.domain.exception.GenericException;
import com.ximalaya.ting.kid.domain.exception.PayloadException;
import com.ximalaya.ting.kid.domain.exception.ResourceException;
import com.ximalaya.ting.kid.domain.exception.network.ResponseException;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.account.AgeGroup;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.model.account.UserId;
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.domain.model.album.AlbumIntroduction;
import com.ximalaya.ting.kid.domain.model.album.NewerRecommendAlbumInfo;
import com.ximalaya.ting.kid.domain.model.album.ProductDetail;
import com.ximalaya.ting.kid.domain.model.book.PictureBook;
import com.ximalaya.ting.kid.domain.model.book.PictureBookDetail;
import com.ximalaya.ting.kid.domain.model.column.AgePageView;
import com.ximalaya.ting.kid.domain.model.column.Column;
import com.ximalaya.ting.kid.domain.model.column.ColumnItem;
import com.ximalaya.ting.kid.domain.model.column.ColumnItems;
import com.ximalaya.ting.kid.domain.model.column.Columns;
import com.ximalaya.ting.kid.domain.model.column.RecommendBItems;
import com.ximalaya.ting.kid.domain.model.column.RecommendCItems;
import com.ximalaya.ting.kid.domain.model.column.RecommendItems;
import com.ximalaya.ting.kid.domain.model.common.paging.PagingData;
import com.ximalaya.ting.kid.domain.model.common.paging.PagingInfo;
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
import com.ximalaya.ting.kid.domain.service.ContentService;
import com.ximalaya.ting.kid.domain.service.TingService.Callback;
import com.ximalaya.ting.kid.domain.service.TingService.CallbackAdapter;
import com.ximalaya.ting.kid.domain.service.TingService.CancelToken;
import com.ximalaya.ting.kid.domain.service.listener.AlbumDetailMonitor;
import com.ximalaya.ting.kid.domain.service.page.AlbumTrackPage;
import com.ximalaya.ting.kid.domain.service.page.ResourcePage;
import com.ximalaya.ting.kid.domain.service.page.SortedPage;
import com.ximalaya.ting.kid.domain.service.page.TrackCountPage;
import com.ximalaya.ting.kid.domain.service.page.TypedTimePage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class WebContentService extends BaseTingService implements ContentService {

    /**
     * Local object store with two uses here: getAgeGroups writes the age-group list under
     * "age_groups" for getAgeGroupsCache, and fetchReadingsColumn reads an AgeGroup stored under
     * "stage" by other code.
     */
    private DataStore dataStore;
    /**
     * Carries every request. The async forms (postMap, getWithParams, get, postMapWithSession)
     * take a ResponseHandler and return a CancelToken; the execute forms return a raw response for
     * ResponseParser.
     */
    private WebServiceClient apiClient;
    /**
     * An alias for the URL provider inherited from BaseTingService. Field initializers run after
     * the super constructor returns, so this holds whatever the base constructor left in service.
     */
    private final WebUrlProvider apiUrls = service;
    /**
     * Turns the base64 fileId and the ep string of a play-URL reply into the file id and the
     * signing parts used by buildDownloadUrl.
     */
    private EncryptUtil encryptUtil;

    private final IConfigService configService;
    /**
     * Read when each request is built: the account and selected child for user ids, VIP state for
     * the error type in requestPlayUrl, login state for postCourseMediaRecord, and the age group
     * for getNewerRecommendAlbumInfo.
     */
    private AccountManager accountState;

    /**
     * Listeners that are told of each AlbumDetail received. Every access goes through the instance
     * monitor: add and remove are synchronized methods and each notification loop synchronizes on
     * WebContentService.this, so this class never changes the set while a loop is iterating over
     * it.
     */
    private Set<AlbumDetailMonitor> albumDetailMonitors;

    /**
     * Set by a field initializer, which runs before the constructor body, so the context is ready
     * when the constructor passes it to EncryptUtil.getInstance.
     */
    private Context context = AppContext.getContext();

    /**
     * The base class is built from the client's environment and the MMKV store. The data store and
     * encrypt helper are built once here and shared by every request this instance makes.
     */
    public WebContentService(AccountManager accountState, IConfigService configService, WebServiceClient apiClient, MMKV kv) {
        super(apiClient.getEnv(), kv);
        this.apiClient = apiClient;
        this.accountState = accountState;
        this.configService = configService;
        dataStore = new DataStore(AppContext.getContext());
        encryptUtil = EncryptUtil.getInstance(context);

        // The set starts empty, so album details are only broadcast once some caller has
        // registered a monitor.
        albumDetailMonitors = new HashSet<>();
    }

    /**
     * Adds "uid" only when an account exists and "babyId" only when a child is selected, so a
     * logged-out user sends neither key. HashMap.put replaces an existing value, so callers that
     * put their own uid or babyId after this call override these.
     */
    private void addUserIds(Map<String, Object> m) {
        if (accountState.getAccount()!=null) {
            m.put("uid", accountState.getAccount().getId());
        }

        if (accountState.getSelectedChild()!=null) {
            m.put("babyId", accountState.getSelectedChild().getId());
        }
    }

    @Override
    public CancelToken getPlayInfo(Track track, Callback<PlayInfo> callback) {
        // Both request methods read the track id through getId and the album id through
        // getGroupId, so the id must go second and the album id third in this constructor.
        ResId resId = new ResId(100000, track.id, track.albumId);
        if (!track.isVip() && !track.isPayable() && !track.isVideo) {
            return requestTrackPlayInfo(resId, callback);
        } else {
            return requestPlayUrl(resId, track.isVideo, callback);
        }
    }

    /**
     * Posts the track and album ids, a fixed action value and the configured quality level along
     * with the user ids. toPlayInfo converts the reply, and that path always marks the result as
     * authorized and not a sample.
     */
    private CancelToken requestTrackPlayInfo(ResId resId, Callback<PlayInfo> callback) {
        Map<String, Object> m = new HashMap<>();
        m.put("trackId", resId.getId());
        m.put("albumId", resId.getGroupId());
        m.put("action", 1);
        m.put("trackQualityLevel", configService.getQuality());
        addUserIds(m);
        return apiClient.postMap(apiUrls.getTrackPlayInfoUrl(), m, new ResponseHandler<PlayInfo, PlayInfoDataWrapper>(callback) {
            @Override
            protected void handleResult(PlayInfoDataWrapper data, Callback<PlayInfo> callback) {
                callback.onSuccess(toPlayInfo(data));
            }
        });
    }

    /**
     * Fetches play info for VIP, payable or video tracks with a GET. The query carries the device,
     * album id, action and quality, plus "isVideo" set to 1 only for video. The track id and the
     * current time form the last two path segments. AppContext.isProductEnv chooses between the
     * production host and the test host.
     */
    private CancelToken requestPlayUrl(ResId resId, boolean isVideo, Callback<PlayInfo> callback) {
        Map<String, Object> m = new HashMap<>();
        m.put("device", "android");
        m.put("albumId", resId.getGroupId());
        m.put("action", 1);
        m.put("trackQualityLevel", configService.getQuality());
        if (isVideo) {
            m.put("isVideo", 1);
        }
        addUserIds(m);
        // Current time in milliseconds, appended after the track id as the final path segment of
        // the request URL.
        long now = System.currentTimeMillis();
        String playUrlUrl = (AppContext.isProductEnv() ?
                "https://mpay.service.example/mobile/album/trackRecord/palyTrack/" + resId.getId() + "/" + now
                : "http://192.168.60.48/mobile/album/trackRecord/palyTrack/" + resId.getId() + "/" + now);

        return apiClient.getWithParams(playUrlUrl, m,
                new ResponseHandler<PlayInfo, PlayInfoDataWrapper>(callback) {
                    @Override
                    protected void handleResult(PlayInfoDataWrapper data, Callback<PlayInfo> callback) {
                        // A ret of 0 means the server answered. Any other value ends in an error
                        // without a payload, and the type depends on the account: a VIP account
                        // gets ResponseException, everyone else gets a bare PayloadException.
                        if (data.ret == 0) {
                            // A noAuthorizedReason of 0 means the user may play the track, so the
                            // signed URL becomes the data source of a successful PlayInfo.
                            if (data.data.noAuthorizedReason == 0) {
                                String realDownloadUrl = buildDownloadUrl(data.data);
                                // the query string carries the signature and token, keep it out of the log
                                int queryStart = realDownloadUrl.indexOf('?');
                                Logger2.debug(ResponseHandler.tag, "real url:"
                                        + (queryStart < 0 ? realDownloadUrl : realDownloadUrl.substring(0, queryStart)));
                                PlayInfo playInfo = toPlayInfoWithUrl(data.data, realDownloadUrl);
                                callback.onSuccess(playInfo);
                            } else {
                                // Maps the denial reason to a PayloadException code: a reason of 2
                                // keeps code 2, and any other nonzero reason becomes code 1. For
                                // example, reason 3 gives code 1 and reason 2 gives code 2.
                                PayloadException e = new PayloadException(
                                        data.data.noAuthorizedReason != 2 ? 1 : 2);
                                // The denied track still gets a full PlayInfo, built from the same
                                // URL routine, so whoever handles the error can read the track's
                                // title, duration, free pages and other details from the
                                // exception's payload.
                                String realDownloadUrl = buildDownloadUrl(data.data);
                                PlayInfo p = toPlayInfoWithUrl(data.data, realDownloadUrl);
                                e.setPayload(p);
                                callback.onError(e);
                            }
                        } else {
                            // The server returned a nonzero ret, so no PlayInfo is built here.
                            Throwable e = accountState.isVip() ? new ResponseException() : new PayloadException();
                            callback.onError(e);
                        }
                    }
                });
    }

    /**
     * Copies the play-URL reply into a PlayInfo whose data source is the signed URL. Unlike
     * toPlayInfo, the authorization and sample flags come from the server (isAuthorized,
     * isTryOut), and the sample duration is copied. The picture-book content is parsed and printed
     * again by Gson, so the stored text is normalized JSON. Text that does not parse makes this
     * method throw.
     */
    private PlayInfo toPlayInfoWithUrl(PlayInfoWrapper p, String url) {
        String pictureBookContent = new JsonParser().parse(p.pictureBookContent).toString();
        Logger2.debug(tag, "pictureBookContent: "+pictureBookContent);

        return PlayInfo.createBuilder()
                .setDataSource(url)
                .setDuration(p.duration)
                .setStatus(p.status)
                .setPrePatch(p.prePasterPlayPath)
                .setPostPatch(p.postPasterPlayPath)
                .setTrackUid(p.trackUid)
                .setTrackId(p.trackId)
                .setTitle(p.title)
                .setSubscribe(p.isSubscribe)
                .setDownloadSize(p.downloadSize)
                .setIsSample(p.isTryOut)
                .setRichIntroUrl(p.richIntroUrl)
                .setHasRichIntro(p.hasRichIntro)
                .setIsAuthorized(p.isAuthorized)
                .setSampleDuration(p.sampleDuration)
                .setCoverPath(p.coverPath)
                .setFreePages(p.freePages)
                .setPictureBookData(pictureBookContent)
                .setRecordType(p.recordType)
                .build();
    }

    /**
     * Assembles the signed download URL. The base64 fileId is decoded, passed through
     * encryptBytes, read as UTF-8 and trimmed to give the file-id path segment. The ep string is
     * passed through encryptString and split on dashes into four parts that go into the query
     * string. The result has the form domain/download/apiVersion/fileId?query.
     */
    private String buildDownloadUrl(PlayInfoWrapper data) {
        Logger2.debug(tag, "PlayInfoWrapper:" + data);

        String realFileId = null;
        try {
            byte[] realFileIdBytes = encryptUtil.encryptBytes(context, Base64.decode(data.fileId, Base64.DEFAULT));
            realFileId = new String(realFileIdBytes, "UTF-8");
            // String.trim strips every leading and trailing character up to and including space,
            // NUL included, so no such characters are left in the path segment.
            realFileId = realFileId.trim();
            Logger2.debug(tag, "realFileId:" + realFileId);
        } catch (Exception e) {
            Logger2.error(tag, e);
            // A locked track comes without a file; its PlayInfo still goes out as the
            // PayloadException's payload.
            if (data.noAuthorizedReason == 0) {
                throw new IllegalStateException(e);
            }
        }

        // The transformed ep is expected to hold four dash-separated parts, read by position
        // below. For example, "a-b-c-d" gives buy_key=a, sign=b, token=c and timestamp=d. A result
        // with fewer than four parts makes the indexing throw ArrayIndexOutOfBoundsException.
        String epString = encryptUtil.encryptString(context, data.ep);
        String[] epArr = epString.trim().split("-");

        Map<String, String> pm = new HashMap<>();
        pm.put("sign", epArr[1]);
        pm.put("buy_key", epArr[0]);
        pm.put("token", epArr[2]);
        pm.put("timestamp", epArr[3]);
        // The duration and api_version go into the query as text taken from the same reply, next
        // to the signing parts.
        pm.put("duration", String.valueOf(data.duration));
        pm.put("api_version", data.apiVersion);
        // The uid is added only for a logged-in account, as a decimal string, so a signed URL
        // built while logged out has no uid parameter.
        if (accountState.getAccount()!=null) {
            pm.put("uid", String.valueOf(accountState.getAccount().getId()));
        }
        // toQueryString takes a raw Map, hence the cast of the String-to-String map.
        return data.domain + "/download/" + data.apiVersion + "/" + realFileId + "?" + HttpRequests.toQueryString((Map) pm);
    }

    @Override
    public CancelToken getAgeGroups(Callback<List<AgeGroup>> callback) {
        return apiClient.get(apiUrls.ageGroupsUrl(), new ResponseHandler<List<AgeGroup>, AgeGroupsWrapper>(callback) {
            @Override
            protected void handleResult(AgeGroupsWrapper data, Callback callback) {
                List<AgeGroup> l = BaseWrapper.bulkConvert(data.data.ageGroupList);
                dataStore.putObject("age_groups", (ArrayList) l);
                callback.onSuccess(l);
            }
        });
    }

    @Override
    public CancelToken getAlbumDetail(long albumId, Callback<AlbumDetail> callback) {
        Map<String, Object> m = new HashMap<>();
        m.put("albumId", albumId);
        addUserIds(m);
        return apiClient.postMap(apiUrls.albumDetailUrl(), m, new ResponseHandler<AlbumDetail, AlbumDetailResponseWrapper>(callback) {
            @Override
            protected void handleResult(AlbumDetailResponseWrapper data, Callback<AlbumDetail> callback) {
                data.data.albumDetail.richIntroUrl = apiUrls.detailUrl(data.data.albumDetail.albumId);
                AlbumDetail a = data.data.albumDetail.convert();
                // Monitors are told before the caller's callback runs. Holding the instance lock
                // keeps add and remove from changing the set during the loop.
                synchronized (WebContentService.this) {
                    for (AlbumDetailMonitor albumDetailMonitor : albumDetailMonitors) {
                        albumDetailMonitor.onAlbumDetailReceived(a);
                    }
                }
                callback.onSuccess(a);
            }
        });
    }

    @Override
    public CancelToken getAgeGroupsCache(Callback<List<AgeGroup>> callback) {
        List<AgeGroup> cachedGroups = (List<AgeGroup>) dataStore.getObject("age_groups");
        if (cachedGroups!=null) {
            callback.onSuccess(cachedGroups);
        }
        return getAgeGroups(new Callback<List<AgeGroup>>(){

            @Override
            public void onSuccess(List<AgeGroup> data) {
                if (cachedGroups==null) {
                    callback.onSuccess(data);
                } else if (!CollectionUtils.isEqual(cachedGroups, data)) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onCancel() {
                if (cachedGroups==null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(Throwable error) {
                if (cachedGroups==null) {
                    callback.onError(error);
                }
            }
        });
    }

    @Override
    public CancelToken getColumns(long ageGroupId, Callback<List<Column>> callback) {
        Map<String, Object> m = new HashMap<>();
        m.put("ageGroupId", ageGroupId);
        addUserIds(m);
        return apiClient.postMap(apiUrls.queryCategoryListByAgeGroupUrl(), m, new ResponseHandler<List<Column>, ColumnsWrapper>(callback) {
            @Override
            protected void handleResult(ColumnsWrapper data, Callback callback) {
                callback.onSuccess(BaseWrapper.bulkConvert(data.data.categoryList));
            }
        });
    }

    @Override
    public Columns getColumns(long type) throws Throwable {
        Map<String, Object> m = new HashMap<>();
        m.put("type", type);
        addUserIds(m);
        return new ResponseParser<Columns, ColumnsWrapperV2>(apiClient.executeGet(apiUrls.growUpPageCardsUrl(), m)){
            @Override
            protected Columns transform(ColumnsWrapperV2 data) {
                return data.getData().convert();
            }
        }.parse();
    }

    @Override
    public CancelToken getColumn(ResourcePage columnPage, Callback<ColumnItems> callback) {
        if (columnPage.resourceId == -1000L) {
            return fetchReadingsColumn(columnPage, callback);
        }
        Map<String, Object> m = new HashMap<>();
        m.put("categoryId", columnPage.resourceId);
        m.put("currentPage", columnPage.pageNum);
        m.put("pageSize", columnPage.pageSize);
        addUserIds(m);
        return apiClient.postMap(apiUrls.categoryContentUrl(), m, new ResponseHandler<ColumnItems, ColumnItemsWrapper>(callback) {
            @Override
            protected void handleResult(ColumnItemsWrapper data, Callback callback) {
                List<ColumnItem> columnItems = BaseWrapper.bulkConvert(data.data.contentList);
                callback.onSuccess(new ColumnItems(columnItems, !data.data.isLast, data.data.totalCount));
            }
        });
    }

    @Override
    public Content getContent(ResId resId) throws Throwable {
        if (resId.getResType() != ResId.RES_TYPE_PICTURE_BOOK) {
            return fetchAlbumContent(resId);
        } else {
            return fetchPictureBookDetail(resId);
        }
    }

    private Content fetchPictureBookDetail(ResId resId) throws Throwable{
        // Synchronously loads a picture book's detail page by album id. A reply without data
        // throws a plain Throwable. Otherwise the rich intro URL, share URL and mini-program share
        // path are set on the wrapper before converting.
        Map<String, Object> m = new HashMap<>();
        m.put("albumId", resId.getId());
        addUserIds(m);
        return new ResponseParser<PictureBookDetail, PictureBookDetailWrapper>(apiClient.executePostMap(apiUrls.queryDetailPageUrl(), m)){
            @Override
            protected PictureBookDetail transform(PictureBookDetailWrapper data) throws Throwable {
                if (data.data==null) {
                    throw new Throwable("not found detail!");
                }

                String richInfo = apiUrls.detailUrl(data.data.getAlbumId());

                // The share helpers check only the resource type, so a ResId with the same type,
                // id 0 and the album id as group id is enough to build both share links.
                ResId bindResId = new ResId(resId.getResType(), 0, resId.getId());
                String shareUrl = getShareUrl(bindResId);
                String miniProgramPath = getMiniProgramSharePath(bindResId);

                data.data.setShareUrl(shareUrl);
                data.data.setShareMiniProgramPath(miniProgramPath);
                data.data.setRichIntro(richInfo);

                return data.data.convert();
            }
        }.parse();
    }

    @Override
    public NewerRecommendAlbumInfo getNewerRecommendAlbumInfo() throws Throwable {
        Map<String, Object> m = new HashMap<>();
        m.put("ageGroupId", accountState.getAgeGroup().id);
        return new ResponseParser<NewerRecommendAlbumInfo,NewerRecommendAlbumInfoWrapper>(apiClient.executeGet(apiUrls.homeGuideTrackUrl(), m)){
            @Override
            protected NewerRecommendAlbumInfo transform(NewerRecommendAlbumInfoWrapper data) throws Throwable {
                return data.convert();
            }
        }.parse();
    }

    @Override
    public PictureBook getPictureBook(ResId resId) throws Throwable {
        final Object[] result = new Object[1];
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        // The book is looked up by the requested resource's group id, and a sold-out check raises
        // ResourceException naming the book rather than the record.
        PictureBookDetail detail = (PictureBookDetail) getContent(new ResId(ResId.RES_TYPE_PICTURE_BOOK, resId.getGroupId()));
        if (detail.isSoldOut()) {
            throw new ResourceException(new ResId(ResId.RES_TYPE_PICTURE_BOOK, resId.getGroupId()));
        }

        // A record id that is not in the book's list raises ResourceException naming the requested
        // resource, before any play-info request is made.
        PictureBookDetail.Record record = findRecord(detail, resId);
        if (record == null) {
            throw new ResourceException(resId);
        }

        Track track = Track.createBuilder()
                .setId(resId.getId())
                .setAlbumId(resId.getGroupId())
                .setType(record.getVipType())
                .build();

        getPlayInfo(track, new CallbackAdapter<PlayInfo>() {
            @Override
            public void onError(Throwable e) {
                result[0] = e;
                countDownLatch.countDown();
            }

            @Override
            public void onSuccess(PlayInfo data) {
                if (data.isOutOfSales()) {
                    onError(new ResourceException(resId));
                } else {
                    // Long.MAX_VALUE means no time limit on the free preview. A limit is computed
                    // only for paid content whose record is a try-out of free type 2 that the user
                    // has not been authorized for.
                    long endTime = Long.MAX_VALUE;
                    PictureBookDetail.Record record = detail.getRecord(resId.getId());
                    if (!detail.isFreeContent() && record.isTryOut() && record.getFreeType() == 2 && !record.isAuthorized()) {
                        StageData stageData = null;
                        try {
                            stageData = ResponseHandler.gson.fromJson(data.pictureBookData, StageData.class);
                            List<Screen> screens = stageData.getScreens();
                            // The preview ends where the last free screen ends. For example,
                            // freePages 3 reads screens.get(2). A freePages of 0 or a parse
                            // failure throws inside the try; the error is printed and the end time
                            // stays Long.MAX_VALUE.
                            endTime = screens.get(data.freePages - 1).getDisplayTime().getEnd();
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                    result[0] = new PictureBook(resId,
                            data.title, data.pictureBookData,
                            detail.getRecord(resId.getId()).getCoverPath(), data.dataSource, detail, data.freePages,
                            track.id, data.duration, endTime, data.isMultiLanguageSupport, data.isZh);
                    countDownLatch.countDown();
                }
            }
        });

        // There is no timeout. Only onSuccess and onError count the latch down, and result holds
        // either a Throwable or a PictureBook when the wait ends.
        countDownLatch.await();
        if (result[0] instanceof Throwable) {
            throw (Throwable) result[0];
        } else {
            return (PictureBook) result[0];
        }
    }

    /**
     * Linear scan that returns the first record whose id equals the resource id, or null if none
     * match.
     */
    private PictureBookDetail.Record findRecord(PictureBookDetail bookDetail, ResId resId) {
        List<PictureBookDetail.Record> records = bookDetail.getRecordList();
        for (PictureBookDetail.Record r : records) {
            if (resId.getId() == r.getRecordId()) {
                return r;
            }
        }
        return null;
    }

    @Override
    public CancelToken getTracks(AlbumTrackPage resourcePage, Callback<Tracks> callback) {
        return requestTracks(resourcePage, callback, false);
    }

    @Override
    public CancelToken getSampleTracks(AlbumTrackPage resourcePage, Callback<Tracks> callback) {
        return requestTracks(resourcePage, callback, true);
    }

    @Override
    public CancelToken getRecommend(SortedPage pageRequest, Callback<RecommendItems> callback) {
        final Map<String, Object> m = new HashMap<>();
        m.put("ageGroupId", pageRequest.anchor);
        m.put("currentPage", pageRequest.pageNum);
        m.put("pageSize", pageRequest.pageSize);
        m.put("version", apiClient.getClientInfoMap().get("version"));
        m.put("syncPoint", System.currentTimeMillis());
        addUserIds(m);

        return apiClient.getWithParams(apiUrls.homeContentUrl(), m, new ResponseHandler<RecommendItems, RecommendWrapper>(callback) {
            @Override
            protected void handleResult(RecommendWrapper data, Callback callback) {
                List recommendItems = BaseWrapper.bulkConvert(data.data.contentList);
                callback.onSuccess(new RecommendItems(recommendItems, !data.data.isLast, data.data.totalCount));
            }
        });
    }

    @Override
    public CancelToken getRecommendB(SortedPage page, Callback<RecommendBItems> callback) {
        final Map<String, Object> m = new HashMap<>();
        m.put("ageGroupId", page.anchor);
        m.put("currentPage", page.pageNum);
        m.put("pageSize", page.pageSize);
        m.put("version", apiClient.getClientInfoMap().get("version"));
        m.put("syncPoint", System.currentTimeMillis());
        if (!configService.isPersonalizedServiceAllowed()) {
            m.put("individuation", false);
        }
        addUserIds(m);

        return apiClient.getWithParams(apiUrls.homeContentV2Url(), m, new ResponseHandler<RecommendBItems, RecommendBWrapper>(callback) {
            @Override
            protected void handleResult(RecommendBWrapper data, Callback<RecommendBItems> callback) {
                List recommendItems = BaseWrapper.bulkConvert(data.data.contentList);
                callback.onSuccess(new RecommendBItems(recommendItems, !data.data.isLast, data.data.totalCount));
            }
        });
    }

    @Override
    public void getRecommendC(SortedPage page, Callback<RecommendCItems> callback) {
        final Map<String, Object> m = new HashMap<>();
        m.put("pageId", page.sort);
        m.put("ageGroupId", page.anchor);
        m.put("currentPage", page.pageNum);
        m.put("version", AppContext.getClientInfo().getVersion());
        addUserIds(m);

        apiClient.postMap(apiUrls.loadPageContentV2Url(), m, new ResponseHandler<RecommendCItems, RecommendCWrapper>(callback) {
            @Override
            protected void handleResult(RecommendCWrapper data, Callback<RecommendCItems> callback) {
                List recommendCItems = BaseWrapper.bulkConvert(data.data.content);
                callback.onSuccess(new RecommendCItems(recommendCItems, !data.data.isLast, data.data.totalSize));
            }
        });
    }

    @Override
    public List<AgePageView> getRecommendCourseChannels() throws Throwable {
        return new ResponseParser<List<AgePageView>, AgePageViewsWrapper>(apiClient.executePostWithSession(apiUrls.newAgeGroupListUrl(), "2.27.0", Collections.emptyMap())) {
            @Override
            protected List<AgePageView> transform(AgePageViewsWrapper agePageViewsWrapper) throws Throwable {
                return agePageViewsWrapper.convert();
            }
        }.parse();
    }

    @Override
    public void getRecommendCoursePageContent(TypedTimePage page, Callback<GrowthCoursePage> callback) {
        final Map<String, Object> m = new HashMap<>();
        m.put("pageId", page.type);
        m.put("ageGroupId", page.startTime);
        m.put("newAgeGroupId", page.endTime);
        m.put("currentPage", page.pageNum);
        m.put("version", AppContext.getClientInfo().getVersion());

        addUserIds(m);

        apiClient.postMapWithSession(apiUrls.courseLoadPageContentUrl(), "2.27.0", m, new ResponseHandler<GrowthCoursePage, GrowthCoursePageWrapper>(callback) {
            @Override
            protected void handleResult(GrowthCoursePageWrapper data, Callback<GrowthCoursePage> callback) {
                callback.onSuccess(data.convert());
            }
        });
    }

    @Override
    public String getRecordRichInfo(long recordId) {
        return apiUrls.richIntroUrl(recordId);
    }

    @Override
    public CancelToken uploadUgc(FollowTrack rt, long uploadId, Callback<Long> callback) {
        Map<String, Object> m = new HashMap<>();
        m.put("uploadId", uploadId);
        m.put("title", rt.getReadTitle());
        m.put("duration", rt.getDuration());
        m.put("readSetType", rt.getSetType());
        m.put("readSetId", rt.getSetId());
        m.put("readSetRecordId", rt.getSetRecordId());
        m.put("readType", rt.getReadType());
        m.put("coverPath", rt.getCoverPath());
        m.put("ugcType", 1);
        m.put("practiceType", rt.getPracticeType());
        Gson gson = new Gson();
        if (rt.getScoreInfo() != null) {
            m.put("scoreInfo", gson.toJson(rt.getScoreInfo()));
        }
        if (rt.getWrongWord() != null) {
            m.put("wrongWord", gson.toJson(rt.getWrongWord()));
        }
        addUserIds(m);
        return apiClient.postMapWithSession(apiUrls.ugcUploadUrl(), "2.30.1", m, new ResponseHandler<Long, UgcWrapper>(callback) {
            @Override
            protected void handleResult(UgcWrapper response, Callback<Long> callback) {
                if (response.ret == 0) {
                    callback.onSuccess(response.data.recordId);
                } else {
                    callback.onError(new ResponseException());
                }
            }
        });
    }

    @Override
    public CancelToken queryReadRecord(long setId, long recordId, boolean isSetAlbumType, Callback<FollowTrack> callback) {
        Map<String, Object> m = new HashMap<>();
        m.put("setId", setId);
        m.put("recordId", recordId);
        m.put("fromAlbumRecord", isSetAlbumType);
        addUserIds(m);
        return apiClient.getWithParams(apiUrls.readRecordUrl(), m,
                new ResponseHandler<FollowTrack, FollowTrackWrapper>(callback) {
                    @Override
                    protected void handleResult(FollowTrackWrapper response, Callback<FollowTrack> callback) {
                        if (response.ret == 0) {
                            callback.onSuccess(response.data);
                        } else {
                            callback.onError(new Throwable());
                        }
                    }
                });
    }

    @Override
    public CancelToken querySubscribeByPage(int type, int currentPage, int pageSize, Callback<SubscribeAlbums> callback) {
        Map<String, Object> m = new HashMap<>();
        m.put("pageNo", currentPage);
        m.put("pageSize", pageSize);
        m.put("type", type);
        addUserIds(m);
        return apiClient.getWithParams(apiUrls.getSubscribeUrl(), m,
                new ResponseHandler<SubscribeAlbums, SubscriptionsWrapper>(callback) {
                    @Override
                    protected void handleResult(SubscriptionsWrapper response, Callback<SubscribeAlbums> callback) {
                        callback.onSuccess(new SubscribeAlbums(BaseWrapper.bulkConvert(response.data.content), response.data.last));
                    }
                });
    }

    @Override
    public CancelToken queryUnitByPage(long albumId, long courseId, int currentPage, int pageSize, Callback<CourseUnitList> callback) {
        Map<String, Object> m = new HashMap<>();
        m.put("albumId", albumId);
        m.put("courseId", courseId);
        m.put("currentPage", currentPage);
        m.put("pageSize", pageSize);
        addUserIds(m);
        return apiClient.postMap(apiUrls.getCourseUnitsUrl(), m,
                new ResponseHandler<CourseUnitList, CourseUnitListWrapper>(callback) {
                    @Override
                    protected void handleResult(CourseUnitListWrapper response, Callback<CourseUnitList> callback) {
                        if (response.data != null) {
                            callback.onSuccess(response.data);
                        } else {
                            ResponseException e = new ResponseException();
                            callback.onError(e);
                        }
                    }
                });
    }


    @Override
    public CancelToken querySubscribeRecordsByPage(int page, int pageSize, Callback<SubscribeTracks> callback) {
        Map<String, Object> m = new HashMap<>();
        m.put("pageNo", page);
        m.put("pageSize", pageSize);
        m.put("type", "1");
        addUserIds(m);
        return apiClient.getWithParams(apiUrls.getSubscribeUrl(), m,
                new ResponseHandler<SubscribeTracks, SubscribeTracksWrapper>(callback) {
                    @Override
                    protected void handleResult(SubscribeTracksWrapper response, Callback<SubscribeTracks> callback) {
                        callback.onSuccess(new SubscribeTracks(BaseWrapper.bulkConvert(response.data.content),
                                response.data.last, response.data.totalSize));
                    }
                });
    }

    @Override
    public CancelToken delUgc(List<Long> trackIds, int ugcType, Callback<Void> callback) {
        Map<String, Object> m = new HashMap<>();
        m.put("ugcType", ugcType);
        m.put("recordIds", trackIds);
        addUserIds(m);
        return apiClient.postMap(apiUrls.ugcDeleteUrl(), m,
                new ResponseHandler<Void, DelUgcWrapper>(callback) {
                    @Override
                    protected void handleResult(DelUgcWrapper response, Callback<Void> callback) {
                        if (response.ret == 0) {
                            if (response.data.success) {
                                callback.onSuccess(null);
                            } else {
                                callback.onError(new ResponseException());
                            }
                        } else {
                            callback.onError(new ResponseException());
                        }
                    }
                });
    }

    @Override
    public CancelToken getReadings(TrackCountPage trackCountPage, Callback<FollowTracks> callback) {
        Map<String, Object> m = new HashMap<>();
        m.put("currentPage", trackCountPage.pageNum);
        m.put("pageSize", trackCountPage.pageSize);
        m.put("setType", trackCountPage.count);
        m.put("setId", trackCountPage.trackId);
        m.put("asc", trackCountPage.reverse);
        addUserIds(m);
        return apiClient.getWithParams(apiUrls.readRecordByPageUrl(), m,
                new ResponseHandler<FollowTracks, ReadingsWrapper>(callback) {
                    @Override
                    protected void handleResult(ReadingsWrapper data, Callback<FollowTracks> callback) {
                        List<FollowTrack> tracks = BaseWrapper.bulkConvert(data.data.readRecordVOList);
                        callback.onSuccess(new FollowTracks(tracks, data.data.currentPage, data.data.pageSize, data.data.totalSize));
                    }
                });
    }

    @Override
    public CancelToken queryUnitDetail(long albumId, long id, long unitId, Callback<CourseUnit> callback) {
        Map<String, Object> m = new HashMap<>();
        m.put("albumId", albumId);
        m.put("unitId", unitId);
        m.put("courseId", id);
        m.put("qualityLevel", configService.getQuality());
        addUserIds(m);
        return apiClient.postMap(apiUrls.unitDetailUrl(), m, new ResponseHandler<CourseUnit, CourseUnitDetailWrapper>(callback) {
            @Override
            protected void handleResult(CourseUnitDetailWrapper response, Callback<CourseUnit> callback) {
                if (response.data != null) {
                    callback.onSuccess(response.data);
                } else {
                    callback.onError(new ResponseException());
                }
            }
        });
    }

    @Override
    public PagingData<CourseUnit> getCourseUnits(ResId courseResId, PagingRequest pagingRequest) throws Throwable {
        Map<String, Object> m = new HashMap<>();
        m.put("albumId", courseResId.getBindId());
        m.put("courseId", courseResId.getId());
        m.put("currentPage", pagingRequest.getCurPage());
        m.put("pageSize", pagingRequest.getPageSize());
        addUserIds(m);
        return new ResponseParser<PagingData<CourseUnit>, CourseUnitListWrapper>(
                apiClient.executePostMap(apiUrls.getCourseUnitsUrl(), m)) {
            @Override
            protected PagingData<CourseUnit> transform(CourseUnitListWrapper data) {
                return new PagingData<>(new PagingInfo(data.data.currentPage, data.data.totalSize, data.data.pageSize),
                        data.data.dataList);
            }
        }.parse();
    }

    @Override
    public CancelToken delUgcAlbumById(long albumId, Callback<Boolean> callback) {
        Map<String, Object> m = new HashMap<>();
        m.put("albumId", albumId);
        return apiClient.getWithParams(apiUrls.delUgcAlbumByIdUrl(), m,
                new ResponseHandler<Boolean, UgcBoolResultWrapper>(callback) {
                    @Override
                    protected void handleResult(UgcBoolResultWrapper response, Callback<Boolean> callback) {
                        callback.onSuccess(response.data.getSuccess());
                    }
                });
    }

    @Override
    public FollowAlbum queryUgcAlbumDetail(long id) throws Throwable {
        Map<String, Object> m = new HashMap<>();
        m.put("albumId", id);

        return new ResponseParser<FollowAlbum, FollowAlbumDetailWrapper>(apiClient.executeGet(apiUrls.ugcMyAlbumUrl(), m)) {
            @Override
            protected FollowAlbum transform(FollowAlbumDetailWrapper data) throws Throwable {
                return data.data.convert();
            }
        }.parse();
    }

    @Override
    public PagingData<FollowTrack> queryUgcAlbumRecords(int pageNum, int pageSize, long albumId) throws Throwable {
        Map<String, Object> m = new HashMap<>();
        m.put("pageNo", pageNum);
        m.put("pageSize", pageSize);
        m.put("albumId", albumId);

        return new ResponseParser<PagingData<FollowTrack>, FollowTrackPageWrapper>(
                apiClient.executePostMap(apiUrls.ugcAlbumRecordsUrl(), m)) {
            @Override
            protected PagingData<FollowTrack> transform(FollowTrackPageWrapper data) {
                return data.data.convert();
            }
        }.parse();
    }

    @Override
    public PagingData<FollowAlbum> queryUgcAlbums(int pageNum, int pageSize) throws Throwable {
        Map<String, Object> m = new HashMap<>();
        m.put("pageNo", pageNum);
        m.put("pageSize", pageSize);

        return new ResponseParser<PagingData<FollowAlbum>, FollowAlbumPageWrapper>(apiClient.executeGet(apiUrls.ugcMyAlbumsUrl(), m)) {
            @Override
            protected PagingData<FollowAlbum> transform(FollowAlbumPageWrapper data) {
                return data.data.convert();
            }
        }.parse();
    }

    @Override
    public RecordAlbumPagingData getRecords(int pageType, long albumId, PagingRequest pagingRequest) throws Throwable {
        Map<String, Object> m = new HashMap<>();
        m.put("pageSize", pagingRequest.getPageSize());
        m.put("pageNo", pagingRequest.getCurPage());
        m.put("type", pageType);
        m.put("albumId", albumId);

        return new ResponseParser<RecordAlbumPagingData, RecordAlbumWrapper>(apiClient.executePostMap(apiUrls.readRecordSetPageUrl(), m)) {
            @Override
            protected RecordAlbumPagingData transform(RecordAlbumWrapper data) {
                return data.data.convert();
            }
        }.parse();
    }

    @Override
    public PagingData<FollowTrack> queryRecordsNotInMyAlbums(int pageNum, int pageSize) throws Throwable {
        Map<String, Object> m = new HashMap<>();
        m.put("pageNo", pageNum);
        m.put("pageSize", pageSize);

        return new ResponseParser<PagingData<FollowTrack>, FollowTrackPageWrapper>(apiClient.executeGet(apiUrls.recordsNotInAlbumUrl(), m)){
            @Override
            protected PagingData<FollowTrack> transform(FollowTrackPageWrapper data) {
                return data.data.convert();
            }
        }.parse();
    }

    @Override
    public CancelToken updateUgcAlbum(long ugcAlbumId, String albumTitle, String desc, String coverPath, Callback<Boolean> callback) {
        Map<String, Object> m = new HashMap<>();
        m.put("albumId", ugcAlbumId);
        m.put("title", albumTitle);
        m.put("shortIntro", desc);
        m.put("coverPath", coverPath);
        return apiClient.postMap(apiUrls.updateUgcMyAlbumUrl(), m,
                new ResponseHandler<Boolean, UploadAlbumWrapper>(callback) {
                    @Override
                    protected void handleResult(UploadAlbumWrapper response, Callback<Boolean> callback) {
                        if (response.ret == 0) {
                            callback.onSuccess(true);
                        } else {
                            callback.onError(new CodedException(response.ret, response.msg == null ? "" : response.msg));
                        }
                    }
                });
    }

    @Override
    public CancelToken createUgcAlbum(String uploadAlbumTitle, String uploadAlbumDesc, String uploadAlbumCoverPath, Callback<Boolean> callback) {
        Map<String, Object> m = new HashMap<>();
        m.put("title", uploadAlbumTitle);
        m.put("shortIntro", uploadAlbumDesc);
        m.put("coverPath", uploadAlbumCoverPath);
        return apiClient.postMap(apiUrls.createUgcAlbumUrl(), m,
                new ResponseHandler<Boolean, UploadAlbumWrapper>(callback) {
                    @Override
                    protected void handleResult(UploadAlbumWrapper response, Callback<Boolean> callback) {
                        if (response.ret == 0) {
                            callback.onSuccess(true);
                        } else {
                            callback.onError(new CodedException(response.ret, response.msg == null ? "" : response.msg));
                        }
                    }
                });
    }

    @Override
    public Boolean addUgcAlbumRecords(long ugcAlbumId, List<Long> recordIds) throws Throwable {
        Map<String, Object> m = new HashMap<>();
        m.put("albumId", ugcAlbumId);
        m.put("recordIds", recordIds);
        m.put("operateType", 1);

        return new ResponseParser<Boolean, UgcBoolResultWrapper>(apiClient.executePostMap(apiUrls.addUgcAlbumRecordsUrl(), m)) {
            @Override
            protected Boolean transform(UgcBoolResultWrapper data) {
                return data.data.getSuccess();
            }
        }.parse();
    }

    @Override
    public Boolean delUgcAlbumRecords(long ugcAlbumId, List<Long> recordIds) throws Throwable {
        Map<String, Object> m = new HashMap<>();
        m.put("albumId", ugcAlbumId);
        m.put("recordIds", recordIds);
        m.put("operateType", 3);
        return new ResponseParser<Boolean, UgcBoolResultWrapper>(apiClient.executePostMap(apiUrls.delUgcAlbumRecordsUrl(), m)) {
            @Override
            protected Boolean transform(UgcBoolResultWrapper data) {
                return data.data.getSuccess();
            }
        }.parse();
    }

    @Override
    public CancelToken queryUgcPage(int pageNum, int pageSize, int ugcType, Callback<FollowTracks> callback) {
        Map<String, Object> m = new HashMap<>();
        m.put("pageNo", pageNum);
        m.put("pageSize", pageSize);
        m.put("ugcType", ugcType);
        addUserIds(m);
        return apiClient.getWithParams(apiUrls.queryByPageUrl(), m,
                new ResponseHandler<FollowTracks, FollowTracksWrapper>(callback) {
                    @Override
                    protected void handleResult(FollowTracksWrapper response, Callback<FollowTracks> callback) {
                        callback.onSuccess(new FollowTracks(BaseWrapper.bulkConvert(response.data.content),
                                response.data.currentPage, response.data.pageSize, response.data.totalSize));
                    }
                });
    }

    @Override
    public CancelToken queryUGCDetail(long id, long recordId, Callback<RecordUgcInfo> callback) {
        Map<String, Object> m = new HashMap<>();
        m.put("albumId", id);
        m.put("recordId", recordId);
        addUserIds(m);
        return apiClient.getWithParams(apiUrls.ugcQueryDetailUrl(), m,
                new ResponseHandler<RecordUgcInfo, RecordUgcInfoWrapper>(callback) {
                    @Override
                    protected void handleResult(RecordUgcInfoWrapper response, Callback<RecordUgcInfo> callback) {
                        callback.onSuccess(response.data);
                    }
                });
    }

    @Override
    public boolean incrementUgcLike(long ugcId) throws Throwable {
        Map<String, Object> m = new HashMap<>();
        m.put("recordId", ugcId);
        m.put("loginType", 1);
        addUserIds(m);
        return new ResponseParser<Boolean, UgcLikeWrapper>(apiClient.executeGet(apiUrls.ugcLikeUrl(), m)){
            @Override
            protected Boolean transform(UgcLikeWrapper data) {
                return data.convert();
            }
        }.parse();
    }

    @Override
    public String getShareUrl(ResId resId) {
        if (resId.getResType() == ResId.RES_TYPE_PICTURE_BOOK) {
            return apiUrls.bookShareUrl(resId);
        }
        return null;
    }

    @Override
    public String getMiniProgramSharePath(ResId resId) {
        if (resId.getResType() == ResId.RES_TYPE_PICTURE_BOOK) {
            return apiUrls.miniProgramHbShareUrl(resId);
        }
        return null;
    }

    @Override
    public ExampleClass queryUnits(long subjectId, List<Long> unitIds) throws Throwable {
        Map<String, Object> m = new HashMap<>();
        m.put("albumId", subjectId);
        m.put("unitIds", unitIds);
        return new ResponseParser<ExampleClass, ExampleClassWrapperV2>(
                apiClient.executePostWithSession(apiUrls.subjectUnitsUrl(), "2.15.0", m)) {
            @Override
            protected ExampleClass transform(ExampleClassWrapperV2 data) {
                return data.getData();
            }
        }.parse();
    }

    @Override
    public ExampleSubject getExampleSubjectInfo(ResId subjectId) throws Throwable {
        Map<String, Object> m = new HashMap<>();
        m.put("albumId", subjectId.getId());
        return new ResponseParser<ExampleSubject, ExampleSubjectWrapper>(
                apiClient.executePostWithSession(apiUrls.subjectInfoUrl(), "2.15.0", m)) {
            @Override
            protected ExampleSubject transform(ExampleSubjectWrapper data) throws Throwable {
                String richInfo = apiUrls.courseIntroductionUrl(subjectId.getId());
                data.getData().getSubject().setRichInfo(richInfo);
                return data.getData().getSubject();
            }
        }.parse();
    }

    @Override
    public List<ExampleUnit> queryUnitIds(long campId) throws Throwable {
        Map<String, Object> m = new HashMap<>();
        m.put("albumId", campId);
        return new ResponseParser<List<ExampleUnit>, ExampleUnitsWrapperV2>(
                apiClient.executePostWithSession(apiUrls.instructionsUrl(), "2.15.0", m)) {
            @Override
            protected List<ExampleUnit> transform(ExampleUnitsWrapperV2 data) {
                return data.getData().getUnits();
            }
        }.parse();
    }

    @Override
    public CancelToken queryUnitDetailByRecordId(long albumId, long recordId, Callback<CourseUnit> callback) {
        Map<String, Object> m = new HashMap<>();
        m.put("recordId", recordId);
        m.put("courseId", albumId);
        m.put("qualityLevel", configService.getQuality());
        addUserIds(m);
        return apiClient.postMap(apiUrls.unitDetailByRecordIdUrl(), m, new ResponseHandler<CourseUnit, CourseUnitDetailWrapper>(callback) {
            @Override
            protected void handleResult(CourseUnitDetailWrapper response, Callback<CourseUnit> callback) {
                if (response.data != null) {
                    callback.onSuccess(response.data);
                } else {
                    callback.onError(new ResponseException());
                }
            }
        });
    }

    @Override
    public PagingData<TagAlbum> queryAlbumsByTag(String metaDatas, String metaDataValues, String sort, PagingRequest pagingRequest) throws Throwable {
        Map<String, Object> m = new HashMap<>();
        if (!TextUtils.isEmpty(metaDatas)) {
            m.put("metadatas", metaDatas);
        }
        if (!TextUtils.isEmpty(metaDataValues)) {
            m.put("metadataAlbumType", metaDataValues);
        }
        m.put("sort", sort);
        m.put("pageSize", pagingRequest.getPageSize());
        m.put("currentPage", pagingRequest.getCurPage());

        return new ResponseParser<PagingData<TagAlbum>, TagAlbumPageWrapper>(apiClient.executeGet(apiUrls.queryAlbumsUrl(), m)){
            @Override
            protected PagingData<TagAlbum> transform(TagAlbumPageWrapper data) {
                return data.data.convert();
            }
        }.parse();
    }

    @Override
    public TagDetail queryMetaData() throws Throwable {
        Map<String, Object> m = new HashMap<>(2);
        addUserIds(m);
        return new ResponseParser<TagDetail, TagDetailWrapper>(apiClient.executeGet(apiUrls.queryMetadatasUrl(), m)){
            @Override
            protected TagDetail transform(TagDetailWrapper data) {
                return data.convert();
            }
        }.parse();
    }

    @Override
    public CancelToken queryRankList(int rankType, int currentPage, int pageSize, Callback<RankAlbums> callback) {
        Map<String, Object> m = new HashMap<>();
        m.put("currentPage", currentPage);
        m.put("pageSize", pageSize);
        m.put("rankType", rankType);
        return apiClient.getWithParams(apiUrls.queryRankListUrl(), m,
                new ResponseHandler<RankAlbums, RankAlbumWrapper>(callback) {
                    @Override
                    protected void handleResult(RankAlbumWrapper response, Callback<RankAlbums> callback) {
                        if (response.data != null) {
                            callback.onSuccess(response.data);
                        } else {
                            callback.onError(new Throwable());
                        }
                    }
                });
    }

    @Override
    public CancelToken queryRankListHome(Callback<RankHome> callback) {
        return apiClient.getWithParams(apiUrls.rankListHomeUrl(), null,
                new ResponseHandler<RankHome, RankHomeWrapper>(callback) {
                    @Override
                    protected void handleResult(RankHomeWrapper response, Callback<RankHome> callback) {
                        callback.onSuccess(response.data);
                    }
                });
    }

    @Override
    public CancelToken getCourseTab(UserId user, AgeGroup ageGroup, PagingRequest request, Callback<CourseTab> callback) {
        Map<String, Object> m = new HashMap<>();
        addUserIds(m);
        if (user != null) {
            m.put("uid", user.getParentId());
            m.put("babyId", user.getBabyId());
        }
        if (ageGroup != null) {
            m.put("ageGroup", ageGroup.id);
        }
        m.put("currentPage", request.getCurPage());
        m.put("pageSize", request.getPageSize());
        return apiClient.postMap(apiUrls.courseTabUrl(), m, new ResponseHandler<CourseTab, CoursesWrapper>(callback) {
            @Override
            protected void handleResult(CoursesWrapper data, Callback<CourseTab> callback) {
                if (data.getRet() == 0) {
                    CourseTab c;
                    CoursesWrapper.Data d = data.getData();
                    d.getCourseHomePic();
                    d.getRecommendTitle();
                    c = new CourseTab(d.getRecommendTitle(),
                            d.getRecommendList().convert(),
                            BaseWrapper.bulkConvert(d.getBabyHistoryList()),
                            BaseWrapper.bulkConvert(d.getHotCourseList()));
                    callback.onSuccess(c);
                } else {
                    callback.onError(new NetworkErrorException());
                }
            }
        });
    }

    @Override
    public List<UserCourse> getUserCourseSummary(UserId user) throws Throwable {
        Map<String, Object> m = new HashMap<>();
        addUserIds(m);
        Child child = accountState.getSelectedChild();
        if (child != null) {
            m.put("ageGroup", child.getAgeGroup().id);
            m.put("currentPage", 1);
            m.put("pageSize", 20);
            return new ResponseParser<List<UserCourse>, CoursesWrapper>(apiClient.executePostMap(apiUrls.getCoursesUrl(), m)) {
                @Override
                protected List<UserCourse> transform(CoursesWrapper data) {
                    return BaseWrapper.bulkConvert(data.getData().getBabyHistoryList());
                }
            }.parse();
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public PagingData<UserCourse> getUserCourses(UserId user, PagingRequest pagingRequest, boolean finished) throws Throwable {
        Map<String, Object> m = new HashMap<>();
        addUserIds(m);
        m.put("pageNo", pagingRequest.getCurPage());
        m.put("pageSize", pagingRequest.getPageSize());
        m.put("courseFinishType", finished ? 0 : 1);
        return new ResponseParser<PagingData<UserCourse>, UserCoursesWrapper>(
                apiClient.executePostMap(apiUrls.myCourseUrl(), m)) {
            @Override
            protected PagingData<UserCourse> transform(UserCoursesWrapper data) {
                return data.getData().convert();
            }
        }.parse();
    }

    @Override
    public PagingData<Course> getCourses(AgeGroup ageGroup, PagingRequest request) throws Throwable {
        Map<String, Object> m = new HashMap<>();
        addUserIds(m);
        m.put("ageGroup", ageGroup.id);
        m.put("currentPage", request.getCurPage());
        m.put("pageSize", request.getPageSize());
        return new ResponseParser<PagingData<Course>, CoursesWrapper>(apiClient.executePostMap(apiUrls.getCoursesUrl(), m)) {
            @Override
            protected PagingData<Course> transform(CoursesWrapper data) {
                data.getData().getCourseHomePic();
                data.getData().getRecommendTitle();
                return data.getData().getRecommendList().convert();
            }
        }.parse();
    }

    @Override
    public CancelToken queryReadBgmList(Callback<List<DownloadBgm>> callback) {
        return apiClient.get(apiUrls.getReadBgmListUrl(), new ResponseHandler<List<DownloadBgm>, BgmListWrapper>(callback) {
            @Override
            protected void handleResult(BgmListWrapper data, Callback<List<DownloadBgm>> callback) {
                if (callback != null) {
                    List<DownloadBgm> ret = BaseWrapper.bulkConvert(data.data.bgmList);
                    callback.onSuccess(ret);
                }
            }
        });
    }

    @Override
    public List<DownloadBgm> queryReadBgmListSync() throws Throwable {
        return new ResponseParser<List<DownloadBgm>, BgmListWrapper>(
                apiClient.executeGet(apiUrls.getReadBgmListUrl(), null)) {
            @Override
            protected List<DownloadBgm> transform(BgmListWrapper data) throws Throwable {
                return BaseWrapper.bulkConvert(data.data.bgmList);
            }
        }.parse();
    }

    @Override
    public void postCourseMediaRecord(CourseMediaRecord track) {
        UserId user = track.getUserId();
        ResId resId = track.getResId();
        if (accountState.isLoggedIn() && user != null) {
            Map<String, Object> m = new HashMap<>();
            // Called before the explicit user fields, so the record's own user ids replace the
            // account's uid and the selected child's id.
            addUserIds(m);
            m.put("uid", user.getParentId());
            m.put("babyId", user.getBabyId());
            m.put("recordId", resId.getId());
            m.put("courseId", resId.getGroupId());
            m.put("unitId", resId.getSubGroupId());
            m.put("albumId", resId.getBindId());
            m.put("playTime", track.getPosition());
            m.put("finishStatus", track.isComplete() ? 1 : 0);
            apiClient.postMap(apiUrls.uploadUserRecordUrl(), m, new ResponseHandler<Void, Void>(null) {
                @Override
                protected void handleResult(Void response, Callback<Void> callback) {
                }
            });
        }
    }

    @Override
    public Quiz getQuiz(ResId campId) throws Throwable {
        Map<String, Object> m = new HashMap<>();
        m.put("testId", campId.getId());
        return new ResponseParser<Quiz, QuizWrapper>(apiClient.executePostMap(apiUrls.unitTestUrl(), m)) {
            @Override
            protected Quiz transform(QuizWrapper data) {
                return data.convert();
            }
        }.parse();
    }

    @Override
    public Quiz.Answers getAnswers(ResId testId, UserId user) throws Throwable {
        Map<String, Object> m = new HashMap<>();
        m.put("uid", user.getParentId());
        m.put("babyId", user.getBabyId());
        m.put("testId", testId.getId());
        m.put("courseId", testId.getGroupId());
        m.put("unitId", testId.getSubGroupId());
        return new ResponseParser<Quiz.Answers, AnswersWrapper>(apiClient.executePostMap(apiUrls.myTestUrl(), m)) {
            @Override
            protected Quiz.Answers transform(AnswersWrapper data) {
                List<Quiz.Answers.Answer> answerList = new ArrayList<>();
                if (data.getData() != null && data.getData().getAnswers() != null) {
                    for (AnswersWrapper.Item item: data.getData().getAnswers()) {
                        answerList.add(new Quiz.Answers.Answer(item.getSortIndex(), item.getChoose()));
                    }
                    return new Quiz.Answers(user, testId, answerList, data.getData().getStars());
                } else {
                    return new Quiz.Answers(user, testId, null, 0);
                }
            }
        }.parse();
    }

    @Override
    public Quiz.Answers postAnswers(ResId testId, UserId user, int score, List<Quiz.Answers.Answer> answers) throws Throwable {
        Map<String, Object> m = new HashMap<>();
        m.put("uid", user.getParentId());
        m.put("babyId", user.getBabyId());
        m.put("testId", testId.getId());
        m.put("albumId", testId.getBindId());
        m.put("unitId", testId.getSubGroupId());
        m.put("answer", ResponseHandler.gson.toJson(PostAnswersData.Companion.toPostAnswerData(answers)));
        m.put("courseId", testId.getGroupId());
        m.put("rightCount", score);
        m.put("questionCount", answers.size());
        return new ResponseParser<Quiz.Answers, PostAnswersResultWrapper>(
                apiClient.executePostMap(apiUrls.uploadUnitTestUrl(), m)) {
            @Override
            protected Quiz.Answers transform(PostAnswersResultWrapper data) {
                return new Quiz.Answers(user, testId, answers, data.getData().getStars());
            }
        }.parse();
    }

    @Override
    public boolean startExampleCamp(long activityId) throws Throwable {
        String api = apiUrls.startCampUrl();
        Map<String, Object> params = new HashMap<>(3);
        addUserIds(params);
        params.put("activityId", activityId);
        return new ResponseParser<Boolean, VoidWrapper>(apiClient.executePostMap(api, params)) {
            @Override
            protected Boolean transform(VoidWrapper data) {
                return true;
            }
        }.parse();
    }

    @Override
    public PagingData<Track> getTracks(ResId trackPageResId, PagingRequest pr) throws Throwable {
        Map<String, Object> m = new HashMap<>();
        m.put("albumId", trackPageResId.getId());
        m.put("albumUid", trackPageResId.getBindId());
        m.put("pageSize", pr.getPageSize());
        m.put("currentPage", pr.getCurPage());
        m.put("asc", true);
        addUserIds(m);

        // A sub-group id of 0 means whole-album tracks. WebUrlProvider has no sub-group
        // endpoint, so any other value requests the album track list with the same parameters.
        return new ResponseParser<PagingData<Track>, TracksWrapperV2>(
                (trackPageResId.getSubGroupId() == 0) ?
                        apiClient.executePostMap(apiUrls.getTracksUrl(), m)
                        : apiClient.executePostMap(apiUrls.getTracksUrl(), m)
        ) {
            @Override
            protected PagingData<Track> transform(TracksWrapperV2 data) {
                return data.getData().convert();
            }
        }.parse();
    }

    @Override
    public PagingData<ColumnItem> getColumnItems(long columnId, PagingRequest pagingRequest) throws Throwable {
        Map<String, Object> m = new HashMap<>();
        m.put("groupId", columnId);
        m.put("currentPage", pagingRequest.getCurPage());
        m.put("pageSize", pagingRequest.getPageSize());

        return new ResponseParser<PagingData<ColumnItem>, ColumnItemsWrapperV2>(
                apiClient.executeGet(apiUrls.groupAlbumsUrl(), m)){
            @Override
            protected PagingData<ColumnItem> transform(ColumnItemsWrapperV2 data) {
                return data.getData().convert();
            }
        }.parse();
    }

    @Override
    public String convertCorsUrl(String src) {
        return apiUrls.mkidsRedirectUrl(src);
    }

    @Override
    public PlayInfo getPlayInfo(ResId resId, boolean isVideo, boolean isSample) throws Throwable {
        final Object[] result = new Object[1];
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        getPlayInfo(Track.createBuilder()
                .setId(resId.getId())
                .setAlbumId(resId.getGroupId())
                .setIsVideo(isVideo)
                .setType(isSample ? 0 : 1)
                .build(),
                new CallbackAdapter<PlayInfo>() {
                    @Override
                    public void onSuccess(PlayInfo data) {
                        result[0] = data;
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onError(Throwable e) {
                        result[0] = e;
                        countDownLatch.countDown();
                    }
                });

        countDownLatch.await();
        if (result[0] instanceof Throwable) {
            throw (Throwable) result[0];
        } else {
            return (PlayInfo) result[0];
        }
    }

    @Override
    public CancelToken getDownloadInfo(Track track, Callback<PlayInfo> callback) {
        return getPlayInfo(track, callback);
    }

    @Override
    public PlayInfo getPlayInfoSyn(ResId id) throws Throwable {
        Map<String, Object> m = new HashMap<>();
        m.put("trackId", id.getGroupId());
        m.put("action", 1);
        m.put("trackQualityLevel", configService.getQuality());
        return new ResponseParser<PlayInfo, PlayInfoDataWrapper>(
                apiClient.executePostMap(apiUrls.getTrackPlayInfoUrl(), m)) {
            @Override
            protected PlayInfo transform(PlayInfoDataWrapper data) throws Throwable {
                return toPlayInfo(data);
            }
        }.parse();
    }

    @Override
    public CancelToken getProductDetail(long id, Callback<ProductDetail> callback) {
        Map<String, Object> m = new HashMap<>();
        m.put("albumId", id);
        addUserIds(m);
        return apiClient.postMap(apiUrls.getProductDetailUrl(), m, new ResponseHandler<ProductDetail, ProductWrapper>(callback) {
            @Override
            protected void handleResult(ProductWrapper data, Callback<ProductDetail> callback) {
                if (data.data.albumDetail != null) {
                    data.data.albumDetail.richIntroUrl = apiUrls.detailUrl(data.data.albumDetail.albumId);
                } else if (data.data.courseDetail != null) {
                    data.data.courseDetail.setRichInfo(apiUrls.detailUrl(data.data.courseDetail.getAlbumId()));
                }
                ProductDetail a = data.data.convert();
                if (data.data.type == 0) {
                    AlbumDetail ad = a.getAlbumDetail();
                    synchronized (WebContentService.this) {
                        for (AlbumDetailMonitor albumDetailMonitor : albumDetailMonitors) {
                            albumDetailMonitor.onAlbumDetailReceived(ad);
                        }
                    }
                }
                callback.onSuccess(a);
            }
        });
    }

    @Override
    public synchronized void addAlbumDetailMonitor(AlbumDetailMonitor monitor) {
        if (monitor == null) {
            return;
        }
        albumDetailMonitors.add(monitor);
    }

    @Override
    public synchronized void removeAlbumDetailMonitor(AlbumDetailMonitor monitor) {
        if (monitor == null) {
            return;
        }
        albumDetailMonitors.remove(monitor);
    }

    @Override
    public CancelToken getAlbumIntroduction(long albumId, Callback<AlbumIntroduction> callback) {
        Map<String, Object> m = new HashMap<>();
        m.put("albumId", albumId);
        return apiClient.postMap(apiUrls.albumRichInfoUrl(), m, new ResponseHandler<AlbumIntroduction, AlbumIntroductionWrapper>(callback) {
            @Override
            protected void handleResult(AlbumIntroductionWrapper data, Callback<AlbumIntroduction> callback) {
                callback.onSuccess(new AlbumIntroduction(BaseWrapper.bulkConvert(data.data.textPictures)));
            }
        });
    }

    @Override
    public CancelToken queryPepBookList(String bookVersionId, Callback<PepOrderBooks> callback) {
        Map<String, Object> m = new HashMap<>();
        m.put("bookId", bookVersionId);
        return apiClient.postMap(apiUrls.bookListUrl(), m, new ResponseHandler<PepOrderBooks, PepOrderBooksWrapper>(callback) {
            @Override
            protected void handleResult(PepOrderBooksWrapper data, Callback<PepOrderBooks> callback) {
                callback.onSuccess(data.data);
            }
        });
    }

    @Override
    public ExampleUnitItem getExampleItemInfo(ResId itemIds) throws Throwable {
        Map<String, Object> m = new HashMap<>();
        m.put("itemId", itemIds.getId());
        m.put("albumId", itemIds.getGroupId());
        return new ResponseParser<ExampleUnitItem, ExampleUnitItemWrapper>(
                apiClient.executePostMap(apiUrls.itemInfoUrl(), m)) {
            @Override
            protected ExampleUnitItem transform(ExampleUnitItemWrapper data) {
                return data.getData().getItemInfo().convert();
            }
        }.parse();
    }

    @Override
    public ExampleUploadResult postExampleItemInfo(ExampleUploadUnitItem exampleUploadUnitItem) throws Throwable {
        Map<String, Object> m = new HashMap<>();
        addUserIds(m);
        m.put("albumId", exampleUploadUnitItem.getAlbumId());
        m.put("subjectId", exampleUploadUnitItem.getSubjectId());
        m.put("unitId", exampleUploadUnitItem.getUnitId());
        m.put("instructionId", exampleUploadUnitItem.getInstructionId());
        m.put("type", exampleUploadUnitItem.getType());
        m.put("finishStatus", exampleUploadUnitItem.getFinishStatus());
        if (exampleUploadUnitItem.getItemId() != null) {
            m.put("itemId", exampleUploadUnitItem.getItemId());
        }
        if (exampleUploadUnitItem.getAnswer() != null) {
            m.put("answer", exampleUploadUnitItem.getAnswer());
        }
        if (exampleUploadUnitItem.getReadRecord() != null) {
            m.put("readRecord", exampleUploadUnitItem.getReadRecord());
        }
        return new ResponseParser<ExampleUploadResult, ExamplePostWrapper>(
                apiClient.executePostMap(apiUrls.readRecordUploadUrl(), m)) {
            @Override
            protected ExampleUploadResult transform(ExamplePostWrapper data) throws Throwable {
                return data.getData();
            }
        }.parse();
    }

    @Override
    public ExampleSubjectCampSignInfo queryStudyProgress(long subjectId) throws Throwable {
        return new ResponseParser<ExampleSubjectCampSignInfo, ExampleSubjectCampSignInfoWrapper>(
                apiClient.executeGet(apiUrls.studyProgressUrl(subjectId), null)) {
            @Override
            protected ExampleSubjectCampSignInfo transform(ExampleSubjectCampSignInfoWrapper data) {
                return data.getData();
            }
        }.parse();
    }

    /**
     * Fetches one page of album tracks. An offset of 0 pages by number; any other offset is sent
     * as a recordId anchor instead of currentPage. For example, offset 0 with pageNum 2 sends
     * currentPage=2, while offset 987 sends recordId=987 and no currentPage. The page's trackId
     * field is sent as albumUid and its free field as asc.
     */
    public CancelToken requestTracks(AlbumTrackPage page, Callback<Tracks> callback, boolean isSample) {
        Map<String, Object> m = new HashMap<>();
        m.put("albumId", page.albumId);
        m.put("pageSize", page.pageSize);
        if (page.offset == 0) {
            m.put("currentPage", page.pageNum);
        } else {
            m.put("recordId", page.offset);
        }
        m.put("albumUid", page.trackId);
        m.put("asc", page.free);
        addUserIds(m);
        return apiClient.postMap(isSample ? apiUrls.sampleTrackUrl() : apiUrls.getTracksUrl(),
                m, new ResponseHandler<Tracks, TracksWrapper>(callback) {
                    @Override
                    protected void handleResult(TracksWrapper data, Callback<Tracks> callback) {
                        callback.onSuccess(new Tracks(BaseWrapper.bulkConvert(data.data.trackRecordList),
                                data.data.currentPage, data.data.pageSize, data.data.totalSize));
                    }
                });
    }

    /**
     * Synchronously loads product detail for a non-picture-book resource. Both rich intro URLs are
     * set when both details are present, then the product type picks the result: types 0 and 1
     * return the album detail, type 4 returns the course detail, and any other type throws
     * GenericException.
     */
    private Content fetchAlbumContent(ResId resId) throws Throwable {
        Map<String, Object> m = new HashMap<>();
        m.put("albumId", resId.getId());
        addUserIds(m);
        return new ResponseParser<Content, ProductWrapper>(apiClient.executePostMap(apiUrls.getProductDetailUrl(), m)){
            @Override
            protected Content transform(ProductWrapper data) throws Throwable {
                if (data.data.albumDetail != null) {
                    data.data.albumDetail.richIntroUrl = apiUrls.detailUrl(data.data.albumDetail.albumId);
                }
                if (data.data.courseDetail != null) {
                    data.data.courseDetail.setRichInfo(apiUrls.detailUrl(data.data.courseDetail.getAlbumId()));
                }
                ProductDetail a = data.data.convert();
                switch (data.data.type) {
                    case 0:
                    case 1:
                        AlbumDetail ad = a.getAlbumDetail();
                        // Monitors are told before the null check, so a null album detail still
                        // reaches them before ResponseException is thrown.
                        synchronized (WebContentService.this) {
                            for (AlbumDetailMonitor albumDetailMonitor : albumDetailMonitors) {
                                albumDetailMonitor.onAlbumDetailReceived(ad);
                            }
                        }
                        if (ad == null) {
                            throw new ResponseException();
                        }
                        return ad;
                    case 4:
                        if (a.getCourseDetail() == null) {
                            throw new ResponseException();
                        }
                        return a.getCourseDetail();
                    default:
                        throw new GenericException();
                }
            }
        }.parse();
    }

    /**
     * Converts a plain play-info reply. The server's playPath is used directly as the data source,
     * authorization is fixed to true and the sample flag to false, and only this route copies the
     * audio transcode status.
     */
    private PlayInfo toPlayInfo(PlayInfoDataWrapper data) {
        PlayInfoWrapper dataInfo = data.data;
        String pictureBookContent = new JsonParser().parse(dataInfo.pictureBookContent).toString();
        Logger2.debug(tag, "pictureBookContent: "+pictureBookContent);

        return PlayInfo.createBuilder()
                .setDataSource(dataInfo.playPath)
                .setIsAuthorized(true)
                .setPrePatch(dataInfo.prePasterPlayPath)
                .setPostPatch(dataInfo.postPasterPlayPath)
                .setStatus(dataInfo.status)
                .setDuration(dataInfo.duration)
                .setIsSample(false)
                .setHasRichIntro(dataInfo.hasRichIntro)
                .setRichIntroUrl(dataInfo.richIntroUrl)
                .setTitle(dataInfo.title)
                .setTrackId(dataInfo.trackId)
                .setTrackUid(dataInfo.trackUid)
                .setDownloadSize(dataInfo.downloadSize)
                .setSubscribe(dataInfo.isSubscribe)
                .setAudioTransCodeStatus(dataInfo.audioTranscodeStatus)
                .setCoverPath(dataInfo.coverPath)
                .setFreePages(dataInfo.freePages)
                .setPictureBookData(pictureBookContent)
                .setRecordType(dataInfo.recordType)
                .build();
    }

    /**
     * Pages the readings column for the age group that is stored under "stage" in the data store.
     * If nothing is stored there, reading the id throws NullPointerException before any request is
     * sent. The wrapper supplies its own conversion to ColumnItems.
     */
    private CancelToken fetchReadingsColumn(ResourcePage columnPage, Callback<ColumnItems> callback) {
        Map<String, Object> m = new HashMap<>();
        m.put("ageGroup", ((AgeGroup) dataStore.getObject("stage")).id);
        m.put("currentPage", columnPage.pageNum);
        m.put("pageSize", columnPage.pageSize);
        addUserIds(m);
        return apiClient.postMap(apiUrls.readByPageUrl(), m, new ResponseHandler<ColumnItems, ReadingsColumnWrapper>(callback) {
            @Override
            protected void handleResult(ReadingsColumnWrapper data, Callback callback) {
                callback.onSuccess(data.toColumnItems());
            }
        });
    }

}

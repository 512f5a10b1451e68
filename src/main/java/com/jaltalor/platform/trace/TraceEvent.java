/*
 * Lists page events, each with a start code, an end code and a label.
 * TraceReporter.reportTraceEventCode sends the start code with the label, and reportTraceEvent
 * sends the end code with the label, so one constant serves both ends of a page visit. Codes
 * mostly come as adjacent pairs. VIP_PURCHASE and VIP_LIMITLESS share both codes and differ only
 * in label.
 */
package com.jaltalor.platform.trace;

/**
 * 事件汇聚。
 */
public enum TraceEvent {
    // 首页-推荐
    HOME_RECOMMEND(14899, 14900, "home_recommend"),
    // 首页-课程
    HOME_COURSE(14948, 14949, "home_course"),
    // 首页-我的
    HOME_ME(14950, 14951, "home_me"),
    HOME_ORT(27388, 27389, "home_ort"),
    // 我的-订阅
    MY_SUBSCRIBE(14952, 14953, "my_subscribe"),
    MY_PAID(14954, 14955, "my_paid"),
    // 我的-课程
    MY_COURSE(14956, 14957, "my_course"),
    // 用户-登录页面
    USER_LOGIN(14958, 14959, "user_login"),
    // 用户-支付页面
    USER_PAY(14960, 14961, "user_pay"),
    // VIP-商品开通
    VIP_PURCHASE(14962, 14963, "vip_purchase"),
    // VIP-不限专辑
    VIP_LIMITLESS(14962, 14963, "vip_limitless"),
    // 播放-专辑
    PLAYER_ALBUM(14964, 14965, "player_album"),
    // 专题页
    PAGE_SUBJECT(39155, 39156, "subject_page"),
    PAGE_ACCOMPANY_TAG(39202, 39203, "accompany_tag_page"),
    // 专辑详情
    ALBUM_DETAIL(18487, 18488, "album_detail"),
    BLOOM_VISION_TALK(28888, 28889, "bloom_vision_talk"),
    INTERACTIVE_STORY(32947, 32948, "interactive_story"),
    // 播放历史
    PAGE_PLAY_HISTORY(39221, 39222, "play_history"),
    // 搜索页
    PAGE_SEARCH(39226, 39227, "search_page"),
    // 绘本播放器页面
    PAGE_PIC_BOOK_PLAYER(39244, 39245, "pic_book_player_page"),
    // 视频播放器页面
    PAGE_VIDEO_PLAYER(39252, 39253, "video_player_page"),
    // 例题课详情页面
    PAGE_EXAMPLE_UNIT(39290, 39291, "example_unit_page"),
    // 默认创建宝贝页面
    PAGE_DEFAULT_CREATE_CHILD(39344, 39345, "default_create_child"),
    // 成长页面
    PAGE_GROWTH(40972, 40973, "growth_page"),
    // 频道页
    PAGE_CHANNEL(42943, 42942, "channel_page"),
    // 绘本合集页
    PAGE_PIC_BOOK_COLLECT(42953, 42954, "pic_book_collect_page"),
    // 绘本专题页
    PAGE_PIC_BOOK_SUBJECT(42959, 42960, "pic_book_subject_page"),
    PAGE_PIC_BOOK_SUBJECT_CATEGORY(42956, 42957, "pic_book_subject_category_page"),
    // 阅读绘本详情
    PAGE_READ_ALBUM_DETAIL(42935, 42936, "read_album_detail_page"),
    // 阅读记录页
    PAGE_READ_RECORD(42923, 42924, "read_record_page"),
    // 阅读专区
    PAGE_READ_ZONE(42919, 42920, "read_zone_page"),
    // 语音搜索
    PAGE_VOICE_SEARCH(45031, 45032, "voice_search_page"),
    // 语音搜索结果
    PAGE_VOICE_SEARCH_RESULT(45037, 45038, "voice_search_result_page"),
    // vip领取弹窗
    TV_VIP_RECEIVE_DIALOG(30868, 30869, "tv_vip_receive_dialog"),
    // vip领取成功弹窗
    TV_VIP_RECEIVE_SUCCESS_DIALOG(30870, 30871, "tv_vip_receive_success_dialog");

    /**
     * Set once by the constructor and read only through the getters below.
     */
    private final int startCode, endCode;
    /**
     * Sent together with either code, and distinct for every constant listed here, even where the
     * codes repeat.
     */
    private final String label;

    /**
     * Enum constructors are implicitly private, so only the constants above create instances.
     */
    TraceEvent(int startCode, int endCode, String label) {
        this.startCode = startCode;
        this.endCode = endCode;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getEndCode() {
        return endCode;
    }

    public int getStartCode() {
        return startCode;
    }
}

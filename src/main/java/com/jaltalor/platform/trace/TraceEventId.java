package com.jaltalor.platform.trace;

/**
 * 数据统计-->事件id字典
 */

public enum TraceEventId {

    //首页//
    HOME_NAV(14901),//底部导航
    /**
     * Ids do not follow list order. This group runs 14901, 14966, 14970, 14971, 14967, so look an
     * id up by its constant rather than counting from a neighbour.
     */
    HOME_AGE_TAG(14966),//年龄
    HOME_CARD(14970),//首页条目
    HOME_MORE(14971),//查看更多
    HOME_BANNER(14967),//banner
    HOME_SEARCH(14968),//搜索
    HOME_PLAYER(14969),//首页悬浮播放条
    HOME_AVATAR(39150), //首页-点击头像
    HOME_VIP_MEDAL(39151), //首页-点击vip奖章
    HOME_TAB(39149),   //首页-点击顶部TAB
    HOME_EXPOSURE_NO_MORE(39154),   //首页-曝光内容已无更多
    HOME_USER_NAME(39152),   //首页-点击用户名称
    HOME_CAT_WELCOME(27122),   //猫的欢迎弹窗

    //播放页滑卡//
    SLIDING_CARDS_SHOW(49222),   //美育-播放页绘本类滑卡曝光
    SLIDING_CARDS_CLICK(49219),   //美育-播放页绘本类滑卡点击

    //播放页信息页推荐板块
    INFORMATION_RECOMMENDATION_SHOW(49328),   //播放页信息页推荐板块曝光
    /**
     * The tablet variant of the exposure above reports its own id, 49329 rather than 49328.
     */
    INFORMATION_RECOMMENDATION_SHOW_ONE(49329),   //播放页信息页推荐板块曝光-桌面平板端
    INFORMATION_RECOMMENDATION_CLICK(49330), //播放页信息页推荐板块点击

    //渠道//
    HOME_CHANNEL_EXPOSURE(15826),//曝光

    //打卡//
    HOME_CLOCK_IN_ICON(25597),//首页打卡

    //宜听离开弹窗 是否引导下载宜听app//
    DIALOG_EXIT_APP_OK(27053),
    DIALOG_EXIT_APP_NOT(27054),

    //我的课程
    VIP_STUDY_PLAN_SWITCH(29539),   //我-课表列表切换
    VIP_STUDY_PLAN_ITEM(29540),   //我-课表列表的课表条

    SUBJECT_ALBUM(39157),
    ORT_PRE_SALE(27391),   //点击课程预售
    ORT_WEEK_PLAN_CARD(27392),   //点击每周计划卡片
    ORT_READ_HOT_CARD(27393),   //点击热门推荐卡片

    //我的//
    ME_VIP(14979),//VIP 图标
    ME_SETTING(14987),//设置
    ME_RECORD(14983),//播放记录
    ME_WORKS(39212),     //我的-我的作品
    ME_DOWNLOAD(39214),  //我的-点击下载管理
    ME_SETTING_CLEAR_CACHE(14988),//清理缓存
    ME_SETTING_ACCOUNT_CONFIG(39207),    //我-设置-账户信息与安全
    ME_SETTING_CUSTOMER_CARE(39208),     //我-设置-客户关怀
    ME_SETTING_SCREEN_ORIENTATION(39209),     //我-设置-小屏横竖屏设置
    ME_SETTING_CONTINUE_TO_LISTEN(39210),    //我-设置-接着听设置
    ME_SETTING_DOWNLOAD_QUALITY(39211),     //我-设置-下载音质选择
    ME_SUBSCRIBE(14984),//订阅
    ME_SETTING_AGREEMENT(14989),//用户协议
    ME_COURSE(14985),//我的课堂
    ME_PAID(14986),//购买服务
    ME_AVATAR(14986),//头像
    ME_ORT_COURSE(28232),   //我 左上方的课程信息
    ME_SETTING_LOGOUT(14992),//退出登录
    ME_SETTING_PRIVACY(14990),//隐私政策
    ME_SETTING_UPDATER(14991),//检查更新

    //全局//
    ME_SETTING_LAUNCH_AUTO_PLAY(24546),//自动播放
    DIALOG_EXIT_LOGIN_OK(27075),//弹窗-退出登录-确定按钮-切换账号
    DIALOG_EXIT_LOGIN_NOT(27076),//弹窗-退出登录-确定按钮-退出登录
    DIALOG_EXIT_ACTIVITY_OK(27077),//弹窗-退出登录-确定按钮-首页活动弹窗
    DIALOG_EXIT_RECOMMEND_OK(27078),//弹窗-推荐弹窗-立即购买按钮

    //播放器//
    PLAYER_NEXT(14973),    //播放器-下一条
    PLAYER_TOGGLE(14974),  //播放器-播放或暂停
    /**
     * PLAYER_PREV is 14972, one below PLAYER_NEXT 14973, though it is listed after it. List
     * position says nothing about the id.
     */
    PLAYER_PREV(14972),    //播放器-上一条
    PLAYER_ALBUM_TITLE(14977), //播放器-专辑名称
    PLAYER_SUBSCRIBE(14978),    //播放器-订阅
    PLAYER_LIST(14975),    //播放器-列表
    PLAYER_MODE(14976),    //播放器-模式
    PLAYER_AD_BANNER(27070),    //播放器-广告推荐

    PLAYER_MANUSCRIPTS(39237),   //播放器-听书通稿
    PLAYER_DOWNLOAD(39238),      //播放器-下载
    PLAYER_SPEED(39239),   //播放器-倍速
    PLAYER_TIMING_CLOSURE(39240),   //播放器-定时关闭
    PLAYER_BACKWARD15(39241),   //播放器-快退15
    /**
     * Ids in this block are not contiguous: BACKWARD15 is 39241, this one 39243.
     */
    PLAYER_FORWARD15(39243),   //播放器-快进15

    //专辑//
    ALBUM_SUBSCRIBE(25660),   //专辑订阅
    ALBUM_BUY_VIP(25661), //专辑购买大会员
    ALBUM_BUY_ALBUM(25662),   //专辑购买专辑
    ALBUM_AD_BANNER(27069),//专辑广告
    ALBUM_DETAIL_TAB(39259),       //专辑详情-切换slideTab
    ALBUM_DETAIL_TRACK_SORT(39260),  //专辑详情-列表排序
    ALBUM_DETAIL_TRACK(39262),      //专辑详情-条目
    ALBUM_DETAIL_TRACK_DOWNLOAD(39263), //专辑详情-条目-下载
    //专辑详情页面-专辑推荐模块
    ALBUM_DETAIL_RECOMMEND_SHOW (49239),    //专辑详情页面-专辑推荐模块-曝光
    ALBUM_DETAIL_RECOMMEND_CLICK(49240),    //专辑详情页面-专辑推荐模块-点击

    //登录页面//
    LOGIN_HUAWEI(28885),//华为登录
    LOGIN_WECHAT(31188),//微信登录
    LOGIN_YOUXUEPAI(46095),//优学派登录
    LOGIN_DUSHULANG(47325),//读书郎登录
    LOGIN_DONE_METHOD(21083),//登录方式
    LOGIN_PHONE_RECOMMEND_DISMISS(23228),
    LOGIN_PHONE_RECOMMEND_OK(23229),
    LOGIN_PHONE_RECOMMEND_ABANDON(23230),
    STATISTICAL_API_LOGOUT(35418),

    //vip限制//
    VIP_LIMITLESS_BUY_VIP(23233),//购买大会员
    VIP_LIMITLESS_LOGIN(39187),  //我-登录/开通VIP
    /**
     * Listed after VIP_LIMITLESS_LOGIN 39187 but numbered lower, 39182.
     */
    VIP_LIMITLESS_EQUITY_EXPOSURE(39182),  //权益请注意-权益曝光

    //购买vip//
    VIP_PURCHASE_BUY(25174),
    VIP_PURCHASE_RENEW(25175),
    VIP_PURCHASE_EXCHANGE(39215), //我-兑换码兑换
    VIP_PURCHASE_VIP_PERIOD(39216), //我-VIP有效期与权益
    VIP_PURCHASE_LOGIN(39217),        //我-开通VIP-优学派登录
    VIP_PURCHASE_AD(39218),           //我-开通VIP-点击优惠信息
    VIP_PURCHASE_FREE_VIP_QRCODE(39220),           //我-开通VIP-优学派-兑换码

    /**
     * Here the confirm id 27057 is one above the cancel id 27056, the reverse of
     * DIALOG_EXIT_APP_OK 27053 / NOT 27054. Neither id in a pair can be derived from the other.
     */
    DIALOG_VIP_EXIT_OK(27057),      //购买VIP的“确定退出”按钮
    DIALOG_VIP_EXIT_NOT(27056),     //点击购买VIP的“取消”按钮
    VIP_PURCHASE_AD_RECOMMEND(29537),               //购买-点击广告位推荐的VIP商品
    VIP_PURCHASE_UNION_VIP_ITEM(29538),             //购买-点击联合VIP条目

    //悬浮广告//
    GLOBAL_FLOAT_PAGE_AD_ICON(23234),//进入 icon 的悬浮广告

    //开屏//
    GLOBAL_LAUNCH_AUTO_PLAY(24541),//自动播放

    //分享//
    GLOBAL_FEED_CAT(31461),//分享猫的照片到朋友圈
    USER_PAY_CLOSE(25601),//支付弹框关闭按钮
    USER_PAY_VIP_DISCOUNT(27066),//支付弹框广告推荐
    USER_PAY_SHARE(32946),//微信分享好友
    USER_PAY_RESULT_HUAWEI(43772),

    //弹出框//
    NOTIFICATION_SHOW(25587),
    NOTIFICATION_CLICK(25598),
    ALERT_ACTIVITY_SHOW(25604),
    ALERT_ACTIVITY_OK(25599),
    ALERT_ACTIVITY_CLOSE(25600),
    ALERT_ACTIVITY_NOT_SHOW(25603),//首页弹框今天不再显示
    ALERT_VIP_RENEW_SHOW(26265),
    ALERT_VIP_RENEW_OK(26266),
    ALERT_VIP_RENEW_CLOSE(26267),
    ALERT_CLOCK_IN_SHOW(25592),
    ALERT_CLOCK_IN_OK(25605),
    ALERT_CLOCK_IN_CLOSE(25606),

    ALERT_VERSION_UPDATE_SHOW(25608),
    ALERT_VERSION_UPDATE_OK(25609),
    ALERT_VERSION_UPDATE_CLOSE(25610),
    ALERT_VERSION_UPDATE_SUCCESS(25616),

    //联想智屏//
    LENOVO_SCREEN_HOME(27411),
    LENOVO_SCREEN_SWITCH(27412),
    LENOVO_SCREEN_CARD(27413),

    //海信智屏//
    HISENSE_SCREEN_HOME(29485),   //首页曝光数
    HISENSE_SCREEN_SWITCH(29487),   //切换数
    HISENSE_SCREEN_CARD(29486),   //点击数

    /** ====  华为遥控[新版]  ====  **/
    HUAWEI_VISION_TALK_MENU(28896),
    HUAWEI_VISION_TALK_HOME(28895),
    HUAWEI_VISION_TALK_EQUITY(28894),
    HUAWEI_VISION_TALK_MORE_VERSION(28893),
    HUAWEI_VISION_TALK_EYE_MODE(28892),
    HUAWEI_VISION_TALK_BOOK_QUERY(28891),
    HUAWEI_VISION_TALK_ALBUM_RECOMMEND(29122),
    HUAWEI_VISION_TALK_FLOAT_GIF(29123),

    HUAWEI_VISION_TALK_POSTER(37711),
    HUAWEI_VISION_TALK_MENU_ITEM(37712),

    //跳转页面//
    LINK_INTENT_URI(28590),
    LINK_PAGE_FROM(47368),

    //读书郎//
    DUSHULANG_AUTH_USER_INFO(29823),   //读书郎登陆获取用户信息

    //互动故事书
    INTERACTIVE_STORY_ITEM_ALBUM(32949),   //互动故事书-条目点击，参数：专辑id
    INTERACTIVE_STORY_ANSWER(32950),

    //课本//
    TEXTBOOK_TAB(39193),         //点击课本列表TAB按钮
    TEXTBOOK_CATEGORY_TAG(39196),       //点击课本列表分类标签

    //公共专辑曝光//
    EXPOSURE_ALBUM(39071),   //通用-专辑列表条目点击
    EXPOSURE_GROWTH_COURSE(40978),   //通用-优学派课程条目点击
    EXPOSURE_SUBJECT_NAME(39072),     //点击专题入口名称

    //绘本首页//
    EXPOSURE_PIC_BOOK_SUBJECT(42962),     //绘本首页-专题列表
    EXPOSURE_READ_ALBUM(42969),     //阅读专辑条目点击

    //课外活动专区//
    ACCOMPANY_TAG_TAB(39204),   //课外活动专区-点击TAB
    ACCOMPANY_TAG(39205),   //课外活动专区-点击课程标签

    //播放历史//
    PLAY_HISTORY_DELETE(39225),     //删除
    PLAY_HISTORY_EDIT(39223),     //编辑
    PLAY_HISTORY_SELECT_ALL(39224),     //全选

    //搜索页面//
    SEARCH_HISTORY(39228),//搜索记录
    SEARCH_HISTORY_CLEAN(39230),//清空搜索记录
    SEARCH_HOT(39229),//热门搜索
    SEARCH_RANK(39231),//关键词搜索排行
    SEARCH_RESULT_TAB(39232),//搜索结果区县
    SEARCH_KEYWORD_CLEAN(39233),//点击搜索框的清除按钮
    SEARCH_CANCEL(39234),//点击取消

    SEARCH_VOICE(44836),     //语音搜索按钮点击
    SEARCH_RESULT_TYPE(49238),     //搜索结果-条目类型切换
    SEARCH_RESULT_CONTENT(49253),     //点击搜索结果内容

    //绘本播放页面//
    PIC_BOOK_PLAYER_TOGGLE(39234),     //绘本播放页-播放列表-播放按钮点击
    PIC_BOOK_PLAYER_DETAIL(39247),       //绘本播放页-播放列表--播放书单详情点击
    PIC_BOOK_PLAYER_TURN_PAGE_MODE(39248),                //绘本播放页-播放列表-翻页模式按钮点击
    PIC_BOOK_PLAYER_REPLAY(39249),                //绘本播放页-播放列表-播放重听按钮点击
    PIC_BOOK_PLAYER_NEXT(39250),                //绘本播放页-播放列表-下一页按钮点击
    //视频播放页面//
    VIDEO_PLAYER_LOCK(39254),//视频播放-锁屏
    VIDEO_PLAYER_MODE(39255),//视频播放-播放模式
    VIDEO_PLAYER_TOGGLE(39256),//视频播放-暂停播放
    //绘本详情
    PIC_BOOK_DETAIL_TOGGLE(39266),     //绘本详情页-播放或暂停
    PIC_BOOK_DETAIL_MUTE(39267),    //绘本详情页-静音取消静音
    PIC_BOOK_DETAIL_SUBSCRIBE(39268),

    PIC_BOOK_DETAIL_FULL_SCREEN(39269),    //绘本详情页-全屏
    PIC_BOOK_DETAIL_SELECT(39270),    //绘本详情页-滑动选集
    PIC_BOOK_DETAIL_INTRODUCTION(39271),    //绘本详情页-滑动简介
    PIC_BOOK_DETAIL_NEXT(39273),    //绘本详情页-下一集
    PIC_BOOK_DETAIL_REPLAY(39274),    //绘本详情页-重播
    //优学派专栏详情页面//
    COURSE_DETAIL_LISTEN_TEST(39284),    //优学派-试听
    COURSE_DETAIL_BUY(39285),    //优学派-购买
    COURSE_DETAIL_GO_TO_CLASS(39286),   //优学派-前往上课

    EXAMPLE_UNIT_LEARNING_CATALOGUE(39294),//点击学习目录
    EXAMPLE_UNIT_GOTO_LEARNING_INDEX(39295),//点击前往学习指数

    DEFAULT_CREATE_CHILD_SKIP(39346),     //创建儿童-点击跳过
    DEFAULT_CREATE_CHILD_GENDER(39347),     //创建儿童-性别选择
    DEFAULT_CREATE_CHILD_BIRTHDAY(39348),     //创建儿童-生日选择
    DEFAULT_CREATE_CHILD_START(39349),     //创建儿童-开始体验

    //弹窗
    DIALOG_NEW_USER_VIP_RECEIVE(39296),   //弹窗-新用户领取会员单曝光
    DIALOG_NEW_USER_VIP_RECEIVE_CLOSE(39298),   //弹窗-新用户领取会员弹窗-关闭
    DIALOG_NEW_USER_VIP_RECEIVE_SUCCESS(39299),   //弹窗-新用户领取会员弹窗-立即领取-成功

    DIALOG_VIP_GIVE_UP_BUY(39300),   //弹窗-会员购买放弃弹窗曝光
    DIALOG_VIP_GIVE_UP_BUY_GIVE_UP(39301),   //弹窗-会员购买放弃弹窗-放弃
    DIALOG_VIP_GIVE_UP_BUY_CONTINUE_BUY(39302),   //弹窗-会员购买放弃弹窗-继续购买
    DIALOG_VIP_GIVE_UP_BUY_CLOSE(39303),   //弹窗-会员购买放弃弹窗-关闭

    //成长
    GROWTH_COURSE_RECORD(40974),   //成长-学习记录
    GROWTH_MORE(40975),   //成长-查看更多
    GROWTH_COURSE(40976),   //成长-点击课程
    GROWTH_TAB(40977),   //成长-点击TAB
    GROWTH_BOTTOM_ALL_COURSE(40979),   //成长-底部全部课程

    //绘本收藏
    CHANNEL_COLLECT_PIC_BOOK(42946), //绘本首页-我收藏的绘本
    CHANNEL_COLLECT_PIC_BOOK_MORE(42947), //绘本首页-我收藏的绘本-更多
    PIC_BOOK_COLLECT_ALBUM(42955), //我-收藏绘本条目
    PIC_BOOK_SUBJECT_CATEGORY_TITLE(42958), //绘本首页-按主题浏览-一级分类点击
    PIC_BOOK_SUBJECT_ALBUM(42961),  //绘本首页-按主题浏览-条目点击

    //阅读
    READ_ALBUM_DETAIL_RECORD(42939), //阅读-阅读专辑-阅读记录按钮点击
    READ_ALBUM_DETAIL_RANK(42938), //阅读-阅读专辑-排行榜按钮点击
    READ_ALBUM_DETAIL_WORKS(42937), //阅读-阅读专辑-条目点击
    READ_ZONE_ALBUM(42929), //阅读-阅读专区-条目点击
    READ_ZONE_WORKS(42928), //阅读-阅读专区-专辑条目点击
    READ_RECORD(42925), //阅读-阅读记录页-打开按钮
    READ_RECORD_RANK(42926), //阅读-阅读记录页-排行榜按钮点击
    READ_RECORD_TYPE(42927), //阅读-阅读记录页-阅读类型按钮点击
    READ_RECORD_PRACTICE_TYPE(42934), //阅读-阅读记录页-评测类型按钮点击


    //语音搜索
    VOICE_SEARCH_BACK(45036), //点击返回按钮
    VOICE_SEARCH_KEY_WORKS(45035), //搜索猜你想搜，点击音频
    VOICE_SEARCH_ASR_RECORD_TIME(45034), //语音搜索，录音时间
    VOICE_SEARCH_ASR_RECORD(45033), //资源异常提示
    VOICE_SEARCH_RESULT_ALBUM(45041), //点击专辑结果页结果
    VOICE_SEARCH_RESULT_PLAYER_CARD(45040), //点击播放器步骤卡片
    VOICE_SEARCH_RESULT_PLAYER_STATE(45039), //切换播放器状态
    /**
     * The lone semicolon ends the constant list. New constants go above it with a trailing comma,
     * so adding one touches only its own line.
     */
    ;

    /**
     * The number given to each constant, fixed when the enum class initialises. Renaming or
     * reordering constants changes name() and ordinal() but not this value, so only editing the
     * number changes the id an event carries.
     */
    private final int eventId;

    /**
     * Enum constructors are implicitly private, so the only instances are the constants listed
     * above.
     */
    TraceEventId(int eventId) {
        this.eventId = eventId;
    }

    /**
     * Use this, not ordinal(): ordinal() is the list position, e.g. 0 for HOME_NAV, while this
     * returns 14901.
     */
    public int getEventId() {
        return eventId;
    }
}

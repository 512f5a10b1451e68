/*
 * Global static settings that the host fills in before the module is used: service addresses, user
 * identity, feature switches, the book currently open and the math book's practice and video
 * lists. The fields are plain statics with no synchronization, so a reader sees whatever value was
 * last assigned.
 */
package com.velvalix.frame.diandu.config;

import com.velvalix.frame.diandu.bean.Knowledges;
import com.velvalix.frame.diandu.bean.PracticeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 点读模块运行配置：接入方的 appKey、用户信息与功能开关
 */
public class AppConfig {

    /**
     * 接入方 appKey
     */
    public static String appKey;

    /**
     * 是否走中心服务接口
     */
    public static boolean isCenter;

    /**
     * 点读数据服务地址，由接入方设置
     */
    public static String baseUrl;

    /**
     * 数学书知识讲解视频与练习列表的地址，由接入方设置；书 id 以 {bookId} 占位
     */
    public static String mathVideoUrl;
    public static String mathPracticeUrl;

    /**
     * 测评分享页地址，由接入方设置；测评组 id 以 {groupId} 占位
     */
    public static String shareUrl;

    /**
     * 接入方应用 id
     */
    public static String appId;

    /**
     * 当前用户 id 与登录 token
     */
    public static String userId;
    public static String userToken;

    /**
     * 是否走备用接口
     */
    public static boolean useAltApi;

    /**
     * 书籍下载目录，也是书内视频等文件的根目录
     */
    public static String downloadDir;

    /**
     * 完整功能模式：为 true 时以打开书籍时传入的购买状态为准
     */
    public static boolean fullFeature;

    /**
     * 完整版：为 false 时为体验模式，切换类型需先购买
     */
    public static boolean fullVersion;

    /**
     * 非完整功能模式下是否开放练习
     */
    public static boolean practiceOpen;

    /**
     * 点读页是否使用顶部标题菜单(否则为底部栏)
     */
    public static boolean showTitleMenu;

    /**
     * 当前打开的书籍
     */
    public static String bookId;
    /**
     * State of the currently opened book, kept next to bookId and replaced when another book is
     * opened.
     */
    public static boolean hasBuy;
    public static int exPages;
    public static int titlePages;
    public static String modifyTime;
    public static String subjectId;

    /**
     * 点读语速倍数，1 为原速
     */
    public static float readSpeed = 1f;

    /**
     * 当前数学书的练习与知识讲解视频
     */
    public static List<PracticeInfo> mathPractices = new ArrayList<>();
    /**
     * Both lists start empty rather than null, so callers can iterate them before anything is put
     * in.
     */
    public static List<Knowledges> mathVideos = new ArrayList<>();

    /**
     * getBasePath returns null until downloadDir is set; the download record and catalog stores
     * treat an empty or null path as nowhere to save.
     */
    public static String getToken() {
        return userToken;
    }

    public static String getBasePath() {
        return downloadDir;
    }
}

/*
 * Carries the full set of home page skin values. Each field is a color int except homeTitleImage,
 * which is a drawable resource id. The fields are package-private, so SkinManager.getColor reads
 * them directly, while outside code can only fill them through the setters. Each setter stores one
 * value and returns the same instance, so calls chain as in createDefaultSkinPackage. A field that
 * is never set stays 0, and getColor returns that as a transparent color.
 */
package com.jaltalor.platform.ui.skin;

import androidx.annotation.Keep;

/**
 * 控件皮肤模型
 */
@Keep
public class SkinPackage {

    /**
     * Package-private, so code outside this package gets instances only through createSkinPackage,
     * which starts from the default values rather than all zeros.
     */
    SkinPackage() {
    }

    /**
     * 创建皮肤实例
     */
    public static SkinPackage createSkinPackage() {
        // Returns a fresh default package on each call. Changing it does not alter the package
        // SkinManager currently holds.
        return SkinManager.createDefaultSkinPackage();
    }

    /**
     * 页面背景色
     */
    int homePageBg;

    /**
     * 导航背景色
     */
    int homeNavBg;

    /**
     * 导航标题颜色
     */
    int homeNavTitle;
    /**
     * 搜索框提示文字颜色
     */
    int homeSearchHint;

    /**
     * 搜索框背景色
     */
    int homeSearchBg;
    /**
     * 宝宝名称颜色
     */
    int homeBabyNameText;
    /**
     * 宝宝年龄颜色
     */
    int homeBabyAgeText;
    /**
     * 宝宝功能标题颜色
     */
    int homeBabyFuncTitle;
    /**
     * 宝宝栏背景色
     */
    int homeBabyBg;
    /**
     * 宝宝栏背景阴影色
     */
    int homeBabyBgShadow;
    /**
     * 求知模块文本颜色
     */
    int homeKnowCardText;
    /**
     * 求知模块选择文本颜色
     */
    int homeKnowCardSelectedText;
    /**
     * 求知模块背景色
     */
    int homeKnowCardBg;
    /**
     * 求知模块背景阴影色
     */
    int homeKnowCardBgShadow;
    /**
     * 模块标题图标
     */
    int homeTitleImage;
    /**
     * 模块标题文字颜色
     */
    int homeTitleText;
    /**
     * 查看全部文字颜色
     */
    int homeTitleMore;
    /**
     * 模块中卡片标题文字颜色
     */
    int homeCardTitle;
    /**
     * 模块中卡片副标题文字颜色
     */
    int homeCardDesc;
    /**
     * 模块中卡片阴影颜色
     */
    int homeCardShadow;
    /**
     * 频道中Tab文字非选中颜色
     */
    int homeTabNormal;
    /**
     * 频道中Tab文字选中颜色
     */
    int homeTabSelected;

    /**
     * 分类标签标题颜色
     */
    int homeCategoryTagText;
    /**
     * 分类标签背景色
     */
    int homeCategoryTagBg;
    /**
     * 分类标签展开更多图标颜色
     */
    int homeCategoryTagExpand;


    /**
     * Key 1001. No setter checks its value, so a color written without an alpha byte, such as
     * 0xFD703F, is stored with alpha 0 and draws fully transparent.
     */
    public SkinPackage setHomePageBg(int homePageBg) {
        this.homePageBg = homePageBg;
        return this;
    }

    /**
     * Key 2001.
     */
    public SkinPackage setHomeNavBg(int homeNavBg) {
        this.homeNavBg = homeNavBg;
        return this;
    }

    /**
     * Key 3001.
     */
    public SkinPackage setHomeNavTitle(int homeNavTitle) {
        this.homeNavTitle = homeNavTitle;
        return this;
    }

    /**
     * Key 4001.
     */
    public SkinPackage setHomeSearchHint(int homeSearchHint) {
        this.homeSearchHint = homeSearchHint;
        return this;
    }

    /**
     * Key 4002.
     */
    public SkinPackage setHomeSearchBg(int homeSearchBg) {
        this.homeSearchBg = homeSearchBg;
        return this;
    }

    /**
     * Key 5001.
     */
    public SkinPackage setHomeBabyNameText(int homeBabyNameText) {
        this.homeBabyNameText = homeBabyNameText;
        return this;
    }

    /**
     * Key 5002.
     */
    public SkinPackage setHomeBabyAgeText(int homeBabyAgeText) {
        this.homeBabyAgeText = homeBabyAgeText;
        return this;
    }

    /**
     * Key 5003.
     */
    public SkinPackage setHomeBabyFuncTitle(int homeBabyFuncTitle) {
        this.homeBabyFuncTitle = homeBabyFuncTitle;
        return this;
    }

    /**
     * Key 5004.
     */
    public SkinPackage setHomeBabyBg(int homeBabyBg) {
        this.homeBabyBg = homeBabyBg;
        return this;
    }

    /**
     * Key 5005.
     */
    public SkinPackage setHomeBabyBgShadow(int homeBabyBgShadow) {
        this.homeBabyBgShadow = homeBabyBgShadow;
        return this;
    }

    /**
     * Key 6001.
     */
    public SkinPackage setHomeKnowCardText(int homeKnowCardText) {
        this.homeKnowCardText = homeKnowCardText;
        return this;
    }

    /**
     * Key 6002.
     */
    public SkinPackage setHomeKnowCardSelectedText(int homeKnowCardSelectedText) {
        this.homeKnowCardSelectedText = homeKnowCardSelectedText;
        return this;
    }

    /**
     * Key 6003.
     */
    public SkinPackage setHomeKnowCardBg(int homeKnowCardBg) {
        this.homeKnowCardBg = homeKnowCardBg;
        return this;
    }

    /**
     * Key 6004.
     */
    public SkinPackage setHomeKnowCardBgShadow(int homeKnowCardBgShadow) {
        this.homeKnowCardBgShadow = homeKnowCardBgShadow;
        return this;
    }

    /**
     * Key 7001. Takes a drawable resource id, which SkinImageView passes to setImageResource.
     */
    public SkinPackage setHomeTitleImage(int homeTitleImage) {
        this.homeTitleImage = homeTitleImage;
        return this;
    }

    /**
     * Key 7002.
     */
    public SkinPackage setHomeTitleText(int homeTitleText) {
        this.homeTitleText = homeTitleText;
        return this;
    }

    /**
     * Key 7003.
     */
    public SkinPackage setHomeTitleMore(int homeTitleMore) {
        this.homeTitleMore = homeTitleMore;
        return this;
    }

    /**
     * Key 8001, the default key of every skin view that takes a color style.
     */
    public SkinPackage setHomeCardTitle(int homeCardTitle) {
        this.homeCardTitle = homeCardTitle;
        return this;
    }

    /**
     * Key 8002.
     */
    public SkinPackage setHomeCardDesc(int homeCardDesc) {
        this.homeCardDesc = homeCardDesc;
        return this;
    }

    /**
     * Key 8003.
     */
    public SkinPackage setHomeCardShadow(int homeCardShadow) {
        this.homeCardShadow = homeCardShadow;
        return this;
    }

    /**
     * Key 9002, the unselected tab color.
     */
    public SkinPackage setHomeTabNormal(int homeTabNormal) {
        this.homeTabNormal = homeTabNormal;
        return this;
    }

    /**
     * Key 9001, the selected tab color.
     */
    public SkinPackage setHomeTabSelected(int homeTabSelected) {
        this.homeTabSelected = homeTabSelected;
        return this;
    }

    /**
     * Key 10001.
     */
    public SkinPackage setHomeCategoryTagText(int homeCategoryTagText) {
        this.homeCategoryTagText = homeCategoryTagText;
        return this;
    }

    /**
     * Key 10002.
     */
    public SkinPackage setHomeCategoryTagBg(int homeCategoryTagBg) {
        this.homeCategoryTagBg = homeCategoryTagBg;
        return this;
    }

    /**
     * Key 10003.
     */
    public SkinPackage setHomeCategoryTagExpand(int homeCategoryTagExpand) {
        this.homeCategoryTagExpand = homeCategoryTagExpand;
        return this;
    }
}

/*
 * Holds one process-wide skin package and resolves numeric skin keys against it for the skin
 * views. getSkinPackage builds the default package on first read and keeps it in the static
 * singleton, and getColor always reads through getSkinPackage, so callers never see a null
 * package. Keys are grouped by page area in thousands (1001 page, 2001 nav, 4001–4002 search,
 * 5001–5005 baby bar and so on). Each key returns a color int, except 7001, which returns a
 * drawable resource id.
 */
package com.jaltalor.platform.ui.skin;

import com.jaltalor.platform.dynamicpage.R;

/**
 * 控件皮肤管理
 */
public class SkinManager {
    /**
     * Created when the class loads. It only carries the current package, since the public methods
     * are all static.
     */
    private static final SkinManager instance = new SkinManager();

    /**
     * Null until the first getSkinPackage call fills it with the default package.
     */
    private SkinPackage skinPackage;

    /**
     * 创建默认皮肤包
     */
    static SkinPackage createDefaultSkinPackage() {
        // Builds a new package on every call, so a package obtained here is separate from the one
        // the singleton holds.
        SkinPackage skinPackage = new SkinPackage();
        // Values are ARGB ints. An alpha byte of 0x57 (87 of 255) gives the translucent shadows,
        // and 0x00000000 makes the search hint and search background fully transparent. The title
        // image slot takes a drawable resource id instead of a color.
        skinPackage.setHomePageBg(0xFFFFFFFF)
                .setHomeNavBg(0xFFFFFFFF)
                .setHomeNavTitle(0xFF5B3C37)
                .setHomeSearchHint(0x00000000)
                .setHomeSearchBg(0x00000000)
                .setHomeBabyNameText(0xFF333333)
                .setHomeBabyAgeText(0xFFAAAAAA)
                .setHomeBabyFuncTitle(0xFF666666)
                .setHomeBabyBg(0xFFFFFFFF)
                .setHomeBabyBgShadow(0x57FFC7AA)
                .setHomeKnowCardText(0xFF666666)
                .setHomeKnowCardSelectedText(0xFFFD703F)
                .setHomeKnowCardBg(0xFFFFFFFF)
                .setHomeKnowCardBgShadow(0x57FFC7AA)
                .setHomeTitleImage(R.drawable.pic_home_title_catclaw)
                .setHomeTitleText(0xFF5B3C37)
                .setHomeTitleMore(0xFF5B3C37)
                .setHomeCardTitle(0xFF5B3C37)
                .setHomeCardDesc(0xFFC5AEA7)
                .setHomeCardShadow(0xB3FFC7AA)
                .setHomeTabNormal(0xFF8A8A8A)
                .setHomeTabSelected(0xFFFD703F)
                .setHomeCategoryTagText(0xFF666666)
                .setHomeCategoryTagBg(0xFFD7D7D7)
                .setHomeCategoryTagExpand(0xFF666666);
        return skinPackage;
    }

    /**
     * 按皮肤类型取当前皮肤包中的颜色（7001 为图片资源Id），未知类型返回 0
     */
    public static final int getColor(int res) {
        // Goes through getSkinPackage, so the first lookup also creates the default package.
        SkinPackage skinPackage = getSkinPackage();
        switch (res) {
            case 1001:
                return skinPackage.homePageBg;
            case 2001:
                return skinPackage.homeNavBg;
            case 3001:
                return skinPackage.homeNavTitle;
            case 4001:
                return skinPackage.homeSearchHint;
            case 4002:
                return skinPackage.homeSearchBg;
            case 5001:
                return skinPackage.homeBabyNameText;
            case 5002:
                return skinPackage.homeBabyAgeText;
            case 5003:
                return skinPackage.homeBabyFuncTitle;
            case 5004:
                return skinPackage.homeBabyBg;
            case 5005:
                return skinPackage.homeBabyBgShadow;
            case 6001:
                return skinPackage.homeKnowCardText;
            case 6002:
                return skinPackage.homeKnowCardSelectedText;
            case 6003:
                return skinPackage.homeKnowCardBg;
            case 6004:
                return skinPackage.homeKnowCardBgShadow;
            case 7001:
                return skinPackage.homeTitleImage;
            case 7002:
                return skinPackage.homeTitleText;
            case 7003:
                return skinPackage.homeTitleMore;
            case 8001:
                return skinPackage.homeCardTitle;
            case 8002:
                return skinPackage.homeCardDesc;
            case 8003:
                return skinPackage.homeCardShadow;
            // The tab keys are not in numeric order: 9002 is the unselected color and 9001 the
            // selected one.
            case 9002:
                return skinPackage.homeTabNormal;
            case 9001:
                return skinPackage.homeTabSelected;
            case 10001:
                return skinPackage.homeCategoryTagText;
            case 10002:
                return skinPackage.homeCategoryTagBg;
            case 10003:
                return skinPackage.homeCategoryTagExpand;
            default:
                // An unmatched key, including 0, yields 0, which as a color is fully transparent.
                return 0x00000000;
        }
    }

    /**
     * 获取当前皮肤包
     */
    public static SkinPackage getSkinPackage() {
        // Lazy creation: later calls return the same package until something replaces the field.
        if (instance.skinPackage == null) {
            instance.skinPackage = createDefaultSkinPackage();
        }
        return instance.skinPackage;
    }
}

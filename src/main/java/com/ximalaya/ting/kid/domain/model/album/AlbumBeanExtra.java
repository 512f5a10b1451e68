/*
 * Serializable holder for supplementary album data. It carries ranking info for the album and for
 * reading, the yellow-bar data, A/B test info, two tag lists and several flags. Each field has a
 * getter and a setter, and the class has no logic of its own. AlbumDetail receives one through its
 * builder's setExtra and keeps it in the final extra field. The object itself stays mutable
 * through these setters.
 */
package com.ximalaya.ting.kid.domain.model.album;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class AlbumBeanExtra implements Serializable {
    /**
     * An int code that this class stores without interpreting any of its values.
     */
    private int listOrIntroduction;
    //是否在专辑黑名单中 true 在 false不在
    private boolean inAlbumBlackList;
    private YellowBarsBean yellowBarsVO;
    private AlbumDetailRankInfo albumRankInfo;
    private AlbumReadRankInfo readRankInfo;
    //是否是单品购买完成
    private boolean isSinglePurchased;
    private ABTestInfo abtestInfo;

    public void setReadRankInfo(AlbumReadRankInfo readRankInfo){
        this.readRankInfo=readRankInfo;
    }

    public AlbumReadRankInfo getReadRankInfo(){
        return readRankInfo;
    }

    public void setAbilityTags(List<String> abilityTags) {
        this.abilityTags = abilityTags;
    }

    private List<String> abilityTags;

    public List<String> getHeadShowTags() {
        return headShowTags;
    }

    public void setHeadShowTags(List<String> headShowTags) {
        this.headShowTags = headShowTags;
    }

    private List<String> headShowTags;

    /**
     * Public and also reachable through its getter and setter; both paths read and write this one
     * field.
     */
    public int whetherHasBulletScreen;

    public int getWhetherHasBulletScreen() {
        return whetherHasBulletScreen;
    }

    public void setWhetherHasBulletScreen(int whetherHasBulletScreen) {
        this.whetherHasBulletScreen = whetherHasBulletScreen;
    }

    public boolean isSinglePurchased() {
        return isSinglePurchased;
    }

    public void setSinglePurchased(boolean singlePurchased) {
        isSinglePurchased = singlePurchased;
    }

    public boolean isInAlbumBlackList() {
        return inAlbumBlackList;
    }

    public void setInAlbumBlackList(boolean inAlbumBlackList) {
        this.inAlbumBlackList = inAlbumBlackList;
    }

    public int getListOrIntroduction() {
        return listOrIntroduction;
    }

    public void setListOrIntroduction(int listOrIntroduction) {
        this.listOrIntroduction = listOrIntroduction;
    }

    public YellowBarsBean getYellowBarsVO() {
        return yellowBarsVO;
    }

    public void setYellowBarsVO(YellowBarsBean yellowBarsVO) {
        this.yellowBarsVO = yellowBarsVO;
    }

    public AlbumDetailRankInfo getAlbumRankInfo() {
        return albumRankInfo;
    }

    public void setAlbumRankInfo(AlbumDetailRankInfo albumRankInfo) {
        this.albumRankInfo = albumRankInfo;
    }

    public List<String> getAbilityTags() {
        return abilityTags;
    }

    public ABTestInfo getAbtestInfo() {
        return abtestInfo;
    }

    public void setAbtestInfo(ABTestInfo abtestInfo) {
        this.abtestInfo = abtestInfo;
    }
}

/*
 * Carries the header part of a dynamic page: a code and message, and a Content holding the channel
 * plus banner and navigation entries. getChannelShowModelList walks from result to channel without
 * throwing when either is missing. BannerList and NavigationList have the same fields and logic,
 * and each reports availability through StateChecker based on album type. All nested classes are
 * inner and non-static, so their instances belong to an enclosing ChannelTop.
 */
package com.jaltalor.platform.http.bean.dynamicpage;

import com.jaltalor.platform.http.bean.ResultState;
import com.jaltalor.platform.utils.checker.StateChecker;

import java.io.Serializable;
import java.util.List;

/**
 * 动态接口的头部实体
 */

public class ChannelTop implements ResultState {
    private int code;
    private String msg;
    private Content result;

    public String getMsg() {
        return msg;
    }

    public Content getResult() {
        return result;
    }

    /**
     * Returns the channel's show model list, or null when result or its channel is null, so
     * callers treat both missing levels alike.
     */
    public String getChannelShowModelList() {
        if(result != null && result.getChannel() != null) {
            return result.getChannel().getShowModelList();
        }
        return null;
    }

    /**
     * Same rule as ChannelList: only code 10000 is success.
     */
    public boolean isSuccess() {
        return code == 10000;
    }

    public class Content {
        private Channel channel;
        private List<BannerList> bannerList;
        private List<NavigationList> navigationList;

        /**
         * May be null; Content does not default its lists to empty.
         */
        public List<BannerList> getBannerList() {
            return bannerList;
        }

        public Channel getChannel() {
            return channel;
        }

        public List<NavigationList> getNavigationList() {
            return navigationList;
        }
    }

    public class BannerList implements Serializable, StateChecker {

        private String id;
        private String name;
        private String imgPath;
        private String linkOriginId;
        private String linkSupplierId;
        private int linkType;
        private String value;
        private int albumType;
        private int isVip;
        private int isPaid;
        private int subjectType;
        private String supplierCode;

        public String getImgPath() {
            return imgPath;
        }

        public String getLinkOriginId() {
            return linkOriginId;
        }

        public String getLinkSupplierId() {
            return linkSupplierId;
        }

        public int getLinkType() {
            return linkType;
        }

        public String getName() {
            return name;
        }

        public int getSubjectType() {
            return subjectType;
        }

        public String getValue() {
            return value;
        }

        /**
         * Available only when albumType is 3; every other value, including the default 0, is
         * unavailable.
         */
        @Override
        public boolean isAvailable() {
            return albumType == 3;
        }
    }

    /**
     * Mirrors BannerList field for field, with the same getters and availability rule.
     */
    public class NavigationList implements Serializable, StateChecker {

        private String id;
        private String name;
        private String imgPath;
        private String linkOriginId;
        private String linkSupplierId;
        private int linkType;
        private String value;
        private int albumType;
        private int isVip;
        private int isPaid;
        private int subjectType;
        private String supplierCode;

        public String getImgPath() {
            return imgPath;
        }

        public String getLinkOriginId() {
            return linkOriginId;
        }

        public String getLinkSupplierId() {
            return linkSupplierId;
        }

        public int getLinkType() {
            return linkType;
        }

        public String getName() {
            return name;
        }

        public int getSubjectType() {
            return subjectType;
        }

        public String getValue() {
            return value;
        }

        /**
         * Same test as BannerList: albumType must equal 3.
         */
        @Override
        public boolean isAvailable() {
            return albumType == 3;
        }
    }
}

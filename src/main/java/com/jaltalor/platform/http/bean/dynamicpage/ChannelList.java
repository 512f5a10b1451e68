/*
 * Carries a channel list reply: a numeric code and message, and a Result holding the channels plus
 * app-level settings such as name, icon, pay flags and the welcome text in OsParamsBean. Result is
 * an inner, non-static class, so each instance is tied to an enclosing ChannelList. OsParamsBean
 * is static and stands alone.
 */
package com.jaltalor.platform.http.bean.dynamicpage;

import com.jaltalor.platform.http.bean.ResultState;

import java.io.Serializable;
import java.util.List;

/**
 * 动态接口返回数据实体
 */

public class ChannelList implements ResultState, Serializable {
    private int code;
    private String msg;
    private Result result;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Result getResult() {
        return result;
    }

    /**
     * Success is code 10000 exactly; any other code, including the default 0, counts as failure.
     */
    public boolean isSuccess() {
        return code == 10000;
    }

    /**
     * Because this is an inner class, serializing a Result also writes its enclosing ChannelList.
     */
    public class Result implements Serializable{
        private List<Channel> list;

        private String showModelList;
        private String linkHotWordsCategoryId;
        private String appName;
        private String appIconPath;

        private int isGeneralizeApp;//用于判别是否推广版
        private int authPaid;
        private int authVipFree;
        private String payType;
        private int industryId;
        private int showXmlyCategory;
        private OsParamsBean osParams;//用于获取欢迎词

        public int getAuthPaid() {
            return authPaid;
        }

        public int getAuthVipFree() {
            return authVipFree;
        }

        public int getIndustryId() {
            return industryId;
        }

        public int getIsGeneralizeApp() {
            return isGeneralizeApp;
        }

        public String getLinkHotWordsCategoryId() {
            return linkHotWordsCategoryId;
        }

        /**
         * Null when the reply carries no list, so callers must check before iterating.
         */
        public List<Channel> getList() {
            return list;
        }

        public OsParamsBean getOsParams() {
            return osParams;
        }

        public String getPayType() {
            return payType;
        }

        public String getShowModelList() {
            return showModelList;
        }

        public int getShowXmlyCategory() {
            return showXmlyCategory;
        }
    }

    public static class OsParamsBean implements Serializable{
        /**
         * Read by getWelcomeWord; null if absent.
         */
        private String welcomeWord;

        public String getWelcomeWord() {
            return welcomeWord;
        }
    }
}

package com.jaltalor.platform.http.bean.activity;

import com.jaltalor.platform.http.bean.BaseResult;

/**
 * Here success means code 0, overriding the base check.
 */
public class ActivityDetailResult extends BaseResult {

    private ActivityDetail data;

    /**
     * Null when the code is not 0 or the data is absent, so callers need only a null check.
     */
    public ActivityDetail getActivityDetail(){
        if (hasSuccess() && null != data){
            return data;
        }
        return null;
    }

    @Override
    public boolean hasSuccess() {
        return getCode() == 0;
    }


    public static class ActivityDetail {
        //	codeType  int    码类型
        private int codeType;
        //	status  int    活动状态
        private int status;
        //	maxNumber   int  最大码数量
        private int maxNumber;
        private String appId;
        //	conditionType   int   限制条件类型
        private int conditionType;
        //	createDate   string  创建时间
        private String createDate;
        //	dingContacts   string 钉钉
        private String dingContacts;
        //	activityCode   string 活动编码
        private String activityCode;
        //	page    string    可以跳转该页面
        private String page;
        private int id;
        //	activityEnd    string   结束时间
        private String activityEnd;
        //	activityName   string    活动名称
        private String activityName;
        //	activityStart  string  开始时间
        private String activityStart;
        //	activityQr  string     二维码图片地址
        private String activityQr;
        //	codeSource int   码来源
        private int codeSource;
        //	updateDate  string 更新时间
        private String updateDate;

        /**
         * Maps codeType 1 to 7 to membership length labels. Any other value, including an unset 0,
         * gives "未知".
         */
        public String getCodeTypeName(){
            switch (codeType){
                case 1:{
                    return "3天会员";
                }
                case 2:{
                    return "7天会员";
                }
                case 3:{
                    return "14天会员";
                }
                case 4:{
                    return "1月会员";
                }
                case 5:{
                    return "2月会员";
                }
                case 6:{
                    return "3月会员";
                }
                case 7:{
                    return "6月会员";
                }
                default:
                    return "未知";
            }
        }
    }
}

/* Stand-in for the in-house login service's third-party bind status answer: one entry per bound third party. */
package com.ximalaya.ting.android.loginservice.model;

import com.ximalaya.ting.android.loginservice.BaseResponse;

import java.util.List;

public class BindStatusResult extends BaseResponse {

    private List<BindStatus> bindStatuses;

    public List<BindStatus> getBindStatuses() {
        return bindStatuses;
    }

    public static class BindStatus {
        private String thirdpartyName;
        private String nickname;

        public String getThirdpartyName() {
            return thirdpartyName;
        }

        public String getNickname() {
            return nickname;
        }
    }
}

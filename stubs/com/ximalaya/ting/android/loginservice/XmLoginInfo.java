/* Stand-in for the in-house login service's third-party login data (auth token / code handed from a login strategy to the service). */
package com.ximalaya.ting.android.loginservice;

public class XmLoginInfo {

    public AuthInfo authInfo;

    public static class AuthInfo {
        public String access_token;
        public String openid;
        private String backCode;

        /** The auth code a third-party app handed back. */
        public void setBackCode(String backCode) {
            this.backCode = backCode;
        }
    }
}

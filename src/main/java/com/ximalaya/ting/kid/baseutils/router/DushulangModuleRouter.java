/*
 * Defines the contract for a feature module whose implementation class is named only as a string
 * and created by reflection. Callers reach it through Holder.INSTANCE and receive user info
 * asynchronously through UserInfoCallback.
 */
package com.ximalaya.ting.kid.baseutils.router;

import android.content.Context;

public interface DushulangModuleRouter {

    void init(Context context);

    void requestUserInfo(Context context, UserInfoCallback callback, boolean forceUpdate);

    class Holder {
        /**
         * Java class initialization runs this load the first time Holder is accessed. A returned
         * object that does not implement the interface fails the cast with ClassCastException.
         */
        public static DushulangModuleRouter INSTANCE =
                (DushulangModuleRouter) common.util.reflect.ReflectLoader.newInstance("com.ximalaya.ting.feat.dushulang.DushulangModuleRouterImpl");
    }

    class UserInfo2 {

        public String nickname;

        public boolean female;

        public boolean isLogin() {
            throw null;
        }

        public boolean isFemale() {
            return female;
        }
    }

    interface UserInfoCallback {
        void onSuccess(UserInfo2 userInfo);
        void onFailure(String msg);
    }
}

/*
 * Marker interface for classes whose opening needs a logged-in user. LoginChecker tests a class
 * against it and opens the login screen when no account has logged in.
 */
package com.ximalaya.ting.kid.network;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.util.Navigator;

public interface SchemaLoginTarget {


    class LoginChecker {

        /**
         * Returns true only when the class implements the marker and no user has logged in, after
         * login has been opened in its place; a null class returns false.
         */
        public static boolean requiresLogin(Class clazz) {
            if (clazz == null) return false;
            if (SchemaLoginTarget.class.isAssignableFrom(clazz)) {
                boolean hasLogin = TingApplication.getInstance()
                        .getServiceManager()
                        .getAccountService()
                        .hasLogin();
                if (!hasLogin) {
                    Navigator.openLogin();
                    return true;
                }
            }
            return false;
        }
    }

}

/*
 * Supplies tokens as observables, one call taking an encryption flag and one without. The holder
 * creates a single implementation by reflection when it is first initialized.
 */
package app.auth;

import com.jaltalor.rxcore.Observable;

import common.util.reflect.ReflectLoader;

public interface TokenService {

    Observable<String> callToken(boolean isEncrypt);

    Observable<String> callTokenAll();

    class TokenServiceHolder {
        private static TokenService instance = (TokenService) ReflectLoader.newInstance("com.ximalaya.ting.kid.common.UserHandlerImpl");

        public static TokenService getInstance() {
            return instance;
        }
    }
}

package app.auth;

import com.jaltalor.rxcore.Observable;

import reflection.ReflectLoader;

public interface TokenService {

    Observable<String> callToken(boolean isEncrypt);

    Observable<String> callTokenAll();

    class TokenServiceHolder {
        /**
         * The instance is created reflectively from the class name when this holder is first
         * loaded.
         */
        private static TokenService instance = (TokenService) ReflectLoader.loadInstance("com.ximalaya.ting.kid.common.UserHandlerImpl");

        public static TokenService getInstance() {
            return instance;
        }
    }
}

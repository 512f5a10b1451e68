/* Stand-in for the partner (Youxuepai) sign-in SDK. The partner service is not part of this build: it reports
   itself unavailable (getInstance gives null), a login call does nothing and no result is ever produced. */
package youxuepai.login.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class YxpLogin {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /** The SDK instance, or null when partner sign-in is not available on this device. */
        public YxpLogin getInstance() {
            return null;
        }
    }

    private YxpLogin() {
    }

    public void login(Activity activity) {
        Log.w("YxpLogin", "partner sign-in unavailable");
    }

    /** The sign-in result carried by an activity result, or null when there is none. */
    public YxpLoginResult onActivityResult(int requestCode, int resultCode, Intent data) {
        return null;
    }
}

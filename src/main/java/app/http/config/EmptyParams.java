/*
 * buildEmptyJson ignores both arguments and serializes a field-less object, giving "{}".
 */
package app.http.config;

import com.google.gson.Gson;

public class EmptyParams {
    public static String buildEmptyJson(String str, String str2) {
        return new Gson().toJson(new EmptyParams());
    }
}

/*
 * Converts a body that holds only a boolean or a number into the boxed value of the requested
 * type. Both primitive and boxed classes match, and all other types get null so that another
 * factory can handle them.
 */
package app.http.factory;

import app.http.RestClient;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * Scalar results: a body that is a bare boolean or number is read from its text.
 */
public class ResultConverterFactory extends RestClient.ConverterFactory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type) {
        if (type == Boolean.class || type == boolean.class || type == Integer.class || type == int.class
                || type == Long.class || type == long.class || type == Double.class || type == double.class) {
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody value) throws IOException {
                    // Trimming lets surrounding whitespace such as a trailing newline pass.
                    // Malformed numeric text throws NumberFormatException from valueOf, and
                    // Boolean.valueOf gives false for anything but "true" in any letter case.
                    String text = value.string().trim();
                    if (type == Boolean.class || type == boolean.class) return Boolean.valueOf(text);
                    if (type == Integer.class || type == int.class) return Integer.valueOf(text);
                    if (type == Long.class || type == long.class) return Long.valueOf(text);
                    return Double.valueOf(text);
                }
            };
        }
        return null;
    }
}

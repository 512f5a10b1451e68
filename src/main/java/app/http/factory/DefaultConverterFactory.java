/*
 * Supplies converters for three exact body types and returns null for every other type, leaving it
 * to another factory. A ResponseBody is copied into memory, Void closes the body and yields null,
 * and String reads the whole body as text.
 */
package app.http.factory;

import app.http.RestClient;

import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * Built-in body types: the raw ResponseBody, Void (body dropped) and String (body text as is).
 */
public class DefaultConverterFactory extends RestClient.ConverterFactory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type) {
        if (type == ResponseBody.class) {
            return new Converter<ResponseBody, ResponseBody>() {
                @Override
                public ResponseBody convert(ResponseBody value) throws java.io.IOException {
                    // Buffered, because the raw body is closed once conversion returns.
                    return ResponseBody.create(value.contentType(), value.bytes());
                }
            };
        }
        if (type == Void.class) {
            return new Converter<ResponseBody, Void>() {
                @Override
                public Void convert(ResponseBody value) {
                    // Closing releases the body, since it is never read here.
                    value.close();
                    return null;
                }
            };
        }
        if (type == String.class) {
            return new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody value) throws java.io.IOException {
                    return value.string();
                }
            };
        }
        // Any other type falls through to here, including generic ones such as List<String>,
        // because each check compares exact classes.
        return null;
    }
}

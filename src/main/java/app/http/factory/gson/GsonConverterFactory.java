/*
 * Builds a converter for any type from Gson's adapter for that type and reads the body as a JSON
 * stream. The adapter is looked up once per responseBodyConverter call and reused by each
 * conversion. Each conversion closes the body whether it succeeds or throws.
 */
package app.http.factory.gson;

import app.http.RestClient;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * Reads any body type as JSON with the given Gson. Being the catch-all, it goes last.
 */
public class GsonConverterFactory extends RestClient.ConverterFactory {
    private final Gson gson;

    private GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static GsonConverterFactory create(Gson gson) {
        return new GsonConverterFactory(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type) {
        final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                JsonReader jsonReader = gson.newJsonReader(value.charStream());
                try {
                    Object result = adapter.read(jsonReader);
                    // Rejects content after the first value. For example, the body {} [] fails
                    // here instead of yielding the object.
                    if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                        throw new JsonIOException("JSON document was not fully consumed.");
                    }
                    return result;
                } finally {
                    // The body is closed in finally, so it is also closed on parse errors and on
                    // the trailing-content error.
                    value.close();
                }
            }
        };
    }
}

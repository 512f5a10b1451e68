/*
 * Turns a call declared as Observable<T> into an rxcore Observable. When subscribed, it executes a
 * fresh clone of the call on the subscribing thread and emits the parsed body. T becomes the
 * adapter's response type, which selects the body converter. Other return types get null.
 */
package app.http.factory.rx;

import app.http.RestClient;

import com.jaltalor.rxcore.Observable;
import com.jaltalor.rxcore.functions.Func1;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Adapts calls to rxcore Observables. Each subscription runs its own copy of the call
 * synchronously and emits the body; an I/O failure or a non-2xx reply becomes an error.
 */
public class RxCallAdapterFactory extends RestClient.CallAdapterFactory {

    public static RxCallAdapterFactory create() {
        return new RxCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType) {
        // A raw Observable with no type argument is also declined, because no body type can be
        // read from it.
        if (!(returnType instanceof ParameterizedType)
                || ((ParameterizedType) returnType).getRawType() != Observable.class) {
            return null;
        }
        final Type responseType = ((ParameterizedType) returnType).getActualTypeArguments()[0];
        return new CallAdapter<Object, Observable<Object>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public Observable<Object> adapt(final Call<Object> call) {
                return Observable.create(new Func1<Void, Object>() {
                    @Override
                    public Object call(Void aVoid) {
                        Response<Object> response;
                        try {
                            // Cloning lets the same Observable be subscribed again, since a
                            // Retrofit call can be executed only once.
                            response = call.clone().execute();
                        } catch (IOException e) {
                            throw new RuntimeException(e.getMessage(), e);
                        }
                        // A non-2xx reply raises HttpException, which keeps the response so its
                        // code and error body stay available.
                        if (!response.isSuccessful()) {
                            throw new HttpException(response);
                        }
                        return response.body();
                    }
                });
            }
        };
    }
}

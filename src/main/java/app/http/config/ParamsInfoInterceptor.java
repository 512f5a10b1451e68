/*
 * Answers requests whose ParamsInterceptor header equals ParamsInfo locally, without reaching the
 * network, with a 200 JSON response that records whether the method was GET. Every other request
 * passes down the chain unchanged.
 */
package app.http.config;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class ParamsInfoInterceptor implements Interceptor {
    public static class ParamsDescriptor {

        /**
         * Serialized as isGET, so a marked POST yields the body {"isGET":false}.
         */
        @SerializedName("isGET")
        public boolean isGet = true;
    }

    @Override // okhttp3.Interceptor
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        if ("ParamsInfo".equals(request.header("ParamsInterceptor"))) {
            ParamsDescriptor paramsDescriptor = new ParamsDescriptor();
            paramsDescriptor.isGet = "GET".equals(request.method());
            if (paramsDescriptor.isGet) {
                String url = request.url().toString() + "?" + request.url().encodedQuery();
            } else {
                request.url().toString();
                Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                String utf8 = buffer.readUtf8();
            }
            String str = request.header("Cookie");
            String jsonStrFromObject = new Gson().toJson(paramsDescriptor);
            // The response is built from scratch with HTTP/1.1, code 200 and message OK. It
            // carries the original request, marker header included.
            return new Response.Builder().code(200).body(ResponseBody.create(MediaType.parse("application/json; charset=UTF-8"), jsonStrFromObject)).message("OK").protocol(Protocol.HTTP_1_1).request(request).build();
        }
        return chain.proceed(request);
    }
}

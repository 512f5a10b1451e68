/*
 * Builds proxies for annotated interfaces whose method calls become OkHttp requests wrapped as
 * Retrofit calls. The first call of a method has ServiceMethod read its annotations once and pick
 * a call adapter and a reply converter from the builder's factory list; the result is cached per
 * Method. Each invocation then creates an HttpCall holding the arguments, which builds its Request
 * lazily and runs once, synchronously or asynchronously. Replies become Retrofit Response objects,
 * and asynchronous results are handed to the callback executor. Instances come only from
 * RestClientBuilder, which requires a base URL.
 */
package app.http;

import app.http.annotation.Body;
import app.http.annotation.Field;
import app.http.annotation.FormEncoded;
import app.http.annotation.GET;
import app.http.annotation.Header;
import app.http.annotation.Headers;
import app.http.annotation.POST;
import app.http.annotation.PathParam;
import app.http.annotation.Priority;
import app.http.annotation.Query;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.Timeout;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * Turns an API interface into requests: each method's app.http annotations give the HTTP method,
 * the URL relative to the base URL and the query, field, header, path and body parameters. The
 * reply body goes through the first converter factory that accepts the return type's value type,
 * and the call through the first call adapter factory that accepts the return type; an ApiCall return
 * type gets the call itself.
 */
public final class RestClient {

    /**
     * Base of the factories a RestClientBuilder takes.
     */
    public interface Factory {
    }

    /**
     * Gives a converter from the reply body to the given type, or null if it does not handle it.
     */
    public abstract static class ConverterFactory implements Factory {
        /**
         * The type passed is the adapter's responseType(), such as User for a method returning
         * ApiCall<User>.
         */
        public abstract Converter<ResponseBody, ?> responseBodyConverter(Type type);
    }

    /**
     * Gives an adapter from an ApiCall to the given method return type, or null if it does not handle
     * it.
     */
    public abstract static class CallAdapterFactory implements Factory {
        /**
         * Receives the method's full generic return type; the first non-null result ends the
         * search over later factories.
         */
        public abstract CallAdapter<?, ?> get(Type returnType);
    }

    private final OkHttpClient client;
    private final HttpUrl baseUrl;
    /**
     * Searched front to back, first for an adapter and then for a converter; a factory may
     * implement either kind.
     */
    private final List<Factory> factories;
    /**
     * Runs every asynchronous delivery to the caller's Callback, both replies and failures.
     */
    private final Executor callbackExecutor;
    /**
     * Keyed by Method, so annotation parsing and factory lookup happen once per interface method
     * rather than once per call.
     */
    private final Map<Method, ServiceMethod> serviceMethods = new ConcurrentHashMap<>();

    private RestClient(OkHttpClient client, HttpUrl baseUrl, List<Factory> factories, Executor callbackExecutor) {
        this.client = client;
        this.baseUrl = baseUrl;
        this.factories = factories;
        this.callbackExecutor = callbackExecutor;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        // The proxy implements only the given interface, is defined in that interface's class
        // loader, and routes every call through the handler below.
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Methods of Object run on the handler itself.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                // The proxy passes null args for a method with no parameters, so an empty array
                // keeps the index loops in toRequest uniform.
                return loadServiceMethod(method).invoke(args != null ? args : new Object[0]);
            }
        });
    }

    /**
     * If parsing throws IllegalArgumentException for a badly annotated method, nothing is cached
     * and the next call parses again.
     */
    private ServiceMethod loadServiceMethod(Method method) {
        ServiceMethod serviceMethod = serviceMethods.get(method);
        if (serviceMethod == null) {
            serviceMethod = new ServiceMethod(method);
            serviceMethods.put(method, serviceMethod);
        }
        return serviceMethod;
    }

    /**
     * List<String> gives List and a plain class gives itself; wildcards, arrays and type variables
     * fall back to Object, which never matches ApiCall.
     */
    private static Class<?> getRawType(Type type) {
        if (type instanceof Class<?>) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return Object.class;
    }

    /**
     * The parsed form of one interface method.
     */
    private final class ServiceMethod {
        private final Method method;
        private final String httpMethod;
        private final String relativeUrl;
        private final boolean formEncoded;
        private final String[] fixedHeaders;
        private final Integer priority;
        /**
         * Holds one app.http annotation per parameter, indexed the same way as the args array in
         * toRequest.
         */
        private final Annotation[] parameterAnnotations;
        private final CallAdapter<Object, Object> callAdapter;
        private final Converter<ResponseBody, Object> converter;

        @SuppressWarnings("unchecked")
        ServiceMethod(Method method) {
            this.method = method;
            GET get = method.getAnnotation(GET.class);
            POST post = method.getAnnotation(POST.class);
            // @GET is checked before @POST, so a method carrying both is sent as GET.
            if (get != null) {
                httpMethod = "GET";
                relativeUrl = get.value();
            } else if (post != null) {
                httpMethod = "POST";
                relativeUrl = post.value();
            } else {
                throw new IllegalArgumentException("HTTP method annotation is required (@GET or @POST) on " + method);
            }
            formEncoded = method.isAnnotationPresent(FormEncoded.class);
            Headers headers = method.getAnnotation(Headers.class);
            // An absent @Headers gives an empty array so toRequest can loop without a null check.
            fixedHeaders = headers != null ? headers.value() : new String[0];
            Priority p = method.getAnnotation(Priority.class);
            priority = p != null ? p.value() : null;

            Annotation[][] annotations = method.getParameterAnnotations();
            parameterAnnotations = new Annotation[annotations.length];
            // When a parameter has several app.http annotations the last one wins; a parameter
            // with none is rejected here, when the method is parsed, not when a request is sent.
            for (int i = 0; i < annotations.length; i++) {
                for (Annotation annotation : annotations[i]) {
                    if (annotation instanceof Query || annotation instanceof Field || annotation instanceof Header
                            || annotation instanceof PathParam || annotation instanceof Body) {
                        parameterAnnotations[i] = annotation;
                    }
                }
                if (parameterAnnotations[i] == null) {
                    throw new IllegalArgumentException("No app.http annotation found on parameter " + (i + 1) + " of " + method);
                }
            }

            // The generic form keeps type arguments, so factories can see User in ApiCall<User>.
            Type returnType = method.getGenericReturnType();
            CallAdapter<?, ?> adapter = null;
            for (Factory factory : factories) {
                if (factory instanceof CallAdapterFactory) {
                    adapter = ((CallAdapterFactory) factory).get(returnType);
                    if (adapter != null) {
                        break;
                    }
                }
            }
            // With no factory match, only a parameterized ApiCall return type is accepted: the
            // built-in adapter hands the HttpCall back unchanged and reports its first type
            // argument as the response type. A raw ApiCall or any other type fails here.
            if (adapter == null) {
                if (getRawType(returnType) != ApiCall.class || !(returnType instanceof ParameterizedType)) {
                    throw new IllegalArgumentException("Unable to create call adapter for " + returnType + " of " + method);
                }
                final Type responseType = ((ParameterizedType) returnType).getActualTypeArguments()[0];
                adapter = new CallAdapter<Object, Object>() {
                    @Override
                    public Type responseType() {
                        return responseType;
                    }

                    @Override
                    public Object adapt(retrofit2.Call<Object> call) {
                        return call;
                    }
                };
            }
            callAdapter = (CallAdapter<Object, Object>) adapter;

            // The converter is chosen for the adapter's response type, not the method's return
            // type, so the adapter has to be settled first.
            Converter<ResponseBody, ?> found = null;
            for (Factory factory : factories) {
                if (factory instanceof ConverterFactory) {
                    found = ((ConverterFactory) factory).responseBodyConverter(callAdapter.responseType());
                    if (found != null) {
                        break;
                    }
                }
            }
            if (found == null) {
                throw new IllegalArgumentException("Unable to create converter for " + callAdapter.responseType() + " of " + method);
            }
            converter = (Converter<ResponseBody, Object>) found;
        }

        /**
         * Each invocation makes a new HttpCall over these args; no request is built until the call
         * is run or inspected.
         */
        Object invoke(Object[] args) {
            return callAdapter.adapt(new HttpCall<>(this, args));
        }

        Request toRequest(Object[] args) {
            // Placeholders are replaced as plain text before resolving: "users/{id}" with
            // @PathParam("id") and argument 7 becomes "users/7", and a null argument becomes
            // "null".
            String url = relativeUrl;
            for (int i = 0; i < args.length; i++) {
                if (parameterAnnotations[i] instanceof PathParam) {
                    String name = ((PathParam) parameterAnnotations[i]).value();
                    url = url.replace("{" + name + "}", String.valueOf(args[i]));
                }
            }
            // HttpUrl resolution applies: an absolute URL replaces the base, a leading slash
            // replaces the base path, and otherwise the path is taken relative to the base path's
            // last slash.
            HttpUrl resolved = baseUrl.resolve(url);
            if (resolved == null) {
                throw new IllegalArgumentException("Malformed URL. Base: " + baseUrl + ", Relative: " + url);
            }
            HttpUrl.Builder urlBuilder = resolved.newBuilder();
            Request.Builder requestBuilder = new Request.Builder();
            // Each entry is split at its first colon and both sides trimmed, so "Accept:
            // application/json" gives name Accept and value application/json.
            for (String header : fixedHeaders) {
                int colon = header.indexOf(':');
                requestBuilder.addHeader(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
            }
            FormBody.Builder formBuilder = formEncoded ? new FormBody.Builder() : null;
            RequestBody body = null;
            for (int i = 0; i < args.length; i++) {
                Annotation annotation = parameterAnnotations[i];
                Object value = args[i];
                // The provider creates the body now, when the request is built, not when the
                // method is called.
                if (annotation instanceof Body) {
                    body = ((BodyProvider) value).createBody();
                    continue;
                }
                // A null value leaves the parameter out.
                if (value == null) {
                    continue;
                }
                if (annotation instanceof Query) {
                    // A query argument of [1, 2] under name "id" expands to id=1&id=2.
                    for (Object item : values(value)) {
                        urlBuilder.addQueryParameter(((Query) annotation).value(), String.valueOf(item));
                    }
                } else if (annotation instanceof Field) {
                    for (Object item : values(value)) {
                        formBuilder.add(((Field) annotation).value(), String.valueOf(item));
                    }
                } else if (annotation instanceof Header) {
                    // Headers are added, not set, so a parameter header and a fixed header with
                    // the same name are both sent.
                    requestBuilder.addHeader(((Header) annotation).value(), String.valueOf(value));
                }
            }
            // On a form-encoded method the form body replaces any @Body body, even when no field
            // was added.
            if (formBuilder != null) {
                body = formBuilder.build();
            }
            // OkHttp requires a body for POST, so a POST with no form and no @Body gets an empty
            // one; a GET keeps a null body.
            if (body == null && "POST".equals(httpMethod)) {
                body = RequestBody.create(null, new byte[0]);
            }
            requestBuilder.url(urlBuilder.build()).method(httpMethod, body);
            if (priority != null) {
                // Stored under the Integer class key, so it can be read back with
                // request.tag(Integer.class).
                requestBuilder.tag(Integer.class, priority);
            }
            return requestBuilder.build();
        }

        /**
         * Arrays and collections give one parameter per element.
         */
        private List<Object> values(Object value) {
            // Null elements are dropped, so [a, null, b] gives two parameters; a value that is
            // neither array nor Iterable gives a one-item list.
            List<Object> list = new ArrayList<>();
            if (value.getClass().isArray()) {
                int length = Array.getLength(value);
                for (int i = 0; i < length; i++) {
                    Object item = Array.get(value, i);
                    if (item != null) list.add(item);
                }
            } else if (value instanceof Iterable) {
                for (Object item : (Iterable<?>) value) {
                    if (item != null) list.add(item);
                }
            } else {
                list.add(value);
            }
            return list;
        }
    }

    /**
     * One OkHttp call of a service method; enqueue() delivers on the callback executor.
     */
    private final class HttpCall<T> implements ApiCall<T> {
        private final ServiceMethod serviceMethod;
        private final Object[] args;
        /**
         * Created on first need and then reused, so request(), timeout() and the run all see the
         * same OkHttp call.
         */
        private okhttp3.Call rawCall;
        /**
         * Guarded by this object's monitor; it lets the call run once, by execute or enqueue, and
         * clone() gives a fresh call.
         */
        private boolean executed;
        /**
         * Volatile so a cancel from any thread is seen by the run and delivery steps without
         * taking the lock.
         */
        private volatile boolean canceled;

        HttpCall(ServiceMethod serviceMethod, Object[] args) {
            this.serviceMethod = serviceMethod;
            this.args = args;
        }

        private synchronized okhttp3.Call getRawCall() {
            if (rawCall == null) {
                rawCall = client.newCall(serviceMethod.toRequest(args));
            }
            return rawCall;
        }

        @Override
        public Response<T> execute() throws IOException {
            okhttp3.Call call;
            synchronized (this) {
                // Checking and setting under the lock stops two threads from both running the same
                // call.
                if (executed) throw new IllegalStateException("Already executed.");
                executed = true;
                call = getRawCall();
            }
            // A cancel that came before the raw call existed set only the flag, so it is passed on
            // to the raw call here before it runs.
            if (canceled) {
                call.cancel();
            }
            return parseResponse(call.execute());
        }

        @SuppressWarnings("unchecked")
        private Response<T> parseResponse(okhttp3.Response rawResponse) throws IOException {
            ResponseBody rawBody = rawResponse.body();
            int code = rawResponse.code();
            // Non-2xx bodies are read fully into a detached buffer so the error body stays
            // readable after the raw body is closed; the converter is not used.
            if (code < 200 || code >= 300) {
                try {
                    Buffer buffer = new Buffer();
                    rawBody.source().readAll(buffer);
                    ResponseBody errorBody = ResponseBody.create(rawBody.contentType(), rawBody.contentLength(), buffer);
                    return Response.error(errorBody, rawResponse);
                } finally {
                    rawBody.close();
                }
            }
            // These codes carry no content, so the converter is skipped and the success body is
            // null.
            if (code == 204 || code == 205) {
                rawBody.close();
                return Response.success(null, rawResponse);
            }
            // The raw body is closed whether conversion returns or throws; a converter exception
            // reaches execute's caller, or onFailure when enqueued.
            try {
                T body = (T) serviceMethod.converter.convert(rawBody);
                return Response.success(body, rawResponse);
            } finally {
                rawBody.close();
            }
        }

        @Override
        public void enqueue(final Callback<T> callback) {
            okhttp3.Call call;
            synchronized (this) {
                if (executed) throw new IllegalStateException("Already executed.");
                executed = true;
                call = getRawCall();
            }
            if (canceled) {
                call.cancel();
            }
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, final IOException e) {
                    deliverFailure(callback, e);
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response rawResponse) {
                    final Response<T> response;
                    try {
                        // Parsing runs on OkHttp's callback thread, before the hop to the callback
                        // executor.
                        response = parseResponse(rawResponse);
                    } catch (Throwable t) {
                        deliverFailure(callback, t);
                        return;
                    }
                    callbackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is read again at delivery time, so a cancel after the reply
                            // arrived still reaches the callback as a failure.
                            if (canceled) {
                                callback.onFailure(HttpCall.this, new IOException("Canceled"));
                            } else {
                                callback.onResponse(HttpCall.this, response);
                            }
                        }
                    });
                }
            });
        }

        private void deliverFailure(final Callback<T> callback, final Throwable t) {
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(HttpCall.this, t);
                }
            });
        }

        @Override
        public synchronized boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            // The flag is set before taking the lock, so a run that starts later sees it even when
            // no raw call exists yet.
            canceled = true;
            synchronized (this) {
                if (rawCall != null) rawCall.cancel();
            }
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public ApiCall<T> clone() {
            // The copy shares the parsed method and the same args array but has its own raw call
            // and flags, so it can be run again.
            return new HttpCall<>(serviceMethod, args);
        }

        @Override
        public Request request() {
            // Creates the raw call if needed, building the Request from the args, without marking
            // the call executed.
            return getRawCall().request();
        }

        @Override
        public Timeout timeout() {
            return getRawCall().timeout();
        }
    }

    public static final class RestClientBuilder {
        private OkHttpClient client;
        private HttpUrl baseUrl;
        private final List<Factory> factories = new ArrayList<>();
        private Executor callbackExecutor;

        public RestClientBuilder client(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public RestClientBuilder baseUrl(String baseUrl) {
            // HttpUrl.get throws IllegalArgumentException for a malformed URL, so a bad base URL
            // fails here rather than in build().
            this.baseUrl = HttpUrl.get(baseUrl);
            return this;
        }

        /**
         * Factories are asked in the order they were added.
         */
        public RestClientBuilder addFactory(Factory factory) {
            factories.add(factory);
            return this;
        }

        public RestClientBuilder callbackExecutor(Executor executor) {
            this.callbackExecutor = executor;
            return this;
        }

        public RestClient build() {
            if (baseUrl == null) {
                throw new IllegalStateException("Base URL required.");
            }
            // Without an executor, callbacks run directly on the delivering thread, which for
            // enqueue is OkHttp's callback thread.
            OkHttpClient okHttpClient = client != null ? client : new OkHttpClient();
            Executor executor = callbackExecutor != null ? callbackExecutor : new Executor() {
                @Override
                public void execute(Runnable command) {
                    command.run();
                }
            };
            // The factory list is copied, so factories added after build() do not reach this
            // client.
            return new RestClient(okHttpClient, baseUrl, new ArrayList<>(factories), executor);
        }
    }
}

package app.http;

import retrofit2.Call;

/**
 * A single request returned by an API interface method; run it with execute() or enqueue(Callback).
 */
public interface ApiCall<T> extends Call<T> {
}

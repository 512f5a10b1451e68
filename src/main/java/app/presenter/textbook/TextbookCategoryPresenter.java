/*
 * Fetches the textbook category list asynchronously and posts it to a LiveData, so observers
 * receive it on the main thread. A null body, an unsuccessful body and a transport failure all
 * post null, so observers must treat null as a failed load.
 */
package app.presenter.textbook;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.jaltalor.platform.http.bean.subject.TextbookCategory;

import java.util.List;

import app.service.ServiceFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the textbook categories once per load call. A failed load posts null.
 */
public class TextbookCategoryPresenter {

    private final MutableLiveData<List<TextbookCategory.Result>> categories = new MutableLiveData<>();

    public LiveData<List<TextbookCategory.Result>> getCategories() {
        return categories;
    }

    public void load() {
        ServiceFactory.getFeatureApi().getTextbookCategoryList().enqueue(new Callback<TextbookCategory>() {
            @Override
            public void onResponse(Call<TextbookCategory> call, Response<TextbookCategory> response) {
                TextbookCategory body = response.body();
                // postValue works from any thread, so it does not matter which executor runs the
                // enqueue callback.
                categories.postValue(body != null && body.hasSuccess() ? body.getResult() : null);
            }

            @Override
            public void onFailure(Call<TextbookCategory> call, Throwable t) {
                categories.postValue(null);
            }
        });
    }
}

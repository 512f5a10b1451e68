package app.presenter.textbook;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.jaltalor.platform.http.bean.subject.TextbookAlbum;

import java.util.ArrayList;
import java.util.List;

import app.http.ApiCall;
import app.presenter.Resource;
import app.service.ServiceFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Pages the albums of one textbook category, optionally filtered by tags. Every update carries all
 * albums loaded since the last reset, with SUCCESS_NO_MORE once the total is reached.
 */
public class TextbookAlbumPresenter {

    private static final int PAGE_SIZE = 20;

    private final MutableLiveData<Resource<List<TextbookAlbum.Data>>> albums = new MutableLiveData<>();
    private final List<TextbookAlbum.Data> loadedAlbums = new ArrayList<>();
    private String categoryId;
    private String tags;
    private int pageNo = 1;
    private ApiCall<TextbookAlbum> call;

    public LiveData<Resource<List<TextbookAlbum.Data>>> getAlbums() {
        return albums;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Read by the next load; call reset first so paging starts over with the new filter.
     */
    public void setTags(String tags) {
        this.tags = tags;
    }

    /**
     * Drops a request in flight and the albums loaded so far, so the next load asks for page 1.
     */
    public void reset() {
        if (call != null) {
            call.cancel();
            call = null;
        }
        loadedAlbums.clear();
        pageNo = 1;
    }

    public void load() {
        final ApiCall<TextbookAlbum> request = ServiceFactory.getFeatureApi().getTextbookAlbumList(categoryId, tags, pageNo, PAGE_SIZE);
        call = request;
        request.enqueue(new Callback<TextbookAlbum>() {
            @Override
            public void onResponse(Call<TextbookAlbum> c, Response<TextbookAlbum> response) {
                // A response of a request replaced by reset is dropped.
                if (call != request) return;
                call = null;
                TextbookAlbum body = response.body();
                if (body == null || !body.hasSuccess() || body.getResult() == null) {
                    albums.postValue(new Resource<>(Resource.Status.ERROR, null, body == null ? null : body.getMsg()));
                    return;
                }
                List<TextbookAlbum.Data> page = body.getResult().getData();
                if (page != null) {
                    loadedAlbums.addAll(page);
                }
                pageNo++;
                boolean noMore = page == null || page.isEmpty()
                        || loadedAlbums.size() >= body.getResult().getTotalCount();
                albums.postValue(new Resource<>(noMore ? Resource.Status.SUCCESS_NO_MORE : Resource.Status.SUCCESS,
                        new ArrayList<>(loadedAlbums), null));
            }

            @Override
            public void onFailure(Call<TextbookAlbum> c, Throwable t) {
                if (call != request) return;
                call = null;
                albums.postValue(new Resource<>(Resource.Status.ERROR, null, t.getMessage()));
            }
        });
    }
}

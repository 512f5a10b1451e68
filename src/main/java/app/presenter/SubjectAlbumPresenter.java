/*
 * Fetches one subject's content filtered by the currently selected attributes and hands the result
 * to a callback. Callers set a subject id and add or remove attribute ids, then call loadSubject.
 * The attribute map is joined into a comma string when the request is made, so later changes only
 * affect the next load. The type of the response entity chooses which list is delivered, and both
 * server and transport failures end in onLoadError.
 */
package app.presenter;

import android.util.SparseArray;

import app.service.ServiceFactory;
import com.jaltalor.platform.http.bean.subject.GetSubject;
import com.jaltalor.platform.utils.JaltalorLog;
import com.jaltalor.rxcore.Observer;
import com.jaltalor.rxcore.Subscription;
import com.jaltalor.rxcore.common.SubscriptionEnable;

import java.util.List;

public class SubjectAlbumPresenter {
    private SubscriptionEnable subscriptionEnable;
    private SubjectAlbumCallback callback;

    private final SparseArray<String> attributes = new SparseArray<>();
    private String subjectId;

    public SubjectAlbumPresenter(SubscriptionEnable subscriptionEnable, SubjectAlbumCallback callback) {
        this.subscriptionEnable = subscriptionEnable;
        this.callback = callback;
    }

    /**
     * SparseArray keeps its keys sorted, so values come out in ascending key order: {7:"b", 3:"a"}
     * yields "a,b". An empty map yields an empty string rather than null. The last value is
     * appended on its own so that no trailing comma is left.
     */
    private String joinAttributes(SparseArray<String> array) {
        int size = array.size();
        JaltalorLog.verbose("SubjectAlbumFragment", "parseAttributes() size = ", size, array.toString());

        if (size == 0) return "";

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size - 1; i++) {
            sb.append(array.valueAt(i)).append(",");
        }

        return sb.append(array.valueAt(size - 1)).toString();
    }

    /**
     * subjectId should be set before this call, because nothing here checks it. The subscription
     * is registered only when an owner was supplied.
     */
    public void loadSubject() {
        Subscription subscription = ServiceFactory.getFeatureApi().getSubject(subjectId, joinAttributes(attributes))
                .subscribeOnMainUI(new Observer<GetSubject>() {
                    @Override
                    public void onNext(GetSubject getSubject) {
                        // A response that reports failure passes the server message on and stops
                        // before the entity is read.
                        if (!getSubject.hasSuccess()) {
                            callback.onLoadError(getSubject.getMsg());
                            return;
                        }
                        GetSubject.Entity entity = getSubject.getResult().getEntity();
                        // Lets the callback refuse this entity, in which case no data or error
                        // callback follows.
                        if (callback.shouldSkip(entity)) return;
                        // Type 0 gives audios, 2 paid albums, 5 limit-free albums, and 1 or 6 albums. Any other
                        // type is reported as an error with a fixed message.
                        switch (entity.getType()) {
                            case 0:
                                callback.onDataLoaded(entity.getAudios());
                                break;
                            case 2:
                                callback.onDataLoaded(entity.getPayAlbums());
                                break;
                            case 5:
                                callback.onDataLoaded(entity.getXxmLimitFreeActivityAlbums());
                                break;
                            case 1:
                            case 6:
                                callback.onDataLoaded(entity.getAlbums());
                                break;
                            default:
                                callback.onLoadError("暂无音频数据");
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        JaltalorLog.verboseWithThrowable("SubjectAudioTAG", "ViewModel onError", t);
                        // Transport errors carry no message, so onLoadError must accept null.
                        callback.onLoadError(null);
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
        if (subscriptionEnable != null) {
            subscriptionEnable.addSubscription(subscription);
        }
    }

    public void putAttribute(int attribute_value_ids, String id) {
        attributes.put(attribute_value_ids, id);
    }

    public void removeAttribute(int attribute_value_ids) {
        attributes.remove(attribute_value_ids);
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public void onRefresh(int attribute_value_ids) {
    }

    /**
     * The presenter holds this type raw, so whichever list the entity type selects reaches
     * onDataLoaded unchecked. An implementation must expect the element types of the subject types
     * it will receive.
     */
    public interface SubjectAlbumCallback<T> {
        boolean shouldSkip(GetSubject.Entity entity);

        void onDataLoaded(List<T> list);

        void onLoadError(String errorMsg);
    }
}

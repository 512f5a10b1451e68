/*
 * Sends the two requests a channel page needs, its header info and its card list, and routes each
 * outcome to one callback. Both subscriptions are registered with the given SubscriptionEnable
 * without a null check, so it must not be null. For each request, server-reported failures and
 * transport errors end in the same error callback.
 */
package app.presenter.channel;

import app.service.ServiceFactory;
import com.jaltalor.platform.http.bean.dynamicpage.CardBean;
import com.jaltalor.platform.http.bean.dynamicpage.ChannelCardPage;
import com.jaltalor.platform.http.bean.dynamicpage.ChannelTop;
import com.jaltalor.platform.utils.BaseParamsProvider;
import com.jaltalor.platform.utils.JaltalorLog;
import com.jaltalor.rxcore.Observable;
import com.jaltalor.rxcore.Subscription;
import com.jaltalor.rxcore.common.CommonObserver;
import com.jaltalor.rxcore.common.SubscriptionEnable;

import java.util.List;

public class ChannelCardLoader {
    private final SubscriptionEnable subscriptionEnable;
    private ChannelLoaderCallback callback;

    public ChannelCardLoader(SubscriptionEnable subscriptionEnable, ChannelLoaderCallback callback) {
        this.subscriptionEnable = subscriptionEnable;
        this.callback = callback;
    }

    /**
     * The tag and page size are forwarded as given; the other request arguments are fixed here.
     */
    public void loadCardData(String channelTag, int pageSize) {
        final String queryChannelTag = channelTag;
        Subscription subscription = ServiceFactory.getXxmApi().getChannelCardPage(queryChannelTag, 1, 50, BaseParamsProvider.getCommonParams(), 2, pageSize)
                .subscribeOnMainUI(new CommonObserver<ChannelCardPage>() {
                    @Override
                    public void onNext(ChannelCardPage model) {
                        if (!model.hasSuccess()) {
                            // An unsuccessful response is routed through onError with an empty
                            // message, so the callback only ever sees onCardError for either
                            // failure.
                            onError("");
                            return;
                        }
                        callback.onCardsLoaded(model.getResult().getPage().getList());
                    }

                    @Override
                    public void onError(String error) {
                        JaltalorLog.debug("ChannelFragment", "cardViewModel loadCardData()", error);
                        callback.onCardError();
                    }
                });
        subscriptionEnable.addSubscription(subscription);
    }

    public void requestChannelInfo(String channelTag, int delay, int pageSize) {
        final String queryChannelTag = channelTag;
        Observable<ChannelTop> observable = ServiceFactory.getXxmApi().getChannelTop(queryChannelTag, 0, BaseParamsProvider.getCommonParams(), 2, pageSize);
        // Zero or a negative delay sends the request at once; a positive value postpones it
        // through the observable's delay.
        if (delay > 0) {
            observable = observable.delay(delay);
        }
        Subscription subscription = observable
                .subscribeOnMainUI(new CommonObserver<ChannelTop>() {
                    @Override
                    public void onNext(ChannelTop model) {
                        if (!model.isSuccess()) {
                            // Server failures pass their message, while transport errors below
                            // pass null, so onChannelError must accept null.
                            callback.onChannelError(model.getMsg());
                            return;
                        }
                        callback.onChannelLoaded(model);
                    }

                    @Override
                    public void onError(String error) {
                        JaltalorLog.debug("ChannelFragment", "requestChannelInfo()", error);
                        callback.onChannelError(null);
                    }
                });
        subscriptionEnable.addSubscription(subscription);

    }

    public interface ChannelLoaderCallback {
        void onChannelLoaded(ChannelTop channelTop);

        void onChannelError(String errorMsg);

        void onCardsLoaded(List<CardBean> cards);

        void onCardError();
    }
}

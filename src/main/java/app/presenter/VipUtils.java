/*
 * Helpers for membership purchase screens: fetching the product list, a user's sign info and
 * purchase state, and rewriting a product with its first-purchase offer. VipListHandler chains
 * onto the list request. When the list holds any continuous-subscription product, it queries the
 * purchase state and applies the offers unless that query reports success. VipFilterHandler adds a
 * sign-info lookup and, when the status is valid, removes continuous-subscription products before
 * reporting. The list and the purchase state are kept in static fields that every caller in the
 * process shares.
 */
package app.presenter;

import android.text.TextUtils;

import app.service.ServiceFactory;
import com.jaltalor.platform.http.bean.Membership;
import com.jaltalor.platform.http.bean.MembershipRecommend;
import com.jaltalor.platform.http.bean.auth.VipBuyState;
import com.jaltalor.platform.http.bean.auth.VipSignInfo;
import com.jaltalor.rxcore.Subscription;
import com.jaltalor.rxcore.common.CommonObserver;
import com.jaltalor.rxcore.common.SubscriptionEnable;

import java.util.Iterator;
import java.util.List;

/**
 * 会员数据操作辅助类
 */
public class VipUtils {
    private static List<Membership> cachedVipList;
    /**
     * Null means no answer has been stored yet. After a response it holds that response's success
     * flag, true or false, and later queries return it without a request. Errors leave it null, so
     * the next call tries again.
     */
    private static Boolean cachedBuyState;

    /**
     * 填充内容：折扣标识，折扣图标，原价，折扣价，描述，产品ID
     *
     * @param membership 会员
     */
    public static void fillBuyInfo(Membership membership) {//填充会员管理数据
        Membership.BuyInfo buyInfo = membership.getContinuousFirstBuyInfo();
        // Only continuous-subscription products that carry first-buy info are changed; all others
        // are returned untouched.
        if (!membership.isContinuousSkuSign() || buyInfo == null) return;
        membership.setActiveLabel(buyInfo.getCornerMark());
        membership.setActiveIcon(buyInfo.getActiveIcon());
        // This must run before setPrice so that the current price is kept as the original. A
        // second call on the same object would copy the already replaced price into it, so apply
        // it once per object.
        membership.setOriginPrice(membership.getPrice());
        membership.setPrice(buyInfo.getPrice());
        membership.setDescription(buyInfo.getDescription());
        // An empty offer id keeps the product's existing item id.
        if (!TextUtils.isEmpty(buyInfo.getId())) {
            membership.setItemId(buyInfo.getId());
        }
    }

    /**
     * Same rewrite as fillBuyInfo for the recommend type, except that no active icon is copied.
     */
    public static void fillRecommendBuyInfo(MembershipRecommend membership) {
        MembershipRecommend.BuyInfo buyInfo = membership.getContinuousFirstBuyInfo();
        if (!membership.isContinuousSkuSign() || buyInfo == null) return;
        membership.setActiveLabel(buyInfo.getCornerMark());
        membership.setOriginPrice(membership.getPrice());
        membership.setPrice(buyInfo.getPrice());
        membership.setDescription(buyInfo.getDescription());
        if (!TextUtils.isEmpty(buyInfo.getId())) {
            membership.setItemId(buyInfo.getId());
        }
    }

    /**
     * 加载会员列表
     *
     * @param subscriptionEnable Subscription管理类
     * @param userId             用户id
     * @param callback           回调
     */
    public static void loadVipList(SubscriptionEnable subscriptionEnable, long userId, VipListCallback callback) {
        Integer[] rights = new Integer[]{4};
        Subscription subscription = ServiceFactory.getAuthApi().getVipInfoList(userId, true, rights)
                .subscribeOnMainUI(new CommonObserver<List<Membership>>() {
                    @Override
                    public void onError(String error) {
                        callback.onFailure(error);
                    }

                    @Override
                    public void onNext(List<Membership> memberships) {
                        // A null or empty list counts as failure with an empty message, so
                        // onSuccess always receives at least one item. The list is cached only on
                        // that path.
                        if (memberships != null && !memberships.isEmpty()) {
                            cachedVipList = memberships;
                            callback.onSuccess(memberships);
                        } else {
                            callback.onFailure("");
                        }
                    }
                });
        if (subscriptionEnable != null) {
            subscriptionEnable.addSubscription(subscription);
        }
    }

    /**
     * 查询会员签约信息
     *
     * @param subscriptionEnable Subscription管理类
     * @param userId             用户id
     * @param productKey         产品key
     * @param callback           回调
     */
    public static void loadVipSignInfo(SubscriptionEnable subscriptionEnable, long userId, String productKey, VipSignInfoCallback callback) {
        Subscription subscription = ServiceFactory.getAuthApi().getVipSignInfo(productKey, 1, userId, "XIMA_BABY_VIP_SUBSCRIBE_GROUP")
                .subscribeOnMainUI(new CommonObserver<VipSignInfo>() {
                    @Override
                    public void onNext(VipSignInfo vipSignInfo) {
                        // A server-level failure passes its message; only a successful response
                        // delivers its data through onSuccess3.
                        if (!vipSignInfo.isSuccess()) {
                            callback.onFailure(vipSignInfo.getMsg());
                        } else {
                            callback.onSuccess3(vipSignInfo.getData());
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        callback.onFailure(msg);
                    }
                });
        if (subscriptionEnable != null) {
            subscriptionEnable.addSubscription(subscription);
        }
    }

    /**
     * 查询会员购买状态，成功结果会被缓存
     */
    public static void queryVipBuyState(long userId, VipBuyStateCallback callback) {
        Boolean buyState = cachedBuyState;
        // Any stored answer, true or false, is returned synchronously and no request is made.
        if (buyState != null) {
            callback.onResult(buyState);
            return;
        }
        ServiceFactory.getAuthApi().queryVipBuyState(userId, "XIMA_BABY_VIP_SUBSCRIBE_GROUP")
                .subscribeOnMainUI(new CommonObserver<VipBuyState>() {
                    @Override
                    public void onNext(VipBuyState vipBuyState) {
                        // Stores the flag whether it is true or false, so an unsuccessful answer
                        // is also reused.
                        cachedBuyState = vipBuyState.isSuccess();
                        callback.onResult(vipBuyState.isSuccess());
                    }

                    @Override
                    public void onError(String error) {
                        // Errors report false but leave the cache empty.
                        callback.onResult(false);
                    }
                });
    }

    /**
     * onSuccess is final here, so subclasses get the list through onVipChecked. They must still
     * implement onFailure, which is called directly for list failures.
     */
    public static abstract class VipListHandler implements VipListCallback {
        protected final SubscriptionEnable subscriptionEnable;
        protected final long userId;

        public VipListHandler(SubscriptionEnable subscriptionEnable, long userId) {
            this.subscriptionEnable = subscriptionEnable;
            this.userId = userId;
        }

        /**
         * True when at least one product is a continuous subscription; null or empty lists give
         * false.
         */
        private boolean hasVipMember(List<Membership> list) {
            if (list != null && !list.isEmpty()) {
                for (Membership m : list) {
                    if (m.isContinuousSkuSign()) return true;
                }
            }
            return false;
        }

        @Override
        public final void onSuccess(List<Membership> memberships) {
            // With no continuous-subscription product there is nothing to rewrite, so the list
            // passes on at once and no request is made.
            if (!hasVipMember(memberships)) {
                onVipChecked(memberships);
                return;
            }
            //含连续订阅商品时先查询购买状态
            Subscription subscription = ServiceFactory.getAuthApi().queryVipBuyState(userId, "XIMA_BABY_VIP_SUBSCRIBE_GROUP")
                    .subscribeOnMainUI(new CommonObserver<VipBuyState>() {
                        // Rewrites every product in place, where only continuous ones change, then
                        // reports the same list object.
                        private void fillAndCheck() {
                            for (Membership m : memberships) {
                                VipUtils.fillBuyInfo(m);
                            }
                            onVipChecked(memberships);
                        }

                        @Override
                        public void onNext(VipBuyState vipBuyState) {
                            // A successful purchase-state response leaves the prices as they are.
                            // A reported failure and a request error both apply the first-purchase
                            // offers.
                            if (vipBuyState.isSuccess()) {
                                onVipChecked(memberships);
                            } else {
                                fillAndCheck();
                            }
                        }

                        @Override
                        public void onError(String error) {
                            fillAndCheck();
                        }
                    });
            if (subscriptionEnable != null) {
                subscriptionEnable.addSubscription(subscription);
            }
        }

        public abstract void onVipChecked(final List<Membership> memberships);
    }

    public static abstract class VipFilterHandler extends VipListHandler {
        private final String productKey;

        public VipFilterHandler(SubscriptionEnable subscriptionEnable, long userId, String productKey) {
            super(subscriptionEnable, userId);
            this.productKey = productKey;
        }

        /**
         * Removing through the iterator allows editing while walking, but the list passed in must
         * support removal.
         */
        private void removeVipMembers(List<Membership> list) {
            for (Iterator<Membership> it = list.iterator(); it.hasNext(); ) {
                final Membership m = it.next();
                if (m.isContinuousSkuSign()) {
                    it.remove();
                }
            }
        }

        @Override
        public final void onVipChecked(final List<Membership> memberships) {
            // Without a user id or a product key, the sign lookup is skipped and the result is
            // false with the list unchanged.
            if (userId == 0 || TextUtils.isEmpty(productKey)) {
                onVipResult(memberships, false);
                return;
            }
            loadVipSignInfo(subscriptionEnable, userId, productKey, new VipSignInfoCallback() {
                @Override
                public void onFailure(String error) {
                    onVipResult(memberships, false);
                }

                @Override
                public void onSuccess3(VipSignInfo.Data data) {
                    // Only a valid status removes continuous products. The same, possibly
                    // shortened, list object is passed on with that flag.
                    boolean success = data.isStatusValid();
                    if (success) {
                        removeVipMembers(memberships);
                    }
                    onVipResult(memberships, success);
                }
            });
        }

        public abstract void onVipResult(final List<Membership> memberships, boolean success);
    }

    /**
     * 会员列表回调
     */
    public interface VipListCallback {

        void onSuccess(List<Membership> memberships);

        void onFailure(String error);
    }

    public interface VipSignInfoCallback {

        void onFailure(String error);

        void onSuccess3(VipSignInfo.Data data);
    }

    public interface VipBuyStateCallback {

        void onResult(boolean success);
    }
}

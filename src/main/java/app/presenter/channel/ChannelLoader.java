/*
 * Loads the channel list from a remote service, keeps it in a static in-memory copy and in a file
 * cache, and looks up channels by name prefix. fetchChannelList builds an encrypted parameter
 * string, then either calls the service or replays the in-memory list. On success it saves derived
 * settings into preferences, prefetches channel images and writes the list to the file cache
 * before calling the list callback. A static state flag and a single pending completion, shared by
 * all instances, let the static loadChannels answer at once from memory or disk, or wait for a
 * running load.
 */
package app.presenter.channel;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.jaltalor.platform.http.bean.dynamicpage.Channel;
import com.jaltalor.platform.http.bean.dynamicpage.ChannelList;
import com.jaltalor.platform.utils.AppContext;
import com.jaltalor.platform.utils.AppPreferences;
import com.jaltalor.platform.utils.BaseParamsProvider;
import com.ximalaya.ting.kid.util.NumberUtils;
import com.jaltalor.platform.utils.DeviceIdUtil;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.jaltalor.platform.utils.JaltalorLog;
import com.jaltalor.rxcore.Observable;
import com.jaltalor.rxcore.Subscription;
import com.jaltalor.rxcore.common.CommonObserver;
import com.jaltalor.rxcore.common.SubscriptionEnable;
import com.jaltalor.rxcore.functions.Func1;
import com.ximalaya.ting.kid.baseutils.CollectionUtils;
import com.ximalaya.ting.kid.baseutils.FileCache;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;

import app.service.ServiceFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelLoader {
    /**
     * Shared by all instances, set only by a successful response, and reused by later fetches
     * unless a refresh is forced.
     */
    private static ChannelList cachedChannels;
    /**
     * A single slot holding the completion of the caller waiting on the running load; it is run
     * and cleared once the load succeeds or fails.
     */
    private static Runnable pendingCompletion;
    /**
     * Null until the first fetch, Start while one runs, then Completed or Error; loadChannels
     * reads it to decide how to answer.
     */
    private static volatile LoadState state = LoadState.Null;
    private final Context context;
    private final ChannelListCallback callback;
    private final SubscriptionEnable subscriptions;
    private FileCache cache;

    private enum LoadState {
        Null,
        Start,
        Completed,
        Error
    }

    public ChannelLoader(SubscriptionEnable subscriptionEnable, Context context, ChannelListCallback channelListCallback) {
        this.subscriptions = subscriptionEnable;
        this.context = context;
        this.callback = channelListCallback;
        // Uses the same directory name as the static readers, so instances and static lookups
        // share one disk copy.
        cache = new FileCache(context, "channel_data_dir");
    }

    private boolean isVipAccount() {
        Account currentAccount = ServiceLocator.getInstance().getAccountService().getCurrentAccount();
        // When no account is signed in, the user counts as not VIP.
        return currentAccount != null ? currentAccount.isVip() : false;
    }

    private final void fetchChannelList(final boolean forceRefresh, final Context context, final ChannelListCallback channelListCallback, SubscriptionEnable subscriptionEnable) {
        // Set before subscribing, so loadChannels calls made during the fetch queue on
        // pendingCompletion instead of starting another load.
        state = LoadState.Start;
        CommonObserver observer = new CommonObserver<ChannelList>() {
            private void runPendingCompletion() {
                if (ChannelLoader.pendingCompletion != null) {
                    ChannelLoader.pendingCompletion.run();
                    // Cleared after running, so each waiting completion fires only once.
                    ChannelLoader.pendingCompletion = null;
                }
            }

            @Override
            public void onNext(ChannelList channelList) {
                if (channelList.isSuccess()) {
                    ChannelLoader.cachedChannels = channelList;
                    ChannelLoader.state = LoadState.Completed;
                    // Runs only after cachedChannels and the Completed state are set, so a waiter
                    // that calls loadChannels again is answered from memory.
                    runPendingCompletion();
                    ChannelList.Result result = channelList.getResult();
                    boolean showXmlyCategory = result.getShowXmlyCategory() == 1;
                    int industryId = result.getIndustryId();
                    int hotWordCategoryId = NumberUtils.parseInt(result.getLinkHotWordsCategoryId());
                    String showModelList = result.getShowModelList();
                    int generalizeApp = result.getIsGeneralizeApp();
                    String payType = result.getPayType();
                    int authPaid = result.getAuthPaid();
                    int authVipFree = result.getAuthVipFree();
                    String welcomeWord = result.getOsParams().getWelcomeWord();
                    List channels = result.getList();
                    // The main show mode is stored with the other flags; a null or empty channel
                    // list stores "".
                    AppPreferences.getInstance(context).saveProperties(showXmlyCategory, industryId, hotWordCategoryId, showModelList, generalizeApp, payType, authPaid, authVipFree, welcomeWord, ChannelLoader.this.getMainShowMode(channels));

                    // The ArrayList constructor copies the elements, so the callback and the file
                    // cache get a list that is separate from the response object.
                    ArrayList arrayList = new ArrayList(channels);
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        Channel channel = (Channel) it.next();
                        // Channels without an image are skipped; the rest are fetched into the
                        // image loader ahead of display.
                        if (!TextUtils.isEmpty(channel.getChannelImg())) {
                            GlideImageLoader.downloadFile(AppContext.getContext(), channel.getChannelImg());
                        }
                    }
                    // Written under the key that readCachedChannels reads, so the Error path of
                    // loadChannels and refreshChannels can fall back to it.
                    ChannelLoader.this.cache.write("channelList", arrayList);
                    channelListCallback.onChannelsLoaded(arrayList);
                    return;
                }
                // A response that is not a success is treated like a transport failure for
                // waiters, but the callback gets true to mark it as server-reported.
                ChannelLoader.state = LoadState.Error;
                runPendingCompletion();
                JaltalorLog.debug("FragmentMusic", "getChannelList() onNext getChannelList errorCode = ", channelList.getCode(), "   msg = " + channelList.getMsg());
                channelListCallback.onChannelsFailed(channelList.getMsg(), true);
            }

            @Override
            public void onError(String error) {
                JaltalorLog.warn("FragmentMusic", "getChannelList() onError", error);
                ChannelLoader.state = LoadState.Error;
                runPendingCompletion();
                // Transport errors pass no message and false, which tells them apart from
                // server-reported failures.
                channelListCallback.onChannelsFailed(null, false);
            }
        };
        Subscription subscription = buildEncryptedParams().flatMap(new Func1<String, Observable<ChannelList>>() {
            @Override
            public Observable<ChannelList> call(String encryptedParams) {
                // With an in-memory list and no forced refresh, the list is replayed instead of
                // calling the service, and onNext then repeats the preference, image and
                // disk-cache steps for it.
                if (ChannelLoader.cachedChannels == null || forceRefresh) {
                    return ServiceFactory.getXxmApi().getChannelList(encryptedParams, BaseParamsProvider.getAccessToken());
                }
                JaltalorLog.debug("FragmentMusic", "getChannelList() sChannelList");
                return Observable.create(new Func1<Void, ChannelList>() {
                    @Override
                    public ChannelList call(Void unused) {
                        return ChannelLoader.cachedChannels;
                    }
                });
            }
        }).subscribeOnMainUI(observer);
        // Without a subscription holder, the subscription is not tracked.
        if (subscriptionEnable != null) {
            subscriptionEnable.addSubscription(subscription);
        }
    }

    public static Channel findChannel(List<Channel> list, String key) {
        Channel growthChannel = null;
        // A null or empty list, or an empty key, gives null.
        if (list == null || list.isEmpty() || TextUtils.isEmpty(key)) {
            return null;
        }
        // Any other key returns the first channel whose trimmed name starts with it; for example,
        // key "ort_" with names " ort_a" and "ort_b" gives " ort_a".
        if (!"course_".equals(key)) {
            for (Channel channel : list) {
                if (channel.getName() != null && channel.getName().trim().startsWith(key)) {
                    return channel;
                }
            }
            return null;
        }
        // For the course key a growth channel wins over the last "course_" channel.
        Channel courseChannel = null;
        for (Channel channel : list) {
            if (channel.getName() != null && channel.getName().trim().startsWith("course_")) {
                courseChannel = channel;
            }
            if (isGrowthChannel(channel)) {
                growthChannel = channel;
            }
        }
        // Both loops keep the last match, so with two growth channels the later one is returned.
        return growthChannel != null ? growthChannel : courseChannel;
    }

    /**
     * Builds one JSON object of app, device and user fields and emits it encrypted as a single
     * string; the service call takes this string together with the access token.
     */
    private Observable<String> buildEncryptedParams() {
        return Observable.create(new Func1<Void, String>() {
            @Override
            public String call(Void unused) {
                try {
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("appKey", BaseParamsProvider.getAppKey());
                    jSONObject.put("deviceId", DeviceIdUtil.getInstance(ChannelLoader.this.getAppContext()).getDeviceId());
                    jSONObject.put("product_type", "child_pad_dcs");
                    jSONObject.put("uid", BaseParamsProvider.getUid());
                    jSONObject.put("packId", BaseParamsProvider.getPackId());
                    jSONObject.put("clientOsType", 2);
                    jSONObject.put("version", BaseParamsProvider.getVersion());
                    jSONObject.put("sn", BaseParamsProvider.getSn());
                    jSONObject.put("is_client_report", true);
                    // 1 when the app was installed within 14 days and the user is not VIP, else 2.
                    jSONObject.put("userTag", ChannelLoader.this.isNewUser() ? 1 : 2);
                    return EncryptUtil.getInstance(ChannelLoader.this.getAppContext()).encryptString(ChannelLoader.this.getAppContext(), jSONObject.toString());
                } catch (JSONException e) {
                    // JSON failures are rethrown unchecked, carrying only the message.
                    throw new RuntimeException(e.getMessage());
                }
            }
        });
    }

    public static String[] getPrefixes() {
        return new String[]{"ort_", "course_"};
    }

    /**
     * Any read failure, including a missing entry or a value that is not an ArrayList, yields
     * null.
     */
    private static ArrayList<Channel> readCachedChannels(FileCache fileCache) {
        try {
            return (ArrayList) fileCache.read("channelList");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns true when the callback was answered before returning (onChannel or onError), and
     * false when the caller got onStart and waits for onCompleted.
     */
    public static boolean loadChannels(final String key, final ChannelCallback channelCallback, SubscriptionEnable subscriptionEnable, final Context context) {
        // Callers arriving while a load is running are notified when it finishes.
        switch (state) {
            case Null:
                channelCallback.onStart();
                // The list callback does nothing; the result reaches waiters only through the
                // static state and cachedChannels.
                new ChannelLoader(subscriptionEnable, context, new ChannelListCallback() {
                    @Override
                    public void onChannelsLoaded(ArrayList<Channel> arrayList) {
                    }

                    @Override
                    public void onChannelsFailed(String message, boolean isServerError) {
                    }
                }).load();
                // Set after load() is called; onCompleted carries no channel.
                pendingCompletion = new Runnable() {
                    @Override
                    public void run() {
                        channelCallback.onCompleted();
                    }
                };
                return false;
            case Start:
                channelCallback.onStart();
                // Replaces any completion already held in the slot.
                pendingCompletion = new Runnable() {
                    @Override
                    public void run() {
                        channelCallback.onCompleted();
                    }
                };
                return false;
            case Completed:
                // Searches the in-memory list from the last successful response.
                channelCallback.onChannel(findChannel(cachedChannels.getResult().getList(), key));
                return true;
            case Error:
                // After a failed load, falls back to the disk copy from an earlier successful
                // load; if there is none, it reports onError.
                ArrayList readCachedChannels = readCachedChannels(new FileCache(context, "channel_data_dir"));
                if (readCachedChannels != null) {
                    channelCallback.onChannel(findChannel(readCachedChannels, key));
                } else {
                    channelCallback.onError();
                }
                return true;
            default:
                return false;
        }
    }

    public static List<Channel> getCachedChannelList() {
        return readCachedChannels(new FileCache(AppContext.getContext(), "channel_data_dir"));
    }

    public static String stripChannelPrefix(Channel channel, String prefix) {
        // replaceFirst removes the first match of prefix anywhere in the trimmed name, not only at
        // its start; "ort_ort_x" with "ort_" gives "ort_x".
        return channel == null ? "" : channel.getName().trim().replaceFirst(prefix, "");
    }

    public static String stripPrefix(String name, String prefix) {
        // A null name gives ""; otherwise the name is stripped in the same way as in
        // stripChannelPrefix.
        return name == null ? "" : name.trim().replaceFirst(prefix, "");
    }

    private final Context getAppContext() {
        return this.context.getApplicationContext();
    }

    /**
     * The show mode of the first main channel, else of the first channel. An empty or null list
     * gives "".
     */
    private String getMainShowMode(List<Channel> list) {
        if (list != null && !list.isEmpty()) {
            for (Channel channel : list) {
                if (channel != null && channel.isMain()) {
                    return channel.getShowModelList();
                }
            }
            return list.get(0).getShowModelList();
        }
        JaltalorLog.error("getMainShowModeList error");
        return "";
    }

    public static boolean isCourseKey(String key) {
        return "course_".equals(key);
    }

    public static boolean isGrowthChannel(Channel channel) {
        // Compares the whole name exactly, without trimming, unlike the prefix checks.
        return channel == null ? false : "成长".equals(channel.getName());
    }

    // Installed within the last 14 days.
    private boolean isRecentlyInstalled() {
        boolean recent = false;
        try {
            PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(getAppContext().getPackageName(), 0);
            JaltalorLog.info("ChannelTAG", "isNewUser install " + packageInfo.firstInstallTime);
            // Math.abs also counts an install time up to 14 days in the future as recent; 14 days
            // is 1,209,600,000 ms.
            if (Math.abs(System.currentTimeMillis() - packageInfo.firstInstallTime) < TimeUnit.DAYS.toMillis(14)) {
                recent = true;
            }
            return recent;
        } catch (Exception e) {
            // Any lookup failure counts as not recent.
            JaltalorLog.warnWithThrowable("ChannelTAG", "isNewUser", e);
            return false;
        }
    }

    public static boolean isOrtKey(String key) {
        return "ort_".equals(key);
    }

    public static boolean isPictureBook(String name) {
        String stripped = stripPrefix(name, "ort_");
        CharSequence stripPrefix = stripPrefix(name, "course_");
        // True when the name, after either prefix is removed, equals the fixed title; a name with
        // neither prefix is compared whole.
        return "绘本".equals(stripped) || "绘本".equals(stripPrefix);
    }

    public void load() {
        load(false);
    }

    public void load(boolean forceRefresh) {
        // Passes the constructor's callback directly, unlike refreshChannels, which wraps it.
        fetchChannelList(forceRefresh, this.context, this.callback, this.subscriptions);
    }

    // Delivers the cached list first, then the fresh list only if it differs.
    public void refreshChannels() {
        // Read before fetching, so the disk copy is shown first and can be compared with the fresh
        // list.
        final ArrayList cached = readCachedChannels(this.cache);
        if (cached != null) {
            this.callback.onChannelsLoaded(cached);
        }
        fetchChannelList(false, this.context, new ChannelListCallback() {
            @Override
            public void onChannelsLoaded(ArrayList<Channel> arrayList) {
                if (cached == null) {
                    ChannelLoader.this.callback.onChannelsLoaded(arrayList);
                } else if (!CollectionUtils.isEqual(cached, arrayList)) {
                    ChannelLoader.this.callback.onChannelsLoaded(arrayList);
                }
            }

            @Override
            public void onChannelsFailed(String message, boolean isServerError) {
                // Failures are not reported once a cached list has been shown.
                if (cached == null) {
                    ChannelLoader.this.callback.onChannelsFailed(message, isServerError);
                }
            }
        }, this.subscriptions);
    }

    public boolean isNewUser() {
        // Requires a recent install and a non-VIP account; the result sets userTag in the request.
        return isRecentlyInstalled() && !isVipAccount();
    }

    /**
     * onError and onStart default to doing nothing; subclasses must implement onChannel and
     * onCompleted.
     */
    public abstract static class ChannelCallbackAdapter implements ChannelCallback {
        @Override
        public void onError() {
        }

        @Override
        public void onStart() {
        }
    }

    public interface ChannelCallback {
        void onChannel(Channel channel);

        void onCompleted();

        void onError();

        void onStart();
    }

    public interface ChannelListCallback {
        void onChannelsLoaded(ArrayList<Channel> arrayList);

        void onChannelsFailed(String message, boolean isServerError);
    }

    public interface Condition {
        boolean isSatisfied();
    }
}

/*
 * Collects tracking events, stamps each with user id, session and sequence number, and uploads
 * them. The public entry points only post messages to InnerHandler. Session counters, the event
 * buffer and the user id are therefore changed on one background looper thread, in the order the
 * messages arrive. Play events are posted as JSON to the base host, or kept in DbHelper's table
 * while offline. Other buffered events are wrapped in an XdcsRecord and posted gzip-compressed to
 * the XDCS host. When the network comes back, the stored play events are read back in batches and
 * posted.
 */
package com.ximalaya.ting.kid.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.DeviceUtils;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.baseutils.network.NetworkMonitor;
import com.ximalaya.ting.kid.baseutils.network.NetworkStatus;
import com.ximalaya.ting.kid.baseutils.network.NetworkUtils;
import com.ximalaya.ting.kid.clientenv.EnvManager;
import com.ximalaya.ting.kid.data.web.env.WebServiceEnv;
import com.ximalaya.ting.kid.data.web.internal.request.CallTrackingCallback;
import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;
import com.ximalaya.ting.kid.service.PrivacyService;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

public class Analytics implements NetworkMonitor.NetworkListener {

    private static final String TAG = Analytics.class.getSimpleName();
    private static Analytics sInstance;
    /**
     * Shared JSON codec with HTML escaping turned off. Its custom deserializer lets toEvents read
     * stored rows back into property maps.
     */
    public static final Gson sGson;

    private static final int WHAT_USER_ID_CHANGED = 0;
    private static final int WHAT_ADD_EVENT = 1;
    private static final int WHAT_SEND_OFFLINE_DATA = 2;

    private Context mAppContext;

    private Handler mHandler;

    private AccountService mAccountService;
    /**
     * Holds -1 when no account is signed in. It is copied into every event that WHAT_ADD_EVENT
     * handles.
     */
    private long mUserId;
    /**
     * Runs on whatever thread changes the account, so it only posts the new id and leaves the
     * update of mUserId to the handler thread.
     */
    private AccountChangeListener mAccountListener = new AccountChangeListener() {
        @Override
        public void onAccountChanged() {
            Account account = mAccountService.getCurrentAccount();
            mHandler.obtainMessage(WHAT_USER_ID_CHANGED, account == null ? -1L : account.getId())
                    .sendToTarget();
        }

        @Override
        public void onAccountStateChanged() {

        }
    };

    /**
     * Position of the event within the current session; it restarts at 1 whenever a new session
     * begins.
     */
    private long mSeq;
    private String mSession;
    private long mLastAddTime;
    /**
     * Time of the first event added to an empty buffer. The TIME_GAP check measures how long the
     * buffer has held events from this point.
     */
    private long mLastSendTime;
    private List<Event> mEvents = new ArrayList<>();

    private DbHelper mDbHelper;

    private String mXdcsHost;
    private String mBaseHost;

    private WebServiceClient mHttpClient;

    private CallTrackingCallback mOkHttpCallback = new CallTrackingCallback() {
        @Override
        public void onFailure(Call call, IOException e) {

        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {

        }
    };

    /**
     * With COUNT_GAP at 1, the size check in WHAT_ADD_EVENT is true after every add, so each event
     * reaches the send step and TIME_GAP never decides on its own.
     */
    private static final long SESSION_DURATION = 15 * 60 * 1000;
    private static final long TIME_GAP = 10 * 60 * 1000; // 10 min
    private static final int COUNT_GAP = 1;

    static {
        GsonBuilder builder = new GsonBuilder();
        builder.disableHtmlEscaping();
        // The deserializer copies each top-level entry as a raw JsonElement instead of converting
        // it to Java numbers or strings, so serializing the map again writes the same JSON values
        // back.
        sGson = builder.registerTypeAdapter(
                new TypeToken<HashMap<String, Object>>() {}.getType(),
                new JsonDeserializer<HashMap<String, Object>>() {
                    @Override
                    public HashMap<String, Object> deserialize(
                            JsonElement json,
                            Type typeOfT,
                            JsonDeserializationContext context) throws JsonParseException {

                        HashMap<String, Object> map = new HashMap<>();

                        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject()
                                .entrySet()) {
                            map.put(entry.getKey(), entry.getValue());
                        }

                        return map;
                    }
                }
        ).create();
    }

    /**
     * Creates the background HandlerThread before anything can post to mHandler. It also reads the
     * starting user id and both hosts from the current web-service environment.
     */
    private Analytics(AccountService accountService, WebServiceClient httpClient) {
        mHttpClient = httpClient;
        mAccountService = accountService;
        mAccountService.registerAccountListener(mAccountListener);
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        mHandler = new InnerHandler(handlerThread.getLooper());

        Account account = mAccountService.getCurrentAccount();
        mUserId = account == null ? -1L : account.getId();
        EnvManager envManager = EnvManager.getInstance(TingApplication.getAppContext());
        WebServiceEnv env = envManager.getWebServiceEnv();
        mXdcsHost = env.getXdcsHost();
        mBaseHost = env.getBaseHost();

        mDbHelper = new DbHelper();

        mAppContext = TingApplication.getAppContext();
        // Registers for network changes, which trigger the upload of stored play events.
        NetworkMonitor.getInstance(mAppContext).addListener(this);
    }

    /**
     * Requires init to have run first, because sInstance is used without a null check. Null events
     * and calls made while tracking is disabled are dropped before anything is queued.
     */
    public static void add(Event event) {
        if (DeviceUtils.isTrackingDisabled()) return;
        if (event == null) {
            return;
        }
        sInstance.mHandler.obtainMessage(WHAT_ADD_EVENT, event).sendToTarget();
    }

    /**
     * Only the first call creates the singleton. Later calls keep the existing instance and ignore
     * their arguments.
     */
    public synchronized static void init(AccountService accountService, WebServiceClient httpClient) {
        if (sInstance == null && sInstance == null) {
            sInstance = new Analytics(accountService, httpClient);
        }
    }

    /**
     * Turns each stored JSON row into an Event whose props hold the decoded entries.
     */
    private List<Event> toEvents(List<String> list) {
        List<Event> events = new ArrayList<>();
        for (String item : list) {
            Map<String, Object> props = sGson.fromJson(item, new TypeToken<HashMap<String, Object>>() {
            }.getType());
            Event event = new Event();
            event.getProps().putAll(props);
            events.add(event);
        }
        return events;
    }

    private List<XdcsEvent> toXdcsEvent(List<Event> events) {
        List<XdcsEvent> list = new ArrayList<>();
        for (Event event : events) {
            XdcsEvent xdcsEvent = new XdcsEvent();
            xdcsEvent.props = event.getProps();
            xdcsEvent.ts = event.getTimestamp();
            list.add(xdcsEvent);
        }
        return list;
    }

    /**
     * Wraps the buffered events into one upload record, stamped with the time of sending.
     */
    private XdcsRecord toXdcsRecord(List<Event> events) {
        return XdcsRecord.createXdcsRecord(toXdcsEvent(events));
    }

    private class InnerHandler extends Handler {

        public InnerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case WHAT_USER_ID_CHANGED: {
                    // The listener posts a boxed Long here, and the cast unboxes it.
                    mUserId = (long) msg.obj;
                    break;
                }

                case WHAT_ADD_EVENT: {

                    long now = System.currentTimeMillis();

                    // mLastAddTime starts at 0, so the first event always opens a session.
                    // Example: events 14 minutes apart keep the same session and get seq 1 and
                    // then 2. An event 16 minutes after the last one gets a new UUID and seq 1.
                    if (now - mLastAddTime >= SESSION_DURATION) {
                        mSeq = 1;
                        mSession = UUID.randomUUID().toString();
                    } else {
                        mSeq++;
                    }

                    mLastAddTime = now;

                    Event event = (Event) msg.obj;
                    event.setUserId(mUserId)
                            .setSeq(mSeq)
                            .setSession(mSession);

                    // The timer for this batch starts only when the first event enters an empty
                    // buffer.
                    if (mEvents.size() == 0) {
                        mLastSendTime = now;
                    }

                    mEvents.add(event);

                    Logger2.debug(TAG,"add event:" + event);

                    if (mEvents.size() >= COUNT_GAP || now - mLastSendTime >= TIME_GAP) {

                        // Without privacy consent the event stays buffered and nothing is sent or
                        // stored.
                        if (!PrivacyService.INSTANCE.isGranted()) {
                            break;
                        }

                        String url;
                        String content;

                        // This branch sends or stores only the current event and takes only that
                        // event out of the buffer.
                        if (event.isPlayEvent()) {
                            url = mBaseHost + "/mobile/album/statistics/track/android";
                            mEvents.remove(event);

                            // These keys are removed before sending or storing. In the offline
                            // branch, uid and, when a child is selected, babyId are added instead.
                            event.getProps().remove("serviceId");
                            event.getProps().remove("user_id");
                            event.getProps().remove("trace_id");
                            event.getProps().remove("id");
                            if (NetworkUtils.isNetworkAvailable(mAppContext)) {
                                content = sGson.toJson(event.getProps());
                                mHttpClient.postJson(url, content,
                                        mOkHttpCallback);
                            } else {
                                // Offline rows record the account and child current at the time of
                                // storing, because they may only be sent after these have changed.
                                Account account = mAccountService.getCurrentAccount();
                                if (account != null) {
                                    event.getProps().put("uid", account.getId());
                                    Child child = mAccountService.getSelectedChild();
                                    if(child != null) {
                                        event.getProps().put("babyId", child.getId());
                                    }
                                }
                                content = sGson.toJson(event.getProps());
                                mDbHelper.add(content);
                            }
                        } else {
                            url = mXdcsHost + "/api/v1/statistics";
                            // Every buffered event goes into one record, and the buffer is then
                            // cleared whether or not the request later succeeds.
                            content = sGson.toJson(toXdcsRecord(mEvents));
                            mHttpClient.postGzip(url, content, mOkHttpCallback);
                            mEvents.clear();
                        }

                        Logger2.debug(TAG, "playEvent: " + content);
                    }
                    break;
                }

                case WHAT_SEND_OFFLINE_DATA: {

                    // Each fetch removes its rows from the table, so the loop drains the table
                    // batch by batch. It stops at the first empty fetch.
                    while (true) {

                        List<String> list = mDbHelper.fetch();
                        List<Event> events = toEvents(list);
                        if (events.size() == 0) {
                            break;
                        }
                        Logger2.debug(TAG,"send offline data:" + events.size());

                        // The raw stored strings are posted unchanged; the converted events are
                        // used only for the emptiness check and the log.
                        for (String content : list) {
                            mHttpClient.postJson(mBaseHost + "/mobile/album/statistics/track/android",
                                    content,
                                    mOkHttpCallback);
                        }
                    }

                    break;
                }
            }
        }
    }

    @Override
    public void onNetworkChanged(NetworkStatus status) {
        if (DeviceUtils.isTrackingDisabled()) return;

        if (status != null) {
            NetworkStatus.NetworkType networkType = status.type;
            // Only a change to a connected network type queues an upload of stored data; a change
            // to NONE or a null status does nothing.
            if (networkType != NetworkStatus.NetworkType.NONE) {
                mHandler.obtainMessage(WHAT_SEND_OFFLINE_DATA).sendToTarget();
            }
        }
    }

    public class XdcsEvent {
        public long ts;
        public Map<String, Object> props = new HashMap<>();
    }

    private static class XdcsRecord {

        public long sendTime;
        public List<XdcsEvent> events = new ArrayList<>();

        public static XdcsRecord createXdcsRecord(List<XdcsEvent> list) {
            XdcsRecord record = new XdcsRecord();
            if (list != null) {
                // The record gets its own copy of the list, so changes to the caller's list made
                // later do not change the record. A null list leaves the empty default list in
                // place.
                List<XdcsEvent> xdcsEvents = new ArrayList<>(list);
                record.events = xdcsEvents;
            }
            record.sendTime = System.currentTimeMillis();
            return record;
        }
    }

}

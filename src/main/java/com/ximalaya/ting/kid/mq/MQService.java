/*
 * Background service that keeps a RabbitMQ subscription for this device and hands received
 * messages to MQMessageDispatcher. The static subscribe and unsubscribe methods start the service
 * with a boolean command. onStartCommand drops pending work and posts a start or stop message to
 * MQHandler, which does all connection work on its own HandlerThread. Deliveries are posted to
 * mainHandler with code 123, and handleCommand parses them on the main thread. Connection changes
 * are published through MQStateLiveData.
 */
package com.ximalaya.ting.kid.mq;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jaltalor.platform.utils.AppContext;
import com.jaltalor.platform.utils.BaseParamsProvider;
import com.jaltalor.platform.utils.DeviceIdUtil;
import com.jaltalor.platform.utils.JaltalorLog;
import com.ximalaya.ting.kid.mq.state.ConnectionState;
import com.ximalaya.ting.kid.service.startup.TaskConstants;

import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Recoverable;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.RecoveryListener;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.ShutdownListener;
import com.rabbitmq.client.ShutdownSignalException;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class MQService extends Service {

    private HandlerThread workerThread;
    /**
     * Created in onCreate, which Android runs before onStartCommand, so every lifecycle callback
     * can use it; it owns the connection and channel.
     */
    private MQHandler worker;

    /**
     * Runs handleCommand on the main looper for delivery bodies that the consumer posts with code
     * 123, and ignores any other message code.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 123) {
                handleCommand((String) msg.obj);
            }
        }
    };

    /**
     * Starts the service and asks it to connect; onStartCommand reads "key_cmd".
     */
    public static void subscribe(Context context) {
        Intent intent = new Intent(context, MQService.class);
        // True becomes CMD_START_CONNECTION and false becomes CMD_STOP_CONNECTION.
        intent.putExtra("key_cmd", true);
        context.startService(intent);
    }

    /**
     * Asks the service to close its connection.
     */
    public static void unsubscribe(Context context) {
        Intent intent = new Intent(context, MQService.class);
        intent.putExtra("key_cmd", false);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        workerThread = new HandlerThread("MQThread");
        workerThread.start();
        worker = new MQHandler(workerThread.getLooper(), mainHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued start and stop messages so none of them runs after the service is
        // destroyed.
        worker.removeCallbacksAndMessages(null);
        // Closes the connection on the worker thread; unlike stopMQ it posts no state.
        worker.post(() -> {
            if (worker.connection != null) {
                worker.connection.abort();
            }
        });
        // quitSafely still runs the abort posted just above, because that message is already due,
        // before the looper stops.
        workerThread.quitSafely();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the latest command counts: a queued start is discarded by a later stop and vice
        // versa, though a start already running is not interrupted.
        worker.removeCallbacksAndMessages(null);
        boolean cmd;
        // A null intent is treated as a start, while a missing extra is treated as a stop.
        if (intent != null) {
            cmd = intent.getBooleanExtra("key_cmd", false);
        } else {
            cmd = true;
        }
        Log.i("MQSerivce", "onStartCommand() " + cmd);
        if (cmd) {
            worker.sendEmptyMessage(MQHandler.CMD_START_CONNECTION);
        } else {
            worker.sendEmptyMessage(MQHandler.CMD_STOP_CONNECTION);
        }
        // The system will not recreate the service after killing it, so a new subscribe call is
        // needed.
        return Service.START_NOT_STICKY;
    }

    /**
     * Runs on the main thread. A user_login command needs a matching nonce, which is then removed
     * so it matches only once; every other command goes straight to the dispatcher. A JSON error
     * or a missing nonce field lands in the catch and the message is dropped.
     */
    protected void handleCommand(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String cmd = jsonObject.optString("cmd");
            SharedPreferences spf = getSharedPreferences("MQServiceContext", Context.MODE_PRIVATE);
            String retriveNonce = spf.getString("nonce", null);
            // a login command is only accepted with the nonce stored locally
            if ("user_login".equalsIgnoreCase(cmd)) {
                String nonce = jsonObject.getString("nonce");
                // Example: with no stored nonce every login is rejected; with "abc" stored, a
                // message carrying "abc" is accepted once and the next "abc" is rejected.
                if (!TextUtils.isEmpty(retriveNonce) && retriveNonce.equals(nonce)) {
                    spf.edit().remove("nonce").apply();
                } else {
                    Log.w("MQSerivce", "handleMsg not equal");
                    return;
                }
            }
            MQMessageDispatcher.dispatch(msg);
        } catch (Exception e) {
            Log.w("MQSerivce", "handleMsg()", e);
        }

    }

    /**
     * startMQ and stopMQ run one at a time on this looper, which owns connection and channel. The
     * shutdown and recovery listeners are called by the client library and only update connected
     * and the published state.
     */
    private static final class MQHandler extends Handler {

        private boolean connected;
        private Connection connection;
        private Channel channel;

        public MQHandler(Looper looper, Handler replyHandler) {
            super(looper);
            this.replyHandler = replyHandler;
        }

        private Handler replyHandler;

        private static final int CMD_START_CONNECTION = 1000;
        private static final int CMD_STOP_CONNECTION = 1001;

        /**
         * True only after a fully successful startMQ; it is cleared by stopMQ and on any failure.
         */
        private boolean started = false;

        /**
         * Returns early with CONNECT when an earlier start succeeded and the connection is still
         * open. Otherwise it aborts any leftover connection, publishes LOADING and builds a new
         * connection, then publishes CONNECT on success. On any exception it aborts the partial
         * connection and publishes FAIL.
         */
        private void startMQ() {
            long t = System.currentTimeMillis();
            if (started && connection != null && connection.isOpen()) {
                Log.w("MQSerivce", "startMQ() isConnect...");
                MQStateLiveData.setState(ConnectionState.CONNECT);
                return;
            }
            if (connection != null) {
                connection.abort();
                connection = null;
            }
            started = false;
            Log.i("MQSerivce", "startMQ()");
            MQStateLiveData.setState(ConnectionState.LOADING);
            try {
                // The queue name combines the app key and device id, so each device consumes its
                // own queue.
                String queueName = String.format("jaltalor.%s.device.%s",
                        BaseParamsProvider.getAppKey(),
                        DeviceIdUtil.getInstance(AppContext.get()).getDeviceId());
                ConnectionFactory factory = new ConnectionFactory();
                String host = TaskConstants.cachedValue;
                // Uses the cached host when one is set, otherwise a fixed default.
                factory.setHost(TextUtils.isEmpty(host) ? "mq-broker.example" : host);
                factory.setPort(5672);
                factory.setUsername("guest");
                factory.setPassword("guest");
                // With automatic recovery the factory returns an AutorecoveringConnection, which
                // the cast further down depends on.
                factory.setAutomaticRecoveryEnabled(true);
                factory.setRequestedChannelMax(6);
                // A 10-second heartbeat lets a dead link be noticed so recovery can start.
                factory.setRequestedHeartbeat(10);
                Log.v("MQSerivce", "factory 1： " + (System.currentTimeMillis() - t));
                connection = factory.newConnection();
                Log.v("MQSerivce", "factory 2： " + (System.currentTimeMillis() - t));
                channel = connection.createChannel();

                channel.exchangeDeclare("xxm.device", BuiltinExchangeType.DIRECT);

                // The arguments are durable true, exclusive false, autoDelete true and no extra
                // arguments.
                channel.queueDeclare(queueName, true, false, true, null);
                // autoAck is true, so a message counts as acknowledged on delivery and is not
                // redelivered if its handling fails later.
                channel.basicConsume(queueName, true, new DefaultConsumer(channel) {


                    @Override
                    public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) throws IOException {
                        String message = new String(body, StandardCharsets.UTF_8);
                        JaltalorLog.verbose("MQSerivce", "handleDelivery: ", message);
                        // Moves handling off the client's delivery thread to mainHandler.
                        replyHandler.obtainMessage(123, message).sendToTarget();
                    }
                });
                connection.addShutdownListener(new ShutdownListener() {

                    @Override
                    public void shutdownCompleted(ShutdownSignalException cause) {
                        Log.w("MQSerivce", "mConnection shutdownCompleted " + cause.isInitiatedByApplication() + ", " + cause);
                        // This also fires when stopMQ or an abort closes the connection, because
                        // cause.isInitiatedByApplication is only logged, never checked.
                        connected = false;
                        MQStateLiveData.setState(ConnectionState.KEEP_DIS);
                    }

                });

                ((com.rabbitmq.client.impl.recovery.AutorecoveringConnection) connection).addRecoveryListener(new RecoveryListener() {

                    @Override
                    public void handleRecoveryStarted(Recoverable recoverable) {
                        Log.d("MQSerivce", "handleRecoveryStarted ");
                    }

                    @Override
                    public void handleRecovery(Recoverable recoverable) {
                        Log.i("MQSerivce", "handleRecovery ");
                        connected = true;
                        MQStateLiveData.setState(ConnectionState.KEEP);
                    }
                });

                // Set only after the consumer and both listeners are registered.
                started = true;
                Log.i("MQSerivce", "initMQ: Success " + (System.currentTimeMillis() - t));
                MQStateLiveData.setState(ConnectionState.CONNECT);
            } catch (Exception e) {
                started = false;
                // abort is used rather than close so the cleanup cannot throw again.
                if (connection != null) {
                    connection.abort();
                    connection = null;
                }
                MQStateLiveData.setState(ConnectionState.FAIL);
                Log.w("MQSerivce", "startMQ()", e);
            }
        }

        /**
         * Closes the channel, then the connection, each in its own try so that a failure on one
         * still lets the other be closed. A field is nulled only after its close succeeds, and
         * DISCONNECT is published in every case.
         */
        private void stopMQ() {
            Log.i("MQSerivce", "stopMQ()");
            try {
                if (null != channel && channel.isOpen()) {
                    channel.close();
                    channel = null;
                }
            } catch (Exception t) {
                Log.w("MQSerivce", "stopMQ() mChannel ", t);
            }
            try {
                if (null != connection && connection.isOpen()) {
                    connection.close();
                    connection = null;
                }
            } catch (Exception t) {
                Log.w("MQSerivce", "stopMQ() mConnection ", t);
            }
            MQStateLiveData.setState(ConnectionState.DISCONNECT);
            Log.i("MQSerivce", "stopMQ() Success");
            started = false;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CMD_START_CONNECTION:
                    startMQ();
                    break;
                case CMD_STOP_CONNECTION:
                    stopMQ();
                    break;
                default:
                    break;
            }
        }

    }

}

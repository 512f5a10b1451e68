/*
 * Process-wide SingleLiveEvent holding the latest MQ connection state. setState works from any
 * thread because postValue hands the value to the main thread.
 */
package com.ximalaya.ting.kid.mq;

import com.ximalaya.ting.kid.mq.state.ConnectionState;

public class MQStateLiveData extends SingleLiveEvent<ConnectionState> {

    private static MQStateLiveData instance;

    private MQStateLiveData() {
        super();
    }

    public static MQStateLiveData getInstance() {
        if (instance == null) {
            synchronized (MQStateLiveData.class) {
                if (instance == null) {
                    instance = new MQStateLiveData();
                }
            }
        }
        return instance;
    }

    public static void setState(ConnectionState state) {
        getInstance().postValue(state);
    }

}

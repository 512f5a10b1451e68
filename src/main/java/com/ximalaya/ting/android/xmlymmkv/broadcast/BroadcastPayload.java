package com.ximalaya.ting.android.xmlymmkv.broadcast;

import java.io.Serializable;

/**
 * 跨进程广播携带的数据: key、值与操作类型, 以 "KV_Serializable" 放入 Intent
 */
public class BroadcastPayload implements Serializable {

    public String key;

    public Object value;

    public int type;
}

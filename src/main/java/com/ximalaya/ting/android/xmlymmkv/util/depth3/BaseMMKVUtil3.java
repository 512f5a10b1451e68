package com.ximalaya.ting.android.xmlymmkv.util.depth3;

import android.content.Context;

import com.ximalaya.ting.android.xmlymmkv.util.BaseMMKVUtil2;

/**
 * Third layer of the MMKV utility hierarchy; it adds nothing to the store handling of
 * BaseMMKVUtil2.
 */
public abstract class BaseMMKVUtil3 extends BaseMMKVUtil2 {

    public BaseMMKVUtil3(Context context) {
        super(context);
    }
}

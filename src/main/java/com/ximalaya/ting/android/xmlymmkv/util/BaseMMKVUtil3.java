package com.ximalaya.ting.android.xmlymmkv.util;

import android.content.Context;

/**
 * Third layer of the MMKV utility hierarchy; it adds nothing to the store handling of
 * BaseMMKVUtil2.
 */
public abstract class BaseMMKVUtil3 extends BaseMMKVUtil2 {

    public BaseMMKVUtil3(Context context) {
        super(context);
    }
}

/*
 * Voice-beautify presets, each built with an int code, a display label and a drawable resource.
 * Only the int code is stored and returned by getValue, from 0 for NONE to 6 for SOFT. The label
 * and icon are not kept.
 */
package com.ximalaya.ting.android.xmrecorder.f;

import com.ximalaya.ting.android.xmrecorder.R;

public enum VoiceBeautify {
    NONE(0, "默认", R.drawable.xmrecorder_ic_environment_filter_normal),
    CLEAN(1, "清晰", R.drawable.xmrecord_ic_voice_beauty_clear),
    BASS(2, "沉稳", R.drawable.xmrecord_ic_voice_beauty_hoarse),
    LOWER(3, "低音", R.drawable.xmrecord_ic_voice_beauty_thick),
    PENETRATING(4, "明亮", R.drawable.xmrecord_ic_voice_beauty_pure),
    MAGNETIC(5, "磁性", R.drawable.xmrecord_ic_voice_beauty_magnetic),
    SOFT(6, "柔和", R.drawable.xmrecord_ic_voice_beauty_warm);

    private final int value;
    VoiceBeautify(int value, String valueDescription, int icon) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

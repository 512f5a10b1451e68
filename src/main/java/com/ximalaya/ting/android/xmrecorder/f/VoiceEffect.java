/*
 * Voice-effect presets, each built with an int code, a display label, a float gain and a drawable
 * resource. Only the gain is stored and returned by getGain; for example, MAN_VOICE gives 0.5 and
 * WOMAN_VOICE 1.5. The code, label and icon are discarded.
 */
package com.ximalaya.ting.android.xmrecorder.f;

import com.ximalaya.ting.android.xmrecorder.R;

public enum VoiceEffect {
    NONE(0, "原声", 1, R.drawable.xmrecorder_ic_voice_filter_original),
    KTV(1, "礼堂", 0, R.drawable.xmrecord_ic_special_effect_ktv),
    LIVE(2, "演唱会", 0, R.drawable.xmrecord_ic_special_effect_live),
    ROBOT(3, "机器人", 1, R.drawable.xmrecord_ic_special_effect_robot),
    CHILDLIKE_VOICE(4, "小黄人", 0, R.drawable.xmrecord_ic_special_effect_yellow),
    MAN_VOICE(5, "变男声", 0.5f, R.drawable.xmrecord_ic_special_effect_male),
    WOMAN_VOICE(6, "变女声", 1.5f, R.drawable.xmrecord_ic_special_effect_female);

    private final float gain;
    VoiceEffect(int value, String valueDescription, float gain, int icon) {
        this.gain = gain;
    }

    public float getGain() {
        return gain;
    }

}

package com.ximalaya.ting.kid.fragment;

import android.os.Bundle;

/**
 * Home tab page of one dynamic channel, chosen by the channel key prefix ("course_", "ort_", or
 * "" for the default channel). Top, cards and header come from RecommendCoursesFragment.
 */
public class ChannelFragment extends RecommendCoursesFragment {

    public static ChannelFragment newInstance(String channelPrefix) {
        ChannelFragment fragment = new ChannelFragment();
        Bundle arg = new Bundle();
        arg.putString("arg.channelPrefix", channelPrefix);
        fragment.setArguments(arg);
        return fragment;
    }
}

/*
 * Holds hot voice-search tips as strings; result starts as an empty list, so callers get an empty
 * list rather than null unless the field is replaced.
 */
package com.jaltalor.platform.http.bean.subject;

import java.util.ArrayList;
import java.util.List;

public class VoiceSearchHotTips {

    private int code;
    private String msg;
    private List<String> result = new ArrayList<>();

    public List<String> getResult() {
        return result;
    }
}

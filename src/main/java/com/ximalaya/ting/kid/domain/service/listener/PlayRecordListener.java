/*
 * Callback receiving the updated list of play records after a change.
 */
package com.ximalaya.ting.kid.domain.service.listener;

import com.ximalaya.ting.kid.domain.model.userdata.PlayRecord;

import java.util.List;

public interface PlayRecordListener {

    void onPlayRecordChanged(List<PlayRecord> playRecordList);
    
}

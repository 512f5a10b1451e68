/*
 * Response envelope that carries a RecordUgcInfo payload directly, with no convert step declared
 * here.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.record.RecordUgcInfo;

public class RecordUgcInfoWrapper extends BaseWrapper<RecordUgcInfo> {

}

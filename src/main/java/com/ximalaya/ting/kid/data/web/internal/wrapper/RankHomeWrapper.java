/*
 * Response holder whose data is already the domain RankHome; it adds nothing to BaseWrapper.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.rank.RankHome;

public class RankHomeWrapper extends BaseWrapper<RankHome> {
}

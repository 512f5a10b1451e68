/*
 * Copies the background type and invoke string into a new HomeBg model on each convert call.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.recommend;

import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.column.HomeBg;

public class HomeBgWrapper implements Convertible<HomeBg> {
    private int bgType;
    private String bgInvoke;

    @Override
    public HomeBg convert() {
        HomeBg homeBg = new HomeBg();
        homeBg.setBgType(bgType);
        homeBg.setBgInvoke(bgInvoke);
        return homeBg;
    }
}

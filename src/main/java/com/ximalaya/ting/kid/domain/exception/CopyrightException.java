package com.ximalaya.ting.kid.domain.exception;

import com.ximalaya.ting.kid.domain.service.CopyrightService;

public class CopyrightException extends DomainException {
    // 0 = IP, 1 = LOCATION
    private int type;

    /**
     * Any level other than IP, null included, is stored as 1 and so reads back as LOCATION.
     */
    private CopyrightException(CopyrightService.CheckLevel checkLevel) {
        this.type = checkLevel == CopyrightService.CheckLevel.IP ? 0 : 1;
    }

    public static CopyrightException forType(CopyrightService.CheckLevel checkLevel) {
        return new CopyrightException(checkLevel);
    }

    public CopyrightService.CheckLevel getType() {
        return this.type == 0 ? CopyrightService.CheckLevel.IP : CopyrightService.CheckLevel.LOCATION;
    }
}

/*
 * Declares a BaseService whose constructor takes a WebServiceClient and keeps no state of its own.
 */
package com.ximalaya.ting.kid.service.download;

import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient;
import com.ximalaya.ting.kid.domain.service.BaseService;

public class ServiceSessionManager extends BaseService {

    public ServiceSessionManager(WebServiceClient webClient) {

    }
}

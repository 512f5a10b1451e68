/* Stand-in for the in-house route service's third-party payment manager interface (implemented in the app). */
package com.ximalaya.ting.android.routeservice.service.pay;

import android.app.Activity;

import com.ximalaya.ting.android.routeservice.base.IService;

import java.util.List;

public interface IThirdPayManager extends IService {

    void addPayAction(String type, IPayActionFactory factory);

    IPayAction getPayActionForType(Activity activity, String payType);

    IPayAction.PayResultListener getRegisterPayCallBack();

    List<String> getSupportPayTypeList();

    void registerPayCallBack(IPayAction.PayResultListener listener);

    void unRegisterPayCallBack(IPayAction.PayResultListener listener);
}

/*
 * Keeps a registry that maps pay-type strings to IPayActionFactory objects and creates a new
 * IPayAction on request. init builds the map and loads the WeChat and Alipay factories by class
 * name through reflection, so each is registered only if its class loads and instantiates.
 * addPayAction registers further types but refuses the built-in names. The manager also holds one
 * shared result listener for the WeChat flow: WxPayAction registers it before sending, and
 * XMWXPayEntryActivity reads it, calls it and unregisters it.
 */
package com.ximalaya.ting.android.pay.basepay;

import android.app.Activity;
import android.content.Context;

import androidx.collection.ArrayMap;

import com.ximalaya.ting.android.routeservice.service.pay.IPayAction;
import com.ximalaya.ting.android.routeservice.service.pay.IPayActionFactory;
import com.ximalaya.ting.android.routeservice.service.pay.IThirdPayManager;

import java.util.ArrayList;
import java.util.List;

public class ThirdPayManager implements IThirdPayManager{

    private static final String WXPAY_MODE_CONTROL_CLASS = "com.ximalaya.ting.android.pay.wxpay.ReflectWXPayActionFactory";
    private static final String ALIPAY_MODE_CONTROL_CLASS = "com.ximalaya.ting.android.pay.alipay.ReflectAliPayActionFactory";

    /**
     * Null until init runs. While it is null, addPayActionInternal drops factories silently and
     * getSupportPayTypeList returns an empty list.
     */
    private ArrayMap<String, IPayActionFactory> mPayFactoryMap;
    /**
     * Only one listener fits here, so registering a new one replaces the previous one.
     */
    private IPayAction.PayResultListener mCallBack;

    private ThirdPayManager(){

    }

    private void addPayActionInternal(String type,IPayActionFactory factory){
        if(factory!=null && mPayFactoryMap != null){
            mPayFactoryMap.put(type,factory);
        }
    }

    /**
     * Reflection needs a public no-argument constructor. Any failure, including a class that is
     * not an IPayActionFactory, is printed and returns null, so that pay type is simply not
     * registered.
     */
    private IPayActionFactory createPayFactory(String cls){
        IPayActionFactory factory = null;
        try {
            factory = (IPayActionFactory) Class.forName(cls).newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return factory;
    }

    @Override
    public void addPayAction(String type, IPayActionFactory factory) {
        // "Alipay", "WxPay" and "GooglePay" always throw, even when nothing is registered under
        // them. Any other name is stored and replaces an earlier factory with the same name.
        if("Alipay".equals(type)
                || "WxPay".equals(type)
                || "GooglePay".equals(type)){
            throw new RuntimeException("can't add PayActionFactory " +type+"is exist");
        }else{
            addPayActionInternal(type,factory);
        }
    }

    @Override
    public IPayAction getPayActionForType(Activity activity, String payType) {
        IPayAction action = null;
        // init must run first, because this map is created there.
        IPayActionFactory factory = mPayFactoryMap.get(payType);
        if(factory != null){
            // An unknown pay type returns null. A known one gets a new action on every call.
            action = factory.createPayAction(activity);
        }
        return action;
    }

    @Override
    public IPayAction.PayResultListener getRegisterPayCallBack() {
        return mCallBack;
    }

    @Override
    public List<String> getSupportPayTypeList() {
        List<String> types = new ArrayList<>();
        if(mPayFactoryMap != null){
            // The key set is copied, so changing the returned list does not change the registry.
            types = new ArrayList<>(mPayFactoryMap.keySet());
        }
        return types;
    }

    @Override
    public void init(Context context) {
        // Calling init again replaces the map and drops factories added earlier through
        // addPayAction.
        this.mPayFactoryMap = new ArrayMap<>();
        initPayMode();
    }

    public void initPayMode(){
        IPayActionFactory wxPayFactory = createPayFactory(WXPAY_MODE_CONTROL_CLASS);
        if(wxPayFactory != null){
            addPayActionInternal("WxPay",wxPayFactory);
        }

        IPayActionFactory aliPayFactory = createPayFactory(ALIPAY_MODE_CONTROL_CLASS);
        if(aliPayFactory != null){
            addPayActionInternal("Alipay",aliPayFactory);
        }
    }

    @Override
    public void registerPayCallBack(IPayAction.PayResultListener listener) {
        mCallBack = listener;
    }

    @Override
    public void unRegisterPayCallBack(IPayAction.PayResultListener listener) {
        // The slot is cleared only if it holds this same instance, so unregistering an old
        // listener cannot remove a newer registration.
        if(mCallBack == listener){
            mCallBack = null;
        }
    }
}

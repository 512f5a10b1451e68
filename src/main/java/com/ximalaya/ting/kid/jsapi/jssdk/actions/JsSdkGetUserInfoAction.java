/*
 * Answers the page with the login state. When a user is logged in, the reply also carries the
 * account id and token together with the selected child's avatar and name.
 */
package com.ximalaya.ting.kid.jsapi.jssdk.actions;

import com.ximalaya.ting.android.hybridview.provider.JsAbility;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.AccountService;

import hybrid.web.container.core.sdk.JsBridge;
import hybrid.web.container.core.sdk.NativeResponse;

import org.json.JSONObject;

/**
 * Function: jssdk获取当前登录用户信息
 *
 */

public class JsSdkGetUserInfoAction extends JsAbility {

    @Override
    public void doAction(JsBridge hybridContainer, JSONObject jsonObject, Callback2 callback2, String jsEvent) {
        super.doAction(hybridContainer, jsonObject, callback2, jsEvent);
        AccountService accountService = TingApplication.getInstance().getServiceManager().getAccountService();

        JSONObject resultObj = new JSONObject();
        // If any read throws, the exception is only printed and the object built so far is still
        // sent as success. The page may therefore receive isLogin true with some of the later
        // fields absent.
        try{
            if (!accountService.hasLogin()){
                resultObj.put("isLogin", false);
            }else {
                Account account = accountService.getCurrentAccount();
                Child child = accountService.getSelectedChild();
                resultObj.put("isLogin", true);
                resultObj.put("uid", account.getId());
                // The avatar and nickname come from the selected child, while uid and token come
                // from the account itself.
                resultObj.put("imgUrl", child.getAvatar());
                resultObj.put("token", account.getBasicInfo().token);
                resultObj.put("nickName", child.getName());
            }
        }catch (Exception exp){
            exp.printStackTrace();
        }

        NativeResponse jsResult = NativeResponse.success(resultObj);
        callback2.deliver(jsResult);
    }
}

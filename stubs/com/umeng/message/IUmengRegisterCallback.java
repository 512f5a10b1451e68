/* Stand-in for Umeng push's IUmengRegisterCallback: the device-token registration outcome. */
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}

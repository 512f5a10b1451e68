/* Stand-in for iFlytek MSC's InitListener: told the engine's init result code (0 means ready). */
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}

/*
 * Interface a host app implements so the firework display code can check whether the view is open,
 * visible or finished, and whether it may show at all. Through it the display code also builds the
 * fragment and transition animation for a show, and reports events and statistics. It receives
 * button click, show start, show end and back press callbacks, and manages the resource cache by
 * checking, preloading, giving the directory and listing cached files.
 */
package com.ximalaya.ting.android.firework.h;

import android.content.Context;
import android.view.animation.Animation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ximalaya.ting.android.firework.model.FireworkButton;
import com.ximalaya.ting.android.firework.model.FireworkShowInfo;

import java.util.List;
import java.util.Map;

public interface FireworkDisplayCallback {

    //互动头是否在展示中
    boolean isOpen();

    //防止fragment重复调用onResume 互动头看不见时
    boolean isVisible();

    //fragment是否还有效
    boolean isFinished();

    //互动按钮对应的fragment
    Fragment createFragment(FireworkShowInfo showInfo);

    //互动头外部相关业务曝光点击上报
    void reportEvent(String eventName, String whichButton, Map<String, String> params);

    //互动头埋点
    void reportStat(long specialId, String event, Map<String, String> params);

    //互动头按钮点击回调
    void onButtonClick(FireworkShowInfo showInfo, FireworkButton button);

    //互动头按钮展示回调
    void onShowStart(FireworkShowInfo showInfo);

    //互动头按钮消失回调
    void onShowEnd(FireworkShowInfo showInfo);

    //互动头跳转动画
    Animation createAnimation();

    //巨型头原生关闭或二级页关闭回刷新
    void onBackPressed();

    //是否已经缓存了互动头资源
    boolean hasResource(String resourceUrl);

    //预先缓存资源
    void preload(FireworkShowInfo showInfo);

    //互动头资源目录
    String getResourceDir(Context context);

    //互动头资源缓存列表
    List<String> getCachedFiles();

    //校验是否能展示互动头
    boolean checkShow(FragmentActivity activity);
}

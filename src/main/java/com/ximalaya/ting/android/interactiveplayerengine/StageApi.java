package com.ximalaya.ting.android.interactiveplayerengine;

import com.ximalaya.ting.android.interactiveplayerengine.model.StageData;

public interface StageApi {

    /**
     * 获取URL缓存到本地之后的本地路径
     */
    public String resolveUrl(String url);

    /**
     * 加载指定的 index 的页面，index 越界时以 onError(null, "") 回调
     * @param index 页面的下标
     * @param listener screen 加载的监听器
     */
    public void loadScreen(int index, ScreenLoadListener listener);

    /**
     * 获取已经 prepare() 过的 StageData，若还未加载，此方法返回 null
     */
    public StageData getStageData();
}

package com.ximalaya.ting.android.interactiveplayerengine;

import com.ximalaya.ting.android.interactiveplayerengine.model.Element;
import com.ximalaya.ting.android.interactiveplayerengine.model.Screen;
import com.ximalaya.ting.android.interactiveplayerengine.model.StageData;

import java.util.List;

public interface StageListener {

    /**
     * 已经调用 loadStage() ，并且 stageData 已解析并 prepare() 完毕
     */
    void onStageLoaded(StageData stage);

    /**
     * 这个 screen 已准备好并即将展示，elements 为需要显示的元素
     */
    void onScreenPrepared(Screen screen, List<Element> elements);

    /**
     * 这个 screen 的展示时间已经结束
     */
    void onScreenShown(Screen screen);

    /**
     * 即将展示这个 screen
     */
    void onScreenSelected(Screen screen);

    /**
     * 这个 screen 加载失败；index 越界时 screen 为 null
     */
    void onScreenError(Screen screen, String reason);

    /**
     * 最后一页播放完毕，或当前时间没有对应的 screen
     */
    void onStageFinished();

    /**
     * stageData 中没有任何 screen
     */
    void onNoScreen();

    /**
     * 当前播放时间已到达这些元素的展示时间
     */
    void onElementsShown(int screenIndex, List<Element> elements);
}

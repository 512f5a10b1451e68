package com.velvalix.frame.diandu.XunFei.evaluate;

/**
 * 评测策略：录音按钮松开时停止、取消或重置评测
 */
public interface Evaluator {

    /**
     * 取消评测
     */
    void cancel();

    /**
     * 停止评测
     */
    void stop();

    /**
     * 重置评测
     */
    void reset();
}

/*
 * Runs a completion action once every declared slot has been marked done. markDone records the
 * slot's index in a sparse map and then checks whether the number of marked indexes equals the
 * number of declared slots. reset clears the marks so the gate can be reused.
 */
package com.ximalaya.ting.kid.baseutils;

import android.util.SparseArray;

/**
 * 有条件的完成
 */
public class CompletionGate {

    private final SparseArray<Boolean> received;

    private final IndexedSlot[] tasks;

    private final Runnable completeAction;

    /**
     * @param assembleAction 当合并后的数据缺失某个即不会执行 assemble
     * @param tasks          由用户指定按任务声明所需的占位参数，后续赋值后，缺失某个数据不会回调 assemble
     */
    public CompletionGate(Runnable assembleAction, IndexedSlot... tasks) {
        this.completeAction = assembleAction;
        this.tasks = tasks;
        received = new SparseArray<>(tasks.length);
    }

    public static class IndexedSlot<T> {

        private final int index;

        private T value;

        /**
         * slot
         *
         * @param idx 占位索引
         */
        public IndexedSlot(int idx) {
            index = idx;
        }

        public T getValue() {
            return value;
        }

        public void setValue(T value) {
            this.value = value;
        }
    }

    private void tryComplete() {
        boolean completeCondition;

        int size = received.size();
        // With zero declared slots the gate never completes. Example with slots 0 and 1: marking 0
        // gives size 1, so nothing runs; marking 1 gives size 2, so the action runs.
        completeCondition = size > 0 && size == tasks.length;
        for (int i = 0; i < size; i++) {
            completeCondition &= received.valueAt(i);
            if (!completeCondition) {
                break;
            }
        }
        if (completeCondition) {
            completeAction.run();
        }
    }

    public void reset() {
        received.clear();
    }

    public void markDone(IndexedSlot indexedSlot) {
        // Marking an index again overwrites its entry, so once the gate is complete every further
        // markDone reruns the action until reset.
        received.put(indexedSlot.index, Boolean.TRUE);
        tryComplete();
    }
}

/*
 * Runnable base class that renames the running thread to the task's name while excute runs, then
 * restores the previous name.
 */
package com.velvalix.frame.pepbook.download;

/**
 * des: runable任务添加线程名称，方便debug查找线程问题
 */
public abstract class NamedRunable implements Runnable {

    public String name;

    public NamedRunable(String name) {
        this.name = name;
    }

    public NamedRunable(String format, Object... args) {
        this.name = String.format(format, args);
    }

    protected abstract void excute();

    @Override
    public void run() {
        // The old name is saved so the finally block can restore it even if excute throws, and a
        // reused thread does not keep this task's name.
        String oldName = Thread.currentThread().getName();
        Thread.currentThread().setName(name);
        try {
            excute();
        } finally {
            Thread.currentThread().setName(oldName);
        }
    }

    public String getName() {
        return name;
    }
}

/*
 * Runnable template that runs onStart, then execute, and calls onStop even when execute throws; a
 * throwing onStart skips both.
 */
package com.lib.commonlib.task;

/**
 * 任务基类：run() 依次执行 onStart、execute、onStop。
 */
public abstract class BaseTask implements Runnable {

    @Override
    public void run() {
        onStart();
        try {
            execute();
        } finally {
            onStop();
        }
    }

    protected abstract void onStart();

    protected abstract void execute();

    protected abstract void onStop();
}

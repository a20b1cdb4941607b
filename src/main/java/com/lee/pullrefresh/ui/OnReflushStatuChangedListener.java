/*
 * Callback for the three refresh stages: start, refreshing and finish.
 */
package com.lee.pullrefresh.ui;

/**
 * Description:刷新的状态的监听
 * <p/>
 */
public interface OnReflushStatuChangedListener {
    public void onStart();

    public void onReflushing();

    public void onFinish();
}

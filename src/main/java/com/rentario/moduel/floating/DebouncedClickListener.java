/*
 * Wraps click handling so that each click passed to onSafeClick opens a one-second window in which
 * further clicks on the same listener are dropped.
 */
package com.rentario.moduel.floating;

import android.view.View;

import java.util.Calendar;

/**
 * 防止快速连续点击的 OnClickListener。
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long now = Calendar.getInstance().getTimeInMillis();
        // The gap must be strictly over 1000 ms, and the first click always passes because
        // lastClickTime starts at 0.
        if (now - lastClickTime > 1000) {
            lastClickTime = now;
            onSafeClick(v);
        }
    }

    /**
     * 处理点击事件
     * @param v 点击的视图
     */
    public abstract void onSafeClick(View v);
}

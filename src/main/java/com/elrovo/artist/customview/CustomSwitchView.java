/*
 * An image button used as a two-state switch: it keeps an open flag, shows the switch_on or
 * switch_off drawable to match it, and passes each new state to an optional listener. Clicks flip
 * the state through toggleStatu while auto switching is on; with it off, the state changes only
 * through toggleStatu, open or close called by the owner.
 */
package com.elrovo.artist.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.elrovo.artist.R;
import com.elrovo.utils.LogUtil;

public class CustomSwitchView extends ImageButton {

    public static final String TAG = "CustomSwitchView";

    private boolean isOpen;

    /**
     * Checked on each click; false makes clicks do nothing, so the owner decides when the switch
     * changes.
     */
    private boolean isAutoSwitch = true;

    public CustomSwitchView(Context context) {
        super(context);
        init();
    }

    public CustomSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Shared by both constructors, so a switch made in code or from XML starts closed with the off
     * image.
     */
    private void init() {
        isOpen = false;
        //内部设置背景颜色和图片
        setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        setImageResource(R.drawable.switch_off);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAutoSwitch) {
                    toggleStatu();
                }
            }
        });
    }

    public void setAutoDisplaySwitch(Boolean isDisplay) {
        this.isAutoSwitch = isDisplay;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * 设置开关时间改变监听事件
     */
    private OnSwitchChangedListener mChangedListener;

    public void setOnChangedListener(OnSwitchChangedListener mChangedListener) {
        this.mChangedListener = mChangedListener;
    }

    /**
     * 改变开关的状态
     */
    public void toggleStatu() {
        toggleStatu(!isOpen);
    }

    /**
     * 设置开关状态
     * @param isOpen 是否打开
     */
    public void toggleStatu(boolean isOpen) {
        // The listener fires on every call, even when the new state equals the old one.
        this.isOpen = isOpen;
        LogUtil.i(TAG, "onToggle:" + isOpen);

        setImageResource(isOpen ? R.drawable.switch_on : R.drawable.switch_off);
        if (mChangedListener != null) {
            mChangedListener.onChanged(isOpen);
        }
    }

    /**
     * Same effect as toggleStatu(true) minus the log line; close mirrors it with false.
     */
    public void open() {
        this.isOpen = true;

        setImageResource((R.drawable.switch_on));
        if (mChangedListener != null) {
            mChangedListener.onChanged(true);
        }
    }

    public void close() {
        this.isOpen = false;

        setImageResource((R.drawable.switch_off));
        if (mChangedListener != null) {
            mChangedListener.onChanged(false);
        }
    }

    /**
     * 定义开关发生改变的回调接口
     */
    public interface OnSwitchChangedListener {

        /**
         * 当开关的状态被改变时，作出的反应
         * @param isOpen 是否打开
         */
        public void onChanged(boolean isOpen);

    }

}

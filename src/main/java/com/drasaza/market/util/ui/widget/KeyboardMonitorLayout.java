/*
 * Infers soft keyboard visibility from this layout's height changes and tells a listener only when
 * the inferred state flips. A shrink of between 100 and 380 dp counts as shown, and a growth in
 * the same range counts as hidden. Changes outside that range leave the state as it is.
 */
package com.drasaza.market.util.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class KeyboardMonitorLayout extends RelativeLayout {
	private OnKeyboardChangedListener listener = null;
	private boolean keyboardShow = false;
	private boolean firstLayout = true;

	public KeyboardMonitorLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardMonitorLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 设置键盘出现隐藏监听器
	 */
	public void setOnKeyboardChangedListener(final OnKeyboardChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * 获取键盘状态
	 * 
	 * @return true为显示，否则隐藏
	 */
	public boolean getKeyboardShow() {
		return keyboardShow;
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first call comes from the initial layout, whose growth from zero height would
		// otherwise read as a keyboard closing.
		if (firstLayout) {
			firstLayout = false;
			return;
		}
		// Bounds are in dp and scaled by density. At density 2 the range is 200 to 760 px, so a
		// 500 px shrink reports shown and a 900 px shrink is ignored.
		float minKeyboardSize = 100;// 虚拟键盘最小大小
		float maxKeyboardSize = 380;// 虚拟键盘最大大小
		final float desity = getResources().getDisplayMetrics().density;
		minKeyboardSize *= desity;
		maxKeyboardSize *= desity;
		// With no listener, keyboardShow is not updated either.
		if (listener != null) {
			if (oldh - h > minKeyboardSize && oldh - h < maxKeyboardSize) {
				// Repeated shrinks while already shown do not notify again.
				if (!keyboardShow) {
					keyboardShow = true;
					listener.onKeyboardChanged(keyboardShow);
				}
			} else if (h - oldh > minKeyboardSize && h - oldh < maxKeyboardSize) {
				if (keyboardShow) {
					keyboardShow = false;
					listener.onKeyboardChanged(keyboardShow);
				}
			}
		}
	}

	public static interface OnKeyboardChangedListener {
		public void onKeyboardChanged(boolean keyboardShow);
	}
}

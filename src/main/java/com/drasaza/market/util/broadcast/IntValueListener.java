/*
 * Callback that receives an int value each time SettingsNotifier broadcasts.
 */
package com.drasaza.market.util.broadcast;

/**
 * 值改变回调接口
 * 
 */
public interface IntValueListener {
	public abstract void onValueChanged(int value);
}

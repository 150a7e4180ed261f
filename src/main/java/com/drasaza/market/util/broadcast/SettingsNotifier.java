/*
 * Keeps one int value, which reset uses for the skin id, and pushes it to registered listeners.
 * The value and the listener list are static, so every instance shares them.
 */
package com.drasaza.market.util.broadcast;

import android.content.Context;

import com.drasaza.market.common.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class SettingsNotifier {

	private static SettingsNotifier instance;

	private static int currentValue;

	private static List<IntValueListener> listeners = new ArrayList<IntValueListener>();

	public static SettingsNotifier getInstance() {
		if (instance == null) {
			instance = new SettingsNotifier();
		}
		return instance;
	}

	/**
	 * Stores the value without notifying anyone; only listeners added later see it.
	 */
	public void setValue(int value) {
		SettingsNotifier.currentValue = value;
	}

	public void addListener(IntValueListener listener) {
		// A new listener is called once with the current value before it is added; null and
		// already-registered listeners are ignored.
		if (!listeners.contains(listener) && listener != null) {
			listener.onValueChanged(currentValue);
			listeners.add(listener);
		}
	}

	public void removeListener(IntValueListener listener) {
		listeners.remove(listener);
	}

	public void broadcastValue(int value) {
		SettingsNotifier.currentValue = value;
		for (IntValueListener listener : listeners) {
			if (listener != null) {
				listener.onValueChanged(value);
			}
		}
	}

	public void reset(Context context, int skinId) {
		// Persists the skin color first, then notifies listeners with the same id.
		AppSettings.setSkinColor(context, skinId);
		this.broadcastValue(skinId);
	}
}

/*
 * Gives subclasses the app's single private SharedPreferences file, "quyi.pre", opened through any
 * context.
 */
package com.drasaza.market.util.broadcast;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsBase {
	protected static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("quyi.pre", Context.MODE_PRIVATE);
	}
}

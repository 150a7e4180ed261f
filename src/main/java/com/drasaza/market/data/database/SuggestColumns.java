/*
 * Holds the provider URI that TypeDao uses for suggest records.
 */
package com.drasaza.market.data.database;

import android.net.Uri;
import android.provider.BaseColumns;

public interface SuggestColumns extends BaseColumns {
	public static final Uri contentUri = Uri.parse("content://com.drasaza.market/suggest");
}

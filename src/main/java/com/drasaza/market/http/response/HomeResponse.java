/*
 * When the task ends without error and the server code is 0, stores the raw response text in
 * AppSettings as the home list; any failure leaves the stored list as it was.
 */
package com.drasaza.market.http.response;

import android.content.Context;

import com.drasaza.market.common.AppSettings;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.thread.AsyncTask;

public class HomeResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;

	@Override
	public void bindContext(Context context) {
		if (getTaskError() == AsyncTask.TaskError.NONE) {
			if (getBaseEntity().getCode() == 0) {
				AppSettings.setHomeList(context, getResponseString());
			}
		}
	}
}

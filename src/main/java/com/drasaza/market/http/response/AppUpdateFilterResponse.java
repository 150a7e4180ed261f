/*
 * Stores the server entity's message in AppSettings as the app-update filter whenever the task
 * finished without error; unlike the list responses here, it does not check the server code first.
 */
package com.drasaza.market.http.response;

import android.content.Context;

import com.drasaza.market.common.AppSettings;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.thread.AsyncTask;

public class AppUpdateFilterResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;

	@Override
	public void bindContext(Context context) {
		if (getTaskError() == AsyncTask.TaskError.NONE) {
			AppSettings.setAppUpdateFilter(context, getBaseEntity().getMessage());
		}
	}
}

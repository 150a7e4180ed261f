/*
 * Edits the server's app list in place: once the task succeeded with code 0, apps that TypeDao
 * reports as having a type-3 item are removed. The base entity must be an AppListEntity for the
 * cast to hold.
 */
package com.drasaza.market.http.response;

import android.content.Context;

import com.drasaza.market.data.database.TypeDao;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.AppListEntity;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.thread.AsyncTask;

import java.util.List;

public class AppUpdateCountResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;

	@Override
	public void bindContext(Context context) {
		if (getTaskError() == AsyncTask.TaskError.NONE) {
			AppListEntity appListEntity = (AppListEntity) getBaseEntity();

			if (appListEntity.getCode() == 0) {
				List<AppEntity> appEntities = appListEntity.getApps();
				AppEntity appEntity;

				// Stepping i back after a removal stops the next element from being skipped:
				// removing b from [a,b,c] at i=1 shifts c to index 1, and i-- then i++ checks
				// index 1 again. An interrupt ends the pruning early.
				for (int i = 0; i < appEntities.size() && !Thread.interrupted(); i++) {
					appEntity = appEntities.get(i);
					if (TypeDao.hasTypedItem(context, appEntity.getAppId(), 3)) {
						appEntities.remove(appEntity);
						i--;
					}
				}
			}
		}
	}
}

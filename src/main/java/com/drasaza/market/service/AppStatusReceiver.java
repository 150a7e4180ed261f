/*
 * Reacts to system package broadcasts. After an install it finds the matching download record and,
 * if the delete-APK setting is on, removes the downloaded APK and data file and shows a toast.
 * Removals and replacements are re-broadcast as in-app actions 12 and 13, carrying the package
 * data string and the action. Every broadcast, whatever its action, then ends with in-app action
 * 7.
 */
package com.drasaza.market.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadManager;
import com.drasaza.market.data.entity.DownloadEntity;
import com.drasaza.market.util.app.StorageUtils;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.broadcast.ActionReceiver;
import com.drasaza.market.util.file.FileUtils;
import com.drasaza.market.util.text.StringUtils;

import java.util.List;

public class AppStatusReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
			String dataString = intent.getDataString();
			List<DownloadEntity> mDataLists = DownloadManager
					.getDownloads(context);
			for (DownloadEntity downloadEntity : mDataLists) {
				// The intent data string has the form package:name, so the prefix is added before
				// comparing; the first match ends the loop through the break below.
				if (("package:" + downloadEntity.getPackageName())
						.equals(dataString)) {
					if (AppSettings.isDelApk(context)) {
						// The APK in the apps folder is named by the hash code of the file link,
						// or of the file data when the link is empty, plus .apk.
						if (StringUtils.isEmpty(downloadEntity.getFileLink()))
							FileUtils
									.deleteFile(StorageUtils
											.getStoragePath(context)
											+ "/Android/data/com.drasaza.market/apps/"
											+ downloadEntity.getFileData()
													.hashCode() + ".apk");
						else
							FileUtils
									.deleteFile(StorageUtils
											.getStoragePath(context)
											+ "/Android/data/com.drasaza.market/apps/"
											+ downloadEntity.getFileLink()
													.hashCode() + ".apk");
						// Data files sit in the datas folder, also named by the hash code of the
						// file data but without an extension.
						if (!StringUtils.isEmpty(downloadEntity.getFileData())) {
							FileUtils
									.deleteFile(StorageUtils
											.getStoragePath(context)
											+ "/Android/data/com.drasaza.market/datas/"
											+ downloadEntity.getFileData()
													.hashCode());

						}
						ToastUtil.showToast(context,
								R.string.download_delete_apk_prompt);
					}
					break;
				}

			}

		}
		if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
			String dataString = intent.getDataString();
			Intent i = new Intent(ActionReceiver.actionFor(context, 12));
			i.putExtra("pName", dataString);
			i.putExtra("aName", action);
			context.sendBroadcast(i);
		}
		if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
			String dataString = intent.getDataString();
			Intent i = new Intent(ActionReceiver.actionFor(context, 13));
			i.putExtra("pName", dataString);
			i.putExtra("aName", action);
			context.sendBroadcast(i);
		}
		// Sent for every received broadcast, after whichever of the branches above applied.
		Intent i = new Intent(ActionReceiver.actionFor(context, 7));
		context.sendBroadcast(i);
	}

}

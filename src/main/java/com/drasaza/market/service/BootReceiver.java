/*
 * When a broadcast arrives and the boot setting is enabled, starts MessageService and
 * AuxiliaryService, each only if the running-service check reports it absent.
 */
package com.drasaza.market.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drasaza.market.common.AppSettings;
import com.drasaza.market.util.app.StorageUtils;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (AppSettings.isBoot(context)) {
			if (!StorageUtils.isServiceRunning(context,
					MessageService.class.getCanonicalName()))
				context.startService(new Intent(context, MessageService.class));
			// Once started, AuxiliaryService keeps restarting MessageService through its
			// one-second check.
			if (!StorageUtils.isServiceRunning(context,
					AuxiliaryService.class.getCanonicalName()))
				context.startService(new Intent(context,
						AuxiliaryService.class));
		}
	}

}

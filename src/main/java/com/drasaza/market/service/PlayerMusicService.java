package com.drasaza.market.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.drasaza.market.R;

/**
 * Runs while a download is active (HomeFragment and HomeActivity start and stop it): it plays a
 * looped sound at zero volume so the process keeps running in the background.
 */
public class PlayerMusicService extends Service {
	private MediaPlayer player;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		player = MediaPlayer.create(this, R.raw.shake);
		if (player != null) {
			player.setLooping(true);
			player.setVolume(0f, 0f);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (player != null && !player.isPlaying()) {
			player.start();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		super.onDestroy();
	}
}

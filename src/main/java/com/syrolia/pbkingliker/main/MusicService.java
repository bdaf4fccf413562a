/*
 * Handles the widget's button intents: play/pause toggles the shared player and broadcasts a state
 * update, while any other action skips a song and broadcasts a metadata update.
 */
package com.syrolia.pbkingliker.main;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.syrolia.pbkingliker.player.PlayerManager;

public class MusicService extends Service
{
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String action = intent.getAction();

		if ("com.syrolia.pbkingliker.ACTION_PLAY_PAUSE".equals(action))
		{
			PlayerManager.getInstance().playPause(this);
			sendBroadcast(new Intent("com.syrolia.pbkingliker.update.state"));
		}
		else
		{
			// Only the next action moves forward; every other action than play/pause counts as
			// previous, offset -1.
			PlayerManager.getInstance().skip(this, "com.syrolia.pbkingliker.ACTION_NEXT".equals(action) ? 1 : -1);
			sendBroadcast(new Intent("com.syrolia.pbkingliker.update.metadata"));
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}

/*
 * Shows the current song's title and artist, one per line, in a bare text view; until storage read
 * permission is granted it only requests it and leaves the view empty.
 */
package com.syrolia.pbkingliker.main;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.syrolia.pbkingliker.model.SongInfo;
import com.syrolia.pbkingliker.player.PlayerManager;

public class MainActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		SongInfo song;

		// The library is queried only when the permission is already held, and a null song from an
		// empty library also leaves the text blank.
		if (checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 0);
		else if ((song = PlayerManager.getInstance().getCurrentSong(this)) != null)
			view.setText(song.getTitle() + "\n" + song.getArtist());
		setContentView(view);
	}
}

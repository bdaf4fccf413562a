/*
 * Process-wide singleton holding playback state: a position in the media store's music list and
 * the MediaPlayer playing it. getCurrentSong resolves the position against a fresh query on every
 * call, playPause creates the player for that song when there is none, and skip moves the
 * position, drops the player and starts the new song only if the old one was playing.
 */
package com.syrolia.pbkingliker.player;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.session.PlaybackState;
import android.provider.MediaStore.Audio.Media;

import com.syrolia.pbkingliker.model.SongInfo;

public class PlayerManager
{
	private static final PlayerManager instance = new PlayerManager();
	/**
	 * May run past either end or go negative; it is brought into range only when getCurrentSong
	 * reads it.
	 */
	private int index;
	private MediaPlayer player;

	public static PlayerManager getInstance()
	{
		return instance;
	}

	// Music in title order; index wraps around.
	public SongInfo getCurrentSong(Context context)
	{
		try (Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
				new String[] { Media._ID, Media.TITLE, Media.ARTIST, Media.ALBUM_ID }, Media.IS_MUSIC + " != 0", null, Media.TITLE))
		{
			if (cursor.getCount() == 0)
				return null;
			// floorMod also wraps negatives: with 3 songs, index -1 becomes 2, so previous from
			// the first song gives the last, and the normalized value is stored back.
			cursor.moveToPosition(index = Math.floorMod(index, cursor.getCount()));
			return new SongInfo(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3));
		}
	}

	public int getPlaybackState(Context context)
	{
		return player != null && player.isPlaying() ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED;
	}

	public void playPause(Context context)
	{
		if (player == null)
		{
			SongInfo song = getCurrentSong(context);
			// With an empty library or a player that can't be created, player stays null and the
			// toggle does nothing.
			player = song == null ? null : MediaPlayer.create(context, ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, song.getId()));
			if (player == null)
				return;
		}
		if (player.isPlaying())
			player.pause();
		else
			player.start();
	}

	public void skip(Context context, int offset)
	{
		// Read before release, since afterwards the player is gone and the state would always be
		// paused.
		boolean playing = getPlaybackState(context) == PlaybackState.STATE_PLAYING;

		index += offset;
		if (player != null)
			player.release();
		// Clearing it makes the next playPause build a player for the song at the new index.
		player = null;
		if (playing)
			playPause(context);
	}
}

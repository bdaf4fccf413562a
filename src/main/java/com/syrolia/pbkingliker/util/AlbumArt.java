package com.syrolia.pbkingliker.util;

import android.net.Uri;

public class AlbumArt
{
	public static Uri getAlbumArtUri(Long albumId)
	{
		return Uri.parse("content://media/external/audio/albumart/" + albumId);
	}
}

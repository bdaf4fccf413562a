/*
 * Builds the media store content URI of an album's cover art from its album id.
 */
package com.syrolia.pbkingliker.util;

import android.net.Uri;

public class AlbumArt
{
	public static Uri getAlbumArtUri(long albumId)
	{
		return Uri.parse("content://media/external/audio/albumart/" + albumId);
	}
}

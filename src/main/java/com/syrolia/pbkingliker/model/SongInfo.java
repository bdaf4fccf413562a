/*
 * Immutable record of one library song, built by PlayerManager.getCurrentSong from a media store
 * row.
 */
package com.syrolia.pbkingliker.model;

public class SongInfo
{
	private final long id;
	private final String title;
	private final String artist;
	/**
	 * The key AlbumArt.getAlbumArtUri takes to find the song's cover.
	 */
	private final long albumId;

	public SongInfo(long id, String title, String artist, long albumId)
	{
		this.id = id;
		this.title = title;
		this.artist = artist;
		this.albumId = albumId;
	}

	public long getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	public String getArtist()
	{
		return artist;
	}

	public long getAlbumId()
	{
		return albumId;
	}
}

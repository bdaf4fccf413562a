/*
 * Drives a home-screen widget that shows the current song's title, artist and album art, with
 * previous, play/pause and next buttons. Broadcasts whose action matches one of two update
 * strings, ignoring case, set a mode field and call onUpdate. onUpdate builds a fresh RemoteViews,
 * binds click intents, sets the play/pause icon from the player state, then pushes the views. With
 * a current song, the push happens later from a Glide bitmap target, once artwork or the default
 * image has loaded; with no song it happens at once.
 */
package com.syrolia.pbkingliker.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.session.PlaybackState;
import android.util.Log;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.syrolia.pbkingliker.R;
import com.syrolia.pbkingliker.model.SongInfo;
import com.syrolia.pbkingliker.player.PlayerManager;
import com.syrolia.pbkingliker.util.AlbumArt;
import com.syrolia.pbkingliker.main.MainActivity;
import com.syrolia.pbkingliker.main.MusicService;

public class StandardWidget extends AppWidgetProvider
{
	private String logTag = "StandardWidget";
	/**
	 * Set to 1 by metadata broadcasts and 2 by state broadcasts; it stays 0 on an instance that
	 * onReceive has not set.
	 */
	private int updateMode;

	/**
	 * Holds the views, manager and component name so the push can wait for the bitmap; each push
	 * sends the whole views, so the text and icon set earlier go out with the image.
	 */
	class ArtworkTarget extends SimpleTarget<Bitmap>
	{
		final RemoteViews views;
		final AppWidgetManager manager;
		final ComponentName name;
		final Context context;

		ArtworkTarget(RemoteViews views, AppWidgetManager manager, ComponentName name, Context context)
		{
			this.views = views;
			this.manager = manager;
			this.name = name;
			this.context = context;
		}

		@Override
		public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition)
		{
			views.setImageViewBitmap(R.id.imgArt, bitmap);
			manager.updateAppWidget(name, views);
		}

		@Override
		public void onLoadFailed(Exception exception, Drawable drawable) {
			super.onLoadFailed(exception, drawable);
			// Fall back to the default artwork
			Glide.with(context).load(R.drawable.default_art)
					.asBitmap()
					.override(128, 128)
					.centerCrop()
					.into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
							views.setImageViewBitmap(R.id.imgArt, bitmap);
							manager.updateAppWidget(name, views);
						}
					});
		}
	}

	private void updateStateIcon(Context context, RemoteViews views)
	{
		Log.d(logTag, "update widget state");

		// While playing, the button offers pause
		if (PlayerManager.getInstance().getPlaybackState(context) == PlaybackState.STATE_PLAYING)
			views.setImageViewResource(R.id.imgPlayPause, R.drawable.ic_pause_black_48dp);
		else
			views.setImageViewResource(R.id.imgPlayPause, R.drawable.ic_play_arrow_black_48dp);
	}

	/**
	 * The views are new on every call, so with no current song the immediate push shows the
	 * layout's own text and image; with a song the push is left to ArtworkTarget.
	 */
	private void updateMetadata(Context context, RemoteViews views, AppWidgetManager manager, ComponentName name)
	{
		Log.d(logTag, "update widget metadata");
		SongInfo songInfo = PlayerManager.getInstance().getCurrentSong(context);

		if (songInfo == null)
		{
			manager.updateAppWidget(name, views);
		}
		else
		{
			views.setTextViewText(R.id.textTitle, songInfo.getTitle());
			views.setTextViewText(R.id.textArtist, songInfo.getArtist());

			// The 128x128 centre crop keeps the bitmap small, since it travels inside the
			// RemoteViews to the widget host.
			Glide.with(context)
				.load(AlbumArt.getAlbumArtUri(songInfo.getAlbumId()))
				.asBitmap()
				.override(128, 128)
				.centerCrop()
				.into(new ArtworkTarget(views, manager, name, context));
		}
	}

	/**
	 * The given name is the MusicService component, so setComponent keeps each intent aimed at
	 * that service; each button gets its own action and request code (12, 13, 11).
	 */
	private void bindControls(Context context, RemoteViews views, ComponentName name)
	{
		// Bind the controls now
		PendingIntent pendingControlIntent = PendingIntent.getService(context, 12, new Intent(context, MusicService.class)
				.setAction("com.syrolia.pbkingliker.ACTION_PREVIOUS")
				.setComponent(name), 0);
		views.setOnClickPendingIntent(R.id.imgPrevious, pendingControlIntent);

		pendingControlIntent = PendingIntent.getService(context, 13, new Intent(context, MusicService.class)
				.setAction("com.syrolia.pbkingliker.ACTION_PLAY_PAUSE")
				.setComponent(name), 0);
		views.setOnClickPendingIntent(R.id.imgPlayPause, pendingControlIntent);

		pendingControlIntent = PendingIntent.getService(context, 11, new Intent(context, MusicService.class)
				.setAction("com.syrolia.pbkingliker.ACTION_NEXT")
				.setComponent(name), 0);
		views.setOnClickPendingIntent(R.id.imgNext, pendingControlIntent);

		pendingControlIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
		views.setOnClickPendingIntent(R.id.imgArt, pendingControlIntent);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		String action = intent.getAction();

		if (action != null)
		{
			// These ids are passed to onUpdate but go unused there, since onUpdate pushes by
			// component name to every placed widget.
			ComponentName name = new ComponentName(context.getPackageName(), getClass().getName());
			int[] appWidgetIds = manager.getAppWidgetIds(name);

			if (action.equalsIgnoreCase("com.syrolia.pbkingliker.update.metadata"))
			{
				updateMode = 1;
				this.onUpdate(context, manager, appWidgetIds);
			}
			else if (action.equalsIgnoreCase("com.syrolia.pbkingliker.update.state"))
			{
				updateMode = 2;
				this.onUpdate(context, manager, appWidgetIds);
			}
		}
		else
			Log.d(logTag, "onReceive: no action");

		// Every intent still reaches the base class, so system widget updates also arrive at
		// onUpdate, with updateMode left at whatever this instance holds.
		super.onReceive(context, intent);
		Log.d(logTag, "onReceive");
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager ignoredAppWidgetManager, int[] ignoredAppWidgetIds)
	{
		super.onUpdate(context, ignoredAppWidgetManager, ignoredAppWidgetIds);
		Log.d(logTag, "onUpdate");

		// Pushing by component name updates every instance of this widget at once, which is why
		// the manager and ids parameters are not used.
		ComponentName name = new ComponentName(context, StandardWidget.class);
		ComponentName musicServiceName = new ComponentName(context, MusicService.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_standard);

		// Bound on every rebuild because each push replaces the whole layout, so the buttons would
		// lose their click intents if they were not bound again.
		bindControls(context, views, musicServiceName);

		// Every push carries icon, text and artwork.
		if (updateMode == 1)
		{
			updateStateIcon(context, views);
			updateMetadata(context, views, appWidgetManager, name);
		}
		else if (updateMode == 2)
		{
			updateStateIcon(context, views);
			updateMetadata(context, views, appWidgetManager, name);
		}
		else
		{
			updateStateIcon(context, views);
			updateMetadata(context, views, appWidgetManager, name);
		}
	}
}

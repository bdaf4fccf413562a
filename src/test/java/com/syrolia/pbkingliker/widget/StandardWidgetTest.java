/*
 * Robolectric test driving StandardWidget against a fake music library: a shadow content resolver
 * serves fixed song rows and PNG art files, and a shadow widget manager routes provider-wide
 * updates to the created widget. place installs the library and creates the widget, click and
 * press tap its buttons and run MusicService with the resulting intent, and assertShows polls the
 * rendered widget until text and play icon match, then checks the art. PlayerManager's singleton
 * state carries from step to step, so the order of presses matters.
 */
package com.syrolia.pbkingliker.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.syrolia.pbkingliker.R;
import com.syrolia.pbkingliker.main.*;
import com.syrolia.pbkingliker.player.PlayerManager;

import java.io.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { StandardWidgetTest.WidgetManager.class, StandardWidgetTest.Library.class })
public class StandardWidgetTest
{
	// The widget shows PLAY while paused and PAUSE while playing.
	private static final int PLAY = R.drawable.ic_play_arrow_black_48dp, PAUSE = R.drawable.ic_pause_black_48dp;
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));
	private int id;

	@Implements(AppWidgetManager.class)
	public static class WidgetManager extends ShadowAppWidgetManager
	{
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views)
		{
			// Forwards the provider-wide form to the id-based overload for every id bound to the
			// provider, so the created widget gets those views.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	// The library: album 1's art is red, 500 x 500; album 0 has none.
	@Implements(ContentResolver.class)
	public static class Library extends ShadowContentResolver
	{
		/**
		 * Rows in getCurrentSong's projection order: id, title, artist, album id.
		 */
		static Object[][] songs;

		@Implementation
		protected Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			// Selection and sort order are ignored, so rows come back as given and place must list
			// them already in title order.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Object[] song : songs)
				cursor.addRow(song);
			return cursor;
		}

		@Implementation
		protected InputStream openInputStream(Uri uri) throws FileNotFoundException
		{
			// Art URIs end in the album id, so album 1 reads album1.png, and album 0's missing
			// file throws FileNotFoundException.
			String art = "src/test/resources/album" + uri.getLastPathSegment() + ".png";
			return uri.getPath().contains("albumart") ? new FileInputStream(art) : super.openInputStream(uri);
		}
	}

	private void place(Object[]... songs)
	{
		Library.songs = songs;
		// Every source reports a 1 ms duration and no preparation delay, so MediaPlayer.create
		// succeeds for any song.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1, 0));
		// Each push is inflated anew, as after a launcher restart.
		manager.setAlwaysRecreateViewsDuringUpdate(true);
		id = manager.createWidget(StandardWidget.class, R.layout.widget_standard);
	}

	// Art is 128 x 128; default_art is grey-blue.
	private void assertShows(String song, boolean albumArt, int icon) throws InterruptedException
	{
		View widget = null;
		String shown = "";
		// Polls up to 300 times at 10 ms, about 3 s, idling the main looper each round, since the
		// widget redraws only after queued broadcasts run.
		for (int i = 0; i < 300 && !shown.equals(song + icon); i++, Thread.sleep(10))
		{
			shadowOf(Looper.getMainLooper()).idle();
			widget = manager.getViewFor(id);
			shown = widget.<TextView>findViewById(R.id.textTitle).getText() + " " + widget.<TextView>findViewById(R.id.textArtist).getText()
					+ shadowOf(widget.<ImageView>findViewById(R.id.imgPlayPause).getDrawable()).getCreatedFromResId();
		}
		assertEquals(song + icon, shown);
		Bitmap art = ((android.graphics.drawable.BitmapDrawable) widget.<ImageView>findViewById(R.id.imgArt).getDrawable()).getBitmap();
		// Width and redness are joined into one string so a failure shows both; a red component
		// above 128 at the corner pixel tells album 1's art from the default.
		assertEquals(128 + " " + albumArt, art.getWidth() + " " + (Color.red(art.getPixel(0, 0)) > 128));
	}

	private Intent click(int viewId)
	{
		manager.getViewFor(id).findViewById(viewId).performClick();
		// The tap fires the view's pending intent; for the playback buttons that starts a service,
		// whose intent is returned here.
		return shadowOf(app).getNextStartedService();
	}

	private void press(int viewId)
	{
		// Runs the tapped intent through a real MusicService, so the shared player changes and the
		// update broadcast follows.
		Robolectric.buildService(MusicService.class, click(viewId)).create().startCommand(0, 1);
	}

	@Test
	public void emptyLibraryStillBindsTheButtons()
	{
		place();
		assertEquals("com.syrolia.pbkingliker.ACTION_NEXT", click(R.id.imgNext).getAction());
	}

	@Test
	public void placingThenButtonsRedrawTheWidgetAndItsArtOpensMainActivity() throws InterruptedException
	{
		// Ant and Bee share album 1, which has art; Cat's album 0 has none.
		place(new Object[] { 1, "Ant", "Al", 1 }, new Object[] { 2, "Bee", "Bo", 1 }, new Object[] { 3, "Cat", "Cy", 0 });
		assertShows("Ant Al", true, PLAY);
		press(R.id.imgPlayPause);
		assertShows("Ant Al", true, PAUSE);
		// Previous from index 0 wraps to Cat, the last song, whose missing art leaves the default;
		// playback carries over to the new song, so the icon stays PAUSE.
		press(R.id.imgPrevious);
		assertShows("Cat Cy", false, PAUSE);
		press(R.id.imgNext);
		assertShows("Ant Al", true, PAUSE);
		// A direct skip sends no broadcast, so the test sends the metadata update itself.
		PlayerManager.getInstance().skip(app, 1);
		app.sendBroadcast(new Intent("com.syrolia.pbkingliker.update.metadata"));
		assertShows("Bee Bo", true, PAUSE);
		press(R.id.imgPlayPause);
		assertShows("Bee Bo", true, PLAY);

		click(R.id.imgArt);
		// Granted before launch so MainActivity queries the library instead of requesting
		// permission.
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
		// The art tap started MainActivity; built from that intent, it shows the song the player
		// is on.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("Bee\nBo", ((TextView) shadowOf(activity).getContentView()).getText().toString());
	}
}

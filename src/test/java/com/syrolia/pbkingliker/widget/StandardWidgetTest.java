package com.syrolia.pbkingliker.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.database.*;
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

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { StandardWidgetTest.WidgetManager.class, StandardWidgetTest.Library.class })
public class StandardWidgetTest
{
	private static final int PLAY = R.drawable.ic_play_arrow_black_48dpoo, PAUSE = R.drawable.ic_pause_black_48dpoo;
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));
	private int id;

	@Implements(AppWidgetManager.class)
	public static class WidgetManager extends ShadowAppWidgetManager
	{
		// Robolectric's shadow lacks this form.
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views)
		{
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	// The music library: album 1's art is 3 x 3, album 0 has none.
	@Implements(ContentResolver.class)
	public static class Library extends ShadowContentResolver
	{
		static Object[][] songs;

		@Implementation
		protected Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Object[] song : songs)
				cursor.addRow(song);
			return cursor;
		}

		@Implementation
		protected InputStream openInputStream(Uri uri) throws FileNotFoundException
		{
			String art = "src/test/resources/album" + uri.getLastPathSegment() + ".png";
			return uri.getPath().contains("albumart") ? new FileInputStream(art) : super.openInputStream(uri);
		}
	}

	private void place(Object[]... songs)
	{
		Library.songs = songs;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1, 0));
		id = manager.createWidget(StandardWidget.class, R.layout.widget_standard007);
	}

	private void assertShows(String song, int artSize, int icon) throws InterruptedException
	{
		View widget = manager.getViewFor(id);
		String shown = "";
		for (int i = 0; i < 300 && !song.equals(shown); i++, Thread.sleep(10))
		{
			shadowOf(Looper.getMainLooper()).idle();
			shown = ((TextView) widget.findViewById(R.id.textTitle)).getText() + " " + ((TextView) widget.findViewById(R.id.textArtist)).getText();
		}
		assertEquals(song, shown);
		assertEquals(artSize, ((ImageView) widget.findViewById(R.id.imgArt)).getDrawable().getIntrinsicWidth());
		assertEquals(icon, shadowOf(((ImageView) widget.findViewById(R.id.imgPlayPause)).getDrawable()).getCreatedFromResId());
	}

	private Intent click(int viewId)
	{
		manager.getViewFor(id).findViewById(viewId).performClick();
		return shadowOf(app).getNextStartedService();
	}

	private void press(int viewId)
	{
		Robolectric.buildService(MusicService.class, click(viewId)).create().startCommand(0, 1);
	}

	@Test
	public void emptyLibraryStillBindsTheButtons()
	{
		place();
		assertEquals("com.syrolia.pbkingliker.ACTION_NEXT", click(R.id.imgNext).getAction());
	}

	// Cat's art can't be read, so default_artoo (128 x 128) shows.
	@Test
	public void placingThenButtonsRedrawTheWidgetAndItsArtOpensMainActivity() throws InterruptedException
	{
		place(new Object[] { 1, "Ant", "Al", 1 }, new Object[] { 2, "Bee", "Bo", 1 }, new Object[] { 3, "Cat", "Cy", 0 });
		assertShows("Ant Al", 3, PLAY);
		press(R.id.imgPlayPause);
		assertShows("Ant Al", 3, PAUSE);
		press(R.id.imgPrevious);
		assertShows("Cat Cy", 128, PAUSE);
		press(R.id.imgNext);
		assertShows("Ant Al", 3, PAUSE);
		// update.state redraws the icon alone, update.metadata the rest
		PlayerManager.getInstance().skip(app, 1);
		press(R.id.imgPlayPause);
		assertShows("Ant Al", 3, PLAY);
		PlayerManager.getInstance().playPause(app);
		app.sendBroadcast(new Intent("com.syrolia.pbkingliker.update.metadata"));
		assertShows("Bee Bo", 3, PLAY);

		click(R.id.imgArt);
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("Bee\nBo", ((TextView) shadowOf(activity).getContentView()).getText().toString());
	}
}

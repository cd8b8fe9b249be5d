/*
 * Drives the album screens end to end under Robolectric, with Relay holding the cameras' SD-card
 * recordings and StandInServer holding Ann's account. setUp seeds camera 10001 with eight
 * recordings over two days, plus an account that also lists 10009, which Relay never gets. It then
 * starts the app and signs in. Each test opens the album through openAlbum and usually reaches the
 * first camera's tab through cameraTab. It clicks views as a user would, then checks the screens'
 * adapters against the recordings Relay keeps or the files left in the phone's video folder.
 * Answers from other threads are awaited with waitFor, which runs the main looper between polls.
 */
package com.prisavan.viewer.camera;

import static com.prisavan.viewer.camera.AppTestSupport.next;
import static com.prisavan.viewer.camera.AppTestSupport.toast;
import static com.prisavan.viewer.camera.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prisavan.viewer.camera.Record.AvsAlbumFragment;
import com.prisavan.viewer.camera.Record.AvsMoreVideoList;
import com.prisavan.viewer.camera.Record.jsonBean.AvsOneDayVideoBean;
import com.prisavan.viewer.camera.Record.jsonBean.AvsVideoBean;
import com.prisavan.viewer.camera.dao.MyRenderer;
import com.prisavan.viewer.camera.monitor.R;

import standin.Relay;
import standin.StandInServer;

/** The album: the phone's clips and photos, and the recordings on a camera's SD card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest {
	/**
	 * The main screen, built by startApp and signed in during setUp; openAlbum clicks into it.
	 */
	private ActivityController<MainActivity> main;
	/**
	 * Camera 10001 in Relay; tests read its recordings list to see which deletes and locks reached
	 * the camera.
	 */
	private Relay.Camera garage;
	/**
	 * The phone's folder the local album reads; tests write clips and photos into it before
	 * opening the album.
	 */
	private File videos;
	/**
	 * Ann's account in StandInServer; tests edit its cameras map and ts before opening the album
	 * again.
	 */
	private StandInServer.Account ann;

	@Before
	public void setUp() throws Exception {
		// Must come first: it resets Relay and StandInServer, which the lines below then seed.
		AppTestSupport.freshProcess();
		garage = Relay.addCamera(10001L, "admin", "secret1", "Garage");
		// Five unlocked loop clips on 20241003, 100000 to 100004; with the parking photo that day
		// holds six unlocked recordings, and 20241002 holds one unlocked loop and one locked touch
		// clip, eight in all.
		for (int i = 0; i < 5; i++) {
			garage.addRecording("20241003", "10000" + i, "loop", false);
		}
		garage.addRecording("20241003", "110000", "parking", false);
		garage.addRecording("20241002", "090000", "loop", false);
		garage.addRecording("20241002", "091000", "touch", true);
		ann = StandInServer.addAccount("ann@mail.example", "pw1", "Ann");
		ann.cameras.put("10001", new String[] { "admin", "secret1" });
		// 10009 is never added to Relay, so the album's second tab holds a camera that can't be
		// reached.
		ann.cameras.put("10009", new String[] { "admin", "gone" });
		videos = new File(Environment.getExternalStorageDirectory(), "prisavan_viewer/video");
		// mkdirs lets writeFile's FileOutputStream create files here, which fails when the parent
		// folder is missing.
		videos.mkdirs();
		main = AppTestSupport.startApp();
		AppTestSupport.signIn(main, "ann@mail.example", "pw1");
	}

	/** Me, My album: the album, once the cameras' tabs are named. */
	private MyAlbumActivity openAlbum() throws Exception {
		main.get().findViewById(R.id.my_album).performClick();
		// next consumes the intent MainActivity started and fails unless it names MyAlbumActivity.
		final MyAlbumActivity album = next(main.get(), MyAlbumActivity.class).get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// avsList is read by reflection; the tabs are usable only once both of Ann's
				// cameras are listed, Relay holds a session for 10001 and the first camera's
				// status has reached 1.
				List<?> cameras = ReflectionHelpers.getField(album, "avsList");
				return Relay.hasSession(10001L) && cameras.size() == 2 && ((com.galdaDor.AvsBean) cameras.get(0)).getStatus() == 1;
			}
		});
		return album;
	}

	/** The row of the list's item at the position, past the list's header rows. */
	private static View row(ListView list, int position) {
		// With a null convertView, getView builds a fresh row; adding getHeaderViewsCount maps a
		// data position to the adapter's, e.g. data position 0 with one header asks for 1.
		return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
	}

	private static List<String> names(ListAdapter adapter) {
		// The list may wrap its adapter to add header rows; the wrapped adapter's items are the
		// day beans.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<String> names = new ArrayList<String>();
		// Flattens day by day, so the names follow the days' order and then each day's videos'
		// order; a day with no videos adds nothing.
		for (int i = 0; i < adapter.getCount(); i++) {
			for (AvsVideoBean video : ((AvsOneDayVideoBean) adapter.getItem(i)).getVideoList()) {
				names.add(video.getFilename());
			}
		}
		return names;
	}

	private static void writeFile(File file, Bitmap picture) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		// A photo is written as JPEG at quality 90; with null the file gets only the eight fixed
		// bytes below, which is what the tests' clip files hold.
		if (picture != null) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} else {
			out.write(new byte[] { 0, 0, 0, 16, 'f', 't', 'y', 'p' });
		}
		out.close();
	}

	/** Opens the first camera's tab and waits for its unlocked recordings. */
	private AvsAlbumFragment cameraTab(MyAlbumActivity album) throws Exception {
		album.findViewById(R.id.avs_album_text1).performClick();
		// idle runs the click's fragment transaction so findFragmentByTag can see the tab, which
		// is tagged with the camera id.
		AppTestSupport.idle();
		final AvsAlbumFragment tab = (AvsAlbumFragment) album.getSupportFragmentManager().findFragmentByTag("10001");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getDataCount counts days, not recordings: setUp's seven unlocked recordings fall
				// on two days.
				return tab.getDataCount() == 2;
			}
		});
		return tab;
	}

	private static ListView list(AvsAlbumFragment tab) {
		// The PullToRefreshListView wraps the real ListView; rows and pulls go to the inner one.
		return ((PullToRefreshListView) tab.getView().findViewById(R.id.avs_album_listview)).getRefreshableView();
	}

	/**
	 * A day's row shows up to four recordings in these slots, indexed alike in THUMBNAILS and
	 * PLAY.
	 */
	private static final int[] THUMBNAILS = { R.id.album_4item_1_thumbnail, R.id.album_4item_2_thumbnail,
			R.id.album_4item_3_thumbnail, R.id.album_4item_4_thumbnail };
	private static final int[] PLAY = { R.id.album_4item_1_playicon, R.id.album_4item_2_playicon, R.id.album_4item_3_playicon,
			R.id.album_4item_4_playicon };

	/** The play button of the first clip a day's row shows. */
	private static View firstClip(View row) {
		for (int id : PLAY) {
			// Slots whose play icon isn't VISIBLE are skipped; a row with none throws
			// AssertionError.
			if (row.findViewById(id).getVisibility() == View.VISIBLE) {
				return row.findViewById(id);
			}
		}
		throw new AssertionError("no clip");
	}

	/**
	 * Accepts the latest dialog; fails with a ClassCastException if it isn't an AlertDialog.
	 */
	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the button's handler posted to the main looper before the caller checks the
		// results.
		AppTestSupport.idle();
	}

	/** Pulls the list up from its end, as a finger does to load the next page. */
	private static void pullUp(ListView list) {
		// Scrolls to the last row first, so the pull starts with the list at its end; idleFor(1)
		// lets that scroll lay out before the gesture.
		list.setSelection(list.getCount() - 1);
		AppTestSupport.idleFor(1);
		AppTestSupport.pull(list, true);
		AppTestSupport.idle();
	}

	/** Pulls the list down from its top, as a finger does to reload it. */
	private static void pullDown(ListView list) {
		AppTestSupport.pull(list, false);
		AppTestSupport.idle();
	}

	/** Nothing was opened from the screen, while the camera had time to answer. */
	private static void assertNothingOpened(Activity from) throws Exception {
		// About a second of real time, 50 rounds of 20 ms that each run the main looper, so a late
		// answer from Relay would already have started its activity.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			AppTestSupport.idle();
		}
		// getNextStartedActivity also consumes the intent; null means nothing was started at all.
		assertNull(shadowOf(from).getNextStartedActivity());
	}

	@Test
	public void thePhonesAlbumListsClipsAndPhotosByDayAndDeletesThem() throws Exception {
		// Five clips of 20241003 from camera 10001, then one photo that day and one clip on
		// 20241002: two days, seven files.
		for (int i = 0; i < 5; i++) {
			writeFile(new File(videos, "2024100308000" + i + "_10001.mp4"), null);
		}
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF3366CC);
		writeFile(new File(videos, "20241003090000.jpg"), photo);
		writeFile(new File(videos, "20241002070000_10001.mp4"), null);
		MyAlbumActivity album = openAlbum();
		ListView days = (ListView) album.findViewById(R.id.myalbum_pull_refresh_list);
		// One row per day, so the adapter counts days, not files.
		assertEquals(2, days.getAdapter().getCount());
		View today = row(days, 0);
		firstClip(today).performClick();
		Intent details = shadowOf(album).getNextStartedActivity();
		assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertTrue(details.getStringExtra("videoPath").endsWith("_10001.mp4"));

		today.findViewById(R.id.item_video_more_icon).performClick();
		LocalVideoListActivity more = next(album, LocalVideoListActivity.class).get();
		ListView clips = (ListView) more.findViewById(R.id.locallist_listview);
		// Today's more list holds every file of the day, the photo included: 5 clips plus 1 photo
		// is 6.
		assertEquals(6, clips.getAdapter().getCount());
		row(clips, 0).findViewById(R.id.videolist_cell_arrow).performClick();
		confirm();
		// Seven files less the deleted one leave six, yesterday's clip among them, so 6 - 1 = 5,
		// matching the five rows left.
		assertEquals(5, videos.listFiles().length - 1);
		assertEquals(5, clips.getAdapter().getCount());
		// Deleting all of today's rows after confirm leaves only 20241002's clip in the folder.
		more.findViewById(R.id.opt_linlayout).performClick();
		confirm();
		assertEquals(0, clips.getAdapter().getCount());
		assertEquals(1, videos.listFiles().length);
		// not_network is the view the emptied list shows.
		assertEquals(View.VISIBLE, more.findViewById(R.id.not_network).getVisibility());
	}

	@Test
	public void aCamerasTabListsItsRecordingsWithThumbnailsAndPlaysThem() throws Exception {
		MyAlbumActivity album = openAlbum();
		// Tab 2 is 10009, which Relay never has, so the click only toasts.
		album.findViewById(R.id.avs_album_text2).performClick();
		assertEquals(album.getString(R.string.avs_album_cid_offline), ShadowToast.getTextOfLatestToast());

		AvsAlbumFragment tab = cameraTab(album);
		final ListView days = list(tab);
		// Seven unlocked names over both days: eight recordings less the locked touch clip.
		assertEquals(8, names(days.getAdapter()).size() + 1);
		final ImageView thumbnail = (ImageView) row(days, 0).findViewById(R.id.album_4item_1_thumbnail);
		// Thumbnails load on other threads; the ImageView gets a BitmapDrawable only once the
		// picture has arrived.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return thumbnail.getDrawable() instanceof BitmapDrawable;
			}
		});

		// The locked list holds just 20241002's touch clip, whose name contains _touch_.
		tab.getView().findViewById(R.id.lock_layout).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return names(days.getAdapter()).size() == 1;
			}
		});
		assertTrue(names(days.getAdapter()).get(0).contains("_touch_"));
		tab.getView().findViewById(R.id.unlock_layout).performClick();
		// Asserted without waiting: switching back must show the seven unlocked names at once.
		assertEquals(7, names(days.getAdapter()).size());

		row(days, 0).findViewById(R.id.item_video_more_icon).performClick();
		final AvsMoreVideoList more = next(album, AvsMoreVideoList.class).get();
		final ListView moreList = (ListView) ((PullToRefreshListView) more.findViewById(R.id.avsvideo_pull_refresh_list)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until today's six recordings are loaded into the more list.
				return moreList.getAdapter().getCount() >= 6;
			}
		});
		// The day's first row is its parking photo, and the second its latest clip.
		final String photo = garage.recordings.get(5).name;
		// performItemClick takes adapter positions, so the header count is added; the first data
		// row sits at first.
		int first = moreList.getHeaderViewsCount();
		moreList.performItemClick(row(moreList, 0), first, first);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent view = shadowOf(more).peekNextStartedActivity();
				return view != null && Intent.ACTION_VIEW.equals(view.getAction());
			}
		});
		// The photo opens with ACTION_VIEW on a file whose path ends in its name;
		// recordings.get(4) is 100004, the day's latest loop clip, which opens by its filename
		// extra.
		assertTrue(shadowOf(more).getNextStartedActivity().getData().getPath().endsWith("/" + photo));
		moreList.performItemClick(row(moreList, 1), first + 1, first + 1);
		assertEquals(garage.recordings.get(4).name, shadowOf(more).getNextStartedActivity().getStringExtra("filename"));

		// The play button opens the player; its filename extra picks the Relay recording, and clip
		// stays null if none matches, which fails at the last assertion.
		firstClip(row(days, 0)).performClick();
		Intent play = shadowOf(album).getNextStartedActivity();
		Relay.Recording clip = null;
		for (Relay.Recording recording : garage.recordings) {
			if (recording.name.equals(play.getStringExtra("filename"))) {
				clip = recording;
			}
		}
		// setup takes the player through create and resume with the play intent.
		final PlayRtspVideoViewActivity player = Robolectric.buildActivity(PlayRtspVideoViewActivity.class, play).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				MyRenderer renderer = ReflectionHelpers.getField(player, "renderer");
				// yData is set once the player holds a decoded frame.
				return ReflectionHelpers.getField(renderer, "yData") != null;
			}
		});
		MyRenderer renderer = ReflectionHelpers.getField(player, "renderer");
		// The GL callbacks are driven by hand with a null GL, so the renderer draws the frame it
		// holds.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 480, 800);
		renderer.onDrawFrame(null);
		AppTestSupport.idle();
		assertEquals(View.GONE, player.findViewById(R.id.live_video_wait_icon).getVisibility());
		// & 0xff reads the signed byte as 0 to 255, so the frame's first Y value must equal the
		// recording's first picture byte.
		assertEquals(clip.picture[0], ((byte[]) ReflectionHelpers.getField(renderer, "yData"))[0] & 0xff);
	}

	@Test
	public void myAlbumOpensAgainAfterACameraLeftTheAccount() throws Exception {
		// A first visit loads both cameras and is closed before the account changes.
		openAlbum().finish();
		// Removes 10009 from the account and changes its ts before the album opens again.
		ann.cameras.remove("10009");
		ann.ts = "2";
		main.get().findViewById(R.id.my_album).performClick();
		final MyAlbumActivity album = next(main.get(), MyAlbumActivity.class).get();
		// The second visit must settle on one camera, not keep 10009: one pager page, and the
		// first tab named Garage.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return album.avsList.size() == 1;
			}
		});
		AppTestSupport.idle();
		assertEquals(1, ((android.support.v4.view.ViewPager) album.findViewById(R.id.my_album_pager)).getAdapter().getCount());
		assertEquals("Garage", ((TextView) album.findViewById(R.id.avs_album_text1)).getText().toString());
	}

	@Test
	public void aCameraWithoutRecordingsSaysSo() throws Exception {
		// Camera 10001 answers with no recordings at all.
		garage.recordings.clear();
		final MyAlbumActivity album = openAlbum();
		album.findViewById(R.id.avs_album_text1).performClick();
		waitFor(toast(album, R.string.no_more_data));
		assertEquals(0, ((AvsAlbumFragment) album.getSupportFragmentManager().findFragmentByTag("10001")).getDataCount());
	}

	@Test
	public void aParkingPhotoIsFetchedSavedAndOpened() throws Exception {
		AvsAlbumFragment tab = cameraTab(openAlbum());
		ListView days = list(tab);
		// Index 5 is the parking photo, added after the five loop clips.
		Relay.Recording parking = garage.recordings.get(5);
		View today = row(days, 0);
		// Finds the slot showing it by its tag, which is the recording's name.
		for (int slot : THUMBNAILS) {
			if (parking.name.equals(today.findViewById(slot).getTag())) {
				today.findViewById(slot).performClick();
			}
		}
		final Activity album = tab.getActivity();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent view = shadowOf(album).peekNextStartedActivity();
				return view != null && Intent.ACTION_VIEW.equals(view.getAction());
			}
		});
		assertEquals("image/*", shadowOf(album).getNextStartedActivity().getType());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "prisavan_viewer/png/" + parking.name).length() > 0);
	}

	@Test
	public void aLongPressLocksTheRecordingOnTheCameraAndOnScreenWithAnotherCamerasTabOpen() throws Exception {
		// A second reachable camera, 10002, with one recording on today's date.
		Relay.addCamera(10002L, "admin", "secret2", "Porch").addRecording("20241003", "120000", "loop", false);
		ann.cameras.put("10002", new String[] { "admin", "secret2" });
		ann.ts = "2";
		main.get().findViewById(R.id.my_album).performClick();
		final MyAlbumActivity album = next(main.get(), MyAlbumActivity.class).get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Three cameras, and the one at index 1 has reached status 1.
				return album.avsList.size() == 3 && album.avsList.get(1).getStatus() == 1;
			}
		});
		// The porch tab is opened and loaded before returning to the garage tab, so both tabs hold
		// their own lists when the long press happens.
		AvsAlbumFragment tab = cameraTab(album);
		album.findViewById(R.id.avs_album_text2).performClick();
		AppTestSupport.idle();
		final AvsAlbumFragment porch = (AvsAlbumFragment) album.getSupportFragmentManager().findFragmentByTag("10002");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return porch.getDataCount() == 1;
			}
		});
		album.findViewById(R.id.avs_album_text1).performClick();
		AppTestSupport.idle();
		final ListView days = list(tab);
		View today = row(days, 0);
		// Thumbnail tags carry .jpg names and the lists' names .mp4; the test swaps the suffix to
		// compare.
		final String name = (String) today.findViewById(R.id.album_4item_1_thumbnail).getTag();
		today.findViewById(R.id.album_4item_1_thumbnail).performLongClick();
		confirm();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A locked recording leaves the unlocked list.
				return !names(days.getAdapter()).contains(name.replace(".jpg", ".mp4"));
			}
		});
		assertEquals(tab.getString(R.string.warnning_lock_video_file_sucess), ShadowToast.getTextOfLatestToast());
		for (Relay.Recording recording : garage.recordings) {
			if (recording.name.replace(".mp4", ".jpg").equals(name)) {
				assertTrue(recording.locked);
			}
		}
	}

	@Test
	public void selectedRecordingsAndADaysRowsAreDeletedFromTheCameraAndTheScreens() throws Exception {
		MyAlbumActivity album = openAlbum();
		AvsAlbumFragment tab = cameraTab(album);
		final ListView days = list(tab);
		// Edit mode: delete_1 ticks a row's first slot, here 20241002's only unlocked clip.
		album.findViewById(R.id.opt_linlayout).performClick();
		row(days, 1).findViewById(R.id.album_4item_delete_1).performClick();
		album.findViewById(R.id.delete_Btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Relay keeps eight recordings less the one deleted.
				return garage.recordings.size() == 7;
			}
		});
		// The days list drops it too: seven unlocked names less one.
		assertEquals(6, names(days.getAdapter()).size());

		row(days, 0).findViewById(R.id.item_video_more_icon).performClick();
		AvsMoreVideoList more = next(album, AvsMoreVideoList.class).get();
		final ListView moreList = (ListView) ((PullToRefreshListView) more.findViewById(R.id.avsvideo_pull_refresh_list)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return moreList.getAdapter().getCount() >= 6;
			}
		});
		// The more list's first item, deleted through its row's arrow and confirm.
		AvsVideoBean first = (AvsVideoBean) moreList.getAdapter().getItem(moreList.getHeaderViewsCount());
		row(moreList, 0).findViewById(R.id.more_videolist_cell_arrow).performClick();
		confirm();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return garage.recordings.size() == 6;
			}
		});
		AppTestSupport.idle();
		// A deletion from the more list also reaches the days list: six names less one.
		assertFalse(names(days.getAdapter()).contains(first.getFilename()));
		assertEquals(5, names(days.getAdapter()).size());

		// Deleting the rest of today leaves only the locked touch clip, and both lists empty.
		more.findViewById(R.id.opt_linlayout).performClick();
		confirm();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return garage.recordings.size() == 1;
			}
		});
		AppTestSupport.idle();
		assertTrue(garage.recordings.get(0).locked);
		assertTrue(names(days.getAdapter()).isEmpty());
		assertEquals(View.VISIBLE, more.findViewById(R.id.no_video_list).getVisibility());
	}

	@Test
	public void thePhonesAlbumKeepsItsDaysWhenMadeAgainAndARecycledRowOpensItsOwnClip() throws Exception {
		for (int i = 0; i < 5; i++) {
			writeFile(new File(videos, "2024100308000" + i + "_10001.mp4"), null);
		}
		writeFile(new File(videos, "20241003090000.jpg"), Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		writeFile(new File(videos, "20241002070000_10001.mp4"), null);
		MyAlbumActivity album = openAlbum();
		ListView days = (ListView) album.findViewById(R.id.myalbum_pull_refresh_list);
		// Today's row, whose first slot shows the photo, bound to the day before as a scrolling list does.
		View recycled = days.getAdapter().getView(1, row(days, 0), days);
		recycled.findViewById(R.id.album_4item_1_thumbnail).performClick();
		// The recycled row's first slot must start nothing: the photo it showed before being
		// rebound must not open.
		assertNull(shadowOf(album).getNextStartedActivity());

		Fragment local = album.getSupportFragmentManager().findFragmentByTag("LocalAlbumFragment");
		// Detach and attach rebuild the fragment's view; executePendingTransactions applies each
		// step at once.
		album.getSupportFragmentManager().beginTransaction().detach(local).commit();
		album.getSupportFragmentManager().executePendingTransactions();
		album.getSupportFragmentManager().beginTransaction().attach(local).commit();
		album.getSupportFragmentManager().executePendingTransactions();
		final ListView again = (ListView) album.findViewById(R.id.myalbum_pull_refresh_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return again.getAdapter().getCount() > 0;
			}
		});
		// Still two days: rebuilding must not add the days a second time.
		assertEquals(2, again.getAdapter().getCount());

		row(again, 0).findViewById(R.id.item_video_more_icon).performClick();
		ActivityController<LocalVideoListActivity> more = next(album, LocalVideoListActivity.class);
		// recreate rebuilds the more list's activity, which must still read the same six files.
		more.recreate();
		ListView clips = (ListView) more.get().findViewById(R.id.locallist_listview);
		assertEquals(6, clips.getAdapter().getCount());
		more.get().findViewById(R.id.opt_linlayout).performClick();
		confirm();
		assertEquals(0, clips.getAdapter().getCount());
		// Only 20241002's clip remains.
		assertEquals(1, videos.listFiles().length);
	}

	@Test
	public void aTickThatAReloadClearedIsNotDeleted() throws Exception {
		MyAlbumActivity album = openAlbum();
		AvsAlbumFragment tab = cameraTab(album);
		final ListView days = list(tab);
		album.findViewById(R.id.opt_linlayout).performClick();
		row(days, 1).findViewById(R.id.album_4item_delete_1).performClick();
		// Keeps the ticked day's item object to tell when the reload has replaced it.
		final Object ticked = days.getAdapter().getItem(days.getHeaderViewsCount() + 1);
		pullDown(days);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The reload must put a new object at the same position; identity, not equality,
				// is compared.
				return days.getAdapter().getCount() > days.getHeaderViewsCount() + 1
						&& days.getAdapter().getItem(days.getHeaderViewsCount() + 1) != ticked;
			}
		});
		// The tick does not survive the reload.
		assertEquals(View.GONE, row(days, 1).findViewById(R.id.item_select_img_1).getVisibility());
		album.findViewById(R.id.delete_Btn).performClick();
		// About a second for any delete to reach Relay; all eight recordings must remain.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			AppTestSupport.idle();
		}
		assertEquals(8, garage.recordings.size());
	}

	@Test
	public void aDaysRowNamesEachClipsTypeAndARecycledRowOpensOnlyItsOwnClips() throws Exception {
		AvsAlbumFragment tab = cameraTab(openAlbum());
		ListView days = list(tab);
		View today = row(days, 0);
		// Today's first slot is the parking photo and its second a loop clip, each labeled by its
		// type.
		assertEquals(tab.getString(R.string.avs_album_video_type_text_parking), ((TextView) today.findViewById(R.id.item_type_text_1)).getText().toString());
		assertEquals(tab.getString(R.string.avs_album_video_type_text_loop), ((TextView) today.findViewById(R.id.item_type_text_2)).getText().toString());
		// Today's row, whose first slot shows the parking photo, bound to the day before's loop clip.
		View recycled = days.getAdapter().getView(days.getHeaderViewsCount() + 1, today, days);
		recycled.findViewById(R.id.album_4item_1_thumbnail).performClick();
		// If the click still acted on the parking photo, it would start an image view within the
		// wait.
		assertNothingOpened(tab.getActivity());
	}

	@Test
	public void aLockedRecordingJoinsItsDayInTheLockedList() throws Exception {
		// A second locked touch clip, on 20241003, so the locked list has two days.
		garage.addRecording("20241003", "120000", "touch", true);
		final AvsAlbumFragment tab = cameraTab(openAlbum());
		final ListView days = list(tab);
		tab.getView().findViewById(R.id.lock_layout).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tab.getDataCount() == 2;
			}
		});
		tab.getView().findViewById(R.id.unlock_layout).performClick();
		View yesterday = row(days, 1);
		// Yesterday's first slot holds its only unlocked clip, 090000.
		final String name = ((String) yesterday.findViewById(R.id.album_4item_1_thumbnail).getTag()).replace(".jpg", ".mp4");
		yesterday.findViewById(R.id.album_4item_1_thumbnail).performLongClick();
		confirm();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !names(days.getAdapter()).contains(name);
			}
		});
		tab.getView().findViewById(R.id.lock_layout).performClick();
		// That day already exists in the locked list, so the newly locked clip must join it: still
		// two days, now three names.
		assertEquals(2, tab.getDataCount());
		assertTrue(names(days.getAdapter()).contains(name));
		assertEquals(3, names(days.getAdapter()).size());
	}

	@Test
	public void theLockedTabOpensAtItsFirstPageAfterTheUnlockedListWasPaged() throws Exception {
		// Nine more days, 20240920 to 20240928, each with one loop clip: eleven unlocked days.
		for (int day = 20; day < 29; day++) {
			garage.addRecording("202409" + day, "080000", "loop", false);
		}
		final MyAlbumActivity album = openAlbum();
		album.findViewById(R.id.avs_album_text1).performClick();
		AppTestSupport.idle();
		final AvsAlbumFragment tab = (AvsAlbumFragment) album.getSupportFragmentManager().findFragmentByTag("10001");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The first page holds ten days.
				return tab.getDataCount() == 10;
			}
		});
		pullUp(list(tab));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The next page holds the one day left, and getDataCount then reports 1.
				return tab.getDataCount() == 1;
			}
		});
		tab.getView().findViewById(R.id.lock_layout).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Either the locked list has loaded its one day or the camera has answered that
				// there is no more data.
				return tab.getDataCount() == 1 || album.getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The first name must be the locked touch clip, so the locked tab started from its own
		// first page and not from the unlocked list's page.
		assertTrue(names(list(tab).getAdapter()).get(0).contains("_touch_"));
	}

	@Test
	public void theMoreListWorksAfterRecreationAndDeletesAfterAnEmptyPage() throws Exception {
		MyAlbumActivity album = openAlbum();
		final ListView days = list(cameraTab(album));
		row(days, 0).findViewById(R.id.item_video_more_icon).performClick();
		ActivityController<AvsMoreVideoList> more = next(album, AvsMoreVideoList.class);
		// Rebuilds the more list's activity before its rows load.
		more.recreate();
		final ListView moreList = (ListView) ((PullToRefreshListView) more.get().findViewById(R.id.avsvideo_pull_refresh_list)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return moreList.getAdapter().getCount() >= 6;
			}
		});
		pullUp(moreList);
		// Today's six recordings fit one page, so pulling for more toasts no_more_data.
		waitFor(toast(more.get(), R.string.no_more_data));
		AvsVideoBean first = (AvsVideoBean) moreList.getAdapter().getItem(moreList.getHeaderViewsCount());
		row(moreList, 0).findViewById(R.id.more_videolist_cell_arrow).performClick();
		confirm();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return garage.recordings.size() == 7;
			}
		});
		AppTestSupport.idle();
		// Six rows less the deleted one.
		assertEquals(5, moreList.getAdapter().getCount() - moreList.getHeaderViewsCount());
		assertFalse(names(days.getAdapter()).contains(first.getFilename()));
	}
}

/*
 * Exercises the community features: a clip from My album is uploaded into the s3 folder and posted
 * to StandInServer, the Find feed's web views send links to the right screens and answer calls
 * through the page's "find" JavaScript bridge, comments go through a dialog, and a post's video is
 * downloaded, resumed, restarted or discarded through the download content provider. setUp points
 * the s3.standin.root system property at a folder on external storage and clears FileDownLoad's
 * static instance so each test gets a new downloader. Bridge calls are made by reflection on the
 * registered interface object, either on the test thread or on a separate thread without a looper.
 * Web-view client callbacks are called directly through the view's shadow.
 */
package com.prisavan.viewer.camera;

import static com.prisavan.viewer.camera.AppTestSupport.next;
import static com.prisavan.viewer.camera.AppTestSupport.toast;
import static com.prisavan.viewer.camera.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.download.DBOpenHelper;
import com.download.FileDownLoad;
import com.download.MonitorClientDownloadContentProvider;
import com.prisavan.viewer.camera.db.VideoInfoDBManager;
import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.CommUtil;
import com.prisavan.viewer.camera.utils.Constants;
import com.prisavan.viewer.camera.utils.SHAEncrypt;

import standin.StandInServer;

/** The community: sharing a clip, the Find feed and its pages, comments, and saving a post's video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityTest {
	/**
	 * The host activity, started in setUp after the account exists.
	 */
	private ActivityController<MainActivity> main;
	/**
	 * Root of the file storage; uploads land under it as region/bucket/key, e.g.
	 * cn-north-1/example-bucket/share_pic/ and the clip's name.
	 */
	private File s3;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshProcess();
		// FileDownLoad keeps its instance in the static field filedownload; clearing it keeps one
		// test's downloader from reaching the next.
		ReflectionHelpers.setStaticField(FileDownLoad.class, "filedownload", null);
		s3 = new File(Environment.getExternalStorageDirectory(), "s3");
		// Set before the app starts, so every upload and download in the test uses this folder.
		System.setProperty("s3.standin.root", s3.getPath());
		StandInServer.addAccount("ann@mail.example", "pw1", "Ann");
		main = AppTestSupport.startApp();
	}

	/** The uid the app sends the find server: the signed-in user's id, hex-encoded. */
	private String hexUid() {
		// Reads uid from the app's shared preferences, decrypts it with CommUtil.blowfishDecrypt
		// and hex-encodes the bytes with SHAEncrypt.bin2hex.
		return SHAEncrypt.bin2hex(CommUtil.blowfishDecrypt(main.get().getSharedPreferences("", 0).getString("uid", "")));
	}

	private static ShadowWebView page(View webView) {
		// AppTestSupport.webkit gives the WebView behind the view so its shadow can be read.
		return shadowOf(AppTestSupport.webkit(webView));
	}

	/** Calls the page's bridge "find" as the page's script does. */
	private static void callPage(View webView, String method, Object... args) throws Exception {
		invokeBridge(webView, method, args);
		AppTestSupport.idle();
	}

	private static void invokeBridge(View webView, String method, Object... args) throws Exception {
		// Takes the object registered under "find" and calls every public method of that name with
		// the given arguments, reaching the same Java methods the page's script would.
		Object find = page(webView).getJavascriptInterface("find");
		for (Method m : find.getClass().getMethods()) {
			if (m.getName().equals(method)) {
				m.invoke(find, args);
			}
		}
	}

	/** The web view tells its client of a link the user followed, as the view does. */
	private static void followLink(View webView, String url) {
		// Calls the client's shouldOverrideUrlLoading, the hook WebView runs when a link is
		// followed.
		page(webView).getWebViewClient().shouldOverrideUrlLoading(AppTestSupport.webkit(webView), url);
	}

	/** The text of the latest ACTION_SEND the app handed to Android's chooser. */
	private static String sharedText(Activity from) {
		// Sharing goes through a chooser; the real ACTION_SEND is its EXTRA_INTENT, whose
		// EXTRA_TEXT holds the link.
		Intent chooser = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	/** Me, My album, a clip: the clip's own screen. */
	private VideoDetailsActivity openClip(String name) throws Exception {
		// Clips are read from prisavan_viewer/video on external storage.
		File videos = new File(Environment.getExternalStorageDirectory(), "prisavan_viewer/video");
		videos.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(videos, name));
		// Only the start of an MP4 header: a 16-byte box length, then "ftyp" and "isom".
		out.write(new byte[] { 0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm' });
		out.close();
		Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
		frame.eraseColor(0xFF336699);
		// The shadow retriever returns this 32x24 bitmap for the file at time 1, giving the album
		// a thumbnail.
		ShadowMediaMetadataRetriever.addFrame(new File(videos, name).getPath(), 1, frame);
		// The Me tab, then My album.
		main.get().findViewById(R.id.user_layout).performClick();
		AppTestSupport.idle();
		main.get().findViewById(R.id.my_album).performClick();
		MyAlbumActivity album = next(main.get(), MyAlbumActivity.class).get();
		ListView days = (ListView) album.findViewById(R.id.myalbum_pull_refresh_list);
		// The first day's row is built from the adapter; its first item's play icon opens the
		// clip.
		days.getAdapter().getView(0, null, days).findViewById(R.id.album_4item_1_playicon).performClick();
		return next(album, VideoDetailsActivity.class).get();
	}

	@Test
	public void aClipIsStoredPostedAndItsLinkShared() throws Exception {
		AppTestSupport.signIn(main, "ann@mail.example", "pw1");
		String name = "20241003080000_10001.mp4";
		// Records the clip with a location so the post can carry it.
		new VideoInfoDBManager(main.get()).newVideoSnapped(name, "Harbour Road");
		VideoDetailsActivity details = openClip(name);
		details.findViewById(R.id.share_btn).performClick();
		final ShareVideoActivity share = next(details, ShareVideoActivity.class).get();
		// Picks a category and a share target, then one-key share.
		share.findViewById(R.id.accident_break).performClick();
		share.findViewById(R.id.share_tencent).performClick();
		share.findViewById(R.id.onkey_share).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return share.findViewById(R.id.easy_share_success_item).getVisibility() == View.VISIBLE;
			}
		});
		// The upload lands under region, bucket and share_pic inside the s3 folder.
		File bucket = new File(s3, "cn-north-1/example-bucket/share_pic");
		assertTrue(new File(bucket, name).isFile());
		// A thumbnail jpg with the clip's base name is uploaded too.
		assertTrue(new File(bucket, "20241003080000_10001.jpg").length() > 0);
		// The first post gets the id "1".
		StandInServer.Post post = StandInServer.posts.get("1");
		// The category picked above is posted as alarm_type "03".
		assertEquals("03", post.info.getString("alarm_type"));
		assertEquals("Harbour Road", post.info.getString("location"));
		assertEquals(hexUid(), post.info.getString("uid"));
		assertEquals(name, post.info.getJSONObject("alarm_info").getString("video_url"));

		share.findViewById(R.id.share_success_iv).performClick();
		// Tapping the success item shares the post's details link and closes the screen.
		assertTrue(sharedText(share).endsWith(Constants.findServerIP + "/find/details.html?alarmId=1"));
		assertTrue(share.isFinishing());
	}

	@Test
	public void signedOutSharingLeadsToSignIn() throws Exception {
		VideoDetailsActivity details = openClip("20241003080000_10001.mp4");
		details.findViewById(R.id.share_btn).performClick();
		AppTestSupport.idle();
		// Signed out, the share button only toasts and opens the sign-in screen.
		assertEquals(details.getString(R.string.please_login_tip), ShadowToast.getTextOfLatestToast());
		next(details, UserAccountLoginActivity.class);
	}

	@Test
	public void aFailedShareClosesItsDialogAndSaysSo() throws Exception {
		AppTestSupport.signIn(main, "ann@mail.example", "pw1");
		String name = "20241003080000_10001.mp4";
		VideoDetailsActivity details = openClip(name);
		details.findViewById(R.id.share_btn).performClick();
		final ShareVideoActivity share = next(details, ShareVideoActivity.class).get();
		// The storage can't be reached: where its folder should be lies a file.
		Files.write(s3.toPath(), new byte[0]);
		// The share must fail, close its progress dialog and toast the failure.
		share.findViewById(R.id.onkey_share).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertEquals(share.getString(R.string.share_video_response_failure), ShadowToast.getTextOfLatestToast());

		// The storage takes the clip, but the find server can't be reached.
		s3.delete();
		// The find server address now points where nothing listens, so posting fails after the
		// upload succeeds.
		Constants.findServerIP = "http://127.0.0.1:1";
		// Counted first so the check below proves exactly one new toast.
		int toasts = ShadowToast.shownToastCount();
		share.findViewById(R.id.onkey_share).performClick();
		// The progress dialog is shown as soon as the button is clicked.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		// The upload went through even though the post failed.
		assertTrue(new File(s3, "cn-north-1/example-bucket/share_pic/" + name).isFile());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(share.getString(R.string.share_video_response_failure), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theFeedOpensItsPagesAndAnswersThePage() throws Exception {
		AppTestSupport.signIn(main, "ann@mail.example", "pw1");
		main.pause().resume(); // back from the sign-in screen
		main.get().findViewById(R.id.find_layout).performClick();
		AppTestSupport.idle();
		// The feed's web view sits inside the findFragment fragment.
		View feed = main.get().getSupportFragmentManager().findFragmentByTag("findFragment").getView().findViewById(R.id.webview);
		// The feed loads index.html with the hex uid as its query.
		assertEquals(Constants.findServerIP + "/find/index.html?uid=" + hexUid(), page(feed).getLastLoadedUrl());

		// A category link opens FindDetailActivity instead of loading in the feed.
		followLink(feed, Constants.findServerIP + "/find/category.html?type=03");
		FindDetailActivity category = next(main.get(), FindDetailActivity.class).get();
		// A details link from a category opens FindActivity with the link in its "url" extra.
		followLink(category.findViewById(R.id.webview), Constants.findServerIP + "/find/details.html?alarmId=7");
		assertEquals(Constants.findServerIP + "/find/details.html?alarmId=7",
				next(category, FindActivity.class).get().getIntent().getStringExtra("url"));
		// The "#more" link is not opened; the feed runs setLogin with the hex uid instead.
		followLink(feed, Constants.findServerIP + "/find/index.html#more");
		assertEquals("javascript:setLogin('" + hexUid() + "')", page(feed).getLastLoadedUrl());

		// The page's share call hands the link to Android's chooser.
		callPage(feed, "share", Constants.findServerIP + "/find/details.html?alarmId=7");
		assertTrue(sharedText(main.get()).endsWith("/find/details.html?alarmId=7"));
		callPage(feed, "alert", "fail");
		assertEquals(main.get().getString(R.string.find_operate_fail), ShadowToast.getTextOfLatestToast());
		// nologin sends the user to the sign-in screen.
		callPage(feed, "nologin");
		next(main.get(), UserAccountLoginActivity.class);
	}

	/** A post on the find server, and its page open in FindActivity. */
	private FindActivity openPost() throws Exception {
		// Post "1" with alarm type "04"; FindActivity is built with that post's details link in
		// "url".
		StandInServer.posts.put("1", new StandInServer.Post("1", new JSONObject().put("alarm_type", "04")));
		Intent intent = new Intent(main.get(), FindActivity.class).putExtra("url", Constants.findServerIP + "/find/details.html?alarmId=1");
		return Robolectric.buildActivity(FindActivity.class, intent).setup().get();
	}

	private static void submitComment(FindActivity post, String text) throws Exception {
		View webView = post.findViewById(R.id.webview);
		// The page's comment call for post 1 opens the comment dialog, whose root view is reached
		// from its text field.
		callPage(webView, "comment", "1");
		View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.comment_et).getRootView();
		((EditText) dialog.findViewById(R.id.comment_et)).setText(text);
		dialog.findViewById(R.id.submit_btn).performClick();
	}

	@Test
	public void aCommentIsStoredAndThePageReloaded() throws Exception {
		AppTestSupport.signIn(main, "ann@mail.example", "pw1");
		final FindActivity post = openPost();
		submitComment(post, "Nice road");
		waitFor(toast(post, R.string.comment_response_success));
		assertEquals("Nice road", StandInServer.posts.get("1").comments.get(0).getString("comment"));
		assertEquals("Ann", StandInServer.posts.get("1").comments.get(0).getString("nickname"));
		// After a stored comment the page gets setLogin with the hex uid again.
		assertEquals("javascript:setLogin('" + hexUid() + "')", page(post.findViewById(R.id.webview)).getLastLoadedUrl());

		// An empty comment sends nothing; after a short real-time wait for any background work,
		// the count stays at one and the dialog is closed.
		submitComment(post, "");
		Thread.sleep(300);
		AppTestSupport.idle();
		assertEquals(1, StandInServer.posts.get("1").comments.size());
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	/** Calls the page's bridge "find" as the page's script does, on the web view's bridge thread, which has no looper. */
	private static void callPageFromBridgeThread(View webView, final String method, final Object... args) throws Exception {
		// The thread can't throw to the caller, so any exception is kept here and rethrown after
		// join.
		final Exception[] failed = new Exception[1];
		Thread bridge = new Thread() {
			public void run() {
				try {
					invokeBridge(webView, method, args);
				} catch (Exception e) {
					failed[0] = e;
				}
			}
		};
		bridge.start();
		// join makes the call finish before the main looper is idled, so the work it posted runs
		// then.
		bridge.join();
		if (failed[0] != null) {
			throw failed[0];
		}
		AppTestSupport.idle();
	}

	@Test
	public void thePagesCallsFromTheBridgeThreadAndTheFeedsPicturesAfterLeaving() throws Exception {
		FindActivity post = openPost();
		View webView = post.findViewById(R.id.webview);
		// A bridge call from a thread without a looper must still show the comment dialog.
		callPageFromBridgeThread(webView, "comment", "1");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.comment_et) != null);
		callPageFromBridgeThread(webView, "alert", "success");
		assertEquals(post.getString(R.string.find_operate_success), ShadowToast.getTextOfLatestToast());
		callPageFromBridgeThread(webView, "nologin");
		assertEquals(post.getString(R.string.find_need_login), ShadowToast.getTextOfLatestToast());
		next(post, UserAccountLoginActivity.class);

		main.get().findViewById(R.id.find_layout).performClick();
		AppTestSupport.idle();
		View feed = main.get().getSupportFragmentManager().findFragmentByTag("findFragment").getView().findViewById(R.id.webview);
		callPageFromBridgeThread(feed, "alert", "fail");
		assertEquals(main.get().getString(R.string.find_operate_fail), ShadowToast.getTextOfLatestToast());
		followLink(feed, Constants.findServerIP + "/find/category.html?type=03");
		FindDetailActivity category = next(main.get(), FindDetailActivity.class).get();
		ShadowToast.reset();
		callPageFromBridgeThread(category.findViewById(R.id.webview), "alert", "success");
		assertEquals(category.getString(R.string.find_operate_success), ShadowToast.getTextOfLatestToast());

		// The user leaves while the feed still loads its bundled pictures.
		main.pause().stop().destroy();
		WebView view = AppTestSupport.webkit(feed);
		// Even after the activity is destroyed, a bundled image request must be answered with PNG
		// data; read() of at least zero shows a byte is there.
		WebResourceResponse picture = page(feed).getWebViewClient().shouldInterceptRequest(view, Constants.findServerIP + "/find/img/find_new_bg1.png");
		assertEquals("image/png", picture.getMimeType());
		assertTrue(picture.getData().read() >= 0);
	}

	/** The post's video on the file host, and the page's getInfo naming it. */
	private byte[] shareVideo(FindActivity post) throws Exception {
		// 300000 bytes whose value depends on position, i*31 + i/977; e.g. i = 1000 gives 31001,
		// stored as 25, so bytes saved at a wrong offset fail the array comparison.
		byte[] video = new byte[300000];
		for (int i = 0; i < video.length; i++) {
			video[i] = (byte) (i * 31 + i / 977);
		}
		// The file host serves share_pic links from this folder.
		File file = new File(s3, "cn-north-1/example-bucket/share_pic/clip.mp4");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), video);
		View webView = post.findViewById(R.id.webview);
		// The last getInfo argument is the video link the save menu downloads.
		callPage(webView, "getInfo", "u", "1", "0", "0", Constants.findServerIP + "/share_pic/clip.mp4");
		// onPageFinished is called directly, as the web view would once the page had loaded.
		page(webView).getWebViewClient().onPageFinished(AppTestSupport.webkit(webView), Constants.findServerIP + "/find/details.html?alarmId=1");
		return video;
	}

	/** The page's menu, save: the video is downloaded to the app's download folder. */
	private void save(FindActivity post) {
		post.findViewById(R.id.opt_linlayout).performClick();
		// The menu is the activity's private mPopupWindow, read by reflection.
		View menu = ReflectionHelpers.<android.widget.PopupWindow>getField(post, "mPopupWindow").getContentView();
		menu.findViewById(R.id.save_btn).performClick();
	}

	@Test
	public void aPostsVideoIsDownloadedAndAnInterruptedDownloadResumes() throws Exception {
		final FindActivity post = openPost();
		byte[] video = shareVideo(post);
		save(post);
		final File saved = new File(Environment.getExternalStorageDirectory(), "prisavanDownLoad/clip.mp4");
		// Progress shows while downloading and is hidden once it ends.
		assertEquals(View.VISIBLE, post.findViewById(R.id.progress_layout).getVisibility());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return post.findViewById(R.id.progress_layout).getVisibility() == View.GONE;
			}
		});
		assertArrayEquals(video, Files.readAllBytes(saved.toPath()));
		// The toast names the download folder.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("prisavanDownLoad"));

		// A download stopped halfway: its progress row and the part already on the phone.
		saved.delete();
		// A paused row with done = 120000 and the first 120000 bytes on disk make a download
		// stopped partway.
		Files.write(saved.toPath(), Arrays.copyOf(video, 120000));
		ContentValues row = new ContentValues();
		row.put("path", Constants.findServerIP + "/share_pic/clip.mp4");
		row.put("max", (long) video.length);
		row.put("done", 120000L);
		row.put("status", DBOpenHelper.pauseStatus);
		row.put("savepath", saved.getPath());
		RuntimeEnvironment.getApplication().getContentResolver().insert(MonitorClientDownloadContentProvider.CONTENT_URI, row);
		// Cleared so only the resumed request is recorded.
		StandInServer.ranges.clear();
		save(post);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return post.findViewById(R.id.progress_layout).getVisibility() == View.GONE;
			}
		});
		// Resuming asks once for bytes=120000-299999, from done to length minus one.
		assertEquals(Arrays.asList("clip.mp4 bytes=120000-" + (video.length - 1)), StandInServer.ranges);
		assertArrayEquals(video, Files.readAllBytes(saved.toPath()));
	}

	/** The download's progress is gone: it has ended, one way or the other. */
	private static Callable<Boolean> downloadEnded(final FindActivity post) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return post.findViewById(R.id.progress_layout).getVisibility() == View.GONE;
			}
		};
	}

	/** A download stopped before it was tidied up: its progress row as the download library keeps it. */
	private static void stoppedDownload(File saved, long length, long done) {
		ContentValues row = new ContentValues();
		row.put("path", Constants.findServerIP + "/share_pic/clip.mp4");
		row.put("max", length);
		row.put("done", done);
		row.put("status", DBOpenHelper.pauseStatus);
		row.put("savepath", saved.getPath());
		RuntimeEnvironment.getApplication().getContentResolver().insert(MonitorClientDownloadContentProvider.CONTENT_URI, row);
	}

	@Test
	public void aBrokenOffOrRestartedDownloadStillSavesTheWholeVideo() throws Exception {
		final FindActivity post = openPost();
		byte[] video = shareVideo(post);
		File saved = new File(Environment.getExternalStorageDirectory(), "prisavanDownLoad/clip.mp4");
		// The line drops partway: the download fails, and saving again fetches the rest.
		StandInServer.breaksAfter = 100000;
		save(post);
		waitFor(downloadEnded(post));
		assertEquals(post.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast());
		StandInServer.breaksAfter = -1;
		StandInServer.ranges.clear();
		save(post);
		waitFor(downloadEnded(post));
		// A single request, and not from byte 0: the second save resumed.
		assertEquals(1, StandInServer.ranges.size());
		assertTrue(!StandInServer.ranges.get(0).startsWith("clip.mp4 bytes=0-"));
		assertArrayEquals(video, Files.readAllBytes(saved.toPath()));

		// A stopped download whose part was removed from the phone starts again from the beginning.
		saved.delete();
		// The row says 120000 bytes are done but the file is gone, so the download must start over
		// and still match.
		stoppedDownload(saved, video.length, 120000);
		save(post);
		waitFor(downloadEnded(post));
		assertArrayEquals(video, Files.readAllBytes(saved.toPath()));

		// A host that ignores byte ranges sends the whole video again, which is saved from its start.
		Files.write(saved.toPath(), Arrays.copyOf(video, 120000));
		stoppedDownload(saved, video.length, 120000);
		// Without ranges the host resends all 300000 bytes; appending them to the 120000 already
		// on disk would give 420000, so the file must be written from its start.
		StandInServer.servesRanges = false;
		save(post);
		waitFor(downloadEnded(post));
		assertArrayEquals(video, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void withNoCardAFinishedTemporaryDownloadLeavesNoFile() throws Exception {
		final FindActivity post = openPost();
		byte[] video = shareVideo(post);
		// With no card to save to, the library keeps the video in a temporary file of its own, gone
		// once the download is done; this one had finished, its row and file left behind.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// The library's temporary path, prisavan/clip.
		File temp = new File(Environment.getExternalStorageDirectory(), "prisavan/clip");
		temp.getParentFile().mkdirs();
		Files.write(temp.toPath(), video);
		// done equals the length, so the row records a finished download.
		stoppedDownload(temp, video.length, video.length);
		save(post);
		waitFor(downloadEnded(post));
		// Both the temporary file and its row are gone.
		assertTrue(!temp.exists());
		String[] path = { Constants.findServerIP + "/share_pic/clip.mp4" };
		Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(MonitorClientDownloadContentProvider.CONTENT_URI, null, "path=?", path, null);
		assertEquals(0, rows.getCount());
		rows.close();
	}

	@Test
	public void aDownloadRowsOwnUriReachesThatRowAlone() throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues row = new ContentValues();
		row.put("path", "http://files.example/clip.mp4");
		row.put("status", DBOpenHelper.pauseStatus);
		// insert returns the new row's own uri.
		Uri clip = resolver.insert(MonitorClientDownloadContentProvider.CONTENT_URI, row);
		row.put("path", "http://files.example/road.mp4");
		row.put("status", DBOpenHelper.startStatus);
		resolver.insert(MonitorClientDownloadContentProvider.CONTENT_URI, row);
		String either = "status=? or status=?";
		String[] startedOrPaused = { String.valueOf(DBOpenHelper.startStatus), String.valueOf(DBOpenHelper.pauseStatus) };

		// road also matches the status filter, but the row uri limits the query to clip.
		Cursor found = resolver.query(clip, null, either, startedOrPaused, null);
		assertEquals(1, found.getCount());
		found.close();
		ContentValues finished = new ContentValues();
		finished.put("status", DBOpenHelper.finshStatus);
		// The update through the row uri touches one row.
		assertEquals(1, resolver.update(clip, finished, either, startedOrPaused));
		String[] startedOrFinished = { String.valueOf(DBOpenHelper.startStatus), String.valueOf(DBOpenHelper.finshStatus) };
		// clip is now finished and road is started, so both match this filter, yet the row uri
		// deletes only clip.
		assertEquals(1, resolver.delete(clip, either, startedOrFinished));

		String[] road = { "http://files.example/road.mp4" };
		Cursor left = resolver.query(MonitorClientDownloadContentProvider.CONTENT_URI, null, "path=?", road, null);
		assertEquals(1, left.getCount());
		left.moveToFirst();
		// road is untouched and still at startStatus.
		assertEquals(DBOpenHelper.startStatus, left.getInt(left.getColumnIndex("status")));
		left.close();
		// Removes road so no row is left behind.
		resolver.delete(MonitorClientDownloadContentProvider.CONTENT_URI, "path=?", road);
	}
}

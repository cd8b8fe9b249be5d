/*
 * Drives the app's live camera screen end to end under Robolectric, against Relay's camera 10001
 * and a StandInServer account that owns it. setUp signs in, opens the Cameras tab and waits until
 * Relay holds a session for the camera and its list row exists. watch() then taps that row, runs
 * the login screen and returns the CameraListActivityGroup, whose current embedded activity is the
 * CameraActivity. drawFrame() must run before any check on the picture, because the test thread
 * itself calls the renderer's GL callbacks. Each test then acts through buttons, touches or
 * lifecycle calls and checks what Relay recorded, the files written and the views shown.
 */
package com.prisavan.viewer.camera;

import static com.prisavan.viewer.camera.AppTestSupport.next;
import static com.prisavan.viewer.camera.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prisavan.viewer.camera.dao.MyRenderer;
import com.prisavan.viewer.camera.db.VideoInfoDBManager;
import com.prisavan.viewer.camera.monitor.R;

import standin.Relay;
import standin.StandInServer;

/** The live view's jobs, against the camera stand-in's stream. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { ShadowSdkSandboxActivityAuthority.class, ShadowActivityInGroup.class, ShadowSpeaker.class })
public class LiveViewTest {
	// Controller of the signed-in main screen; every test starts from it, and its context resolves
	// the expected strings.
	private ActivityController<MainActivity> main;
	// Relay's record for camera 10001; tests read frames, pan, tilt, heard samples and lastFrame
	// from it.
	private Relay.Camera garage;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshProcess();
		garage = Relay.addCamera(10001L, "admin", "secret1", "Garage");
		// The account's camera entry carries the same user and password Relay was given, so the
		// app can log in to the camera.
		StandInServer.addAccount("ann@mail.example", "pw1", "Ann").cameras.put("10001", new String[] { "admin", "secret1" });
		main = AppTestSupport.startApp();
		AppTestSupport.signIn(main, "ann@mail.example", "pw1");
		main.get().findViewById(R.id.cidList_layout).performClick();
		// Waits for both the session and the laid-out row; watch() needs the row view, and
		// getPositionForView fails without it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Relay.hasSession(10001L) && row() != null;
			}
		});
	}

	@After
	public void tearDown() {
		// Clears the microphone source that the sound test installs, so later tests don't read its
		// sine samples.
		ShadowAudioRecord.clearSource();
	}

	// Lays the whole window out at a fixed 480x1600 so the list builds its child views, then finds
	// the camera's name by its tag. The name's grandparent is the list item view that
	// getPositionForView and performItemClick need; the method returns null while that row is not
	// built yet.
	private View row() {
		View decor = main.get().getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 1600);
		View name = main.get().findViewById(R.id.athome_server_list_view).findViewWithTag("name10001");
		return name == null ? null : (View) name.getParent().getParent();
	}

	/** Taps the camera's row: the login wait, then the live view with the camera showing. */
	private ActivityController<CameraListActivityGroup> watch() throws Exception {
		ListView list = ((PullToRefreshListView) main.get().findViewById(R.id.athome_server_list_view)).getRefreshableView();
		View row = row();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, position);
		// The row tap starts CameraLoginActivity; the intent it started is built into a controller
		// so the test drives that screen itself.
		ActivityController<CameraLoginActivity> login = Robolectric.buildActivity(CameraLoginActivity.class,
				shadowOf(main.get()).getNextStartedActivity());
		// The shadow ActivityManager reports CameraLoginActivity as the top task before setup, so
		// any code that checks running tasks sees the login screen in front.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(main.get(), CameraLoginActivity.class);
		shadowOf((ActivityManager) main.get().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		login.setup();
		AppTestSupport.idle();
		// next() follows the activity the login screen starts and returns a controller for the
		// group.
		return next(login.get(), CameraListActivityGroup.class);
	}

	private static CameraActivity camera(ActivityController<CameraListActivityGroup> group) {
		// The live view runs embedded in the group, so it is reached through the group's
		// LocalActivityManager and is not started on its own.
		return (CameraActivity) group.get().getLocalActivityManager().getCurrentActivity();
	}

	/** Runs the GL thread's part: the surface, then a frame drawn. */
	private static MyRenderer drawFrame(final CameraActivity camera) throws Exception {
		// Waits until the activity has a renderer and that renderer holds a frame's Y plane, both
		// read by reflection; drawing earlier would have no frame to show.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				MyRenderer renderer = ReflectionHelpers.getField(camera, "myRenderer");
				return renderer != null && ReflectionHelpers.getField(renderer, "yData") != null;
			}
		});
		MyRenderer renderer = ReflectionHelpers.getField(camera, "myRenderer");
		renderer.onSurfaceCreated(null, null);
		// The GL arguments are null, and the surface is sized 480x800, portrait.
		renderer.onSurfaceChanged(null, 480, 800);
		renderer.onDrawFrame(null);
		// Runs whatever the draw posted to the main looper, such as hiding the wait overlay.
		AppTestSupport.idle();
		return renderer;
	}

	@Test
	public void watchingShowsTheCamerasPictureAndLeavingReleasesEverythingInOrder() throws Exception {
		ActivityController<CameraListActivityGroup> group = watch();
		// The wait overlay shows from the moment the group opens until the first frame is drawn.
		View wait = group.get().findViewById(R.id.wait_relayout);
		assertEquals(View.VISIBLE, wait.getVisibility());
		MyRenderer renderer = drawFrame(camera(group));
		assertEquals(View.GONE, wait.getVisibility());
		assertTrue(garage.frames > 0);
		// For the 480x800 surface, the renderer's display_h must come out at 360.
		assertEquals(360, renderer.display_h);

		group.get().findViewById(R.id.back_linlayout).performClick();
		// The back button asks before leaving; confirming finishes the group.
		AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.get().getString(R.string.warnning_quit_connection), shadowOf(leave).getMessage().toString());
		leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
		assertTrue(group.get().isFinishing());
		assertTrue(renderer.isCloseStream);
		// Relay records the order of teardown: audio first, then the decoder, then the stream.
		assertEquals(Arrays.asList("audio", "decoder", "stream"), Relay.released);
	}

	@Test
	public void aStreamThatIsNotCreatedOffersToReconnect() throws Exception {
		// The session is dropped before the row tap, so the camera has no stream; no frame arrives
		// and the overlay stays up under the reconnection dialog.
		Relay.dropSession(10001L);
		ActivityController<CameraListActivityGroup> group = watch();
		AppTestSupport.idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.get().getString(R.string.reconnection), shadowOf(dialog).getMessage().toString());
		assertEquals(View.VISIBLE, group.get().findViewById(R.id.wait_relayout).getVisibility());
	}

	@Test
	public void soundPlaysTheCameraAndHoldingTheMicTalksToIt() throws Exception {
		ShadowSpeaker.heardSound = false;
		// Microphone input for AudioRecord: each read blocks 20 ms and fills the request with 3000
		// sin(i/3), with i restarting at 0 on every read, so talking yields steady non-zero
		// samples. An interrupt ends the read with 0 samples.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return 0;
				}
				for (int i = 0; i < size; i++) {
					data[offset + i] = (short) (3000 * Math.sin(i / 3.0));
				}
				return size;
			}
		});
		ActivityController<CameraListActivityGroup> group = watch();
		drawFrame(camera(group));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The sound button is tapped only once the group has its audioHandler, which is
				// found by reflection.
				return ReflectionHelpers.getField(group.get(), "audioHandler") != null;
			}
		});
		group.get().findViewById(R.id.sound_image).performClick();
		// The sound choice is stored per camera id in the SOUNDINFO preferences.
		assertTrue(group.get().getSharedPreferences("SOUNDINFO", 0).getBoolean("10001", false));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowSpeaker.heardSound;
			}
		});

		View mic = group.get().findViewById(R.id.mic_image);
		long t = SystemClock.uptimeMillis();
		// A held press (ACTION_DOWN with no UP yet) starts the talk.
		mic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// garage.heard is iterated under Relay's class lock, so it can't change during the
				// scan.
				synchronized (Relay.class) {
					for (short s : garage.heard) {
						if (s != 0) {
							return true;
						}
					}
					return false;
				}
			}
		});
		// Half a second of talk before release gives the level meter samples to measure.
		Thread.sleep(500);
		mic.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		// Waits 300 ms for samples already in flight to land; the next 300 ms window must then add
		// none.
		Thread.sleep(300);
		int heard = garage.heard.size();
		Thread.sleep(300);
		assertEquals("releasing stops the talk", heard, garage.heard.size());
		// 3000 sin(i/3) has a mean square of 4.5e6: 66 dB.
		assertEquals(66, ((ProgressBar) group.get().findViewById(R.id.sound_progress)).getProgress());

		// A new press resumes the talk, and this time ACTION_CANCEL ends it instead of ACTION_UP.
		mic.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
		Thread.sleep(300);
		assertTrue(garage.heard.size() > heard);
		mic.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 10, 10, 0));
		Thread.sleep(300);
		heard = garage.heard.size();
		Thread.sleep(300);
		assertEquals("a cancelled touch stops the talk too", heard, garage.heard.size());
	}

	@Test
	public void aFlingPansAndTiltsTheCamera() throws Exception {
		ActivityController<CameraListActivityGroup> group = watch();
		drawFrame(camera(group));
		// The video view is the first child of the GL surface layout.
		View video = ((ViewGroup) camera(group).findViewById(R.id.glsurfaceviewlayout)).getChildAt(0);
		// A 300 px swipe to the right must give a positive pan, and a 200 px swipe upward a
		// negative tilt.
		fling(video, 300, 0);
		fling(video, 0, -200);
		AppTestSupport.idle();
		assertTrue(garage.pan > 0);
		assertTrue(garage.tilt < 0);
	}

	private static void fling(View view, int dx, int dy) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
		// The MOVE lands halfway and each step is 10 ms apart; with dx and dy both 0, the three
		// events make a tap at (200, 200).
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200 + dx / 2, 200 + dy / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200 + dx, 200 + dy, 0));
	}

	@Test
	public void aSnapshotIsAJpegOfTheFrameShown() throws Exception {
		ActivityController<CameraListActivityGroup> group = watch();
		drawFrame(camera(group));
		// The frame is copied before the snapshot so later frames can't change the expected
		// colour; its first three entries are read as Y, U and V.
		int[] yuv = garage.lastFrame.clone();
		ShadowToast.reset();
		group.get().findViewById(R.id.capture_img).performClick();
		AppTestSupport.idle();
		assertEquals(main.get().getString(R.string.savepic_succ), ShadowToast.getTextOfLatestToast());
		// Snapshots land in prisavan_viewer/video on external storage, and the fresh process
		// leaves that folder empty, so exactly one file is expected; its name is fourteen digits
		// and .jpg.
		File[] shots = new File(Environment.getExternalStorageDirectory(), "prisavan_viewer/video").listFiles();
		assertEquals(1, shots.length);
		assertTrue(shots[0].getName().matches("\\d{14}\\.jpg"));
		Bitmap shot = BitmapFactory.decodeFile(shots[0].getPath());
		assertEquals(320, shot.getWidth());
		// The centre pixel of the 320-wide picture is checked against the YUV-to-RGB conversion
		// with the 1.402, 0.344, 0.714 and 1.772 coefficients, within 8 per channel. For example,
		// Y 100 with U and V at 128 would give grey 100 in every channel.
		int pixel = shot.getPixel(160, 120);
		int u = yuv[1] - 128;
		int v = yuv[2] - 128;
		assertEquals(yuv[0] + 1.402 * v, Color.red(pixel), 8);
		assertEquals(yuv[0] - 0.344 * u - 0.714 * v, Color.green(pixel), 8);
		assertEquals(yuv[0] + 1.772 * u, Color.blue(pixel), 8);
	}

	@Test
	public void inFullScreenATapShowsTheBarsWhoseSnapshotSavesAPictureUntilTheyHideAgain() throws Exception {
		ActivityController<CameraListActivityGroup> group = watch();
		CameraActivity camera = camera(group);
		drawFrame(camera);
		group.get().findViewById(R.id.img_landscape_screen).performClick();
		// Landscape qualifiers plus a configuration change put the group into full screen.
		RuntimeEnvironment.setQualifiers("+land");
		group.configurationChange();
		// The host hands the new configuration to the group's embedded activity too.
		camera.onConfigurationChanged(camera.getResources().getConfiguration());
		View up = camera.findViewById(R.id.relative_up);
		View down = camera.findViewById(R.id.relative_down);
		// In full screen, the top and bottom bars start hidden.
		assertEquals(View.GONE, up.getVisibility());

		View video = ((ViewGroup) camera.findViewById(R.id.glsurfaceviewlayout)).getChildAt(0);
		fling(video, 0, 0); // a tap
		assertEquals(View.VISIBLE, up.getVisibility());
		assertEquals(View.VISIBLE, down.getVisibility());
		View talk = camera.findViewById(R.id.landscape_mic_image);
		long t = SystemClock.uptimeMillis();
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A landscape mic press is cancelled 10 ms later; the snapshot tapped after it must still
		// save.
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_CANCEL, 10, 10, 0));
		ShadowToast.reset();
		camera.findViewById(R.id.landscape_cap_img).performClick();
		AppTestSupport.idle();
		assertEquals(main.get().getString(R.string.savepic_succ), ShadowToast.getTextOfLatestToast());
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "prisavan_viewer/video").listFiles().length);
		// After six seconds idle with no touch, the bars hide again.
		AppTestSupport.idleFor(6);
		assertEquals(View.GONE, up.getVisibility());
		assertEquals(View.GONE, down.getVisibility());

		// A tap brings the bars back so that back can be tapped; leaving full screen must request
		// portrait.
		fling(video, 0, 0);
		camera.findViewById(R.id.back_linlayout).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, group.get().getRequestedOrientation());
	}

	@Test
	public void pausedAndResumedAtOnceTheVideoStaysOnScreen() throws Exception {
		ActivityController<CameraListActivityGroup> group = watch();
		drawFrame(camera(group));
		// Pause and resume run back to back, then a frame is drawn again.
		group.pause().resume();
		drawFrame(camera(group));
		AppTestSupport.idleFor(1);
		ViewGroup video = (ViewGroup) camera(group).findViewById(R.id.glsurfaceviewlayout);
		// The surface layout must hold exactly one child, and it must be the same glSurfaceView
		// the activity keeps.
		assertEquals(1, video.getChildCount());
		assertSame(camera(group).glSurfaceView, video.getChildAt(0));
	}

	@Test
	public void aCameraWhoseInfoIsNotCachedSaysTheRequestFailedAndCloses() throws Exception {
		ShadowToast.reset();
		// Camera 10002 belongs to no account and is not in Relay, so create() alone shows the
		// failure toast and finishes the group.
		ActivityController<CameraListActivityGroup> group = Robolectric.buildActivity(CameraListActivityGroup.class,
				new Intent(main.get(), CameraListActivityGroup.class).putExtra("cid", "10002").putExtra("serverName", "Porch"));
		group.create();
		assertEquals(main.get().getString(R.string.warnning_request_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(group.get().isFinishing());
		// Destroyed here because this group never went through watch().
		group.destroy();
	}

	@Test
	public void recordingWritesAClipShowsItAndStoresWhereItWasTaken() throws Exception {
		final ActivityController<CameraListActivityGroup> group = watch();
		MyRenderer renderer = drawFrame(camera(group));
		// Recording starts at once and shows its indicator.
		group.get().findViewById(R.id.record_img).performClick();
		assertEquals(View.VISIBLE, group.get().findViewById(R.id.recording).getVisibility());
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		// Two drawn frames and 4.5 s of wall time give the clip content before countdown_view is
		// tapped to stop it.
		Thread.sleep(4500);
		AppTestSupport.idle();
		group.get().findViewById(R.id.countdown_view).performClick();
		final File folder = new File(Environment.getExternalStorageDirectory(), "prisavan_viewer/video");
		// Each poll drains a second of the looper, then looks for exactly one file whose name has
		// the expected address stored in VideoInfoDBManager.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AppTestSupport.idleFor(1);
				File[] clips = folder.listFiles();
				return clips != null && clips.length == 1
						&& "Harbour Road 8".equals(new VideoInfoDBManager(main.get()).getAddress(clips[0].getName()));
			}
		});
		File clip = folder.listFiles()[0];
		// The name is fourteen digits, an underscore, the camera id and .mp4, and the clip must be
		// longer than 16 bytes.
		assertTrue(clip.getName().matches("\\d{14}_10001\\.mp4"));
		assertTrue(clip.length() > 16);
		assertEquals(View.GONE, group.get().findViewById(R.id.recording).getVisibility());
		// After recording stops, the indicator is gone and the camera list's pager is not hidden.
		assertFalse(group.get().findViewById(R.id.cameralist_viewpager).getVisibility() == View.GONE);
	}
}

package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;

import com.taltavik.cbp.CbpMessage;
import com.taltavik.cbp.CbpSys;
import com.taltavik.rvs.viewer.bean.RvsCameraInfo;
import com.taltavik.rvs.viewer.bean.RvsStreamInfo;
import com.taltavik.rvs.viewer.bean.StreamerInfo;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the camera relay and the cameras behind it, which the native SDK reaches over the
 * network. It is the state the shadows of the SDK's native methods answer from: the viewer's
 * login, a registry of cameras that tests and the start seed, and the sessions open to them.
 * Every answer is posted to the main looper, so it arrives after the call that caused it returned.
 */
public final class Relay {

	/** A file on a camera's SD card: a loop or collision (touch) clip, or a parking photo. */
	public static final class Recording {
		public final String name;
		public boolean locked;
		public final long size;
		public final int durationMs;
		/** yyyy-MM-dd HH:mm:ss */
		public final String createTime;
		/** The colour (Y, U, V) of its pictures. */
		public final int[] picture;

		Recording(String name, boolean locked, long size, int durationMs, String createTime, int[] picture) {
			this.name = name;
			this.locked = locked;
			this.size = size;
			this.durationMs = durationMs;
			this.createTime = createTime;
			this.picture = picture;
		}

		public String day() {
			return name.substring(0, 8);
		}
	}

	/** One camera the relay knows. */
	public static final class Camera {
		public final long cid;
		public String user;
		public String password;
		public String name;
		public int streamerType = 1;
		/** Whether a LAN search from this phone finds it. */
		public boolean onLan;
		/** The code printed on the device, which the user server maps to its CID. */
		public String deviceCode;
		/** Where the pan/tilt head points. */
		public int pan;
		public int tilt;
		/** Where the camera is, as its GPS reports it. */
		public String location = "Harbour Road 8";
		/** The pictures it has sent; the Y, U and V of the last one. */
		public int frames;
		public final int[] lastFrame = new int[3];
		/** The talk-back audio it received from the phone. */
		public final List<Short> heard = new ArrayList<Short>();
		/** The files on its SD card. */
		public final List<Recording> recordings = new ArrayList<Recording>();
		/** Its settings by the names of the custom-data protocol, at their defaults. */
		public final Map<String, String> settings = new LinkedHashMap<String, String>(DEFAULTS);
		/** Settings it refuses to change. */
		public final List<String> refuses = new ArrayList<String>();
		/** When set it answers no custom data at all. */
		public boolean silent;
		/** Requests (by msgname) it leaves unanswered. */
		public final List<String> ignores = new ArrayList<String>();
		public String hardVersion = "HW-2.1";
		/** Its SD card in MB: size, and the space its locked and unlocked recordings take. */
		public int cardMB = 7600;
		public int lockedMB = 1200;
		public int unlockedMB = 3000;

		/**
		 * Puts a file on its SD card, named yyyyMMdd_HHmmss_kind_n with kind loop, touch or parking
		 * (a parking photo is a .jpg, the others .mp4).
		 */
		public synchronized Recording addRecording(String day, String time, String kind, boolean locked) {
			String name = day + "_" + time + "_" + kind + "_" + (recordings.size() + 1) + (kind.equals("parking") ? ".jpg" : ".mp4");
			String created = day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6) + " " + time.substring(0, 2) + ":"
					+ time.substring(2, 4) + ":" + time.substring(4);
			int n = recordings.size() + 1;
			Recording recording = new Recording(name, locked, 20000000L + n * 1000, kind.equals("parking") ? 0 : 60000, created,
					new int[] { 60 + (n * 37) % 150, 128 - n * 7 % 60, 128 + n * 11 % 60 });
			recordings.add(recording);
			return recording;
		}

		synchronized Recording recording(String name) {
			for (Recording recording : recordings) {
				if (recording.name.equals(name) || recording.name.replace(".mp4", ".jpg").equals(name)) {
					return recording;
				}
			}
			return null;
		}

		/** The camera's picture n: one colour, its brightness changing with each picture. */
		synchronized int[] nextFrame() {
			frames++;
			lastFrame[0] = 40 + (frames * 23) % 180;
			lastFrame[1] = 96;
			lastFrame[2] = 176;
			return lastFrame.clone();
		}

		Camera(long cid, String user, String password, String name) {
			this.cid = cid;
			this.user = user;
			this.password = password;
			this.name = name;
			this.deviceCode = "DEV" + cid;
		}

		StreamerInfo info() {
			if (!sessions.contains(cid)) {
				return new StreamerInfo("", 0, "", 0, new RvsCameraInfo[0]);
			}
			RvsStreamInfo[] streams = { new RvsStreamInfo(0), new RvsStreamInfo(1) };
			return new StreamerInfo(name, streamerType, "1.0.0", 0,
					new RvsCameraInfo[] { new RvsCameraInfo(0, streams) });
		}
	}

	/** A camera's factory settings. */
	static final Map<String, String> DEFAULTS = new LinkedHashMap<String, String>();
	static {
		DEFAULTS.put("quality", "2a42a4");
		DEFAULTS.put("loopVideo", "on");
		DEFAULTS.put("sound", "on");
		DEFAULTS.put("indicateorLight", "on");
		DEFAULTS.put("warningTone", "on");
		DEFAULTS.put("touchSensitivity", "medium");
		DEFAULTS.put("parking", "off");
		DEFAULTS.put("wifiGprsData", "20480.4096");
	}

	static final Map<Long, Camera> cameras = new LinkedHashMap<Long, Camera>();
	/** Cameras with an open session (connected with the right password). */
	static final List<Long> sessions = new ArrayList<Long>();
	/** Cameras the viewer asked to connect to (setAvsCid), open or not. */
	static final List<Long> registered = new ArrayList<Long>();
	/** What setAuthInfo received: company id, key, app id, licence, symbol. */
	public static String[] authInfo;
	/** The CID the relay gave this viewer at login, null before. */
	public static String viewerCid;
	public static int sysDestroyCalls;
	/** What the viewer released, in order: "audio", "decoder", "stream". */
	public static final List<String> released = new ArrayList<String>();
	/** Open streams: handle to {cid, frame count when a local recording started, or -1}. */
	static final Map<Long, long[]> streams = new LinkedHashMap<Long, long[]>();
	static final Map<Long, String> recordings = new LinkedHashMap<Long, String>();
	/** Playback streams of recordings: handle to the recording. */
	static final Map<Long, Recording> playbacks = new LinkedHashMap<Long, Recording>();
	/** Answers waiting to be fetched: result handle to the day names or the files. */
	static final Map<Long, Object[]> results = new LinkedHashMap<Long, Object[]>();
	/** Talk-back streams: id to cid. */
	static final Map<Long, Long> talkBack = new LinkedHashMap<Long, Long>();
	private static long nextId = 1;

	private Relay() {
	}

	/** Forgets every camera, session and login. */
	public static synchronized void reset() {
		cameras.clear();
		sessions.clear();
		registered.clear();
		authInfo = null;
		viewerCid = null;
		sysDestroyCalls = 0;
		released.clear();
		streams.clear();
		recordings.clear();
		talkBack.clear();
		playbacks.clear();
		results.clear();
	}

	/** The camera drops its session, as when it loses its network. */
	public static synchronized void dropSession(long cid) {
		sessions.remove(cid);
	}

	static synchronized Camera streamCamera(long handle) {
		long[] stream = streams.get(handle);
		return stream == null ? null : cameras.get(stream[0]);
	}

	public static synchronized Camera addCamera(long cid, String user, String password, String name) {
		Camera camera = new Camera(cid, user, password, name);
		cameras.put(cid, camera);
		return camera;
	}

	public static synchronized Camera camera(long cid) {
		return cameras.get(cid);
	}

	public static synchronized Camera cameraByCode(String deviceCode) {
		for (Camera camera : cameras.values()) {
			if (camera.deviceCode.equals(deviceCode)) {
				return camera;
			}
		}
		return null;
	}

	public static synchronized boolean hasSession(long cid) {
		return sessions.contains(cid);
	}

	static synchronized long nextId() {
		return nextId++;
	}

	/** Runs r on the main looper, after the current call has returned. */
	static void later(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** Hands msg to the SDK's message loop on the main looper. */
	static void post(final CbpMessage msg) {
		later(new Runnable() {
			@Override
			public void run() {
				ReflectionHelpers.callStaticMethod(CbpSys.class, "onMessage", ClassParameter.from(CbpMessage.class, msg));
			}
		});
	}
}

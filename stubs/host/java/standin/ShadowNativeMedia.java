package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.taltavik.cbp.CbpMessage;
import com.taltavik.rvs.jni.NativeMedia;

/**
 * Stand-in for decoding a camera's stream and for the talk-back channel (see {@link Relay}): each
 * picture is the camera's next one, the sound is a 440 Hz tone at real-time pace, and the audio
 * the phone writes back is what the camera hears; a recording plays its own picture. It also lists
 * the days of the camera's recordings.
 */
@Implements(value = NativeMedia.class, isInAndroidSdk = false)
public class ShadowNativeMedia {
	private long lastAudio;
	private double phase;

	@Implementation
	protected int getYUVFrame(long stream, long decoder, long pos, byte[] y, byte[] u, byte[] v, int[] config) {
		Relay.Camera camera;
		Relay.Recording playback;
		synchronized (Relay.class) {
			camera = Relay.streamCamera(stream);
			playback = Relay.playbacks.get(stream);
		}
		if (camera == null) {
			return 0;
		}
		int[] frame = playback != null ? playback.picture : camera.nextFrame();
		Arrays.fill(y, (byte) frame[0]);
		Arrays.fill(u, (byte) frame[1]);
		Arrays.fill(v, (byte) frame[2]);
		config[0] = 320;
		config[1] = 240;
		return 1;
	}

	/**
	 * The days (yyyyMMdd, newest first) that hold locked (fileType 1) or other recordings, one page
	 * of them, answered as message 150 of pid 26.
	 */
	@Implementation
	protected long requestRecordDirectory(long cid, int camId, int page, int perPage, int fileType) {
		long requestId = Relay.nextId();
		synchronized (Relay.class) {
			Relay.Camera camera = Relay.cameras.get(cid);
			if (camera == null || !Relay.sessions.contains(cid)) {
				return -1;
			}
			TreeSet<String> days = new TreeSet<String>(Collections.reverseOrder());
			for (Relay.Recording recording : camera.recordings) {
				if (recording.locked == (fileType == 1)) {
					days.add(recording.day());
				}
			}
			List<String> all = new ArrayList<String>(days);
			List<String> shown = all.subList(Math.min(all.size(), (page - 1) * perPage), Math.min(all.size(), page * perPage));
			long handle = Relay.nextId();
			Relay.results.put(handle, shown.toArray(new String[0]));
			Relay.post(new CbpMessage(26, 150).putXXLSIZE(0, requestId).putHandle(201, handle).putUI(206, shown.size())
					.putUI(205, all.size()));
		}
		return requestId;
	}

	@Implementation
	protected String[] getRecordDirectoryArray(long handle, int count) {
		synchronized (Relay.class) {
			return (String[]) Relay.results.remove(handle);
		}
	}

	@Implementation
	protected synchronized int getPcmFrame2(long stream, long decoder, long pos, short[] data) {
		synchronized (Relay.class) {
			if (Relay.streamCamera(stream) == null) {
				return 0;
			}
		}
		long now = System.nanoTime();
		if (lastAudio == 0) {
			lastAudio = now;
		}
		int count = (int) Math.min(data.length, (now - lastAudio) * 8000 / 1000000000L);
		if (count < 160) {
			return 0;
		}
		lastAudio += count * 1000000000L / 8000;
		for (int i = 0; i < count; i++) {
			data[i] = (short) (8000 * Math.sin(phase));
			phase += 2 * Math.PI * 440 / 8000;
		}
		return count;
	}

	@Implementation
	protected int audioWriteData(long revStream, int channel, short[] buffer, int n) {
		synchronized (Relay.class) {
			Long cid = Relay.talkBack.get(revStream);
			Relay.Camera camera = cid == null ? null : Relay.cameras.get(cid);
			if (camera == null) {
				return -1;
			}
			for (int i = 0; i < n; i++) {
				camera.heard.add(buffer[i]);
			}
			return 0;
		}
	}
}

/*
 * Runs camera commands against Relay's in-memory cameras instead of native code; outcomes arrive
 * as messages posted after the call returns.
 */
package standin;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.taltavik.cbp.CbpMessage;
import com.taltavik.rvs.jni.NativeCommand;
import com.taltavik.rvs.viewer.Media;
import com.taltavik.rvs.viewer.bean.RecordFileInfo;

/**
 * Stand-in for the commands the viewer sends to a connected camera (see {@link Relay}). Each
 * answers with a request id; the camera's status for it follows as a message of pid 26.
 */
@Implements(value = NativeCommand.class, isInAndroidSdk = false)
public class ShadowNativeCommand {
	@RealObject
	private NativeCommand realCommand;

	/** Sends the command's status (0 success, -1 no session) after the call returned. */
	private static long status(long cid, boolean done) {
		long requestId = Relay.nextId();
		Relay.post(new CbpMessage(26, 0).putXXLSIZE(0, requestId).putUI(1, done ? 0 : -1));
		return requestId;
	}

	/** The pan/tilt head moves by the given amounts. */
	@Implementation
	protected long ptzMoveCtrl(long cid, int monitorId, int type, int x, int y, int z) {
		synchronized (Relay.class) {
			Relay.Camera camera = Relay.cameras.get(cid);
			boolean open = Relay.sessions.contains(cid);
			if (open) {
				camera.pan += x;
				camera.tilt += y;
			}
			return status(cid, open);
		}
	}

	/**
	 * No key frame is produced; only the session status is reported.
	 */
	@Implementation
	protected long requestRmtIframe(long cid, int camId, int streamId) {
		synchronized (Relay.class) {
			return status(cid, Relay.sessions.contains(cid));
		}
	}

	@Implementation
	protected long startRevAudioStream(long cid, int channelId) {
		long id = Relay.nextId();
		synchronized (Relay.class) {
			Relay.talkBack.put(id, cid);
		}
		return id;
	}

	@Implementation
	protected int stopRevAudioStream(long id) {
		synchronized (Relay.class) {
			Relay.released.add("audio");
			Relay.talkBack.remove(id);
		}
		return 0;
	}

	/** Custom data: the camera answers each request it knows, after the call returned. */
	@Implementation
	protected int sendCustomData(final long cid, byte[] data) {
		final String reply;
		synchronized (Relay.class) {
			Relay.Camera camera = Relay.cameras.get(cid);
			if (camera == null || !Relay.sessions.contains(cid)) {
				return -1;
			}
			reply = CameraCustomData.answer(camera, new String(data, Charset.forName("UTF-8")));
		}
		if (reply != null) {
			Relay.later(new Runnable() {
				@Override
				public void run() {
					ReflectionHelpers.callInstanceMethod(realCommand, "onRecvCustomData", ClassParameter.from(long.class, cid),
							ClassParameter.from(byte[].class, reply.getBytes(Charset.forName("UTF-8"))));
				}
			});
		}
		return 0;
	}

	/**
	 * One page of the recordings (newest first) of one kind, locked (fileType 1) or not, created
	 * between two times, answered as a record-file message of the media pid.
	 */
	@Implementation
	protected long requestRecordFiles(long cid, int camId, int page, int perPage, String begin, String end, int fileType) {
		long requestId = Relay.nextId();
		synchronized (Relay.class) {
			Relay.Camera camera = Relay.cameras.get(cid);
			if (camera == null || !Relay.sessions.contains(cid)) {
				return -1;
			}
			List<Relay.Recording> all = matching(camera, begin, end, fileType);
			// Pages count from 1: with five matches and perPage 2, page 3 holds only the fifth,
			// and any later page is empty rather than an error.
			List<Relay.Recording> shown = all.subList(Math.min(all.size(), (page - 1) * perPage), Math.min(all.size(), page * perPage));
			RecordFileInfo[] files = new RecordFileInfo[shown.size()];
			for (int i = 0; i < files.length; i++) {
				Relay.Recording r = shown.get(i);
				files[i] = new RecordFileInfo(r.name, r.size, r.name.replace(".mp4", ".jpg"), r.createTime, r.durationMs);
			}
			long handle = Relay.nextId();
			Relay.results.put(handle, files);
			Relay.post(new CbpMessage(Media.MEDIA_PID, Media.MSG_RECORD_FILES).putXXLSIZE(0, requestId).putHandle(201, handle)
					.putUI(205, all.size()).putUI(206, files.length));
		}
		return requestId;
	}

	private static List<Relay.Recording> matching(Relay.Camera camera, String begin, String end, int fileType) {
		List<Relay.Recording> found = new ArrayList<Relay.Recording>();
		for (Relay.Recording recording : camera.recordings) {
			if (recording.locked == (fileType == 1) && recording.createTime.compareTo(begin) >= 0
					&& recording.createTime.compareTo(end) <= 0) {
				found.add(recording);
			}
		}
		Collections.sort(found, new Comparator<Relay.Recording>() {
			public int compare(Relay.Recording a, Relay.Recording b) {
				return b.createTime.compareTo(a.createTime);
			}
		});
		return found;
	}

	@Implementation
	protected RecordFileInfo[] getRecordFileArray(long handle, int count) {
		synchronized (Relay.class) {
			// The count argument is ignored, and removing the entry means each handle can be
			// fetched once.
			return (RecordFileInfo[]) Relay.results.remove(handle);
		}
	}

	@Implementation
	protected long removeRecordFileByName(long cid, String fileName, int fileType) {
		synchronized (Relay.class) {
			Relay.Camera camera = Relay.cameras.get(cid);
			Relay.Recording recording = camera == null ? null : camera.recording(fileName);
			// No open session is required here; the file must exist and its lock state must match
			// fileType.
			boolean removed = recording != null && recording.locked == (fileType == 1) && camera.recordings.remove(recording);
			return deleted(removed);
		}
	}

	@Implementation
	protected long removeRecordFilesByTime(long cid, int camId, String begin, String end, int fileType) {
		synchronized (Relay.class) {
			Relay.Camera camera = Relay.cameras.get(cid);
			boolean removed = camera != null && camera.recordings.removeAll(matching(camera, begin, end, fileType));
			return deleted(removed);
		}
	}

	/** Sends the status of a removal after the call returned. */
	private static long deleted(boolean removed) {
		long requestId = Relay.nextId();
		Relay.post(new CbpMessage(Media.MEDIA_PID, Media.MSG_DELETE_STATUS).putXXLSIZE(0, requestId).putUI(1, removed ? 0 : -1));
		return requestId;
	}

	/** The camera takes a new login user and password. */
	@Implementation
	protected long setRmtLoginInfo(long cid, String user, String password) {
		synchronized (Relay.class) {
			boolean open = Relay.sessions.contains(cid);
			if (open) {
				Relay.cameras.get(cid).user = user;
				Relay.cameras.get(cid).password = password;
			}
			return status(cid, open);
		}
	}
}

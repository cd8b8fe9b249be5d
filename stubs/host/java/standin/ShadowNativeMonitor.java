package standin;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.taltavik.cbp.CbpMessage;
import com.taltavik.rvs.jni.NativeMonitor;
import com.taltavik.rvs.viewer.Media;
import com.taltavik.rvs.viewer.bean.MediaDataDesc;
import com.taltavik.rvs.viewer.codec.AudioType;
import com.taltavik.rvs.viewer.codec.VideoType;
import com.taltavik.rvs.viewer.constant.MediaStreamState;

/**
 * Stand-in for a camera's streams (see {@link Relay}): a live stream is CREATED while the camera's
 * session is open, CLOSED otherwise, reported after the call returned; it carries 320x240 video
 * and PCM16 audio at 8000 Hz, mono. A local recording writes the stream into the given file. The
 * files of its SD card play as streams too, and give JPEGs of their picture.
 */
@Implements(value = NativeMonitor.class, isInAndroidSdk = false)
public class ShadowNativeMonitor {
	@RealObject
	private NativeMonitor realMonitor;

	@Implementation
	protected long startLiveStream(long cid, int cameraId, int streamId, int cbpMode) {
		long handle = Relay.nextId();
		boolean open;
		synchronized (Relay.class) {
			open = Relay.sessions.contains(cid);
			if (open) {
				Relay.streams.put(handle, new long[] { cid, -1 });
			}
		}
		Relay.post(new CbpMessage(Media.MEDIA_PID, Media.MSG_STREAM_STATE).putXXLSIZE(0, handle)
				.putUI(1, (open ? MediaStreamState.CREATED : MediaStreamState.CLOSED).intValue()));
		return handle;
	}

	/** A recording of the camera's SD card as a stream; CLOSED when it has no such file. */
	@Implementation
	protected long startRecordStream(long cid, String fileName) {
		long handle = Relay.nextId();
		boolean open;
		synchronized (Relay.class) {
			Relay.Camera camera = Relay.cameras.get(cid);
			Relay.Recording recording = camera == null ? null : camera.recording(fileName);
			open = recording != null && Relay.sessions.contains(cid);
			if (open) {
				Relay.streams.put(handle, new long[] { cid, -1 });
				Relay.playbacks.put(handle, recording);
			}
		}
		Relay.post(new CbpMessage(Media.MEDIA_PID, Media.MSG_STREAM_STATE).putXXLSIZE(0, handle)
				.putUI(1, (open ? MediaStreamState.CREATED : MediaStreamState.CLOSED).intValue()));
		return handle;
	}

	/** Moves a recording's stream to the given second; -1 past its end. */
	@Implementation
	protected int setPlayTime(long cid, long handle, int second) {
		synchronized (Relay.class) {
			Relay.Recording recording = Relay.playbacks.get(handle);
			return recording != null && second * 1000 <= recording.durationMs ? 0 : -1;
		}
	}

	/** A JPEG of a file on the SD card (the thumbnail of a clip, or a parking photo), after the call returned. */
	@Implementation
	protected long getJpegFileEx(long cid, String fileName, int thumbnail) {
		final long requestId = Relay.nextId();
		final Relay.Recording recording;
		synchronized (Relay.class) {
			Relay.Camera camera = Relay.cameras.get(cid);
			recording = camera == null || !Relay.sessions.contains(cid) ? null : camera.recording(fileName);
		}
		Relay.later(new Runnable() {
			@Override
			public void run() {
				ReflectionHelpers.callInstanceMethod(realMonitor, "onJpegResponse", ClassParameter.from(long.class, requestId),
						ClassParameter.from(byte[].class, recording == null ? new byte[0] : jpeg(recording.picture)));
			}
		});
		return requestId;
	}

	/** A 160x90 JPEG in the recording's colour. */
	static byte[] jpeg(int[] yuv) {
		int u = yuv[1] - 128;
		int v = yuv[2] - 128;
		int r = Math.max(0, Math.min(255, (int) Math.round(yuv[0] + 1.402 * v)));
		int g = Math.max(0, Math.min(255, (int) Math.round(yuv[0] - 0.344 * u - 0.714 * v)));
		int b = Math.max(0, Math.min(255, (int) Math.round(yuv[0] + 1.772 * u)));
		Bitmap bitmap = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(r, g, b));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	@Implementation
	protected MediaDataDesc getMediaDes(long cid, long handle) {
		synchronized (Relay.class) {
			return Relay.streams.containsKey(handle)
					? new MediaDataDesc(VideoType.H264, 320, 240, AudioType.PCM16, 8000, 1, 16) : null;
		}
	}

	@Implementation
	protected long initAVDecoder(int type, int rgbFormat) {
		return Relay.nextId();
	}

	@Implementation
	protected int destroyAVDecoder(long decoder) {
		synchronized (Relay.class) {
			Relay.released.add("decoder");
		}
		return 0;
	}

	@Implementation
	protected int stopStream(long cid, long handle) {
		synchronized (Relay.class) {
			Relay.released.add("stream");
			return Relay.streams.remove(handle) == null ? -1 : 0;
		}
	}

	@Implementation
	protected int pauseStream(long cid, long handle) {
		return 0;
	}

	@Implementation
	protected int resumeStream(long cid, long handle) {
		return 0;
	}

	/** Starts writing the stream into the file: an mp4 header now, the pictures at the stop. */
	@Implementation
	protected int startLocalRecord(long cid, long handle, String path, int camId, int streamId) {
		synchronized (Relay.class) {
			Relay.Camera camera = Relay.streamCamera(handle);
			if (camera == null) {
				return -1;
			}
			try {
				FileOutputStream out = new FileOutputStream(path);
				out.write(new byte[] { 0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0 });
				out.close();
			} catch (IOException e) {
				return -1;
			}
			Relay.streams.get(handle)[1] = camera.frames;
			Relay.recordings.put(handle, path);
			return 0;
		}
	}

	/** Ends the file with the pictures sent since the start, one Y, U, V colour each. */
	@Implementation
	protected int stopLocalRecord(long cid, long handle) {
		synchronized (Relay.class) {
			String path = Relay.recordings.remove(handle);
			Relay.Camera camera = Relay.streamCamera(handle);
			if (path == null || camera == null) {
				return -1;
			}
			int count = camera.frames - (int) Relay.streams.get(handle)[1];
			try {
				FileOutputStream out = new FileOutputStream(path, true);
				int size = 8 + 3 * count;
				out.write(new byte[] { (byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size, 'm', 'd', 'a', 't' });
				for (int i = 0; i < count; i++) {
					out.write(new byte[] { (byte) camera.lastFrame[0], (byte) camera.lastFrame[1], (byte) camera.lastFrame[2] });
				}
				out.close();
			} catch (IOException e) {
				return -1;
			}
			return 0;
		}
	}
}

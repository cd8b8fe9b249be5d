/*
 * Front end for camera streams, decoding, talk-back and recordings, built on NativeMonitor,
 * NativeMedia and NativeCommand. init must run before use: it starts both native layers, routes
 * JPEG arrivals to this object and registers it for MEDIA_PID messages; destroy undoes the
 * registration before stopping the native layers. Opening a stream stores its camera CID, camera
 * index and stream id under the returned handle. Every later stream call looks the handle up first
 * and answers -1, null or false for a handle that was never opened or was already closed.
 */
package com.taltavik.rvs.viewer;

import java.util.HashMap;
import java.util.Map;

import com.taltavik.cbp.CbpMessage;
import com.taltavik.cbp.CbpSys;
import com.taltavik.cbp.CbpSysCb;
import com.taltavik.rvs.jni.NativeCommand;
import com.taltavik.rvs.jni.NativeMedia;
import com.taltavik.rvs.jni.NativeMonitor;
import com.taltavik.rvs.viewer.bean.MediaDataDesc;
import com.taltavik.rvs.viewer.bean.RecordFileInfo;
import com.taltavik.rvs.viewer.callback.MediaStreamStateCallback;
import com.taltavik.rvs.viewer.callback.RecordFileDeleteListener;
import com.taltavik.rvs.viewer.callback.RecordFileListCallback;
import com.taltavik.rvs.viewer.callback.RecvJpegListener;
import com.taltavik.rvs.viewer.codec.AudioType;
import com.taltavik.rvs.viewer.constant.MediaStreamState;
import com.taltavik.rvs.viewer.constant.RvsRecordType;

/**
 * Live streams, decoding, local recording, talk-back audio, the recordings on a camera's SD card
 * and JPEG files. Asynchronous results arrive as messages of {@link #MEDIA_PID}:
 * <ul>
 * <li>{@link #MSG_STREAM_STATE}: field 0 the stream handle, field 1 the MediaStreamState;</li>
 * <li>{@link #MSG_RECORD_FILES}: field 0 the request id, handle 201 the result, 205 the total
 * count, 206 the count in this page;</li>
 * <li>{@link #MSG_DELETE_STATUS}: field 0 the request id, field 1 the status (0 success).</li>
 * </ul>
 */
public final class Media implements CbpSysCb, RecvJpegListener {
	public static final int MEDIA_PID = 27;
	public static final int MSG_STREAM_STATE = 0;
	public static final int MSG_RECORD_FILES = 10;
	public static final int MSG_DELETE_STATUS = 20;
	/**
	 * The single talk-back channel: setRevAudioStreamProperty opens it, startRevAudioStream binds
	 * the camera stream to it, and writeRevAudioStreamData writes to it.
	 */
	private static final int AUDIO_WRITE_CHANNEL = 0;

	private NativeMonitor nativeMonitor;
	private NativeMedia nativeMedia;
	private NativeCommand nativeCommand;
	/** Stream handle to {camera CID, camera index, stream id}. */
	private final Map<Long, long[]> streams = new HashMap<Long, long[]>();
	private final Map<Long, RecvJpegListener> jpegListeners = new HashMap<Long, RecvJpegListener>();
	private MediaStreamStateCallback mediaStreamStateCallback;
	private RecordFileListCallback recordFileListCallback;
	private RecordFileDeleteListener recordFileDeleteListener;
	/**
	 * Id of the most recently started talk-back stream. Writes always go here, so starting a
	 * second stream redirects them, and stopping a stream does not clear this id.
	 */
	private long revStreamId;

	Media() {
		nativeMonitor = NativeMonitor.getInstance();
		nativeMedia = NativeMedia.getInstance();
		nativeCommand = NativeCommand.getInstance();
	}

	void init() {
		nativeMonitor.init();
		nativeMedia.init();
		nativeMonitor.setRecvJpegListener(this);
		CbpSys.registerCallBack(MEDIA_PID, this);
	}

	void destroy() {
		CbpSys.unregisterCallBack(MEDIA_PID, this);
		nativeMedia.destroy();
		nativeMonitor.destroy();
	}

	public void setMediaStreamStateCallback(MediaStreamStateCallback callback) {
		this.mediaStreamStateCallback = callback;
	}

	/**
	 * @return the stream handle, 0 on failure; the stream is ready when its state is CREATED
	 */
	public synchronized long openLiveStream(long streamerCID, int camIndex, int streamId, int cbpMode) {
		long handle = nativeMonitor.startLiveStream(streamerCID, camIndex, streamId, cbpMode);
		if (handle != 0) {
			streams.put(handle, new long[] { streamerCID, camIndex, streamId });
		}
		return handle;
	}

	/**
	 * Opens a recording on the camera's SD card as a stream, like a live one.
	 *
	 * @return the stream handle, 0 on failure
	 */
	public synchronized long openRecordStream(long streamerCID, String fileName) {
		long handle = nativeMonitor.startRecordStream(streamerCID, fileName);
		if (handle != 0) {
			// A recording stream has no camera index or stream id, so both are stored as 0 and
			// startLocalRecord passes 0 for them.
			streams.put(handle, new long[] { streamerCID, 0, 0 });
		}
		return handle;
	}

	/**
	 * Moves a recording's stream to the given second.
	 *
	 * @return 0 on success
	 */
	public synchronized int seekStream(long streamHandle, int second) {
		long[] stream = streams.get(streamHandle);
		// Native calls need the camera CID as well as the handle, which is why stream[0] keeps the
		// CID for each handle.
		return stream == null ? -1 : nativeMonitor.setPlayTime(stream[0], streamHandle, second);
	}

	/**
	 * @return the stream's description, or null while it is not known yet
	 */
	public synchronized MediaDataDesc getStreamDesc(long streamHandle) {
		long[] stream = streams.get(streamHandle);
		return stream == null ? null : nativeMonitor.getMediaDes(stream[0], streamHandle);
	}

	public long initAVDecoder(AudioType audioType, int sampRate) {
		// The decoder is independent of any stream: its id is paired with a stream handle in
		// getYUVFrame and getAudioDecodedData, and is freed with destoryAVDecoder.
		return nativeMonitor.initAVDecoder(audioType.intValue(), sampRate);
	}

	public int destoryAVDecoder(long decoderId) {
		return nativeMonitor.destroyAVDecoder(decoderId);
	}

	public synchronized int closeStream(long streamHandle) {
		// Removing the handle before the native stop means a second close of the same handle
		// answers -1 without calling native code.
		long[] stream = streams.remove(streamHandle);
		return stream == null ? -1 : nativeMonitor.stopStream(stream[0], streamHandle);
	}

	public synchronized int pauseStream(long streamHandle) {
		long[] stream = streams.get(streamHandle);
		return stream == null ? -1 : nativeMonitor.pauseStream(stream[0], streamHandle);
	}

	public synchronized int resumeStream(long streamHandle) {
		long[] stream = streams.get(streamHandle);
		return stream == null ? -1 : nativeMonitor.resumeStream(stream[0], streamHandle);
	}

	/**
	 * Records the live stream into an mp4 file until stopLocalRecord.
	 */
	public synchronized boolean startLocalRecord(long streamHandle, String mp4Path) {
		long[] stream = streams.get(streamHandle);
		// True only when the handle is known and native startLocalRecord answers 0; the int casts
		// undo the widening done when the stream was opened.
		return stream != null
				&& nativeMonitor.startLocalRecord(stream[0], streamHandle, mp4Path, (int) stream[1], (int) stream[2]) == 0;
	}

	public synchronized boolean stopLocalRecord(long streamHandle) {
		long[] stream = streams.get(streamHandle);
		return stream != null && nativeMonitor.stopLocalRecord(stream[0], streamHandle) == 0;
	}

	/**
	 * @return the channel the talk-back audio is written to
	 */
	public int getAudioWriteChannel() {
		return AUDIO_WRITE_CHANNEL;
	}

	public int setRevAudioStreamProperty(MediaDataDesc desc) {
		// Opens AUDIO_WRITE_CHANNEL with desc's audio type, sample rate, channel count and bit
		// depth; the video fields of desc are not used.
		return nativeMedia.audioOpenWritenChannel(AUDIO_WRITE_CHANNEL, desc.getAudioType().intValue(),
				desc.getSampRate(), desc.getChannel(), desc.getDepth());
	}

	/**
	 * Opens the talk-back stream to the camera.
	 */
	public long startRevAudioStream(long streamerCID) {
		// The answered id is kept for writeRevAudioStreamData and is also returned so the caller
		// can pass it to stopRevAudioStream.
		revStreamId = nativeCommand.startRevAudioStream(streamerCID, AUDIO_WRITE_CHANNEL);
		return revStreamId;
	}

	public int stopRevAudioStream(long revStreamId) {
		return nativeCommand.stopRevAudioStream(revStreamId);
	}

	/**
	 * Decodes the stream's next picture into the three I420 planes; config gets {width, height}.
	 *
	 * @return more than 0 when a new picture was written
	 */
	public int getYUVFrame(long streamHandle, long decoderId, byte[] yData, byte[] uData, byte[] vData, int[] config) {
		// In I420, a 640x480 picture needs 307200 bytes in yData and 76800 each in uData and
		// vData.
		return nativeMedia.getYUVFrame(streamHandle, decoderId, 0, yData, uData, vData, config);
	}

	/**
	 * @return the number of decoded samples written into data, 0 when none is ready
	 */
	public int getAudioDecodedData(long streamHandle, long decoderId, short[] data) {
		return nativeMedia.getPcmFrame2(streamHandle, decoderId, 0, data);
	}

	public int writeRevAudioStreamData(short[] data, int count) {
		// Writes count samples from data into the talk-back stream last opened by
		// startRevAudioStream; before any start, revStreamId is 0.
		return nativeMedia.audioWriteData(revStreamId, AUDIO_WRITE_CHANNEL, data, count);
	}

	public void setRecordFilesCallback(RecordFileListCallback listCallback, RecordFileDeleteListener deleteListener) {
		// Both listeners are replaced together; a null one simply gets nothing, because onRecvMsg
		// checks each for null.
		this.recordFileListCallback = listCallback;
		this.recordFileDeleteListener = deleteListener;
	}

	/**
	 * Asks for one page of the recordings between two times ("yyyy-MM-dd HH:mm:ss").
	 */
	public long requestStreamerRecordFiles(long streamerCID, int camIndex, int pageIndex, int countPerPage,
			String beginTime, String endTime, RvsRecordType recordType) {
		// The returned request id comes back as field 0 of the MSG_RECORD_FILES message, which
		// onRecvMsg passes on to the list callback.
		return nativeCommand.requestRecordFiles(streamerCID, camIndex, pageIndex, countPerPage, beginTime, endTime,
				recordType.intValue());
	}

	public long removeRecordFilesByTime(long streamerCID, int camIndex, String beginTime, String endTime,
			RvsRecordType recordType) {
		return nativeCommand.removeRecordFilesByTime(streamerCID, camIndex, beginTime, endTime, recordType.intValue());
	}

	public long removeRecordFileByName(long streamerCID, String fileName, RvsRecordType recordType) {
		return nativeCommand.removeRecordFileByName(streamerCID, fileName, recordType.intValue());
	}

	/**
	 * Fetches a JPEG file of the camera's recordings; the listener gets it with the returned id.
	 */
	public synchronized long requestJpegFileEx(long streamerCID, String fileName, RvsRecordType recordType,
			RecvJpegListener listener) {
		// The lock held here makes an onRecvJpeg that arrives early wait until the listener is
		// stored. If two requests answer the same id, the later listener replaces the earlier one.
		long requestId = nativeMonitor.getJpegFileEx(streamerCID, fileName, recordType.intValue());
		jpegListeners.put(requestId, listener);
		return requestId;
	}

	@Override
	public void onRecvJpeg(long requestId, byte[] data) {
		RecvJpegListener listener;
		synchronized (this) {
			// remove makes each listener fire at most once, and a JPEG with an unknown or already
			// used id is dropped. The listener is called outside the lock, so it may start another
			// request.
			listener = jpegListeners.remove(requestId);
		}
		if (listener != null) {
			listener.onRecvJpeg(requestId, data);
		}
	}

	@Override
	public int onRecvMsg(CbpMessage msg) {
		switch (msg.getMsgID()) {
		case MSG_STREAM_STATE:
			if (mediaStreamStateCallback != null) {
				mediaStreamStateCallback.onMediaStreamState(msg.getXXLSIZE(0, 0),
						MediaStreamState.valueOfInt(msg.getUI(1, 0)));
			}
			break;
		case MSG_RECORD_FILES:
			if (recordFileListCallback != null) {
				// Field 206 sizes the array read from the result handle, while 205 is only passed
				// on as the total. For example, with 10 per page and 23 files, the third page
				// carries 205 = 23 and 206 = 3.
				int count = msg.getUI(206, 0);
				RecordFileInfo[] files = nativeCommand.getRecordFileArray(msg.getHandle(201), count);
				recordFileListCallback.onRecordFileList(msg.getXXLSIZE(0, 0), msg.getUI(205, 0), count, files);
			}
			break;
		case MSG_DELETE_STATUS:
			if (recordFileDeleteListener != null) {
				// A missing status field defaults to -1, so it reads as failure rather than
				// success.
				recordFileDeleteListener.onFileDeleteStatus(msg.getXXLSIZE(0, 0), msg.getUI(1, -1) == 0);
			}
			break;
		}
		return 0;
	}
}

/*
 * Drives the scan loop on the main thread with a small state machine: PREVIEW while frames are
 * being decoded, SUCCESS after a result, and DONE after quitSynchronously. It starts a
 * DecodeThread and asks CameraManager for one frame at a time, sent to that thread. The thread
 * answers with decode_succeeded or decode_failed; a failure asks for the next frame, and a success
 * goes to the activity. restart_preview moves back from SUCCESS to PREVIEW. CameraManager.init
 * must have run before construction, and openDriver must have run for frames to flow.
 */
package com.zxing.scan.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.prisavan.viewer.camera.CaptureActivity;
import com.prisavan.viewer.camera.monitor.R;
import com.zxing.scan.camera.CameraManager;

import java.util.Vector;

/** Runs the scan on the main thread: asks for frames and delivers results to the activity. */
public final class CaptureActivityHandler extends Handler {

	private enum State { PREVIEW, SUCCESS, DONE }

	private final CaptureActivity activity;
	private final DecodeThread decodeThread;
	private State state;

	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		decodeThread = new DecodeThread(this, decodeFormats, characterSet);
		decodeThread.start();
		// Starting in SUCCESS lets restartPreviewAndDecode, just below, move to PREVIEW and
		// request the first frame.
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		int what = message.what;
		if (what == R.id.auto_focus) {
			// Keep focusing while scanning.
			if (state == State.PREVIEW) {
				// Re-armed only while scanning; after a result or a quit no new request is made,
				// so the focus loop stops.
				CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			}
		} else if (what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (what == R.id.decode_succeeded) {
			// A result that raced with quitSynchronously is dropped.
			if (state == State.DONE) {
				return;
			}
			// Leaving PREVIEW stops the frame and focus loops until restart_preview arrives.
			state = State.SUCCESS;
			Bundle bundle = message.getData();
			Bitmap barcode = bundle == null ? null
					: (Bitmap) bundle.getParcelable(DecodeThread.BARCODE_BITMAP);
			activity.handleDecode((Result) message.obj, barcode);
		} else if (what == R.id.decode_failed) {
			// Try the next frame.
			if (state == State.PREVIEW) {
				// getHandler blocks until the decode thread's handler exists; it exists by now,
				// because the constructor already waited for it.
				CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			}
		}
	}

	/** Stops the preview and the decode thread; no message reaches the activity afterwards. */
	public void quitSynchronously() {
		// Set first, so results that arrive during shutdown are ignored.
		state = State.DONE;
		CameraManager manager = CameraManager.get();
		if (manager != null) {
			manager.stopPreview();
		}
		// Asks the decode thread's looper to quit; frames queued before this message are still
		// decoded.
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			// Waits at most one second; if the thread is still busy after that, it is left to
			// finish on its own.
			decodeThread.join(1000L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Drops messages posted before the decode thread quit, so the activity never sees them.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
		removeMessages(R.id.auto_focus);
	}

	private void restartPreviewAndDecode() {
		// Acts only from SUCCESS, so a repeated restart while already scanning does not arm a
		// second request.
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager manager = CameraManager.get();
			manager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			manager.requestAutoFocus(this, R.id.auto_focus);
			activity.drawViewfinder();
		}
	}
}

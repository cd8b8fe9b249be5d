/*
 * Runs a background thread with its own Looper and a DecodeHandler. For each decode message, the
 * handler decodes one preview frame with a ZXing MultiFormatReader. It reports decode_succeeded,
 * with the result and a thumbnail, or decode_failed to the result handler. A latch makes
 * getHandler wait until run has created that handler, so callers may start the thread and ask for
 * its handler at once. A quit message stops the looper, which ends the thread.
 */
package com.zxing.scan.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.prisavan.viewer.camera.monitor.R;
import com.zxing.scan.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/** Background thread that decodes preview frames. */
final class DecodeThread extends Thread {

	/**
	 * Bundle key under which the thumbnail travels with decode_succeeded.
	 */
	static final String BARCODE_BITMAP = "barcode_bitmap";

	private final Handler resultHandler;
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
	/**
	 * Released once run has created handler; getHandler waits on it.
	 */
	private final CountDownLatch ready = new CountDownLatch(1);
	/**
	 * Written on the decode thread and read by other threads only after the latch, which makes the
	 * write visible to them.
	 */
	private Handler handler;

	DecodeThread(Handler resultHandler, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super("DecodeThread");
		this.resultHandler = resultHandler;
		// When no formats are given, only QR codes are decoded.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.add(BarcodeFormat.QR_CODE);
		}
		// The hint map is filled on the creating thread; Thread.start makes those writes visible
		// to the decode thread that reads them.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
	}

	/** The handler of this thread; waits until the thread has started looping. */
	Handler getHandler() {
		try {
			// If the wait is interrupted, the interrupt flag is restored and handler may still be
			// null.
			ready.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return handler;
	}

	@Override
	public void run() {
		// The looper must exist first, because the new handler binds to the current thread's
		// looper.
		Looper.prepare();
		handler = new DecodeHandler(resultHandler, hints);
		// Released before loop, because loop blocks until quit.
		ready.countDown();
		Looper.loop();
	}

	/** Decodes frames (R.id.decode) and stops on R.id.quit; runs on the decode thread. */
	private static final class DecodeHandler extends Handler {

		private final Handler resultHandler;
		/**
		 * One reader per decode thread, used only from this handler's thread.
		 */
		private final MultiFormatReader reader = new MultiFormatReader();

		DecodeHandler(Handler resultHandler, Map<DecodeHintType, Object> hints) {
			this.resultHandler = resultHandler;
			reader.setHints(hints);
		}

		@Override
		public void handleMessage(Message message) {
			if (message.what == R.id.decode) {
				decode((byte[]) message.obj, message.arg1, message.arg2);
			} else if (message.what == R.id.quit) {
				// Ends this thread's loop, so run returns and the thread finishes.
				Looper.myLooper().quit();
			}
		}

		private void decode(byte[] data, int width, int height) {
			CameraManager manager = CameraManager.get();
			// A null source, from a missing manager or a rejected frame, counts as a failed
			// decode.
			PlanarYUVLuminanceSource source = manager == null ? null
					: manager.buildLuminanceSource(data, width, height);
			Result result = null;
			if (source != null) {
				try {
					// decodeWithState keeps the hints set in the constructor instead of setting
					// them again on each call.
					result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
				} catch (ReaderException e) {
					// No code in this frame.
				} finally {
					// Resets the reader after every attempt, whether a code was found or not.
					reader.reset();
				}
			}
			if (result == null) {
				// The failure message carries nothing; the activity handler just asks for the next
				// frame.
				Message.obtain(resultHandler, R.id.decode_failed).sendToTarget();
				return;
			}
			Message message = Message.obtain(resultHandler, R.id.decode_succeeded, result);
			Bundle bundle = new Bundle();
			// Thumbnail of the cropped area; it is null when toBitmap cannot build one, and the
			// receiver then passes null on.
			bundle.putParcelable(BARCODE_BITMAP, toBitmap(source));
			message.setData(bundle);
			message.sendToTarget();
		}

		// Small greyscale picture of the scanned area.
		private static Bitmap toBitmap(PlanarYUVLuminanceSource source) {
			int width = source.getThumbnailWidth();
			int height = source.getThumbnailHeight();
			// Bitmap.createBitmap throws on a zero width or height, so it is not called then.
			if (width <= 0 || height <= 0) {
				return null;
			}
			// Builds the bitmap from the source's rendered thumbnail pixels, sized to the
			// thumbnail's width and height.
			return Bitmap.createBitmap(source.renderThumbnail(), width, height, Bitmap.Config.ARGB_8888);
		}
	}
}

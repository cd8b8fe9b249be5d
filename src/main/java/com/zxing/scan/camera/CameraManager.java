/*
 * Wraps the Android camera in a process-wide singleton that init sets and get reads. openDriver
 * opens and configures the camera, and startPreview runs the preview. requestPreviewFrame and
 * requestAutoFocus each arm a one-shot callback that posts to a Handler and then disarms itself.
 * The screen and preview sizes recorded in configure drive the framing rectangles, which both the
 * overlay and the frame crop use. closeDriver stops the preview and releases the camera.
 */
package com.zxing.scan.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Owns the camera: opens and configures it, runs the preview, hands single
 * preview frames and auto-focus results to handlers, and knows the framing
 * rectangle both on screen and in preview coordinates.
 */
public final class CameraManager {

	// Side of the square frame as a share of the shorter screen (and preview) side.
	private static final int FRAME_PERCENT = 75;
	/**
	 * Delay before the auto-focus result is posted, so focusing repeats about every 1.5 seconds
	 * for as long as the handler keeps asking.
	 */
	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

	/**
	 * Shared instance; it stays null until init is called, so get returns null before that.
	 */
	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	/**
	 * Guards start and stop so each camera call runs once per change of state.
	 */
	private boolean previewing;
	private Point screenSize;
	private Point previewSize;
	/**
	 * Both rectangles are built lazily and cached; configure resets them when the sizes change.
	 */
	private Rect framingRect;
	private Rect framingRectInPreview;

	// Target of the next preview frame; cleared once a frame is handed over.
	private Handler previewHandler;
	/**
	 * Message code sent with the frame to previewHandler.
	 */
	private int previewMessage;
	private Handler autoFocusHandler;
	private int autoFocusMessage;

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera cam) {
			// Takes a snapshot of the fields, so a stopPreview that clears them cannot cause a
			// null between the check and the send.
			Handler handler = previewHandler;
			Point size = previewSize;
			if (handler != null && size != null && data != null) {
				// Cleared before sending, so one request yields exactly one frame; a later frame
				// needs a new requestPreviewFrame.
				previewHandler = null;
				// For example, a 1280x720 preview posts arg1 1280 and arg2 720, with the raw frame
				// bytes as obj.
				handler.obtainMessage(previewMessage, size.x, size.y, data).sendToTarget();
			}
		}
	};

	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera cam) {
			Handler handler = autoFocusHandler;
			if (handler != null) {
				// Cleared so one request posts one result; that delayed message is what leads to
				// the next request.
				autoFocusHandler = null;
				// Ask again a little later, whatever the outcome.
				handler.sendMessageDelayed(handler.obtainMessage(autoFocusMessage, success), AUTO_FOCUS_INTERVAL_MS);
			}
		}
	};

	public static void init(Context context) {
		// A new context (e.g. a new Application) gets a fresh manager.
		if (cameraManager == null || cameraManager.context != context) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.context = context;
	}

	/** Opens the back camera and shows its preview on the given surface. */
	public void openDriver(SurfaceHolder holder) throws IOException {
		// If a camera is already open, it keeps the current camera and surface and ignores holder.
		if (camera != null) {
			return;
		}
		// Camera.open with no argument opens the first back-facing camera and returns null when
		// there is none.
		Camera cam = Camera.open();
		if (cam == null) {
			throw new IOException("No camera");
		}
		// Stored before setup so that closeDriver, in the catch below, can release it.
		camera = cam;
		try {
			cam.setPreviewDisplay(holder);
			configure(cam);
		} catch (IOException | RuntimeException e) {
			// Releases the camera on any setup failure so it is not left held, then rethrows the
			// original exception.
			closeDriver();
			throw e;
		}
	}

	private void configure(Camera cam) {
		// The screen size comes from the display metrics at open time; a later rotation is not
		// picked up until the camera is reopened.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenSize = new Point(dm.widthPixels, dm.heightPixels);
		// Uses the camera's current preview size as it is; no preview size is chosen here.
		Camera.Size size = cam.getParameters().getPreviewSize();
		previewSize = new Point(size.width, size.height);
		// Resets the cached rectangles so they are rebuilt from the new sizes.
		framingRect = null;
		framingRectInPreview = null;
		// The sensor is landscape; turn the picture upright on a portrait screen.
		if (screenSize.y > screenSize.x) {
			// For example, a 1080x1920 screen has y greater than x, so the display turns 90
			// degrees; only the display turns, and the frames stay landscape.
			cam.setDisplayOrientation(90);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			// Stopping first also clears the pending frame and focus handlers.
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		// Does nothing without an open camera or when the preview is already running.
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Removes any armed frame callback before stopping, so it cannot fire afterwards.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
		// Cleared even when no preview was running, so no stale frame or focus request outlives a
		// stop.
		previewHandler = null;
		autoFocusHandler = null;
	}

	/** Sends the next preview frame to handler as message what (arg1, arg2 = width, height; obj = data). */
	public void requestPreviewFrame(Handler handler, int what) {
		// Ignored when the camera is closed or not previewing; the caller then gets no message at
		// all.
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = what;
			// A one-shot callback fires for a single frame and is then removed by the camera.
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/** Starts an auto-focus; handler gets message what some time after it ends. */
	public void requestAutoFocus(Handler handler, int what) {
		if (camera != null && previewing) {
			autoFocusHandler = handler;
			autoFocusMessage = what;
			try {
				camera.autoFocus(autoFocusCallback);
			} catch (RuntimeException e) {
				// Fixed-focus or busy camera: just scan without focusing.
				autoFocusHandler = null;
			}
		}
	}

	/** The centered square the user aims at, in screen coordinates. */
	public Rect getFramingRect() {
		// Computed once from the screen size; it stays null until openDriver has run configure.
		if (framingRect == null && screenSize != null) {
			// For example, a 1080x1920 screen gives side 1080*75/100 = 810, left 135 and top 555,
			// so Rect(135, 555, 945, 1365).
			framingRect = centeredSquare(screenSize.x, screenSize.y);
		}
		return framingRect;
	}

	/**
	 * The framing rectangle in preview coordinates: the same share of the
	 * shorter side, centered, so it always lies inside the preview.
	 */
	public Rect getFramingRectInPreview(int width, int height) {
		Rect rect = framingRectInPreview;
		// Rebuilt when nothing is cached or the cached rectangle no longer fits; a larger size
		// that still contains it keeps the old one, without centering it again.
		if (rect == null || rect.right > width || rect.bottom > height) {
			rect = centeredSquare(width, height);
			framingRectInPreview = rect;
		}
		return rect;
	}

	private static Rect centeredSquare(int width, int height) {
		// Uses integer arithmetic: 1280x720 gives side 720*75/100 = 540, left 370 and top 90, so
		// Rect(370, 90, 910, 630).
		int side = Math.min(width, height) * FRAME_PERCENT / 100;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	/** Wraps a YUV (NV21) preview frame, cropped to the framing rectangle. */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		// Rejects a frame shorter than its luminance plane of width times height bytes; NV21
		// stores that plane first, so the chroma bytes after it are not needed.
		if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
			return null;
		}
		Rect rect = getFramingRectInPreview(width, height);
		// The final false means the image is not mirrored horizontally.
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
				rect.width(), rect.height(), false);
	}
}

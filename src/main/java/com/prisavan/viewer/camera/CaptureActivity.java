/*
 * Scans a QR code with the camera and turns its text into a request to add a device. The preview
 * surface's lifecycle drives the camera: initCamera opens the driver and creates the
 * CaptureActivityHandler once a surface exists, and onPause tears both down. When handleDecode is
 * called with a result, the activity beeps and vibrates, splits the text on '&', stores the values
 * on AddCidHandler, and starts the add. addHandler receives the outcome as message codes, then
 * shows toasts, sets the activity result and finishes.
 */
package com.prisavan.viewer.camera;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.prisavan.viewer.camera.dao.CIdOperationToDb;
import com.prisavan.viewer.camera.data.AddCidHandler;
import com.prisavan.viewer.camera.monitor.R;
import com.zxing.scan.camera.CameraManager;
import com.zxing.scan.decoding.CaptureActivityHandler;
import com.zxing.scan.decoding.InactivityTimer;
import com.zxing.scan.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

public class CaptureActivity extends BasicActivity implements
		SurfaceHolder.Callback {

	/**
	 * Decoding handler. It is null while the camera is closed, created by initCamera and quit in
	 * onPause.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * Tracks whether the preview surface exists, so onResume knows whether it can open the camera
	 * now or must wait for surfaceCreated.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	private static final long VIBRATE_DURATION = 200L;
	private AddCidHandler addCidHandler;
	/**
	 * cidStr, userStr, passStr and cidFlag hold the last parsed QR fields. Messages 4 and 5 can
	 * also overwrite cidStr.
	 */
	String cidStr;
	String userStr;
	String passStr;
	int cidFlag;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);	
		isExit = false;
		
		findViewById(R.id.back_linlayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// addHandler is a field initializer, so it already exists when it is passed here.
		addCidHandler = new AddCidHandler(CaptureActivity.this, userInfo, addHandler);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// Reset on every resume; they are only read when initCamera creates a new handler.
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep plays only in normal ringer mode, so silent or vibrate mode suppresses it.
		// Vibration is enabled either way.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// Stops decoding before the camera driver closes. Clearing the field makes initCamera
			// build a new handler on the next resume.
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		// mediaPlayer exists only if initBeepSound created it, hence the null check.
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		super.onDestroy();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			openDialogMessage(R.string.alert_title,R.string.no_camera,false);
			return;
		} catch (RuntimeException e) {
			openDialogMessage(R.string.alert_title,R.string.warnning_camera_init_fail,false);
		}
		// Reuses an existing handler, so a repeated resume or surface callback does not start a
		// second decoder.
		if (handler == null) {
			try {
				handler = new CaptureActivityHandler(this, decodeFormats,
						characterSet);
			} catch (Exception e) {
				openDialogMessage(R.string.alert_title,R.string.warnning_camera_init_fail,false);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against a second callback for the same surface.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag is reset here; the camera itself is closed in onPause.
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * Gives decoding code the current handler, which is null between onPause and the next
	 * initCamera.
	 */
	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	Handler addHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Codes 4 and 5 only carry a CID and leave the progress dialog up. Every other code
			// dismisses it, and the dismiss listener set in handleDecode then finishes the
			// activity.
			if (msg.what != 4 && msg.what != 5 && dialog != null) {
				dialog.dismiss();
			}
			if (msg.what == 0) {
				showToast(R.string.warnning_cid_add_success);
				// Success returns RESULT_OK with an empty intent.
				returnActivityResult();
			} else if (msg.what == 1) {
				showToast(R.string.warnning_request_failed);
				finish();
			} else if (msg.what == 3) {
				showToast(R.string.qr_invalid);
				finish();
			} else if (msg.what == 4) {
				cidStr = (String) msg.obj;
			} else if (msg.what == 5) {
				cidStr = (String) msg.obj;
				// Any non-zero search result leaves the dialog open and waits for a later message.
				int resultid = CIdOperationToDb.getInstance(CaptureActivity.this).searchByCid(cidStr);
				// A search result of 0 is treated as the CID already existing. The CID is returned
				// with RESULT_CANCELED.
				if (resultid==0) {
					showToast(R.string.warnning_cid_already_exist);
					Intent intent = new Intent();
					intent.putExtra("serCid", cidStr);
					setResult(RESULT_CANCELED, intent);
					finish();
				}
			}else if (msg.what==10) {
				// Code 10 reports the same duplicate case as code 5, but without a database
				// lookup.
				showToast(R.string.warnning_cid_already_exist);
				Intent intent = new Intent();
				intent.putExtra("serCid", cidStr);
				setResult(RESULT_CANCELED, intent);
				finish();
			}else if (msg.what==1050) {
  				// The dialog was already dismissed above, which finishes the activity after this
  				// tip.
  				showToast(R.string.cid_number_reach_upper_limit_tips);
  			}
		}
	};

	/**
	 * 获取截取的字符串
	 */
	private void getStrInfo(String[] fields) {
		// Each field keeps the text after its first '='. With no '=', indexOf returns -1 and the
		// whole field is kept. For example, "cid=123&username=admin&password=x" gives cidStr 123,
		// userStr admin and passStr x.
		cidStr = fields[0].substring(fields[0].indexOf("=") + 1);
		userStr = fields[1].substring(fields[1].indexOf("=") + 1);
		passStr = fields[2].substring(fields[2].indexOf("=") + 1);
		// A missing fourth field or a non-numeric value sets cidFlag to 1. Fewer than three fields
		// throws ArrayIndexOutOfBoundsException, which handleDecode catches.
		try {
			cidFlag = Integer.valueOf(fields[3].substring(fields[3].indexOf("=") + 1));
		} catch (Exception e) {
			cidFlag = 1;
		}
		
		// The values are stored on addCidHandler before addCIDUser or doThing uses them.
		addCidHandler.setRequestValue(cidStr, userStr, passStr, cidFlag);
	}
	
	/**
	 * 解析二维码内容并进行添加设备操作
	 */
	private void checkContent(String[] fields) {
		getStrInfo(fields);
		addCidHandler.addCIDUser();
	}

	/**
	 * 二维码回调处理
	 * @param rawResult
	 * @param barcode
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		// The dialog is shown before parsing. Once it is dismissed, for any reason, the activity
		// finishes.
		progressDialogs();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		try {
			// Codes of the cid form need both the cid prefix and a username part, and they go
			// through addCIDUser. Codes of the deviceid form go through doThing(1) instead.
			// Anything else is rejected as invalid.
			if (rawResult.getText().startsWith("cid")
					&& rawResult.getText().contains("username")) {
				String[] str = rawResult.getText().split("&");
				checkContent(str);
			} else if (rawResult.getText().startsWith("deviceid")) {
				String[] str = rawResult.getText().split("&");
				getStrInfo(str);
				addCidHandler.doThing(1);
			} else {
				openDialogMessage(R.string.alert_title, R.string.qr_invalid,
						false);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// Reached for codes with too few '&'-separated fields.
			openDialogMessage(R.string.alert_title, R.string.qr_invalid, false);
		}

	}

	private void initBeepSound() {
		// The player is created once and kept for later scans. It stays null if the ringer was not
		// normal at every resume so far.
		if (playBeep && mediaPlayer == null) {
			mediaPlayer = MediaPlayer.create(this, R.raw.beep);
			mediaPlayer.setOnCompletionListener(beepListener);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds so that the next start() plays the beep from the beginning.
			mediaPlayer.seekTo(0);
		}
	};

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// VIBRATE_DURATION is in milliseconds, so each scan vibrates for 200 ms.
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}
	
	/**
	 * 返回添加成功的结果
	 */
	private void returnActivityResult(){		
		Intent intent = new Intent();
		// The intent carries no extras, so the caller only sees RESULT_OK.
		setResult(RESULT_OK, intent);
		finish();
	}

}

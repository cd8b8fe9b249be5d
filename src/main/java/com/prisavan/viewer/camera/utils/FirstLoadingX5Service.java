/*
 * A started service that begins QbSdk's preload in onCreate and stops itself once the view side
 * reports ready; returning null from onBind means clients cannot bind to it.
 */
package com.prisavan.viewer.camera.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.smtt.sdk.QbSdk;

/**
 * Preloads the web kernel when the app starts, then stops itself.
 */
public class FirstLoadingX5Service extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		QbSdk.preInit(getApplicationContext(), new QbSdk.PreInitCallback() {
			@Override
			public void onViewInitFinished() {
				stopSelf();
			}

			@Override
			public void onCoreInitFinished() {
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

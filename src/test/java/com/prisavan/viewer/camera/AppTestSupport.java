package com.prisavan.viewer.camera;

import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.util.ReflectionHelpers;

import android.os.Looper;

import com.prisavan.viewer.camera.Communication.AtHomeCommunication;
import com.prisavan.viewer.camera.Communication.CidBindStreamer;
import com.prisavan.viewer.camera.command.CmdSetHandler;
import com.prisavan.viewer.camera.dao.CIdOperationToDb;
import com.prisavan.viewer.camera.data.CidListViewAdapter;
import com.prisavan.viewer.camera.utils.Constants;
import com.prisavan.viewer.camera.utils.ImageLoader;
import com.prisavan.viewer.camera.utils.PngListImage;
import com.prisavan.viewer.camera.utils.VideoListImage;
import com.taltavik.cbp.CbpSys;
import com.taltavik.rvs.viewer.Viewer;

import standin.Relay;

/**
 * Robolectric keeps the app's static state from one test to the next in the same sandbox, while
 * each test gets a new application: this puts the app back to a fresh process's state.
 */
public final class AppTestSupport {
	private AppTestSupport() {
	}

	public static void freshProcess() {
		Relay.reset();
		((Map<?, ?>) ReflectionHelpers.getStaticField(CbpSys.class, "callbacks")).clear();
		for (Class<?> singleton : new Class<?>[] { Viewer.class, AtHomeCommunication.class, CidBindStreamer.class,
				CIdOperationToDb.class, PngListImage.class, VideoListImage.class }) {
			ReflectionHelpers.setStaticField(singleton, "instance", null);
		}
		ReflectionHelpers.setStaticField(CmdSetHandler.class, "cmdSetHandler", null);
		ReflectionHelpers.setStaticField(ImageLoader.class, "imageLoader", null);
		AtHomeCommunication.connectStatus = 0;
		CidListViewAdapter.avsList.clear();
		Constants.connectCid = "1000";
	}

	/** Runs the main looper, its clock moved on by the given seconds. */
	public static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}

/*
 * Singleton that registers itself as the SDK streamer state listener on the first getInstance call
 * and turns streamer events into broadcasts keyed by the CID string. bindStreamer asks the SDK to
 * connect to a streamer with the given credentials. If AvsInfoCache already yields that streamer's
 * info, it sends the "infogetsuccess" broadcast at once; onStreamerConfigState sends the same
 * broadcast when the SDK reports INFOGETSUCCESS. unbindStreamer disconnects the streamer and
 * removes its CID from both static cache maps. Presence changes are broadcast with the state's int
 * value, except INIT.
 */
package com.prisavan.viewer.camera.Communication;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.prisavan.viewer.camera.dao.AvsInfoCache;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.callback.StreamerStateListener;
import com.taltavik.rvs.viewer.constant.StreamerConfigState;
import com.taltavik.rvs.viewer.constant.StreamerPresenceState;
import com.galdaDor.AvsInfoBean;

public class CidBindStreamer implements StreamerStateListener {
	private static CidBindStreamer instance;
	private Context context;

	public static CidBindStreamer getInstance(Context context) {
		if (instance == null) {
			instance = new CidBindStreamer(context);

		}
		return instance;
	}

	private CidBindStreamer(Context context) {
		this.context = context;
		Viewer.getViewer().setStreamerStateListener(this);
	}

	public void bindStreamer(String streamerCID, String userStr,
			String passStr) {
		Log.i("bindStreamer", "bindStreamer");
		try {
			// Long.valueOf throws on a null or non-numeric CID; the catch below swallows it, so no
			// connect is attempted and no broadcast is sent.
			Viewer.getViewer().connectStreamer(Long.valueOf(streamerCID), userStr, passStr);
			AvsInfoBean resetAvsInfo = AvsInfoCache.getInstance()
					.resetAvsInfo(streamerCID);
			if (resetAvsInfo != null) {
				Intent intent = new Intent();
				intent.putExtra("cid", streamerCID);
				intent.putExtra("deviceName", resetAvsInfo.getBasicInfo()
						.getDeviceName());
				intent.putExtra("streamerType", resetAvsInfo.getBasicInfo()
						.getStreamerType());
				intent.putExtra("appVersion", resetAvsInfo.getBasicInfo()
						.getAppVersion());
				intent.setAction("com.taltavik.athome.camera.infogetsuccess");
				context.sendBroadcast(intent);
			}
		} catch (Exception e) {
		}
	}

	public void unbindStreamer(String cid) {
		try {
			// If parsing fails here, the exception skips both removals, so the cache keeps the
			// entry.
			Viewer.getViewer().disconnectStreamer(Long.valueOf(cid));
			AvsInfoCache.infoMap.remove(cid);
			AvsInfoCache.cidConnectStatus.remove(cid);
		} catch (Exception e) {
		}

	}

	@Override
	public void onStreamerPresenceState(long CID, StreamerPresenceState state) {
		Log.e("CidBindStreamer", "streamerCID :" + CID +",state："+state );
		// INIT is dropped, so receivers see only the states that follow it.
		if(state == StreamerPresenceState.INIT){
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("cid", String.valueOf(CID));
		intent.putExtra("status", state.intValue());
		intent.setAction("com.taltavik.athome.camera.cidstatus");
		context.sendBroadcast(intent);
	}

	@Override
	public void onStreamerConfigState(long CID, StreamerConfigState state) {
		// Every other config state is ignored.
		if (state == StreamerConfigState.INFOGETSUCCESS) {
			AvsInfoBean resetAvsInfo = AvsInfoCache.getInstance()
					.resetAvsInfo(String.valueOf(CID));
			if (resetAvsInfo != null) {
				Intent intent = new Intent();
				intent.putExtra("cid", String.valueOf(CID));
				intent.putExtra("deviceName", resetAvsInfo.getBasicInfo()
						.getDeviceName());
				intent.putExtra("streamerType", resetAvsInfo.getBasicInfo()
						.getStreamerType());
				intent.putExtra("appVersion", resetAvsInfo.getBasicInfo()
						.getAppVersion());
				intent.setAction("com.taltavik.athome.camera.infogetsuccess");
				context.sendBroadcast(intent);
			}

		}
	}
	
}

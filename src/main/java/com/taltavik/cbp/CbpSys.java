/*
 * Keeps a static map from source pid to its callbacks and a running flag, both guarded by the
 * class lock. Native code delivers each message through onMessage, which copies the source pid's
 * list under the lock and calls the callbacks outside it. A callback may therefore register or
 * unregister during dispatch without deadlock or a ConcurrentModificationException. Messages are
 * dropped until initMsgLoop and after destroyMsgLoop.
 */
package com.taltavik.cbp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The message loop between the native layer and Java. Callbacks are kept per source pid; the
 * native layer hands every message to {@link #onMessage}, which passes it to the callbacks of the
 * message's source pid while the loop runs.
 */
public final class CbpSys {
	private static final Map<Integer, List<CbpSysCb>> callbacks = new HashMap<Integer, List<CbpSysCb>>();
	private static boolean running = false;

	private CbpSys() {
	}

	public static synchronized void initMsgLoop() {
		running = true;
	}

	/**
	 * Stops the loop; messages that arrive afterwards are dropped.
	 */
	public static synchronized void destroyMsgLoop() {
		running = false;
	}

	public static synchronized int registerCallBack(int pid, CbpSysCb cb) {
		List<CbpSysCb> list = callbacks.get(pid);
		if (list == null) {
			list = new ArrayList<CbpSysCb>();
			callbacks.put(pid, list);
		}
		// A callback registered twice for one pid is kept once, so it gets each message once; the
		// result is always 0.
		if (!list.contains(cb)) {
			list.add(cb);
		}
		return 0;
	}

	public static synchronized int unregisterCallBack(int pid, CbpSysCb cb) {
		List<CbpSysCb> list = callbacks.get(pid);
		// Answers -1 when the pid has no list or the callback was not in it; an emptied list stays
		// in the map.
		return list != null && list.remove(cb) ? 0 : -1;
	}

	/**
	 * Called by the native layer for each message.
	 */
	private static void onMessage(CbpMessage msg) {
		List<CbpSysCb> targets;
		synchronized (CbpSys.class) {
			List<CbpSysCb> list = callbacks.get(msg.getSrcPid());
			if (!running || list == null) {
				return;
			}
			targets = new ArrayList<CbpSysCb>(list);
		}
		for (CbpSysCb cb : targets) {
			cb.onRecvMsg(msg);
		}
	}
}

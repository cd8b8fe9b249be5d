/*
 * Lets a caller match a result to its command by the returned request id.
 */
package com.taltavik.rvs.viewer.callback;

/**
 * Result of a command; requestId is the value the command returned, status 0 is success.
 */
public interface CommandCallback {
	void onCmdRequestStatus(long requestId, int status);
}

/*
 * Receives a doAsync result together with the request id; the result is null on failure.
 */
package com.norsarix;

/**
 * 对应Callable
 */
public interface CallbackMessage<T> {
	void onComplete(int requestid,T pResult);
}

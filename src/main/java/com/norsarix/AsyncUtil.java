/*
 * Runs a Callable on an AsyncTask background thread, then passes its result and the caller's
 * request id to a CallbackMessage on the main thread. If call throws, the result is null and the
 * callback still runs. The exception is only logged after the callback.
 */
package com.norsarix;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class AsyncUtil {

	/**
	 * 异步执行
	 * 
	 * @param requestid
	 * @param pContext
	 * @param pCallable
	 * @param pCallback
	 */
	public static <T> void doAsync(final int requestid,final Context pContext, final Callable<T> pCallable,
			final CallbackMessage<T> pCallback) {
		new AsyncTask<Void, Void, T>() {
			private Exception mException;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected T doInBackground(final Void... params) {
				T t = null;
				try {
					 t = pCallable.call();
				} catch (final Exception e) {
					// The exception is kept so onPostExecute can log it. The callback receives
					// null and cannot tell a failure from a null result.
					this.mException = e;
				}
				return t;
			}

			@Override
			protected void onPostExecute(T result) {
				pCallback.onComplete(requestid,result);
				if(mException!=null){
					Log.e("Error", mException.toString());
				}
				super.onPostExecute(result);
			}

		}.execute((Void[]) null);
	}
}

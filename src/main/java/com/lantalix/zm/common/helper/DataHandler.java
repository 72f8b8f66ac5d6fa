/*
 * Base for request helpers. startNetwork runs an HttpAction on a new thread and hands the bytes,
 * or the status code on failure, to the subclass hooks on that same background thread. A subclass
 * then calls sendResult, which posts to the main looper, so the listener is only ever invoked on
 * the main thread.
 */
package com.lantalix.zm.common.helper;

import android.os.Handler;
import android.os.Looper;

import com.lantalix.zm.common.interfaces.OnDataRetrieveListener;
import com.lantalix.zm.common.network.HttpAction;
import com.lantalix.zm.utils.LogUtils;

/**
 * Runs one request off the main thread and hands its result to the listener on the main thread.
 */
public abstract class DataHandler {

	private static final String TAG = "DataHandler";
	/**
	 * Read on the main thread when a posted result runs; while it is null, results are dropped.
	 */
	private OnDataRetrieveListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void setOnDataRetrieveListener(OnDataRetrieveListener listener) {
		this.listener = listener;
	}

	protected void startNetwork(final HttpAction action) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] data;
				try {
					data = action.execute();
				} catch (Exception e) {
					LogUtils.LOGE(TAG, "==startNetwork==" + e);
					// Receives -1 when no answer arrived, since HttpAction keeps its statusCode at
					// -1 until a response is read.
					onNetReceiveError(action.getStatusCode());
					return;
				}
				// Kept outside the try, so an exception thrown by onNetReceiveOk is not reported
				// as a network error.
				onNetReceiveOk(data);
			}
		}).start();
	}

	protected abstract void onNetReceiveOk(byte[] data);

	protected abstract void onNetReceiveError(int err);

	protected void sendResult(final int msgType, final Object arg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onDataRetrieve(DataHandler.this, msgType, arg);
				}
			}
		});
	}
}

package com.mail.sendsafe.callbacks;

/** state: 1 progress, 0 done, -1 error. */
public interface IDownloadCallback {

	void onStateChange(int state, int arg1, int arg2, Object data, int requestId);
}

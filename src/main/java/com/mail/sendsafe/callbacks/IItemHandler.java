/*
 * A pair of callbacks for an asynchronous request, matched by requestId.
 */
package com.mail.sendsafe.callbacks;

public interface IItemHandler {

	void onFinish(Object results, int requestId);

	void onError(String errorCode, int requestId);
}

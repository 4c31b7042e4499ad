/*
 * Wraps one response code, either from Play or set locally; isFailure is simply the negation of
 * isSuccess.
 */
package com.obreDex.Game.util;

/** Google Play's response code, 0 on success. */
public class IabResult {
	int mResponse;

	public IabResult(int response) {
		mResponse = response;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
